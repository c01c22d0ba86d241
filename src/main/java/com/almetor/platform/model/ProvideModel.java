/*
 * Builds HTTP requests for supply listings, the shopping cart, collections, shares and reviews,
 * and parses the JSON replies into entity beans. Each sender fills a parameter set, often adding
 * the logged-in user and shop ids from LoginModel. It then hands the set and an endpoint to a new
 * IGetBaseRequest, together with the context and listener kept from the constructor, so the reply
 * goes to that listener and not to the caller. Listing and publishing first wait for a location
 * fix through a Handler and send only after it arrives. The parsing methods work only on the text
 * they are given and use neither field.
 */
package com.almetor.platform.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.almetor.platform.entity.AppraiseListEntity;
import com.almetor.platform.entity.CityBean;
import com.almetor.platform.entity.FavorableListInfo;
import com.almetor.platform.entity.FileUtilBean;
import com.almetor.platform.entity.LoadDataBen;
import com.almetor.platform.entity.ProvideBean;
import com.almetor.platform.entity.ProvideShopBean;
import com.almetor.platform.entity.ShopInfo;
import com.almetor.platform.entity.UserInfo;
import com.almetor.platform.model.base.IGetBaseRequest;
import com.almetor.platform.model.base.IRequestBasetListener;
import com.almetor.platform.protocol.Protocol;
import com.almetor.platform.util.LocationBaiduUtil;
import com.master.mtutils.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 供应
 * 
 */

public class ProvideModel {
	/**
	 * Passed to every IGetBaseRequest and LoginModel lookup. Its application context is also used
	 * to start location.
	 */
	private Context context;
	/**
	 * Receives the outcome of every request this model starts. No method here returns server data
	 * directly.
	 */
	private IRequestBasetListener irequestBasetListener;

	/**
	 * Both values are stored as given and shared by every request the instance sends.
	 */
	public ProvideModel(Context context,
			IRequestBasetListener irequestBasetListener) {
		this.context = context;
		this.irequestBasetListener = irequestBasetListener;
	}

