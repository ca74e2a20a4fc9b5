/*
 * Abstract download unit: subclasses supply URL, save path and priority. run() checks the network
 * and those inputs, then hands them to a DownloadWorker that resumes from downloadedSize. The
 * worker's callbacks come back through the WorkerListener methods. These set state (2 on start, 4
 * during progress, 6 on completion, 1 on cancel, 3 or 5 on errors), record sizes in the
 * DownloadStore service and forward events to the single TaskListener.
 */
package com.solsabex.framework.download;

import android.text.TextUtils;

import com.solsabex.framework.download.DownloadWorker.WorkerListener;
import com.solsabex.framework.download.db.DownloadInfo;
import com.solsabex.framework.download.db.DownloadStore;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.net.HttpResult;
import com.solsabex.framework.service.ServiceManager;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.NetworkUtils;

import java.util.UUID;

/**
 * DownloadTask 下载任务实体类
 */
public abstract class DownloadTask implements WorkerListener, Runnable
{
	// 定义系统自定义异常类型
	public static int ERROR_NETWORK = 1;

	/**
	 * Its value 2 is also the code onError reports for connection, read, timeout and aborted
	 * failures.
	 */
	public static int ERROR_SERVER = 2;

	public static int ERROR_INVALID = 3;

	public static interface TaskListener
	{
		public void onStarted(DownloadTask task, long downloadedSize, long totalSize);

		public void onProgress(DownloadTask task, long downloaded, long total);

		public void onFinished(DownloadTask task, int errorCode);

		public void onCancelled(DownloadTask task);
	}

	private TaskListener listener;

	private String key;

	private DownloadWorker worker;

	private int state;
	private boolean resumable = true;
	private int downloadedSize;
	private int progressSize;
	private int totalSize;
	/**
	 * Kept apart from lastPercent so that hasProgressChanged callers and store writes each see
	 * every percent change.
	 */
	private int lastPercent = -1;
	private int lastReportedPercent = -1;
	private DownloadStore store;

	/**
	 * Restores sizes and state from a stored record; the key-only constructor leaves them at zero.
	 */
	public DownloadTask(DownloadInfo info)
	{
		super();
		key = info.key;

		downloadedSize = (int) info.downloadedSize;
		progressSize = (int) info.downloadedSize;
		totalSize = (int) info.totalSize;
		state = info.state;
		Logger.d("DownloadManager", "inited downloaded: " + progressSize);

		// 获取下载数据库
		store = ServiceManager.getInstance().getService(DownloadStore.class);
		worker = new DownloadWorker();
	}

	public DownloadTask(String key)
	{
		super();
		this.key = key;

		store = ServiceManager.getInstance().getService(DownloadStore.class);
		worker = new DownloadWorker();
	}

	public DownloadTask()
	{
		// A random UUID serves as the key.
		this(UUID.randomUUID().toString());
	}

	public void setListener(TaskListener listener)
	{
		this.listener = listener;
	}

	public TaskListener getListener()
	{
		return listener;
	}

	public String getKey()
	{
		return key;
	}

	public abstract String getUrl();

	public abstract String getSavePath();

	public abstract int getPriority();

	public void setDownloadedSize(int downloadedSize)
	{
		this.downloadedSize = downloadedSize;
	}

	public int getDownloadedSize()
	{
		return downloadedSize;
	}

	public void setTotalSize(int totalSize)
	{
		this.totalSize = totalSize;
	}

	public int getTotalSize()
	{
		return totalSize;
	}

	public int getState()
	{
		return state;
	}

	public void setState(int state)
	{
		this.state = state;
	}

	public int getProgressSize()
	{
		return progressSize;
	}

	@Override
	public void run()
	{
		startDownload();
	}

	public void stop()
	{
		if (worker != null)
		{
			worker.cancel();
		}
	}

	public boolean isRunning()
	{
		return state == 2 || state == 4;
	}

	public boolean isResumable()
	{
		return resumable;
	}

	/**
	 * Integer percent: 512 of 2048 bytes gives 25. Returns true only on the first call at a new
	 * percent, and false while totalSize is 0.
	 */
	public boolean hasProgressChanged()
	{
		if (totalSize != 0)
		{
			int percent = progressSize * 100 / totalSize;
			if (percent != lastPercent)
			{
				lastPercent = percent;
				return true;
			}
		}
		return false;
	}

