/*
 * Shows a row of image pages loaded by URL through ImageLoader and turns them on a timer. The
 * first startAutoRoll call installs the page-change listener and the adapter. Each call then posts
 * AutoRollTask 3000 ms ahead, and the task sends a message to PagerHandler. PagerHandler advances
 * currentPosition, wrapping past the last page, and calls startAutoRoll again, so the loop keeps
 * itself going. A touch on a page pauses the loop, release or cancel restarts it, and page
 * selection keeps the optional dot views and description text in step with the shown page.
 */
package com.wx.one.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wx.one.R;

import java.util.List;

public class RollViewPager extends ViewPager{
	
	private List<String> imageUrls; //广告条的图片地址
	private List<String> descriptions; //对应图片的描述
	private Context context;//用于加载布局
	private List<View> dotViews; //代表索引的原点集合
	/**
	 * Null when the pager is built from a layout; the click check tests for null before calling
	 * it.
	 */
	private OnPageClickListener onPageClickListener;
	
	private int dotMarginStart; //原点距离左侧的距离
	private int dotMarginTop; //原点距离顶部的距离
	
	
	
	private PageTouchListener touchListener;
	private AutoRollTask autoRollTask;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance(); //图片加载器
	private DisplayImageOptions displayOptions; //加载配置项
	private TextView descriptionView; //图片描述
	/**
	 * Set by the first startAutoRoll and never cleared, so the listener and adapter are installed
	 * once.
	 */
	private boolean autoRolling = false; //判断是否在自动滚动

	
	/**
	 * Written both by PagerHandler when it advances and by onPageSelected when the user swipes, so
	 * the timer continues from the page the user left on.
	 */
	int currentPosition = 0; //当前显示图片的位置
	int dotCount = 0; //图片的原点个数
	/**
	 * Time of the last down on a page; a click is reported only when the up comes within 500 ms of
	 * it.
	 */
	private long lastTouchTime;
	/**
	 * Bound to the main looper, so page changes run on the UI thread; it carries both the delayed
	 * AutoRollTask posts and the messages that task sends.
	 */
	public Handler handler = new PagerHandler(this);
    /**
     * Where the current gesture began, compared on each move to decide whether the pager or its
     * parent scrolls.
     */
    private float downX;
	private float downY;
	
	
    public RollViewPager(Context context, AttributeSet attrs) {
        super(context,attrs);
        // A pager from a layout has no dots or page-click listener, but loads and rolls its pages.
        this.context = context;
        initDisplayOptions();
        autoRollTask = new AutoRollTask();
        touchListener = new PageTouchListener();
    }
    
    public RollViewPager(Context context) {
        this(context, null);
    }
    
