/*
 * Stand-in for DCloud's uni-app SDK (no registry serves it): marks a module method that the JS
 * layer may call.
 */
package io.dcloud.feature.uniapp.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UniJSMethod {
    /** Whether the host runs the call on the UI thread. */
    boolean uiThread() default true;
}
