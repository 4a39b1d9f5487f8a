/*
 * Shows one knowledge-base article in native views. onCreate sets up the title bar, reads the
 * articleID extra and asks DataCenter for the GetKBListDetail list, passing itself as the
 * IDataChange callback. listChange then fills the title and content text from the first item. The
 * picture is fetched through ImageLoader with this activity as listener, and only
 * onLoadingComplete puts the bitmap into imageView1; the other loading callbacks do nothing.
 */
package com.wx.one.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.wx.one.R;
import com.wx.one.data.DataCenter;
import com.wx.one.data.IDataChange;
import com.wx.one.util.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

public class ArticleActivity extends Activity implements IDataChange, ImageLoadingListener {

	private static final String TAG = "ArticleActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_article);
		ImageView title_back = (ImageView) this.findViewById(R.id.title_back);
		TextView title_name = (TextView) this.findViewById(R.id.title_name);
		TextView title_right_tv = (TextView) this.findViewById(R.id.title_right_tv);
		title_name.setText(R.string.zhishiku_ku);
		title_right_tv.setVisibility(View.GONE);
		title_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ArticleActivity.this.finish();
			}
		});
		Intent intent = getIntent();
		String catalog = intent.getStringExtra("catalog");
		String articleID = intent.getStringExtra("articleID");
		Logger.i(TAG, catalog);
		initWebData(articleID);
	}

	private void initWebData(String articleID) {
		DataCenter dc = DataCenter.getInstance();
		// The returned URL is only logged. The article data arrives later through listChange.
		String url = dc.getJobjList("rt=GetKBListDetail&listid=" + articleID, this);
		Logger.i(TAG, "initData() url=" + url);
	}

	public void listChange(ArrayList<JSONObject> dataList) {
		// A null or empty result leaves the layout as it was. When several items arrive, only the
		// first is shown.
		if (dataList == null || dataList.isEmpty())
			return;
		Logger.i(TAG, "listChange dataList.size=" + dataList.size());
		JSONObject art = dataList.get(0);
		showContent(art);
	}

	private void showContent(JSONObject art) {
		TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		textViewTitle.setText(art.optString("title"));

		// optString returns an empty string when picpath is absent, and that empty URI is still
		// passed to the loader.
		String picpath = art.optString("picpath");
		// The image is shown once loading completes, in onLoadingComplete
		ImageLoader.getInstance().loadImage(picpath, this);

		TextView textViewContent = (TextView) findViewById(R.id.textViewContent);
		textViewContent.setText(art.optString("details"));
	}

	public void onLoadingStarted(String imageUri, View view) {
	}
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// The view is looked up on each callback rather than kept in a field.
		ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView1.setImageBitmap(loadedImage);
	}
	public void onLoadingCancelled(String imageUri, View view) {
	}

}