    /**
     * On down the parent is told not to intercept. On each move the pager keeps the gesture while
     * the horizontal distance from the down point exceeds the vertical one, and otherwise lets the
     * parent take it: a move of 30 px across and 50 px down hands it to the parent. Cancel
     * releases the parent, and every event then goes on to ViewPager as usual.
     */
    @Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
        switch (ev.getAction()) {  
        case MotionEvent.ACTION_DOWN:  
            downX = ev.getX();  
            downY = ev.getY();
            getParent().requestDisallowInterceptTouchEvent(true);  
            
            break;  
        case MotionEvent.ACTION_MOVE:  
            float moveX = ev.getX();  
            float moveY = ev.getY();  
            if (Math.abs(moveX - downX) > Math.abs(moveY - downY)) {  
                getParent().requestDisallowInterceptTouchEvent(true);  
            } else {  
                getParent().requestDisallowInterceptTouchEvent(false);  
            }  
            break;  
        case MotionEvent.ACTION_CANCEL:  
            getParent().requestDisallowInterceptTouchEvent(false);  
            break;  
        case MotionEvent.ACTION_UP:  
            break;  
        }  
		return super.dispatchTouchEvent(ev);
	}

    
    
	
	// 自动轮播任务，通过Handler发送消息切换页面
	public class AutoRollTask  implements Runnable{

		@Override
		public void run() {
			 // Only sends a message; the page change itself happens in PagerHandler.handleMessage.
			 handler.obtainMessage().sendToTarget();
		}
		
	}
    
   /***
	    * 
	    * @param context 这个一般是当前Activity的实例
	    * @param dotViews 索引点集合
	    * @param dotMarginLeft 索引点距离左侧的距离
	    * @param dotMarginTop 索引点距离顶部的距离
	    * @param onPageClickListener 图片点击监听
	    */
	   public RollViewPager(Context context, List<View> dotViews,int dotMarginLeft,int dotMarginTop,
			   OnPageClickListener onPageClickListener){
		   super(context);
		   
		   this.context = context;
		   this.dotViews = dotViews;
		   this.dotMarginStart = dotMarginLeft;
		   this.dotMarginTop = dotMarginTop;
		   this.onPageClickListener = onPageClickListener;
		   
		   initDisplayOptions();
		   
		 
		   autoRollTask = new AutoRollTask();
		   touchListener = new PageTouchListener();

		   // Throws if dotViews is null; the dots must match the pages one to one, since
		   // onPageSelected indexes them by page position.
		   dotCount = dotViews.size();
	  }

	   public class PageTouchListener implements OnTouchListener {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        float downX = event.getX();
		        float downY = event.getY();
		        switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN:
		            	// Clearing every callback and message also drops a page-change message
		            	// already sent by the task, so the pager stops at once while touched.
		            	lastTouchTime = System.currentTimeMillis();
		                // 用户按下事件发生后，应该暂停滚动
		                handler.removeCallbacksAndMessages(null);
		                break;
		            // A move removes only the timer task, not a message the task may already have
		            // sent.
		            case MotionEvent.ACTION_MOVE:
		                // 移除自动滚动任务
		                handler.removeCallbacks(autoRollTask);
		                break;
		            case MotionEvent.ACTION_CANCEL:
		            	 // A cancel, such as when the parent takes over the gesture, restarts the
		            	 // timer just as an up does.
		            	 startAutoRoll();
		        		break;
		            case MotionEvent.ACTION_UP:
		            	//处理图片点击逻辑
		            	if (onPageClickListener != null && System.currentTimeMillis() - lastTouchTime <= 500 && 
		            			event.getX() == downX) {
		            		// Reports the position tracked by the pager rather than anything read
		            		// from the touched view.
		            		onPageClickListener.onPageClick(currentPosition);
		            	}
		            	
		                // 开始滚动
		                startAutoRoll();
		                
		                break;
		        }
		        // 消费掉事件
		        return true;
		    }
		}
	   
	   public class PageChangeListener implements OnPageChangeListener {
		   /**
		    * The page whose dot is marked selected; it starts at 0, matching the first page shown.
		    */
		   int lastPosition = 0;

		        @Override
		        public void onPageScrollStateChanged(int position) {

		        }

		        @Override
		        public void onPageScrolled(int arg0, float arg1, int arg2) {
		        }

		        @Override
		        public void onPageSelected(int position) {
		        	currentPosition = position;
		        	
		            if (dotViews != null && dotViews.size() > 0) {
		            	// Marks the new dot before clearing the old one; dotViews needs at least
		            	// as many entries as there are pages.
		            	dotViews.get(position).setBackgroundResource(R.drawable.dot_select);
						dotViews.get(lastPosition).setBackgroundResource(R.drawable.dot_unselect);
		            }
		            
		            
		            //设置描述信息
		            if (descriptions != null && descriptions.size() > 0) {
		            	descriptionView.setText(descriptions.get(position));
		            }
		            
		            lastPosition = currentPosition;
		        }

		    }
	   
	   public void setImageUrlList(List<String> urls) {
			imageUrls = urls;
	   }
	   
	   //初始化图片加载配置
	   protected void initDisplayOptions(){
		   // Loading, empty-URI and failure states all show default_banner, and loaded images are
		   // cached in memory and on disk.
		   displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_banner) // resource or drawable
			.showImageForEmptyUri(R.drawable.default_banner) // resource or drawable
			.showImageOnFail(R.drawable.default_banner) // resource or drawable
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.build();
	   }
	   
	   
	   
		public void setDescriptions(List<String> descriptions,TextView des) {
			this.descriptions = descriptions;
			this.descriptionView = des;
			
			// Shows the first description at once, since onPageSelected does not run for the page
			// shown initially.
			if (descriptions != null && descriptions.size() > 0) {
				this.descriptionView.setText(descriptions.get(0));
			}
			
		}

		/**
		 * 开始滚动
		 */
		public void startAutoRoll() {
			if (autoRolling == false) {
				autoRolling = true;
				
				this.setOnPageChangeListener(new PageChangeListener());
				
				ImagePagerAdapter adapter = new ImagePagerAdapter(imageUrls);
				this.setAdapter(adapter);
			}
			// Every call posts one more delayed task; a down on a page removes them, and
			// handleMessage calls back here to schedule the next step.
			handler.postDelayed(autoRollTask,3000);
		}

		public class ImagePagerAdapter extends PagerAdapter{
			
			/**
			 * The adapter reads the pager's imageUrls field for its count and URLs, so
			 * setImageUrlList must run before the first startAutoRoll.
			 */
			public ImagePagerAdapter(List<String> list) {
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				((ViewPager) container).removeView((View) object);
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View imageLayout = View.inflate(context, R.layout.view_viewpager_item, null);
				// Every page shares one touch listener, which is how touches pause and resume
				// rolling.
				imageLayout.setOnTouchListener(touchListener);
				// The inflated layout must contain a view with id image, into which the URL at
				// this position is loaded.
				final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
				
				//使用ImageLoader加载图片
				imageLoader.displayImage(imageUrls.get(position), imageView,displayOptions);
				((ViewPager) container).addView(imageLayout);
				return imageLayout;
			}

			@Override
			public int getCount() {
				return imageUrls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

		}
		
		
		// 切到下一页，再排下一次轮播
		static class PagerHandler extends Handler {
			private final RollViewPager pager;

			PagerHandler(RollViewPager pager) {
				super(Looper.getMainLooper());
				this.pager = pager;
			}

			@Override
			public void handleMessage(Message msg) {
				if (pager.imageUrls != null && pager.imageUrls.size() > 0) {
					// Wraps to the first page after the last: with 3 URLs, position 2 becomes (2 +
					// 1) % 3 = 0.
					pager.currentPosition = (pager.currentPosition + 1) % pager.imageUrls.size();
					pager.setCurrentItem(pager.currentPosition);
				}
				// Reschedules whether or not a page was changed, so the timer keeps running with
				// an empty list.
				pager.startAutoRoll();
			}
		}

		/**
		 * Receives the pager's currentPosition when a page is tapped.
		 */
		public interface OnPageClickListener{
			void onPageClick(int position);
		}
    
}
