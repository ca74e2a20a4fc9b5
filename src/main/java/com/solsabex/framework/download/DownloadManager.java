/*
 * Keeps a single process-wide download queue made of three Vectors of DownloadTask (pending,
 * active, completed), rebuilt from the DownloadStore service when the instance is first created.
 * getOrCreateTask finds or builds a task, enqueues it sorted by priority and calls scheduleNext,
 * which starts the head of pending on a new thread only when no task is active. The shared
 * taskListener receives each running task's callbacks and relays them to registered listeners.
 * When a task finishes, it moves the task to completed, clears the dispatching flag and schedules
 * the next task unless pauseAll has set paused.
 */
package com.solsabex.framework.download;

import com.solsabex.framework.codec.Md5Util;
import com.solsabex.framework.download.DownloadTask.TaskListener;
import com.solsabex.framework.download.db.DownloadInfo;
import com.solsabex.framework.download.db.DownloadStore;
import com.solsabex.framework.download.factory.DownloadTaskFactory;
import com.solsabex.framework.service.ServiceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * DownloadManager 该类为下载队列管理类
 */
public class DownloadManager
{
    /**
     * Created lazily by getInstance; the constructor runs restore, so the first call reads the
     * store.
     */
    private static DownloadManager instance = null;

    /*
     * 等待中任务队列 
     */
	private Vector<DownloadTask> pendingTasks;

	/*
	 * 下载中任务队列
	 */
    private Vector<DownloadTask> activeTasks;

	/*
	 * 下载完成任务队列
	 */
    private Vector<DownloadTask> completedTasks;

	/*
	 * 下载任务回调监听器
	 */
    private List<TaskListener> listeners = null;
	/*
	 * 下载任务执行调度开关
	 */
    private volatile boolean dispatching = false;

	/*
	 * 是否暂停下载开关
	 */
    private volatile boolean paused = true;
	
	/*
	 * 任务监听回调的具体实现
	 */
    private TaskListener taskListener = new TaskListener()
    {
        @Override
        public void onFinished(DownloadTask task, int state)
        {
            // A resumable task takes pending entries with the same key along with it to completed,
            // notifying listeners for each, so the same download is not run again; such duplicates
            // arise when getOrCreateTask enqueues a key that is already queued or active.
            if (task.isResumable())
            {
                List<DownloadTask> redundancy = new ArrayList<DownloadTask>();
                for (int i = 0; i < pendingTasks.size(); i++)
                {
                    DownloadTask pendingTask = pendingTasks.get(i);
                    if (task.getKey().equals(pendingTask.getKey()))
                    {
                        redundancy.add(pendingTask);
                        // 通知任务重定向完成后的
                        dispatchFinished(pendingTask, state);
                    }
                }
                pendingTasks.removeAll(redundancy);
                activeTasks.remove(task);
                completedTasks.add(task);
                completedTasks.addAll(redundancy);
                dispatchFinished(task, state);
            }
            else
            {
                removeTask(task);
                activeTasks.remove(task);
            }
            // Cleared here because scheduleNext leaves it true for as long as the task it started
            // is running; without this reset no further task would ever start.
            dispatching = false;
            if (!paused)
            {
                scheduleNext();
            }
        }

        @Override
        public void onCancelled(DownloadTask task)
        {
            dispatchCancelled(task);
        }

        @Override
        public void onStarted(DownloadTask task, long start, long end)
        {
            dispatchStarted(task, start, end);
        }

        @Override
        public void onProgress(DownloadTask task, long downloaded, long total)
        {
            dispatchProgress(task, downloaded, total);
        }
    };

	/*
	 * 构造方法
	 */
    private DownloadManager()
    {
        // The queues must exist before restore runs, since restore fills pending and completed.
        pendingTasks = new Vector<DownloadTask>();
        activeTasks = new Vector<DownloadTask>();
        completedTasks = new Vector<DownloadTask>();
        restore();
    }

