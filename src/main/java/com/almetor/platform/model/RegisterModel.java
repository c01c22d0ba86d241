/*
 * Drives account registration against the server: local checks of form fields, then POST calls to
 * submit, check a phone, confirm a code and fetch numbers. varifyRegister and varifyNum return 0
 * when input passes, or else one of the int codes below. The request methods hash the password,
 * send form fields with HttpUtils_2, and report each outcome through OnMessageResponse, as a short
 * string or, for getNum, the shared GetNumList. A reply counts as success only when ret is 0 and
 * code is "200"; transport failures report "conn_error", and any exception while reading a reply
 * reports a string ending in "_catch".
 */
package com.almetor.platform.model;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.almetor.platform.entity.GetNumList;
import com.almetor.platform.entity.NumEntity;
import com.almetor.platform.framework.model.AbstractModel;
import com.almetor.platform.framework.utils.Md5Util;
import com.almetor.platform.util.StringFormatUtil;
import com.almetor.platform.util.StringUtil;
import com.almetor.platform.util.T;
import com.master.mtutils.HttpUtils_2;
import com.master.mtutils.exception.HttpException;
import com.master.mtutils.http.RequestParams;
import com.master.mtutils.http.ResponseInfo;
import com.master.mtutils.http.callback.RequestCallBack;
import com.master.mtutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 注册业务层类
 *
 */
public class RegisterModel extends AbstractModel
{
    /**
     * Codes returned by the validators; 0 is kept for valid input, so none of these may be 0.
     */
    public static final int ITEL_NUMBER_NULL = 1;//资源号为空
    public static final int ITEL_PASSWORD_NULL = 2;//密码为空
    public static final int ITEL_REPEAT_PASSWORD_NULL = 3;//第二次密码为空
    public static final int ITEL_TWO_DEFFERENT_PASSWORDS = 4;//两次密码不同
    public static final int ITEL_PHONE_NULL = 5;//手机号为空
    public static final int ITEL_PHONE_ERROR = 6;//手机号错误
    public static final int VERIFICATION_NULL=7;//验证码为空
    private Activity activity;
    /**
     * Replaced with a fresh list on each successful getNum reply.
     */
    private ArrayList<NumEntity> data;
    /**
     * Created once and reused by every getNum call; on error only its conn string changes, so its
     * data still holds the last successful list.
     */
    private GetNumList getNumList;

    public RegisterModel(Activity activity)
    {
        this.activity = activity;
        getNumList = new GetNumList();
    }

    @Override
    public void fetchData(Object... params) {

    }

    /**
     * Checks run in this order and only the first failure is reported: e.g. an empty repeat
     * password together with a bad phone returns 3, not 6. Password equality is tested before any
     * phone check, and the phone format is judged by StringUtil.isPhoneNO.
     */
    public int varifyRegister(String itelNum, String passWord1, String passWord2, String phone)
    {
        if (TextUtils.isEmpty(itelNum))
        {
            return ITEL_NUMBER_NULL;
        }
        else if (TextUtils.isEmpty(passWord1))
        {
            return ITEL_PASSWORD_NULL;
        }
        else if (TextUtils.isEmpty(passWord2))
        {
            return ITEL_REPEAT_PASSWORD_NULL;
        }
        else if (!passWord1.equals(passWord2))
        {
            return ITEL_TWO_DEFFERENT_PASSWORDS;
        }
        else if(TextUtils.isEmpty(phone))
        {
            return ITEL_PHONE_NULL;
        }
        else if(!StringUtil.isPhoneNO(phone))
        {
            return ITEL_PHONE_ERROR;
        }
        return 0;
    }
    /**
     * Only emptiness is checked; a non-empty code of any form returns 0.
     */
    public int varifyNum(String msg)
    {
        if(TextUtils.isEmpty(msg))
        {
            return VERIFICATION_NULL;
        }
        return 0;
    }

