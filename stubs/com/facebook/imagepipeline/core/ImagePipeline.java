/*
 * Stand-in for Fresco's image pipeline: fetches images on background threads into a disk cache
 * (one file per address) and decodes them from there for the views.
 */
package com.facebook.imagepipeline.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImagePipeline {
    private final File cacheDir;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler main = new Handler(Looper.getMainLooper());

    public ImagePipeline(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    /** Puts the image in the disk cache unless it is there already. The caller context is not used. */
    public void prefetchToDiskCache(ImageRequest request, Object callerContext) {
        // Nothing is returned, whereas Fresco's prefetchToDiskCache gives a DataSource the caller
        // can watch or close.
        final String uri = request.getSourceUri();
        executor.execute(new Runnable() {
            public void run() {
                fetch(uri);
            }
        });
    }

    /** Shows the image in the view once it is on disk, unless the view was given another address since. */
    public void show(final ImageView view, final String uri) {
        // There is no memory cache: each call reads and decodes the file again, unlike Fresco,
        // which keeps decoded images in memory.
        view.setTag(uri);
        executor.execute(new Runnable() {
            public void run() {
                File file = fetch(uri);
                final Bitmap bitmap = file == null ? null : BitmapFactory.decodeFile(file.getPath());
                main.post(new Runnable() {
                    public void run() {
                        if (bitmap != null && uri.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /** The cache file of the address. */
    private File getCachedFile(String uri) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(uri.getBytes(StandardCharsets.UTF_8));
            return new File(cacheDir, String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The cached file of the address, fetched first when missing; null when it can't be had. */
    private File fetch(String uri) {
        File file = getCachedFile(uri);
        if (file.isFile()) {
            return file;
        }
        cacheDir.mkdirs();
        File tmp = null;
        try (InputStream in = new URL(uri).openStream()) {
            tmp = File.createTempFile("fetch", ".tmp", cacheDir);
            try (OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            return tmp.renameTo(file) || file.isFile() ? file : null;
        } catch (IOException e) {
            if (tmp != null) {
                tmp.delete();
            }
            return null;
        }
    }
}
