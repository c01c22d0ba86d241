/*
 * Runs a one-to-one chat screen with the party whose itel arrives in the "destItel" extra. It
 * loads the conversation through MessageSendDispatch and MessageUserInfoDB, and gets new messages
 * and reload requests through the ChatListen callbacks it registers in onCreate and clears in
 * onDestroy. Text, picked images and hold-to-talk voice clips are each built into a local
 * MessageUserInfo, appended to arrayList, stored, and shown by posting REFRESH to handler, the
 * only place the adapter is refreshed. Images and voice clips are then uploaded through FileModel,
 * and success turns the reply into a second sent message carrying the remote path, while a
 * background thread times each recording and feeds its amplitude to the dialog.
 */
package com.im.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.im.IMConfig;
import com.im.adapter.ChatAdapter;
import com.im.db.MessageUserInfoDB;
import com.im.entity.MessageUserInfo;
import com.im.handler.MessageReceiveDispatch;
import com.im.handler.MessageSendDispatch;
import com.im.onlisten.ChatListen;
import com.im.util.AudioRecorder;
import com.im.view.DropdownListView;
import com.im.view.NotificationUtil;
import com.almetor.platform.entity.FileUtilBean;
import com.almetor.platform.framework.utils.FileUtils;
import com.almetor.platform.model.FileModel;
import com.almetor.platform.model.base.IRequestBasetListener;
import com.almetor.platform.ui.common.TitleView;
import com.almetor.platform.ui.version.VersionActivityManager;
import com.almetor.platform.util.GetPictureBack;
import com.almetor.platform.util.InputMethodUtil;
import com.almetor.platform.util.L;
import com.almetor.platform.util.T;
import com.almetor.platform.widget.image.ImageUploadGetUrl;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天总界面
 */
