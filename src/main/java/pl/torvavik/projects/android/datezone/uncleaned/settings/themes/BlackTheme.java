/*
 * Fixed dark theme that implements Theme directly instead of extending BaseTheme, building its
 * drawables once in the constructor into final fields. Primary is transparent, secondary grey,
 * third, fourth and background black, and caution uses the caution colour. The toolbar and
 * progress-indeterminate getters return null and the toolbar alpha is fixed at 128, so callers get
 * no builder for those two slots from this theme.
 */
package pl.torvavik.projects.android.datezone.uncleaned.settings.themes;

import android.content.Context;

import pl.torvavik.base.common.R;
import pl.torvavik.os.settings.DrawableBuilder;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable;
import pl.torvavik.projects.android.datezone.uncleaned.settings.Theme;

public class BlackTheme implements Theme {
    private final DrawableBuilder primExDrawable;
    private final DrawableBuilder secExDrawable;
    private final DrawableBuilder thirdExDrawable;
    private final DrawableBuilder forthExDrawable;

    private final DrawableBuilder background;
    private final DrawableBuilder cautionColor;
    /**
     * default alpha
     */
    private int toolbarDrawableAlpha = 128;


    /**
     * Each final field is assigned exactly once here; every stored builder passes 1 as the second
     * ExtDrawable argument, except caution, which uses the one-argument constructor.
     */
    public BlackTheme(Context context){
        primExDrawable = (new  ExtDrawable(android.R.color.transparent,
                1 )).build(context);
        secExDrawable =  (new  ExtDrawable(R.color.grey,
                1 )).build(context);
        thirdExDrawable =  (new  ExtDrawable(R.color.black,
                1 )).build(context);
        forthExDrawable =  (new  ExtDrawable(R.color.black,
                1 )).build(context);

        (new  ExtDrawable(R.color.pal1_def2_color2_alpha128,
                        1 ))
                .setBuilderAlpha(128).build(context);

        (new  ExtDrawable(R.color.pal1_def2_color2_alpha128,
                1 ))
                .setBuilderAlpha(128).build(context);
        (new  ExtDrawable(R.color.pal1_def2_color2_alpha128,
                1 ))
                .setBuilderAlpha(128).build(context);
        (new  ExtDrawable(R.color.pal1_def2_color2_alpha128,
                1 ))
                .setBuilderAlpha(128).build(context);

        (new  ExtDrawable(R.color.white255,
                1 )).build(context);

        (new  ExtDrawable(R.color.blue_1,
                1 )).build(context);
        (new  ExtDrawable(R.color.pal2_def3_color3,
                1 )).build(context);
        (new  ExtDrawable(R.color.pal1_def1_color2,
                1 )).build(context);


        background =  (new ExtDrawable(R.color.black,
                1 )).build(context);

        cautionColor =  (new ExtDrawable(R.color.caution)).build(context);


    }

    @Override
    public DrawableBuilder getPrimExDrawable() {
        return primExDrawable;
    }

    @Override
    public DrawableBuilder getSecExDrawable() {
        return secExDrawable;
    }

    @Override
    public DrawableBuilder getThirdExDrawable() {
        return thirdExDrawable;
    }

    @Override
    public DrawableBuilder getForthExDrawable() {
        return forthExDrawable;
    }


    @Override
    public DrawableBuilder getBackground() {
        return background;
    }

    @Override
    public DrawableBuilder getCautionColor() {
        return cautionColor;
    }

    /**
     * Always 128; nothing in this class changes the field.
     */
    @Override
    public int getToolbarDrawableAlpha(){
        return toolbarDrawableAlpha;
    }

    /**
     * This theme supplies no toolbar builder, unlike themes built on BaseTheme4.
     */
    @Override
    public DrawableBuilder getToolbarExDrawable(){
        return null;
    }

    @Override
    public DrawableBuilder getProgressIndeterminateExDrawable() {
        return null;
    }
}
