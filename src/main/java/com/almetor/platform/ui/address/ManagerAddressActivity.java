/*
 * Lists, adds, edits, deletes and sets the default among the logged-in user's delivery addresses,
 * using a single screen that switches between the list and an input form. Every change goes
 * through AddressModel, and its replies arrive in onBusinessResponse. A list reply refills
 * addresses and closes the form. A reply ending in "_success" triggers a fresh list request, so
 * after any change the list is reloaded and the form is then closed. The editing field carries
 * state from edit to onSave, and it decides whether saving adds a new address or updates an
 * existing one. When gototype is 1, tapping a row returns that address to the caller instead.
 */
package com.almetor.platform.ui.address;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.almetor.platform.R;
import com.almetor.platform.database.city.CityDbMgr;
import com.almetor.platform.entity.AddressBean;
import com.almetor.platform.entity.AddressList;
import com.almetor.platform.entity.CityBean;
import com.almetor.platform.entity.ShopInfo;
import com.almetor.platform.entity.UserInfo;
import com.almetor.platform.framework.model.IBusinessResponseListener;
import com.almetor.platform.model.AddressModel;
import com.almetor.platform.model.LoginModel;
import com.almetor.platform.ui.MBaseActivity;
import com.almetor.platform.ui.common.TitleView;
import com.almetor.platform.util.T;
import com.master.mtutils.activity.annotation.ActivityFeature;
import com.master.mtutils.view.annotation.ViewInject;
import com.master.mtutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * 收货地址管理: 列表, 新增, 编辑, 删除, 设为默认; gototype=1 时点击地址返回(resultCode 11, "addressBean")
 */
@ActivityFeature(layout = R.layout.activity_manager_address)
public class ManagerAddressActivity extends MBaseActivity implements IBusinessResponseListener<Object> {

    @ViewInject(R.id.manager_address_list)
    private ListView listView;
    @ViewInject(R.id.manager_address_empty)
    private TextView emptyTxt;
    @ViewInject(R.id.manager_address_form)
    private LinearLayout formLayout;
    @ViewInject(R.id.address_name_edit)
    private EditText nameEdit;
    @ViewInject(R.id.address_phone_edit)
    private EditText phoneEdit;
    @ViewInject(R.id.address_code_edit)
    private EditText codeEdit;
    @ViewInject(R.id.address_area_edit)
    private EditText areaEdit;
    @ViewInject(R.id.address_detail_edit)
    private EditText addressEdit;

    private AddressModel addressModel;
    private UserInfo userInfo;
    /**
     * Falls back to 0 when the login shop info or its id is missing. The list request is then sent
     * with 0.
     */
    private int shopId;
    private TitleView titleView;
    /** 1: 选择地址后返回 */
    private int gotoType;
    /** 正在编辑的地址, 为null时表示新增 */
    private AddressBean editing;
    /**
     * Shared by the adapter and the click handlers. Row positions index straight into this list.
     */
    private final ArrayList<AddressBean> addresses = new ArrayList<AddressBean>();

