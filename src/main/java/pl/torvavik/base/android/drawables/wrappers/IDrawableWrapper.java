/*
 * Declares a setter and a getter for the Drawable that an implementing wrapper holds.
 */
package pl.torvavik.base.android.drawables.wrappers;

import android.graphics.drawable.Drawable;
import android.support.annotation.RestrictTo;

/**
 * Definicja interfejsu Drawable Wrappera
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface IDrawableWrapper {
  void setWrappedDrawable(Drawable drawable);
  Drawable getWrappedDrawable();
}
