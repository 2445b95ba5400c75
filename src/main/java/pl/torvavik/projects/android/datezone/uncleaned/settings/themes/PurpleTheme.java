/*
 * Fills the BaseTheme4 slots with plain colour drawables for another purple palette. buildTheme
 * builds each slot from a single colour resource and passes the built result straight to the
 * matching setter, with no bound text or trans drawable, border or background layer.
 */
package pl.torvavik.projects.android.datezone.uncleaned.settings.themes;

import android.content.Context;

import pl.torvavik.base.common.R;
import pl.torvavik.os.settings.DrawableBuilder;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable;

@SuppressWarnings("unused")
public class PurpleTheme extends BaseTheme4 {

    public PurpleTheme(Context context) {
        super(context);
    }

    @Override
    void buildTheme(Context context) {
        // Each half-alpha colour names an alpha128 resource and also asks for builder alpha 128
        // before build.
        DrawableBuilder trans128PrimColor = new ExtDrawable
                (R.color.pal2_def2_color3_alpha128, 1)
                .setBuilderAlpha(128).build(context);
        DrawableBuilder trans128SecColor = new ExtDrawable
                (R.color.pal2_def1_color5_alpha128, 1)
                .setBuilderAlpha(128).build(context);
        DrawableBuilder trans128ThirdColor = new ExtDrawable
                (R.color.pal2_def2_color1_alpha128, 1)
                .setBuilderAlpha(128).build(context);
        DrawableBuilder trans128ForthColor = new ExtDrawable
                (R.color.pal1_def2_color2_alpha128, 1)
                .setBuilderAlpha(128).build(context);

        DrawableBuilder primTxtColor = new ExtDrawable
                (R.color.white255, 1).build(context);
        DrawableBuilder secTxtColor = new ExtDrawable
                (R.color.blue_1, 1).build(context);
        DrawableBuilder thirdTxtColor = new ExtDrawable
                (R.color.pal2_def1_color4, 1).build(context);
        DrawableBuilder forthTxtColor = new ExtDrawable
                (R.color.pal2_def1_color4, 1).build(context);

        // Primary through forth use the base colours that match the alpha128 resources above. For
        // example, pal2_def2_color3 here matches pal2_def2_color3_alpha128.
        setPrimaryExDrawable(new ExtDrawable(R.color.pal2_def2_color3, 1).build(context));

        setSecondaryExDrawable(new ExtDrawable(R.color.pal2_def1_color5, 1).
                build(context));

        setThirdExDrawable(new ExtDrawable(R.color.pal2_def2_color1, 1).
                build(context));

        setForthExDrawable(new ExtDrawable(R.color.pal1_def2_color2, 1).
                build(context));

        setBackgroundExDrawable(new ExtDrawable(R.color.pal2_def3_color3, 1).build(context));

        // Caution uses the one-argument ExtDrawable constructor, unlike the other slots in this
        // theme.
        setCautionExDrawable(new ExtDrawable(
                R.color.caution).build(context));

    }
}
