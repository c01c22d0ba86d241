/*
 * Collects a supply listing and posts it through ProvideModel.sendData. When the fragment is shown
 * while its lists are still empty, trade choices are read from the trade database and area choices
 * are built from a location fix plus that city's districts. Photos are picked through
 * GetPictureNotCropUtil and uploaded one at a time; the data objects each upload returns are
 * appended to the photos array, whose JSON text is sent as the photo argument. After a successful
 * publish the form and photos are reset and a shared-preference flag is set.
 */
package com.almetor.platform.ui.publish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.almetor.platform.R;
import com.almetor.platform.database.city.CityDbMgr;
import com.almetor.platform.database.trade.TradeDbDownload;
import com.almetor.platform.entity.CityBean;
import com.almetor.platform.entity.TradeBean;
import com.almetor.platform.model.FileModel;
import com.almetor.platform.model.LoginModel;
import com.almetor.platform.model.ProvideModel;
import com.almetor.platform.model.base.IRequestBasetListener;
import com.almetor.platform.ui.common.GetPictureNotCropUtil;
import com.almetor.platform.ui.login.LoginActivity;
import com.almetor.platform.util.GetPictureBack;
import com.almetor.platform.util.LocationBaiduUtil;
import com.almetor.platform.util.T;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * 发布: publishes a supply (title, memo, address, phone, trade, area, photos) through
 * ProvideModel.sendData. Photos are taken or picked through GetPictureNotCropUtil (its results
 * come from HomeActivity.onActivityResult) and uploaded one by one with FileModel.uploadSupplyImg;
 * their data items make up photo_path.
 */
