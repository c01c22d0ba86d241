/*
 * Collects a physical-store certification request. On start it loads an agreement text into a
 * scrollable view. The user then picks an address on another screen and uploads two photos, and
 * the form is validated and submitted. Three listeners share one loading dialog: the activity
 * handles the agreement reply, loadImgListener stores uploaded photo URLs, and
 * fuwurenzhengListener handles the submission reply. The yyzz flag is set when an image is tapped
 * and read when the upload reply arrives, which decides which photo field the URL fills.
 */
package com.almetor.platform.ui.servicecertification;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almetor.platform.R;
import com.almetor.platform.entity.AddressBean;
import com.almetor.platform.entity.ServiceCertificationList;
import com.almetor.platform.entity.ShopInfo;
import com.almetor.platform.entity.UserInfo;
import com.almetor.platform.framework.model.IBusinessResponseListener;
import com.almetor.platform.model.LoginModel;
import com.almetor.platform.model.ServiceCertificationModel;
import com.almetor.platform.ui.MBaseActivity;
import com.almetor.platform.ui.address.ManagerAddressActivity;
import com.almetor.platform.ui.common.TitleView;
import com.almetor.platform.util.GetPictureBack;
import com.almetor.platform.util.InputMethodUtil;
import com.almetor.platform.util.StringUtil;
import com.almetor.platform.util.T;
import com.almetor.platform.widget.ChoosePicturePopupWindow;
import com.almetor.platform.widget.DialogLoadingUtil;
import com.almetor.platform.widget.image.ImageUploadGetUrl;
import com.almetor.platform.widget.image.LoadImageUtil;
import com.master.mtutils.activity.annotation.ActivityFeature;
import com.master.mtutils.view.annotation.ViewInject;
import com.master.mtutils.view.annotation.event.OnClick;

import java.io.File;

@ActivityFeature(layout = R.layout.activity_service_certification_shop_input)
public class ServiceCertificationShopInputActivity extends MBaseActivity implements IBusinessResponseListener<ServiceCertificationList>, GetPictureBack {
    @ViewInject(R.id.shop_input_title)
    private EditText titleTxt;
    @ViewInject(R.id.shop_input_name)
    private EditText nameTxt;
    @ViewInject(R.id.shop_input_addrress)
    private TextView addressTxt;
    @ViewInject(R.id.shop_input_phone)
    private EditText phoneTxt;
    @ViewInject(R.id.shop_input_txt)
    private TextView xyTxt;
    @ViewInject(R.id.img_yyzz)
    private ImageView yyzzImg;
    @ViewInject(R.id.img_dpmtz)
    private ImageView dpmtzImg;
    @ViewInject(R.id.shop_input_btn)
    private Button finishBtn;
    @ViewInject(R.id.shop_input_address_layout)
    private LinearLayout linearLayout;

    private String name;        //法人名称
    private String phone;       //联系电话
    private String title;       //商铺名称
    private String address;     //地址
    private String business_license;    //营业执照
    private String door_first_photo;    //店铺门头照
    private String murl;

    private ChoosePicturePopupWindow menuWindow;
    /**
     * Filled only from an address-picker result with result code 11; its area id is sent on submit
     * alongside the display address text.
     */
    private AddressBean addressBean;
    private DialogLoadingUtil dialogLoadingUtil;
    private ServiceCertificationModel mModel;
    private UserInfo userInfo;
    private ShopInfo shopInfo;
    /**
     * Read when the upload reply arrives, not when the upload starts, so the most recently tapped
     * image decides where the returned URL is stored.
     */
    private int yyzz = 0;   //0营业执照  1店面门头照

    private static final int returncodecamera = 1001;
    public static final int KITKAT_ABOVE=11004;
    public static final int KITKAT_LESS=1003;
    private Uri myUri;
    private ImageUploadGetUrl getPictureUtil;

