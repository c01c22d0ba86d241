/*
 * Loads and changes a shop's discount records and supply entries over HTTP POST, one request per
 * public method. Each method builds a RequestParams body and sends it through a new HttpUtils_2.
 * It keeps the returned HttpHandler in httpHandler, so stopHttp can only stop the most recently
 * started request. A reply counts as successful only when its code is the string "200" and its ret
 * is 0. List lookups report the parsed list, or null, through the inherited OnMessageResponse.
 * getFavorable and the write calls report through the listener passed in, so that listener must
 * not be null.
 */
package com.almetor.platform.model;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.almetor.platform.R;
import com.almetor.platform.entity.FavorableInfo;
import com.almetor.platform.entity.FavorableListInfo;
import com.almetor.platform.entity.GiftSupplyTitles;
import com.almetor.platform.framework.model.AbstractModel;
import com.almetor.platform.framework.model.IBusinessResponseListener;
import com.almetor.platform.util.T;
import com.master.mtutils.HttpUtils_2;
import com.master.mtutils.exception.HttpException;
import com.master.mtutils.http.HttpHandler;
import com.master.mtutils.http.RequestParams;
import com.master.mtutils.http.ResponseInfo;
import com.master.mtutils.http.callback.RequestCallBack;
import com.master.mtutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠
 */
public class FavorableModel extends AbstractModel {

	/**
	 * Used for toasts through T.s and for reading the conn_error string resource inside callbacks,
	 * so it has to stay usable while requests are in flight.
	 */
	private Context context;
	/** 优惠信息bean */
	private FavorableInfo favorableInfo;
	/** 填充优惠信息 */
	private FavorableListInfo info;
	/** 当前网络请求 */
	private HttpHandler httpHandler;
	/** 优惠列表的数据, 返回的数据 */
	private ArrayList<FavorableListInfo> dataList;
	/** 数据填充 */
	private ArrayList<GiftSupplyTitles> supplyGiftsList;
	/** 数据填充 */
	private GiftSupplyTitles supplyGiftListt;

	private GiftSupplyTitles giftSupplyTitles;
	/** 数据填充 */
	private ArrayList<GiftSupplyTitles> giftSupplyTitlesList;

	/**
	 * Pre-creates favorableInfo, supplyGiftListt and an empty giftSupplyTitlesList, so these are
	 * non-null before any reply arrives. dataList and supplyGiftsList stay null until their first
	 * request gets a reply.
	 */
	public FavorableModel(Context context) {
		this.context = context;
		favorableInfo = new FavorableInfo();
		supplyGiftListt = new GiftSupplyTitles();
		giftSupplyTitlesList = new ArrayList<GiftSupplyTitles>();
	}

	/**
	 * Does nothing here; data is loaded through the request methods below, each of which starts
	 * its own request.
	 */
	@Override
	public void fetchData(Object... params) {

	}

	/** 停止 网络连接 */
	public void stopHttp() {
		// httpHandler is null until the first request is sent, so calling this early is a no-op.
		if (httpHandler != null)
			httpHandler.stop();
	}

