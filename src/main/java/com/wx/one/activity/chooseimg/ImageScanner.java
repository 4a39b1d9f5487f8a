/*
 * Finds albums by walking the shared DCIM and Pictures trees recursively, and decodes thumbnails.
 * decode can be called directly; loadImage instead queues decode on one shared background thread
 * and posts the result back to the main thread.
 */
package com.wx.one.activity.chooseimg;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The device's albums: every folder under the shared camera (DCIM) and picture folders that holds
 * pictures (jpg, jpeg, png, gif, webp, bmp), each with its pictures oldest first; and reading a
 * picture, scaled down, for a view.
 */
public class ImageScanner {
    private static final int THUMB_PX = 200;
    /**
     * Static, so all scanners decode one picture at a time, in the order requested.
     */
    private static final ExecutorService DECODER = Executors.newSingleThreadExecutor();
    private final Activity activity;
    private final Handler main = new Handler(Looper.getMainLooper());

    public ImageScanner(Activity activity) {
        this.activity = activity;
    }

    public List<FileTraversal> getImageFolders() {
        List<FileTraversal> folders = new ArrayList<FileTraversal>();
        for (String dir : new String[] {Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES}) {
            // DCIM is scanned before Pictures, so its albums come first in the list.
            scan(Environment.getExternalStoragePublicDirectory(dir), folders);
        }
        return folders;
    }

    private static void scan(File dir, List<FileTraversal> folders) {
        File[] entries = dir.listFiles();
        // listFiles returns null for a missing or unreadable folder, and such a folder adds
        // nothing.
        if (entries == null) {
            return;
        }
        Arrays.sort(entries, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Oldest modification time first; equal times fall back to name order.
                return a.lastModified() != b.lastModified() ? Long.compare(a.lastModified(), b.lastModified()) : a.getName().compareTo(b.getName());
            }
        });
        FileTraversal album = new FileTraversal();
        // Only the folder's own name is used, so two folders with the same name give two albums
        // with the same name.
        album.folderName = dir.getName();
        for (File f : entries) {
            if (f.isDirectory()) {
                // Each subfolder becomes its own album and is added before this folder's album,
                // which is added only after the loop.
                scan(f, folders);
            } else if (f.getName().toLowerCase(Locale.ROOT).matches(".*\\.(jpe?g|png|gif|webp|bmp)")) {
                // Reached when the name, lower-cased with Locale.ROOT so the check is the same in
                // every locale, matches in full a name ending in a listed extension; "A.JPG"
                // qualifies.
                album.files.add(f.getAbsolutePath());
            }
        }
        // A folder with no pictures of its own is left out, though its subfolders can still
        // appear.
        if (!album.files.isEmpty()) {
            folders.add(album);
        }
    }

    /** Reads the picture off the main thread and hands it to the listener for the view. */
    public void loadImage(final ImageView view, final ImageSelectListener listener, final String path) {
        DECODER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(path);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Results that arrive after the activity has started finishing are
                        // dropped, so the listener never touches a closing screen.
                        if (!activity.isFinishing()) {
                            listener.onImageLoaded(view, bitmap, path);
                        }
                    }
                });
            }
        });
    }

    /** The picture scaled down to about THUMB_PX on its shorter side; null when it can't be read. */
    static Bitmap decode(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Reads only the size; with inJustDecodeBounds set, no pixels are decoded.
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        int shorter = Math.min(bounds.outWidth, bounds.outHeight);
        // Integer ratio: a shorter side of 1080 gives 1080 / 200 = 5. A picture of 200 or less, or
        // an unreadable one, keeps 1.
        opts.inSampleSize = shorter > THUMB_PX ? shorter / THUMB_PX : 1;
        return BitmapFactory.decodeFile(path, opts);
    }
}