    @Override
    public void initialize() {
        // Created before any request is sent, because every response handler dismisses this
        // dialog.
        dialogLoadingUtil = new DialogLoadingUtil(this, R.style.MDialog_load, "请稍等...");

        userInfo = LoginModel.getLoginUserInfo(this);
        shopInfo = LoginModel.getLoginShopInfo(this);

        mModel = new ServiceCertificationModel(this);
        // The activity registers itself as the model's listener; getAgreement passes no listener
        // of its own, and onBusinessResponse below handles the agreement result codes.
        mModel.addBusinessResponseListener(this);

        // Shown before the agreement request so the screen is blocked until onBusinessResponse
        // dismisses it.
        dialogLoadingUtil.show();
        mModel.getAgreement(2);

        TitleView titleView = new TitleView(this);
        titleView.getTitleContentTV().setText("实体店认证");

        titleView.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard for both editable name fields before leaving, so it does not
                // stay open over the previous screen.
                InputMethodUtil.hideInputMethod(ServiceCertificationShopInputActivity.this,titleTxt);
                InputMethodUtil.hideInputMethod(ServiceCertificationShopInputActivity.this,nameTxt);
                // Backing out reports RESULT_OK, while a successful submission reports 4, so the
                // caller can tell the two apart.
                ServiceCertificationShopInputActivity.this.setResult(RESULT_OK);
                animFinish();
            }
        });
    }

    @OnClick(R.id.shop_input_address_layout)
    public void onClickAdd(View view) {
        // The reply is recognised in onActivityResult by result code 11, not by this request code
        // 0.
        Intent intent = new Intent(this, ManagerAddressActivity.class);
        intent.putExtra("gototype", 1);
        startActivityForResult(intent, 0);
    }

    /**
     * 获取界面数据
     */
    public boolean getData() {
        // Returns true only when every check passes; each failure shows one toast and stops at the
        // first failing check, in the order title, address, name, phone, special symbols, phone
        // length, licence photo, door photo.
        boolean valid = false;
        name = StringUtil.filterEmoji(nameTxt.getText().toString().trim());
        title = StringUtil.filterEmoji(titleTxt.getText().toString().trim());
        phone = phoneTxt.getText().toString().trim();
        address = StringUtil.filterEmoji(addressTxt.getText().toString().trim());
        String rawName = nameTxt.getText().toString().trim();
        // If filterEmoji removed any characters, the raw trimmed text is longer than the filtered
        // one, which rejects the name as containing emoji.
        if(rawName != null && name != null && rawName.length() > name.length()) {
            showText("法人名称");
        }else{
            String rawTitle = titleTxt.getText().toString().trim();
            if(rawTitle != null && title != null && rawTitle.length() > title.length()) {
                showText("店铺名称");
            }else {
                if (TextUtils.isEmpty(title)) {
                    T.s(this, "店铺名称不能为空");
                } else if (TextUtils.isEmpty(address)) {
                    T.s(this, "地址不能为空");
                } else if (TextUtils.isEmpty(name)) {
                    T.s(this, "法人名称不能为空");
                } else if (TextUtils.isEmpty(phone)) {
                    T.s(this, "联系电话不能为空");
                } else if ( (StringUtil.isHave(name)) || (StringUtil.isHave(title))) {
                    T.s(this, "不能包含特殊符号");
                }else if(phone.length() < 7){
                    T.s(this, "联系方式不能低于7位");
                } else if (business_license == null) {
                    T.s(this, "请上传营业执照！");
                }else if (door_first_photo == null) {
                    T.s(this, "请上传店铺门头照！");
                } else {
                    valid = true;
                }
            }
        }
        return valid;
    }

    /**
     * Appends the shared emoji warning to a field label, for example the shop-name label followed
     * by "cannot contain emoji".
     */
    public void showText(String msg){
        T.s(this, msg+"不能包含表情符号");
    }

    @OnClick(R.id.shop_input_btn)
    public void onclickBtn(View view) {
        if (getData()) {
            // shopInfo was loaded once in initialize; a null title stops submission with a prompt
            // to open a shop first.
            if(shopInfo.getTitle() == null){
                T.s(this, "请到“我的”页面先开通店铺,才能进行实体店认证！");
            }else {
                dialogLoadingUtil.show();
                // Uses fuwurenzhengListener instead of the activity's default listener, so the
                // submission reply is handled separately from the agreement reply.
                mModel.authEntityShop(fuwurenzhengListener, userInfo.getUserId(), shopInfo.getShopId(), shopInfo.getTitle(), addressBean.getArea_id(), address, name, phone, business_license, door_first_photo);
            }
        }
    }


    @OnClick({R.id.img_yyzz, R.id.img_dpmtz})
    public void OnclickImg(View v) {
        // Any other view id leaves the previous yyzz value in place.
        switch (v.getId()) {
            case R.id.img_yyzz:
                yyzz = 0;
                break;
            case R.id.img_dpmtz:
                yyzz = 1;
                break;
        }
        // A new helper is created on each tap and kept in a field so onActivityResult can forward
        // camera or gallery results to it.
        getPictureUtil = new ImageUploadGetUrl(this);//用来获取图片
        getPictureUtil.showdiaViewwithAspect(this,findViewById(R.id.shop_input_layout),1,1);
    }

    @Override
    public void onKeydown() {
        // Hardware back gives the same RESULT_OK exit as the title bar's back button, without the
        // keyboard hiding.
        this.setResult(RESULT_OK);
        animFinish();
    }

    @Override
    public void release() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("AAAA", "想得到收货地址resultCode 是不是11？" + resultCode);
        // Every activity result is forwarded to the picture helper once any image has been tapped,
        // whatever its request code, including address-picker results.
        if(getPictureUtil != null){
            getPictureUtil.onActivityResult(requestCode,resultCode,data);
        }

        // Result code 11 marks an address pick; the chosen bean is kept for its area id and shown
        // as area name plus street address.
        if (resultCode == 11) {
            addressBean = (AddressBean) data.getSerializableExtra("addressBean");
            addressTxt.setText(addressBean.getArea_name() + " " + addressBean.getAddress());

        }
    }

    @Override
    public void onBusinessResponse(ServiceCertificationList result) {
        if (dialogLoadingUtil != null) {
            dialogLoadingUtil.dismiss();
        }
        // Only the agreement codes and conn_error are handled here; any other result code just
        // dismisses the dialog.
        if (result.getResults() != null) {
            if ("agreement_success".equals(result.getResults())) {
                xyTxt.setText(result.getAgreement().getAddAreement());
                // Lets the TextView scroll long agreement text inside its fixed layout height.
                xyTxt.setMovementMethod(ScrollingMovementMethod.getInstance());
                Log.i("AAAA", "title:" + result.getAgreement().getTitle());

            }else if("agreement_error".equals(result.getResults())){
                T.s(this,"获取协议数据失败，请稍后重试");
            }else if("agreement_catch".equals(result.getResults())){
                T.s(this,"获取协议数据错误，请联系系统管理员");
            }else if("conn_error".equals(result.getResults())){
                T.s(this, getResources().getString(R.string.conn_error));
            }
        }
    }

    public IBusinessResponseListener<ServiceCertificationList> loadImgListener = new IBusinessResponseListener<ServiceCertificationList>() {
        @Override
        public void onBusinessResponse(ServiceCertificationList result) {
            if (dialogLoadingUtil != null) {
                dialogLoadingUtil.dismiss();
            }
            if (result != null) {
                // A null result only dismisses the dialog, and the previous photo URL is kept.
                if ("conn_error".equals(result.getResults())) {
                    T.s(ServiceCertificationShopInputActivity.this,getResources().getString(R.string.conn_error));
                } else if ("loadimg_success".equals(result.getResults())) {
                    // yyzz 0 fills the licence URL and image, and any other value fills the door
                    // photo.
                    if (yyzz == 0) {
                        business_license = result.getImgUrl();
                        LoadImageUtil.getmInstance(ServiceCertificationShopInputActivity.this).loadImg(yyzzImg,business_license);
                    } else {
                        door_first_photo = result.getImgUrl();
                        LoadImageUtil.getmInstance(ServiceCertificationShopInputActivity.this).loadImg(dpmtzImg,door_first_photo);
                    }
                } else if ("loadimg_catch".equals(result.getResults())) {
                    T.s(ServiceCertificationShopInputActivity.this,"获取图片信息失败，请联系系统管理员");
                } else if ("loadimg_error".equals(result.getResults())) {
                    T.s(ServiceCertificationShopInputActivity.this,"图片上传失败，请稍后重试");
                }
            }
        }

    };

    @Override
    public void getBack(String url) {
        // Shown before the upload starts and dismissed by loadImgListener when the reply arrives.
        dialogLoadingUtil.show();
        File file = new File(url);
        if (file == null) {

            T.s(this, "图片保存失败");
        } else {
            // The file path comes from the picture helper through the GetPictureBack callback, and
            // the reply goes to loadImgListener rather than the default listener.
            mModel.uploadImg(loadImgListener, file);
        }
    }

    public IBusinessResponseListener<ServiceCertificationList> fuwurenzhengListener = new IBusinessResponseListener<ServiceCertificationList>() {
        @Override
        public void onBusinessResponse(ServiceCertificationList result) {
            if (dialogLoadingUtil != null) {
                dialogLoadingUtil.dismiss();
            }
            if (result != null) {
                if ("conn_error".equals(result.getResults())) {
                    T.s(ServiceCertificationShopInputActivity.this, getResources().getString(R.string.conn_error));
                } else if ("authEntityShop_success".equals(result.getResults())) {
                    T.s(ServiceCertificationShopInputActivity.this, "实体店认证申请成功");
                    Intent intent = new Intent();
                    // Result code 4 tells the caller that the application was accepted, unlike the
                    // RESULT_OK sent when the user backs out.
                    setResult(4, intent);
                    animFinish();
                }else if("authEntityShop_error".equals(result.getResults())){
                    T.s(ServiceCertificationShopInputActivity.this,"实体店认证申请失败");
                } else if ("authEntityShop_catch".equals(result.getResults())) {
                    // The catch code shows a parse-failure message, and the screen stays open so
                    // the user can resubmit.
                    T.s(ServiceCertificationShopInputActivity.this, "解析失败");
                }
            }

        }

    };
}
