/*
 * Loads images for display targets: display records each request as the latest for its target key,
 * serves a memory-cache hit at once, and otherwise shows the loading placeholder and runs load on
 * a three-thread pool, posting the result back to the main thread. load picks the source by
 * prefix, decodes with power-of-two downsampling and caches by url plus requested size. deliver
 * drops results for targets that have since started another load. loadBitmap runs the same
 * pipeline synchronously without targets or callbacks.
 */
package com.solsabex.framework.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solsabex.framework.cache.LruCache;
import com.solsabex.framework.image.callback.LoadCallback;
import com.solsabex.framework.image.target.ImageSizeProvider;
import com.solsabex.framework.image.target.PlaceholderProvider;
import com.solsabex.framework.imageloader.core.ImageLoadRequest;
import com.solsabex.framework.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 图片加载引擎：支持http(s)地址、本地文件（路径或file://）和"drawable://<资源id>"。
 * 在工作线程加载、解码，在主线程交给目标展示；解码结果放在内存缓存中。
 */
public class ImageEngine {

    private static final String TAG = "ImageEngine";
    private static final String DRAWABLE_PREFIX = "drawable://";

    private static ImageEngine sInstance;

    /**
     * Posts results and progress updates back to the main looper.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Three workers; daemon threads do not hold up JVM shutdown.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * The eviction hook is empty, so evicted bitmaps are only dropped from the cache, not recycled
     * here.
     */
    private final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(30, 10) {
        @Override
        public void entryEvicted(Bitmap value) {
        }
    };

    /**
     * 每个展示位上最后一次发起的加载，只在主线程读写。
     */
    private final Map<Object, ImageLoadRequest> mLatest = new WeakHashMap<Object, ImageLoadRequest>();

    public static synchronized ImageEngine getInstance() {
        if (sInstance == null) {
            sInstance = new ImageEngine();
        }
        return sInstance;
    }

