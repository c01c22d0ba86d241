/*
 * Shows one supply listing: initialize fills the title and image from intent extras at once, then
 * asks ProvideModel for the detail, and success overwrites the title and fills memo, price rules,
 * shop and camera button from the response. The parsed memo, shop and camera id are kept in fields
 * so the more, phone and camera click handlers can use them later; until success runs they are
 * null. The camera handler makes its own getCameraSimple request and hands the parsed CameraBean
 * to JumpCameraUtil.
 */
package com.almetor.platform.ui.provide;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.almetor.platform.R;
import com.almetor.platform.entity.CameraBean;
import com.almetor.platform.entity.ProvideShopBean;
import com.almetor.platform.model.LoginModel;
import com.almetor.platform.model.ProvideModel;
import com.almetor.platform.model.base.IGetBaseRequest;
import com.almetor.platform.model.base.IRequestBasetListener;
import com.almetor.platform.protocol.Protocol;
import com.almetor.platform.ui.MBaseActivity;
import com.almetor.platform.ui.common.TitleView;
import com.almetor.platform.util.T;
import com.almetor.platform.widget.JumpCameraUtil;
import com.almetor.platform.widget.JumpItelPhoneUtil;
import com.almetor.platform.widget.image.LoadImageUtil;
import com.google.gson.Gson;
import com.master.mtutils.activity.annotation.ActivityFeature;
import com.master.mtutils.http.RequestParams;
import com.master.mtutils.view.annotation.ViewInject;
import com.master.mtutils.view.annotation.event.OnClick;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 供应详情 for extras "goodsId", "imgUrl" and "title": loads getSupplyDetail and shows
 * data.supply (title, memo, ruleList[] rules/price) and data.shop.title. 电话 calls the shop
 * owner's iTel in the iTel phone app; 现场眼, shown when the supply has a camera_id, opens that
 * camera (getCameraSimple) in the camera app.
 */
@ActivityFeature(layout = R.layout.activity_provide_detailed)
public class ProvideDetailedActivity extends MBaseActivity implements IRequestBasetListener {
    @ViewInject(R.id.provide_detailed_img)
    private ImageView img;
    @ViewInject(R.id.provide_detailed_title)
    private TextView titleTxt;
    @ViewInject(R.id.provide_detailed_price)
    private TextView priceTxt;
    @ViewInject(R.id.provide_detailed_memo)
    private TextView memoTxt;
    @ViewInject(R.id.provide_detailed_shop)
    private TextView shopTxt;
    @ViewInject(R.id.provide_detailed_camera_btn)
    private View cameraBtn;

    /**
     * Created with this activity as listener, so the detail response lands in this class's success
     * and errorMsg.
     */
    private ProvideModel provideModel;
    private String memo;
    private ProvideShopBean shop;
    private String cameraId;

    @Override
    public void initialize() {
        new TitleView(this).getTitleContentTV().setText("供应详情");
        Intent intent = getIntent();
        // Shown right away from the extra so the screen is not blank while the detail loads;
        // success replaces it with the server title.
        titleTxt.setText(intent.getStringExtra("title"));
        String imgUrl = intent.getStringExtra("imgUrl");
        if (!TextUtils.isEmpty(imgUrl)) {
            LoadImageUtil.getmInstance(this).loadImg(img, imgUrl);
        }
        // Read through getExtras().get so the id works whether it was put as a number or a string;
        // String.valueOf turns a missing id into the text "null".
        Object goodsId = intent.getExtras() == null ? null : intent.getExtras().get("goodsId");
        provideModel = new ProvideModel(this, this);
        provideModel.getSupplyDetail(String.valueOf(goodsId));
    }

    @Override
    public void success(String jsonRsp) {
        try {
            JSONObject data = new JSONObject(jsonRsp).getJSONObject("data");
            JSONObject supply = data.getJSONObject("supply");
            titleTxt.setText(supply.optString("title"));
            memo = supply.optString("memo");
            memoTxt.setText(memo);
            StringBuilder rules = new StringBuilder();
            // A null array makes the loop run zero times and leaves the price text empty.
            JSONArray ruleList = provideModel.getRuleList(jsonRsp);
            for (int i = 0; ruleList != null && i < ruleList.length(); i++) {
                JSONObject rule = ruleList.optJSONObject(i);
                // The newline goes before every rule but the first, so two rules give "A  ￥10\nB
                // ￥20" with no trailing break.
                if (rules.length() > 0) rules.append('\n');
                rules.append(rule.optString("rules")).append("  ￥").append(rule.optString("price"));
            }
            priceTxt.setText(rules.toString());
            shop = provideModel.analyzeSupplyDetailShop(jsonRsp);
            if (shop != null) shopTxt.setText("店铺: " + shop.getTitle());
            // optString returns an empty string for a missing camera_id, which hides the button
            // below.
            cameraId = supply.optString("camera_id");
            cameraBtn.setVisibility(TextUtils.isEmpty(cameraId) ? View.GONE : View.VISIBLE);
        } catch (JSONException e) {
            T.s(context, "商品信息获取失败");
        }
    }

    @Override
    public void errorMsg(String msg, int code) {
        T.s(context, msg);
    }

    @OnClick(R.id.provide_detailed_more_btn)
    public void more(View view) {
        Intent intent = new Intent(context, ProvideMoreDetailedActivity.class);
        intent.putExtra("memo", memo);
        animStart(intent);
    }

    @OnClick(R.id.provide_detailed_phone_btn)
    public void phone(View view) {
        // Before the detail loads, or when the response had no shop, null is passed as the iTel.
        new JumpItelPhoneUtil(this).jump(shop == null ? null : shop.getItel());
    }

    @OnClick(R.id.provide_detailed_camera_btn)
    public void camera(View view) {
        RequestParams params = new RequestParams();
        // cameraId is the value success stored; the button is only visible when it is non-empty.
        params.addBodyParameter("camera_id", cameraId);
        new IGetBaseRequest(context, new IRequestBasetListener() {
            @Override
            public void success(String jsonRsp) {
                try {
                    CameraBean bean = new Gson().fromJson(new JSONObject(jsonRsp).getString("data"), CameraBean.class);
                    String itel = LoginModel.getLoginUserInfo(context).getItel();
                    // The third argument is true only when the camera's shop iTel equals the
                    // logged-in user's own iTel; TextUtils.equals also counts two nulls as equal.
                    new JumpCameraUtil().jump(ProvideDetailedActivity.this, bean, TextUtils.equals(bean.getShopitel(), itel));
                } catch (JSONException e) {
                    T.s(context, "摄像头信息获取失败");
                }
            }

            @Override
            public void errorMsg(String msg, int code) {
                T.s(context, msg);
            }
        }, Protocol.getCameraSimple, params).createHttpTask();
    }

    @Override
    public void release() {
    }

    @Override
    public void onKeydown() {
        animFinish();
    }
}
