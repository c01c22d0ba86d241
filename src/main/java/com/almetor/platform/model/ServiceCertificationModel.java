/*
 * Sends one screen's service-certification requests to the platform's HTTP endpoints and turns
 * each JSON reply into a status tag that callers branch on. Each public method builds a new
 * HttpUtils_2 and POST body and returns at once. Its callback later checks that "ret" is 0 and
 * "code" is "200" before it reads "data". All replies pass through one shared
 * ServiceCertificationList whose results field is overwritten each time, so each reply replaces
 * the status and payload an earlier reply left there. authEntityShop, authIdentity and uploadImg
 * report to the listener passed in; the other requests report through the inherited
 * OnMessageResponse.
 */
package com.almetor.platform.model;

import android.content.Context;
import android.util.Log;

import com.almetor.platform.R;
import com.almetor.platform.entity.Agreement;
import com.almetor.platform.entity.AuthInfBean;
import com.almetor.platform.entity.ResultInfo;
import com.almetor.platform.entity.ServiceCertificationList;
import com.almetor.platform.framework.model.AbstractModel;
import com.almetor.platform.framework.model.IBusinessResponseListener;
import com.almetor.platform.framework.utils.Md5Util;
import com.almetor.platform.json.ParseResult;
import com.almetor.platform.util.ToastUtil;
import com.master.mtutils.HttpUtils_2;
import com.master.mtutils.exception.HttpException;
import com.master.mtutils.http.RequestParams;
import com.master.mtutils.http.ResponseInfo;
import com.master.mtutils.http.callback.RequestCallBack;
import com.master.mtutils.http.client.HttpRequest;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能描述: 服务认证界面 model
 * 
 */
public class ServiceCertificationModel extends AbstractModel {
	
	/**
	 * Single reply holder shared by every request. Each callback sets its results tag and any
	 * payload field that applies (auth list, image URL, bzj, agreement), then hands on this same
	 * instance, so a receiver that keeps it sees later replies' changes.
	 */
	private ServiceCertificationList serviceList;
	
	
	/**
	 * Used only in cautionAuth's failure path, to look up the conn_error string and show a toast.
	 */
	private Context context;
	/**
	 * Reused for every getAuthInf reply instead of being replaced; serviceList holds a reference
	 * to this same list object.
	 */
	private ArrayList<AuthInfBean> authInfBeanList;
	/**
	 * Filled in place by getAgreement and attached to serviceList on success.
	 */
	private Agreement agreement;
	
	/**
	 * All three holders are created up front, so a callback never finds a null field, even when
	 * the first reply is an error.
	 */
	public ServiceCertificationModel(Context context) {
		this.context = context;
		authInfBeanList = new ArrayList<AuthInfBean>();
		serviceList = new ServiceCertificationList();
		agreement = new Agreement();
		
	}

	/**
	 * Left empty; requests start only through the named methods below.
	 */
	@Override
	public void fetchData(Object... params) {

	}
	
	
	
