/*
 * Fills the BaseTheme4 slots with outlined, mostly transparent drawables when buildTheme runs with
 * a Context. It first builds shared DrawableBuilder pieces: a bitmap background, four text colours
 * and four half-alpha colours. It then feeds them into one ExtDrawable chain per slot and passes
 * each built result to the matching setter. The primary, secondary, third and forth slots are
 * transparent fills with a border of width 2. The caution slot has a border of width 4, and the
 * background and toolbar slots use a drawable resource.
 */
package pl.torvavik.projects.android.datezone.uncleaned.settings.themes;

import android.content.Context;

import pl.torvavik.base.common.R;
import pl.torvavik.os.settings.DrawableBuilder;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable;

@SuppressWarnings("unused")
public class EvolutionTheme extends BaseTheme4 {

    public EvolutionTheme(Context context) {
        super(context);
    }

    @Override
    void buildTheme(Context context) {
        // Built once and shared as a background layer by the secondary, third and forth slots,
        // each of which adds it with the value 128.
        DrawableBuilder background = new ExtDrawable(R.drawable.bg,
                2
        ).build(context);
        DrawableBuilder primTxtColor = new ExtDrawable(
                R.color.white255, 1).build(context);
        DrawableBuilder secTxtColor = new ExtDrawable(
                R.color.blue_1, 1).build(context);
        DrawableBuilder thirdTxtColor = new ExtDrawable(
                R.color.pal2_def3_color3, 1).build(context);
        DrawableBuilder forthTxtColor = new ExtDrawable(
                R.color.pal1_def1_color2, 1).build(context);

        // The first two half-alpha colours ask for builder alpha 128 before build. The third and
        // forth ones instead name a resource whose name carries alpha128, and they set no builder
        // alpha.
        DrawableBuilder trans128PrimColor = new ExtDrawable(
                R.color.pal1_def2_color2, 1).setBuilderAlpha(128).build(context);
        DrawableBuilder trans128SecColor = new ExtDrawable(
                R.color.pal1_def3_color2, 1).setBuilderAlpha(128).build(context);
        DrawableBuilder trans128ThirdColor = new ExtDrawable(
                R.color.pal2_def2_color2_alpha128, 1).build(context);
        DrawableBuilder trans128ForthColor = new ExtDrawable(
                R.color.pal2_def2_color2_alpha128, 1).build(context);
        // Resolved to a colour int only when the caution border is built below.
        int mThemeCauctionColorId = R.color.caution;


        // Unlike the other outlined slots, this border takes a colour int read straight from
        // resources rather than a built DrawableBuilder. This slot also adds no background layer.
        setPrimaryExDrawable(new ExtDrawable(android.R.color.transparent, 1).
                addPostBuildBorder(context.getResources()
                                .getColor(R.color.white255),
                        2
                ).setBoundedTransExDrawable(trans128PrimColor)
                .build(context));

        setSecondaryExDrawable(new ExtDrawable(android.R.color.transparent, 1)
                .addBackgroundLayer(background, 128)
                .addPostBuildBorder(secTxtColor, 2)
                .setBoundedTransExDrawable(trans128SecColor)
                .build(context));

        setThirdExDrawable(new ExtDrawable(android.R.color.transparent, 1)

                .addBackgroundLayer(background, 128)
                .addPostBuildBorder(thirdTxtColor, 2)
                .setBoundedTransExDrawable(trans128ThirdColor)
                .build(context));

        setForthExDrawable(new ExtDrawable(android.R.color.transparent, 1)
                .addBackgroundLayer(background, 128)
                .addPostBuildBorder(forthTxtColor, 2)
                .setBoundedTransExDrawable(trans128ForthColor)
                .build(context));

        // Caution gets the thicker border of width 4, with no trans or text drawable bound.
        setCautionExDrawable(new ExtDrawable(android.R.color.transparent, 1)

                .addPostBuildBorder(context.getResources().getColor(mThemeCauctionColorId), 4)
                .build(context));

        // Background and toolbar use the same actionbar drawable, and each takes
        // primTxtColor.asCopy(context). The background binds it as its trans drawable, while the
        // toolbar binds it as its text drawable.
        setBackgroundExDrawable(new ExtDrawable(
                R.drawable.actionbar_background_torvavik).
                setBoundedTransExDrawable(primTxtColor.asCopy(context)).build(context));

        setToolbarExDrawable(new ExtDrawable(
                R.drawable.actionbar_background_torvavik).
                setBoundedTextExDrawable(primTxtColor.asCopy(context)).build(context));

    }
}
