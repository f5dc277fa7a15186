/*
 * Defines the annotation that marks a class as a diagnostic unit and carries its code, device
 * kind, parts, ordering, timeout, kind and flags. Runtime retention lets DiagUnitAnnoManager read
 * it through getAnnotation. Because it targets types only, it applies to classes, not to methods
 * or fields.
 */
package com.samsung.android.app.repaircal.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface DiagnosticsUnitAnno {
    /**
     * Every unit should set its own code, since two units left at this default collide in the
     * duplicate check.
     */
    String DiagCode() default "XXx";
    DeviceType DeviceType() default DeviceType.SMARTPHONE;
    String[] Parts() default {};

    boolean Repair() default false;
    /**
     * The default equals DiagOrder.ORDER_NORMAL.
     */
    int DiagOrder() default 40000;
    boolean ExceptUSA() default false;
    int DiagRunTimeoutSecond() default 90;
    DiagType DiagType() default DiagType.AUTO;

    /**
     * The defaults are literal ints, not R references, so a unit that does not set these ids gets
     * these fixed numbers.
     */
    int DescriptionResId() default 2131755009;
    int TitleResId() default 2131755010;
    boolean Local() default false;
    boolean OTPRequired() default false;
}
