/*
 * Timer task that answers LocationBaiduUtil's callers from the last saved location. It runs on the
 * timer thread, reads the saved city name and coordinates, and hands the city to the owner's
 * timeoutHandler as code 1. It then cancels the owner's task and timer.
 */
package com.almetor.platform.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;

import com.almetor.platform.database.city.CityDbMgr;
import com.almetor.platform.entity.CityBean;

import java.util.TimerTask;

class LocationTimerTask extends TimerTask {
	

	final LocationBaiduUtil owner;
	LocationTimerTask(LocationBaiduUtil locationBaiduUtil) {
		owner = locationBaiduUtil;
	}

	@Override
	public void run() {
		Log.v("android123", "cwj");
		SharedPreferences spf = owner.context.getSharedPreferences("location", Context.MODE_PRIVATE);
		String cityname = spf.getString("cityname", "重庆市");
		// Missing coordinates come through as empty strings, while a missing city name falls back
		// to "重庆市".
		String latitude = spf.getString("latitude", "");
		String longitude = spf.getString("longitude", "");
		CityBean city = CityDbMgr.getInstance(owner.context).getCity(cityname);
		// A saved name with no row in the city database is sent as null; the callers check for it.
		if (city != null) {
			city.setLatitude(latitude);
			city.setLontitude(longitude);
		}
		Message msg1 = new Message();
		msg1.obj = city;
		msg1.what = 1;
		owner.timeoutHandler.sendMessage(msg1);
		if (owner.mTimerTask != null) {
			owner.mTimerTask.cancel();
		}
		if (owner.mTimer != null) {
			owner.mTimer.cancel();
		}
	}
}
