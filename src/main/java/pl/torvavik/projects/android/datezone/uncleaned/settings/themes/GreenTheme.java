/*
 * Fills the BaseTheme4 slots with solid colour drawables for a green palette. buildTheme first
 * makes four half-alpha builders and four text-colour builders. Each of the primary, secondary,
 * third and forth slots then gets a solid colour ExtDrawable, bound to one half-alpha builder as
 * its trans drawable and one text builder as its text drawable. The toolbar, caution and
 * background slots each bind ExtDrawable.getWhite(context).asCopy(context) as their text drawable.
 */
package pl.torvavik.projects.android.datezone.uncleaned.settings.themes;

import android.content.Context;

import pl.torvavik.base.common.R;
import pl.torvavik.os.settings.DrawableBuilder;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable;

public class GreenTheme extends BaseTheme4 {
    public GreenTheme(Context context) {
        super(context);
    }

    @Override
    void buildTheme(Context context) {
        // Each half-alpha colour names an alpha128 resource and also asks for builder alpha 128
        // before build.
        DrawableBuilder trans128PrimColor = new ExtDrawable(
                R.color.pal1_def2_color3_alpha128, 1).setBuilderAlpha(128).build(context);
        DrawableBuilder trans128SecColor = new ExtDrawable(
                R.color.pal1_def2_color4_alpha128, 1).setBuilderAlpha(128).build(context);
        DrawableBuilder trans128ThirdColor = new ExtDrawable(
                R.color.pal1_def2_color2_alpha128, 1).setBuilderAlpha(128).build(context);
        DrawableBuilder trans128ForthColor = new ExtDrawable(
                R.color.pal1_def3_color4_alpha128, 1).setBuilderAlpha(128).build(context);
        DrawableBuilder primTxtColor = new ExtDrawable(
                R.color.white255, 1).build(context);
        // secTxtColor and forthTxtColor read the same resource, so the secondary and forth slots
        // end up with the same text colour.
        DrawableBuilder secTxtColor = new ExtDrawable(
                R.color.pal1_def1_color4, 1).build(context);
        DrawableBuilder thirdTxtColor = new ExtDrawable(
                R.color.pal1_def1_color3, 1).build(context);
        DrawableBuilder forthTxtColor = new ExtDrawable(
                R.color.pal1_def1_color4, 1).build(context);

        // Each main slot pairs a base colour with the half-alpha builder made from its alpha128
        // counterpart. For example, pal1_def2_color3 here goes with trans128PrimColor, which was
        // built from pal1_def2_color3_alpha128.
        setPrimaryExDrawable(new ExtDrawable(
                R.color.pal1_def2_color3, 1)
                .setBoundedTransExDrawable(trans128PrimColor)
                .setBoundedTextExDrawable(primTxtColor)
                .build(context));

        setSecondaryExDrawable(new ExtDrawable(
                R.color.pal1_def2_color4, 1)
                .setBoundedTransExDrawable(trans128SecColor)
                .setBoundedTextExDrawable(secTxtColor)
                .build(context));

        setThirdExDrawable(new ExtDrawable(
                R.color.pal1_def2_color2, 1)
                .setBoundedTransExDrawable(trans128ThirdColor)
                .setBoundedTextExDrawable(thirdTxtColor)
                .build(context));

        setForthExDrawable(new ExtDrawable(
                R.color.pal1_def3_color4, 1)
                .setBoundedTransExDrawable(trans128ForthColor)
                .setBoundedTextExDrawable(forthTxtColor)
                .build(context));

        // The toolbar uses the one-argument ExtDrawable constructor with a drawable resource. The
        // caution slot below does the same with a colour resource.
        setToolbarExDrawable(new ExtDrawable(
                R.drawable.actionbar_background_green)
                .setBoundedTextExDrawable(ExtDrawable.getWhite(context)
                        .asCopy(context)).build(context));

        setCautionExDrawable(new ExtDrawable(
                R.color.caution)
                .setBoundedTextExDrawable(ExtDrawable.getWhite(context)
                        .asCopy(context)).build(context));

        setBackgroundExDrawable(new ExtDrawable(
                R.color.pal1_def3_color3, 1)
                .setBoundedTextExDrawable(ExtDrawable.getWhite(context)
                        .asCopy(context)).build(context));
    }
}
