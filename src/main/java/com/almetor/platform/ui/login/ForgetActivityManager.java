package com.almetor.platform.ui.login;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 找回密码流程中的Activity管理, 密码重置成功后一并关闭
 */
public class ForgetActivityManager {
    private static ForgetActivityManager instance;
    private final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized ForgetActivityManager getInstance() {
        if (instance == null) {
            instance = new ForgetActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /** 关闭找回密码流程中的所有Activity */
    public void clearActivity() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