public class PublishFragment extends Fragment implements View.OnClickListener, IRequestBasetListener, GetPictureBack {
    /**
     * The same instance starts the picture request in onClick and receives the result in
     * onActivityResult.
     */
    private final GetPictureNotCropUtil pictureUtil = new GetPictureNotCropUtil();
    private EditText titleEdit, memoEdit, addressEdit, phoneEdit;
    private Spinner tradeSpinner, areaSpinner;
    private TextView photoTxt;
    /**
     * Index-aligned with the spinner entries: position i of a spinner selects element i of its
     * list, which submit relies on.
     */
    private ArrayList<TradeBean> trades = new ArrayList<TradeBean>();
    private ArrayList<CityBean> areas = new ArrayList<CityBean>();
    /**
     * Grows with every upload response and is replaced with an empty array only after a successful
     * publish.
     */
    private JSONArray photos = new JSONArray();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_publish, container, false);
        titleEdit = (EditText) view.findViewById(R.id.publish_title_edit);
        memoEdit = (EditText) view.findViewById(R.id.publish_memo_edit);
        addressEdit = (EditText) view.findViewById(R.id.publish_address_edit);
        phoneEdit = (EditText) view.findViewById(R.id.publish_phone_edit);
        tradeSpinner = (Spinner) view.findViewById(R.id.publish_trade_spinner);
        areaSpinner = (Spinner) view.findViewById(R.id.publish_area_spinner);
        photoTxt = (TextView) view.findViewById(R.id.publish_photo_txt);
        view.findViewById(R.id.publish_photo_btn).setOnClickListener(this);
        view.findViewById(R.id.publish_submit_btn).setOnClickListener(this);
        return view;
    }

    /** Trades and areas are read when the tab is first shown (the trade DB loads at start). */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) return;
        // Filled lists are not reloaded on later shows; if the trade database returned nothing,
        // the next show tries again.
        if (trades.isEmpty()) {
            trades = TradeDbDownload.getTrades(getActivity());
            ArrayList<String> names = new ArrayList<String>();
            for (TradeBean trade : trades) names.add(trade.getName());
            tradeSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, names));
        }
        if (areas.isEmpty()) {
            // The handler is given what 1; areas stays empty until the fix arrives, so a submit
            // before then sends empty area fields.
            LocationBaiduUtil.getInstance().initLocation(getActivity().getApplicationContext()).start(cityHandler, 1);
        }
    }

    /** The located city and its districts become the area choices. */
    private final Handler cityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            CityBean city = (CityBean) msg.obj;
            // A null getActivity means the fragment is detached, so the result is dropped; other
            // what values are ignored too.
            if (msg.what != 1 || city == null || getActivity() == null) return;
            areas = new ArrayList<CityBean>();
            // The located city goes first, so spinner position 0 is the whole city and later
            // positions are its districts, looked up by the city's treecode.
            areas.add(city);
            areas.addAll(CityDbMgr.getInstance(getActivity()).getAreas(city.getTreecode()));
            ArrayList<String> names = new ArrayList<String>();
            for (CityBean area : areas) names.add(area.getName());
            areaSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, names));
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.publish_photo_btn) {
            pictureUtil.showPicture(getActivity(), v, this);
        } else {
            submit();
        }
    }

    private void submit() {
        Context ctx = getActivity();
        String title = titleEdit.getText().toString().trim();
        String memo = memoEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            T.s(ctx, "请输入标题");
        } else if (TextUtils.isEmpty(memo)) {
            T.s(ctx, "请输入描述");
        } else if (TextUtils.isEmpty(phone)) {
            T.s(ctx, "请输入联系电话");
        } else if (!LoginModel.checkLogin(ctx)) {
            T.s(ctx, "请先登录");
            startActivityForResult(new Intent(ctx, LoginActivity.class), 1);
        } else if (LoginModel.getLoginShopInfo(ctx).getTitle() == null) {
            T.s(ctx, "请先开通店铺");
        } else {
            // An empty list sends "" for both code and name instead of indexing the spinner.
            TradeBean trade = trades.isEmpty() ? null : trades.get(tradeSpinner.getSelectedItemPosition());
            CityBean area = areas.isEmpty() ? null : areas.get(areaSpinner.getSelectedItemPosition());
            String tradeCode = trade == null ? "" : trade.getTreecode();
            String areaCode = area == null ? "" : area.getTreecode();
            // tradeCode and areaCode are each sent twice, in their own slots and again as the last
            // two arguments; photos goes as JSON array text, "[]" when nothing was uploaded.
            new ProvideModel(ctx, this).sendData(0, 0, title, memo, addressEdit.getText().toString().trim(), phone,
                    "1", "1", tradeCode, trade == null ? "" : trade.getName(), "0", photos.toString(), "",
                    areaCode, area == null ? "" : area.getName(), tradeCode, areaCode);
        }
    }

    @Override
    public void success(String jsonRsp) {
        // commit writes the isUpdateProvide flag synchronously before the form is cleared.
        getActivity().getSharedPreferences("isUpdateProvidexml", Context.MODE_PRIVATE).edit()
                .putBoolean("isUpdateProvide", true).commit();
        T.s(getActivity(), "发布成功");
        titleEdit.setText("");
        memoEdit.setText("");
        phoneEdit.setText("");
        addressEdit.setText("");
        // A fresh array so the next listing starts with no photos; the spinners keep their
        // selection.
        photos = new JSONArray();
        photoTxt.setText("");
    }

    @Override
    public void errorMsg(String msg, int code) {
        T.s(getActivity(), msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        pictureUtil.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void getBack(String path) {
        // The label shows uploading until the request answers; each callback replaces it with the
        // current count.
        photoTxt.setText("图片上传中...");
        new FileModel(getActivity(), new IRequestBasetListener() {
            @Override
            public void success(String jsonRsp) {
                try {
                    JSONArray items = new JSONObject(jsonRsp).getJSONArray("data");
                    // Every object in data is appended, so with one photo stored and a two-item
                    // response the label reads 已添加3张图片.
                    for (int i = 0; i < items.length(); i++) photos.put(items.getJSONObject(i));
                } catch (JSONException e) {
                    // A malformed response adds nothing, but the count label below is still
                    // refreshed.
                    e.printStackTrace();
                }
                photoTxt.setText("已添加" + photos.length() + "张图片");
            }

            @Override
            public void errorMsg(String msg, int code) {
                photoTxt.setText("已添加" + photos.length() + "张图片");
                T.s(getActivity(), msg);
            }
        }).uploadSupplyImg(new File(path));
    }
}
