/*
 * Fills the BaseTheme4 slots for a purple palette on a light whiteea background. buildTheme
 * creates the text and half-alpha builders first, because the later slot chains bind them as text
 * and trans drawables. The secondary slot and its trans drawable are both transparent fills,
 * outlined and texted with secTxtColor and layered over getBackground(). They differ in the layer
 * value, 0 versus 128. The caution slot is a transparent fill with a caution-coloured border of
 * width 4 and caution text.
 */
package pl.torvavik.projects.android.datezone.uncleaned.settings.themes;

import android.content.Context;

import pl.torvavik.base.common.R;
import pl.torvavik.os.settings.DrawableBuilder;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable;

@SuppressWarnings("unused")
public class Purple2Theme extends BaseTheme4 {

    public Purple2Theme(Context context) {
        super(context);
    }

    @Override
    void buildTheme(Context context) {
        DrawableBuilder forthTxtColor = new ExtDrawable
                (R.color.whitee, 1).build(context);
        DrawableBuilder thirdTxtColor = new ExtDrawable
                (R.color.whitee, 1).build(context);
        DrawableBuilder secTxtColor = new ExtDrawable
                (R.color.pal2_def3_color3, 1).build(context);
        DrawableBuilder primTxtColor = new ExtDrawable
                (R.color.whitee, 1).build(context);
        // Black text, bound to the primary trans drawable. Text on the half-alpha primary fill is
        // therefore black, while the solid primary slot uses whitee.
        DrawableBuilder primTxtColorTrans = new ExtDrawable
                (R.color.black, 1).build(context);
        DrawableBuilder trans128ForthColor = new ExtDrawable
                (R.color.pal3_def1_color1_alpha128, 1)
                .setBuilderAlpha(128).build(context);
        DrawableBuilder trans128ThirdColor = new ExtDrawable
                (R.color.pal3_def1_color3_alpha128, 1)
                .setBuilderAlpha(128).build(context);
        // getBackground() is read here and again for the secondary slot. Both reads run before
        // setBackgroundExDrawable is called later in this method, so moving these calls changes
        // the order in which they happen.
        DrawableBuilder trans128SecColor = new ExtDrawable(
                android.R.color.transparent, 1)
                .addBackgroundLayer(getBackground(), 128)
                .addPostBuildBorder(secTxtColor, 2)
                .setBoundedTextExDrawable(secTxtColor)
                .build(context);

        DrawableBuilder trans128PrimColor = new ExtDrawable
                (R.color.pal3_def1_color5_alpha128, 1)
                .setBuilderAlpha(128).setBoundedTextExDrawable(primTxtColorTrans).build(context);

        // Slots are set in reverse order, forth first. Each chain binds its text drawable before
        // its trans drawable.
        setForthExDrawable(new ExtDrawable(R.color.pal3_def1_color1, 1)
                .setBoundedTextExDrawable(forthTxtColor)
                .setBoundedTransExDrawable(trans128ForthColor).build(context));

        setThirdExDrawable(new ExtDrawable(R.color.pal3_def1_color3, 1)
                .setBoundedTextExDrawable(thirdTxtColor)
                .setBoundedTransExDrawable(trans128ThirdColor).build(context));

        // Apart from also binding trans128SecColor, this chain differs from trans128SecColor only
        // in its background layer value of 0 instead of 128.
        setSecondaryExDrawable(new ExtDrawable(
                android.R.color.transparent, 1)
                .addBackgroundLayer(getBackground(), 0)
                .addPostBuildBorder(secTxtColor, 2)
                .setBoundedTextExDrawable(secTxtColor)
                .setBoundedTransExDrawable(trans128SecColor).build(context));

        setPrimaryExDrawable(new ExtDrawable(R.color.pal3_def1_color5, 1)
                .setBoundedTextExDrawable(primTxtColor)
                .setBoundedTransExDrawable(trans128PrimColor).build(context));

        // The light background binds an inline black text builder rather than one of the shared
        // text colours.
        setBackgroundExDrawable(new ExtDrawable(R.color.whiteea, 1)
                .setBoundedTextExDrawable(new ExtDrawable(R.color.black, 1)
                        .build(context)).build(context));

        setToolbarExDrawable(new ExtDrawable(R.color.pal3_def2_color5)
                .setBoundedTextExDrawable(primTxtColor).build(context));

        // The border colour is a colour int read from resources. The text drawable is a caution
        // ExtDrawable built with the one-argument constructor.
        setCautionExDrawable(new ExtDrawable(android.R.color.transparent, 1)
                .addPostBuildBorder(context.getResources().getColor(R.color.caution),
                        4).setBoundedTextExDrawable(new ExtDrawable(R.color.caution)
                .build(context)).build(context));

    }
}
