// Stand-in for com.google.firebase.perf.metrics.AddTrace of the Firebase SDK: marks a method to be traced
// (the real SDK does it by byte-code instrumentation; here it is only a marker).
package com.google.firebase.perf.metrics;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface AddTrace {
    String name();

    boolean enabled() default true;
}
