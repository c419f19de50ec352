/*
 * Keeps one process-wide stack of activities so that callers can finish them all at once, by
 * class, or down to a given class. Callers push and remove entries themselves. Only finishAll
 * takes entries off the stack; finishActivity and finishAbove finish activities but leave their
 * entries in place. getActivityStack returns the live stack rather than a copy.
 */
package com.dorvevik.Utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class ActivityStack {
    private Stack<Activity> activityStack = new Stack();
    /**
     * Created on the first call to getInstance and reused after that.
     */
    private static com.dorvevik.Utils.ActivityStack instance;

    private ActivityStack() {
    }

    public static com.dorvevik.Utils.ActivityStack getInstance() {
        if (instance == null) {
            instance = new com.dorvevik.Utils.ActivityStack();
        }

        return instance;
    }

    public Stack<Activity> getActivityStack() {
        return this.activityStack;
    }

    public void push(Activity activity) {
        this.activityStack.push(activity);
    }

    public void remove(Activity activity) {
        this.activityStack.remove(activity);
    }

    /**
     * Pops from the top, so the newest activity finishes first; null entries are skipped.
     */
    public void finishAll() {
        while(!this.activityStack.empty()) {
            Activity activity = this.activityStack.pop();
            if(activity != null) {
                activity.finish();
            }
        }

        this.activityStack.clear();
    }

    /**
     * Finishes at most one activity: the first entry findActivity returns that is not already
     * finishing.
     */
    public boolean finishActivity(Class<? extends Activity> clz) {
        boolean result = false;
        Activity target = this.findActivity(clz);
        if(target != null && !target.isFinishing()) {
            target.finish();
            result = true;
        }

        return result;
    }

    /**
     * Vector.lastElement throws NoSuchElementException when the stack is empty.
     */
    public Activity getTopActivity() {
        return this.activityStack.lastElement();
    }

    public int size() {
        return this.activityStack.size();
    }

    /**
     * Scans from the bottom (oldest) upward and returns the first entry whose class name equals
     * clz's exactly, skipping nulls and activities that are already finishing; subclasses do not
     * match. Returns null if no entry qualifies.
     */
    public Activity findActivity(Class<? extends Activity> clz) {
        Iterator iterator = this.activityStack.iterator();

        Activity activity;
        do {
            if(!iterator.hasNext()) {
                return null;
            }

            activity = (Activity)iterator.next();
        }while(activity == null || !activity.getClass().getName().equals(clz.getName()) || activity.isFinishing());

        return activity;
    }

    /**
     * Walks down from the top, collecting entries until one whose class is target's class or a
     * superclass of it is found, then finishes the collected entries and returns true; the
     * matching entry itself is not finished. Example: for stack [A, B, C] with C on top and target
     * A, B is finished, and C too only if includeSelf is set. With no match, nothing is finished
     * and false is returned.
     */
    public boolean finishAbove(Class<? extends Activity> target, boolean includeSelf) {
        List activities = new ArrayList();
        int count = this.activityStack.size();

            for(int i = count - 1; i >= 0; --i) {
                Activity current = this.activityStack.get(i);
                if(current.getClass().isAssignableFrom(target)) {
                    Iterator pending = activities.iterator();

                    while(pending.hasNext()) {
                        Activity activity = (Activity)pending.next();
                        activity.finish();
                    }

                    return true;
                }

                // The top entry stands for the caller itself, so it is collected only when
                // includeSelf is true.
                if(i == count - 1 && includeSelf) {
                    activities.add(current);
                } else if(i != count - 1) {
                    activities.add(current);
                }
            }


        return false;
    }
}
