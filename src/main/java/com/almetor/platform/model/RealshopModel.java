/*
 * Fetches a page of physical-shop listings near the device and turns a JSON reply into
 * RealShopBean objects. loadRealshopList first starts a location fix through LocationBaiduUtil and
 * waits for it on a Handler. Only when message 1 arrives carrying a CityBean does it build the
 * query and fire an IGetBaseRequest, handing on the listener given to the constructor. analyzeJson
 * works on its own on a reply string and keeps no state between calls.
 */
package com.almetor.platform.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.almetor.platform.entity.CityBean;
import com.almetor.platform.entity.LoadDataBen;
import com.almetor.platform.entity.RealShopBean;
import com.almetor.platform.model.base.IGetBaseRequest;
import com.almetor.platform.model.base.IRequestBasetListener;
import com.almetor.platform.util.LocationBaiduUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	实体店业务层
 */
public class RealshopModel {

	private Context context;
	/**
	 * Passed to each IGetBaseRequest this model creates; the model itself never calls it.
	 */
	private IRequestBasetListener irequestBasetListener;
	
	public RealshopModel(Context context, IRequestBasetListener irequestBasetListener) {
		this.context = context;
		this.irequestBasetListener = irequestBasetListener;		
	}
	
	/**
	 * 默认加载实体店列表
	 * @param start
	 * @param limit
	 * @param loadDataBen 加载数据
	 * @param isrefresh	是否刷新，如果false，则加载更多
	 */
	public void loadRealshopList(final int start, final int limit, final LoadDataBen loadDataBen, boolean isrefresh) {
		//由于改接口需要经纬度参数，所以额外进行定位并解析,然后再进行访问接口
		Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				
				super.handleMessage(msg);
				
				// Only message code 1 is acted on, matching the 1 passed to start below; a null
				// CityBean means no request is sent at all.
				if(msg.what == 1)
				{
					//主线程
					CityBean cityLocation = (CityBean) msg.obj;
					//进行数据请求
					if(cityLocation != null)
					{
						Map<String, String> params = new HashMap<String, String>();
						// Paging values go as decimal strings, e.g. start 20 and limit 10 become
						// "20" and "10".
						params.put("start",start+"");
						params.put("limit", limit+"");
						Log.d("test", start+"::::::"+limit);
						// Each optional string filter is sent only when non-empty, so an empty
						// filter is left out of the request rather than sent blank.
						if (!TextUtils.isEmpty(loadDataBen.getTrade_treecode())) {
							params.put("trade_treecode", loadDataBen.getTrade_treecode());//交易类型代码
						}
						if (!TextUtils.isEmpty(loadDataBen.getArea_treecode())) {
							params.put("area_treecode", loadDataBen.getArea_treecode());//区域类型代码
						}
						if (!TextUtils.isEmpty(loadDataBen.getAuthenticate())) {
							params.put("authenticate", loadDataBen.getAuthenticate());//认证
						}
						if (!TextUtils.isEmpty(loadDataBen.getStart_price())) {
							params.put("start_price", loadDataBen.getStart_price());//起始价格
						}
						if (!TextUtils.isEmpty(loadDataBen.getEnd_price())) {
							params.put("end_price", loadDataBen.getEnd_price());// 结束价格
						}
						
						// favourable is always sent, whatever its value, unlike the string filters
						// around it.
						params.put("favourable", loadDataBen.getFavourable()+"");//优惠
						
						if (!TextUtils.isEmpty(loadDataBen.getStart_cautionmoney())) {
							params.put("start_cautionmoney", loadDataBen.getStart_cautionmoney());//起始保证金
						}
						if (!TextUtils.isEmpty(loadDataBen.getEnd_cautionmoney())) {
							params.put("end_cautionmoney", loadDataBen.getEnd_cautionmoney());//结束保证金
						}
						if (!TextUtils.isEmpty(loadDataBen.getKey())) {
							params.put("key", loadDataBen.getKey());//关键字
						}
						// sort is always present: a null or empty sort is sent as the empty
						// string.
						if (!TextUtils.isEmpty(loadDataBen.getSort())) {
							params.put("sort", loadDataBen.getSort());//排序
						}else {
							params.put("sort", "");//排序
						}
						// A distance of 0 means no distance filter, and the key is omitted.
						if (loadDataBen.getDistance() != 0) {
							params.put("distance", loadDataBen.getDistance()+"");//距离
						}
						String longitude = cityLocation.getLontitude();//得到定位经纬度
						String latitude = cityLocation.getLatitude();
						
						params.put("longitude", longitude);//经度
						params.put("latitude", latitude);//纬度
						
						// The request is built here, inside the handler, because the coordinates
						// exist only once the location message has arrived.
						new IGetBaseRequest(context, irequestBasetListener,
								"https://account.platform.example/Platform-ecommerce/shop/getrealshopList.json",
								params).createHttpTaskNew();
						
					}
				}
			}			
		};
		//执行定位并解析位置
		LocationBaiduUtil.getInstance().initLocation(context.getApplicationContext()).start(handler,1);
		
	}
	
	/**
	 * 解析
	 * @param jsonstr
	 * @return
	 */
	public ArrayList<RealShopBean> analyzeJson(String jsonstr){

		final ArrayList<RealShopBean> arrlist = new ArrayList<RealShopBean>();

		try
		{
			JSONObject obj = new JSONObject(jsonstr);

			// A missing or non-array data key throws JSONException, and the method then returns
			// null rather than an empty list.
			final JSONArray jsonArray = obj.getJSONArray("data");//把data中的内容转化为数组

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject tempJson = jsonArray.optJSONObject(i);
				Gson gson = new Gson();
				final RealShopBean cuinfo = gson.fromJson(tempJson.toString(), new TypeToken<RealShopBean>() {
				}.getType());
				// The path starts as the empty string, so a shop without a usable camera_logo
				// still carries a non-null path.
				cuinfo.setPhoto_path("");
				// getString throws if camera_logo is absent, which aborts the whole parse with
				// null.
				String picpath = tempJson.getString("camera_logo");
				if(!TextUtils.isEmpty(picpath))
				{
					// camera_logo may carry text before its JSON; parsing starts at the first [ if
					// there is one, otherwise at the first {.
					int index = picpath.indexOf("[");
					if(index != -1)
					{
						// Errors in the array form are caught here, so the shop stays in the list
						// with whatever path was set before the error.
						try {
							picpath = picpath.substring(index, picpath.length());
							JSONArray ja = new JSONArray(picpath);
							// Each element overwrites the path, so the last origin wins: for
							// x[{"origin":"a"},{"origin":"b"}] the path ends as b.
							for(int k = 0; k < ja.length(); k++)
							{
								JSONObject jinfo = ja.optJSONObject(k);

								String origin = jinfo.getString("origin");
								cuinfo.setPhoto_path(origin);
							}
						} catch (Exception e) {

						}
					}
					else
					{
						int index2 = picpath.indexOf("{");
						if(index2 != -1)
						{
							// Unlike the array form, a bad object here reaches the outer catch and
							// the whole call returns null.
							JSONObject jo = new JSONObject(picpath.substring(index2));

								String origin = jo.getString("origin");
								cuinfo.setPhoto_path(origin);

						}
					}
					
				}
				arrlist.add(cuinfo);
			
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			return null;
		}

		return arrlist;

	}
	
}
