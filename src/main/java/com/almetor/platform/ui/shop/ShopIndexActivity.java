/*
 * Loads one shop's details by the int shopId extra and fills title, address, trade, rating and
 * photo from the response's data object. initialize starts the request with this activity as
 * listener, so success and errorMsg here receive the result.
 */
package com.almetor.platform.ui.shop;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.almetor.platform.R;
import com.almetor.platform.model.base.IGetBaseRequest;
import com.almetor.platform.model.base.IRequestBasetListener;
import com.almetor.platform.protocol.Protocol;
import com.almetor.platform.ui.MBaseActivity;
import com.almetor.platform.ui.common.TitleView;
import com.almetor.platform.util.T;
import com.almetor.platform.widget.image.LoadImageUtil;
import com.master.mtutils.activity.annotation.ActivityFeature;
import com.master.mtutils.http.RequestParams;
import com.master.mtutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实体店主页 for extra "shopId" (int; "openType" 2 when opened from a QR code). Loads
 * GET_REAL_SHOP_DETAIL (shop_id) and shows data.title, address, trade_name, appraise, photo_path.
 */
@ActivityFeature(layout = R.layout.activity_shop_index)
public class ShopIndexActivity extends MBaseActivity implements IRequestBasetListener {
    @ViewInject(R.id.shop_index_img)
    private ImageView photoImg;
    @ViewInject(R.id.shop_index_title)
    private TextView titleTxt;
    @ViewInject(R.id.shop_index_address)
    private TextView addressTxt;
    @ViewInject(R.id.shop_index_trade)
    private TextView tradeTxt;
    @ViewInject(R.id.shop_index_appraise)
    private TextView appraiseTxt;

    @Override
    public void initialize() {
        new TitleView(this).getTitleContentTV().setText("店铺主页");
        // A missing extra gives 0, which is still sent as shop_id "0".
        int shopId = getIntent().getIntExtra("shopId", 0);
        RequestParams params = new RequestParams();
        // Concatenation with "" turns the int into text, e.g. 42 becomes "42".
        params.addBodyParameter("shop_id", "" + shopId);
        new IGetBaseRequest(context, this, Protocol.GET_REAL_SHOP_DETAIL, params).createHttpTask();
    }

    @Override
    public void success(String jsonRsp) {
        try {
            JSONObject shop = new JSONObject(jsonRsp).getJSONObject("data");
            // Missing fields inside data come back as "" from optString, so a label then shows
            // only its prefix, e.g. "地址: ".
            titleTxt.setText(shop.optString("title"));
            addressTxt.setText("地址: " + shop.optString("address"));
            tradeTxt.setText("行业: " + shop.optString("trade_name"));
            appraiseTxt.setText("评分: " + shop.optString("appraise"));
            String photo = shop.optString("photo_path");
            // An empty photo_path skips loading and leaves the layout's image.
            if (!TextUtils.isEmpty(photo)) {
                LoadImageUtil.getmInstance(this).loadImg(photoImg, photo);
            }
        } catch (JSONException e) {
            // Reached only when the body or its data object cannot be parsed, which happens before
            // any label is changed.
            T.s(context, "店铺信息获取失败");
        }
    }

    @Override
    public void errorMsg(String msg, int code) {
        T.s(context, msg);
    }

    @Override
    public void release() {
    }

    @Override
    public void onKeydown() {
        animFinish();
    }
}
