/*
 * Adapter for a fixed four-row distance filter: whole city, within 1 km, 3 km and 5 km. It uses no
 * data list. refresh sets which row is highlighted and redraws. The selected row gets the
 * city_per_bg background, the yes text colour and a visible iv_show marker.
 */
package com.almetor.platform.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.almetor.platform.R;
import com.almetor.platform.entity.TradeBean;

import java.util.ArrayList;

public class CityNearbyMyAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private Context context;
	private ArrayList<TradeBean> arrList;
	/**
	 * Index of the highlighted row; a value outside 0 to 3 highlights none.
	 */
	private int index=0;
	public CityNearbyMyAdapter(Context context) {
		this.context = context;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Always four rows, matching the cases of the switch in getView.
		return 4;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, since the rows have no backing objects.
		return position;
	}

	/**
	 * Stores the new selection and redraws every visible row.
	 */
	public void refresh(int index) {
		this.index = index;
		this.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {

		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_citynearby, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.frameLayout = (FrameLayout) convertView.findViewById(R.id.fra);
			holder.iv_show = (ImageView) convertView.findViewById(R.id.iv_show);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//0是全城，1 离用户当前地址1公里，2 离用户当前地址3公里，3 离用户当前地址5公里
		switch (position) {
		case 0:
			holder.tv_name.setText("全城");
			break;
		case 1:
			holder.tv_name.setText("附近1km");
			break;
		case 2:
			holder.tv_name.setText("附近3km");
			break;
		case 3:
			holder.tv_name.setText("附近5km");
			break;
		}
		// Both branches set background, text colour and marker visibility, so a recycled row never
		// keeps the previous selection state.
		if (index == position) { //选中状态
			holder.frameLayout.setBackgroundResource(R.drawable.city_per_bg);
			holder.tv_name.setTextColor(context.getResources().getColor(R.color.yes));
			holder.iv_show.setVisibility(View.VISIBLE);
			
		} else { //未选中状态
			holder.frameLayout.setBackgroundResource(R.drawable.city_nor_bg);
			holder.tv_name.setTextColor(context.getResources().getColor(R.color.base_text));
			holder.iv_show.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	private class ViewHolder {
		TextView tv_name;
		ImageView iv_show;
		FrameLayout frameLayout;
	}

}