public class ChatActivity extends Activity implements View.OnClickListener,
		ChatListen, GetPictureBack, IRequestBasetListener, View.OnTouchListener {
	private static final String TAG = "ChatActivity";
	private static final int RECORD_ON = 1;// 已开始录音
	private static final int RECORD_OFF = 0;// 关闭
	/**
	 * Compared with recodeTime in seconds: at 0.15 per 150 ms tick a clip needs 7 ticks (about
	 * 1.05) to be sent, while 6 ticks give 0.9 and the file is deleted.
	 */
	private static final int MIN_RECORD_TIME = 1; // 最短录音时间
	private AudioRecorder audioRecorder;// 录音对象
	private Thread mRecordThread;// 录音线程
	private int recordState = RECORD_OFF;// 录音状态
	private float recodeTime = 0.0f;// 录音时长，如果录制时间<1s则不发送
	private double voiceValue = 0.0;// 麦克风获取的音量值
	private boolean moveState = false;// 滑动状态，是否上滑取消
	private float downY;// 按下时的纵坐标
	// 界面控件
	private ImageView message_jianpan, message_yuyin, message_add_btn;// 按钮控件
	private DropdownListView dropdownListView;
	private EditText message_content_edit;
	private ChatAdapter chatAdapter;
	private LinearLayout input_ll;// 输入区域
	private TextView message_send_btn;
	private TextView tv_spk;// 按钮说话
	private RelativeLayout re_img;// 显示图片选项

	/**
	 * Messages in display order; handler hands it to chatAdapter.refresh, refreshData rebuilds it
	 * from the database, and sending or receiving appends to it.
	 */
	private ArrayList<MessageUserInfo> arrayList;
	/**
	 * If this is empty, onCreate finishes the activity before init runs, so the views and
	 * listeners below are never set.
	 */
	private String destItel;
	/**
	 * Paging arguments for getMyItelMessageList; nothing here changes them, so every load asks
	 * with start 0 and limit 50.
	 */
	private int start = 0;
	private int limit = 50;
	private ImageUploadGetUrl imageUploadGetUrl;// 获取图片后，上传服务器，并返回url

	/**
	 * Codes for handler: REFRESH redraws and scrolls to the last row, REFRESH_DATE redraws and
	 * closes the pull-down header, IMG_LOAD turns a picked image path into a message.
	 */
	private static final int REFRESH = 0x110;
	private static final int REFRESH_DATE = 0x112;
	private static final int IMG_LOAD = 0x113;

	/**
	 * 0 while the picture options panel re_img is hidden, 1 while it shows; setShowPice toggles
	 * it, and typing or touching the list resets it to 0.
	 */
	private int showtype = 0;

	/**
	 * true selects keyboard input and false the hold-to-talk button; the two toggle buttons set it
	 * before setspeaktype applies it.
	 */
	private boolean isspeak = true;// 是否是说话
	private int filetype = 0;// 文件类型 0图片 1语音
	private FileModel fileModel;
	private MediaPlayer mMediaPlayer;
	private ImageView dialog_img;
	/**
	 * Recording dialog, created once by showdia and reused for every later recording.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nsdk_layout_rg_route_desc_window);
		VersionActivityManager.getInstance().addActivity(this);
		arrayList = new ArrayList<MessageUserInfo>();
		fileModel = new FileModel(this, this);
		message_send_btn = (TextView) findViewById(com.almetor.platform.R.id.message_send_btn);
		NotificationUtil.getInstance(this).cancelAll();

		destItel = getIntent().getStringExtra("destItel");
		// A missing partner leaves nothing to show, so the screen closes at once with a toast.
		if (TextUtils.isEmpty(destItel)) {
			T.s(this, "对方未开通itel号码");
			finish();
		} else {
			new TitleView(ChatActivity.this).getTitleContentTV().setText(
					"与" + destItel + "聊天");
			// Makes this activity the receiver of onReceiveMessage and the other ChatListen
			// callbacks until onDestroy sets it back to null.
			MessageReceiveDispatch.setChatListen(this);
			// 将我的所有消息设置为已读
			MessageUserInfoDB.getInstance(this).setItelMessageunreadAll(
					IMConfig.getItel(this), destItel);
			MessageSendDispatch.setDeAccountRead(ChatActivity.this, destItel);
			init();
			setOnClickListener();
		}
	}

	// 初始化
	private void init() {
		// 1、键盘按钮
		message_jianpan = (ImageView) findViewById(com.almetor.platform.R.id.message_jianpan);
		message_yuyin = (ImageView) findViewById(com.almetor.platform.R.id.message_yuyin);
		// 加号按钮
		message_add_btn = (ImageView) findViewById(com.almetor.platform.R.id.message_add_btn);
		message_jianpan.setOnClickListener(this);
		message_yuyin.setOnClickListener(this);
		//输入区域
		input_ll = (LinearLayout) findViewById(com.almetor.platform.R.id.input_ll);
		tv_spk = (TextView) findViewById(com.almetor.platform.R.id.tv_spk);
		re_img = (RelativeLayout) findViewById(com.almetor.platform.R.id.re_img);

		// 2、会话列表
		dropdownListView = (DropdownListView) findViewById(com.almetor.platform.R.id.message_chat_listview);
		// Tapping any message closes the picture panel and the keyboard.
		dropdownListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						showtype = 0;
						re_img.setVisibility(View.GONE);
						showkey(false);
					}
				});

		chatAdapter = new ChatAdapter(this);
		dropdownListView.setAdapter(chatAdapter);
		// Stored rows for this pair are deleted before the conversation is requested again.
		MessageUserInfoDB.getInstance(this).deleteMyDeItel(
				IMConfig.getItel(this), destItel);
		//获取聊天内容
		MessageSendDispatch.getMyItelMessageList(this, destItel, start, limit);
		// 3、编辑界面
		message_content_edit = (EditText) findViewById(com.almetor.platform.R.id.message_content_edit);
		message_content_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Typing closes the picture panel, then showsendbtn swaps the add and send buttons
				// by whether the box is empty.
				if (showtype == 1) {
					showtype = 0;
					re_img.setVisibility(View.GONE);
				}
				showsendbtn();
			}
		});
		dropdownListView.setOnViewDown(new DropdownListView.OnViewDown() {

			@Override
			public void ondown() {
				if (showtype == 1) {
					showtype = 0;
					re_img.setVisibility(View.GONE);
				}
				showkey(false);
			}
		});
		dropdownListView
		//显示刷新页面
				.setOnRefreshListenerHead(new DropdownListView.OnRefreshListenerHeader() {
					@Override
					public void onRefresh() {
						// Runs off the UI thread; its one-second pause keeps the pull-down header
						// visible before it is closed.
						new Thread() {
							@Override
							public void run() {
								try {
									sleep(1000);
									// REFRESH_DATE closes the header with the current list before
									// the stored rows are deleted and the conversation is
									// requested again.
									handler.sendEmptyMessage(REFRESH_DATE);
									MessageUserInfoDB.getInstance(
											ChatActivity.this).deleteMyDeItel(
											IMConfig.getItel(ChatActivity.this),
											destItel);
									MessageSendDispatch.getMyItelMessageList(
											ChatActivity.this, destItel, start,
											limit);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}.start();
					}
				});
		// Hold-to-talk is handled by onTouch below.
		tv_spk.setOnTouchListener(this);
	}

	// 刷新数据
	private void refreshData() {
		// Rebuilds the list in place, so the adapter keeps pointing at the same list object, then
		// lets handler redraw it.
		if (arrayList != null) {
			arrayList.clear();
		} else {
			arrayList = new ArrayList<MessageUserInfo>();
		}
		ArrayList<MessageUserInfo> arrayListDate = MessageUserInfoDB
				.getInstance(this).getMyItelList(IMConfig.getItel(this),
						destItel);
		arrayList.addAll(arrayListDate);
		handler.sendEmptyMessage(REFRESH);
	}

	private void setOnClickListener() {
		findViewById(com.almetor.platform.R.id.message_send_btn).setOnClickListener(this);
		findViewById(com.almetor.platform.R.id.message_add_btn).setOnClickListener(this);
		findViewById(com.almetor.platform.R.id.tv_paizhao).setOnClickListener(this);
		findViewById(com.almetor.platform.R.id.tv_xiangce).setOnClickListener(this);
		message_content_edit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.almetor.platform.R.id.message_jianpan:
			isspeak = true;
			setspeaktype();
			break;
		case com.almetor.platform.R.id.message_yuyin:
			isspeak = false;
			setspeaktype();
			break;
		case com.almetor.platform.R.id.message_content_edit:
			// Keeps the newest message in view when the input box is tapped.
			dropdownListView.setSelection(arrayList.size() - 1);
			break;
		case com.almetor.platform.R.id.message_add_btn:
			setShowPice();
			break;
		case com.almetor.platform.R.id.message_send_btn:
			// Empty text is refused with a toast; otherwise the message is sent first and then
			// mirrored locally so it shows without waiting for a reload.
			String content = message_content_edit.getText().toString();
			if (TextUtils.isEmpty(content)) {
				T.s(this, "消息不能够为空");
			} else {
				InputMethodUtil.hideInputMethod(ChatActivity.this,
						message_content_edit);
				MessageSendDispatch.sendMessage(this, content, destItel);

				MessageUserInfo messageUserInfo = new MessageUserInfo();
				messageUserInfo.setContent(content);
				messageUserInfo.setDeItel(destItel);
				messageUserInfo.setMesType(3);
				messageUserInfo.setMyItel(IMConfig.getItel(this));
				messageUserInfo.setTime(new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss").format(new Date()));
				// These field values match the ones given to the locally built image and voice
				// messages below.
				messageUserInfo.setType(2);
				messageUserInfo.setReadeType(1);

				arrayList.add(messageUserInfo);
				handler.sendEmptyMessage(REFRESH);
				// Clearing the box fires afterTextChanged, which hides the send button and shows
				// the add button again.
				message_content_edit.setText("");
				MessageUserInfoDB.getInstance(this).add(messageUserInfo);
			}
			break;
		case com.almetor.platform.R.id.tv_paizhao:
			dropdownListView.setSelection(arrayList.size() - 1);
			// Kept in a field so onActivityResult can pass the camera result to it; the chosen
			// path comes back through getBack.
			imageUploadGetUrl = new ImageUploadGetUrl(this);
			imageUploadGetUrl.showCameraAction(ChatActivity.this);
			break;
		case com.almetor.platform.R.id.tv_xiangce:
			dropdownListView.setSelection(arrayList.size() - 1);
			imageUploadGetUrl = new ImageUploadGetUrl(this);
			imageUploadGetUrl.showSelectAction(ChatActivity.this);
			break;

		default:
			break;
		}
	}

	// 设置说话
	private void setspeaktype() {
		// Keyboard mode shows the text row and the voice toggle; voice mode hides the keyboard,
		// the text row and the send button, and shows the talk button.
		if (isspeak) {
			//显示输入法
			showkey(true);
			message_jianpan.setVisibility(View.GONE);
			message_yuyin.setVisibility(View.VISIBLE);
			//显示输入区域
			// 消息输入框
			input_ll.setVisibility(View.VISIBLE);
			// 按住说话
			tv_spk.setVisibility(View.GONE);
			showsendbtn();
		} else {
			//隐藏输入法
			showkey(false);
			//隐藏发送
			message_send_btn.setVisibility(View.GONE);
			//显示添加按钮
			message_add_btn.setVisibility(View.VISIBLE);
			//显示键盘
			message_jianpan.setVisibility(View.VISIBLE);
			//隐藏语音按钮
			message_yuyin.setVisibility(View.GONE);
			//隐藏输入区域
			// 消息输入框
			input_ll.setVisibility(View.GONE);
			// 按住说话
			tv_spk.setVisibility(View.VISIBLE);
		}
	}

	// 显示键盘
	private void showkey(boolean ishow) {
		// Focus is requested first so the soft keyboard types into the message box.
		if (ishow) {
			message_content_edit.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) message_content_edit
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			InputMethodManager imm = (InputMethodManager) getApplicationContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					message_content_edit.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	// 设置显示加号
	private void setShowPice() {
		// 关闭键盘
		showkey(false);
		// Each call flips the panel, closing the keyboard first so the two never show together.
		if (showtype == 0) {
			showtype = 1;
			re_img.setVisibility(View.VISIBLE);
		} else {
			showtype = 0;
			re_img.setVisibility(View.GONE);
		}
	}

	// 显示发送按钮
	private void showsendbtn() {
		// Whitespace-only text counts as non-empty here, so it still shows the send button.
		String content = message_content_edit.getText().toString();
		if (TextUtils.isEmpty(content)) {
			message_send_btn.setVisibility(View.GONE);
			message_add_btn.setVisibility(View.VISIBLE);
		} else {
			message_send_btn.setVisibility(View.VISIBLE);
			message_add_btn.setVisibility(View.GONE);
		}

	}

	// 收到消息
	@Override
	public void onReceiveMessage(MessageUserInfo messageUserInfo) {
		// Only messages whose getDeItel matches this chat are shown; any other message is only
		// logged.
		String srcaccount = messageUserInfo.getDeItel();
		if (srcaccount.equals(destItel)) {
			arrayList.add(messageUserInfo);
			handler.sendEmptyMessage(REFRESH);
		} else {
			Log.d(TAG, "收到消息--与接收方不一致" + srcaccount);
		}
	}

	// 刷新列表
	@Override
	public void onRefresh() {
		refreshData();
	}

	// 登陆状态改变
	@Override
	public void onLoginReq() {
		// All stored rows for this partner are dropped before the conversation is requested again.
		MessageUserInfoDB.getInstance(this).deleteAll(destItel);
		MessageSendDispatch.getMyItelMessageList(ChatActivity.this, destItel,
				start, limit);
	}

	@Override
	public void onGetMessageMyItelList() {
		// 将我的所有消息设置为已读
		MessageUserInfoDB.getInstance(this).setItelMessageunreadAll(
				IMConfig.getItel(this), destItel);
		// Reloads from the database after the fetched messages are marked read.
		refreshData();
	}

	/**
	 * Created on the main thread along with the activity, so redraws posted from the refresh and
	 * recording threads run on the UI thread.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case REFRESH:
				chatAdapter.refresh(arrayList);
				// Scrolling to the last row keeps the newest message visible after every append.
				dropdownListView.setSelection(arrayList.size() - 1);
				dropdownListView.refreshDrawableState();
				break;
			case REFRESH_DATE:
				chatAdapter.refresh(arrayList);
				dropdownListView.onRefreshCompleteHeader();
				break;
			case IMG_LOAD:// 图片加载
				String imagepath = (String) msg.obj;
				File file = new File(imagepath);
				if (file == null) {
					L.i(ChatActivity.this, "文件上传失败，请重新上传！");
				} else {
					MessageUserInfo messageUserInfo = new MessageUserInfo();
					// The content is the local path behind a prefix, for example "/sdcard/a.jpg"
					// becomes "[pic_msg_local]/sdcard/a.jpg".
					String localurl = "[pic_msg_local]" + imagepath;
					messageUserInfo.setContent(localurl);
					messageUserInfo.setDeItel(destItel);
					messageUserInfo.setMesType(3);
					messageUserInfo.setMyItel(IMConfig.getItel(ChatActivity.this));
					messageUserInfo.setTime(new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss").format(new Date()));
					messageUserInfo.setType(2);
					messageUserInfo.setReadeType(1);
					arrayList.add(messageUserInfo);
					handler.sendEmptyMessage(REFRESH);
					message_content_edit.setText("");
					MessageUserInfoDB.getInstance(ChatActivity.this).add(
							messageUserInfo);
					// Picks the failure toast; the reply itself tells whether it is an image.
					filetype = 0;
					fileModel.uploadSupplyImg(file);
				}
				break;
			// Posted by recordThread every 150 ms while the finger is not in the cancel area, to
			// update the level image.
			case 201:
				setDialogImage();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further ChatListen callbacks reaching this finished activity.
		MessageReceiveDispatch.setChatListen(null);
	}

	@Override
	public void getBack(String imagePath) {
		// Empty paths are ignored; a real path goes through handler so the message is built on the
		// UI thread.
		if (!TextUtils.isEmpty(imagePath)) {
			Message msg = new Message();
			msg.what = IMG_LOAD;
			msg.obj = imagePath;
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only set after the camera or album option was used; other results pass through
		// untouched.
		if (imageUploadGetUrl != null) {
			imageUploadGetUrl.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void success(String jsonRsp) {
		// An image upload may still be pending when a voice upload starts, so the reply's own
		// data (a list for an image, an object for a voice clip) tells its type. Both branches
		// send a new message, and the local copy was already stored before the upload.
		FileUtilBean fileUtilBean = fileModel.analyzeJson(jsonRsp);
		// A non-null bean is taken as an image reply, and its thumb path behind "[image_platform]"
		// is sent to the other party.
		if (fileUtilBean != null) {
			String sendurl = "[image_platform]" + fileUtilBean.getThumb();
			MessageSendDispatch.sendMessage(this, sendurl, destItel);

		} else {
			try {
				JSONObject jsonObject = new JSONObject(jsonRsp);
				JSONObject dataObject = new JSONObject(
						jsonObject.getString("data"));
				String filePath = dataObject.getString("filePath");
				String parameter = dataObject.getString("parameter");
				if (!TextUtils.isEmpty(filePath)) {
					// With filePath "v.amr" and parameter "3" the text sent is
					// "[voice_platform]v.amrtime3", the same path-then-"time" shape as the local
					// voice content.
					String sendurl = "[voice_platform]" + filePath+"time"+parameter;
					MessageSendDispatch.sendMessage(this, sendurl, destItel);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void errorMsg(String msg, int code) {
		// filetype holds whichever upload started last, 0 for an image and 1 for a voice clip.
		if (filetype == 0) {
			T.s(this, "图片发送失败！");
		} else {
			T.s(this, "语音发送失败！");
		}

	}

	void recordTimethread() {
		// A new thread is made for each recording.
		mRecordThread = new Thread(recordThread);
		mRecordThread.start();
	}

	private Runnable recordThread = new Runnable() {

		@Override
		public void run() {
			// Reset at each start, so recodeTime measures only the current clip.
			recodeTime = 0.0f;
			while (recordState == RECORD_ON) {
				try {
					Thread.sleep(150);
					// Each tick adds 0.15 seconds, the length of the sleep above.
					recodeTime += 0.15;
					// In the cancel state the amplitude is not read and no 201 is posted, so the
					// cancel image set by showdia stays in place.
					if (!moveState) {
						voiceValue = audioRecorder.getAmplitude();
						handler.sendEmptyMessage(201);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		// Any playing voice message is stopped before a new recording starts.
		case MotionEvent.ACTION_DOWN:
			if (chatAdapter != null) {
				chatAdapter.stopVoice();
			}
			// A second press during a recording is ignored.
			if (recordState != RECORD_ON) {
				if (!FileUtils.checkSaveLocationExists()) {
					Log.e("MyLog", "无SD卡，无法录音");
					break;
				}
				audioRecorder = new AudioRecorder();
				// Anchor for the slide-up distance measured in ACTION_MOVE.
				downY = event.getY();
				// Set before the timing thread starts, since its loop runs only while the state is
				// RECORD_ON.
				recordState = RECORD_ON;
				try {
					audioRecorder.start(this);
					tv_spk.setText("松开 结束");
					tv_spk.setBackgroundResource(com.almetor.platform.R.drawable.msg_speak_anzhu_bg_per);
					recordTimethread();
				} catch (Exception e) {
					e.printStackTrace();
					T.s(this, "录音失败");
					// A recorder that fails to start leaves the state off, so the later up event
					// does nothing and no dialog appears.
					recordState = RECORD_OFF;
					break;
				}
				// The dialog is shown only once the recorder started.
				showdia(1);
			}

			break;
		case MotionEvent.ACTION_CANCEL:
			// The system took the gesture away: a recording ends unsent, as a slide-up cancel does.
			moveState = recordState == RECORD_ON;
		case MotionEvent.ACTION_UP:
			if (recordState == RECORD_ON) {
				// Turned off first, so the timing loop ends once interrupt wakes it from its
				// sleep.
				recordState = RECORD_OFF;
				tv_spk.setText("按住 说话");
				tv_spk.setBackgroundResource(com.almetor.platform.R.drawable.msg_speak_anzhu_bg);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				try {
					audioRecorder.stop();
					mRecordThread.interrupt();
					voiceValue = 0.0;
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (!moveState) { // 正常录制状态，非上滑取消发送操作
					// For example 0.9 seconds is too short and the file is deleted, while 1.05
					// seconds is sent.
					if (recodeTime < MIN_RECORD_TIME) {
						T.s(this, "录音时间太短");
						Log.d("test", "录音太短，删除原录音文件");
						audioRecorder.deleteOldFile();

					} else {
						sendVoice();
					}
				}
				// Reset so the next recording starts in the normal state.
				moveState = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (recordState != RECORD_ON) {
				break;
			}
			float moveY = event.getY();
			// Moving more than 100 pixels above the press point enters the cancel state; moving
			// back below that line leaves it, and exactly 100 changes nothing.
			if (moveY - downY < -100) {
				moveState = true;
				showdia(2);
			}
			if (moveY - downY > -100) {
				moveState = false;
				showdia(1);
			}
			break;
		}
		// Consuming every event keeps the move and up events of the gesture coming to this button.
		return true;
	}

	private void sendVoice() {
		if(audioRecorder!=null){
			// A clip is only sent if the recorder's file exists.
			File file = new File( audioRecorder.getSanitizePath());
			if(file!=null&&file.exists()){
				MessageUserInfo messageUserInfo = new MessageUserInfo();
				Log.d("test", "通话时间：》"+recodeTime);
				// The cast drops the fraction, so 2.85 seconds is sent as 2 in both the local
				// content and the upload parameter.
				int time = (int)recodeTime;
				String localurl = "[voice_local]" + audioRecorder.getSanitizePath()+"time"+time;
				messageUserInfo.setContent(localurl);
				messageUserInfo.setDeItel(destItel);
				messageUserInfo.setMesType(3);
				messageUserInfo.setMyItel(IMConfig.getItel(this));
				messageUserInfo.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				messageUserInfo.setType(2);
				messageUserInfo.setReadeType(1);
				arrayList.add(messageUserInfo);
				handler.sendEmptyMessage(REFRESH);
				message_content_edit.setText("");
				MessageUserInfoDB.getInstance(this).add(messageUserInfo);
				// Set before the upload so errorMsg reports a voice failure.
				filetype = 1;
				fileModel.uploadVoiceFile(file, time+"");
			}
		}

	}

	void setDialogImage() {
		if (dialog_img != null && dialog != null && dialog.isShowing()) {
			// Picks one of five images by amplitude band: below 1200, 1200 to 1800, 1800 to 3000,
			// 3000 to 8000, and 8000 or more; for example 1500 selects the second image.
			if (voiceValue < 1200.0) {
				dialog_img
						.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_branch_left_s);
			} else if (voiceValue > 1200.0 && voiceValue < 1800) {
				dialog_img
						.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_branch_left_straight);
			} else if (voiceValue > 1800.0 && voiceValue < 3000) {
				dialog_img
						.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_branch_left_straight_s);
			} else if (voiceValue > 3000.0 && voiceValue < 8000) {
				dialog_img
						.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_branch_right);
			} else if (voiceValue >= 8000) {
				dialog_img
						.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_branch_right_s);
			}
		}

	}

	private void showdia(int type) {
		// Built once and kept, so each later call only changes the text and image before showing
		// it again.
		if (dialog == null) {
			dialog = new Dialog(this, R.style.MDialog_load);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			dialog.setContentView(com.almetor.platform.R.layout.dialog_chat);
			dialog_img = (ImageView) dialog.findViewById(com.almetor.platform.R.id.dialog_img);
		}
		// Type 1 is the normal recording look and type 2 the slide-up cancel look, with the talk
		// button text changed to match.
		TextView tv_dialog_chat_content = (TextView) dialog
				.findViewById(com.almetor.platform.R.id.tv_dialog_chat_content);
		switch (type) {
		case 1:// 正常录制
			tv_dialog_chat_content.setText("手指上滑，取消发送");
			tv_dialog_chat_content.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));
			dialog_img
					.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_branch_left_s);
			tv_spk.setText("松开 结束");
			break;
		case 2:// 上滑、取消发送
			tv_dialog_chat_content.setBackgroundColor(getResources().getColor(
					com.almetor.platform.R.color.red));
			tv_dialog_chat_content.setText("松开手指，取消发送");
			dialog_img
					.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_branch_right_straight);
			tv_spk.setText("松开手指，取消发送");
			break;
		default:
			break;
		}

		// Calling show on a dialog that is already visible leaves it on screen, so repeated move
		// events keep one dialog open.
		dialog.show();
	}
}
