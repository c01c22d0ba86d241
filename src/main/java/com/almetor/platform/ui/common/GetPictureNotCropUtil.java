/*
 * Gets an image file path from the camera or the gallery and passes it to a GetPictureBack.
 * showPicture stores the activity and callback and opens a chooser popup; onClick routes to
 * photograph or sePhoto with null arguments, so those calls reuse the stored fields. Both start an
 * activity for result, and the host must forward its onActivityResult to this same instance. That
 * method resolves a path per request code and calls getBack only when the file exists. Because
 * activity, callback and myUri live in fields, one instance must survive from the launch to the
 * result.
 */
package com.almetor.platform.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.almetor.platform.R;
import com.almetor.platform.ui.image.loadimg.util.PickPhotoUtil;
import com.almetor.platform.util.GetPictureBack;
import com.almetor.platform.util.L;
import com.almetor.platform.util.T;
import com.almetor.platform.widget.ChoosePicturePopupWindow;
import com.almetor.platform.widget.image.ChoosePictures;

import java.io.File;

/**
 * 拍照获取图片
 * 
 * 
 */
public class GetPictureNotCropUtil implements OnClickListener {
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to pick
	 * how the path is resolved.
	 */
	private final int returncodecamera=1001;
	public static final int KITKAT_LESS=1003;
	public static final int KITKAT_ABOVE=11004;
	private final int crop_big_picture=1005;
	/**
	 * Camera output location set by photograph and read back when the camera result arrives.
	 */
	private Uri myUri;
	private Uri myUri2;
	private Activity activity;
	private GetPictureBack getPictureBack;
	private ChoosePicturePopupWindow menuWindow;// 图片选择窗口


	/**
	 * 由view跳转
	 * 
	 * @param activity
	 * @param showView
	 * @param getPictureBack
	 */
	public void showPicture(Activity activity,View showView,GetPictureBack getPictureBack) {
		// These fields are stored so that onClick, which passes nulls, can launch with this
		// activity and callback.
		this.activity=activity;
		this.getPictureBack=getPictureBack;
		menuWindow = new ChoosePicturePopupWindow(activity,this);
		// 显示窗口
		menuWindow.showAtLocation(showView, Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
		menuWindow.update();
	}

	/**
	 * resultCode is not read; each branch decides by whether a usable file path can be found.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case returncodecamera:
			if (myUri != null) {
				if (myUri != null) {
					// The camera result is taken from the file at the stored URI, not from data;
					// if that file is missing, no callback is made.
					File tempFile = ChoosePictures.getFileFromUri(myUri);
					if (tempFile == null || !tempFile.exists()) {
					} else {
						PickPhotoUtil.getInstance();
						PickPhotoUtil.readPictureDegree(tempFile.toString());
						getPictureBack.getBack(tempFile.toString());
					}
				}
			}
			break;
		// API 19 and later: the picker returns a document URI, which ChoosePictures.getPath turns
		// into a file path.
		case KITKAT_ABOVE:
			      if(data!=null){
						Uri uri = data.getData();
						String thePath = ChoosePictures.getPath(activity, uri);
						if (thePath != null) {
							File file = new File(thePath);
							if (file == null) {
								L.i(activity, "文件上传失败，请重新上传！");
							} else if (file.exists()) {
								getPictureBack.getBack(thePath);
							}
						}
			     }
			break;
		// Before API 19: ChoosePictures.selectImage reads the path from the returned intent.
		case KITKAT_LESS:
			      if(data!=null){
					String imagePath = ChoosePictures.selectImage(activity, data);
					if (imagePath != null) {
						File file = new File(imagePath);
						if (file == null) {
							L.i(activity, "文件上传失败，请重新上传！");
						} else if (file.exists()) {
							getPictureBack.getBack(imagePath);
						}
					}
			     }
			break;
		default:
			break;
		}
	}

    @Override
	public void onClick(View v) {
		// The popup is closed before launching, whichever button was pressed.
		if (menuWindow != null)
		menuWindow.dismiss();
		switch (v.getId()) {
		case R.id.pop_take_photo_btn:
			// Null arguments keep the activity and callback stored by showPicture.
			photograph(null, null);
			break;
		case R.id.pop_choose_album_btn:
			sePhoto(null, null);
			break;
		default:
			break;
		}

	}
    /**
	 * 打开相机
	 * 
	 * @param activity
	 * @param getPictureBack
	 */
	public void photograph(Activity activity,GetPictureBack getPictureBack) {
		if (getPictureBack != null){
			this.getPictureBack = getPictureBack;
		}
		if (activity != null){
			this.activity = activity;
		}
		// Each capture gets a new output URI that replaces the old one, so only the latest
		// launch's file is picked up.
		myUri = ChoosePictures.getOutputMediaFileUri();
		ChoosePictures.Opencamera(this.activity,myUri,returncodecamera);
		
	}
	
	
	/**
	 * 相册选择
	 * 
	 * @param activity
	 * @param getPictureBack
	 */
	public void sePhoto(Activity activity,GetPictureBack getPictureBack) {
		
		if (getPictureBack != null){
			this.getPictureBack = getPictureBack;
		}
		if (activity != null){
			this.activity = activity;
		}
		myUri2 = ChoosePictures.getOutputMediaFileUri();
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡时候存在
		// Without mounted external storage, the method shows a toast and opens no picker.
		if (!Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this.activity, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		} else {
			if (sdCardExist) {
				// API 19 is the boundary: older versions use ACTION_GET_CONTENT with KITKAT_LESS,
				// and newer ones use ACTION_OPEN_DOCUMENT with KITKAT_ABOVE, matching the branches
				// in onActivityResult.
				if (Build.VERSION.SDK_INT < 19) {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					this.activity.startActivityForResult(intent, KITKAT_LESS);
				} else {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
					this.activity.startActivityForResult(intent, KITKAT_ABOVE);
				}
			} else {
				T.s(this.activity, "对不起，请先插入SD卡");
			}
		}
	}
}
