package com.vf.headershow.config;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities so that they can all be closed at once.
 */
public class MyActivityManager {
    private static final List<Activity> activityList = new ArrayList<>();

    public static synchronized void addActivityToList(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    public static synchronized void removeActivityFormList(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * Finishes every kept activity; a copy is walked because finishing may remove entries.
     */
    public static synchronized void removeAllActivity() {
        List<Activity> activities = new ArrayList<>(activityList);
        activityList.clear();
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
