/*
 * Lists coupon entries in a ListView, one row per entry showing its title, validity period or
 * expired label, shipping and member badges, and one line per gift. The adapter runs in one of two
 * modes chosen by setType. In mode 0, tapping a row opens SetFavorableFanWeiActivity to edit that
 * coupon. In any other mode, tapping toggles the coupon in selectData and redraws, so the row icon
 * mirrors that list. Callers load rows with setData and read the choice back with getSelectData.
 */
package com.almetor.platform.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almetor.platform.R;
import com.almetor.platform.entity.FavorableListInfo;
import com.almetor.platform.entity.GiftSupplyTitles;
import com.almetor.platform.ui.favorable.SetFavorableFanWeiActivity;
import com.master.mtutils.ViewUtil;
import com.master.mtutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 优惠券适配器
 */
public class FavorableListAdapter extends BaseAdapter {
	/**
	 * Rows shown by the list; getCount treats null as empty.
	 */
	private ArrayList<FavorableListInfo> data;
	/**
	 * Coupons ticked in selection mode, changed only by row taps; setSelectData replaces the list,
	 * for example to show earlier choices as ticked.
	 */
	private ArrayList<FavorableListInfo> selectData;
	private Context context;
	private LayoutInflater inflater;
	private Activity activity;
	/**
	 * 0 means manage mode, with a fixed row icon and tap to edit; any other value means selection
	 * mode.
	 */
	private int type = 0;
	/**
	 * Last row tapped in selection mode, overwritten on every tap.
	 */
	private FavorableListInfo selectInfo;

	public FavorableListAdapter(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
		data = new ArrayList<FavorableListInfo>();
		inflater = LayoutInflater.from(context);
		selectData = new ArrayList<FavorableListInfo>();
		selectInfo=new FavorableListInfo();
	}
	
	public ArrayList<FavorableListInfo> getSelectData() {
		return selectData;
	}

	public void setSelectData(ArrayList<FavorableListInfo> selectData) {
		this.selectData = selectData;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Does not notify the list, so callers must call notifyDataSetChanged after it.
	 */
	public void setData(ArrayList<FavorableListInfo> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public FavorableListInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@TargetApi(16)
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FavorableListInfo info = data.get(position);
		ViewHolder holder;
		// Rows are inflated once, their holder fields are filled by ViewUtil.inject from the
		// @ViewInject ids, and the holder is kept in the tag for reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_favorable_list, null);
			ViewUtil.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (info.getTitle() != null) {
			holder.titleTxt.setText(info.getTitle());
		}
		// The end time is parsed as "yyyy-MM-dd HH:mm:ss"; an end earlier than the current moment
		// gives the red expired label, and any later end shows "start - end" in the normal text
		// colour.
		String endtime = info.getEnd_time();
		if (endtime != null) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
				Date now = new Date();
				Date end = sdf.parse(endtime);
				boolean expired = end.before(now);
				if (expired) {
					holder.timeTxt.setText("己过期");
					holder.timeTxt.setTextColor(context.getResources().getColor(R.color.red));
				} else {
					holder.timeTxt.setText(info.getStart_time() + " - " + info.getEnd_time());
					holder.timeTxt.setTextColor(context.getResources().getColor(R.color.base_text));
				}
			} catch (Exception e) {
				holder.timeTxt.setText(info.getStart_time() + " - " + info.getEnd_time());
				holder.timeTxt.setTextColor(context.getResources().getColor(R.color.base_text));
			}
		}

		// In selection mode the icon comes from selectData.contains, so it depends on how
		// FavorableListInfo defines equality.
		if (type == 0) {
			Drawable drawable = context.getResources().getDrawable(R.drawable.img_mjs_show2);
			holder.titleImg.setBackground(drawable);
		} else {
			if (selectData.contains(info)) {
				Drawable drawable = context.getResources().getDrawable(R.drawable.select);
				holder.titleImg.setBackground(drawable);
			} else {
				Drawable drawable = context.getResources().getDrawable(R.drawable.select_no);
				holder.titleImg.setBackground(drawable);
			}
		}

		// A value of 1 shows the free-shipping image, and any other value shows the other shipping
		// image.
		if (info.getIs_free_ship() == 1) {
			Drawable drawable = context.getResources().getDrawable(R.drawable.img_favorable_baoyou);
			holder.youImg.setImageDrawable(drawable);
		} else {
			Drawable drawable = context.getResources().getDrawable(R.drawable.img_favorable_buyou);
			holder.youImg.setImageDrawable(drawable);
		}
		if (info.getOnly_mermber() == 1) {
			holder.vipImg.setVisibility(View.VISIBLE);
		} else {
			holder.vipImg.setVisibility(View.GONE);
		}
		holder.xuImg.setVisibility(View.GONE);
		// Each gift gets its own inflated item_zengpin line prefixed "[赠品]"; the container is
		// emptied first because a recycled row still holds the gift lines of its previous
		// position.
		ArrayList<GiftSupplyTitles> giftInfo = info.getGift_supplys();
		if (giftInfo != null && giftInfo.size() >=0) {
			holder.layout.setVisibility(View.VISIBLE);
			LinearLayout lin=(LinearLayout) convertView.findViewById(R.id.favorable_list_zengpin_layout);
			lin.removeAllViews();
			for(int i=0;i<giftInfo.size();i++){
				View view=inflater.inflate(R.layout.item_zengpin, null);
				TextView titleTxt=(TextView) view.findViewById(R.id.favorable_list_zengpin_title);
				titleTxt.setText("[赠品]  "+giftInfo.get(i).getTitle());
				lin.addView(view);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
			}
		} else {
			holder.layout.setVisibility(View.GONE);
		}

		// The listener is set again on every bind so it captures this row's info and position, not
		// those of the row the view last showed.
		holder.linearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(type==0){
					Intent intent=new Intent(activity,SetFavorableFanWeiActivity.class);
					intent.putExtra("FavorableListInfo", info);
					intent.putExtra("update", true);
					// Sends the coupon and an "update" flag with request code 1, so the hosting
					// activity's onActivityResult sees the result.
					activity.startActivityForResult(intent,1);
				}else{
					selectInfo=data.get(position);
					// The first tap adds the coupon and a second tap removes it;
					// notifyDataSetChanged then redraws every row's icon from selectData.
					if(!selectData.contains(selectInfo)){
						selectData.add(selectInfo);
					}else{
						selectData.remove(selectInfo);
					}
					notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		@ViewInject(value = R.id.favorable_list_layout)
		private LinearLayout linearLayout;
		@ViewInject(value = R.id.favorable_list_title_img)
		private ImageView titleImg;
		@ViewInject(value = R.id.favorable_list_title)
		TextView titleTxt;
		@ViewInject(value = R.id.favorable_list_time)
		private TextView timeTxt;
		@ViewInject(value = R.id.favorable_list_zengpin_layout)
		LinearLayout layout;
		@ViewInject(value = R.id.favorable_list_zengpin_title)
		TextView zpTitleTxt;
		@ViewInject(value = R.id.favorable_list_zengpin_num)
		TextView numTxt;
		@ViewInject(value = R.id.item_favorable_you_img)
		private ImageView youImg;
		@ViewInject(value = R.id.item_favorable_xu_img)
		private ImageView xuImg;
		@ViewInject(value = R.id.item_favorable_vip_img)
		private ImageView vipImg;

	}
}
