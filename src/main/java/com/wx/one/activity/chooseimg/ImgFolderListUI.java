/*
 * Lists the folders that ImageScanner finds holding images and opens the tapped folder in ImgsUI.
 * Each row is a map with the keys filecount, imgpath and filename, which FolderAdapter draws. The
 * tapped position indexes the folders list directly, so rows must be built in the same order as
 * that list.
 */
package com.wx.one.activity.chooseimg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wx.one.R;
import com.wx.one.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImgFolderListUI extends BaseActivity implements AdapterView.OnItemClickListener {
    ListView folderListView;
    ImageScanner folderScanner;

    FolderAdapter folderAdapter;
    List<FileTraversal> folders;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.img_folder_list);
        folderListView = (ListView) findViewById(R.id.listView1);
        folderScanner = new ImageScanner(this);
        folders = folderScanner.getImageFolders();
        List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
        // A null result leaves data empty, so the list shows no rows.
        if (folders != null) {
            Bitmap[] bitmaps = new Bitmap[folders.size()];
            for (int i = 0; i < folders.size(); i++) {

                HashMap<String, String> h = new HashMap<String, String>();
                // The count text is the number of files followed by 张, so 12 files give "12张".
                h.put("filecount", folders.get(i).files.size() + "张");
                h.put("imgpath", folders.get(i).files.get(0) == null ? null : folders.get(i).files.get(0));
                h.put("filename", folders.get(i).folderName);
                data.add(h);
            }
        }
        folderAdapter = new FolderAdapter(this, data);
        folderListView.setAdapter(folderAdapter);
        folderListView.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        Intent it = new Intent(this, ImgsUI.class);
        Bundle b = new Bundle();
        // The whole FileTraversal travels as a Parcelable under the key data, which ImgsUI reads
        // back.
        b.putParcelable("data", folders.get(position));
        it.putExtras(b);
        startActivity(it);
        // This screen finishes once ImgsUI starts, and ImgsUI starts it again when going back.
        finish();
        overridePendingTransition(R.anim.tran_in, R.anim.tran_out);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the list with the reverse transition.
            finish();
            overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
