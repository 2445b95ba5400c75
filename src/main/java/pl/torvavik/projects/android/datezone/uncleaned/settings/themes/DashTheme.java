/*
 * Bordered theme built on BaseTheme4: BaseTheme's constructor calls buildTheme, which first
 * creates text-colour and translucent builders and then assembles each slot from them. Primary to
 * fourth are transparent bases with a border argument of 2. Secondary to fourth also layer the
 * R.drawable.bg background at 128, and each slot binds its text builder and a translucent builder.
 * Caution has a border argument of 4 in the caution colour, background and toolbar use drawable
 * resources, and BaseTheme4 adds the progress drawable afterwards.
 */
package pl.torvavik.projects.android.datezone.uncleaned.settings.themes;

import android.content.Context;

import pl.torvavik.base.common.R;
import pl.torvavik.os.settings.DrawableBuilder;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable;

public class DashTheme extends BaseTheme4 {


    public DashTheme(Context context) {
        super(context);

    }

    @Override
    void buildTheme(Context context) {

        DrawableBuilder background = new ExtDrawable(R.drawable.bg,
                2).build(context);

        DrawableBuilder primTxtColor = (new ExtDrawable(R.color.whitee,
                1)).build(context);
        DrawableBuilder secTxtColor = (new ExtDrawable(R.color.blue_1,
                1)).build(context);
        DrawableBuilder thirdTxtColor = (new ExtDrawable(R.color.pal2_def3_color3,
                1)).build(context);
        DrawableBuilder forthTxtColor = (new ExtDrawable(R.color.pal1_def1_color2,
                1)).build(context);

        DrawableBuilder trans128PrimColor = (new ExtDrawable(R.color.pal1_def2_color2,
                1))
                .setBuilderAlpha(128).build(context);

        DrawableBuilder trans128SecColor = (new ExtDrawable(R.color.pal1_def3_color2,
                1))
                .setBuilderAlpha(128).build(context);

        // Unlike the first two, these take a colour resource that already carries alpha and make
        // no setBuilderAlpha call; third and fourth share the same resource.
        DrawableBuilder trans128ThirdColor =  (new ExtDrawable(R.color.pal2_def2_color2_alpha128,
                1)).build(context);

        DrawableBuilder trans128ForthColor =  (new ExtDrawable(R.color.pal2_def2_color2_alpha128,
                1)).build(context);

        // Primary's border gets a raw colour int resolved here, while secondary to fourth pass
        // their text builder as the border.
        setPrimaryExDrawable((new ExtDrawable(android.R.color.transparent,
                1))
                .addPostBuildBorder(context.getResources().getColor(R.color.whitee),2)
                .setBoundedTransExDrawable(trans128PrimColor).setBoundedTextExDrawable(primTxtColor)
                .build(context));
        setSecondaryExDrawable((new ExtDrawable(android.R.color.transparent,
                1)).addBackgroundLayer(background,128)
                .addPostBuildBorder(secTxtColor,2).setBoundedTransExDrawable(trans128SecColor)
                .setBoundedTextExDrawable(secTxtColor)
                .build(context));
        setThirdExDrawable((new ExtDrawable(android.R.color.transparent,
                1)).addBackgroundLayer(background,128)
                .addPostBuildBorder(thirdTxtColor,2).setBoundedTransExDrawable(trans128ThirdColor)
                .setBoundedTextExDrawable(thirdTxtColor)
                .build(context));
        setForthExDrawable((new ExtDrawable(android.R.color.transparent,
                1)).addBackgroundLayer(background,128)
                .addPostBuildBorder(forthTxtColor,2).setBoundedTransExDrawable(trans128ForthColor)
                .setBoundedTextExDrawable(forthTxtColor)
                .build(context));


        // Caution, background and toolbar each bind primTxtColor.asCopy(context) rather than the
        // builder that primary already holds.
        setCautionExDrawable((new ExtDrawable(android.R.color.transparent,
                1))
                .addPostBuildBorder(context.getResources().getColor(R.color.caution),4)
                .setBoundedTextExDrawable(primTxtColor.asCopy(context))
                .build(context));


        setBackgroundExDrawable(new ExtDrawable(R.drawable.bg)
                .setBoundedTextExDrawable(primTxtColor.asCopy(context)).build(context));

        setToolbarExDrawable(new ExtDrawable(R.drawable.actionbar_background_torvavik)
                .setBoundedTextExDrawable(primTxtColor.asCopy(context)).build(context));
    }
}
