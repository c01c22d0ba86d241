/*
 * Records from the microphone into an AMR-NB file under /itel/viceurl/ on external storage. The
 * file is named from the second the instance was created. The calls go in order: construct, start,
 * optionally poll getAmplitude, then stop. deleteOldFile removes the recorded file. The path is
 * fixed when the recorder is built.
 */
package com.im.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;

import com.almetor.platform.util.T;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 功能：录制音频
 */
@SuppressLint("SdCardPath")
public class AudioRecorder {
	/*** 录音源：麦克风 */
	private MediaRecorder mMediaRecorder;
	/**
	 * 8000 Hz is the rate AMR narrowband encodes at.
	 */
	private static int SAMPLE_RATE_IN_HZ = 8000; // 录音的采样频率8000
	/*** 录音文件 */
	private String mPath;
	private String fileName;
	public static final String viceurl = "/itel/viceurl/";
	/**
	 * 构造方法
	 */
	public AudioRecorder() {
		if (null == mMediaRecorder) {
			mMediaRecorder = new MediaRecorder();
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		// The name is "viceurl-" followed by yyyyMMddHHmmss, so two recorders created in the same
		// second write to the same file.
		fileName = "viceurl-" + sdf.format(new Date());
		this.mPath = getSanitizePath();
	}

	/**
	 * Creates the folder if it is missing as a side effect, then returns the .amr path built from
	 * fileName, which must already be set.
	 */
	public String getSanitizePath() {
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + viceurl);
		if (!file.exists()) {
			file.mkdirs();
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ viceurl + fileName + ".amr";
	}

	// 执行删除动作
	public void deleteOldFile() {
		File file = new File(mPath);
		if (file.exists()) {
			file.delete();
		}
	}

	/*** 开始录音 使用amr编码格式 */
	public void start(Context context) throws Exception {
		String state = android.os.Environment.getExternalStorageState();
		// Without mounted storage it shows a toast and returns without recording and without
		// throwing.
		if (!state.equals(android.os.Environment.MEDIA_MOUNTED)) {
			T.s(context, "无SD卡无法发送录音");
			return;
		}
		File file = new File(mPath).getParentFile();
		if (!file.exists() && !file.mkdirs()) {
			throw new IOException("Path to file could not be created");
		}
		// MediaRecorder requires this order: source, then format, encoder, rate and output, then
		// prepare and start; changing it throws IllegalStateException.
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mMediaRecorder.setAudioSamplingRate(SAMPLE_RATE_IN_HZ);// 设置MediaRecorder的采样频率
		mMediaRecorder.setOutputFile(mPath);
		mMediaRecorder.prepare();
		mMediaRecorder.start();
	}

	/*** 停止录音 */
	public void stop() throws Exception {
		// Release frees the recorder, so one instance records once; a new AudioRecorder is needed
		// for the next clip. It runs even when stop throws, as it does for a very short clip.
		try {
			mMediaRecorder.stop();
		} finally {
			mMediaRecorder.release();
		}
	}

	public double getAmplitude() {
		if (mMediaRecorder != null) {
			// getMaxAmplitude returns the peak since the previous call, from 0 to 32767, so
			// polling it gives the current input level.
			return (mMediaRecorder.getMaxAmplitude());
		} else {
			return 0;
		}
	}
}
