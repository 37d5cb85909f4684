/*
 * Keeps one process-wide stack of BaseActivity objects: screens push themselves on, and the finish
 * methods work from it. Index 0 is the oldest entry and lastElement is the top. finishActivity
 * finishes an activity and also removes it from the stack. finishAll repeats that from the top
 * until the stack is empty, then can kill the process.
 */
package com.zalvafen.tv189.elipcomlib.utils;

import android.app.Activity;

import com.zalvafen.tv189.elipcomlib.activity.BaseActivity;

import java.util.Stack;

/**
 * 界面栈工具类
 */
public class ActivityStack {
    /**
     * Activity 底部队列
     */
    private Stack<BaseActivity> activities;

    /**
     * 单例实例
     */
    private static ActivityStack instance;

    /**
     * Constructor, create from empty.
     */
    private ActivityStack() {
        activities = new Stack<BaseActivity>();
    }

    /**
     * 获取单例
     *
     * @return ActivityStack单例对象
     */
    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    /**
     * 关闭栈顶界面
     *
     */
    public void finishTopActivity() {
        if (!CollectionUtils.isEmpty(activities)) {
            // Finishes the top activity but leaves its entry in the stack; only finishActivity
            // removes entries.
            Activity activity = activities.lastElement();
            if (null != activity) {
                activity.finish();
            }
        }
    }

    /**
     * 关闭指定界面
     *
     * @param activity
     */
    public void finishActivity(Activity activity) {
        if (null != activity) {
            // finish the activity - and adjust activity count
            activity.finish();
            // finish is called even for an activity that was never pushed, and only its first
            // occurrence in the stack is removed.
            if (activities.contains(activity)) {
                activities.remove(activity);
            }
        }
    }

    /**
     * 获取栈顶界面
     *
     * @return 栈顶界面对象
     */
    public Activity getTopActivity() {
        // lastElement throws NoSuchElementException on an empty stack, so callers check the size
        // first, as finishAll does.
        return activities.lastElement();
    }

    /**
     * 压栈
     *
     * @param activity 新的界面对象
     */
    public void pushActivity(BaseActivity activity) {
        activities.add(activity);
    }

    /**
     * 查找活动 根据传入类追踪活动，只返回该类的最后一个实例
     *
     * @param cls 要跟踪的class
     * @return 返回的活动对象
     */
    public BaseActivity findActivity(Class<? extends BaseActivity> cls) {
        BaseActivity targetActivity = null;
        if (cls != null) {
            // Scans from bottom to top and keeps overwriting, so the match nearest the top wins.
            // The class must be exactly equal, so subclasses of cls don't match; a null cls or no
            // match gives null.
            for (BaseActivity activity : activities) {
                if (activity.getClass().equals(cls)) {
                    targetActivity = activity;
                }
            }
        }
        return targetActivity;
    }

    /**
     * 关闭所有活动，finishProcess为true时退出应用程序
     *
     */
    public void finishAll(boolean finishProcess) {
        // Ends because each finishActivity call removes the current top entry.
        while (activities.size() > 0) {
            finishActivity(getTopActivity());
        }

        if (finishProcess) {
            int currentPid = android.os.Process.myPid();
            android.os.Process.killProcess(currentPid);
        }
    }

    /**
     * 获取一个指定的activity，越靠近栈顶index越大
     *
     * @param index
     * @return 指定的activity
     */
    public Activity getActivityAt(int index) {
        // Index 0 is the bottom. An index at or past the size gives null; a negative index isn't
        // checked, and elementAt throws for it.
        if (index < activities.size()) {
            return activities.elementAt(index);
        } else {
            return null;
        }
    }
}
