package com.wx.one.activity.chooseimg;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.wx.one.util.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The device's pictures (the media store), by folder; and small copies of them read off the main thread.
 */
public class ImageScanner {
    private static final int THUMB_SIZE = 200;
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    public ImageScanner(Context context) {
        this.context = context;
    }

    /** The folders holding pictures, newest pictures first within each. */
    public List<FileTraversal> getImageFolders() {
        Map<String, FileTraversal> folders = new LinkedHashMap<String, FileTraversal>();
        Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    String path = c.getString(0);
                    if (path == null || !new File(path).isFile()) continue;
                    String dir = new File(path).getParentFile().getName();
                    FileTraversal f = folders.get(dir);
                    if (f == null) {
                        f = new FileTraversal();
                        f.folderName = dir;
                        folders.put(dir, f);
                    }
                    f.files.add(path);
                }
            } finally {
                c.close();
            }
        }
        return new ArrayList<FileTraversal>(folders.values());
    }

    public void loadImage(final ImageView view, final ImageSelectListener listener, final String path) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = BitmapUtils.decodeFile(path, THUMB_SIZE);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onImageLoaded(view, bitmap, path);
                    }
                });
            }
        });
    }
}
