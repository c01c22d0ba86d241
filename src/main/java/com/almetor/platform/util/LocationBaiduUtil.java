/*
 * Gets a location fix from the Baidu location SDK and turns it into a CityBean for every caller
 * waiting on it. initLocation must run before start, because it sets the context, a new Timer and
 * the LocationClient. start queues the caller's handler and code and starts the client. The
 * listener stops the client after a fix, resolves the city from the city database, saves good
 * fixes to the "location" preferences and answers the queue. timeoutHandler is the other path to
 * an answer; LocationTimerTask feeds it with the last saved city.
 */
package com.almetor.platform.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.almetor.platform.database.city.CityDbMgr;
import com.almetor.platform.entity.CityBean;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LocationBaiduUtil {

	public static LocationBaiduUtil mInstance;
	private LocationClient mLocationClient;
	/** Every caller of start waiting for the next fix, as its handler and code. */
	private final ArrayList<Message> waiting = new ArrayList<Message>();
	Context context;
	Timer mTimer;
	TimerTask mTimerTask;

	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Cancelling the timer and its task first keeps the timeout fallback from firing as
			// well once this fix has arrived.
			if (mTimer != null) {
				mTimer.cancel();
			}
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}
			int type = location.getLocType();
			Log.i("test", "获取区/县信息:" + location.getDistrict() + "获取省份:" + location.getProvince() + "获取街道信息:" + location.getStreet());
			StringBuffer sb = new StringBuffer(256);
			sb.append("time : ");
			sb.append(location.getTime());
			sb.append("\nerror code : ");
			sb.append(location.getLocType());
			sb.append("\nlatitude : ");
			sb.append(location.getLatitude());
			sb.append("\nlontitude : ");
			sb.append(location.getLongitude());
			sb.append("\nradius : ");
			sb.append(location.getRadius());
			if (location.getLocType() == BDLocation.TypeGpsLocation) {
				sb.append("\nBDLocation.TypeGpsLocation");
				sb.append("\nspeed : ");
				sb.append(location.getSpeed());
				sb.append("\nsatellite : ");
				sb.append(location.getSatelliteNumber());
				sb.append("\ndirection : ");
				sb.append("\naddr : ");
				sb.append(location.getAddrStr());
				sb.append(location.getAddrStr() + ">>city:" + location.getCity() + ">>city:" + location.getCityCode());
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				sb.append("\nBDLocation.TypeNetWorkLocation");
				sb.append("\naddr : ");
				sb.append(location.getAddrStr() + ">>city:" + location.getCity() + ">>city:" + location.getCityCode());
				sb.append("\noperationers : ");
			}
			Log.i("BaiduLocationApiDem", sb.toString());

			String cityS = location.getCity();
			// 如果获取到是以市为单位
			if (cityS != null && cityS.length() > 2) {
				cityS = cityS.substring(0, 2);
			}
			CityBean city = CityDbMgr.getInstance(context).getCity(cityS);
			// If the city isn't found, the last saved city name is used, or "重庆市" when none is
			// saved; such a fix is not saved, so the last good location stays. When that name has
			// no row either, the callers get null.
			boolean found = city != null;
			if (city == null) {
				
				String cityname = context.getSharedPreferences("location", Context.MODE_PRIVATE).getString("cityname",  "重庆市");
				Log.e("locationUtil", "定位失败 city == null");
				city = CityDbMgr.getInstance(context).getCity(cityname);
			}
			// Coordinates are kept as strings, so a latitude of 29.5 is stored and sent as "29.5".
			String la = Double.toString(location.getLatitude());
			String lo = Double.toString(location.getLongitude());
			if (city != null) {
				city.setLatitude(la);
				city.setLontitude(lo);
			}
			if (found) {
				SharedPreferences spf = context.getSharedPreferences("location", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = spf.edit();
				editor.putString("cityname", cityS);
				editor.putString("latitude", la);
				editor.putString("longitude", lo);
				editor.commit();
			}
			// Stopping here ends the reports the client would otherwise repeat every 1000 ms, so
			// the client runs only until the first fix.
			stop();
			answer(city);
		}
	}

	/** Sends the city to every waiting caller under its own code from start. */
	private void answer(Object city) {
		for (Message msg : waiting) {
			msg.obj = city;
			msg.sendToTarget();
		}
		waiting.clear();
	}

	public static LocationBaiduUtil getInstance() {
		if (mInstance == null) {
			mInstance = new LocationBaiduUtil();
		}
		return mInstance;
	}

	public LocationBaiduUtil initLocation(Context context) {
		// A fresh Timer is made on every call because a cancelled Timer cannot schedule tasks
		// again, and both the fix listener and the timeout path cancel it.
		mTimer = new Timer(true);
		this.context = context;
		// The client and its listener are created only once, and later calls only replace the
		// context and timer. The options ask for GPS, bd09ll coordinates, an address and a report
		// every 1000 ms.
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(context); // 声明LocationClient类
			MyLocationListener mMyLocationListener = new MyLocationListener();
			mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setCoorType("bd09ll"); // 设置坐标类型
			option.setScanSpan(1000);
			option.setIsNeedAddress(true);// 定位结果包含地址
			mLocationClient.setLocOption(option);
		}
		return mInstance;
	}

	public void start(Handler handler, int what) {
		// Message.obtain binds the code to the caller's handler. If initLocation has not run, the
		// caller is still queued, but this call does not start the client.
		waiting.add(Message.obtain(handler, what));
		if (mLocationClient != null) {
			mLocationClient.start();
		}
	}

	public void stop() {
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that created
	 * the instance. LocationTimerTask posts here from the timer thread, which moves the answer
	 * back onto that looper.
	 */
	Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Code 1 is the timeout from LocationTimerTask; it stops the client and answers the
			// queue with the saved city carried in msg.obj.
			if (msg.what == 1) {
				stop();
				if (mTimerTask != null) {
					mTimerTask.cancel();
				}
				if (mTimer != null) {
					mTimer.cancel();
				}
				answer(msg.obj);
			}
		};
	};

}
