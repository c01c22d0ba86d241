/*
 * Binds chat messages to list rows, placing each message on the left or right side and showing it
 * as text, an image, or a voice clip with its duration, depending on markers in the content
 * string. getView picks the layout for each row. Tapping an image opens ImageOneActivity, and
 * tapping a voice icon goes through downloadVoice, playVoice and play. Those three share one
 * MediaPlayer, one animation timer, one pending download and a cache of downloaded files, so one
 * clip plays at a time and tapping the clip that is playing stops it. stopVoice resets that shared
 * state and redraws the rows.
 */
package com.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.im.entity.MessageUserInfo;
import com.almetor.platform.R;
import com.almetor.platform.ui.image.ImageOneActivity;
import com.almetor.platform.widget.component.DateUtil;
import com.almetor.platform.widget.image.LoadImageUtil;
import com.master.mtutils.HttpUtils_2;
import com.master.mtutils.exception.HttpException;
import com.master.mtutils.http.HttpHandler;
import com.master.mtutils.http.ResponseInfo;
import com.master.mtutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

//聊天的adapter
public class ChatAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	/**
	 * Holds the adapter's own copy of the messages; refresh replaces it wholesale, so changes to
	 * the caller's list show only after the next refresh.
	 */
	private ArrayList<MessageUserInfo> arrayList;
	private Context context;
	/**
	 * The download in flight; each voice tap cancels it before starting another, so at most one is
	 * pending.
	 */
	private HttpHandler httpHandler;
	/**
	 * Maps a remote voice URL to the local file it was downloaded to, so a clip is fetched once
	 * per adapter and replayed from disk after that.
	 */
	private HashMap<String, String> map;
	public ChatAdapter(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		arrayList = new ArrayList<MessageUserInfo>();
		map = new HashMap<String, String>();
	}

	/**
	 * A null list is ignored and the current rows stay; an empty list clears them.
	 */
	public void refresh(ArrayList<MessageUserInfo> mList) {
		if (mList != null) {
			arrayList.clear();
			arrayList.addAll(mList);
			notifyDataSetChanged();
		}
	}
	public int getCount() {
		return arrayList == null ? 0 : arrayList.size();
	}
	public Object getItem(int position) {
		return arrayList.get(position);
	}
	public long getItemId(int position) {
		return position;
	}

	
	//停止动画
	public void stopVoice (){
		// Stops playback, clears playState and cancels the animation, then redraws every row so
		// getView puts each voice icon back on its idle image. play's error handlers also end up
		// here.
		if(mMediaPlayer!=null){
			if(mMediaPlayer.isPlaying()){
				mMediaPlayer.stop();
			}
			playState =false;
		}
		if(countDownTimer!=null){
			countDownTimer.cancel();
		}
		notifyDataSetChanged();
	}
	/**
	 * The side comes from getType (1 puts the message on the left, any other value on the right),
	 * then the kind: image markers are checked before voice markers, and content with neither is
	 * shown as plain text.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_chat, null);
			holder = new ViewHolder();
			holder.chat_left = (LinearLayout) convertView.findViewById(R.id.chat_left);
			holder.chart_right = (RelativeLayout) convertView.findViewById(R.id.chart_right);

			holder.loading = (ProgressBar) convertView.findViewById(R.id.loading);
			holder.tv_right_content = (TextView) convertView.findViewById(R.id.tv_right_content);
			holder.tv_left_content = (TextView) convertView.findViewById(R.id.tv_left_content);
			holder.chat_time = (TextView) convertView.findViewById(R.id.chat_time);
			holder.left_img_content = (ImageView) convertView.findViewById(R.id.left_img_content);
			holder.right_img_content = (ImageView) convertView.findViewById(R.id.right_img_content);
			holder.iv_meserr = (ImageView) convertView.findViewById(R.id.iv_meserr);
			
			holder.right_img_voice = (ImageView) convertView.findViewById(R.id.right_img_voice);
			holder.tv_right_img_voice = (TextView) convertView.findViewById(R.id.tv_right_img_voice);
			holder.left_img_voice = (ImageView) convertView.findViewById(R.id.left_img_voice);
			holder.tv_left_voice = (TextView) convertView.findViewById(R.id.tv_left_voice);
			// The holder is kept as the row's tag so a recycled row skips the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows are recycled, so the left voice and image views are hidden on every bind and shown
		// again only by the branch that needs them.
		holder.tv_left_voice.setVisibility(View.GONE);
		holder.left_img_voice.setVisibility(View.GONE);
		holder.left_img_content.setVisibility(View.GONE);
		final MessageUserInfo messageUserInfo = arrayList.get(position);
		String content = messageUserInfo.getContent();
		// Null or empty content becomes an empty string so the marker searches below can run; it
		// then shows as empty text.
		if(TextUtils.isEmpty(content)){
			content = "";
		}
		boolean isimg = isIMG(content);
		
		//聊天记录的时间
		String time = messageUserInfo.getTime();
		holder.chat_time.setText(DateUtil.getChangeTimeMessage(time));
		final int mesType = messageUserInfo.getMesType();
		if(messageUserInfo.getType() == 1){//是左边
			holder.chat_left.setVisibility(View.VISIBLE);
			holder.chart_right.setVisibility(View.GONE);
			if(!isimg){
				boolean isvoice = isvoice(content);
				if(isvoice){
					// Shows the text after the first "time" plus a double quote, e.g. content
					// ending in "time5" shows 5".
					holder.tv_left_voice.setText(getvoicetime(content)+"\"");
					holder.left_img_voice.setVisibility(View.VISIBLE);
					holder.tv_left_voice.setVisibility(View.VISIBLE);
					holder.left_img_content.setVisibility(View.GONE);
					holder.tv_left_content.setVisibility(View.GONE);
					// Every bind sets the idle icon, which is how the redraws in stopVoice and
					// play clear an icon left on an animation frame.
					holder.left_img_voice.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					holder.left_img_voice.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ImageView iv = (ImageView) v;
							// position is the row's index at bind time; downloadVoice reads the
							// message at that index when tapped, and 0 selects the left-side
							// icons.
							downloadVoice(iv,position,0);
						}
					});
				}else{
					holder.tv_left_content.setText(content);
					holder.left_img_content.setVisibility(View.GONE);
					holder.tv_left_content.setVisibility(View.VISIBLE);
				}
			}else{
				holder.left_img_content.setVisibility(View.VISIBLE);
				holder.tv_left_content.setVisibility(View.GONE);
				String url = getIMgURl(content);
				Drawable piDrawable = context.getResources().getDrawable(R.drawable.provide_img_de);
				// The URL goes in the view's tag so the click handler opens the image currently
				// bound to this recycled view, passed as the phoneurl extra.
				holder.left_img_content.setTag(url);
				LoadImageUtil loadImageUtil  = new LoadImageUtil();
				loadImageUtil.loadImg2(holder.left_img_content, url, piDrawable);
				holder.left_img_content.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,ImageOneActivity.class);
						intent.putExtra("phoneurl", v.getTag().toString());
						context.startActivity(intent);
					}
				});
			}
			switch (mesType) {
			case 1:
				break;
			case 501:
				break;
			case 504:
				break;
			case 505:
				break;
			case 503:
				break;
			}
		}else{
			holder.chart_right.setVisibility(View.VISIBLE);
			holder.chat_left.setVisibility(View.GONE);
			// Set before the kind is known; the voice and image branches below hide this view
			// again.
			holder.tv_right_content.setText(content);
			holder.right_img_voice.setVisibility(View.GONE);
			holder.tv_right_img_voice.setVisibility(View.GONE);
			if(!isimg){
				boolean isvoice = isvoice(content);
				if(isvoice){
					holder.tv_right_img_voice.setText(getvoicetime(content)+"\"");
					holder.right_img_voice.setVisibility(View.VISIBLE);
					holder.tv_right_img_voice.setVisibility(View.VISIBLE);
					holder.right_img_content.setVisibility(View.GONE);
					holder.tv_right_content.setVisibility(View.GONE);
					// The right side has its own idle icon, and type 1 makes downloadVoice and
					// playVoice use the right-side frames.
					holder.right_img_voice.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_start);
					holder.right_img_voice.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ImageView iv = (ImageView) v;
							downloadVoice(iv,position,1);
						}
					});
				}else{
					holder.tv_right_content.setText(content);
					holder.right_img_content.setVisibility(View.GONE);
					holder.tv_right_content.setVisibility(View.VISIBLE);
				}
			}else{
				holder.right_img_content.setVisibility(View.VISIBLE);
				holder.tv_right_content.setVisibility(View.GONE);
				String url = getIMgURl(content);
				Drawable piDrawable = context.getResources().getDrawable(R.drawable.provide_img_de);
				holder.right_img_content.setTag(url);
				LoadImageUtil loadImageUtil  = new LoadImageUtil();
				loadImageUtil.loadImg2(holder.right_img_content, url, piDrawable);
				holder.right_img_content.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,ImageOneActivity.class);
						intent.putExtra("phoneurl", v.getTag().toString());
						context.startActivity(intent);
					}
				});
			}
		}
		return convertView;
	}
	private int indexImg;
	private CountDownTimer countDownTimer;
	/**
	 * Resolves a voice message to a playable file. The path is the text between the first "]" and
	 * the first "time", e.g. "[voice_local]/a/b.amrtime5" gives "/a/b.amr". A cached download
	 * plays at once, content containing voice_local plays from that path directly, and anything
	 * else is downloaded first. Content lacking "]" or "time" only resets the icon and cancels the
	 * previous timer and download.
	 */
	private void downloadVoice(final ImageView iv, final int position,final int type) {
		MessageUserInfo messageUserInfo1 = arrayList.get(position);
		String content = messageUserInfo1.getContent();
		if(type == 0 ){
			iv.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
		}else{
			iv.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_start);
		}
		// Only one animation and one download exist at a time, so a new tap ends the previous ones
		// first.
		if(countDownTimer!=null){
			countDownTimer.cancel();
		}
		if(httpHandler!=null){
			httpHandler.cancel(true);
		}
		if( content.indexOf("]") != -1 && content.indexOf("time") != -1){
			final String fileurl2 = content.substring(content.indexOf("]")+1,content.indexOf("time"));
			String localPath = map.get(fileurl2);
			if(localPath!=null){
				playVoice(iv,localPath,type);
			}else{
				if (content.indexOf("voice_local") != -1) {
					playVoice(iv,fileurl2,type);
				}else{
					HttpUtils_2 http = new HttpUtils_2();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
					final String viceurl = "/itel/viceurl";
					// The file goes under /itel/viceurl on external storage, named from a
					// timestamp to the second with an .amr extension.
					final String fileName = "/viceurl-" + sdf.format(new Date());
					String saveurl = Environment.getExternalStorageDirectory().getAbsolutePath()+ viceurl + fileName + ".amr";
					httpHandler = http.download(fileurl2, saveurl,new RequestCallBack<File>() {
						
						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							// The downloaded file's path is cached and played on the icon that was
							// tapped.
							String fileurl = responseInfo.result.getPath();
							if(!TextUtils.isEmpty(fileurl)){
								// The key is the address of the clicked message, whatever the list holds now.
								map.put(fileurl2, fileurl);
								playVoice(iv,fileurl,type);
							}
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							// Nothing is cached on failure, so the next tap tries the download
							// again.
							com.almetor.platform.util.T.s(context, "语音下载失败");
						}
					});
				}
			}
		}
	}
	/**
	 * Starts the icon animation, then hands the file to play. The timer runs for 1,000,000 ms with
	 * a tick every 400 ms, so a clip shorter than about 16 minutes ends it by cancel (on
	 * completion, a toggle or stopVoice) rather than by onFinish. If play finds this file already
	 * playing, it cancels the timer just started, which is how a second tap stops playback.
	 */
	private void playVoice(final ImageView iv ,String fileurl,final int type) {
		countDownTimer = new CountDownTimer(1000000L, 400L) {
			@Override
			public void onTick(long millisUntilFinished) {
				// indexImg cycles 0, 1, 2, 0, one frame per 400 ms tick, so a full loop takes 1.2
				// s. The field is shared by all rows and never reset, so a new animation starts
				// from the frame the last one reached.
				switch (indexImg) {
				case 0:
					if(type == 0){
						iv.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_front);
					}else{
						iv.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_ring_out_s);
					}
					indexImg = 1;
					break;
				case 1:
					if(type == 0){
						iv.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_front_s);
					}else{
						iv.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_ring_s);
					}
					indexImg = 2;
					break;
				case 2:
					indexImg = 0;
					if(type ==0){
						iv.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					}else{
						iv.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_start);
					}
					break;
				}
			}

			@Override
			public void onFinish() {
				// Restores the idle icon for the side given by type: 0 left, any other value
				// right.
				if(type == 0){
					iv.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
				}else{
					iv.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_start);
				}
			}
		};
		countDownTimer.start();
		play(fileurl,iv,type);
	}
	
	/**
	 * True when either image marker appears anywhere in the content, not only at the start.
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
	private String getIMgURl(String content){
		int index = content.indexOf("[image_platform]");
		String url="";
		if (index == -1) {// 说明不是云平台的，也就不是应用平台的
				int index2 = content.indexOf("[pic_msg_local]");
				if (index2 != -1) {//说明是本地的图片
					index = index2+"[pic_msg_local]".length();
					int contentleng = content.length();
					url = "file://"+content.substring(index, contentleng);
				}
		}else{
			index = index+"[image_platform]".length();
			int contentleng = content.length();
			url = content.substring(index, contentleng);
		}
		
		return url;
	}
	/**
	 * Same test as isIMG, for the two voice markers; getView calls it only after isIMG returned
	 * false.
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
	/**
	 * Returns the text after the first "time", or an empty string when it is absent; "time12"
	 * gives "12".
	 */
	private String getvoicetime(String content){
		
		String result = "";
		int index = content.indexOf("time");
		if(index!=-1){
			int contentleng = content.length();
			result = content.substring("time".length()+index, contentleng);
		}
		return result;
	}
	/**
	 * True from a successful prepare until completion, a toggle-off or stopVoice; play uses it to
	 * choose between starting and stopping.
	 */
	private boolean playState = false;
	/**
	 * One player for the whole adapter; the old one is released before a new one is created for
	 * each start.
	 */
	private MediaPlayer mMediaPlayer = null;
	/**
	 * Path most recently handed to play, used to tell a tap on another clip from a tap on the
	 * current one.
	 */
	private String indexfileurl;
	private void play(String fileurl, final ImageView iv,final int type) {
		// A different file while one is playing: stop the old one and redraw, so getView returns
		// the old row's icon to idle, then fall through to start the new file. iv here is the
		// newly tapped icon.
		if(!TextUtils.isEmpty(indexfileurl)){
			if(!indexfileurl.equals(fileurl)){
				if(playState){
					if(type == 0){
						iv.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
					}else{
						iv.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_start);
					}
					if(mMediaPlayer.isPlaying()){
						mMediaPlayer.stop();
						notifyDataSetChanged();
					}
					playState = false;
				}
			}
		}
		indexfileurl = fileurl;
		// Not playing: build a fresh player and prepare it synchronously on the calling thread
		// before starting.
		if (!playState) {
			if(mMediaPlayer!=null){
				mMediaPlayer.release();
			}
			mMediaPlayer = new MediaPlayer();
			try {
				mMediaPlayer.setDataSource(fileurl);
				mMediaPlayer.prepare();
				// If setDataSource or prepare throws, playState stays false and stopVoice ends the
				// animation.
				playState = true;
				mMediaPlayer.start();
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Does nothing if playback was already stopped; otherwise clears the
						// state, ends the animation and restores the idle icon.
						if(playState){
							playState = false;
							if(countDownTimer!=null){
								countDownTimer.cancel();
							}
							if(type == 0){
								iv.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
							}else{
								iv.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_start);
							}
						}
					}
				});
				mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
					}
				});
				
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				stopVoice();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				stopVoice();
			} catch (IOException e) {
				e.printStackTrace();
				stopVoice();
			}
		} else {
			// The same file tapped while playing acts as a stop. The timer cancelled here is the
			// one playVoice started just before this call.
			if(countDownTimer!=null){
				countDownTimer.cancel();
			}
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
				if(type == 0){
					iv.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_left_s);
				}else{
					iv.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_start);
				}
				playState = false;
			} else {
				playState = false;
			}
		}
	}
	
	/**
	 * Views of one chat row, looked up once per inflated row; both sides live in the same layout
	 * and getView hides one of them.
	 */
	private class ViewHolder {
		LinearLayout chat_left;
		RelativeLayout chart_right;
		ProgressBar loading;//发送时的进度条
		TextView tv_right_content,tv_left_content;
		TextView chat_time;
		TextView tv_left_voice,tv_right_img_voice;
		ImageView left_img_content,right_img_content,iv_meserr,right_img_voice,left_img_voice;
	}

}
