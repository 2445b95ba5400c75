/*
 * Keeps a theme's drawable builders in private fields that a subclass's buildTheme fills through
 * the setters, and returns them through the Theme getters. After the build, it installs its own
 * progress-indeterminate drawable, an animation over the logo drawable list, so subclasses do not
 * set that slot. Any slot that a subclass never sets stays null.
 */
package pl.torvavik.projects.android.datezone.uncleaned.settings.themes;

import android.content.Context;

import pl.torvavik.base.android.drawables.ListAnimationDrawable;
import pl.torvavik.os.android.drawables.LogoDrawableList;
import pl.torvavik.os.settings.DrawableBuilder;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable;

public abstract class BaseTheme4 extends BaseTheme{


    /**
     * None of these fields has an initializer: they are assigned during super(context), before
     * this class's initializers run, and an initializer here would reset them after the build.
     */
    private DrawableBuilder _primColor;
    private DrawableBuilder _secColor;
    private DrawableBuilder _thirdColor;
    private DrawableBuilder _forthColor;

    private DrawableBuilder _background;
    private DrawableBuilder _cautionColor;

    private DrawableBuilder _toolbarExDrawable;
    private DrawableBuilder _progressIndeterminateExDrawable;

    /**
     * default alpha
     */
    private int _toolbarDrawableAlpha = 128;

    /**
     * Everything is built inside super(context); _toolbarDrawableAlpha then gets 128 from its
     * initializer, after the build, and no setter changes it.
     */
    public BaseTheme4(Context context){
        super(context);

    }

    @Override
    public void onBuildThemeDone(Context context) {
        super.onBuildThemeDone(context);
        LogoDrawableList logoDrawableList = new LogoDrawableList(context);

        ListAnimationDrawable listAnimationDrawable = new ListAnimationDrawable(logoDrawableList);
        setProgressIndeterminateExDrawable((new ExtDrawable(listAnimationDrawable)).build(context));
    }

    @Override
    protected void setToolbarExDrawable(DrawableBuilder toolbarExDrawable) {
        this._toolbarExDrawable = toolbarExDrawable;
    }

    @Override
    protected void setBackgroundExDrawable(DrawableBuilder backGroundExDrawable) {
        this._background = backGroundExDrawable;
    }

    @Override
    protected void setForthExDrawable(DrawableBuilder iExtDrawable) {
        this._forthColor = iExtDrawable;
    }

    @Override
    protected void setThirdExDrawable(DrawableBuilder iExtDrawable) {
        this._thirdColor = iExtDrawable;
    }

    @Override
    protected void setPrimaryExDrawable(DrawableBuilder iExtDrawable) {
        this._primColor = iExtDrawable;
    }

    @Override
    protected void setSecondaryExDrawable(DrawableBuilder iExtDrawable) {
        this._secColor = iExtDrawable;
    }

    @Override
    protected void setCautionExDrawable(DrawableBuilder iExtDrawable) { this._cautionColor = iExtDrawable; }


    @Override
    public DrawableBuilder getPrimExDrawable() {
        return _primColor;
    }

    @Override
    public DrawableBuilder getSecExDrawable()  {
        return _secColor;
    }

    @Override
    public DrawableBuilder getThirdExDrawable()  {
        return _thirdColor;
    }

    @Override
    public DrawableBuilder getForthExDrawable()  {
        return _forthColor;
    }

    @Override
    public DrawableBuilder getCautionColor() {
        return _cautionColor;
    }

    @Override
    public DrawableBuilder getBackground()  {
        return _background;
    }

    @Override
    public DrawableBuilder getToolbarExDrawable()  {
        return _toolbarExDrawable;
    }

    @Override
    public int getToolbarDrawableAlpha(){
        return _toolbarDrawableAlpha;
    }

    @Override
    public DrawableBuilder getProgressIndeterminateExDrawable()  {
        return _progressIndeterminateExDrawable;
    }

    @Override
    protected void setProgressIndeterminateExDrawable(DrawableBuilder progressIndeterminateExDrawable) {
        this._progressIndeterminateExDrawable = progressIndeterminateExDrawable;
    }
}