    /**
     * 发送没有验证码请求
     */
    public void sendRegisteRequestr(String itelNum, String passWord, String phone)
    {
        HttpUtils_2 http = new HttpUtils_2();

        RequestParams params = new RequestParams();

        params.addBodyParameter("itelCode", itelNum);
        // The password goes as MD5 of the text, or, when StringFormatUtil.isnewdata is true for
        // this activity, as MD5New applied over that MD5; the same choice appears in
        // pushVerification and checkVerificationIsOk.
        if(StringFormatUtil.isnewdata(activity))
        {
            params.addBodyParameter("password", Md5Util.MD5New(Md5Util.MD5(passWord)));
        }
        else
        {
            params.addBodyParameter("password", Md5Util.MD5(passWord));
        }
        // Of the calls here, only registration sends a type field, fixed at "1".
        params.addBodyParameter("type", "1");
        params.addBodyParameter("phone", phone);
        http.send(HttpRequest.HttpMethod.POST, "https://account.platform.example/CloudCommunity/register/registerSubmit.json", params, new RequestCallBack<String>() {

            @Override
            public void onStart()
            {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading)
            {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                String Data = responseInfo.result.toString();
                Log.i("Data:-------------------------->", Data);

                try
                {
                    JSONObject json = new JSONObject(Data);

                    int ret = json.getInt("ret");
                    String code = json.getString("code");

                    // Success also needs a data key: getString throws when it is absent, so the
                    // call lands in the catch and reports send_catch instead of send_error.
                    if(ret == 0 && "200".equals(code) && json.getString("data") != null)
                    {
                        OnMessageResponse("success");
                    }
                    else
                    {
                        // On a rejected reply, the server's msg goes to T.s before send_error is
                        // reported; a reply without msg throws and becomes send_catch.
                        T.s(activity, json.getString("msg"));
                        OnMessageResponse("send_error");
                    }

                }
                catch(Exception e)
                {
                    // Any exception here, including a non-JSON body or a missing ret or code, is
                    // reported as send_catch.
                    OnMessageResponse("send_catch");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg)
            {
                OnMessageResponse("conn_error");
            }
        });
    }
    /**
     * 推送验证码
     */
    public void pushVerification(String ItelNum,String password,String phone){
        // Sends the same account fields as registration, without type, to the phone-check
        // endpoint; its outcomes use register_send_ strings, so a listener can tell them apart
        // from the registration results.
        HttpUtils_2 http = new HttpUtils_2();
        RequestParams params = new RequestParams();
        params.addBodyParameter("itelCode", ItelNum);
        if(StringFormatUtil.isnewdata(activity))
        {
            params.addBodyParameter("password", Md5Util.MD5New(Md5Util.MD5(password)));
        }
        else
        {
            params.addBodyParameter("password", Md5Util.MD5(password));
        }
        params.addBodyParameter("phone", phone);


        http.send(HttpRequest.HttpMethod.POST, "https://account.platform.example/CloudCommunity/register/checkPhone.json", params, new RequestCallBack<String>() {

            @Override
            public void onStart()
            {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading)
            {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                String Data = responseInfo.result.toString();

                try
                {
                    JSONObject json = new JSONObject(Data);

                    int ret = json.getInt("ret");
                    String code = json.getString("code");

                    // Unlike registration, no data key is needed for success here.
                    if(ret == 0 && "200".equals(code))
                    {
                        OnMessageResponse("register_send_success");

                    }
                    else
                    {
                        T.s(activity, json.getString("msg"));
                        OnMessageResponse("register_send_error");
                    }

                }
                catch(Exception     e)
                {
                    e.printStackTrace();
                    OnMessageResponse("register_send_catch");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg)
            {
                OnMessageResponse("conn_error");
            }
        });

    }

    /**
     * 验证码验证
     * @param itelNum
     * @param passWord
     * @param phone
     * @param message
     */
    public void checkVerificationIsOk(String itelNum, String passWord, String phone,String message)
    {
        // Adds the entered code as captcha to the same account fields. Unlike the other calls, a
        // rejected reply reports code_error without passing the server's msg to T.s.
        HttpUtils_2 http = new HttpUtils_2();
        RequestParams params = new RequestParams();
        params.addBodyParameter("itelCode", itelNum);
        if(StringFormatUtil.isnewdata(activity))
        {
            params.addBodyParameter("password", Md5Util.MD5New(Md5Util.MD5(passWord)));
        }
        else
        {
            params.addBodyParameter("password", Md5Util.MD5(passWord));
        }
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("captcha",message);

        http.send(HttpRequest.HttpMethod.POST, "https://account.platform.example/CloudCommunity/register/submitPhoneOk.json", params, new RequestCallBack<String>() {
            @Override
            public void onStart()
            {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading)
            {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                String Data = responseInfo.result.toString();

                try
                {
                    JSONObject json = new JSONObject(Data);

                    int ret = json.getInt("ret");
                    String code = json.getString("code");

                    if(ret == 0 && "200".equals(code))
                    {
                        OnMessageResponse("code_success");
                    }
                    else
                    {
                        OnMessageResponse("code_error");
                    }

                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    OnMessageResponse("code_catch");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg)
            {
                // The failure text is only logged; the listener gets just conn_error.
                Log.i("onFailure", "HttpException error..." + msg);
                OnMessageResponse("conn_error");
            }
        });

    }


    /**
     * 取号
     */
    public void  getNum(){
        HttpUtils_2 http = new HttpUtils_2();
        RequestParams params = new RequestParams();

        // Posts with no body fields; the reply's data is read as a list of numbers.
        http.send(HttpRequest.HttpMethod.POST, "https://account.platform.example/CloudCommunity/register/getItelList.json", params, new RequestCallBack<String>() {
            @Override
            public void onStart()
            {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading)
            {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                String Data = responseInfo.result.toString();

                try
                {
                    JSONObject json = new JSONObject(Data);

                    int ret = json.getInt("ret");
                    String code = json.getString("code");

                    if(ret == 0 && "200".equals(code))
                    {
                        // data is taken as text, e.g. ["a","b"], and split by hand instead of
                        // being read as a JSONArray.
                        String str = json.get("data").toString();// Object 对象转换为String

                        // Stripping the first and last characters turns ["a","b"] into "a","b",
                        // which the split then cuts at each comma.
                        String str1 = str.substring(1, str.length() - 1);//去掉字符串中左右的括号

                        String[] strArr = str1.split(",");//以“，”为分界线去掉符号断句为字符串数组

                        data = new ArrayList<NumEntity>();
                        // The length check handles an empty array: [] leaves str1 empty, split
                        // then yields one empty piece, and trimming that piece would throw; with
                        // the check, the list stays empty and success is still reported.
                        for (int i = 0;i<strArr.length && str1.length() > 0;i++) {
                          // Each piece loses its first and last character, its quotes, so "a"
                          // becomes a; an element that itself contains a comma would be cut into
                          // two pieces.
                          String num =   strArr[i].substring(1, strArr[i].length() - 1);
                            NumEntity entity = new NumEntity();
                            entity.setStrone(num);
                            data.add(entity);
                        }
                        // The same GetNumList is filled and sent on every success, so listeners
                        // receive one shared object.
                        getNumList.setData(data);
                        getNumList.setConn("getnum_success");
                        OnMessageResponse(getNumList);
                    }
                    else
                    {
                        T.s(activity, json.getString("msg"));
                        getNumList.setConn("getnum_error");
                        OnMessageResponse(getNumList);

                    }

                }
                catch(Exception e)
                {
                    // On any exception only conn changes, so data keeps whatever list the last
                    // success stored.
                    getNumList.setConn("getnum_catch");
                    OnMessageResponse(getNumList);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                 Log.i("onFailure", "HttpException error..." + msg);
                // Transport failure is reported through the same shared object, with conn set to
                // conn_error.
                getNumList.setConn("conn_error");
                OnMessageResponse(getNumList);
            }
        });

    }
}
