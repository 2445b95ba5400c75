/*
 * Extends the Gingerbread wrapper for API 11 and later, forwarding jumpToCurrentState to the
 * wrapped drawable and supplying a constant state whose newDrawable builds another Honeycomb
 * wrapper.
 */
package pl.torvavik.base.android.drawables.wrappers;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

@RequiresApi(11)
@TargetApi(11)
public class DrawableWrapperHoneycomb extends DrawableWrapperGingerbread {

  public DrawableWrapperHoneycomb(Drawable drawable) {
    super(drawable);
  }

  DrawableWrapperHoneycomb(DrawableWrapperState state, Resources resources) {
    super(state, resources);
  }

  @Override
  public void jumpToCurrentState() {
    mDrawable.jumpToCurrentState();
  }

  @NonNull
  @Override
  DrawableWrapperState mutateConstantState() {
    // Copies the current state with no resources; drawables made from it come back as this
    // subclass and keep the forwarding.
    return new DrawableWrapperStateHoneycomb(mState, null);
  }

  private static class DrawableWrapperStateHoneycomb extends DrawableWrapperState {

    DrawableWrapperStateHoneycomb(@Nullable DrawableWrapperState orig, @Nullable Resources res) {
      super(orig, res);
    }

    @Override
    public Drawable newDrawable(@Nullable Resources res) {
      return new DrawableWrapperHoneycomb(this, res);
    }

  }

}