    /**
     * 异步加载url到target：先展示loadingRes，成功后展示图片，失败时展示failRes；在主线程调用。
     */
    public void display(final Context context, String url, PlaceholderProvider target, int loadingRes,
                        int failRes, LoadCallback callback) {
        // The request captures the target's current width and height, which fixes both the cache
        // key and the decode size for this load.
        final ImageLoadRequest request = new ImageLoadRequest(url, target, failRes, callback);
        // Registering before any early return makes this the only request deliver will accept for
        // the key, superseding older ones still in flight.
        mLatest.put(target.getKey(), request);

        // A cache hit is delivered synchronously, without showing the loading placeholder.
        Bitmap cached = getCached(cacheKey(url, request.width, request.height));
        if (cached != null) {
            deliver(request, cached);
            return;
        }
        target.showPlaceholder(loadingRes);
        // A null or empty url is delivered as a failure right away, showing failRes and calling
        // the callback with a null bitmap.
        if (TextUtils.isEmpty(url)) {
            deliver(request, null);
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread; url and size are read from the request, whose fields are
                // final.
                final Bitmap bitmap = load(context, request.url, request.width, request.height, request);
                // Delivery is posted to the main thread because mLatest and the target are only
                // touched there.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(request, bitmap);
                    }
                });
            }
        });
    }

    /**
     * 同步加载，不要在主线程加载网络图片。
     */
    public Bitmap loadBitmap(Context context, String url, ImageSizeProvider sizeProvider) {
        // No placeholder, no per-target tracking and no callbacks; a null sizeProvider means 0x0,
        // which decodes at full size and caches under the @0x0 key.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        int width = sizeProvider != null ? sizeProvider.getWidth() : 0;
        int height = sizeProvider != null ? sizeProvider.getHeight() : 0;
        return load(context, url, width, height, null);
    }

    private void deliver(ImageLoadRequest request, Bitmap bitmap) {
        Object key = request.target.getKey();
        // Identity comparison: only the exact request last registered for this key passes.
        // Example: a row starts load A, then B; A's result arrives, finds B registered and is
        // dropped.
        if (mLatest.get(key) != request) {
            // 这个展示位之后又发起了别的加载（如列表项被复用），丢弃旧结果
            return;
        }
        // Removing the entry lets the weak map forget the key and makes a second delivery of the
        // same request a no-op.
        mLatest.remove(key);
        if (bitmap != null) {
            request.target.onBitmapLoaded(bitmap, request);
        } else {
            // A zero failRes leaves the loading image or the previous picture in place, as
            // showPlaceholder ignores 0 in ImageViewTarget.
            request.target.showPlaceholder(request.failRes);
        }
        if (request.callback != null) {
            // The callback fires for both success and failure, after the target has been updated.
            request.callback.onLoadComplete(request.url, bitmap, request.target.getModel());
        }
    }

    private Bitmap load(Context context, String url, int width, int height, ImageLoadRequest request) {
        String key = cacheKey(url, width, height);
        // Checked again on the worker because another request may have filled the cache since
        // display looked.
        Bitmap bitmap = getCached(key);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            // Prefix tests are case-insensitive, but the unchanged url is used for parsing and
            // downloading.
            String lower = url.toLowerCase();
            if (lower.startsWith(DRAWABLE_PREFIX)) {
                int resId = Integer.parseInt(url.substring(DRAWABLE_PREFIX.length()));
                bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            } else if (lower.startsWith("http://") || lower.startsWith("https://")) {
                bitmap = decode(download(url, request), width, height);
            } else {
                String path = lower.startsWith("file://") ? Uri.parse(url).getPath() : url;
                bitmap = decode(readAll(new FileInputStream(path), -1, null), width, height);
            }
        } catch (Exception e) {
            // Any exception or out-of-memory error is logged and yields null, which deliver turns
            // into the failure placeholder.
            Logger.e(TAG, e);
        } catch (OutOfMemoryError e) {
            Logger.e(TAG, e);
        }
        // Only successful results are cached, so a failed url is tried again on the next call.
        if (bitmap != null) {
            mMemoryCache.put(key, bitmap);
        }
        return bitmap;
    }

    private byte[] download(String url, ImageLoadRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 15 s to connect and 20 s per read; a stalled transfer throws and is logged in load.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(20000);
        try {
            // Any status other than 200 returns null, which decode turns into a null bitmap.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.d(TAG, "load failed, code " + connection.getResponseCode() + ": " + url);
                return null;
            }
            // getContentLength is -1 when the length is unknown, and that is passed on as the
            // progress total.
            return readAll(connection.getInputStream(), connection.getContentLength(), request);
        } finally {
            // Disconnect runs after readAll has consumed and closed the stream.
            connection.disconnect();
        }
    }

    private byte[] readAll(InputStream in, final int total, final ImageLoadRequest request) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole body is collected in memory before decoding.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                // Progress only when a request with a callback exists; loadBitmap and local-file
                // loads pass null.
                if (request != null && request.callback != null) {
                    // The running total is copied into a final local so each posted update reports
                    // the count at its own point; for example reads of 8192, 8192 and 3616 bytes
                    // post 8192, 16384 and 20000.
                    final int current = out.size();
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.callback.onProgressUpdate(request.url, null, current, total);
                        }
                    });
                }
            }
            return out.toByteArray();
        } finally {
            // The input is closed in all cases, including when reading throws.
            in.close();
        }
    }

    /**
     * 按期望尺寸以2的幂缩小解码，尺寸为0时按原图解码。
     */
    private Bitmap decode(byte[] data, int width, int height) {
        if (data == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sampleSize = 1;
        // Doubles while both halves still reach the target, so the image is never scaled below the
        // requested size. Example: 1000x800 for 200x150 goes 1 to 2 (500x400) to 4 (250x200); 8
        // would give 125x100, so sampleSize stays 4.
        if (width > 0 && height > 0) {
            while (options.outWidth / (sampleSize * 2) >= width
                    && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private Bitmap getCached(String key) {
        Bitmap bitmap = mMemoryCache.get(key);
        // 调用方可能已回收了缓存中的位图（如翻页时释放图片）
        return bitmap != null && !bitmap.isRecycled() ? bitmap : null;
    }

    /**
     * The same url at different requested sizes is cached separately, e.g. "a.png@200x150" and
     * "a.png@0x0".
     */
    private static String cacheKey(String url, int width, int height) {
        return url + "@" + width + "x" + height;
    }
}
