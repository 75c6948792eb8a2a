/*
 * Keeps one process-wide list of live activities in the order they were added. finishActivity uses
 * it to close every instance of a class, and backTo uses it to close everything above the topmost
 * instance of a class.
 */
package com.ralmerex.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开着的 Activity 栈：基类在 onCreate 中 addActivity、onDestroy 中 removeActivity
 */
public class ActivityStack {
    private static final ActivityStack instance = new ActivityStack();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** 关闭该类的所有 Activity */
    public void finishActivity(Class<?> activityClass) {
        // Iterates over a snapshot, so changes to the list during the loop cannot break the
        // iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() == activityClass) {
                activity.finish();
            }
        }
    }

    /** 回到该类最上面的那个 Activity：关闭它上面的所有 Activity */
    public void backTo(Class<?> activityClass) {
        // Searches from the newest entry downward and stops at the first match. If no instance of
        // the class is open, nothing is finished.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass() == activityClass) {
                for (Activity activity : new ArrayList<>(activities.subList(i + 1, activities.size()))) {
                    activity.finish();
                }
                return;
            }
        }
    }
}
