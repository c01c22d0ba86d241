/*
 * Reports whether the payment plugin's package is installed, treating NameNotFoundException from
 * the package manager as not installed.
 */
package com.almetor.platform.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApkUtil {

    /** 银联支付控件是否已安装 */
    public static boolean isMobile_yinlianUnionpay(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.unionpay.uppay", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
