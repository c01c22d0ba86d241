/*
 * Binds physical-shop entries to rows showing a photo, title, shortened address with distance,
 * discount name and appraisal. The constructor sets up a BitmapUtils with one placeholder for
 * loading and failure, RGB_565 decoding and a size cap, and getView hands photo URLs to it.
 * refurbish copies a new list into the adapter's own list and redraws.
 */
package com.almetor.platform.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almetor.platform.R;
import com.almetor.platform.entity.RealShopBean;
import com.almetor.platform.framework.utils.BitmapHelp;
import com.almetor.platform.util.StringUtil;
import com.master.mtutils.BitmapUtils;
import com.master.mtutils.bitmap.BitmapCommonUtils;

import java.util.ArrayList;

/**
 * 首页--实体店
 */
public class EntityShopMyAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private Context context;
	private ArrayList<RealShopBean> arrayList;
	private BitmapUtils bitmapUtils;
	public EntityShopMyAdapter(Context context) {
		this.context = context;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		bitmapUtils = BitmapHelp.getBitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.provide_img_de);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.provide_img_de);
		// RGB_565 stores two bytes per pixel instead of four, halving memory per decoded photo but
		// dropping alpha.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// Decoded images are capped at the screen size scaled down by 3.
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(context)
				.scaleDown(3));
	}

	
	/**
	 * Copies the entries into the adapter's own list instead of keeping the caller's list; a null
	 * argument just empties it.
	 */
	public void refurbish(ArrayList<RealShopBean> arrayList2) {
		
		if (arrayList == null) {
			arrayList = new ArrayList<RealShopBean>();
		} else {
			arrayList.clear();
		}
		if (arrayList2 == null) {
			arrayList2 = new ArrayList<RealShopBean>();
		}
		arrayList.addAll(arrayList2);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return arrayList == null ? 0 : arrayList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arrayList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int  position, View convertView, ViewGroup arg2) {

		ViewHolder holder=null;
		if (convertView==null) {
			convertView = mInflater.inflate(R.layout.listview_entity, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_add = (TextView) convertView.findViewById(R.id.tv_add);
			holder.tv_yh = (TextView) convertView.findViewById(R.id.tv_yh);
			holder.tv_hp = (TextView) convertView.findViewById(R.id.tv_hp);
			convertView.setTag(holder);
		} else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		
		// Every text field is assigned on every bind, empty when missing, so recycled rows don't
		// show the previous shop's values.
		RealShopBean realShopBean = arrayList.get(position);
		
		//设置标题
		String tv_name=realShopBean.getTitle();
		if (!TextUtils.isEmpty(tv_name)) {
			holder.tv_name.setText(tv_name);
		}else {
			holder.tv_name.setText("");
		}
		
		//设置地址
		String tv_add=realShopBean.getAddress();
		if (!TextUtils.isEmpty(tv_add)) {
			// Addresses longer than eight characters keep only their first eight; a ten-character
			// address keeps characters 0 to 7. A non-empty distance is then appended after a
			// space, formatted by StringUtil.distanceFormat.
			if (tv_add.length() > 8) {
				tv_add = tv_add.substring(0, 8);
			}
			holder.tv_add.setText(tv_add);
			
			String distance = realShopBean.getDistance();
			if (!TextUtils.isEmpty(distance)) {
				holder.tv_add.setText(tv_add + " " + StringUtil.distanceFormat(distance));
			}
		}else {
			// With no address the distance isn't shown either.
			holder.tv_add.setText("");
		}
		
		//设置图标
				String url=realShopBean.getPhoto_path();
				if (!TextUtils.isEmpty(url)) {
					
					// Gives the image a white background while the photo loads through
					// bitmapUtils.
					holder.img.setBackgroundColor(context.getResources().getColor(R.color.white));
					
					bitmapUtils.display(holder.img, url);
				}else{
					
					// Without a URL the image is set directly to entityshop_img_de rather than the
					// provide_img_de placeholder used for loading.
					holder.img.setImageResource(R.drawable.entityshop_img_de);
					
				}
		//设置优惠
				String yh=realShopBean.getTrade_name();
				if (!TextUtils.isEmpty(yh)) {
					holder.tv_yh.setText(yh);
				}else {
					holder.tv_yh.setText("");
				}
		//设置评价
				String hp=realShopBean.getAppraise();
				if (!TextUtils.isEmpty(hp)) {
					holder.tv_hp.setText(hp);
				}else {
					holder.tv_hp.setText("");
				}
		return convertView;
	}

	private class ViewHolder {
		TextView  tv_name;
		TextView tv_add;
		ImageView img;
		TextView tv_yh;
		TextView tv_hp;
	}

}
