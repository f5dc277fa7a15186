/*
 * Holds ordering values spaced 10000 apart. The annotation's DiagOrder default of 40000 equals
 * ORDER_NORMAL.
 */
package com.samsung.android.app.repaircal.core;

public class DiagOrder {
    public final static int ORDER_FIRST = 10000;
    public final static int ORDER_HEAD = 20000;
    public final static int ORDER_ABS = 30000;
    public final static int ORDER_NORMAL = 40000;
    public final static int ORDER_TAIL = 50000;
    public final static int ORDER_END = 60000;
}
