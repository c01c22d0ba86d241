/*
 * Runs the automatic login with an itel and session token through LoginModel, then acts on the
 * reply. On success it stores the credentials in the "login" preferences, copies the shop id, adds
 * the session cookie, saves the login data, opens the message socket and starts push. Afterwards,
 * whether or not the login succeeded, type 1 replaces the given activity with HomeActivity and
 * type 2 signals the handler with message 100.
 */
package com.almetor.platform.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.baidu.android.pushservice.PushManager;
import com.im.manager.MessageManager;
import com.almetor.platform.entity.LoginInfo;
import com.almetor.platform.entity.ResultInfo;
import com.almetor.platform.framework.model.IBusinessResponseListener;
import com.almetor.platform.framework.push.Utils;
import com.almetor.platform.json.ParseLogin;
import com.almetor.platform.model.LoginModel;
import com.almetor.platform.ui.home.HomeActivity;
import com.master.mtutils.config.Config;
import com.master.mtutils.http.HttpHandler;

/**
 * 自动登录
 */
public class AutoBaseLogin {


    private LoginModel loginModel;
    private Activity context;
    private int type;
    private Handler handler;

    /**
     * Replies to both loging overloads go through this listener into processLoginResultInfo.
     */
    private IBusinessResponseListener<ResultInfo> autoLoginResponseListener = new IBusinessResponseListener<ResultInfo>() {
        @Override
        public void onBusinessResponse(ResultInfo result) {
            processLoginResultInfo(result);
        }
    };

    public AutoBaseLogin(Activity context,int type){
        this.type = type;
        this.context = context;
        loginModel = new LoginModel(context);
    }

    public  void loging(String itel,String sessiontoken){
        loginModel.autoLogin2(autoLoginResponseListener, itel, sessiontoken);
    }

    private HttpHandler httpHandler;

    /**
     * This overload stores the handler used by type 2 and the returned HttpHandler, so cancelHttp
     * can only cancel a request started here; the two-argument overload stores neither.
     */
    public void loging(String itel,String sessiontoken,Handler handler){
        this.handler = handler;
        httpHandler=loginModel.autoLogin2(autoLoginResponseListener, itel, sessiontoken);
    }

    public void cancelHttp(){
        if(httpHandler!=null){
            httpHandler.cancel(true);
        }
    }
    /**
     * 处理登录数据
     */
    private void processLoginResultInfo(ResultInfo resultInfo) {
        // The saving steps run only for a non-null reply with code "200" and ret 0, and a ret of
        // 64016 is turned away already here; any other reply skips them but still reaches the type
        // handling below.
        if(resultInfo != null && resultInfo.getRet() != 64016){
            if (resultInfo.getCode().equals("200") && resultInfo.getRet() == 0) {
                ParseLogin parse = new ParseLogin();
                LoginInfo loginInfo = parse.parse(resultInfo.getData());
                // 记录登录账号ITel  也可以作为完全登退之后是否自动登录的框是否勾选
                context.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("itel", loginInfo.getUserInfo().getItel()).putString("sessiontoken", loginInfo.getUserInfo().getSessiontoken()).commit();
                if(loginInfo.getShopInfo()!=null){
                    // The shop id is copied from getId before saveData, so the shop info that gets
                    // saved carries it.
                    loginInfo.getShopInfo().setShopId(loginInfo.getShopInfo().getId());
                }
                MasterCookieUtil.addCookie(context,Config.session);
                loginModel.saveData(loginInfo);
                String itel =loginInfo.getUserInfo().getItel();


                MessageManager.getInstance().initSocket(context, loginInfo.getUserInfo().getItel());

                // 设置百度推送
                PushManager.startWork(context.getApplicationContext(),
                        0,
                        Utils.getMetaValue(context, "api_key"));
            }
        }

        // Any type other than 1 or 2 does nothing here; type 2 with no handler set, as after the
        // two-argument loging, sends nothing either.
        if(type == 1){
            context.finish();
            context.startActivity(new Intent(context, HomeActivity.class));
            context.finish();
        }else if(type ==2){
            if(handler!=null){
                handler.sendEmptyMessage(100);
            }
        }
    }

}
