package pl.torvavik.base.android.drawables;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.RestrictTo;

/**
 * Interface that can be implemented by Drawables wanting to support tinting.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface TintAwareDrawable {

  /**
   * Sets one colour for all states; setTintList covers per-state colours through a ColorStateList.
   */
  void setTint(@ColorInt int tintColor);

  void setTintList(ColorStateList tint);

  void setTintMode(PorterDuff.Mode tintMode);

}
