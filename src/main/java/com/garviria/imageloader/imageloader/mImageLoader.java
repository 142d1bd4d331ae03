/*
 * A singleton that init sets up and getInstance returns. Every public display and load method
 * calls load. load records the wanted uri for the view and answers a memory-cache hit at once.
 * Otherwise it queues a job on the executor. The job resolves the uri to a file with fileOf, which
 * downloads into the disk cache and posts progress. It then decodes the file with decode, caches
 * the bitmap and posts the result back. There the pending map decides whether the view still wants
 * that image.
 */
package com.garviria.imageloader.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.garviria.imageloader.settings.LoaderSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images into ImageViews: from the memory cache, else from the disk cache folder, else over
 * HTTP (the file then goes to the disk cache). A uri that is not http(s) is a local file path.
 * Work runs on LoaderSettings' thread count; views are set and listeners called on the main
 * thread. When a view is asked for another uri before the first one arrives, only the last is
 * shown. A load that fails (or a null uri) leaves the view as it is and gives the listener a null
 * bitmap. The disk cache folder (and the folders above it) is made when the loader is set up.
 */
public class mImageLoader {

    public interface OnImageLoaderListener {
        void onProgressImageLoader(ImageView view, int current, int total);

        void onFinishedImageLoader(ImageView view, Bitmap bitmap);
    }

    /**
     * Null until init runs. Each init replaces it with a new loader, cache and thread pool.
     */
    private static mImageLoader instance;

    private final ImageLoaderConfig config;
    /**
     * Keyed by the uri string. Sizes are counted with getByteCount, so memoryCacheSize is a budget
     * in bytes.
     */
    private final LruCache<String, Bitmap> memoryCache;
    private final ExecutorService executor;
    /**
     * Bound to the main looper, so whatever a worker posts runs on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // the uri each view waits for (touched on the main thread only)
    private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

    private mImageLoader(ImageLoaderConfig config) {
        this.config = config;
        this.memoryCache = new LruCache<String, Bitmap>((int) config.memoryCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
        // The thread count comes from LoaderSettings. Jobs beyond that count wait in the pool's
        // queue.
        this.executor = Executors.newFixedThreadPool(LoaderSettings.getThreadCount(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable runnable) {
                        // daemon threads: idle workers do not keep the JVM of a host run alive
                        Thread thread = new Thread(runnable, "mImageLoader");
                        thread.setDaemon(true);
                        return thread;
                    }
                });
    }

    public static void init(Context context, ImageLoaderConfig config) {
        instance = new mImageLoader(config);
        if (config.diskCachePath != null) {
            // mkdirs also makes any missing parent folders. Its result is not checked, and fileOf
            // calls it again before each download.
            new File(config.diskCachePath).mkdirs();
        }
    }

    public static mImageLoader getInstance() {
        return instance;
    }

    public void displayImage(String uri, ImageView view) {
        load(uri, view, null, 0);
    }

    public void displayImage(String uri, ImageView view, OnImageLoaderListener listener) {
        load(uri, view, listener, 0);
    }

    public void display(String uri, ImageView view) {
        load(uri, view, null, 0);
    }

    public void loadImage(String uri, ImageView view) {
        load(uri, view, null, 0);
    }

    public void loadImage(String uri, ImageView view, OnImageLoaderListener listener) {
        load(uri, view, listener, 0);
    }

    public void a(String uri, ImageView view) {
        load(uri, view, null, 0);
    }

    /** As displayImage, showing the drawable or colour placeholderResId until the image is in. */
    public void displayImageWithListener(String uri, ImageView view,
            OnImageLoaderListener listener, int placeholderResId) {
        load(uri, view, listener, placeholderResId);
    }

    public void loadImageWithListener(String uri, ImageView view,
            OnImageLoaderListener listener, int placeholderResId) {
        load(uri, view, listener, placeholderResId);
    }

