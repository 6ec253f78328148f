package net.jalvinex.wansviewplus.support.tools.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A view field ViewInjector fills with the view resId. With supportEnable the view is only
 * enabled while the device is online.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewEnableInject {
    int resId();

    boolean supportEnable() default false;
}
