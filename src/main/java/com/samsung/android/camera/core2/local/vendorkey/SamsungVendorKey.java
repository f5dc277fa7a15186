package com.samsung.android.camera.core2.local.vendorkey;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a camera metadata key whose tag is the vendor's own, not one the framework defines.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.FIELD)
public @interface SamsungVendorKey {
}
