/*
 * Marker for methods, parameters and fields; source retention means the compiler drops it, so it
 * has no runtime effect.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(value=RetentionPolicy.SOURCE)
@Target(value={ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD})
public @interface IdRes {}
