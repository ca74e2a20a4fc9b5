/*
 * Holds tasks in a list and hands them out one at a time. pollTask takes the first task that
 * matches the key and removes it from the list. It then attaches a listener, marks the queue busy
 * and runs the task synchronously on the calling thread.
 */
package com.solsabex.framework.task;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class TaskQueue implements TaskPool {
    //~ Instance fields --------------------------------------------------------

    private List<Task> tasks;
    /**
     * While true, pollTask returns null and leaves the list untouched.
     */
    private boolean busy = false;

    //~ Constructors -----------------------------------------------------------

    public TaskQueue() {
        tasks = new ArrayList<Task>();
    }


    //~ Methods ----------------------------------------------------------------

    public Task pollTask(String key) {
        Task retTask = null;
        if (!busy) {
            for (int i = 0; i < tasks.size(); i++) {
                Task task = tasks.get(i);
                // A null or empty key matches any task, so the first task in the list is taken.
                if (TextUtils.isEmpty(key)
                        || TextUtils.equals(task.getKey(), key)) {
                    retTask = task;
                    break;
                }
            }
            if (retTask != null) {
                tasks.remove(retTask);
                // 本地回调类
                class TaskExLisenter implements Task.Listener {
                }
                TaskExLisenter lisenter = new TaskExLisenter();
                retTask.setListener(lisenter);
                // Busy is set before execute runs, so a poll made from inside execute returns
                // null.
                busy = true;
                retTask.execute();
            }
        }
        return retTask;
    }
}