	/**
	 * 服务认证列表
	 * @param user_id
	 */
	public void getAuthInf(int user_id){
		// Asynchronous: the outcome arrives later through OnMessageResponse, carrying serviceList
		// with results "success", "catch", "error" or "conn_error".
		HttpUtils_2 http = new HttpUtils_2();
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id",""+user_id);
		http.send(HttpRequest.HttpMethod.POST, "https://account.platform.example/Platform-ecommerce/auth/getAuthInf.json", params,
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
						ParseResult parseResult = new ParseResult();
						ResultInfo result = parseResult.parse(responseInfo.result);
						// ParseResult splits the envelope; any reply other than ret 0 with code
						// "200" is reported as "error" and leaves the list untouched.
						if (result.getRet() == 0&& "200".equals(result.getCode())) {
							try {
								// data must be JSON array text. If it is not, or if an element
								// lacks one of the five keys or holds the wrong type, a
								// JSONException is thrown and the reply is reported as "catch".
								JSONArray jsonArray = new JSONArray(result.getData());
								// Cleared only after data has parsed as an array. If a later
								// element fails, the list keeps the elements read before it while
								// results says "catch".
								authInfBeanList.clear();
								for (int i = 0; i < jsonArray.length(); i++) {
									AuthInfBean authInfBean = new AuthInfBean();
									JSONObject json = (JSONObject) jsonArray.get(i);
									authInfBean.setAuth_state(json.getInt("auth_state"));
									authInfBean.setUser_id(json.getInt("user_id"));
									authInfBean.setAuth_name(json.getString("auth_name"));
									authInfBean.setShop_id(json.getString("shop_id"));
									authInfBean.setAuth_type(json.getInt("auth_type"));
									// For a data array of two objects, the list ends with two
									// beans in array order and results set to "success".
									authInfBeanList.add(authInfBean);
									
								}
								serviceList.setResults("success");
								serviceList.setAuthInfBeans(authInfBeanList);
								OnMessageResponse(serviceList);
							} catch (JSONException e) {
								e.printStackTrace();
								
								serviceList.setResults("catch");
								OnMessageResponse(serviceList);
							}
						} else {
							serviceList.setResults("error");
							OnMessageResponse(serviceList);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
							// Any network or HTTP failure gives "conn_error" and leaves the list
							// as the previous reply left it.
							serviceList.setResults("conn_error");
							OnMessageResponse(serviceList);
					}
				});
		
		
	}
	
	/**
	 * 店铺实体审核
	 * @param user_id 用户ID
	 * @param shop_id 店铺ID
	 * @param title 店铺名称
	 * @param area_id 地区ID
	 * @param address 地址
	 * @param legal_man 法人名称
	 * @param phone 电话
	 * @param business_license 营业执照
	 * @param door_first_photo 店铺实体门面
	 */
	public void authEntityShop(final IBusinessResponseListener fuwurenzhengListener,Integer user_id,Integer shop_id,String title,int area_id,
			String address,String legal_man,String phone,String business_license,String door_first_photo){
		// Every argument is turned into text with "" + value, so a null Integer or String is sent
		// as the text "null" rather than left out.
		HttpUtils_2 http = new HttpUtils_2();
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id",""+user_id);
		params.addBodyParameter("shop_id",""+shop_id);
		params.addBodyParameter("title",""+title);
		params.addBodyParameter("area_id",""+area_id);
		params.addBodyParameter("address",""+address);
		params.addBodyParameter("legal_man",""+legal_man);
		params.addBodyParameter("phone",""+phone);
		// The licence and photo values go as plain text fields; uploadImg is the only method that
		// sends a File.
		params.addBodyParameter("business_license",""+business_license);
		params.addBodyParameter("door_first_photo",""+door_first_photo);
		http.send(HttpRequest.HttpMethod.POST, "https://account.platform.example/Platform-ecommerce/auth/authEntityShop.json", params,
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
						try {
							// Parses the raw body directly rather than through ParseResult. A body
							// that is not a JSON object, or that lacks ret or code, ends in the
							// catch as authEntityShop_catch.
							JSONObject json = new JSONObject(responseInfo.result);
							int ret = json.getInt("ret");
							String code = json.getString("code");
							if (ret == 0&& "200".equals(code)) {
								serviceList.setResults("authEntityShop_success");
								// Only the status tag changes, so the listener must read results
								// to tell success from error.
								fuwurenzhengListener.onBusinessResponse(serviceList);
							} else {
								serviceList.setResults("authEntityShop_error");
								fuwurenzhengListener.onBusinessResponse(serviceList);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							serviceList.setResults("authEntityShop_catch");
							fuwurenzhengListener.onBusinessResponse(serviceList);
							}
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Shares the conn_error tag with the other requests, so the tag alone
						// doesn't show which request failed.
						serviceList.setResults("conn_error");
						fuwurenzhengListener.onBusinessResponse(serviceList);
					}
				});
	}
	/**
	 * 提交身份真实性验证
	 * @param fuwurenzhengListener
	 * @param user_id 用户ID
	 * @param idcard 身份证号
	 * @param fullname 真实姓名
	 * @param idcardfront 身份证正面
	 * @param idcardback 身份证反面
	 */
	public void authIdentity(final IBusinessResponseListener fuwurenzhengListener,Integer user_id,String idcard,
			String fullname,String idcardfront,String idcardback){
		HttpUtils_2 http = new HttpUtils_2();
		RequestParams params = new RequestParams();
		// Same "" + value conversion as authEntityShop: a null argument is sent as "null".
		params.addBodyParameter("user_id",""+user_id);
		params.addBodyParameter("idcard",""+idcard);
		params.addBodyParameter("fullname", ""+fullname);
		params.addBodyParameter("idcardfront",""+idcardfront);
		params.addBodyParameter("idcardback",""+idcardback);
		Log.i("AAAA", "身份真实性认证收到的参数user_id: "+user_id);
		http.send(HttpRequest.HttpMethod.POST, "https://account.platform.example/Platform-ecommerce/auth/authIdentity.json", params,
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
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							Log.i("AAAA", "json:"+json.toString());
							int ret = json.getInt("ret");
							String code = json.getString("code");
							// Same envelope check as authEntityShop; no field of data is read on
							// success.
							if (ret == 0&& "200".equals(code)) {
								serviceList.setResults("authIdentity_success");
								// Delivered to the caller's listener, not OnMessageResponse, so
								// callers must pass a non-null listener or this call throws.
								fuwurenzhengListener.onBusinessResponse(serviceList);
							} else {
								serviceList.setResults("authIdentity_error");
								fuwurenzhengListener.onBusinessResponse(serviceList);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							serviceList.setResults("authIdentity_catch");
							fuwurenzhengListener.onBusinessResponse(serviceList);
							}
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						serviceList.setResults("conn_error");
						fuwurenzhengListener.onBusinessResponse(serviceList);
					}
				});
	}
	
	
	/**
	 * 上传图片
	 * @param loadImgListener
	 * @param file
	 */
	public void uploadImg(final IBusinessResponseListener loadImgListener, File file) {
		HttpUtils_2 http = new HttpUtils_2();
		RequestParams params = new RequestParams();
		// The File is added as a body parameter named file; how many URLs come back depends on the
		// server's data array.
		params.addBodyParameter("file", file);
		http.send(HttpRequest.HttpMethod.POST, "https://account.platform.example/Platform-ecommerce/commonUploadMultipleFiles.do", params,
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
						String Data = responseInfo.result.toString();
						Log.i("AAAA", "----"+Data.toString());
						try {
							JSONObject jsonObject = new JSONObject(Data.toString());
							int ret = jsonObject.getInt("ret");
							String code = jsonObject.getString("code");
							if(ret == 0 && "200".equals(code)){
								JSONArray jsonArray = jsonObject.getJSONArray("data");
								// Reads the first element before the loop. When data is an empty
								// array, optJSONObject(0) returns null, the call throws
								// NullPointerException, and the catch reports loadimg_catch rather
								// than success.
								Log.i("AAAA", jsonArray.optJSONObject(0).getString("origin"));
								// The listener is called once per element. With three entries it
								// gets three calls, each after imgUrl is set to that entry's
								// origin. Because each call passes the same serviceList, a
								// receiver that stores the object instead of copying imgUrl ends
								// up with the third URL.
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject tempJson = jsonArray.optJSONObject(i);
									serviceList.setImgUrl(tempJson.getString("origin"));
									serviceList.setResults("loadimg_success");
									loadImgListener.onBusinessResponse(serviceList);
								}
							} else{
								
								serviceList.setResults("loadimg_error");
								loadImgListener.onBusinessResponse(serviceList);
							}
						} catch (Exception e) {
							e.printStackTrace();
							serviceList.setResults("loadimg_catch");
							loadImgListener.onBusinessResponse(serviceList);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						serviceList.setResults("conn_error");
						loadImgListener.onBusinessResponse(serviceList);
						
					}
				});
	}

	
	/**
	 * 交纳保证金
	 */
	public void cautionAuth(Integer user_id,Integer third_party_type,BigDecimal caution_money){
		HttpUtils_2 http = new HttpUtils_2();
		RequestParams params = new RequestParams();
		// caution_money is sent as BigDecimal's toString, which keeps its scale, so 100.50 goes as
		// "100.50"; a null amount goes as "null".
		params.addBodyParameter("user_id",""+user_id);
		params.addBodyParameter("third_party_type",""+third_party_type);
		params.addBodyParameter("caution_money",""+caution_money);
		Log.i("AAAA", ""+user_id+" "+third_party_type+" "+caution_money);
		http.send(HttpRequest.HttpMethod.POST, "https://account.platform.example/Platform-ecommerce/money/cautionAuth.do", params,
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
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							Log.i("AAAA", "json:"+json.toString());
							int ret = json.getInt("ret");
							String code = json.getString("code");
							if (ret == 0&& "200".equals(code)) {
								// Unlike the other methods, success passes the raw data text
								// itself, not serviceList, and the error paths pass bare tag
								// strings. An OnMessageResponse receiver must check whether it got
								// a String or a ServiceCertificationList.
								OnMessageResponse(json.getString("data"));
							} else {
								OnMessageResponse("cautionAuth_error");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							OnMessageResponse("cautionAuth_catch");
							}
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("onFailure", "HttpException error..." + msg);
						// This failure path also shows a toast, using the context given to the
						// constructor.
						ToastUtil.showToast(context,
								context.getResources().getString(
										R.string.conn_error));
						OnMessageResponse("conn_error");
					}
				});
	}
	
	/**
	 * 退保证金
	 */
	public void cautionAuthExit(Integer user_id,String pay_pwd){
		HttpUtils_2 http = new HttpUtils_2();
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id",""+user_id);
		// pay_pwd is passed through Md5Util.MD5 before sending, so the server receives that
		// method's output rather than the typed text.
		params.addBodyParameter("pay_pwd",""+Md5Util.MD5(pay_pwd));
		Log.i("AAAA", ""+user_id+" ");
		http.send(HttpRequest.HttpMethod.POST, "https://account.platform.example/Platform-ecommerce/money/cautionAuthExit.do", params,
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
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							Log.i("AAAA", "json:"+json.toString());
							int ret = json.getInt("ret");
							String code = json.getString("code");
							// Success carries no data back; only the status tag in serviceList
							// changes.
							if (ret == 0&& "200".equals(code)) {
								serviceList.setResults("cautionAuthExit_success");
								OnMessageResponse(serviceList);
							} else {
								serviceList.setResults("cautionAuthExit_error");
								OnMessageResponse(serviceList);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							serviceList.setResults("cautionAuthExit_catch");
							OnMessageResponse(serviceList);
							}
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("onFailure", "HttpException error..." + msg);
						serviceList.setResults("conn_error");
						OnMessageResponse(serviceList);
					}
				});
	}
	
	/**
	 * 钱包接口
	 */
	public void getQualityPrice(Integer user_id){
		HttpUtils_2 http = new HttpUtils_2();
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id",""+user_id);
		// wallet_type is always sent as the fixed value "3"; the caller supplies only user_id.
		params.addBodyParameter("wallet_type","3");
		http.send(HttpRequest.HttpMethod.POST, "https://account.platform.example/Platform-ecommerce/money/wallet.do",params,new RequestCallBack<String>() {

					@Override
					public void onStart() {
						
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							Log.i("AAAA", "json:"+json.toString());
							int ret = json.getInt("ret");
							String code = json.getString("code");
							if (ret == 0&& "200".equals(code)) {
								// data arrives as text holding an object. Its caution_money is
								// stored as a string in bzj with no number conversion, and a
								// missing key is reported as getQualityPrice_catch.
								JSONObject json1 = new JSONObject(json.getString("data"));
								serviceList.setBzj(json1.getString("caution_money"));
								serviceList.setResults("getQualityPrice_success");
								OnMessageResponse(serviceList);
							} else {
								serviceList.setResults("getQualityPrice_error");
								OnMessageResponse(serviceList);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							serviceList.setResults("getQualityPrice_catch");
							OnMessageResponse(serviceList);
							}
							
					}
							@Override
							public void onFailure(HttpException error, String msg) {
								Log.i("onFailure", "HttpException error..." + msg);
								// Leaves bzj at whatever an earlier successful reply stored.
								serviceList.setResults("conn_error");
								OnMessageResponse(serviceList);
							}
						});
						
	}
	
		/**
		 * 服务认证协议
		 * @param type 协议类型
		 */
		public void getAgreement(int type){
			HttpUtils_2 http = new HttpUtils_2();
			RequestParams params = new RequestParams();
			// The argument only selects what the server returns; the type stored in agreement
			// comes from the reply's own data.
			params.addBodyParameter("type",""+type);
			http.send(HttpRequest.HttpMethod.POST, "https://account.platform.example/Platform-ecommerce//getAgreement.json",params,new RequestCallBack<String>() {

						@Override
						public void onStart() {
							
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String Data = responseInfo.result.toString();
							Log.i("Data:-------------------------->", Data);
							try {
								JSONObject json = new JSONObject(Data);
								int ret = json.getInt("ret");
								String code = json.getString("code");
								// A missing data key makes getString throw, which is reported as
								// agreement_catch. A present value goes on to be parsed as an
								// object, and text that is not an object is reported the same way.
								if (ret == 0&& "200".equals(code) &&json.getString("data") !=null) {
									JSONObject data = new JSONObject(json.getString("data"));
									// All four keys are required. A missing one throws partway,
									// leaving agreement with the fields already set and results
									// set to agreement_catch.
									agreement.setAddAreement(data.getString("addAreement"));
									agreement.setOutAreement(data.getString("outAreement"));
									agreement.setTitle(data.getString("title"));
									agreement.setType(data.getInt("type"));
									
									// serviceList keeps a reference to the shared agreement
									// object, so a later getAgreement reply changes what an
									// earlier receiver holds.
									serviceList.setAgreement(agreement);
									serviceList.setResults("agreement_success");
									OnMessageResponse(serviceList);
								} else {
									serviceList.setResults("agreement_error");
									OnMessageResponse(serviceList);
								}
							} catch (Exception e) {
								e.printStackTrace();
								serviceList.setResults("agreement_catch");
								OnMessageResponse(serviceList);
								}
							}
								@Override
								public void onFailure(HttpException error, String msg) {
									// Like the other failures, this leaves the agreement and every
									// other payload field as an earlier reply left them.
									serviceList.setResults("conn_error");
									OnMessageResponse(serviceList);
								}
							});
							
		}
}
