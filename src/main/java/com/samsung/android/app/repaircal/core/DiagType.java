/*
 * Lists the two diagnostic kinds. The annotation defaults to AUTO.
 */
package com.samsung.android.app.repaircal.core;

public enum DiagType {
    AUTO,
    MANUAL,
}
