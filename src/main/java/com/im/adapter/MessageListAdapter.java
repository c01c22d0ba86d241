/*
 * Fills the conversation list. Each row shows a title from getDeItel, a content preview with image
 * and voice messages replaced by placeholder labels, a formatted time, and an unread count badge.
 * refreshList replaces both the messages and the count map, which is keyed by message id. Until
 * the first refreshList the list is null and no rows are shown.
 */
package com.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.im.entity.MessageUserInfo;
import com.almetor.platform.R;
import com.almetor.platform.widget.BadgeView;
import com.almetor.platform.widget.component.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;

//首页信息列表
public class MessageListAdapter extends BaseAdapter {
	private ArrayList<MessageUserInfo> arrayList;
	/**
	 * Maps a message id to the count shown in its badge; a count of 0 hides the badge.
	 */
	HashMap<Integer , Integer> numberMap;
	private final LayoutInflater mInflater;
	private Context context;

	public MessageListAdapter(Context context) {
		numberMap = new HashMap<Integer, Integer>();
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return arrayList == null ? 0 : arrayList.size();
	}

	/**
	 * 更新列表数据
	 */
	public void refreshList(ArrayList<MessageUserInfo> arrayListnew , HashMap<Integer , Integer> numberMapnew) {
		// Both collections are copied into the adapter's own, created on first use, so later
		// changes to the caller's list and map take effect only on the next refresh.
		if(arrayList!=null){
			arrayList.clear();
		}else{
			arrayList = new ArrayList<MessageUserInfo>();
		}
		arrayList.addAll(arrayListnew);
		if(numberMap!=null){
			numberMap.clear();
		}else{
			numberMap = new HashMap<Integer, Integer>();
		}
		numberMap.putAll(numberMapnew);
		notifyDataSetChanged();
	}

	public Object getItem(int position) {
		return arrayList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		BadgeView badge1;

		TextView tv_title;
		TextView tv_content;
		TextView tv_time;
		ImageView imageview;
		ImageView iv_number;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_messagelist, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
			holder.iv_number = (ImageView) convertView.findViewById(R.id.iv_number);
			// Each inflated row gets one BadgeView attached to iv_number, kept in the holder and
			// reused when the row is recycled.
			holder.badge1 = new BadgeView(context,holder.iv_number);
			holder.badge1.setBadgePosition(2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(arrayList!=null){
			int size = arrayList.size();
			// Guards against a position past the end of the current list.
			if(position < size){
				MessageUserInfo messageUserInfo = arrayList.get(position);
				String content = messageUserInfo.getContent();
				// Image markers are checked first, so content carrying both image and voice
				// markers is labelled as an image; other content is shown as it is.
				if(isIMG(content)){
					content = "[图片]";
				}else if( isvoice(content) ){
					content = "[语音]";
				}
				holder.tv_title.setText(messageUserInfo.getDeItel());
				holder.tv_content.setText(content);
				holder.tv_time.setText(DateUtil.getChangeTimeMessage(messageUserInfo.getTime()));
				
				int id = messageUserInfo.getId();
				if(numberMap!=null){
					int bumbersize = numberMap.get(id);
					// Both branches set the badge's visibility, so a recycled row never keeps an
					// earlier row's count.
					if(bumbersize == 0){
						holder.iv_number.setVisibility(View.GONE);
						holder.badge1.setVisibility(View.GONE);
					}else{
						holder.iv_number.setVisibility(View.VISIBLE);
						holder.badge1.setText(bumbersize+"");
						holder.badge1.show();
						holder.badge1.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		return convertView;
	}
	/**
	 * True when either image marker appears anywhere in the content, by the same rule as
	 * ChatAdapter's check.
	 */
	private boolean isIMG(String content){
		boolean isimg = true;
		int index = content.indexOf("[image_platform]");
		if (index == -1) {// 说明不是云平台的，也就不是应用平台的
				int index2 = content.indexOf("[pic_msg_local]");
				if (index2 == -1) {
					isimg = false;
				}
		}
		return isimg;
	}
	/**
	 * Same test for the two voice markers, checked only when the image test fails.
	 */
	private boolean isvoice(String content){
		boolean isVoice = true;
		int index = content.indexOf("[voice_platform]");
		if (index == -1) {// 说明不是云平台的，也就不是应用平台的
				int index2 = content.indexOf("[voice_local]");
				if (index2 == -1) {
					isVoice = false;
				}
		}
		return isVoice;
	}

}
