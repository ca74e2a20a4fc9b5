/*
 * Downloads a list of URLs to files one after another and reports a single combined progress
 * value, file-ready events and failure through DownloadListener. Each DownloadTask goes to a
 * Downloader with an anonymous FileSink. That sink deletes any old file, records the expected
 * length on open and reports progress on each write. The progress field holds the summed weights
 * of the tasks already finished, so weights that add up to 1 give progress from 0 to 1.
 */
package com.solsabex.framework.download.net;

import com.solsabex.framework.download.DownloadResult;
import com.solsabex.framework.download.Downloader;
import com.solsabex.framework.download.sink.FileSink;

import java.io.File;

public class FileDownloader {

    private float progress = 0.0f;

    public FileDownloader() {
    }

    /**
     * Returns false with no callbacks for a null array and true for an empty one; the first failed
     * task calls onFailed and returns false, so later tasks never run.
     */
    public boolean downloadAll(final DownloadListener listener, DownloadTask... downloadTasks) {
        boolean result = false;
        if (null != downloadTasks) {
            progress = 0.0f;
            Downloader downloader = new Downloader();

            for (final DownloadTask task : downloadTasks) {
                DownloadResult r = downloader.download(task.url, 10, new FileSink(task.path) {

                    private long bytesRead = 0;
                    // Starts at 1 so that a write arriving before open divides by 1, not 0.
                    private long totalLength = 1;

                    @Override
                    public boolean prepare(String destPath) {
                        if (this.getFile().exists()) {
                            this.getFile().delete();//万一已经存在这个文件，保险就是删掉重新下
                        }

                        return super.prepare(destPath);
                    }

                    @Override
                    public boolean open(long offset, long length) {
                        this.totalLength = length;
                        return super.open(offset, length);
                    }

                    @Override
                    public boolean write(byte[] bytes, int offset, int length) {
                        bytesRead += length;

                        if (null != listener) {
                            // e.g. with two tasks of weight 0.5, 300 of 600 bytes into the second:
                            // 0.5 + 300 * 0.5 / 600 = 0.75.
                            float tmpProgress = progress + (bytesRead + 0.0f) * task.weight / totalLength;
                            listener.onProgress(tmpProgress);
                        }

                        return super.write(bytes, offset, length);
                    }

                    @Override
                    public boolean finish() {
                        // Banking the whole weight here makes the next task's progress start where
                        // this one ended.
                        progress += task.weight;
                        return super.finish();
                    }
                });

                if (null != r && r.isSuccess() && r.contentLength > 0) {
                    File file = new File(task.path);
                    // A task succeeds only if the file on disk has exactly the reported
                    // contentLength; a contentLength of 0 or less also counts as failure.
                    if (file.length() == r.contentLength) {
                        if (null != listener) {
                            listener.onFileReady(task.url);
                        }
                    } else {
                        if (null != listener) {
                            listener.onFailed();
                        }

                        return result;
                    }
                } else {
                    if (null != listener) {
                        listener.onFailed();
                    }

                    return result;
                }
            }

            result = true;
        }

        return result;
    }

    public static class DownloadTask {
        public String url;
        public String path;
        public float weight;

        public DownloadTask(String url, String path, float weight) {
            this.url = url;
            this.path = path;
            this.weight = weight;
        }
    }

    public interface DownloadListener {
        void onProgress(float progress);
        void onFileReady(String url);
        void onFailed();
    }
}
