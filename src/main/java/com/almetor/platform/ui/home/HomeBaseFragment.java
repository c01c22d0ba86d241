/*
 * Abstract base for list screens that share a header (city label, search, cart, QR scan) and a
 * pull-to-refresh list. onActivityCreated finds the views of fragment_base_home and tunes the
 * refresh frame, then calls the subclass's initialize, so subclasses can use the public view
 * fields there. Paging and refresh state (start, limit, isRefresh, isLoadOver) is public and kept
 * by subclasses; startListView resets start when refreshing. Header taps start other screens for a
 * result, and onActivityResult routes by result code alone: 200 opens the cart, 300 parses a
 * scanned code, and anything else goes to hcChooseView. Subclasses learn of show and hide changes
 * through onMyHiddenChanged.
 */
package com.almetor.platform.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.almetor.platform.R;
import com.almetor.platform.entity.CityBean;
import com.almetor.platform.model.LoginModel;
import com.almetor.platform.model.base.IRequestBasetListener;
import com.almetor.platform.ui.camera.qrcode.CaptureActivity;
import com.almetor.platform.ui.choose.HcChooseView;
import com.almetor.platform.ui.choose.ScreenChooseView;
import com.almetor.platform.ui.choose.city.ChangeCityActivity;
import com.almetor.platform.ui.home.search.SearchInputActivity;
import com.almetor.platform.ui.login.LoginActivity;
import com.almetor.platform.ui.shop.ShopIndexActivity;
import com.almetor.platform.ui.shopcart.ShopCartActivity;
import com.almetor.platform.ui.version.VersionActivityManager;
import com.almetor.platform.util.LocationBaiduUtil;
import com.almetor.platform.util.T;
import com.almetor.platform.widget.listview.lib.MultiColumnListView;
import com.almetor.platform.widget.listview.refresh.PtrClassicFrameLayout;

public abstract class HomeBaseFragment extends Fragment implements View.OnClickListener, IRequestBasetListener {

    public MultiColumnListView multiColumnListView;
    private static final String TAG = "HomeBaselFragment";

    public ListView listview;

    private TextView tv_qccity;

    /**
     * Page size and offset for list requests; startListView puts start back to 0 on a refresh.
     */
    public int limit = 20;
    public int start = 0;
    /**
     * Set from the fragment's tag; a non-empty tag hides the header bar.
     */
    public String inputContent;

    /**
     * Set to true in onActivityCreated; startListView does nothing while it is false.
     */
    public boolean isRefresh;
    public boolean isLoadOver = false;
    public HcChooseView hcChooseView;
    public View mParent;

    // 下拉刷新头
    public PtrClassicFrameLayout ptrClassicFrameLayout01;
    private LinearLayout home_top;
    /**
     * Null until addFooter runs.
     */
    View footer;
    public ImageView iv_list_chage;
    public ImageView lines;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
        mParent = getView();
        VersionActivityManager.getInstance().addActivity(this.getActivity());
        tv_qccity = (TextView) this.mParent.findViewById(R.id.tv_qccity);
        tv_qccity.setOnClickListener(this);
        home_top = (LinearLayout) mParent.findViewById(R.id.home_top);
        isRefresh = true;
        // A fragment added with no tag gets null here and keeps the header shown.
        inputContent = getTag();
        if (!TextUtils.isEmpty(inputContent)) {
            home_top.setVisibility(View.GONE);
        }
        listview = (ListView) mParent.findViewById(R.id.fragment_base_listview);
        multiColumnListView = (MultiColumnListView) mParent.findViewById(R.id.multiColumnListView);
        mParent.findViewById(R.id.base_home_search).setOnClickListener(this);
        mParent.findViewById(R.id.base_home_shop).setOnClickListener(this);
        mParent.findViewById(R.id.base_home_erweima).setOnClickListener(this);
        iv_list_chage = (ImageView) mParent.findViewById(R.id.iv_list_chage);
        lines= (ImageView) mParent.findViewById(R.id.lines);
        ptrClassicFrameLayout01 = (PtrClassicFrameLayout) mParent.findViewById(R.id.base_ptrClassicFrameLayout01);

