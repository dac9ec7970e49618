/*
 * Keeps a single process-wide stack that each page of a flow pushes itself onto. popAllActivity
 * then finishes the pages newest first and empties the stack, so no page stays referenced after
 * the flow ends.
 */
package com.quavalor.jy.qiche.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * 记录一组页面（如添加车辆的选择品牌、车型、车辆信息），完成后一起关闭
 */
public class ActivityManager {

    private static ActivityManager instance;

    private final Stack<Activity> activityStack = new Stack<>();

    private ActivityManager() {
    }

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 关闭并移除所有记录的页面
     */
    public void popAllActivity() {
        while (!activityStack.isEmpty()) {
            Activity activity = activityStack.pop();
            // Skips null entries and pages already finishing, so no page is asked to finish twice.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
