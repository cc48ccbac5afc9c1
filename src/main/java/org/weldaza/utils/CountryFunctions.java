package org.weldaza.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class CountryFunctions {

    /**
     * ISO 3166 code of the device's country, upper case ("RU"): from the SIM, else from the
     * mobile network, else from the default locale.
     */
    public static String getDeviceCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String code = tm.getSimCountryIso();
            if (code != null && code.length() == 2) return code.toUpperCase(Locale.ENGLISH);
            // a CDMA network reports no reliable country
            if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                code = tm.getNetworkCountryIso();
                if (code != null && code.length() == 2) return code.toUpperCase(Locale.ENGLISH);
            }
        }
        return Locale.getDefault().getCountry().toUpperCase(Locale.ENGLISH);
    }
}