	/**
	 * 获取优惠列表
	 * 
	 * @param shop_id
	 */
	public void findFavorableList(int shop_id) {
		// A new HttpUtils_2 is made per call, so requests do not share client state beyond the
		// httpHandler field.
		HttpUtils_2 http = new HttpUtils_2();
		RequestParams params = new RequestParams();
		// String concatenation turns the int into decimal text, for example 42 becomes "42".
		params.addBodyParameter("shop_id", "" + shop_id);
		// Overwrites any earlier handler, so an earlier request still running can no longer be
		// stopped through stopHttp.
		httpHandler = http.send(HttpRequest.HttpMethod.POST,
				"https://api.shop.example/Platform-ecommerce/shop/favorableList.json",
				params, new RequestCallBack<String>() {

					// Start and progress events are ignored; only the final success or failure
					// callbacks report anything.
					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Reset on every reply, so an error reply leaves an empty list here while
						// null is what gets reported.
						dataList = new ArrayList<FavorableListInfo>();
						String data = responseInfo.result;
						JSONObject json;
						try {
							// A reply that is not a JSON object, or that lacks code or ret, throws
							// JSONException and falls into the catch branch below.
							json = new JSONObject(data.toString());
							// For example, {"code":"200","ret":0,"data":[...]} takes this branch,
							// while code "500" or ret 1 goes to the toast-and-null branch.
							if (("200").equals(json.getString("code"))
									&& json.getInt("ret") == 0) {
								// The data field is read as text and parsed again as an array; a
								// data value that is not an array throws JSONException and takes
								// the parse-error branch.
								JSONArray jsonArray = new JSONArray(json
										.getString("data"));
								Gson gson = new Gson();
								// The anonymous TypeToken subclass keeps the generic element type
								// that erasure would otherwise lose, so Gson builds
								// FavorableListInfo items rather than maps.
								Type type = new TypeToken<ArrayList<FavorableListInfo>>() {
								}.getType();
								dataList = gson.fromJson(jsonArray.toString(),
										type);// 从Json字符串中解析对象
								// Hands the parsed list to whoever listens through AbstractModel.
								OnMessageResponse(dataList);
								return;
							} else {
								// A server-side rejection shows a toast and then reports null, so
								// listeners must treat null as failure.
								T.s(context, "获取优惠列表失败");
								OnMessageResponse(null);
								return;
							}
						} catch (JSONException e) {
							// A malformed reply is reported the same way as a rejection, with only
							// the toast text differing.
							T.s(context, "获取优惠列表解析错误");
							OnMessageResponse(null);
							return;
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Transport failures show the shared conn_error text; the error and msg
						// arguments are not used.
						T.s(context,
								context.getResources().getString(
										R.string.conn_error));
						OnMessageResponse(null);
						return;
					}
				});
	}

	/**
	 * 根据id获取优惠信息
	 */

