/*
 * Sends address and shop-contact changes as asynchronous form POSTs and reports each outcome by
 * passing a tag to OnMessageResponse, inherited from AbstractModel. Each request method builds its
 * own client and parameter set, so the calls share no connection state. The only shared state is
 * data and addressList, which getAddressList overwrites on each reply and passes on as its result
 * object. A JSON reply counts as success only when ret is 0 and code reads as "200"; any other
 * reply gives an error tag, a JSONException gives a catch tag, and a transport failure gives
 * conn_error. check runs locally with no request.
 */
package com.almetor.platform.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.almetor.platform.entity.AddressBean;
import com.almetor.platform.entity.AddressList;
import com.almetor.platform.entity.ResultInfo;
import com.almetor.platform.framework.model.AbstractModel;
import com.almetor.platform.json.ParseResult;
import com.almetor.platform.util.S;
import com.almetor.platform.util.T;
import com.master.mtutils.HttpUtils_2;
import com.master.mtutils.exception.HttpException;
import com.master.mtutils.http.RequestParams;
import com.master.mtutils.http.ResponseInfo;
import com.master.mtutils.http.callback.RequestCallBack;
import com.master.mtutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressModel extends AbstractModel {

	/**
	 * Codes returned by check, one per field, in the order check tests them; check returns 0,
	 * which has no constant here, when every field is filled.
	 */
	public static final int NAME_IS_NULL = 1;
	public static final int PHONE_IS_NULL = 2;
	public static final int CODE_IS_NULL = 3;
	public static final int AREAS_IS_NULL = 4;
	public static final int ADDRESS_IS_NULL = 5;
	public static final int LONGITUDE_IS_NULL = 6;
	public static final int LATITUDE_IS_NULL = 7;
	/**
	 * Set by the constructor and passed to T.s when deleteAddress gets an error reply.
	 */
	private Context context;
	private Context mContext;
	/**
	 * Reused across getAddressList replies: each reply overwrites its conn tag, and a successful
	 * reply also replaces its list, before this same instance goes to OnMessageResponse.
	 */
	private AddressList data;
	/**
	 * Holds the list from the most recent successful getAddressList reply and is null until the
	 * first one.
	 */
	private ArrayList<AddressBean> addressList;

	/**
	 * The AddressList is created once here, so getAddressList can set fields on it without a null
	 * check.
	 */
	public AddressModel(Context context) {
		this.context = context;
		data = new AddressList();

	}
  /**
   * Posts an edited address to the same addaddress endpoint as addAddress, with the same fields
   * plus id. Integer arguments are joined with empty text, so a null area_id, user_id or id is
   * sent as the text "null". Reports update_success, update_error, update_catch or conn_error.
   */
  public void updateAddress(String name, String phone, String code, Integer area_id, String area_name, String address, Integer user_id,String itel,String longitude,String latitude,Integer id) {
    HttpUtils_2 http = new HttpUtils_2();
    RequestParams params = new RequestParams();
    params.addBodyParameter("name", name);
    params.addBodyParameter("phone", phone);
    params.addBodyParameter("code", code);
    params.addBodyParameter("area_id", area_id + "");
    params.addBodyParameter("area_name", area_name);
    params.addBodyParameter("address", address);
    params.addBodyParameter("user_id", user_id + "");
    params.addBodyParameter("itel",itel);
    params.addBodyParameter("longitude",longitude);
    params.addBodyParameter("latitude",latitude);
    params.addBodyParameter("id",id+"");
    S.o("!!!!!!!!!!!!!!!"+longitude+","+latitude +" "+ name + " " + phone + " " + code + " " + area_id + " " + area_name + " " + address + " " + user_id+" "+itel+" "+longitude+" "+latitude+" "+id);
    http.send(HttpRequest.HttpMethod.POST, "https://api.shop-platform.example/Platform-ecommerce/shop/addaddress.json", params, new RequestCallBack<String>() {
      @Override
      public void onStart() {
      }

      @Override
      public void onLoading(long total, long current, boolean isUploading) {
      }

      @Override
      public void onSuccess(ResponseInfo<String> responseInfo) {
        // This local shadows the data field inside the callback and holds only the raw reply text.
        String data = responseInfo.result.toString();
        S.o(data.toString());
        try {
          JSONObject json = new JSONObject(data);
          int ret = json.getInt("ret");
          String code = json.getString("code");
          // Android's getString also turns a numeric code into text, so code 200 matches whether
          // it is sent as a number or a string; ret must be exactly 0.
          if (ret == 0 && "200".equals(code)) {

            OnMessageResponse("update_success");
          } else {
            OnMessageResponse("update_error");

          }
        } catch (JSONException e) {
          e.printStackTrace();
          OnMessageResponse("update_catch");
        }
      }

      @Override
      public void onFailure(HttpException error, String msg) {
        //数据提交失败后的逻辑
        OnMessageResponse("conn_error");
      }
    });

  }

	/**
	 * Left empty; requests start from the named methods instead.
	 */
	@Override
	public void fetchData(Object... params) {

	}

	/**
	 * 添加地址
	 */
	public void addAddress(String name, String phone, String code, String area_id, String area_name, String address, Integer user_id,String itel,String longitude,String latitude) {
		// area_id arrives here already as a String and is sent as given, unlike in updateAddress.
		// user_id is joined with empty text, so a null becomes "null". Reports addAddress_success,
		// addAddress_error, addAddress_catch or conn_error.
		HttpUtils_2 http = new HttpUtils_2();
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", name);
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("code", code);
		params.addBodyParameter("area_id", area_id);
		params.addBodyParameter("area_name", area_name);
		params.addBodyParameter("address", address);
		params.addBodyParameter("user_id", user_id + "");
		params.addBodyParameter("itel",itel);
		params.addBodyParameter("longitude",longitude);
		params.addBodyParameter("latitude",latitude);
        S.o("!!!!!!!!!!!!!!!"+longitude+","+latitude + name + phone + code + area_id + area_name + address + user_id+itel);
		http.send(HttpRequest.HttpMethod.POST, "https://api.shop-platform.example/Platform-ecommerce/shop/addaddress.json", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String data = responseInfo.result.toString();
				S.o(data.toString());
				try {
					JSONObject json = new JSONObject(data);
					// A reply without ret or code makes getInt or getString throw, so it reports
					// addAddress_catch rather than addAddress_error.
					int ret = json.getInt("ret");
					String code = json.getString("code");
					if (ret == 0 && "200".equals(code)) {
						OnMessageResponse("addAddress_success");
					} else {
						OnMessageResponse("addAddress_error");

					}
				} catch (JSONException e) {
					e.printStackTrace();
                    OnMessageResponse("addAddress_catch");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				//数据提交失败后的逻辑
				OnMessageResponse("conn_error");
			}
		});
	}



	/**
	 * 设为默认地址
	 *
	 * @param user_id
	 * @param address_id
	 */
	public void setDefaultAddress(Integer user_id, Integer address_id) {
		// Posts the user and address ids to the default-address endpoint. Outcome tags are
		// set_default_success, set_default_error, set_default_catch and conn_error.
		HttpUtils_2 http = new HttpUtils_2();
		RequestParams params = new RequestParams();
		params.addBodyParameter("address_id", address_id + "");
		params.addBodyParameter("user_id", user_id + "");
		S.o("传的参数：address_id" + address_id + " user_id" + user_id);
		http.send(HttpRequest.HttpMethod.POST, "https://api.shop-platform.example/Platform-ecommerce/shop/defaultAddress.json", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String data = responseInfo.result.toString();
				S.o(data.toString());
				try {
					JSONObject json = new JSONObject(data);
					int ret = json.getInt("ret");
					String code = json.getString("code");
					if (ret == 0 && "200".equals(code)) {
						// msg is read only on the success path. If msg is absent, getString throws
						// and the reply reports set_default_catch even though ret and code passed.
						S.o("添加成功aaaaaaaaaaaaa" + json.getString("msg").toString());
						OnMessageResponse("set_default_success");
					} else {
						S.o("添加失败@");
						OnMessageResponse("set_default_error");
					}
				} catch (JSONException e) {
					e.printStackTrace();
                    OnMessageResponse("set_default_catch");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				//数据提交失败后的逻辑
				OnMessageResponse("conn_error");
			}
		});
	}

	/**
	 * 删除地址
	 *
	 * @param address_id
	 * @param user_id
	 */
	public void deleteAddress(Integer address_id, Integer user_id) {
		// Deletes through the update endpoint by sending key 7 with an empty value next to the
		// address and user ids.
		HttpUtils_2 http = new HttpUtils_2();
		RequestParams params = new RequestParams();
		params.addBodyParameter("address_id", address_id + "");
		params.addBodyParameter("user_id", user_id + "");
		params.addBodyParameter("key", 7 + "");
		params.addBodyParameter("value", "");
		S.o("传的参数：address_id" + address_id + " user_id" + user_id + "key :7value:\" \"");
		http.send(HttpRequest.HttpMethod.POST, "https://api.shop-platform.example/Platform-ecommerce/shop/updateaddress.json", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String data = responseInfo.result.toString();
				S.o(data.toString());
				try {
					JSONObject json = new JSONObject(data);
					int ret = json.getInt("ret");
					String code = json.getString("code");
					if (ret == 0 && "200".equals(code)) {
						OnMessageResponse("delete_success");
					} else {
						S.o("删除失败@");
						// getString runs before T.s is called, so an error reply without msg
						// throws at this point, skips T.s and reports delete_catch instead of
						// delete_error.
						T.s(context, "删除失败@" + json.getString("msg").toString());
						OnMessageResponse("delete_error");
					}
				} catch (JSONException e) {
					e.printStackTrace();
                    OnMessageResponse("delete_catch");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				//数据提交失败后的逻辑
				OnMessageResponse("conn_error");
			}
		});
	}

	/**
	 * 获取送货地址列表
	 *
	 * @param shop_id
	 * @param user_id
	 */
	public void getAddressList(int shop_id, int user_id) {
		// Unlike the other requests, every outcome here is delivered as the shared AddressList,
		// with its conn field set to getAddress_success, getAddress_error, getAddress_catch or
		// conn_error.
		HttpUtils_2 http = new HttpUtils_2();
		RequestParams params = new RequestParams();
		params.addBodyParameter("shop_id", shop_id + "");
		params.addBodyParameter("user_id", user_id + "");
		http.send(HttpRequest.HttpMethod.POST, "https://api.shop-platform.example/Platform-ecommerce/shop/addressList.json", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String str = responseInfo.result.toString();
				try {
					JSONObject json = new JSONObject(str);
					int ret = json.getInt("ret");
					String code = json.getString("code");
					if (ret == 0 && "200".equals(code)) {


						// data is read as text and parsed again as a JSONArray, so an object or
						// other non-array value throws JSONException and reports getAddress_catch.
						JSONArray jsonArray = new JSONArray(json.getString("data"));

						Gson gson = new Gson();

						// The anonymous TypeToken subclass keeps the generic element type, so Gson
						// builds AddressBean items rather than untyped maps.
						Type type = new TypeToken<ArrayList<AddressBean>>() {
						}.getType();
						// An empty array gives an empty list, which is still reported as
						// getAddress_success.
						addressList = gson.fromJson(jsonArray.toString(), type);

						data.setData(addressList);
						data.setConn("getAddress_success");
						OnMessageResponse(data);

					} else {
						// On the error and catch paths the list from an earlier success stays
						// inside data, so a receiver has to check conn before it reads the list.
						data.setConn("getAddress_error");
						OnMessageResponse(data);
					}
				} catch (JSONException e) {

					data.setConn("getAddress_catch");
					OnMessageResponse(data);
				}

			}

			@Override
			public void onFailure(HttpException e, String s) {
				data.setConn("conn_error");
				OnMessageResponse(data);
			}
		});
	}

	/**
	 * 检查地址输入框中是否为空
	 */
	public int check(String name, String phone, String code, String area, String address,String longitude,String latitude) {
		// Tests the fields in a fixed order and returns the code of the first empty one. For
		// example, an empty name together with an empty phone gives NAME_IS_NULL (1).
		// TextUtils.isEmpty treats null and "" the same way.
		int state;
		if (TextUtils.isEmpty(name)) {
			state = NAME_IS_NULL;
		} else if (TextUtils.isEmpty(phone)) {
			state = PHONE_IS_NULL;
		} else if (TextUtils.isEmpty(code)) {
			state = CODE_IS_NULL;
		} else if (TextUtils.isEmpty(area)) {
			state = AREAS_IS_NULL;
		} else if (TextUtils.isEmpty(address)) {
			state = ADDRESS_IS_NULL;
		}else if (TextUtils.isEmpty(longitude)){
			state = LONGITUDE_IS_NULL;
		}else if (TextUtils.isEmpty(latitude)){
			state = LATITUDE_IS_NULL;
		} else {
			state = 0;
		}
		return state;
	}

	/**
	 * 修改商铺和仓库联系人信息
	 *
	 * @param shop_id
	 * @param key
	 * @param value
	 */
	public  void updateShopInfo(Integer shop_id, String key, String value) {
		// Sends one key and value change for a shop. The reply is parsed by ParseResult, not by
		// JSONObject, and the outcome is reported with the plain tags success, error or
		// conn_error, with no catch tag.
		HttpUtils_2 http = new HttpUtils_2();
		RequestParams params = new RequestParams();
		params.addBodyParameter("shop_id", shop_id + "");
		params.addBodyParameter("key", key);
		params.addBodyParameter("value", value);
		S.o("收到 的参数：shop_id:" + shop_id + "KEY:" + key + "VALUE:" + value);
		http.send(HttpRequest.HttpMethod.POST, "https://api.shop-platform.example/Platform-ecommerce/shop/updateshop.json", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String data = responseInfo.result.toString();
				ResultInfo resultInfo = new ParseResult().parse(responseInfo.result);
				// Uses the same success rule as the other calls, applied to the parsed ResultInfo:
				// ret 0 and code "200".
				if (resultInfo.getRet() == 0 && "200".equals(resultInfo.getCode())) {
					OnMessageResponse("success");
				} else {
					OnMessageResponse("error");
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				//数据提交失败后的逻辑
				OnMessageResponse("conn_error");
			}
		});
	}
}
