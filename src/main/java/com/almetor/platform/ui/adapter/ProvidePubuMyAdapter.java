/*
 * Binds supply listings to a grid cell holding a title, a price range and a ScaleImageView sized
 * from the listing's own image width and height. widthhome, given at construction, is used for
 * either dimension when the listing reports 0, so a listing with both at 0 gets equal sides.
 * refurbish keeps the caller's list by reference and redraws.
 */
package com.almetor.platform.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almetor.platform.R;
import com.almetor.platform.entity.ProvideBean;
import com.almetor.platform.util.StringFormatUtil;
import com.almetor.platform.widget.image.LoadImageUtil;
import com.almetor.platform.widget.listview.view.ScaleImageView;

import java.util.ArrayList;

public class ProvidePubuMyAdapter extends BaseAdapter {
	private Context context;
	private final LayoutInflater mInflater;
	private ArrayList<ProvideBean> arrayList;
	
	/**
	 * Fallback size in whatever units setImageWidth and setImageHeight take, used for any missing
	 * width or height.
	 */
	private int  widthhome;

	public ProvidePubuMyAdapter(Context context, int widthhome) {
		this.widthhome = widthhome;
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void refurbish(ArrayList<ProvideBean> arrayList) {
		this.arrayList = arrayList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return arrayList == null ? 0 : arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_provide_pubu, null);
			holder = new ViewHolder();
			holder.tv_provide_title = (TextView) convertView.findViewById(R.id.tv_provide_title);
			holder.scaleImageView = (ScaleImageView) convertView.findViewById(R.id.scaleImageView);
			holder.tv_provide_price = (TextView) convertView.findViewById(R.id.tv_provide_price);
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ProvideBean provideBean = arrayList.get(position);

		// 设置标题
		String tv_name = provideBean.getTitle();
		if (!TextUtils.isEmpty(tv_name)) {
			holder.tv_provide_title.setText(tv_name);
		} else {
			holder.tv_provide_title.setText("");
		}
		
		//设置价格
		String discountsrange = provideBean.getDiscountsrange();
		if (!TextUtils.isEmpty(discountsrange)) {
			holder.tv_provide_price.setText(StringFormatUtil.showDiscountsrange(discountsrange));
		} else {
			holder.tv_provide_price.setText("");
		}
		
		// 设置图标
		String small_photo_path = provideBean.getSmall_photo_path();
		if (!TextUtils.isEmpty(small_photo_path)) {
			if (small_photo_path.contains(",")) {
				// Only the part before the first comma is used, e.g. "a.jpg,b.jpg" becomes
				// "a.jpg".
				small_photo_path = (small_photo_path + ",").substring(0, small_photo_path.indexOf(","));
			}
		}
		
		//获取高宽
		int width = provideBean.getWidth();
		int height = provideBean.getHeight();
		// Width and height fall back independently. With width 300, height 0 and widthhome 240,
		// the view gets 300 by 240. Both are set before the image load is started.
		if (width != 0) {
			holder.scaleImageView.setImageWidth(width);
		} else {
			holder.scaleImageView.setImageWidth(widthhome);
		}
		
		if (height != 0) {
			holder.scaleImageView.setImageHeight(height);
		} else {
			holder.scaleImageView.setImageHeight(widthhome);
		}
		
		Drawable drawable  = context.getResources().getDrawable(R.drawable.provide_img_de);
		// The image is requested on every bind, including recycled cells, with provide_img_de as
		// the default.
		new LoadImageUtil().loadImg2(holder.scaleImageView, small_photo_path, drawable);
		
		
		return convertView;
	}

	private class ViewHolder {
		TextView tv_provide_title, tv_provide_price;
		private ScaleImageView scaleImageView;
	}
}
