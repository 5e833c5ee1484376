/*
 * Reads the device identifier from the telephony service; the call needs the phone-state
 * permission and may return null.
 */
package com.bradalia.secret810.common;

import android.content.Context;
import android.telephony.TelephonyManager;

public class Phone
{
    public static String getDeviceID(Context context)
    {
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        return telephonyManager.getDeviceId();
    }
}
