/*
 * Wraps one drawable and forwards drawing, bounds, state, level, alpha, sizes and padding to it,
 * and registers itself as that drawable's callback so its invalidate and schedule requests reach
 * this wrapper's own callback. Tinting is done here: setTint, setTintList and setTintMode store
 * the tint in the shared state, and updateTint turns the tint list's colour for the current state
 * into a colour filter on the wrapped drawable. Copies made through getConstantState and
 * newDrawable share one DrawableWrapperState until mutate gives a wrapper its own copy of that
 * state and mutates the wrapped drawable.
 */
package pl.torvavik.base.android.drawables.wrappers;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import pl.torvavik.base.android.drawables.TintAwareDrawable;

/**
 * A drawable that draws another one and adds tinting to it (tint colour list and mode applied as
 * a colour filter for the current state), for any Android version. Its constant state keeps the
 * wrapped drawable's state and the tint, so mutate() and newDrawable() give independent copies.
 */
public class DrawableWrapperGingerbread extends Drawable
        implements Drawable.Callback, IDrawableWrapper, TintAwareDrawable {

    /**
     * SRC_IN keeps the wrapped drawable's alpha and replaces its colour with the tint colour.
     */
    static final PorterDuff.Mode DEFAULT_TINT_MODE = PorterDuff.Mode.SRC_IN;

    /**
     * The last applied colour and mode, valid only while mColorFilterSet is true; updateTint
     * compares against them so an unchanged tint is not applied again.
     */
    private int mCurrentColor;
    private PorterDuff.Mode mCurrentMode;
    private boolean mColorFilterSet;

    /**
     * Shared with every wrapper made from it through newDrawable, until mutate replaces it with a
     * copy.
     */
    DrawableWrapperState mState;
    private boolean mMutated;

    /**
     * draw, setAlpha, getState and most other forwarding methods call it without a null check, so
     * they need a wrapped drawable to be set.
     */
    Drawable mDrawable;

    /**
     * Keeps the given state itself rather than a copy, so tint changes reach every wrapper built
     * from it until one of them mutates.
     */
    DrawableWrapperGingerbread(@NonNull DrawableWrapperState state, @Nullable Resources res) {
        mState = state;
        // Builds the wrapped drawable from the state's drawable constant state; without one the
        // wrapper is left with no wrapped drawable.
        updateLocalState(res);
    }

    /**
     * @param drawable the drawable to wrap
     */
    public DrawableWrapperGingerbread(@Nullable Drawable drawable) {
        // mState is still null here, so this gives a fresh state with no tint and the SRC_IN
        // default mode; setWrappedDrawable then records the drawable's constant state in it.
        mState = mutateConstantState();
        setWrappedDrawable(drawable);
    }

    private void updateLocalState(@Nullable Resources res) {
        if (mState != null && mState.mDrawableState != null) {
            setWrappedDrawable(mState.mDrawableState.newDrawable(res));
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        mDrawable.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (mDrawable != null) {
            mDrawable.setBounds(bounds);
        }
    }

    @Override
    public void setChangingConfigurations(int configs) {
        mDrawable.setChangingConfigurations(configs);
    }

    @Override
    public int getChangingConfigurations() {
        // The wrapper's own flags, the state's flags (which include the wrapped drawable's
        // constant state) and the live wrapped drawable's flags, ORed together.
        return super.getChangingConfigurations()
                | (mState != null ? mState.getChangingConfigurations() : 0)
                | mDrawable.getChangingConfigurations();
    }

    @Override
    public void setDither(boolean dither) {
        mDrawable.setDither(dither);
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        mDrawable.setFilterBitmap(filter);
    }

    @Override
    public void setAlpha(int alpha) {
        mDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mDrawable.setColorFilter(colorFilter);
    }

    @Override
    public boolean isStateful() {
        // A tint list that varies by state makes the wrapper stateful even when the wrapped
        // drawable ignores states, so the view keeps calling setState and the tint follows presses
        // and focus.
        ColorStateList tintList = isCompatTintEnabled() && mState != null ? mState.mTint : null;
        return (tintList != null && tintList.isStateful()) || mDrawable.isStateful();
    }

    @Override
    public boolean setState(@NonNull int[] stateSet) {
        boolean handled = mDrawable.setState(stateSet);
        // updateTint is on the left of the OR so it always runs, even when the wrapped drawable
        // has already reported a change.
        handled = updateTint(stateSet) || handled;
        return handled;
    }

    @NonNull
    @Override
    public int[] getState() {
        return mDrawable.getState();
    }

    @NonNull
    @Override
    public Drawable getCurrent() {
        return mDrawable.getCurrent();
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        return super.setVisible(visible, restart) || mDrawable.setVisible(visible, restart);
    }

    @Override
    public int getOpacity() {
        return mDrawable.getOpacity();
    }

    @Override
    public Region getTransparentRegion() {
        return mDrawable.getTransparentRegion();
    }

    @Override
    public int getIntrinsicWidth() {
        return mDrawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mDrawable.getIntrinsicHeight();
    }

    @Override
    public int getMinimumWidth() {
        return mDrawable.getMinimumWidth();
    }

    @Override
    public int getMinimumHeight() {
        return mDrawable.getMinimumHeight();
    }

    @Override
    public boolean getPadding(@NonNull Rect padding) {
        return mDrawable.getPadding(padding);
    }

    @Override
    @Nullable
    public ConstantState getConstantState() {
        // A constant state is only offered when the wrapped drawable has one, because newDrawable
        // has to rebuild the wrapped drawable from it; the changing configurations are refreshed
        // just before it is handed out.
        if (mState != null && mState.canConstantState()) {
            mState.mChangingConfigurations = getChangingConfigurations();
            return mState;
        }
        return null;
    }

    @NonNull
    @Override
    public Drawable mutate() {
        // mMutated makes this a one-time step; base Drawable.mutate returns this.
        if (!mMutated && super.mutate() == this) {
            // A copy of the state, so tint changes made from now on no longer reach other wrappers
            // that share the old one.
            mState = mutateConstantState();
            if (mDrawable != null) {
                mDrawable.mutate();
            }
            if (mState != null) {
                // Mutating the wrapped drawable can give it a new constant state, so it is
                // recorded again.
                mState.mDrawableState = mDrawable != null ? mDrawable.getConstantState() : null;
            }
            mMutated = true;
        }
        return this;
    }

    /**
     * A new constant state of this wrapper's own kind, copying the current one; subclasses return
     * their own state so copies keep their class.
     */
    @NonNull
    DrawableWrapperState mutateConstantState() {
        // Copies every field of mState; a null mState gives the defaults.
        return new DrawableWrapperStateBase(mState, null);
    }

    @Override
    public void invalidateDrawable(@NonNull Drawable who) {
        // The wrapped drawable's callback points at this wrapper, so its invalidate and schedule
        // requests are passed on as this wrapper's own.
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {
        unscheduleSelf(what);
    }

    @Override
    protected boolean onLevelChange(int level) {
        return mDrawable.setLevel(level);
    }

    /**
     * Whether this wrapper applies the tint itself (true here; a wrapper over a drawable that
     * tints natively may leave it to that drawable).
     */
    protected boolean isCompatTintEnabled() {
        return true;
    }

    @Override
    public void setTint(int tint) {
        // One colour becomes a list that gives that colour for every state.
        setTintList(ColorStateList.valueOf(tint));
    }

    @Override
    public void setTintList(ColorStateList tint) {
        // Written into the shared state: while unmutated, wrappers sharing it pick up the new tint
        // on their next updateTint.
        mState.mTint = tint;
        updateTint(getState());
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        mState.mTintMode = tintMode;
        updateTint(getState());
    }

    private boolean updateTint(int[] state) {
        if (!isCompatTintEnabled()) {
            // the wrapped drawable tints itself
            return false;
        }
        final ColorStateList tintList = mState.mTint;
        final PorterDuff.Mode tintMode = mState.mTintMode;
        if (tintList != null && tintMode != null) {
            // Colour for the given state set, or the list's default colour when no entry matches;
            // for example a list with only a pressed colour gives the default colour for an empty
            // state set.
            final int color = tintList.getColorForState(state, tintList.getDefaultColor());
            // Applied only when the colour or mode changed or no filter is set yet; returning true
            // makes setState report a change, so the view redraws.
            if (!mColorFilterSet || color != mCurrentColor || tintMode != mCurrentMode) {
                // Drawable.setColorFilter(int, Mode) builds a PorterDuff colour filter and passes
                // it to setColorFilter(ColorFilter), which this class forwards to the wrapped
                // drawable.
                setColorFilter(color, tintMode);
                mCurrentColor = color;
                mCurrentMode = tintMode;
                mColorFilterSet = true;
                return true;
            }
        } else {
            // With no tint list or no mode, every call clears the wrapped drawable's colour
            // filter, including one set directly through setColorFilter.
            mColorFilterSet = false;
            clearColorFilter();
        }
        return false;
    }

    @Override
    public final Drawable getWrappedDrawable() {
        return mDrawable;
    }

    @Override
    public final void setWrappedDrawable(Drawable drawable) {
        if (mDrawable != null) {
            // Detaches the old drawable, so its invalidations no longer reach this wrapper.
            mDrawable.setCallback(null);
        }
        mDrawable = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
            // the wrapper's current state goes to the new drawable
            setVisible(drawable.isVisible(), true);
            // Runs the new drawable's own state through setState, so updateTint applies the tint
            // colour for that state.
            setState(drawable.getState());
            setLevel(drawable.getLevel());
            // Takes the new drawable's bounds as the wrapper's bounds; onBoundsChange then passes
            // them back down to it.
            setBounds(drawable.getBounds());
            if (mState != null) {
                mState.mDrawableState = drawable.getConstantState();
            }
        }
        invalidateSelf();
    }

    /**
     * The shareable state: the wrapped drawable's constant state, the tint and tint mode.
     */
    protected static abstract class DrawableWrapperState extends ConstantState {
        int mChangingConfigurations;
        ConstantState mDrawableState;
        ColorStateList mTint = null;
        PorterDuff.Mode mTintMode = DEFAULT_TINT_MODE;

        DrawableWrapperState(@Nullable DrawableWrapperState orig, @Nullable Resources res) {
            if (orig != null) {
                // The tint list is copied by reference and the drawable constant state is shared;
                // only the fields themselves are independent copies.
                mChangingConfigurations = orig.mChangingConfigurations;
                mDrawableState = orig.mDrawableState;
                mTint = orig.mTint;
                mTintMode = orig.mTintMode;
            }
        }

        @NonNull
        @Override
        public Drawable newDrawable() {
            return newDrawable(null);
        }

        @NonNull
        @Override
        public abstract Drawable newDrawable(@Nullable Resources res);

        @Override
        public int getChangingConfigurations() {
            return mChangingConfigurations
                    | (mDrawableState != null ? mDrawableState.getChangingConfigurations() : 0);
        }

        boolean canConstantState() {
            // Without the wrapped drawable's constant state no copy can be built, so
            // getConstantState returns null.
            return mDrawableState != null;
        }
    }

    private static class DrawableWrapperStateBase extends DrawableWrapperState {
        DrawableWrapperStateBase(@Nullable DrawableWrapperState orig, @Nullable Resources res) {
            super(orig, res);
        }

        @NonNull
        @Override
        public Drawable newDrawable(@Nullable Resources res) {
            // Each new wrapper shares this state object; see the package-private constructor.
            return new DrawableWrapperGingerbread(this, res);
        }
    }
}
