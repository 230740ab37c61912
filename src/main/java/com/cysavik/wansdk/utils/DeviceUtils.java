/*
 * Static helpers that read device facts from Android system services: screen size, carrier from
 * the IMSI prefix, network class, IMEI and installed package names. getNetWorkType classifies the
 * active connection and, for proxied mobile data, asks isFastMobileNetwork, which uses
 * getSDKVersionNumber to treat older platforms as slow. The phone-state reads return an empty
 * string when READ_PHONE_STATE is missing or the platform throws SecurityException. The only
 * shared state is CurrNetWorkType, rewritten by each getNetWorkType call.
 */
package com.cysavik.wansdk.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class DeviceUtils {
    /**
     * Static and overwritten by every getNetWorkType call; nothing else in this class reads it.
     */
    private static int CurrNetWorkType = 0; // 0:未联网 1:手机(有代理,慢速) 2:手机(无代理) 3:手机(有代理,快速) 4:wifi

    // 获取分辨率
    public static String getResolution(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Fills dm with the default display's metrics; the result reads like 1080*1920, width
        // first.
        wm.getDefaultDisplay().getMetrics(dm);

        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * Returns an empty string without READ_PHONE_STATE permission or when the platform still
     * refuses the IMSI (Android 10 and later), but null when the prefix is not matched.
     */
    public static String getCarrier(Context context) {
        // Starts empty so the permission check below returns an empty string rather than null.
        String ProvidersName = "";
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return ProvidersName;
        }
        // Unknown carrier yields null
        ProvidersName = null;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String IMSI;
        try {
            IMSI = telephonyManager.getSubscriberId();
        } catch (SecurityException e) {
            return "";
        }

        // A null or empty IMSI also leaves the result null; only prefixes are compared, and 46000
        // and 46002 map to the same name.
        if (null != IMSI && !IMSI.equals("")) {
            if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
                ProvidersName = "中国移动";
            } else if (IMSI.startsWith("46001")) {
                ProvidersName = "中国联通";
            } else if (IMSI.startsWith("46003")) {
                ProvidersName = "中国电信";
            }
        }
        return ProvidersName;
    }

    /**
     * @return 0:未联网 1:手机(有代理,慢速) 2:手机(无代理) 3:手机(有代理,快速) 4:wifi
     */
    public static int getNetWorkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netWorkInfo = connectivityManager.getActiveNetworkInfo();
        // -1 matches neither case below, so no active network or an unavailable one falls to the
        // default and yields 0.
        int netWorkType = -1;
        if (netWorkInfo != null && netWorkInfo.isAvailable()) {
            netWorkType = netWorkInfo.getType();
        }
        switch (netWorkType) {
            case ConnectivityManager.TYPE_MOBILE:
                String proxyHost = Proxy.getDefaultHost();
                // Without a proxy host, mobile data counts as 2 with no speed check; only proxied
                // mobile data is split into 3 or 1, e.g. proxied LTE above API 11 gives 3.
                if (TextUtils.isEmpty(proxyHost)) {
                    CurrNetWorkType = 2;
                } else {
                    if (isFastMobileNetwork(context)) {
                        CurrNetWorkType = 3;
                    } else {
                        CurrNetWorkType = 1;
                    }
                }
                break;
            case ConnectivityManager.TYPE_WIFI:
                CurrNetWorkType = 4;
                break;
            default:
                CurrNetWorkType = 0;
        }
        return CurrNetWorkType;
    }

    /**
     * 快速移动网络
     */
    public static boolean isFastMobileNetwork(Context context) {
        boolean result = false;

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // EVDO_0, EVDO_A, HSDPA, HSPA, HSUPA and UMTS are fast on any platform; EHRPD, EVDO_B,
        // HSPAP and LTE only above HONEYCOMB; 1xRTT, CDMA, EDGE, GPRS, IDEN and any unlisted type
        // are slow.
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                if (getSDKVersionNumber() <= Build.VERSION_CODES.HONEYCOMB) {
                    result = false;
                } else {
                    result = false;
                }
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                if (getSDKVersionNumber() <= Build.VERSION_CODES.HONEYCOMB) {
                    result = false;
                } else {
                    result = false;
                }
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                if (getSDKVersionNumber() <= Build.VERSION_CODES.HONEYCOMB) {
                    result = false;
                } else {
                    result = false;
                }
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                result = true;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                result = true;
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                if (getSDKVersionNumber() <= Build.VERSION_CODES.HONEYCOMB) {
                    result = false;
                } else {
                    result = false;
                }
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                result = true;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                result = true;
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                result = true;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                result = true;
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                // At or below HONEYCOMB (API 11) these four types count as slow; a
                // getSDKVersionNumber of 0 from a parse failure lands here too.
                if (getSDKVersionNumber() <= Build.VERSION_CODES.HONEYCOMB) {
                    result = false;
                } else {
                    result = true;
                }
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                if (getSDKVersionNumber() <= Build.VERSION_CODES.HONEYCOMB) {
                    result = false;
                } else {
                    result = true;
                }
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                if (getSDKVersionNumber() <= Build.VERSION_CODES.HONEYCOMB) {
                    result = false;
                } else {
                    result = true;
                }
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                if (getSDKVersionNumber() <= Build.VERSION_CODES.HONEYCOMB) {
                    result = false;
                } else {
                    result = false;
                }
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                if (getSDKVersionNumber() <= Build.VERSION_CODES.HONEYCOMB) {
                    result = false;
                } else {
                    result = true;
                }
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    public static int getSDKVersionNumber() {
        int sdkVersion;
        try {
            // Build.VERSION.SDK holds the API level as a string; a value that does not parse gives
            // 0, which isFastMobileNetwork treats as an old platform.
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            sdkVersion = 0;
        }
        return sdkVersion;
    }

    @SuppressLint("HardwareIds")
    public static String getImei(Context context){
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceUid = "";
        // Returns an empty string when there is no TelephonyManager or READ_PHONE_STATE is not
        // granted.
        if (tm == null){
            return deviceUid;
        }
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return deviceUid;
        }
        // From Android 10 on only privileged apps may read the IMEI; others get an empty string.
        try {
            // API 26 (O) and later use getImei; earlier levels use getDeviceId.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                deviceUid = tm.getImei();
            }else{
                deviceUid = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            return "";
        }
        return deviceUid;
    }

    public static List<String> getAllApkPackageName(Context context) {
        List<String> packageNames = new ArrayList<>(10);
        // Any exception stops the scan and returns the names gathered so far, possibly none; flag
        // 0 requests no extra package details.
        try {
            PackageManager packageManager = context.getPackageManager();
            List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
            for (PackageInfo info : packageInfos) {
                packageNames.add(info.packageName);
            }
        } catch (Exception e){
        }
        return packageNames;
    }
}
