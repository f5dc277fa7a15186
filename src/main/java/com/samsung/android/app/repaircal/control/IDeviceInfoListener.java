/*
 * Declares callbacks that deliver collected device information, which is either a name and value
 * pair, a value alone or a list of GDBundle items, each with an int percent.
 */
package com.samsung.android.app.repaircal.control;

import com.samsung.android.app.repaircal.core.GDBundle;

import java.util.List;

public interface IDeviceInfoListener {
    void OnDeviceInfoCompleted(String itemName, String itemValue, int percent);
    void OnSvcAgentInfoCompleted(String itemName, String itemValue, int percent);
    void OnAppInfoCompleted(List<GDBundle> listItemValue, int percent);
    void OnBigDataCompleted(String itemValue, int percent);
    void OnFotaInfoCompleted(String itemValue, int percent);
}
