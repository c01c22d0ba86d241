package com.almetor.platform.ui.entityshop;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.almetor.platform.R;
import com.almetor.platform.entity.LoadDataBen;
import com.almetor.platform.entity.RealShopBean;
import com.almetor.platform.model.RealshopModel;
import com.almetor.platform.ui.adapter.EntityShopMyAdapter;
import com.almetor.platform.ui.home.HomeBaseFragment;
import com.almetor.platform.ui.shop.ShopIndexActivity;
import com.almetor.platform.ui.version.VersionActivityManager;
import com.almetor.platform.util.L;
import com.almetor.platform.util.T;
import com.almetor.platform.widget.listview.refresh.PtrDefaultHandler;
import com.almetor.platform.widget.listview.refresh.PtrFrameLayout;
import com.almetor.platform.widget.listview.refresh.PtrHandler;

import java.util.ArrayList;

public class EntityShopFragment extends HomeBaseFragment {
	/**
	 * Paged list of shops with a filter bar, pull-to-refresh and loading on scroll to the bottom.
	 * Query parameters sit in loadDataBen, which the handler updates from filter-bar messages;
	 * refresh resets paging and loadData passes loadDataBen, limit and isRefresh to RealshopModel.
	 * The model answers through success or errorMsg: success moves start forward, replaces or
	 * appends rows, and sets isLoadOver when a page is short. Tapping a row opens
	 * ShopIndexActivity with the shop id.
	 */
	private static final String TAG = "EntityFragment";
    /**
     * Message codes sent by the filter bar; the handler switches on them.
     */
    public static final int type_trade_treecode=123;
    public static final int type_arae_treecode=124;
	public static final int type_screenchoose=125;
	private EntityShopMyAdapter myAdapter;
	/**
	 * Rows gathered across pages; a refresh clears the list before adding.
	 */
	private ArrayList<RealShopBean> arrayList;
	private RealshopModel realshopModel;
	/**
	 * Query parameters shared by the handler, initialize and loadData; each creates the object
	 * lazily if it is still null.
	 */
	private LoadDataBen loadDataBen;
	/**
	 * Receives choices from the bar set up by initSearchView, and msg.obj must be a LoadDataBen.
	 * Trade, area and distance are always overwritten. Filter fields change only when the new value is
	 * non-empty, so an earlier filter cannot be cleared this way. Every accepted message reloads
	 * from index 0.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A message can arrive before any load has created the parameters.
			if (loadDataBen == null) {
				loadDataBen = new LoadDataBen();
			}
			switch (msg.what) {
			case type_trade_treecode:// 商圈
				LoadDataBen tradeData = (LoadDataBen) msg.obj;
				loadDataBen.setTrade_treecode(tradeData.getTrade_treecode());
				refresh();
				break;
			case type_arae_treecode:// 选择地区
				LoadDataBen areaData = (LoadDataBen) msg.obj;
				loadDataBen.setArea_treecode(areaData.getArea_treecode());
				loadDataBen.setDistance(areaData.getDistance());
				refresh();
				break;
			case type_screenchoose:// 筛选
				closeShow();
				LoadDataBen filterData = (LoadDataBen) msg.obj;
				String authenticate = filterData.getAuthenticate();
				if (!TextUtils.isEmpty(authenticate)) {
					loadDataBen.setAuthenticate(authenticate);
				}
				String start_price = filterData.getStart_price();
				if (!TextUtils.isEmpty(start_price)) {
					loadDataBen.setStart_price(start_price);
				}
				String end_price = filterData.getEnd_price();
				if (!TextUtils.isEmpty(end_price)) {
					loadDataBen.setEnd_price(end_price);
				}
				String start_cautionmoney = filterData.getStart_cautionmoney();
				if (!TextUtils.isEmpty(start_cautionmoney)) {
					loadDataBen.setStart_cautionmoney(start_cautionmoney);
				}
				String End_cautionmoney = filterData.getEnd_cautionmoney();
				if (!TextUtils.isEmpty(End_cautionmoney)) {
					loadDataBen.setEnd_cautionmoney(End_cautionmoney);
				}
				String Sort = filterData.getSort();
				if (!TextUtils.isEmpty(Sort)) {
					loadDataBen.setSort(Sort);
				}
				refresh();
				break;

			default:
				break;
			}
		}

	};


	@Override
	public void initialize() {
		setLocationText();
		VersionActivityManager.getInstance().addActivity(getActivity());
		// The first pull-to-refresh frame hosts this list, and the second frame from the base
		// layout is hidden.
		ptrClassicFrameLayout01.setVisibility(View.VISIBLE);
		mParent.findViewById(R.id.base_ptrClassicFrameLayout02).setVisibility(View.GONE);

		// The handler passed here is where filter bar choices come back as messages.
		initSearchView(handler,2);// 加载筛选栏部分WIdget
		myAdapter=new EntityShopMyAdapter(getActivity());
		// The footer goes in before setAdapter, which ListView required before API 19.
		addFooter();
		listview.setAdapter(myAdapter);

		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes from the parent's adapter; the null check skips positions that
				// carry no shop, so only real rows open a shop.
				RealShopBean realShopBean = (RealShopBean) parent.getAdapter().getItem(position);
				if (realShopBean != null) {
					Intent intent = new Intent(getActivity(), ShopIndexActivity.class);
					intent.putExtra("shopId", realShopBean.getId());
					startActivity(intent);
				}

			}
		});
		realshopModel = new RealshopModel(getActivity(), this);
		// With a search key, the key is only stored and no load starts here; onMyHiddenChanged
		// refreshes when the fragment is shown. Otherwise the first load runs only while arrayList
		// is still null, that is on the first initialize.
		if (!TextUtils.isEmpty(inputContent)) {
			if (loadDataBen == null) {
				loadDataBen = new LoadDataBen();
			}
			loadDataBen.setKey(inputContent);

		} else if (arrayList == null) {
			refresh();
		}
		// The list is created after the first refresh has been issued, and success adds to it, so
		// the first response must arrive after this line.
		arrayList = new ArrayList<RealShopBean>();
		// 下拉刷新
		ptrClassicFrameLayout01.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				refresh();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull starts a refresh only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);

			}
		});

		listview.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The next page loads only when scrolling stops on the last row, no request is in
				// flight, and the last page was full.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				// 滚动停止
				&& view.getLastVisiblePosition() == view.getCount() - 1 && !isOneLastDate && !isLoadOver) {
					if (!isLoadOver) {
						setFooterViewTextView(1);
					}
					// With isRefresh false, success appends the page and moves start forward
					// instead of resetting it.
					isRefresh = false;
					loadData(start);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

		});


	}
	private void refresh() {
		// A refresh always asks for index 0 and marks the result to replace the current rows.
		isRefresh = true;
		startListView();
		loadData(0);
	}

	@Override
	public void onMyHiddenChanged(boolean hidden) {
		// Showing the fragment again with a search key reloads, so a new key typed elsewhere takes
		// effect.
		if (!hidden && !TextUtils.isEmpty(inputContent)) {
			refresh();
		}

	}

	public void loadData(int startIndex) {
		if (realshopModel == null) {
			L.i(getActivity(), "realshopModel == null");
		}
		L.i(getActivity(), start + "provideModel == null" + limit);
		if (loadDataBen == null) {
			loadDataBen = new LoadDataBen();
		}
		// Set before the request and cleared in success and errorMsg, which stops a second scroll
		// load while one is pending.
		isOneLastDate=true;
		realshopModel.loadRealshopList(startIndex, limit, loadDataBen, isRefresh);
	}

	/** Set while a page is requested, so a scroll to the bottom meanwhile requests no second one. */
	private boolean isOneLastDate;
	@Override
	public void success(String jsonRsp) {
		isOneLastDate = false;
		if (isRefresh) {
			// start is the index the next scroll load asks for: with limit 10, a refresh sets it
			// to 10, and each later page adds 10 (20, 30, and so on).
			start = limit;
		} else {
			start = start + limit;
		}
		reover();
		setFooterViewTextView(0);
		
		ArrayList<RealShopBean> arr = realshopModel.analyzeJson(jsonRsp);
		
		// A refresh replaces the rows; a scroll load keeps them and appends.
		if(isRefresh && arrayList != null){
			arrayList.clear();
		}
		
		arrayList.addAll(arr);
		
		// A full page means more may follow: with limit 10, 10 rows keep loading on, 7 rows set
		// isLoadOver and stop scroll loading.
		if(arr.size() >= limit){
			isLoadOver = false;
		} else {
			isLoadOver = true;
		}
		myAdapter.refurbish(arrayList);
	}
	private void reover() {
		endListView();
	}
	@Override
	public void errorMsg(String msg, int code) {
		// Clearing the flag lets the next scroll retry; start is unchanged, so the same page is
		// asked for again.
		isOneLastDate = false;
		if (!TextUtils.isEmpty(msg)) {
			T.s(getActivity(), msg);
		}
		setFooterViewTextView(0);
		reover();
	}

}