    @Override
    public void initialize() {
        // Read before the title and item-click setup, because both depend on it.
        gotoType = getIntent().getIntExtra("gototype", 0);
        titleView = new TitleView(this, new View.OnClickListener() {
            // The right button acts as a toggle. While the form is shown it cancels, and otherwise
            // it opens an empty form for a new address. Any other title button closes the screen.
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.rightBtn) {
                    if (formLayout.getVisibility() == View.VISIBLE) {
                        showForm(false);
                    } else {
                        edit(null);
                    }
                } else {
                    animFinish();
                }
            }
        });
        titleView.getTitleContentTV().setText(gotoType == 1 ? "选择收货地址" : "收货地址管理");
        titleView.getRightBtn().setVisibility(View.VISIBLE);
        titleView.getRightBtn().setText("新增");
        // The adapter field is initialised when the activity object is constructed, so it is
        // already non-null here.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Outside selection mode, a row tap does nothing. Rows are then changed only
                // through their own buttons.
                if (gotoType == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("addressBean", addresses.get(position));
                    setResult(11, intent);
                    animFinish();
                }
            }
        });
        userInfo = LoginModel.getLoginUserInfo(context);
        // Without a login user, the screen closes before addressModel is created or any request is
        // sent.
        if (userInfo == null) {
            T.s(context, "请先登录");
            animFinish();
            return;
        }
        ShopInfo shopInfo = LoginModel.getLoginShopInfo(context);
        shopId = shopInfo != null && shopInfo.getShopId() != null ? shopInfo.getShopId() : 0;
        addressModel = new AddressModel(context);
        // The listener is registered before the first request, so the reply to getAddressList
        // cannot be missed.
        addressModel.addBusinessResponseListener(this);
        addressModel.getAddressList(shopId, userInfo.getUserId());
    }

    private void showForm(boolean show) {
        formLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        listView.setVisibility(show ? View.GONE : View.VISIBLE);
        // The empty hint appears only when the list is visible and holds no addresses. It stays
        // hidden while the form is open.
        emptyTxt.setVisibility(!show && addresses.isEmpty() ? View.VISIBLE : View.GONE);
        // Keeps the button label matching what the title listener will do on the next tap.
        titleView.getRightBtn().setText(show ? "取消" : "新增");
    }

    /** 打开表单, bean为null时新增 */
    private void edit(AddressBean bean) {
        // A null bean resets the form to blank fields, and onSave then adds a new address instead
        // of updating one.
        editing = bean;
        nameEdit.setText(bean == null ? "" : bean.getName());
        phoneEdit.setText(bean == null ? "" : bean.getPhone());
        codeEdit.setText(bean == null ? "" : bean.getCode());
        areaEdit.setText(bean == null ? "" : bean.getArea_name());
        addressEdit.setText(bean == null ? "" : bean.getAddress());
        showForm(true);
    }

    @OnClick(R.id.address_save_btn)
    public void onSave(View view) {
        String name = nameEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        String area = areaEdit.getText().toString().trim();
        String address = addressEdit.getText().toString().trim();
        // 地区的坐标与编号取自城市库, 坐标缺失时用最近一次定位的位置
        int areaId = editing == null ? 0 : editing.getArea_id();
        String longitude = null;
        String latitude = null;
        CityBean city = TextUtils.isEmpty(area) ? null : CityDbMgr.getInstance(context).getCity(area);
        if (city != null) {
            try {
                areaId = Integer.parseInt(city.getTreecode());
            } catch (NumberFormatException e) {
                // 保留原地区编号
            }
            longitude = city.getLontitude();
            latitude = city.getLatitude();
        }
        SharedPreferences spf = getSharedPreferences("location", Context.MODE_PRIVATE);
        // If either coordinate is empty, both are replaced by the last stored location. Mixed
        // pairs from two sources are therefore never sent. When nothing is stored, both become "".
        if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
            longitude = spf.getString("longitude", "");
            latitude = spf.getString("latitude", "");
        }
        // The check result decides which message is shown. Only the default branch sends a
        // request, so any failed field stops the save.
        switch (addressModel.check(name, phone, code, area, address, longitude, latitude)) {
            case AddressModel.NAME_IS_NULL:
                T.s(context, "请输入收货人姓名");
                break;
            case AddressModel.PHONE_IS_NULL:
                T.s(context, "请输入联系电话");
                break;
            case AddressModel.CODE_IS_NULL:
                T.s(context, "请输入邮政编码");
                break;
            case AddressModel.AREAS_IS_NULL:
                T.s(context, "请输入所在地区");
                break;
            case AddressModel.ADDRESS_IS_NULL:
                T.s(context, "请输入详细地址");
                break;
            case AddressModel.LONGITUDE_IS_NULL:
            case AddressModel.LATITUDE_IS_NULL:
                T.s(context, "未获取到地区位置，请检查地区名称或先定位");
                break;
            default:
                if (editing == null) {
                    // The add call takes the area id as a string, while the update call takes the
                    // same value as an int.
                    addressModel.addAddress(name, phone, code, areaId + "", area, address,
                            userInfo.getUserId(), userInfo.getItel(), longitude, latitude);
                } else {
                    addressModel.updateAddress(name, phone, code, areaId, area, address,
                            userInfo.getUserId(), userInfo.getItel(), longitude, latitude, editing.getId());
                }
                break;
        }
    }

    /**
     * Deletion happens only after the user confirms in a dialog. The negative button just closes
     * it.
     */
    private void delete(final AddressBean bean) {
        new AlertDialog.Builder(this).setMessage("确定删除该地址吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The bean captured when the row was bound supplies the id. The success
                        // reply then reloads the list.
                        addressModel.deleteAddress(bean.getId(), userInfo.getUserId());
                    }
                }).show();
    }

    @Override
    public void onBusinessResponse(Object result) {
        if (result instanceof AddressList) {
            AddressList list = (AddressList) result;
            // The list is cleared before the result is checked. A failed or unreachable fetch
            // therefore leaves an empty list instead of stale rows.
            addresses.clear();
            if ("getAddress_success".equals(list.getConn())) {
                if (list.getData() != null) {
                    addresses.addAll(list.getData());
                }
            } else if ("conn_error".equals(list.getConn())) {
                T.s(context, getResources().getString(R.string.conn_error));
            } else {
                T.s(context, "获取地址列表失败");
            }
            adapter.notifyDataSetChanged();
            // Runs for every list reply, so the reload that follows a successful save also closes
            // the form.
            showForm(false);
            return;
        }
        // Any other reply is handled as a status string. String.valueOf turns a null result into
        // "null", which matches none of the branches below.
        String state = String.valueOf(result);
        // Any state ending in "_success" reloads the list, including ones without a message of
        // their own.
        if (state.endsWith("_success")) {
            if ("addAddress_success".equals(state)) {
                T.s(context, "添加成功");
            } else if ("update_success".equals(state)) {
                T.s(context, "修改成功");
            } else if ("set_default_success".equals(state)) {
                T.s(context, "已设为默认地址");
            } else if ("delete_success".equals(state)) {
                T.s(context, "删除成功");
            }
            addressModel.getAddressList(shopId, userInfo.getUserId());
        } else if ("conn_error".equals(state)) {
            T.s(context, getResources().getString(R.string.conn_error));
        } else if (state.endsWith("_catch")) {
            T.s(context, "数据解析错误");
        } else if ("addAddress_error".equals(state)) {
            T.s(context, "添加地址失败");
        } else if ("update_error".equals(state)) {
            T.s(context, "修改地址失败");
        } else if ("set_default_error".equals(state)) {
            T.s(context, "设置默认地址失败");
        }
    }

    /**
     * Defined inline so it can read addresses and call edit, delete and addressModel directly.
     */
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return addresses.size();
        }

        @Override
        public Object getItem(int position) {
            return addresses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_manager_address, parent, false);
            }
            final AddressBean bean = addresses.get(position);
            ((TextView) convertView.findViewById(R.id.item_address_name)).setText(
                    (bean.getIs_default() == 1 ? "[默认] " : "") + bean.getName() + "  " + bean.getPhone());
            // The set-as-default button is hidden on the row that is already the default.
            convertView.findViewById(R.id.item_address_default).setVisibility(bean.getIs_default() == 1 ? View.GONE : View.VISIBLE);
            ((TextView) convertView.findViewById(R.id.item_address_detail)).setText(bean.getArea_name() + " " + bean.getAddress());
            // Listeners are attached again on every bind because recycled rows may now show a
            // different bean. Each closure captures the bean for this position.
            convertView.findViewById(R.id.item_address_default).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addressModel.setDefaultAddress(userInfo.getUserId(), bean.getId());
                }
            });
            convertView.findViewById(R.id.item_address_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edit(bean);
                }
            });
            convertView.findViewById(R.id.item_address_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delete(bean);
                }
            });
            return convertView;
        }
    };

    @Override
    public void onKeydown() {
        // Back closes an open form first. Only a second back press leaves the screen.
        if (formLayout.getVisibility() == View.VISIBLE) {
            showForm(false);
        } else {
            animFinish();
        }
    }

    @Override
    public void release() {
    }
}
