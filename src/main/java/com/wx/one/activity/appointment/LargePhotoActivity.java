/*
 * Shows a list of image addresses full screen. The intent's list feeds a ViewPager whose pages are
 * ImageViews filled by the shared ImageLoader, and each page change rewrites the title counter
 * through showIndex.
 */
package com.wx.one.activity.appointment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wx.one.R;
import com.wx.one.base.BaseActivity;

import java.util.ArrayList;

/**
 * 大图浏览：extras showImage（图片地址列表）从 position 那张起左右翻看，标题显示第几张。
 */
public class LargePhotoActivity extends BaseActivity {
    /**
     * Never null after onCreate, because a missing extra becomes an empty list; both the adapter
     * and showIndex rely on this.
     */
    private ArrayList<String> images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_large_photo);
        setSwipeEnabled(false);
        initTitle();
        images = getIntent().getStringArrayListExtra("showImage");
        if (images == null) {
            images = new ArrayList<>();
        }
        ViewPager pager = (ViewPager) getView(R.id.alp_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the ImageView that instantiateItem returns.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A fresh view is built for each page and destroyItem removes it again, so views
                // exist only for the pages the pager keeps.
                ImageView image = new ImageView(LargePhotoActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.getInstance().displayImage(images.get(position), image, options);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        int position = getIntent().getIntExtra("position", 0);
        // ViewPager clamps an out-of-range position, so the title below reads getCurrentItem
        // rather than the extra. It is set directly because the first page is not guaranteed to
        // pass through onPageSelected.
        pager.setCurrentItem(position);
        showIndex(pager.getCurrentItem());
    }

    private void showIndex(int position) {
        // The count is one-based: position 2 of 5 images gives "3/5", and an empty list gives an
        // empty title.
        title_name.setText(images.isEmpty() ? "" : (position + 1) + "/" + images.size());
    }
}