    public static DownloadManager getInstance()
    {
        if (instance == null)
        {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
	 * 使DownloadManager任务重新排序，校正异常恢复时的各队列中的任务序列 
     */
    public void restore()
	{
		// Pending records come back as tasks with state 3, or with state 0 and zero downloaded
		// bytes when their file is gone; both the store and the queue get the result. Completed
		// records with no file are deleted from the store and the rest load with state 6. Stored
		// sizes are cast from long to int.
		DownloadStore downloadStore = ServiceManager.getInstance().getService(DownloadStore.class);
		List<DownloadInfo> pendings = downloadStore.listPending();
		pendingTasks.clear();
		if (pendings != null && !pendings.isEmpty()) {
			for (int i = 0; i < pendings.size(); i++) {
				DownloadInfo downloadInfo = pendings.get(i);
				DownloadTask task = DownloadTaskFactory.getInstance().create(downloadInfo);
				task.setDownloadedSize((int) downloadInfo.downloadedSize);
				task.setTotalSize((int) downloadInfo.totalSize);
				task.setState(3);
				File file = new File(downloadInfo.savePath);
				if (!file.exists()) {
					task.setDownloadedSize(0);
					task.setState(0);
					downloadStore.updateProgress(task.getKey(), 0, downloadInfo.totalSize);
				}
				downloadStore.updateState(task.getKey(), task.getState());
				enqueue(task);
			}
		}
		List<DownloadInfo> completes = downloadStore.listCompleted();
		completedTasks.clear();
		if (completes != null && !completes.isEmpty()) {
			for (int i = 0; i < completes.size(); i++) {
				DownloadInfo downloadInfo = completes.get(i);
				File file = new File(downloadInfo.savePath);
				if (!file.exists()) {
					downloadStore.delete(downloadInfo.key);
				} else {
					DownloadTask task = DownloadTaskFactory.getInstance().create(downloadInfo);
					task.setDownloadedSize((int) downloadInfo.downloadedSize);
					task.setTotalSize((int) downloadInfo.totalSize);
					task.setState(6);
					completedTasks.add(task);
				}
			}
		}
		// Any task still running is told to stop and the active queue is emptied, so scheduling
		// restarts from pending alone.
		if (activeTasks != null && !activeTasks.isEmpty()) {
			for (int i = 0; i < activeTasks.size(); i++) {
				activeTasks.get(i).stop();
			}
		}
        activeTasks.clear();
    }

    /**
     * Looks in memory first, then in the store. A stored record not at state 6 is reset to 3, or
     * to 0 with progress cleared if its file is missing. An unknown key gets a new record built
     * from url, path and info. Any task not at state 6, including one already queued or active, is
     * enqueued again, paused is cleared and scheduling is attempted.
     */
    public DownloadTask getOrCreateTask(String key, String info, String url, String path)
    {
        DownloadTask task = findTask(key);
        if (task == null)
        {
			DownloadStore downloadStore = ServiceManager.getInstance().getService(DownloadStore.class);
			if (downloadStore != null) {
				DownloadInfo downloadInfo = downloadStore.find(key);
				if (downloadInfo != null) {
					int state = downloadInfo.state;
					task = DownloadTaskFactory.getInstance().create(downloadInfo);
					task.setDownloadedSize((int) downloadInfo.downloadedSize);
					task.setTotalSize((int) downloadInfo.totalSize);
					// 未完成的任务重新进入等待
					if (state != 6) {
						task.setState(3);
						downloadStore.updateState(task.getKey(), task.getState());
					}
					File file = new File(task.getSavePath());
					if (!file.exists()) {
						task.setDownloadedSize(0);
						task.setState(0);
						downloadStore.updateProgress(task.getKey(), 0, downloadInfo.totalSize);
					}
				} else {
					downloadInfo = new DownloadInfo();
					downloadInfo.key = key;
					downloadInfo.url = url;
					downloadInfo.savePath = path;
					downloadInfo.extra = info;
					downloadStore.insert(downloadInfo);
					task = DownloadTaskFactory.getInstance().create(downloadInfo);
				}
			}
        }
        if (task.getState() != 6)
        {
            enqueue(task);
            paused = false;
            scheduleNext();
        }
        return task;
    }

    public void pauseAll()
	{
		// Set before stopping tasks so that onFinished, which checks paused, does not schedule
		// another task.
		paused = true;
		if (activeTasks != null && !activeTasks.isEmpty()) {
			for (int i = 0; i < activeTasks.size(); i++) {
				DownloadTask task = activeTasks.get(i);
				if (task != null) {
					task.stop();
				}
			}
			// Stopped active tasks go to the front of the pending queue and leave activeTasks.
			pendingTasks.addAll(0, activeTasks);
			activeTasks.clear();
		}
	}

    public void addListener(TaskListener listener)
    {
        // The list is created on first use; a listener equal to one already registered is ignored,
        // so each one receives a single callback per event.
        if (listeners == null)
        {
            listeners = new ArrayList<TaskListener>();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(TaskListener listener)
    {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

    public String toKey(String url)
    {
        // A task key is the MD5 digest of the URL, computed by Md5Util.
        return Md5Util.md5(url);
    }

    public DownloadTask findTask(String key)
    {
        // Searches active, then pending, then completed, and returns the first task whose key
        // matches.
        for (int i = 0; i < activeTasks.size(); i++)
        {
            if (key.equals(activeTasks.get(i).getKey()))
            {
                return activeTasks.get(i);
            }
        }
        for (int i = 0; i < pendingTasks.size(); i++)
        {
            if (key.equals(pendingTasks.get(i).getKey()))
            {
                return pendingTasks.get(i);
            }
        }
        for (int i = 0; i < completedTasks.size(); i++)
        {
            if (key.equals(completedTasks.get(i).getKey()))
            {
                return completedTasks.get(i);
            }
        }
        return null;
    }

    private void enqueue(DownloadTask task)
    {
        if (task != null)
        {
            pendingTasks.add(task);
            // Sorts by descending priority: priorities 1, 5, 3 become 5, 3, 1. Collections.sort is
            // stable, so equal priorities keep arrival order and a new task goes behind its
            // existing peers.
            Collections.sort(pendingTasks, new Comparator()
            {
                @Override
                public int compare(Object lhs, Object rhs)
                {
                    return comparePriority((DownloadTask) lhs, (DownloadTask) rhs);
                }

                public int comparePriority(DownloadTask lhs, DownloadTask rhs)
                {
                    return rhs.getPriority() - lhs.getPriority();
                }
            });
        }
    }

    public void removeTask(DownloadTask task)
    {
		// Deletes the stored record and detaches the listener, but only takes the task out of
		// pending; callers remove it from active themselves.
		DownloadStore downloadStore = ServiceManager.getInstance().getService(DownloadStore.class);
		if (downloadStore != null && task != null) {
			downloadStore.delete(task.getKey());
		}
        if (task != null)
        {
            task.setListener(null);
            pendingTasks.remove(task);
        }
    }

    private void scheduleNext()
    {
        if (!dispatching)
        {
            dispatching = true;
            // While another task is still active the pending head stays queued for its turn.
            if (pendingTasks.isEmpty() || !activeTasks.isEmpty())
            {
                dispatching = false;
            }
            else
            {
                // The head of pending, the highest priority after sorting, moves to active, is
                // wired to taskListener and runs on its own thread, so its callbacks arrive off
                // the caller's thread.
                DownloadTask next = pendingTasks.remove(0);
                if (next != null)
                {
                    activeTasks.add(next);
                    next.setListener(taskListener);
                    new Thread(next).start();
                }
            }
        }
    }

    /**
     * Each dispatch method calls the listeners in registration order and skips null entries;
     * nothing is delivered before the first addListener.
     */
    private void dispatchFinished(DownloadTask task, int state)
    {
		if (listeners != null) {
			for (int i = 0; i < listeners.size(); i++) {
				TaskListener listener = listeners.get(i);
				if (listener != null) {
					listener.onFinished(task, state);
				}
			}
		}
	}

    private void dispatchProgress(DownloadTask task, long downloaded, long total)
	{
		if (listeners != null) {
			for (int i = 0; i < listeners.size(); i++) {
				TaskListener listener = listeners.get(i);
				if (listener != null) {
					listener.onProgress(task, downloaded, total);
				}
			}
		}
	}

    private void dispatchStarted(DownloadTask task, long start, long end)
	{
		if (listeners != null) {
			for (int i = 0; i < listeners.size(); i++) {
				TaskListener listener = listeners.get(i);
				if (listener != null) {
					listener.onStarted(task, start, end);
				}
			}
		}
	}

    private void dispatchCancelled(DownloadTask task)
	{
		if (listeners != null) {
			for (int i = 0; i < listeners.size(); i++) {
				TaskListener listener = listeners.get(i);
				if (listener != null) {
					listener.onCancelled(task);
				}
			}
		}
	}

}
