/*
 * Gathers carrier and region details for the update query, and each method falls back to a fixed
 * value instead of returning null.
 */
package com.samsung.android.app.repaircal.AppUpdate;

import android.content.Context;
import android.os.SemSystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Optional;

public class UpdateInfo {
    public String getPhoneInfo(Context context, boolean mcc) {
        String mccMnc = Optional.ofNullable((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .map(TelephonyManager::getSimOperator)
                .orElse(null);

        // The SIM operator code is split after three characters, e.g. "12345" gives mcc "123" and
        // mnc "45"; a code of three characters or fewer gives "" for both.
        return (mccMnc != null && mccMnc.length() > 3) ? ((mcc) ? mccMnc.substring(0, 3) : mccMnc.substring(3)) : "";
    }

    public String getCsc() {
        String sales_code = SemSystemProperties.getSalesCode();
        // A null or empty sales code is reported as "NONE".
        return TextUtils.isEmpty(sales_code) ? "NONE" : sales_code;
    }
}
