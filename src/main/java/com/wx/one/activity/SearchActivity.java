/*
 * Collects a keyword and returns it under keyToSearch with RESULT_OK, or closes without a result.
 * A single button acts as search or cancel depending on whether the field holds non-blank text,
 * and the Enter key also triggers exeSearch.
 */
package com.wx.one.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.util.Logger;

/**
 * 具体产品的XML定义，请查看 \res\layout\activity_search.xml
 * 
 * 
 */
@SuppressLint("HandlerLeak")
public class SearchActivity extends Activity {
	private static final String TAG = "SearchActivity";

	private EditText et_search_text;
	private TextView tv_cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		et_search_text = (EditText) findViewById(R.id.et_search_text);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);

		tv_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btnSearchOrCancelClick();
			}
		});
		et_search_text.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				textChange(s.toString());
			}
		});

		et_search_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				procSearch(v.getText(), actionId, event);
				return false;
			}
		});

		Intent intent = getIntent();
		String catalog = intent.getStringExtra("catalog");
		Logger.i(TAG, catalog);
		// The catalog only picks the hint and is compared case-insensitively. Any other value
		// keeps the layout's hint.
		if ("finddoctor".equalsIgnoreCase(catalog)) {
			et_search_text.setHint(R.string.zhaoyisheng_find);
		} else if ("knowledge".equalsIgnoreCase(catalog)) {
			et_search_text.setHint(R.string.zhishiku_ku);
		}
	}

	public void procSearch(CharSequence content, int actionId, KeyEvent event) {
		Logger.i(TAG, "procSearch=" + content + "  " + actionId + "  " + event);
		// Only the key-down of Enter searches. Returning false lets the editor also run its
		// default handling.
		if (event != null && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			exeSearch();
		}
	}

	public void textChange(String content) {
		Logger.i(TAG, "textChange==" + content);
		// The button label is the only state kept here. Whitespace-only text counts as empty and
		// shows the cancel label.
		if (content != null && !content.trim().isEmpty()) {
			tv_cancel.setText("搜索");
		} else {
			tv_cancel.setText("取消");
		}
	}

	public void btnSearchOrCancelClick() {
		// Branches on the label set by textChange, so both strings must match exactly.
		if ("搜索".equals(tv_cancel.getText().toString())) {
			exeSearch();
		} else {
			finish();
		}
	}

	private void exeSearch() {
		String key = et_search_text.getText().toString();
		// Blank input does nothing and the screen stays open. Otherwise the untrimmed text is
		// returned, so " a " is sent exactly as typed.
		if (!key.trim().isEmpty()) {
			Logger.i(TAG, "执行搜索==>>>" + key);
			Intent data = new Intent();
			data.putExtra("keyToSearch", key);
			setResult(Activity.RESULT_OK, data);
			this.finish();
		}
	}
}
