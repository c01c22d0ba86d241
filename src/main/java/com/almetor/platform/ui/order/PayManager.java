package com.almetor.platform.ui.order;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付流程中的Activity管理, 支付结束后一并关闭
 */
public class PayManager {
    private static PayManager instance;
    private final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /** 关闭支付流程中的所有Activity */
    public void clearActivity() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