	private void startDownload()
	{
		// Without a network the task fails with ERROR_NETWORK and state 5, but only if a listener is
		// attached.
		if (!NetworkUtils.isNetworkAvailable(BaseApp.getContext()))
		{
			if (listener != null)
			{
				setState(5);
				listener.onFinished(this, ERROR_NETWORK);
			}
			return;
		}
		{
			// The start offset passed to the worker is the downloaded size.
			worker.setStartOffset(getDownloadedSize());

			worker.setListener(this);

			String url = getUrl();
			String savePath = getSavePath();
			// An empty URL fails with ERROR_INVALID and an empty save path with code 4, both as
			// state 5; with no listener the task just returns.
			if (TextUtils.isEmpty(url))
			{
				if (listener != null)
				{
					setState(5);
					listener.onFinished(this, ERROR_INVALID);
				}
			}
			else if (TextUtils.isEmpty(savePath))
			{
				if (listener != null)
				{
					setState(5);
					listener.onFinished(this, 4);
				}
			}
			else
			{
				worker.download(url, savePath);
			}
		}
	}

	@Override
	public void onCancel(DownloadWorker worker)
	{
		setState(1);
		if (store != null)
		{
			store.updateState(key, state);
		}
		if (listener != null)
		{
			listener.onCancelled(this);
		}
	}

	@Override
	public void onStarted(DownloadWorker worker, long start, long end)
	{
		setState(2);
		if (store != null)
		{
			store.updateState(key, state);
		}
		downloadedSize = (int) start;
		progressSize = (int) start;
		Logger.d("DownloadManager", "started downloaded: " + progressSize);
		// A total that is already known, such as one restored from the store, is kept; only a zero
		// total takes the worker's end value.
		if (totalSize == 0)
		{
			totalSize = (int) end;
		}
		if (listener != null)
		{
			listener.onStarted(this, start, totalSize);
		}
		if (store != null)
		{
			store.updateProgress(key, start, totalSize);
		}

	}

	@Override
	public void onProgress(DownloadWorker worker, long downloaded, long total)
	{
		// The store's state is written only on the transition into 4, not on every chunk.
		if (store != null && state != 4)
		{
			store.updateState(key, 4);
		}
		setState(4);
		downloadedSize = (int) downloaded;
		progressSize = (int) downloaded;
		if (listener != null)
		{
			listener.onProgress(this, downloaded, totalSize);
			// Progress reaches the store only with a listener attached and at most once per
			// whole-percent step, so 100 chunks inside one percent cause one write.
			if (store != null && shouldReportProgress())
			{
				store.updateProgress(key, downloaded, totalSize);
			}
		}
	}

	@Override
	public void onComplete(DownloadWorker worker)
	{
		setState(6);

		if (store != null)
		{
			store.updateState(key, state);
		}
		if (listener != null)
		{
			listener.onFinished(this, 0);
		}
	}

	@Override
	public void onError(DownloadWorker worker, HttpResult error)
	{
		// Without a listener neither the state nor the store changes.
		if (listener == null)
		{
			return;
		}
		int errorCode = 0;
		// Connection, timeout, read and aborted failures set state 3 and report 2; finish,
		// prepare, HTTP and URL failures set state 5 and report 1; any other code leaves the state
		// as it is and reports 0.
		switch (error.code)
		{
			case HttpResult.ERROR_ABORTED:
			case HttpResult.ERROR_READ:
			case HttpResult.ERROR_TIMEOUT:
			case HttpResult.ERROR_CONNECT:
				setState(3);
				errorCode = 2;
				if (store != null)
				{
					store.updateState(key, state);
				}
				break;
			case HttpResult.ERROR_FINISH:
			case HttpResult.ERROR_PREPARE:
			case HttpResult.ERROR_HTTP:
			case HttpResult.ERROR_URL:
				setState(5);
				errorCode = 1;
				if (store != null)
				{
					store.updateState(key, state);
				}
				break;
			default:
				break;
		}
		listener.onFinished(this, errorCode);
	}

	private boolean shouldReportProgress()
	{
		if (totalSize == 0)
		{
			return false;
		}
		// Same integer percent test as hasProgressChanged, but on its own tracker.
		int percent = progressSize * 100 / totalSize;
		if (percent != lastReportedPercent)
		{
			lastReportedPercent = percent;
			return true;
		}
		return false;
	}

}
