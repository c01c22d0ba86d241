/*
 * List adapter for a column of cities in which one row, chosen by index, is drawn as selected: red
 * text on white with the left_lin image hidden. Every other row uses the city_01 colours with the
 * image shown. refresh replaces the list contents and the selected index together, then redraws.
 */
package com.almetor.platform.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almetor.platform.R;
import com.almetor.platform.entity.CityBean;

import java.util.ArrayList;

public class CityLeftHcChooseAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private Context context;
	/**
	 * Position of the row drawn as selected; the first row is selected until refresh sets another
	 * value.
	 */
	private int leftCityISpitchon=0;
	
	
	
	public CityLeftHcChooseAdapter(Context context) {
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	ArrayList<CityBean> leftCityData;
	
	/**
	 * The adapter keeps its own list and copies the entries into it, so later additions or
	 * removals in the caller's list don't show until the next refresh.
	 */
	public void refresh(ArrayList<CityBean> leftCityDatanew,int leftCityBeanISpitchonnew){
		if (leftCityData == null) {
			leftCityData = new ArrayList<CityBean>();
		}
		else {
			leftCityData.clear();
		}
		leftCityISpitchon = leftCityBeanISpitchonnew;
		leftCityData.addAll(leftCityDatanew);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return leftCityData == null ? 0 : leftCityData.size();
	}

	@Override
	public Object getItem(int position) {
		return leftCityData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int  position, View convertView, ViewGroup arg2) {

		ViewHolder holder=null;

		if (convertView==null) {
			convertView = mInflater.inflate(R.layout.listview_home_tradecity, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.name);
			holder.left_lin = (ImageView) convertView.findViewById(R.id.left_lin);
			convertView.setTag(holder);
		} else{
			holder=(ViewHolder) convertView.getTag();
		}
		// Visibility is reset on every bind because a recycled row may come from the selected row,
		// where the image was hidden.
		holder.left_lin.setVisibility(View.VISIBLE);
		if(leftCityISpitchon==position){
			holder.left_lin.setVisibility(View.GONE);
			
			holder.textView.setTextColor(context.getResources().getColor(R.color.red));
			// Both branches set the text colour and the background, so a recycled row never keeps
			// the previous selection look.
			convertView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
		}else{
			holder.textView.setTextColor(context.getResources().getColor(R.color.city_01));
			convertView.setBackgroundColor(context.getResources().getColor(R.color.city_01bg));
		}
		 
		if (leftCityData!=null && position <= leftCityData.size()) {
			CityBean city=leftCityData.get(position);
			if (city!=null) {
				holder.textView.setText(city.getName());
			}
		}
		
		return convertView;
	}
	
	private class ViewHolder {
		TextView textView;
		ImageView left_lin;
	}


}