	public void getFavorable(
			final IBusinessResponseListener<FavorableInfo> getFavorableInfoListener,
			int id) {
		HttpUtils_2 http = new HttpUtils_2();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", "" + id);
		// a fresh object per lookup, so an error marker never lands on one handed out before
		favorableInfo = new FavorableInfo();
		// Stored like the other requests, so stopHttp stops this lookup only if it is the latest
		// one sent.
		httpHandler = http.send(HttpRequest.HttpMethod.POST,
				"https://api.shop.example/Platform-ecommerce/shop/getFavorableById.json", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String data = responseInfo.result;
						JSONObject json;
						try {
							json = new JSONObject(data.toString());
							if (("200").equals(json.getString("code"))
									&& json.getInt("ret") == 0) {
								Gson gson = new Gson();
								// Replaces the pre-made object with the parsed one, so the object
								// created before sending is handed out only on the error paths.
								favorableInfo = gson.fromJson(
										json.getString("data"),
										FavorableInfo.class);
								getFavorableInfoListener
										.onBusinessResponse(favorableInfo);
								return;
							} else {
								// Errors are not reported as null here. The listener gets an
								// object whose range holds a marker: "get_favorableInfo_error" for
								// a rejected reply, "get_favorableInfo_catch" for an unparseable
								// one, and "conn_error" for a transport failure.
								favorableInfo.setRange("get_favorableInfo_error");
								getFavorableInfoListener
										.onBusinessResponse(favorableInfo);
								return;
							}
						} catch (JSONException e) {
							favorableInfo.setRange("get_favorableInfo_catch");
							getFavorableInfoListener
									.onBusinessResponse(favorableInfo);
							return;
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Same marker scheme as above; listeners must check range for these values
						// before using the object's other fields.
						favorableInfo.setRange("conn_error");
						getFavorableInfoListener
								.onBusinessResponse(favorableInfo);
						return;
					}
				});
	}

	/**
	 * 根据商家id获取供求信息
	 */
	public void getshopProvideByShopId(final IBusinessResponseListener listener,
			Integer shop_id, Integer start, Integer limit) {
		HttpUtils_2 http = new HttpUtils_2();
		RequestParams params = new RequestParams();
		// Integer arguments are concatenated, so a null shop_id, start or limit is sent as the
		// text "null".
		params.addBodyParameter("shop_id", "" + shop_id);
		// shoptype_id and sort are always sent as "0"; only the shop and the paging window vary
		// per call.
		params.addBodyParameter("shoptype_id", "0");
		params.addBodyParameter("sort", "0");
		params.addBodyParameter("start", "" + start);
		params.addBodyParameter("limit", "" + limit);
		httpHandler = http.send(HttpRequest.HttpMethod.POST,
				"https://api.shop.example/Platform-ecommerce/shop/getSupplyByShopId.json", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String data = responseInfo.result.toString();
						JSONObject json;
						try {
							json = new JSONObject(data.toString());
							if (("200").equals(json.getString("code"))
									&& json.getInt("ret") == 0) {
								JSONArray jsonArray = new JSONArray(json
										.getString("data"));
								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<GiftSupplyTitles>>() {
								}.getType();
								// supplyGiftsList is shared with getSupplyFavorableList, so
								// whichever of the two replies arrives last overwrites it.
								supplyGiftsList = new ArrayList<GiftSupplyTitles>();
								supplyGiftsList = gson.fromJson(jsonArray
										.toString(), type);// 从Json字符串中解析对象
								// The result goes through OnMessageResponse; the listener argument
								// of this method is not called on any path.
								OnMessageResponse(supplyGiftsList);
								return;
							} else {
								T.s(context, "获取优惠范围数据失败,请稍后重试");
								OnMessageResponse(null);
								return;
							}
						} catch (JSONException e) {
							T.s(context, "获取优惠范围解析失败，请联系系统管理员");
							OnMessageResponse(null);
							return;
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						T.s(context, context.getResources().getString(
								R.string.conn_error));
						OnMessageResponse(null);
						return;
					}
				});
	}

	/**
	 * 供求信息列表
	 */
	public void getSupplyFavorableList(int shop_id) {
		HttpUtils_2 http = new HttpUtils_2();
		RequestParams params = new RequestParams();
		params.addBodyParameter("shop_id", shop_id + "");
		// Same parsing and reporting as getshopProvideByShopId, but only shop_id is sent, with no
		// type, sort or paging fields.
		httpHandler = http.send(HttpRequest.HttpMethod.POST,
				"https://api.shop.example/Platform-ecommerce//supply/getSupplyListByShopId.json", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String data = responseInfo.result;
						JSONObject json;
						try {
							json = new JSONObject(data.toString());
							if (("200").equals(json.getString("code"))
									&& json.getInt("ret") == 0) {
								JSONArray jsonArray = new JSONArray(json
										.getString("data"));
								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<GiftSupplyTitles>>() {
								}.getType();
								supplyGiftsList = new ArrayList<GiftSupplyTitles>();
								supplyGiftsList = gson.fromJson(jsonArray
										.toString(), type);// 从Json字符串中解析对象
								// Writes the same supplyGiftsList field as getshopProvideByShopId.
								OnMessageResponse(supplyGiftsList);
								return;
							} else {
								T.s(context, "获取优惠范围数据失败,请稍后重试");
								OnMessageResponse(null);
								return;
							}
						} catch (JSONException e) {
							T.s(context, "获取优惠范围解析失败，请联系系统管理员");
							OnMessageResponse(null);
							return;
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						T.s(context, context.getResources().getString(
								R.string.conn_error));
						OnMessageResponse(null);
						return;
					}

				});
	}

	/**
	 * 获取供求信息列表数据
	 * 
	 * @param shop_id
	 *            商户ID
	 * @param user_id
	 *            用户ID
	 * @param start
	 *            起始位置
	 * @param limit
	 *            条数
	 */
	public void getSupplyGiftList(int shop_id, String user_id, int start,
			int limit) {
		HttpUtils_2 http = new HttpUtils_2();
		RequestParams params = new RequestParams();
		params.addBodyParameter("shop_id", "" + shop_id);
		// user_id is added as is, unlike the numeric fields, which are converted to text by
		// concatenation.
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("start", "" + start);
		params.addBodyParameter("limit", "" + limit);
		httpHandler = http.send(HttpRequest.HttpMethod.POST,
				"https://api.shop.example/Platform-ecommerce//supply/getShopSupplysSimple.json", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String data = responseInfo.result;
						JSONObject json;
						try {
							json = new JSONObject(data.toString());
							if (("200").equals(json.getString("code"))
									&& json.getInt("ret") == 0) {
								JSONArray jsonArray = new JSONArray(json
										.getString("data"));
								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<GiftSupplyTitles>>() {
								}.getType();
								// Replaces the list created in the constructor, so a reference
								// obtained earlier keeps the older contents.
								giftSupplyTitlesList = new ArrayList<GiftSupplyTitles>();
								giftSupplyTitlesList = gson.fromJson(jsonArray
										.toString(), type);// 从Json字符串中解析对象
								OnMessageResponse(giftSupplyTitlesList);
								return;
							} else {
								T.s(context, "");
								OnMessageResponse(null);
								return;
							}
						} catch (JSONException e) {
							T.s(context, "");
							OnMessageResponse(null);
							return;
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Failure handling matches the other list calls: a conn_error toast, then
						// a null result.
						T.s(context, context.getResources().getString(
								R.string.conn_error));
						OnMessageResponse(null);
						return;
					}

				});
	}

	/**
	 * 添加优惠信息
	 * 
	 * @param shop_id
	 *            商铺id
	 * @param range
	 *            优惠范围
	 * @param way
	 *            使用方式
	 * @param is_free_ship
	 *            是否包邮 1 包邮 0不包邮
	 * @param only_mermber
	 *            是否只限会员
	 * @param start_time
	 *            开始时间
	 * @param end_time
	 *            结束时间
	 */
	public void addFavorable(final IBusinessResponseListener<String> listener,
			int shop_id, String range, String way, BigDecimal filled,
			String gift_supply_id, String gift_money, int is_free_ship,
			int only_mermber, String start_time, String end_time) {
		HttpUtils_2 http = new HttpUtils_2();

		RequestParams params = new RequestParams();
		// Concatenating with "" turns a null String argument into the text "null"; gift_money is
		// added without this step.
		params.addBodyParameter("shop_id", "" + shop_id);
		params.addBodyParameter("range", "" + range);
		params.addBodyParameter("way", "" + way);
		// The BigDecimal goes out through its toString, for example new BigDecimal("100.50") is
		// sent as "100.50".
		params.addBodyParameter("filled", "" + filled);
		params.addBodyParameter("gift_money", gift_money);
		params.addBodyParameter("gift_supply_id", "" + gift_supply_id);
		params.addBodyParameter("is_free_ship", "" + is_free_ship);
		params.addBodyParameter("only_mermber", "" + only_mermber);
		params.addBodyParameter("start_time", "" + start_time);
		params.addBodyParameter("end_time", "" + end_time);

		// Writes every submitted value to the Android log under the tag AAAA on each call.
		Log.i("AAAA", "shop_id :" + shop_id + " range: " + range + " way: "
				+ way + " filled: " + filled + " gift_supply_id: "
				+ gift_supply_id + " gift_money: " + gift_money
				+ " is_free_ship: " + is_free_ship + " only_mermber: "
				+ only_mermber + " starttime " + start_time + " endtime "
				+ end_time);

		httpHandler = http.send(HttpRequest.HttpMethod.POST,
				"https://api.shop.example/Platform-ecommerce/shop/addfavorable.json", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String data = responseInfo.result;
						JSONObject json;
						try {
							json = new JSONObject(data.toString());
							if (("200").equals(json.getString("code"))
									&& json.getInt("ret") == 0) {
								// Success is reported as the fixed string "add_favorable_success",
								// and every failure path reports null, so a caller can compare
								// against that string.
								listener.onBusinessResponse("add_favorable_success");
								return;
							} else {
								// Rejection shows a toast before the listener receives null.
								T.s(context, "添加优惠信息失败，请稍后重试");
								listener.onBusinessResponse(null);
								return;
							}
						} catch (JSONException e) {
							T.s(context, "添加优惠信息返回数据解析错误");
							listener.onBusinessResponse(null);
							return;
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						T.s(context, context.getResources().getString(
								R.string.conn_error));
						listener.onBusinessResponse(null);
						return;
					}

				});
	}

	/**
	 * 修改优惠信息
	 * 
	 * @param shop_id
	 *            商铺id
	 * @param id
	 *            优惠id
	 * @param range
	 *            优惠范围
	 * @param way
	 *            使用方式
	 * @param gift_money
	 *            优惠券支付金额
	 * @param is_free_ship
	 *            是否包邮 1 包邮 0不包邮
	 * @param only_mermber
	 *            是否只限会员
	 * @param start_time
	 *            开始时间
	 * @param end_time
	 *            结束时间
	 */
	public void editFavorable(final IBusinessResponseListener<String> listener,
			int shop_id, int id, String range, String way, BigDecimal filled,
			String gift_supply_id, String gift_money, int is_free_ship,
			int only_mermber, String start_time, String end_time) {
		// Logs entry under the same AAAA tag used by addFavorable.
		Log.i("AAAA", "进入修改了");
		HttpUtils_2 http = new HttpUtils_2();
		RequestParams params = new RequestParams();
		// The record id is sent in addition to the fields that addFavorable sends.
		params.addBodyParameter("id", "" + id);
		params.addBodyParameter("shop_id", "" + shop_id);
		params.addBodyParameter("range", "" + range);
		params.addBodyParameter("way", "" + way);
		params.addBodyParameter("filled", "" + filled);
		params.addBodyParameter("gift_money", gift_money);
		params.addBodyParameter("gift_supply_id", "" + gift_supply_id);
		params.addBodyParameter("is_free_ship", "" + is_free_ship);
		params.addBodyParameter("only_mermber", "" + only_mermber);
		// start_time and end_time are added as is here, without the "" prefix used for the other
		// String fields.
		params.addBodyParameter("start_time", start_time);
		params.addBodyParameter("end_time", end_time);

		Log.i("AAAA", "id :" + id + " range: " + range + " way: " + way
				+ " filled: " + filled + " gift_supply_id: " + gift_supply_id
				+ " gift_money: " + gift_money + " is_free_ship: "
				+ is_free_ship + " only_mermber: " + only_mermber);

		httpHandler = http.send(HttpRequest.HttpMethod.POST,
				"https://api.shop.example/Platform-ecommerce/shop/editfavorable.json",
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("AAAA", "进入修改onSuccess了");
						String data = responseInfo.result;
						JSONObject json;
						try {
							json = new JSONObject(data.toString());
							if (("200").equals(json.getString("code"))
									&& json.getInt("ret") == 0) {
								// The success marker "update_favorable_success" is delivered
								// before the log line below runs.
								listener.onBusinessResponse("update_favorable_success");
								Log.i("AAAA", "返回修改update_favorable_success了");
								return;
							} else {
								T.s(context, "修改优惠信息失败，请稍后重试");
								listener.onBusinessResponse(null);
								return;
							}
						} catch (JSONException e) {
							// A malformed reply shows its own toast and reports null, as on the
							// rejection path.
							T.s(context, "修改优惠信息解析失败");
							listener.onBusinessResponse(null);
							return;
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						T.s(context, context.getResources().getString(
								R.string.conn_error));
						listener.onBusinessResponse(null);
						return;
					}
				});
	}

	/**
	 * 删除优惠信息
	 * 
	 * @param listener
	 * @param ids
	 */
	public void deleteFavorable(final IBusinessResponseListener<String> listener, String ids) {
		HttpUtils_2 http = new HttpUtils_2();
		RequestParams params = new RequestParams();
		// ids is sent unchanged as one body field, so the caller decides its format.
		params.addBodyParameter("ids", ids);
		httpHandler = http.send(HttpRequest.HttpMethod.POST,
				"https://api.shop.example/Platform-ecommerce/shop/deleteFavorable.json", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String data = responseInfo.result;
						JSONObject json;
						try {
							json = new JSONObject(data.toString());
							if (("200").equals(json.getString("code"))
									&& json.getInt("ret") == 0) {
								// Success is reported as "delete_favorable_success"; every failure
								// path toasts and reports null.
								listener.onBusinessResponse("delete_favorable_success");
								return;
							} else {
								T.s(context, "删除优惠信息失败，请稍后重试");
								listener.onBusinessResponse(null);
								return;
							}
						} catch (JSONException e) {
							T.s(context, "删除优惠信息解析失败");
							listener.onBusinessResponse(null);
							return;
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						T.s(context, context.getResources().getString(
								R.string.conn_error));
						listener.onBusinessResponse(null);
						return;
					}

				});
	}
}
