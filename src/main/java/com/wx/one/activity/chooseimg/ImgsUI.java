package com.wx.one.activity.chooseimg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.wx.one.R;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.DataModel;
import com.wx.one.util.LogUtil;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class ImgsUI extends BaseActivity {
    GridView imageGrid;
    ImageScanner imageLoader;
    ImageGridAdapter imageAdapter;
    Bundle extras;
    FileTraversal folder;
    LinearLayout selectedLayout;
    ArrayList<String> selectedPaths = new ArrayList<String>();
    HashMap<Integer, ImageView> selectedViews;
    ImageSelectListener selectionListener = new SelectListenerImpl(this);
    GridItemCallback gridCallback = new GridItemCallbackImpl(this);
    RelativeLayout bottomBar;
    Button confirmButton;
    ArrayList<String> currentPhotos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.photo_gallery);

        imageGrid = (GridView) findViewById(R.id.gridView1);
        extras = getIntent().getExtras();
        folder = extras.getParcelable("data");
        Collections.reverse(folder.files);

        imageAdapter = new ImageGridAdapter(this, (ArrayList<String>) folder.files, gridCallback);
        imageAdapter.setSelectable(false);
        imageGrid.setAdapter(imageAdapter);
        selectedLayout = (LinearLayout) findViewById(R.id.selected_image_layout);
        bottomBar = (RelativeLayout) findViewById(R.id.relativeLayout2);
        confirmButton = (Button) findViewById(R.id.button3);
        selectedViews = new HashMap<Integer, ImageView>();
        currentPhotos = DataModel.getInstance().getmCurrentPhotoList();
        imageLoader = new ImageScanner(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @SuppressLint("NewApi")
    public ImageView createSelectedImageView(String imagePath, int position, CheckBox c) throws FileNotFoundException {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bottomBar.getMeasuredHeight() - 10, bottomBar.getMeasuredHeight() - 10);
        ImageView view = new ImageView(this);
        view.setLayoutParams(params);
        view.setBackgroundResource(R.drawable.ic_launcher);
        view.setAlpha(100.0f);
        imageLoader.loadImage(view, selectionListener, imagePath);
        view.setOnClickListener(new SelectedImageClickListener(imagePath, c));

        return view;
    }

    /**
     * 结束Activity 返回之前Activity
     */
    public void tobreak(View view) {
        selectedPaths.clear();
        currentPhotos.addAll(selectedPaths);
        DataModel.getInstance().setmCurrentPhotoList(currentPhotos);
        startActivity(new Intent(this, ImgFolderListUI.class));

        finish();
        overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
    }

    public void sendfiles(View view) {
        Intent intent = new Intent(this, DataModel.getInstance().getCurrentActivity());
        Bundle b = new Bundle();
        b.putStringArrayList("files", currentPhotos);
        intent.putExtras(b);
        currentPhotos.addAll(selectedPaths);
        DataModel.getInstance().setmCurrentPhotoList(currentPhotos);
        startActivity(intent);
        for (String s : currentPhotos) {
            LogUtil.log(TAG, s);
        }

        finish();
        overridePendingTransition(R.anim.tran_in, R.anim.tran_out);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, ImgFolderListUI.class));
            finish();
            overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
        }
        return false;
    }

    class PositionItemListener implements AdapterView.OnItemClickListener {
        int position;

        public PositionItemListener(int position) {
            this.position = position;
        }

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

        }
    }

    class SelectedImageClickListener implements View.OnClickListener {
        String imagePath;
        CheckBox c;

        public SelectedImageClickListener(String imagePath, CheckBox c) {
            this.imagePath = imagePath;
            this.c = c;
        }

        @Override
        public void onClick(View v) {
            c.setChecked(false);
            selectedLayout.removeView(v);
            confirmButton.setText("已选择 " + selectedLayout.getChildCount() + " 张");
            currentPhotos.remove(imagePath);
        }
    }

    /** A picture read for the bar of picked ones is shown in its view. */
    static class SelectListenerImpl implements ImageSelectListener {
        SelectListenerImpl(ImgsUI activity) {
        }

        @Override
        public void onImageLoaded(ImageView view, android.graphics.Bitmap bitmap, String path) {
            view.setImageBitmap(bitmap);
        }
    }

    /** A ticked picture joins the picked ones (and the bar below), an unticked one leaves them. */
    static class GridItemCallbackImpl implements GridItemCallback {
        private final ImgsUI activity;

        GridItemCallbackImpl(ImgsUI activity) {
            this.activity = activity;
        }

        @Override
        public void onItemChecked(int position, String path, CheckBox box, boolean checked) {
            if (checked) {
                activity.selectedPaths.add(path);
                try {
                    ImageView view = activity.createSelectedImageView(path, position, box);
                    activity.selectedViews.put(position, view);
                    activity.selectedLayout.addView(view);
                } catch (FileNotFoundException e) {
                    LogUtil.log(TAG, e.toString());
                }
            } else {
                activity.selectedPaths.remove(path);
                ImageView view = activity.selectedViews.remove(position);
                if (view != null) {
                    activity.selectedLayout.removeView(view);
                }
            }
            activity.confirmButton.setText("已选择 " + activity.selectedLayout.getChildCount() + " 张");
        }
    }
}
