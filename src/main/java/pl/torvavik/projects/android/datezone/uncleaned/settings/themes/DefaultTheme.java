/*
 * Solid-colour theme built on BaseTheme4. buildTheme, called from BaseTheme's constructor, first
 * builds four translucent builders at alpha 128 and four text-colour builders, then fills each
 * slot from primary to fourth with a palette colour plus its text and translucent builders.
 * Background and caution are solid colours, and the toolbar uses
 * R.drawable.actionbar_background_blue; all three bind copies of primTxtColor. BaseTheme4 adds the
 * progress drawable afterwards.
 */
package pl.torvavik.projects.android.datezone.uncleaned.settings.themes;

import android.content.Context;

import pl.torvavik.base.common.R;
import pl.torvavik.os.settings.DrawableBuilder;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable;

public class DefaultTheme extends BaseTheme4 {


    public DefaultTheme(Context context) {
        super(context);

    }

    @Override
    void buildTheme(Context context) {

        // Each translucent builder applies setBuilderAlpha(128) to a palette colour; the secondary
        // and fourth ones use the same resource, pal1_def2_color1.
        DrawableBuilder trans128PrimColor = (new ExtDrawable(R.color.pal1_def2_color2,
                1))
                .setBuilderAlpha(128).build(context);

        DrawableBuilder trans128SecColor = (new ExtDrawable(R.color.pal1_def2_color1,
                1))
                .setBuilderAlpha(128).build(context);

        DrawableBuilder trans128ThirdColor =  (new ExtDrawable(R.color.pal1_def3_color1,
                1)).setBuilderAlpha(128).build(context);

        DrawableBuilder trans128ForthColor =  (new ExtDrawable(R.color.pal1_def2_color1,
                1)).setBuilderAlpha(128).build(context);

        DrawableBuilder primTxtColor = (new ExtDrawable(R.color.whitee,
                1)).build(context);
        DrawableBuilder secTxtColor = (new ExtDrawable(R.color.blue_1,
                1)).build(context);
        DrawableBuilder thirdTxtColor = (new ExtDrawable(R.color.pal2_def3_color3,
                1)).build(context);
        DrawableBuilder forthTxtColor = (new ExtDrawable(R.color.pal1_def1_color2,
                1)).build(context);


        setPrimaryExDrawable((new ExtDrawable(R.color.pal1_def2_color2,
                1))
                .setBoundedTextExDrawable(primTxtColor)
                .setBoundedTransExDrawable(trans128PrimColor)
                .build(context)
        );
        setSecondaryExDrawable((new ExtDrawable(R.color.pal1_def2_color1,
                1))
                .setBoundedTextExDrawable(secTxtColor)
                .setBoundedTransExDrawable(trans128SecColor)
                .build(context)
        );
        setThirdExDrawable((new ExtDrawable(R.color.pal1_def1_color1,
                1))
                .setBoundedTextExDrawable(thirdTxtColor)
                .setBoundedTransExDrawable(trans128ThirdColor)
                .build(context)
        );
        setForthExDrawable((new ExtDrawable(R.color.pal1_def1_color2,
                1)).setBoundedTextExDrawable(forthTxtColor)
                .setBoundedTransExDrawable(trans128ForthColor)
                .build(context)
        );


        // Unlike the four slots, background, caution and toolbar get no translucent builder, and
        // they receive primTxtColor.asCopy(context) rather than the primary slot's own text
        // builder.
        setBackgroundExDrawable((new ExtDrawable(R.color.pal1_def3_color2,
                        1))
                        .setBoundedTextExDrawable(primTxtColor.asCopy(context))
                        .build(context)
        );

        setCautionExDrawable((new ExtDrawable(R.color.caution))
                .setBoundedTextExDrawable(primTxtColor.asCopy(context))
                .build(context));
        setToolbarExDrawable(new ExtDrawable(R.drawable.actionbar_background_blue)
                .setBoundedTextExDrawable(primTxtColor.asCopy(context)).build(context));
    }
}
