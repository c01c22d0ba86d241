package com.almetor.platform.ui.version;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Keeps the open screens so that they can all be finished at once (clearActivity), e.g. when the
 * account is logged in elsewhere. Adding the same activity twice keeps one entry.
 * ForgetActivityManager and PayManager keep their own lists the same way.
 */
public class VersionActivityManager {
    private static VersionActivityManager instance;
    private final ArrayList<Activity> activities = new ArrayList<Activity>();

    public static synchronized VersionActivityManager getInstance() {
        if (instance == null) {
            instance = new VersionActivityManager();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        // finished screens are dropped so the list does not hold them
        for (Iterator<Activity> it = activities.iterator(); it.hasNext(); ) {
            if (it.next().isFinishing()) it.remove();
        }
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void clearActivity() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) activity.finish();
        }
        activities.clear();
    }
}