        // The pull resistance is 1.7, and a refresh triggers once the header is pulled to 1.2
        // times its height. The two close durations are in milliseconds.
        ptrClassicFrameLayout01.setResistance(1.7f);
        ptrClassicFrameLayout01.setRatioOfHeaderHeightToRefresh(1.2f);
        ptrClassicFrameLayout01.setDurationToClose(200);
        ptrClassicFrameLayout01.setDurationToCloseHeader(1000);
        // Runs last, so every view field above is already set when the subclass's initialize runs.
        initialize();
    }

    /**
     * 加底部加载条
     */
    public void addFooter() {
        // Inflated with a null parent, so the layout params on the footer layout's root are not
        // applied.
        footer = getActivity().getLayoutInflater().inflate(R.layout.listview_footer_view, null);
        listview.addFooterView(footer);
    }

    /**
     * 设置底部加载条的提示文字 和加载圈和提示
     */
    public void setFooterViewTextView(int isloading) {
        String msg = "";
        // 0 hides the footer, and case 0 reads footer directly, so addFooter must have run first.
        // 1 sets the loading text and falls through into default. Any other value shows the footer
        // with empty text. For example, 1 shows the footer reading 正在加载中, while 2 shows it blank.
        switch (isloading) {
            case 0:
                footer.setVisibility(View.GONE);
                break;
            case 1:
                msg = "正在加载中";
            default:
                if (footer != null) {
                    footer.setVisibility(View.VISIBLE);
                    TextView tv = (TextView) footer.findViewById(R.id.tv_listview_footer);
                    // Removing and re-adding the footer keeps a single copy of it at the end of
                    // the list's footers.
                    if (listview.getFooterViewsCount() > 0 && footer != null) {
                        listview.removeFooterView(footer);
                    }
                    tv.setText(msg);
                    listview.addFooterView(footer);
                }
                break;
        }
    }

    /**
     * 列表刷新调用
     */
    public void startListView() {
        // Resets paging and makes the frame refresh on release rather than during the pull, keep
        // its header while refreshing, and stay in the loading state for at least 3000 ms.
        // postDelayed then starts the refresh on the UI thread 150 ms later.
        if (isRefresh) {
            start = 0;
            ptrClassicFrameLayout01.setPullToRefresh(false);
            ptrClassicFrameLayout01.setKeepHeaderWhenRefresh(true);
            ptrClassicFrameLayout01.setLoadingMinTime(3000);
            ptrClassicFrameLayout01.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ptrClassicFrameLayout01.autoRefresh(true);
                }
            }, 150);
        }
    }

    /**
     * 列表刷新结束调用
     */
    public void endListView() {
        ptrClassicFrameLayout01.refreshComplete();
    }

    /**
     * 显示列表切换
     */
    public void setShowListChage() {
        // Only iv_list_chage is null-checked, so lines must exist whenever it does.
        if(iv_list_chage!=null){
            iv_list_chage.setVisibility(View.VISIBLE);
            lines.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 初始化搜索界面
     *
     * @param taskHandler      请求完成后的回调
     * @param change_model_btn 传给筛选界面的类型
     */
    public void initSearchView(Handler taskHandler, int change_model_btn) {
        // HcChooseView gets basehandler, whose message 100 sets the city label. Both views share
        // taskHandler, and only ScreenChooseView gets change_model_btn.
        hcChooseView = new HcChooseView(getActivity(), mParent, this, taskHandler, basehandler);
        screenChooseView = new ScreenChooseView(getActivity(), mParent, this, taskHandler, change_model_btn);
    }

    public ScreenChooseView screenChooseView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        return inflater.inflate(R.layout.fragment_base_home, container, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_home_search:
                // Search, city and scan use request code 1 and return to this fragment's
                // onActivityResult. The cart is started on the activity with code 900, so its
                // result goes to the activity instead.
                startActivityForResult(new Intent(getActivity(), SearchInputActivity.class), 1);
                break;
            case R.id.tv_qccity:
                startActivityForResult(new Intent(getActivity(), ChangeCityActivity.class), 1);
                break;
            case R.id.base_home_erweima:
                startActivityForResult(new Intent(getActivity(), CaptureActivity.class), 1);
                break;
            case R.id.base_home_shop:
                //验证登录 调用界面登录回调
                boolean ischecklogin = LoginModel.checkLogin(getActivity());
                if (!ischecklogin) {
                    //验证失败，调用登录界面
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
                } else {
                    //验证成功，调用购物车界面
                    getActivity().startActivityForResult(new Intent(getActivity(), ShopCartActivity.class), 900);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, never the request code. 200 is taken as a finished
        // login, and the cart is then opened from this fragment.
        if (resultCode == 200) {
            //登陆完成 ，调用购物车界面
            startActivityForResult(new Intent(getActivity(), ShopCartActivity.class), 1);
        } else if (resultCode == 300) {
            //扫码返回
            String captureStr = data.getStringExtra("captureStr");
            if (!TextUtils.isEmpty(captureStr)) {
                try {
                    // Expects "iTs,<shopId>". For example, "iTs,42" opens shop 42 with openType 2.
                    // A string without a comma throws ArrayIndexOutOfBoundsException, and a
                    // non-numeric id throws NumberFormatException; both are caught and show the
                    // same toast.
                    String[] captureStrs = captureStr.split(",");
                    String entity = captureStrs[0];
                    String shopId = captureStrs[1];
                    if (TextUtils.isEmpty(entity)) {
                        T.s(getActivity(), "非账户二维码");
                    } else if (!entity.equals("iTs")) {
                        T.s(getActivity(), "非账户二维码");
                    } else if (TextUtils.isEmpty(shopId)) {
                        T.s(getActivity(), "非账户二维码");
                    } else {
                        Intent intent = new Intent(getActivity(), ShopIndexActivity.class);
                        intent.putExtra("shopId", Integer.parseInt(shopId));
                        intent.putExtra("openType", 2);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    T.s(getActivity(), "非账户二维码");
                    e.printStackTrace();
                }

            }

        } else {
            // hcChooseView exists only after initSearchView has run.
            if (hcChooseView != null) {
                hcChooseView.setOnActivityResult(requestCode, resultCode, data);
            }

        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.i(TAG, "onHiddenChanged()" + hidden);
        super.onHiddenChanged(hidden);
        onMyHiddenChanged(hidden);
        // onMyHiddenChanged runs first. When the fragment becomes visible, hcChooseView.closeShow
        // is also called.
        if(!hidden){
            if (hcChooseView != null) {
                hcChooseView.closeShow();
            }
        }
    }

    /**
     * No null check, so initSearchView must have been called first.
     */
    public void closeShow() {
        hcChooseView.closeShow();
    }

    public String base_treecode;

    /**
     * Created when the fragment is constructed. For message 100 it shows msg.obj's text as the
     * city.
     */
    Handler basehandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    tv_qccity.setText(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 初始化获取位置
     */
    public void setLocationText() {
        // The default label shows until the location result arrives and is also used when that
        // result is null; base_treecode is set only for a non-null city.
        tv_qccity.setText("重庆市");
        Handler basehandler2 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 100:
                        CityBean cityBean= (CityBean) msg.obj;
                        if (cityBean==null){
                            tv_qccity.setText("重庆市");
                        }else{
                            base_treecode = cityBean.getTreecode();
                            tv_qccity.setText(cityBean.getName());
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        // The handler reacts only to what 100, the same value passed to start here.
        LocationBaiduUtil.getInstance().initLocation(getActivity().getApplicationContext()).start(basehandler2, 100);
    }


    /**
     * 初始化方法
     */
    public abstract void initialize();

    /**
     * fragment显示状态变化时
     */
    public abstract void onMyHiddenChanged(boolean hidden);


}
