/*
 * Runs one HTTP download into a file through HttpClient. It uses a RandomAccessFileSink subclass
 * that checks the cancel flag at each callback and turns open and write events into WorkerListener
 * calls. Once HttpClient returns, a successful result triggers onComplete and any other result
 * onError, and download returns the same success flag.
 */
package com.solsabex.framework.download;

import com.solsabex.framework.net.HttpClient;
import com.solsabex.framework.net.HttpResult;
import com.solsabex.framework.download.sink.RandomAccessFileSink;
import com.solsabex.framework.pair.StringPair;

/**
 * DownloadWorker 下载处理类
 */
public class DownloadWorker
{

	interface WorkerListener
	{
		public void onProgress(DownloadWorker worker, long downloaded, long total);

		public void onError(DownloadWorker worker, HttpResult error);

		public void onComplete(DownloadWorker worker);

		public void onStarted(DownloadWorker worker, long start, long end);

		public void onCancel(DownloadWorker worker);
	}

	private WorkerListener listener;

	/**
	 * Volatile because cancel is called from a thread other than the one running download.
	 */
	private volatile boolean cancelled = false;
	
	/**
	 * Byte offset passed to HttpClient, so a download resumes after the bytes already saved.
	 */
	private int startOffset;

	public void setStartOffset(int offset)
	{
		startOffset = offset;
	}

	public void setListener(WorkerListener listener)
	{
		this.listener = listener;
	}

	public void cancel()
	{
		cancelled = true;
	}

	public boolean download(String url, String savePath)
	{
		// The flag is reset at the start of each download, so a cancel issued before this call has
		// no effect.
		cancelled = false;
		HttpClient httpClient = new HttpClient();
		// 每个回调在取消后都返回false以中断下载
		HttpResult result = httpClient.download(url, 30, startOffset, new RandomAccessFileSink(savePath)
		{
			private long downloaded = 0;

			private long total = 0;

			@Override
			public boolean open(long start, long total)
			{
				if (cancelled)
				{
					return false;
				}
				// The running count starts at the resume offset, so progress counts bytes from the
				// file's start rather than from this session.
				downloaded = start;
				this.total = total;
				DownloadWorker.this.notifyStarted(start, total);
				return super.open(start, total);
			}

			@Override
			public boolean write(byte[] data, int offset, int count)
			{
				if (cancelled)
				{
					return false;
				}
				downloaded += (count - offset);
				DownloadWorker.this.notifyProgress(downloaded, total);
				return super.write(data, offset, count);
			}

			@Override
			public boolean finish()
			{
				if (cancelled)
				{
					return false;
				}
				return super.finish();
			}

			@Override
			public boolean prepare(String url)
			{
				if (cancelled)
				{
					return false;
				}
				DownloadWorker.this.notifyCancel();
				return super.prepare(url);
			}

			@Override
			public boolean flush()
			{
				if (cancelled)
				{
					return false;
				}
				return super.flush();
			}
		}, new StringPair[]{new StringPair("Connection", "close")});

		if (result.isSuccess())
		{
			notifyComplete();
		}
		else
		{
			notifyError(result);
		}

		return result.isSuccess();
	}

	private void notifyCancel()
	{
		if (listener != null)
		{
			listener.onCancel(this);
		}
	}

	private void notifyStarted(long start, long end)
	{
		if (listener != null)
		{
			listener.onStarted(this, start, end);
		}
	}

	private void notifyProgress(long downloaded, long total)
	{
		if (listener != null)
		{
			listener.onProgress(this, downloaded, total);
		}
	}

	private void notifyComplete()
	{
		if (listener != null)
		{
			listener.onComplete(this);
		}
	}

	private void notifyError(HttpResult error)
	{
		if (listener != null)
		{
			listener.onError(this, error);
		}
	}

}