    /**
     * Must be called on the main thread, since it writes to pending and to the view without
     * locking.
     */
    private void load(final String uri, final ImageView view,
            final OnImageLoaderListener listener, int placeholderResId) {
        // Recorded before any early return, so a null uri or a cache hit also overrides a load
        // that is still running. Example: a view asked for A and then B will drop A's result,
        // because pending holds B.
        pending.put(view, uri);
        if (uri == null) {
            if (listener != null) {
                listener.onFinishedImageLoader(view, null);
            }
            return;
        }
        Bitmap cached = memoryCache.get(uri);
        if (cached != null) {
            view.setImageBitmap(cached);
            if (listener != null) {
                listener.onFinishedImageLoader(view, cached);
            }
            return;
        }
        // Used only on a cache miss. 0 means no placeholder, so the view keeps its current image
        // until the result arrives.
        if (placeholderResId != 0) {
            view.setImageResource(placeholderResId);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // An IOException from fileOf lands in the catch below. decode returns null for
                    // a file that is not an image, so both cases end with a null result.
                    bitmap = decode(fileOf(uri, view, listener));
                    if (bitmap != null) {
                        // Cached under the uri even if the view has since moved on, so a later
                        // request for that uri hits the cache.
                        memoryCache.put(uri, bitmap);
                    }
                } catch (IOException e) {
                    // no bitmap: the listener gets null
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread, so it reads the newest request for the view. A
                        // stale result is dropped, but it stays cached.
                        if (!uri.equals(pending.get(view))) {
                            return;
                        }
                        pending.remove(view);
                        if (result != null) {
                            view.setImageBitmap(result);
                        }
                        if (listener != null) {
                            listener.onFinishedImageLoader(view, result);
                        }
                    }
                });
            }
        });
    }

    /** The local file of uri: the path itself, or the disk cache copy, downloaded if missing. */
    private File fileOf(String uri, final ImageView view, final OnImageLoaderListener listener)
            throws IOException {
        // Any uri without an http or https prefix is used as a file path exactly as given.
        if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
            return new File(uri);
        }
        File dir = new File(config.diskCachePath);
        // The file name is the uri's MD5 digest in 32 hex digits, so the same uri always maps to
        // the same file.
        File file = new File(dir, md5(uri));
        if (file.exists()) {
            return file;
        }
        dir.mkdirs();
        // The download goes to a unique temp file in the same folder. Parallel downloads of one
        // uri therefore never share a file, and a partial file never sits under the final name.
        File part = File.createTempFile(file.getName(), ".part", dir);
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " " + uri);
            }
            // getContentLength returns -1 when the server sends no length, and that -1 reaches the
            // listener as total.
            final int total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int count = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    count += n;
                    if (listener != null) {
                        final int current = count;
                        // One post is made per read of up to 8192 bytes. Example: a 102400-byte
                        // image gives at least 13 progress calls.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgressImageLoader(view, current, total);
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (IOException e) {
            // The partial file is deleted before the error is rethrown, so a failed download
            // leaves nothing in the cache folder.
            part.delete();
            throw e;
        } finally {
            connection.disconnect();
        }
        // If the rename fails, the temp copy is dropped, and a file already under the final name
        // is still used. It is an error only when no such file exists.
        if (!part.renameTo(file)) {
            part.delete();
            if (!file.exists()) {
                throw new IOException("cannot keep " + file);
            }
        }
        return file;
    }

    /** Decodes file at most config.maxWidth wide, in config.bitmapConfig; null if not an image. */
    private Bitmap decode(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the dimensions into options and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        if (config.maxWidth > 0 && options.outWidth > config.maxWidth) {
            // Example: a 1200-pixel-wide image with maxWidth 300 gives ceil(4.0) = 4, so the
            // decoder keeps every fourth pixel in each direction, about 300 pixels wide.
            options.inSampleSize = (int) Math.ceil(options.outWidth / (float) config.maxWidth);
        }
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = config.bitmapConfig;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // BigInteger(1, …) reads the digest as a positive number, and %032x pads it with
            // leading zeros, so every name is exactly 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // MD5 and UTF-8 are required on every Java platform, so this only wraps checked
            // exceptions that do not occur in practice.
            throw new IllegalStateException(e);
        }
    }
}
