/*
 * Shows one knowledge-base article as HTML in a WebView. onCreate turns zoom off, sets a
 * single-column layout and loads a centred "loading..." placeholder, then requests the article by
 * its articleID extra from DataCenter. listChange takes the first returned object and replaces the
 * placeholder. The body holds the HTML-escaped title, the first ten characters of createdate, an
 * img tag for picpath and the details split into paragraphs. HtmlUtil.wrapHtml wraps the body, and
 * it is loaded with the same base URL, MIME type and encoding as the placeholder.
 */
package com.wx.one.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.data.DataCenter;
import com.wx.one.data.IDataChange;
import com.wx.one.util.HtmlUtil;
import com.wx.one.util.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

public class ArticleWebActivity extends Activity implements IDataChange {

	private static final String TAG = "ArticleActivity";
	/**
	 * The placeholder and the article page share this base, so relative image paths in either
	 * resolve against it.
	 */
	private static String baseUrl = "http://www.sample.example/";
	private static String mimeType = "text/html";
	private static String encoding = "UTF-8";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_article_web);
		ImageView title_back = (ImageView) this.findViewById(R.id.title_back);
		TextView title_name = (TextView) this.findViewById(R.id.title_name);
		TextView title_right_tv = (TextView) this.findViewById(R.id.title_right_tv);
		title_name.setText(R.string.zhishiku_ku);
		title_right_tv.setVisibility(View.GONE);
		title_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ArticleWebActivity.this.finish();
			}
		});

		WebView webView1 = (WebView) findViewById(R.id.webview1);
		WebViewClient wvc = new WebViewClient();
		webView1.setWebViewClient(wvc);
		// Starts at 100 percent scale. With zoom and wide viewport off, the text stays at that
		// scale.
		webView1.setInitialScale(100);
		WebSettings settings = webView1.getSettings();
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setUseWideViewPort(false);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		String data = "<h1 style=\"text-align:center;position:absolute;top:40%;left:0;\">loading...</h1>";
		// This stays on screen until listChange delivers a non-empty list.
		webView1.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, null);
		Intent intent = getIntent();
		String catalog = intent.getStringExtra("catalog");
		String articleID = intent.getStringExtra("articleID");
		Logger.i(TAG, catalog);
		initWebData(articleID);
	}

	private void initWebData(String articleID) {
		DataCenter dc = DataCenter.getInstance();
		String url = dc.getJobjList("rt=GetKBListDetail&listid=" + articleID, this);
		Logger.i(TAG, "initData() url=" + url);
	}

	public void listChange(ArrayList<JSONObject> dataList) {
		// A null or empty list keeps the placeholder. Only the first item is rendered.
		if (dataList == null || dataList.isEmpty())
			return;
		Logger.i(TAG, "listChange dataList.size=" + dataList.size());
		JSONObject art = dataList.get(0);
		buildWebContent(art);
	}

	private String buildBody(JSONObject art){
		StringBuilder sb=new StringBuilder();
        sb.append("<h1 style=\"text-align:center;\">");
        // Escaped so any markup in the title shows as text.
        sb.append(TextUtils.htmlEncode(art.optString("title")));
        sb.append("</h1><div style=\"text-align:center;color:silver;\">");
        String createdate = art.optString("createdate");
        // Only the first 10 characters of createdate (the date) are shown; a shorter value is shown
        // whole.
        sb.append(TextUtils.htmlEncode(createdate.substring(0,Math.min(10,createdate.length()))));
        sb.append("</div><div style=\"text-align:center;\"><img src=\"");
        // Escaped because the value goes inside a quoted src attribute.
        sb.append(TextUtils.htmlEncode(art.optString("picpath")));
        sb.append("\" alt=\"图片\"/></div>");
       	// details is not escaped here because formatDetail escapes each line itself.
       	String details = formatDetail(art.optString("details"));
        sb.append(details);
		return sb.toString();
	}
	
	private void buildWebContent(JSONObject art) {
		WebView webView1 = (WebView) findViewById(R.id.webview1);
		String body = buildBody(art);
		String str = HtmlUtil.wrapHtml(body);
		webView1.loadDataWithBaseURL(baseUrl, str, mimeType, encoding, null);
	}

	// Wraps each line in <p>, dropping leading indentation found within the first 12 characters
	private String formatDetail(String orgText){
		StringBuilder sb = new StringBuilder();
		// Lines split only on CRLF, so a lone newline stays inside one paragraph. An empty details
		// string gives one empty paragraph, "<p></p>".
		String[] sa = orgText.split("\r\n");
		for (String s:sa){
			sb.append("<p>");
			int pos = 0;
			// pos ends one past the run of ASCII or full-width spaces that starts the line, within
			// the first 12 characters. For "  Hello", pos is 2 and the output is "Hello". For
			// "ab cd", pos is 0 and the output is "ab cd".
			for (int i=0,len=s.length();i<len && i<12;i++ ){
				char ch =s.charAt(i);
				if (ch==' ' || ch=='　'){
					pos = i+1;
				}else{
					break;
				}
			}
			if ( pos>0 ) {
				sb.append(TextUtils.htmlEncode(s.substring(pos)));	
			}else{
				sb.append(TextUtils.htmlEncode(s));
			}
			sb.append("</p>\r\n");
		}
		return sb.toString();
	}
	
}
