/*
 * Fixed theme that implements Theme directly and builds its palette drawables once in the
 * constructor into final fields. Primary, secondary, third and fourth each come from a palette
 * colour resource, the background from another, and caution from the caution colour. It also
 * records R.drawable.actionbar_background_purple as a resource id. The toolbar and
 * progress-indeterminate getters return null, and the toolbar alpha is 128.
 */
package pl.torvavik.projects.android.datezone.uncleaned.settings.themes;

import android.content.Context;

import pl.torvavik.base.common.R;
import pl.torvavik.os.settings.DrawableBuilder;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable;
import pl.torvavik.projects.android.datezone.uncleaned.settings.Theme;

public class CarmazTheme implements Theme {
    private final DrawableBuilder  primExDrawable;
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
     * Final resource id, set once in the constructor and fixed for the life of the theme object.
     */
    private  final int actionBarBackgroundRes;

    /**
     * Every final field must be assigned here; each stored builder passes 1 as the second
     * ExtDrawable argument, except caution, which uses the one-argument constructor.
     */
    public CarmazTheme(Context context){
        primExDrawable = (new  ExtDrawable(R.color.pal2_def2_color3,
                1 )).build(context);
        secExDrawable =  (new  ExtDrawable(R.color.pal2_def1_color6,
                1 )).build(context);
        thirdExDrawable =  (new  ExtDrawable(R.color.pal2_def2_color1,
                1 )).build(context);
        forthExDrawable =  (new  ExtDrawable(R.color.pal1_def2_color2,
                1 )).build(context);

        (new  ExtDrawable(R.color.pal2_def2_color3_alpha128,
                1 ))
                .setBuilderAlpha(128).build(context);

        (new  ExtDrawable(R.color.pal2_def1_color5_alpha128,
                1 ))
                .setBuilderAlpha(128).build(context);
        (new  ExtDrawable(R.color.pal2_def2_color1_alpha128,
                1 ))
                .setBuilderAlpha(128).build(context);
        (new  ExtDrawable(R.color.pal1_def2_color2_alpha128,
                1 ))
                .setBuilderAlpha(128).build(context);

        (new  ExtDrawable(R.color.white255,
                1 )).build(context);

        (new  ExtDrawable(R.color.blue_1,
                1 )).build(context);
        (new  ExtDrawable(R.color.pal2_def1_color4,
                1 )).build(context);
        (new  ExtDrawable(R.color.pal2_def1_color4,
                1 )).build(context);

        background =  (new ExtDrawable(R.color.pal2_def3_color3,
                1 )).build(context);

        cautionColor =  (new ExtDrawable(R.color.caution)).build(context);

        actionBarBackgroundRes = R.drawable.actionbar_background_purple;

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

    @Override
    public int getToolbarDrawableAlpha(){
        return toolbarDrawableAlpha;
    }

    /**
     * This theme supplies no toolbar builder and, below, no progress builder either.
     */
    @Override
    public DrawableBuilder getToolbarExDrawable() {
        return null;
    }

    @Override
    public DrawableBuilder getProgressIndeterminateExDrawable() {
        return null;
    }

}
