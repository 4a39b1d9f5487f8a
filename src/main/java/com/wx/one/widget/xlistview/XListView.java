package com.wx.one.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wx.one.R;

/**
 * 支持下拉刷新、上拉（或点击底部）加载更多的 ListView。
 * 头部固定占据第 0 个位置（高度为 0 时不可见），所以数据项的 position 从 1 开始；
 * 头部和底部都不可选中，不会触发 OnItemClickListener。
 * 刷新或加载结束后，由使用者调用 stopRefresh / stopLoadMore 复位。
 */
public class XListView extends ListView {

	/** 手指移动距离与头部/底部伸展距离之比 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 上拉超过这个距离（dp）松手即加载更多 */
	private static final int PULL_LOAD_MORE_DELTA_DP = 50;
	/** 头部布局测不出高度时使用的高度（dp） */
	private static final int DEFAULT_HEADER_HEIGHT_DP = 60;

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	private IXListViewListener mListener;

	private float mLastY = -1;

	// 头部
	private LinearLayout mHeaderView;
	private View mHeaderContainer;
	private View mHeaderContent;
	private View mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private int mHeaderHeight;
	private int mHeaderVisibleHeight = 0;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 底部
	private LinearLayout mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private CharSequence mFooterNormalText;
	private int mFooterPull = 0;
	private int mPullLoadDelta;
	private boolean mEnablePullLoad = true;
	private boolean mPullLoading = false;
	private boolean mFooterAdded = false;

	/**
	 * 下拉刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/** The same callbacks under the name the newer screens implement. */
	public interface XListViewListener extends IXListViewListener {
	}

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		// 头部：外层高度随内容，内层高度即可见高度，初始为 0
		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(LinearLayout.VERTICAL);
		mHeaderContainer = inflater.inflate(R.layout.xlistview_header, mHeaderView, false);
		mHeaderContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_tv_hint);
		mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		mHeaderContainer.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeaderContainer.getMeasuredHeight();
		if (mHeaderHeight <= 0) {
			mHeaderHeight = dp(DEFAULT_HEADER_HEIGHT_DP);
		}
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeaderView, null, false);
		setHeaderState(STATE_NORMAL);

		// 底部：点击即加载更多，上拉时用底部留白表示拉出的距离
		mFooterView = new LinearLayout(context);
		mFooterView.setOrientation(LinearLayout.VERTICAL);
		mFooterContent = inflater.inflate(R.layout.xlistview_footer, mFooterView, false);
		mFooterProgress = (ProgressBar) mFooterContent.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterContent.findViewById(R.id.xlistview_footer_tv_hint);
		mFooterNormalText = mFooterHint.getText();
		mFooterView.addView(mFooterContent);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mPullLoadDelta = dp(PULL_LOAD_MORE_DELTA_DP);
		setFooterState(STATE_NORMAL);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部放在所有头部之后、数据之后，只加一次
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
			mFooterContent.setVisibility(mEnablePullLoad ? View.VISIBLE : View.GONE);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	/**
	 * 开关下拉刷新；关闭时头部不显示内容，也不响应下拉
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
		if (!enable) {
			mPullRefreshing = false;
			setHeaderVisibleHeight(0);
			setHeaderState(STATE_NORMAL);
		}
	}

	/**
	 * 开关加载更多；关闭时隐藏底部
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mPullLoading = false;
			setFooterPull(0);
			mFooterContent.setVisibility(View.GONE);
		} else {
			mFooterContent.setVisibility(View.VISIBLE);
		}
		setFooterState(STATE_NORMAL);
	}

	/**
	 * 结束刷新，收起头部
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
		}
		setHeaderState(STATE_NORMAL);
		setHeaderVisibleHeight(0);
	}

	/**
	 * 结束加载更多，底部恢复为“更多”
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
		}
		setFooterState(STATE_NORMAL);
		setFooterPull(0);
	}

	/**
	 * 设置头部显示的上次刷新时间
	 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private void startRefresh() {
		if (mPullRefreshing || !mEnablePullRefresh) {
			return;
		}
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		setHeaderVisibleHeight(mHeaderHeight);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (mPullLoading || !mEnablePullLoad) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderVisibleHeight > 0 || deltaY > 0)) {
				// 在顶部继续下拉：拉出头部
				setHeaderVisibleHeight(mHeaderVisibleHeight + (int) (deltaY / OFFSET_RADIO));
				setHeaderState(mHeaderVisibleHeight > mHeaderHeight ? STATE_READY : STATE_NORMAL);
				setSelection(0);
				return true;
			} else if (mEnablePullLoad && !mPullLoading && getAdapter() != null
					&& getLastVisiblePosition() == getAdapter().getCount() - 1
					&& (mFooterPull > 0 || deltaY < 0)) {
				// 在底部继续上拉：拉出底部
				setFooterPull(mFooterPull - (int) (deltaY / OFFSET_RADIO));
				setFooterState(mFooterPull > mPullLoadDelta ? STATE_READY : STATE_NORMAL);
			}
			break;
		default:
			// 松手
			mLastY = -1;
			if (mHeaderVisibleHeight > 0 && !mPullRefreshing) {
				if (mEnablePullRefresh && mHeaderVisibleHeight > mHeaderHeight) {
					startRefresh();
				} else {
					setHeaderVisibleHeight(0);
					setHeaderState(STATE_NORMAL);
				}
			}
			if (mFooterPull > 0) {
				if (mEnablePullLoad && mFooterPull > mPullLoadDelta) {
					startLoadMore();
				} else {
					setFooterState(STATE_NORMAL);
				}
				setFooterPull(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderVisibleHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		mHeaderVisibleHeight = height;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		switch (state) {
		case STATE_LOADING:
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
			break;
		case STATE_READY:
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderArrow.setRotation(180);
			mHeaderProgress.setVisibility(View.INVISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
			break;
		default:
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderArrow.setRotation(0);
			mHeaderProgress.setVisibility(View.INVISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			break;
		}
	}

	private void setFooterPull(int pull) {
		if (pull < 0) {
			pull = 0;
		}
		mFooterPull = pull;
		mFooterView.setPadding(0, 0, 0, pull);
	}

	private void setFooterState(int state) {
		switch (state) {
		case STATE_LOADING:
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterHint.setVisibility(View.INVISIBLE);
			break;
		case STATE_READY:
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText(R.string.xlistview_footer_hint_ready);
			break;
		default:
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText(mFooterNormalText);
			break;
		}
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
