package com.welvavan.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.async.AsyncTaskCenter;
import com.welvavan.framework.base.utils.crypto.Md5Utils;
import com.welvavan.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the video plugin: downloads its zip, checks the md5, unpacks it into
 * files/video_lib/&lt;zip name&gt;/ and marks it ready. One plugin version is kept; a newer one
 * replaces the older (the callback then reports an update).
 */
public class VideoLibLoader {
    private static final String TAG = "VideoLibLoader";
    private static final String DIR = "video_lib";
    private static final String READY_MARK = ".ready";

    public static final int STATE_NOT_DOWNLOADED = 0;
    public static final int STATE_DOWNLOADED = 1;
    public static final int STATE_READY = 2;

    private static final VideoLibLoader INSTANCE = new VideoLibLoader();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String readyDir;

    public static VideoLibLoader getInstance() {
        return INSTANCE;
    }

    private VideoLibLoader() {
    }

    /**
     * 2: the plugin of this url is unpacked and was made ready in this process; 1: it is unpacked on
     * disk but not yet made ready; 0: it is not downloaded.
     */
    public synchronized int getPluginState(String url) {
        File dir = pluginDir(url);
        if (dir == null || !new File(dir, READY_MARK).exists()) {
            return STATE_NOT_DOWNLOADED;
        }
        return dir.getAbsolutePath().equals(readyDir) ? STATE_READY : STATE_DOWNLOADED;
    }

    /** Runs in the background; the callback is called on the main thread. */
    public void loadPlugin(final String url, final String md5, final LoadCallback callback) {
        AsyncTaskCenter.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean[] update = new boolean[1];
                final boolean succ = install(url, md5, update);
                final boolean updated = update[0];
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onPluginLoaded(succ, updated);
                        }
                    }
                });
            }
        });
    }

    private synchronized boolean install(String url, String md5, boolean[] update) {
        File dir = pluginDir(url);
        if (dir == null) {
            return false;
        }
        if (!new File(dir, READY_MARK).exists()) {
            File zip = new File(dir.getParentFile(), dir.getName() + ".download");
            try {
                download(url, zip);
                if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(Md5Utils.md5(zip))) {
                    Logger.w(TAG, "plugin md5 mismatch: " + url);
                    return false;
                }
                // Older versions go, so only the current one stays on disk.
                File[] olds = dir.getParentFile().listFiles();
                if (olds != null) {
                    for (File old : olds) {
                        if (old.isDirectory() && !old.equals(dir)) {
                            update[0] = true;
                            deleteAll(old);
                        }
                    }
                }
                deleteAll(dir);
                unzip(zip, dir);
                if (!new File(dir, READY_MARK).createNewFile()) {
                    return false;
                }
            } catch (Exception e) {
                Logger.e(TAG, "load plugin failed: " + url, e);
                deleteAll(dir);
                return false;
            } finally {
                zip.delete();
            }
        }
        readyDir = dir.getAbsolutePath();
        return true;
    }

    private static File pluginDir(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String name = url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        if (name.endsWith(".zip")) {
            name = name.substring(0, name.length() - 4);
        }
        if (name.isEmpty()) {
            name = Md5Utils.md5(url);
        }
        Context context = AppConfig.getInstance().getAppContext();
        File root = new File(context.getFilesDir(), DIR);
        root.mkdirs();
        return new File(root, name);
    }

    private static void download(String url, File target) throws Exception {
        Request request = new Request.Builder().url(url).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IllegalStateException("http " + response.code());
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                copy(in, out);
            }
        }
    }

    private static void unzip(File zip, File dir) throws Exception {
        String root = dir.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new SecurityException("bad entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    copy(in, out);
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    public interface LoadCallback {
        void onPluginLoaded(boolean succ, boolean update);
    }
}
