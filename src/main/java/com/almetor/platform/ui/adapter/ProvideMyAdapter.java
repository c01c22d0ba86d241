/*
 * Binds supply listings to rows with title, price range, sold count, update time, area name and
 * the first of possibly several photos. refurbish keeps a reference to the caller's list rather
 * than copying it, so the caller must call refurbish or notifyDataSetChanged after changing that
 * list. getView loads the photo through LoadImageUtil.loadImg2 with the provide_img_de drawable as
 * default.
 */
package com.almetor.platform.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almetor.platform.R;
import com.almetor.platform.entity.ProvideBean;
import com.almetor.platform.util.StringFormatUtil;
import com.almetor.platform.widget.component.DateUtil;
import com.almetor.platform.widget.image.LoadImageUtil;

import java.util.ArrayList;

public class ProvideMyAdapter extends BaseAdapter {
	private Context context;
	private final LayoutInflater mInflater;
	private ArrayList<ProvideBean> arrayList;

	public ProvideMyAdapter(Context context) {
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void refurbish(ArrayList<ProvideBean> arrayList) {
		// The list is stored by reference; null gives an empty adapter through getCount.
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
			convertView = mInflater.inflate(R.layout.listview_provide, null);
			holder = new ViewHolder();
			holder.tv_provide_title = (TextView) convertView.findViewById(R.id.tv_provide_title);
			holder.tv_provide_time = (TextView) convertView.findViewById(R.id.tv_provide_time);
			holder.tv_provide_address = (TextView) convertView.findViewById(R.id.tv_provide_address);
			holder.tv_provide_img = (ImageView) convertView.findViewById(R.id.tv_provide_img);
			holder.tv_provide_piece = (TextView) convertView.findViewById(R.id.tv_provide_piece);
			holder.tv_provide_price = (TextView) convertView.findViewById(R.id.tv_provide_price);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// arrayList is non-null here, since getView is only asked for positions below getCount.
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
		
		// 设置售出件数
		String soldcount = "" + provideBean.getSoldcount();
		if (!TextUtils.isEmpty(soldcount)) {
			holder.tv_provide_piece.setText("已售" + StringFormatUtil.showSoldcount(soldcount) + "件");
		} else {
			holder.tv_provide_piece.setText("已售0件");
		}
		
		// 设置时间
		String updatetime = provideBean.getUpdatetime();
		if (!TextUtils.isEmpty(updatetime)) {
			// DateUtil.getChangeTime turns the stored update time into the shown text; a missing
			// time falls back to the 刚刚 label.
			holder.tv_provide_time.setText(""+DateUtil.getChangeTime(updatetime));
		} else {
			holder.tv_provide_time.setText("刚刚"); 
		}
		
		// 设置地址
		String area_name = provideBean.getArea_name();
		if (!TextUtils.isEmpty(area_name)) {
			holder.tv_provide_address.setText(area_name);
		} else {
			holder.tv_provide_address.setText("");
		}
		
		// 设置图标
		String small_photo_path = provideBean.getSmall_photo_path();
		if (!TextUtils.isEmpty(small_photo_path)) {
			// The photo field may hold a comma-separated list, and only the part before the first
			// comma is used, e.g. "a.jpg,b.jpg" gives "a.jpg". The appended comma doesn't change
			// the result because indexOf is taken on the original string.
			if (small_photo_path.contains(",")) {
				small_photo_path = (small_photo_path + ",").substring(0, small_photo_path.indexOf(","));
			}
		}
		Log.i("test", "" + small_photo_path);
		// A drawable is fetched on each bind and passed to loadImg2 as the default; an empty or
		// null path is passed on unchanged.
		Drawable drawable = context.getResources().getDrawable(R.drawable.provide_img_de);
		new LoadImageUtil().loadImg2(holder.tv_provide_img, small_photo_path,
				drawable);
		return convertView;
	}

	private class ViewHolder {
		TextView tv_provide_title, tv_provide_address, tv_provide_price, tv_provide_piece, tv_provide_time;
		ImageView tv_provide_img;
	}
}
