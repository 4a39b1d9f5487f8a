/*
 * Lists doctor search results held as JSONObjects, showing name with title, label, hospital and a
 * header image obtained through WebImgCenter. getView fills a new or recycled row, asks
 * WebImgCenter for the image path of the record's picpath and shows that file when it exists;
 * otherwise it makes one request per picpath, tracked in downloadingImages. The adapter passes
 * itself as the IWebImgChange listener, so imgDownloaded refreshes the list and getView runs
 * again, this time finding the file on disk.
 */
package com.wx.one.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wx.base.FileUtil;
import com.wx.base.ImgViewUtil;
import com.wx.one.R;
import com.wx.one.base.CommonBaseAdapter;
import com.wx.one.data.IWebImgChange;
import com.wx.one.data.WebImgCenter;
import com.wx.one.util.Logger;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 查詢醫生列表
 */
public class FindDoctorResultAdapter extends CommonBaseAdapter<JSONObject> implements IWebImgChange{


	private static final String	TAG	=	"FindDoctorSearchAdapter";
	/**
	 * Keys are picpath values whose download has been requested by getView. Nothing
	 * removes entries, so each picpath is requested at most once for this adapter's
	 * lifetime.
	 */
	private HashMap<String, String>	downloadingImages	=	new  HashMap<String, String>();
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		View rowView = convertView;
		JSONObject info = mList.get(position);
		Logger.i(TAG, "getView info:"+info);
		if (rowView == null) {
			Logger.i(TAG, "getView convertView==null");
			rowView = View.inflate(mContext, R.layout.item_finddoctor_result, null);

			mHolder = new ViewHolder();
			mHolder.iv_header = (ImageView) getViewById(rowView,
					R.id.iv_header);
			mHolder.tv_ystitle = (TextView) getViewById(rowView,
					R.id.tv_ystitle);
			mHolder.tv_property = (TextView) getViewById(rowView,
					R.id.tv_property);
			mHolder.tv_hospital = (TextView) getViewById(rowView,
					R.id.tv_hospital);
			mHolder.iv_ys_renzheng = (ImageView) getViewById(rowView,
					R.id.iv_ys_renzheng);
			
			// Name and title are joined by two spaces; missing keys become empty strings from
			// optString.
			mHolder.tv_ystitle.setText(info.optString("doctorname")+"  "+info.optString("doctortitle"));
			mHolder.tv_property.setText(info.optString("doctorlabel"));
			mHolder.tv_hospital.setText(info.optString("hospitalname"));
			
			
			String picpath	=	info.optString("picpath");
			
			// A record with no picpath keeps the layout's default header image in a newly inflated
			// row.
			if (picpath!=null && !picpath.isEmpty()) {
				Logger.i(TAG, "getView picpath="+picpath);
				
				// The result of the call with true is only used as a file path to test on disk;
				// the call with false below is made at most once per picpath.
				String fp = WebImgCenter.getInstance().getURLimage(picpath, this, true);
				if (FileUtil.exists(fp)) {
					ImgViewUtil.setImg(mHolder.iv_header, fp);
				}else{
					// start a download only once per image
					if(!downloadingImages.containsKey(picpath)){
						downloadingImages.put(picpath, fp);
						WebImgCenter.getInstance().getURLimage(picpath, this, false);
					}
				}
			}
			// The tag is set so a later recycled call can read back this filled holder.
			rowView.setTag(mHolder);
		} else {
			Logger.i(TAG, "getView convertView!=null");
			mHolder = (ViewHolder) rowView.getTag();
			mHolder.tv_ystitle.setText(info.optString("doctorname")+"  "+info.optString("doctortitle"));
			// setText is only called when the shown text differs from the record's value.
			if(!info.optString("doctorlabel").equals(mHolder.tv_property.getText())){
				mHolder.tv_property.setText(info.optString("doctorlabel"));
			}
			if(!info.optString("hospitalname").equals(mHolder.tv_hospital.getText())){
				mHolder.tv_hospital.setText(info.optString("hospitalname"));
			}
			
			String picpath	=	info.optString("picpath");
			// The recycled row first gets the placeholder back, then this doctor's image file when
			// it exists, else its download is started as in the inflate branch.
			mHolder.iv_header.setImageResource(R.drawable.yisheng_img);
			if (picpath!=null && !picpath.isEmpty()) {
				Logger.i(TAG, "getView picpath="+picpath);
				String fp = WebImgCenter.getInstance().getURLimage(picpath, this, true);
				if (FileUtil.exists(fp)) {
					ImgViewUtil.setImg(mHolder.iv_header, fp);
				}else if(!downloadingImages.containsKey(picpath)){
					downloadingImages.put(picpath, fp);
					WebImgCenter.getInstance().getURLimage(picpath, this, false);
				}
			}
			
		}
		
		return rowView;
	}

	public FindDoctorResultAdapter(Context context, List<JSONObject> list) {
		super(context, list);
	}

	class ViewHolder {
		ImageView iv_header,iv_ys_renzheng;
		TextView tv_ystitle, tv_property, tv_hospital;
	}

	@Override
	public void imgDownloaded(String imgUrl, String imgFilePath) {
		Logger.i(TAG,"imgDownloaded imgUrl:"+imgUrl);
		Logger.i(TAG,"imgDownloaded imgFilePath:"+imgFilePath);
		notifyDataSetChanged();
	}
}