	/**
	 * 
	 * @param start
	 *            开始页
	 * @param limit
	 *            显示多少条数据
	 * @param loadDataBen
	 *            条件
	 */
	public void loadProvideList(final int start, final int limit,
			final LoadDataBen loadDataBen) {

		// The no-argument Handler binds to the calling thread's Looper, so this method must run on
		// a thread that has one, such as the main thread. The request is built inside the handler
		// because it needs the location result.
		Handler timeHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Acts only on messages whose what is 1, the same value passed to start below.
				if (msg.what == 1) {
					CityBean cityBean = (CityBean) msg.obj;
					Map<String, String> params = new HashMap<String, String>();
					// With a null CityBean, no parameters are built and no request is sent.
					if (cityBean != null) {
						params.put("start", start + "");
						params.put("limit", limit + "");
						// TextUtils.isEmpty is true for both null and "", so unset filters are
						// left out of the query rather than sent blank.
						if (!TextUtils.isEmpty(loadDataBen.getTrade_treecode())) {
							params.put("trade_treecode",
									loadDataBen.getTrade_treecode());
						}

						// A chosen area wins. Otherwise the located city's treecode is used, so a
						// search with no area set is scoped to where the device is.
						if (!TextUtils.isEmpty(loadDataBen.getArea_treecode())) {
							params.put("area_treecode",
									loadDataBen.getArea_treecode());
						} else {
							params.put("area_treecode", cityBean.getTreecode());
						}
						if (!TextUtils.isEmpty(loadDataBen.getAuthenticate())) {
							params.put("authenticate",
									loadDataBen.getAuthenticate());
						}

						if (!TextUtils.isEmpty(loadDataBen.getStart_price())) {
							params.put("start_price",
									loadDataBen.getStart_price());
						}

						if (!TextUtils.isEmpty(loadDataBen.getEnd_price())) {
							params.put("end_price", loadDataBen.getEnd_price());
						}

						if (!TextUtils.isEmpty(loadDataBen
								.getStart_cautionmoney())) {
							params.put("start_cautionmoney",
									loadDataBen.getStart_cautionmoney());
						}
						if (!TextUtils.isEmpty(loadDataBen
								.getEnd_cautionmoney())) {
							params.put("end_cautionmoney",
									loadDataBen.getEnd_cautionmoney());
						}
						if (!TextUtils.isEmpty(loadDataBen.getKey())) {
							params.put("key", loadDataBen.getKey());

						}
						// A distance of 0 means no distance filter and the key is omitted.
						// Favourable, in contrast, is always sent.
						if (loadDataBen.getDistance() != 0) {
							params.put("distance", loadDataBen.getDistance()
									+ "");
						}

						params.put("favourable", loadDataBen.getFavourable()
								+ "");
						// The location's coordinates are always sent, whatever filters are set,
						// along with the area fallback above.
						String longitude = cityBean.getLontitude();// 经度
						String latitude = cityBean.getLatitude();// 纬度
						params.put("longitude", longitude);
						params.put("latitude", latitude);

						// Concatenating turns a null sort into the text "null". That case and the
						// empty case both fall back to "0", so the server always gets a sort
						// value.
						String sort = loadDataBen.getSort() + "";

						if (TextUtils.isEmpty(sort)) {
							params.put("sort", "0");
						} else if (sort.equals("null")) {
							params.put("sort", "0");
						} else {
							params.put("sort", sort);
						}
						// Unlike the other senders, this one passes a plain String map and calls
						// createHttpTaskNew.
						new IGetBaseRequest(context, irequestBasetListener,
								"https://account.shop.example/Platform-ecommerce/supply/getSupplyList.json", params)
								.createHttpTaskNew();
					}
				}
			}
		};
		// Starts locating with the handler above; the method returns before the list request
		// exists.
		LocationBaiduUtil.getInstance().initLocation(context.getApplicationContext()).start(timeHandler,1);

	}

	/**
	 * Publishes a supply when type is 0 and edits one otherwise. The id is added only when type is
	 * exactly 1, so any other non-zero type reaches the edit endpoint without an id. Shop and user
	 * values come from the login store.
	 */
	public void sendData(final int type, int provideID, String title,
			String memo, String buy_address, String phone, String oldornew,
			String buyway, String trade_id, String trade_name,
			String shoptype_id, String photo_path, String rules,
			String area_id, String area_name, String trade_treecode,
			String area_treecode) {

		ShopInfo shopInfo = LoginModel.getLoginShopInfo(context);
		UserInfo userInfo = LoginModel.getLoginUserInfo(context);

		// Final, so the handler can add the coordinates to this same set once the location
		// arrives. All other fields are set now.
		final RequestParams params = new RequestParams();

		if (type == 1) {
			params.addBodyParameter("id", "" + provideID);
		}

		// The shop and user objects from LoginModel are dereferenced directly, so this path
		// assumes someone is logged in.
		params.addBodyParameter("shop_id", "" + shopInfo.getShopId()); // 公司id
		params.addBodyParameter("shop_title", shopInfo.getTitle()); // 公司名稱
		params.addBodyParameter("user_id", "" + userInfo.getUserId());
		params.addBodyParameter("itel", userInfo.getItel());

		params.addBodyParameter("title", title); // 标题
		params.addBodyParameter("memo", memo); // 描述
		params.addBodyParameter("buy_address", buy_address);// 采购地址
		params.addBodyParameter("phone", phone); // 联系电话
		params.addBodyParameter("oldornew", oldornew); // 新旧程度
		params.addBodyParameter("buyway", buyway);
		params.addBodyParameter("trade_id", trade_id); // 供应大类ID

		params.addBodyParameter("trade_name", trade_name); // 供应大类名称

		params.addBodyParameter("area_id", area_id);

		params.addBodyParameter("area_name", area_name);

		params.addBodyParameter("shoptype_id", shoptype_id);
		params.addBodyParameter("photo_path", photo_path);
		params.addBodyParameter("rules", rules); // 规则
		params.addBodyParameter("trade_treecode", trade_treecode);
		params.addBodyParameter("area_treecode", area_treecode);

		// Binds to the calling thread's Looper, like the handler in loadProvideList, so this call
		// also needs a Looper thread.
		Handler timeHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					CityBean cityBean = (CityBean) msg.obj;
					if (cityBean != null) {
						// The same device coordinates are sent both as the listing position and as
						// the purchase-address position. No coordinate is derived from
						// buy_address.
						params.addBodyParameter("longitude", cityBean.getLontitude()); // 经度
						params.addBodyParameter("latitude", cityBean.getLatitude()); // 纬度
						params.addBodyParameter("buylongitude",
								cityBean.getLontitude()); // 采购地址经度
						params.addBodyParameter("buylatitude",
								cityBean.getLatitude()); // 采购地址纬度
						// The choice of endpoint is made only after the location arrives. If the
						// CityBean is null, neither publish nor edit is sent.
						if (type == 0) {
							new IGetBaseRequest(context,
									irequestBasetListener,
									"https://account.shop.example/Platform-ecommerce/supply/sendsupply.json", params)
									.createHttpTask();
						} else {
							new IGetBaseRequest(context,
									irequestBasetListener,
									"https://account.shop.example/Platform-ecommerce/supply/editMeSupply.json", params)
									.createHttpTask();

						}
					}

				}
			}

		};

		LocationBaiduUtil.getInstance().initLocation(context.getApplicationContext()).start(timeHandler,1);

	}

	/**
	 * 解析供应列表
	 * 
	 * @param jsonstr
	 * @param width
	 * @return
	 */
	public ArrayList<ProvideBean> analyzeJson(String jsonstr, int width) {
		// A null input returns null. Any other input returns a list, empty or partial when the
		// JSON fails to parse.
		ArrayList<ProvideBean> arrlist = null;
		if (jsonstr == null) {
			return null;
		} else {
			arrlist = new ArrayList<ProvideBean>();
			try {
				// A JSONException anywhere stops the loop. The items added before it are kept and
				// returned.
				JSONObject jsonObject = new JSONObject(jsonstr);
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject tempJson = jsonArray.optJSONObject(i);
					// A fresh Gson and TypeToken are made per item. Gson fills the bean's fields
					// from matching JSON keys, then the photo fields are set by hand.
					Gson gson = new Gson();
					Type type = new TypeToken<ProvideBean>() {
					}.getType();

					ProvideBean cuinfo = gson.fromJson(tempJson.toString(),
							type);

					// A missing or null photo_path adds the bean with no photo or size data.
					if (tempJson.isNull("photo_path")) {
						arrlist.add(cuinfo);
					} else {
						// photo_path holds a JSON array encoded as a string, so it is read as text
						// and parsed a second time.
						String pp = tempJson.getString("photo_path");
						JSONArray ja = new JSONArray(pp);
						double ratio = 0;
						// only the first photo is used
						if (ja.length() > 0) {
							// Only the first photo sets thumbnail and original paths. An empty
							// array leaves them unset and the ratio at 0.
							JSONObject tj = ja.optJSONObject(0);
							String thumb = tj.getString("thumb");
							cuinfo.setSmall_photo_path(thumb);
							cuinfo.setOriginal_path(tj.getString("origin"));
							// With no heightWidthRatio, the ratio stays 0. An unparsable value is
							// also swallowed and leaves it at 0.
							if (tj.isNull("heightWidthRatio")) {

							} else {
								String heightWidthRatio = tj
										.getString("heightWidthRatio");
								try {
									ratio = Double.parseDouble(heightWidthRatio);
								} catch (Exception e) {

								}
							}
						}
						// Size is set only when both the width and the ratio are non-zero. The
						// height is ratio times width, truncated: for example, width 360 and ratio
						// 1.5 give height 540, and ratio 0.333 gives 119.88, stored as 119.
						if (width != 0 && ratio != 0) {
							cuinfo.setWidth(width);
							cuinfo.setHeight(new Double(ratio * width).intValue());
						}
						arrlist.add(cuinfo);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return arrlist;
		}
	}

	/**
	 * Sends only the id. The reply is meant for analyzeSupplyDetail, analyzeSupplyDetailShop,
	 * getRuleList and analyzeFileUtilBean, which all read data.supply or data.shop.
	 */
	public void getSupplyDetail(String supply_id) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("supply_id", supply_id);
		new IGetBaseRequest(context, irequestBasetListener,
				"https://account.shop.example/Platform-ecommerce/supply/getSupplyDetail.json", params).createHttpTask();
	}

	/**
	 * The reply shape read by the ...Update parsers has photo_path and ruleList directly under
	 * data.
	 */
	public void getSupplyInfo(String supply_id) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("supply_id", supply_id);
		new IGetBaseRequest(context, irequestBasetListener,
				"https://account.shop.example/Platform-ecommerce/supply/getSupplyInfo.json", params).createHttpTask();
	}

	/**
	 * 解析数据
	 * 
	 * @param jsonStr
	 * @return
	 */
	public ProvideBean analyzeSupplyDetail(String jsonStr) {
		// Empty or null input returns null, as does any JSONException, even after the bean was
		// partly filled.
		ProvideBean bean = null;
		if (TextUtils.isEmpty(jsonStr)) {
			return bean;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// The reply is nested as data.supply, and data also carries favorableList.
			JSONObject jsonObjectdata = new JSONObject(
					jsonObject.getString("data"));
			JSONObject jsonObjectsupply = new JSONObject(
					jsonObjectdata.getString("supply"));
			Gson gson = new Gson();
			Type type = new TypeToken<ProvideBean>() {
			}.getType();
			bean = gson.fromJson(jsonObjectsupply.toString(), type);
			String origin = "";
			String small_photo_path = "";
			String large_photo_path = "";
			String middle_photo_path = "";
			String pp = jsonObjectsupply.getString("photo_path");
			JSONArray ja = new JSONArray(pp);
			// Each photo size is joined into its own string with a trailing comma after every
			// entry: photos a and b give "a,b,". Any missing size key throws and the method
			// returns null.
			for (int k = 0; k < ja.length(); k++) {
				JSONObject tj = ja.optJSONObject(k);
				origin = origin + tj.getString("origin") + ",";

				small_photo_path = small_photo_path + tj.getString("thumb")
						+ ",";
				large_photo_path = large_photo_path + tj.getString("big") + ",";
				middle_photo_path = middle_photo_path + tj.getString("medium")
						+ ",";
			}

			// With an empty photo array, all four paths are set to "".
			bean.setOriginal_path(origin);
			bean.setSmall_photo_path(small_photo_path);
			bean.setLarge_photo_path(large_photo_path);
			bean.setMiddle_photo_path(middle_photo_path);

			// A missing favorableList throws and makes the whole result null, even when the supply
			// parsed.
			JSONArray favorableArray = jsonObjectdata
					.getJSONArray("favorableList");
			Gson gson2 = new Gson();
			Type type2 = new TypeToken<ArrayList<FavorableListInfo>>() {
			}.getType();

			ArrayList<FavorableListInfo> DataList = gson2.fromJson(
					favorableArray.toString(), type2);

			bean.setDataList(DataList);

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return bean;
	}

	/**
	 * 解析要更新的数据
	 * 
	 * @param jsonStr
	 * @return
	 */
	public ProvideBean analyzeSupplyDetailUpdate(String jsonStr) {
		// Same as analyzeSupplyDetail but read from data itself, and only original and thumbnail
		// paths are joined. No favorable list is read.
		ProvideBean bean = null;
		if (TextUtils.isEmpty(jsonStr)) {
			return bean;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONObject jsonObjectdata = new JSONObject(
					jsonObject.getString("data"));
			Gson gson = new Gson();
			Type type = new TypeToken<ProvideBean>() {
			}.getType();
			bean = gson.fromJson(jsonObjectdata.toString(), type);
			String origin = "";
			String small_photo_path = "";
			String pp = jsonObjectdata.getString("photo_path");
			JSONArray ja = new JSONArray(pp);
			for (int k = 0; k < ja.length(); k++) {
				JSONObject tj = ja.optJSONObject(k);
				origin = origin + tj.getString("origin") + ",";

				small_photo_path = small_photo_path + tj.getString("thumb") + ",";
			}

			bean.setOriginal_path(origin);
			bean.setSmall_photo_path(small_photo_path);

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return bean;
	}

	/**
	 * 获取评论列表
	 * 
	 * @param jsonStr
	 * @return
	 */
	public ArrayList<AppraiseListEntity> getAppraiseListEntity(String jsonStr) {
		// Never returns null. A parse failure returns the entries gathered so far.
		ArrayList<AppraiseListEntity> arrayList = new ArrayList<AppraiseListEntity>();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// Reads data.appraiseList. getAppraiseListEntity2 reads the same entries from data as
			// a bare array.
			JSONObject jo = new JSONObject(jsonObject.getString("data"));
			JSONArray ja = new JSONArray(jo.getString("appraiseList"));
			for (int k = 0; k < ja.length(); k++) {
				JSONObject tj = ja.optJSONObject(k);
				Gson gson = new Gson();
				Type type = new TypeToken<AppraiseListEntity>() {
				}.getType();
				AppraiseListEntity ale = gson.fromJson(tj.toString(), type);
				// getString throws when imageurl is absent, which ends the loop. An empty string
				// skips the image join and keeps the Gson value.
				String imageurl = tj.getString("imageurl");
				if (!TextUtils.isEmpty(imageurl)) {
					JSONArray ja2 = new JSONArray(imageurl);
					String imguri = "";
					// Thumbnails are joined with a trailing comma: two images x and y give "x,y,".
					for (int j = 0; j < ja2.length(); j++) {
						JSONObject tj2 = ja2.optJSONObject(j);
						String thumb = tj2.getString("thumb");
						imguri = imguri + thumb + ",";
					}
					ale.setImageurl(imguri);
				}
				arrayList.add(ale);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arrayList;
	}

	/**
	 * 获取评论列表
	 * 
	 * @param jsonStr
	 * @return
	 */
	public ArrayList<AppraiseListEntity> getAppraiseListEntity2(String jsonStr) {
		// Same per-entry handling as getAppraiseListEntity, but data must itself be an array.
		ArrayList<AppraiseListEntity> arrayList = new ArrayList<AppraiseListEntity>();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray ja = new JSONArray(jsonObject.getString("data"));
			for (int k = 0; k < ja.length(); k++) {
				JSONObject tj = ja.optJSONObject(k);
				Gson gson = new Gson();
				Type type = new TypeToken<AppraiseListEntity>() {
				}.getType();
				AppraiseListEntity ale = gson.fromJson(tj.toString(), type);
				String imageurl = tj.getString("imageurl");
				if (!TextUtils.isEmpty(imageurl)) {
					JSONArray ja2 = new JSONArray(imageurl);
					String imguri = "";
					for (int j = 0; j < ja2.length(); j++) {
						JSONObject tj2 = ja2.optJSONObject(j);
						String thumb = tj2.getString("thumb");
						imguri = imguri + thumb + ",";
					}
					ale.setImageurl(imguri);
				}
				arrayList.add(ale);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arrayList;
	}

	/**
	 * 解析供需下载图片
	 * 
	 * @param json
	 * @return
	 */
	public ArrayList<FileUtilBean> analyzeFileUtilBean(String json) {
		// Returns one bean per photo of data.supply, or the beans made before a parse error.
		ArrayList<FileUtilBean> arrayList = new ArrayList<FileUtilBean>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject jsonObjectdata = new JSONObject(
					jsonObject.getString("data"));

			JSONObject jsonObjectsupply = new JSONObject(
					jsonObjectdata.getString("supply"));
			String pp = jsonObjectsupply.getString("photo_path");
			JSONArray ja = new JSONArray(pp);
			for (int k = 0; k < ja.length(); k++) {
				// Each bean keeps the photo's full JSON text, its position in the array and its
				// thumbnail. The index follows array order starting at 0.
				FileUtilBean fub = new FileUtilBean();
				JSONObject tj = ja.optJSONObject(k);
				fub.setDataStr(tj.toString());
				fub.setIndex(k);
				String thumb = tj.getString("thumb");
				fub.setThumb(thumb);
				arrayList.add(fub);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arrayList;
	}

	/**
	 * 解析供需更新图片
	 * 
	 * @param json
	 * @return
	 */
	public ArrayList<FileUtilBean> analyzeFileUtilBeanUpdate(String json) {
		// Same as analyzeFileUtilBean, but photo_path is read straight under data, as in the
		// update reply.
		ArrayList<FileUtilBean> arrayList = new ArrayList<FileUtilBean>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject jsonObjectdata = new JSONObject(
					jsonObject.getString("data"));

			String pp = jsonObjectdata.getString("photo_path");
			JSONArray ja = new JSONArray(pp);
			for (int k = 0; k < ja.length(); k++) {
				FileUtilBean fub = new FileUtilBean();
				JSONObject tj = ja.optJSONObject(k);
				fub.setDataStr(tj.toString());
				fub.setIndex(k);
				String thumb = tj.getString("thumb");
				fub.setThumb(thumb);
				arrayList.add(fub);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arrayList;
	}

	/**
	 * 获取数据集合
	 * 
	 * @param jsonStr
	 * @return
	 */
	public JSONArray getRuleList(String jsonStr) {
		// Returns null for empty input, and on any parse error or missing key.
		JSONArray array = null;
		if (TextUtils.isEmpty(jsonStr)) {
			return array;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONObject jsonObjectdata = new JSONObject(
					jsonObject.getString("data"));
			JSONObject jsonObjectsupply = new JSONObject(
					jsonObjectdata.getString("supply"));
			// The raw array is returned unparsed, so the caller reads each rule's fields.
			array = jsonObjectsupply.getJSONArray("ruleList");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * 获取数据集合(更新)
	 * 
	 * @param jsonStr
	 * @return
	 */
	public JSONArray getRuleListUpdate(String jsonStr) {
		JSONArray array = null;
		if (TextUtils.isEmpty(jsonStr)) {
			return array;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONObject jsonObjectdata = new JSONObject(
					jsonObject.getString("data"));
			// Read from data directly, matching the update reply shape.
			array = jsonObjectdata.getJSONArray("ruleList");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * 解析企业数据
	 * 
	 * @param jsonStr
	 * @return
	 */
	public ProvideShopBean analyzeSupplyDetailShop(String jsonStr) {
		// Parses the shop section, data.shop, of the same detail reply. Returns null on empty
		// input or error.
		ProvideShopBean bean = null;
		if (TextUtils.isEmpty(jsonStr)) {
			return bean;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONObject jsonObjectdata = new JSONObject(
					jsonObject.getString("data"));
			JSONObject jsonObjectsupply = new JSONObject(
					jsonObjectdata.getString("shop"));
			Gson gson = new Gson();
			Type type = new TypeToken<ProvideShopBean>() {
			}.getType();
			bean = gson.fromJson(jsonObjectsupply.toString(), type);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return bean;
	}

	/**
	 * 加入购物车
	 * 
	 * @param supply_rule_id
	 *            商品规则ID
	 * @param rules
	 *            规则【显示规则】
	 * @param buy_quantity
	 *            购买数量
	 * @param buy_price
	 *            购买时的价格
	 */
	public void getAddshopping(String shop_id, String shop_title,
			String supply_id, String supply_title, String supply_rule_id,
			String rules, String buy_quantity, String buy_price) {
		// The user comes from the login store; all other values come from the caller unchanged.
		RequestParams params = new RequestParams();

		UserInfo userInfo = LoginModel.getLoginUserInfo(context);

		params.addBodyParameter("user_id", userInfo.getUserId() + "");
		params.addBodyParameter("shop_id", shop_id);
		params.addBodyParameter("shop_title", shop_title);

		params.addBodyParameter("supply_id", supply_id);
		params.addBodyParameter("supply_title", supply_title);

		params.addBodyParameter("supply_rule_id", supply_rule_id);
		params.addBodyParameter("rules", rules);
		params.addBodyParameter("buy_quantity", buy_quantity);
		params.addBodyParameter("buy_price", buy_price);
		new IGetBaseRequest(context, irequestBasetListener,
				"https://account.shop.example/Platform-ecommerce/order/addshoppingCart.json", params).createHttpTask();
	}

	/**
	 * 编辑加入购物车
	 * 
	 * @param shopping_cart_merchandise_id
	 *            购物车商品ID
	 * @param supply_rule_id
	 *            商品规则ID
	 * @param rules
	 *            规则【显示规则】
	 * @param buy_quantity
	 *            购买数量
	 * @param buy_price
	 *            购买时的价格
	 */
	public void updateShoppingCartMerchandise(
			String shopping_cart_merchandise_id, String supply_rule_id,
			String rules, String buy_quantity, String buy_price) {
		// Identifies the cart row only by its own id and sends no user or shop id.
		RequestParams params = new RequestParams();
		params.addBodyParameter("shopping_cart_merchandise_id",
				shopping_cart_merchandise_id);
		params.addBodyParameter("supply_rule_id", supply_rule_id);
		params.addBodyParameter("rules", rules);
		params.addBodyParameter("buy_quantity", buy_quantity);
		params.addBodyParameter("buy_price", buy_price);
		new IGetBaseRequest(context, irequestBasetListener,
				"https://account.shop.example/Platform-ecommerce/order/updateShoppingCartMerchandise.json", params)
				.createHttpTask();
	}

	/**
	 * 我的供应列表
	 * 
	 * @param start
	 *            开始页
	 * @param limit
	 *            显示多少条数据
	 */
	public void getMyProvideArraylist(String start, String limit) {
		// Paging values are passed through as strings without checks.
		RequestParams params = new RequestParams();

		UserInfo userInfo = LoginModel.getLoginUserInfo(context);
		ShopInfo shopInfo = LoginModel.getLoginShopInfo(context);
		params.addBodyParameter("user_id", "" + userInfo.getUserId());
		params.addBodyParameter("shop_id", "" + shopInfo.getShopId());
		params.addBodyParameter("start", start);
		params.addBodyParameter("limit", limit);
		new IGetBaseRequest(context, irequestBasetListener,
				"https://account.shop.example/Platform-ecommerce/supply/getSupplyListByShopId.json", params)
				.createHttpTask();
	}

	/**
	 * 供應置頂撤销
	 * 
	 * @param supply_id
	 * @param isrecommend
	 *            1-置顶；0--撤销
	 */
	public void setProvideIsrecommend(String supply_id, String isrecommend) {
		// The user and shop ids from the login store go with the supply id.
		RequestParams params = new RequestParams();

		UserInfo userInfo = LoginModel.getLoginUserInfo(context);
		ShopInfo shopInfo = LoginModel.getLoginShopInfo(context);
		params.addBodyParameter("user_id", "" + userInfo.getUserId());
		params.addBodyParameter("shop_id", "" + shopInfo.getShopId());
		params.addBodyParameter("supply_id", supply_id);
		params.addBodyParameter("isrecommend", isrecommend);
		new IGetBaseRequest(context, irequestBasetListener,
				"https://account.shop.example/Platform-ecommerce/supply/recommendSupplyById.json", params)
				.createHttpTask();
	}

	/**
	 * 供应打折
	 * 
	 * @param supply_id
	 *            产品ID
	 * @param isdiscounts
	 *            是否打折 0-正常、1-打折
	 * @param discounts
	 *            折扣值：5=5折
	 */
	public void setProvideDiscount(String supply_id, String isdiscounts,
			String discounts) {
		// Sent with the current user and shop ids. The discount values are forwarded unchecked.
		RequestParams params = new RequestParams();

		UserInfo userInfo = LoginModel.getLoginUserInfo(context);
		ShopInfo shopInfo = LoginModel.getLoginShopInfo(context);
		params.addBodyParameter("user_id", "" + userInfo.getUserId());
		params.addBodyParameter("shop_id", "" + shopInfo.getShopId());
		params.addBodyParameter("supply_id", supply_id);
		params.addBodyParameter("isdiscounts", isdiscounts);
		params.addBodyParameter("discounts", discounts);
		new IGetBaseRequest(context, irequestBasetListener,
				"https://account.shop.example/Platform-ecommerce/supply/setDiscount.json", params).createHttpTask();
	}

	public ProvideBean analyzeCuxiaoJson(String jsonstr) {
		// A null input returns null. Otherwise a bean is always returned: a blank one if parsing
		// fails before Gson runs, or a partly filled one if it fails after.
		ProvideBean provideBean = null;
		if (jsonstr == null) {
			return null;
		} else {
			provideBean = new ProvideBean();
			try {
				JSONObject jsonObject = new JSONObject(jsonstr);
				JSONObject jsonObject2 = new JSONObject(
						jsonObject.getString("data"));
				Gson gson = new Gson();
				Type type = new TypeToken<ProvideBean>() {
				}.getType();
				provideBean = gson.fromJson(jsonObject2.toString(), type);

				String pp = jsonObject2.getString("photo_path");
				JSONArray ja = new JSONArray(pp);
				// Each pass overwrites the thumbnail, so the last photo's thumb remains. This
				// differs from analyzeJson, which uses the first.
				for (int k = 0; k < ja.length(); k++) {
					JSONObject tj = ja.optJSONObject(k);
					String thumb = tj.getString("thumb");
					provideBean.setSmall_photo_path(thumb);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return provideBean;
		}

	}

	/**
	 * 根据ID删除供应或者需求信息(这里应用在供应中)
	 * 
	 * @param supply_id
	 * @param state
	 */
	public void deleteprovide(String supply_id, String state) {
		// Only the user id and the caller's state go with the supply id; no shop id is sent.
		RequestParams params = new RequestParams();

		UserInfo userInfo = LoginModel.getLoginUserInfo(context);
		params.addBodyParameter("user_id", "" + userInfo.getUserId());
		params.addBodyParameter("supply_id", supply_id);
		params.addBodyParameter("state", state);
		new IGetBaseRequest(context, irequestBasetListener,
				"https://account.shop.example/Platform-ecommerce/supply/deleteSupplyById.json", params).createHttpTask();
	}

	/**
	 * 供应或者需求已删除的列表(应用在供应的列表中)
	 * 
	 * @param start
	 *            开始页
	 * @param limit
	 *            显示多少条数据
	 */
	public void getSupplyAlreadyDelete(String start, String limit) {
		// Uses the same parameters as getMyProvideArraylist, sent to the endpoint for deleted
		// entries.
		RequestParams params = new RequestParams();

		UserInfo userInfo = LoginModel.getLoginUserInfo(context);
		ShopInfo shopInfo = LoginModel.getLoginShopInfo(context);
		params.addBodyParameter("user_id", "" + userInfo.getUserId());
		params.addBodyParameter("shop_id", "" + shopInfo.getShopId());
		params.addBodyParameter("start", start);
		params.addBodyParameter("limit", limit);
		new IGetBaseRequest(context, irequestBasetListener,
				"https://account.shop.example/Platform-ecommerce/supply/getSupplyAlreadyDelete.json", params)
				.createHttpTask();
	}

	/**
	 * 分享链接
	 * 
	 * @param supply_id
	 */
	public void setsupplylink(String supply_id) {
		// Sends only the supply id.
		RequestParams params = new RequestParams();
		params.addBodyParameter("supply_id", supply_id);
		new IGetBaseRequest(context, irequestBasetListener,
				"https://account.shop.example/Platform-ecommerce/share/supply/link.json", params).createHttpTask();
	}

	/**
	 * 添加收藏(立即收藏)
	 * 
	 * @param supply_id
	 *            产品ID
	 */
	public void addCollect(String supply_id) {
		// The supply id is sent under the key product_id, with a fixed type of "01".
		RequestParams params = new RequestParams();
		UserInfo userInfo = LoginModel.getLoginUserInfo(context);

		params.addBodyParameter("product_id", supply_id);
		params.addBodyParameter("user_id", "" + userInfo.getUserId());
		params.addBodyParameter("type", "01");
		new IGetBaseRequest(context, irequestBasetListener,
				"https://account.shop.example/Platform-ecommerce/col/addCollect.json", params).createHttpTask();
	}

	/**
	 * 取消收藏(取消收藏)
	 * 
	 * @param supply_id
	 *            产品ID
	 */
	public void cancelCollect(String supply_id) {
		// Uses the same keys and fixed type as addCollect, so a cancel addresses what addCollect
		// created.
		RequestParams params = new RequestParams();
		UserInfo userInfo = LoginModel.getLoginUserInfo(context);

		params.addBodyParameter("product_id", supply_id);
		params.addBodyParameter("user_id", "" + userInfo.getUserId());
		params.addBodyParameter("type", "01");
		new IGetBaseRequest(context, irequestBasetListener,
				"https://account.shop.example/Platform-ecommerce/col/cancelCollect.json", params).createHttpTask();
	}

	/**
	 * 获取供应列表
	 * 
	 * @param start
	 * @param limit
	 */
	public void getCameraSupplyList(String start, String limit) {
		// The endpoint comes from Protocol instead of a literal URL.
		RequestParams params = new RequestParams();
		UserInfo userinfo = LoginModel.getLoginUserInfo(context);
		params.addBodyParameter("user_id", "" + userinfo.getUserId());
		params.addBodyParameter("start", start);
		params.addBodyParameter("limit", limit);
		new IGetBaseRequest(context, irequestBasetListener,
				Protocol.getCameraSupplyList, params).createHttpTask();
	}

	/**
	 * 获取供应详情
	 * 
	 * @param camera_id
	 */
	public void getCameraSupplyInfo(String camera_id) {
		// Sends the current user id with the camera id, to a Protocol endpoint.
		RequestParams params = new RequestParams();
		UserInfo userinfo = LoginModel.getLoginUserInfo(context);
		params.addBodyParameter("user_id", "" + userinfo.getUserId());
		params.addBodyParameter("camera_id", camera_id);
		new IGetBaseRequest(context, irequestBasetListener,
				Protocol.getCameraSupplyInfo, params).createHttpTask();
	}

	/**
	 * 获取评论
	 * 
	 * @param supply_id
	 *            产品ID
	 * @param start
	 * @param limit
	 * @param appraisestatus
	 *            评论状态
	 */
	public void getAppraise(String supply_id, String start, String limit,
			String appraisestatus) {
		// No user id is sent. Its reply has the shape read by getAppraiseListEntity or
		// getAppraiseListEntity2.
		RequestParams params = new RequestParams();
		params.addBodyParameter("supply_id", supply_id);
		params.addBodyParameter("appraisestatus", appraisestatus);
		params.addBodyParameter("start", start);
		params.addBodyParameter("limit", limit);

		new IGetBaseRequest(context, irequestBasetListener,
				"https://account.shop.example/Platform-ecommerce/supply/getAppraise.json", params).createHttpTask();
	}
}
