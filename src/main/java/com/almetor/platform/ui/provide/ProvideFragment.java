/*
 * Shows a paged list of provide items in one of two views, a single-column list and a multi-column
 * view, each inside its own pull-to-refresh frame, with chagetype choosing which one is shown. A
 * refresh resets the offset, clears the image memory caches and calls loadData(0), while scrolling
 * to the bottom asks loadData(start) for the next page. ProvideModel answers through success or
 * errorMsg, which update start, arrayList and isLoadOver, and then reover gives the list to the
 * shown adapter and ends the refresh animation. Filter choices arrive as Messages on handler, are
 * merged into loadDataBen and start a refresh.
 */
package com.almetor.platform.ui.provide;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.almetor.platform.R;
import com.almetor.platform.entity.LoadDataBen;
import com.almetor.platform.entity.ProvideBean;
import com.almetor.platform.model.ProvideModel;
import com.almetor.platform.ui.adapter.ProvideMyAdapter;
import com.almetor.platform.ui.adapter.ProvidePubuMyAdapter;
import com.almetor.platform.ui.home.HomeBaseFragment;
import com.almetor.platform.ui.version.VersionActivityManager;
import com.almetor.platform.util.L;
import com.almetor.platform.util.T;
import com.almetor.platform.widget.image.LoadImageUtil;
import com.almetor.platform.widget.listview.lib.PLA_AbsListView;
import com.almetor.platform.widget.listview.lib.PLA_AdapterView;
import com.almetor.platform.widget.listview.refresh.PtrClassicFrameLayout;
import com.almetor.platform.widget.listview.refresh.PtrDefaultHandler;
import com.almetor.platform.widget.listview.refresh.PtrFrameLayout;
import com.almetor.platform.widget.listview.refresh.PtrHandler;

import java.util.ArrayList;

public class ProvideFragment extends HomeBaseFragment {
	private static final String TAG = "ProvideFragment";
	public ProvideModel provideModel;
	private ArrayList<ProvideBean> arrayList;
	private ProvideMyAdapter myAdapter;
	private ProvidePubuMyAdapter providePubuMyAdapter;
	public    PtrClassicFrameLayout ptrClassicFrameLayout02;
	
	LoadDataBen loadDataBen;
	private View footer02;
	private int width;
	/** Set while a page is requested, so a scroll to the bottom meanwhile requests no second one. */
	private boolean isLoading;
/**
 * Message codes read by handler; each one selects which filter fields are copied from the
 * message's LoadDataBen.
 */
public static final int  type_trade_treecode=123;
public static final int  type_arae_treecode=124;
public static final int  type_screenchoose=125;
public static final int  type_key=126;
	/**
	 * 1 means the multi-column view is shown and 0 the single list; footer, adapter and
	 * refresh-frame calls all branch on this value.
	 */
	private int chagetype=1;
	@Override
	public void initialize() {
		setLocationText();
		VersionActivityManager.getInstance().addActivity(getActivity());
		start = 0;
		this.initSearchView(handler,1);
		setShowListChage();
		loadDataBen=new LoadDataBen();
		WindowManager wm=(WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
		// Half the display width less 20 px is the column width, e.g. 1080 px gives 520; it goes
		// to the multi-column adapter and to analyzeJson.
		width=wm.getDefaultDisplay().getWidth()/2-20;
		ptrClassicFrameLayout02 = (PtrClassicFrameLayout) mParent.findViewById(R.id.base_ptrClassicFrameLayout02);
		ptrClassicFrameLayout02.setResistance(1.7f);
		ptrClassicFrameLayout02.setRatioOfHeaderHeightToRefresh(1.2f);
		ptrClassicFrameLayout02.setDurationToClose(200);
		ptrClassicFrameLayout02.setDurationToCloseHeader(1000);
		iv_list_chage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(hcChooseView!=null){
					hcChooseView.closeShow();
				}
				// Before the views are swapped, the adapter about to be shown is refilled from
				// arrayList, so both views show the same loaded pages.
				if(chagetype==0){
					providePubuMyAdapter.refurbish(arrayList);
					chagetype=1;
					multiColumnListView.setVisibility(View.VISIBLE);
					ptrClassicFrameLayout02.setVisibility(View.VISIBLE);
					ptrClassicFrameLayout01.setVisibility(View.GONE);
					listview.setVisibility(View.GONE);
					iv_list_chage.setImageResource(R.drawable.icon_zhongx_list);
				}else{
					myAdapter.refurbish(arrayList);
					chagetype=0;
					ptrClassicFrameLayout01.setVisibility(View.VISIBLE);
					ptrClassicFrameLayout02.setVisibility(View.GONE);
					multiColumnListView.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
					iv_list_chage.setImageResource(R.drawable.icon_hengx_list);
				}
				
			}
		});
		
		providePubuMyAdapter=new ProvidePubuMyAdapter(getActivity(),width);
		addFooter02();
		multiColumnListView.setAdapter(providePubuMyAdapter);
		multiColumnListView.setOnItemClickListener(new  PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				ProvideBean pb = (ProvideBean) parent.getAdapter().getItem(position);
				if (pb != null) {
					Intent intent = new Intent(getActivity(),ProvideDetailedActivity.class);
					intent.putExtra("goodsId", pb.getId());
					// Keeps only the first entry of a comma-separated path list. Appending a comma
					// makes indexOf find one even for a single path, e.g. "a.jpg,b.jpg" gives
					// "a.jpg" and "a.jpg" gives "a.jpg". An empty or null path is passed on
					// unchanged.
					String path=pb.getSmall_photo_path();
					if(!TextUtils.isEmpty(path)){
						path=path+",";
						path=path.substring(0, path.indexOf(","));
					}
					intent.putExtra("imgUrl", path);
					intent.putExtra("title", pb.getTitle());
					startActivity(intent);
				}
			}

		});
		
		provideModel = new ProvideModel(getActivity(), this);
		myAdapter = new ProvideMyAdapter(getActivity());
		addFooter();
		listview.setAdapter(myAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ProvideBean pb = (ProvideBean) parent.getAdapter().getItem(position);
				if (pb != null) {
					Intent intent = new Intent(getActivity(),ProvideDetailedActivity.class);
					intent.putExtra("goodsId", pb.getId());
					// Same first-path extraction as the multi-column click handler.
					String path=pb.getSmall_photo_path();
					if(!TextUtils.isEmpty(path)){
						path=path+",";
						path=path.substring(0, path.indexOf(","));
					}
					intent.putExtra("imgUrl", path);
					intent.putExtra("title", pb.getTitle());
					startActivity(intent);
				}
			}

		});
		// Search text that is already present becomes the query key, and the first page is loaded
		// right away.
		if(!TextUtils.isEmpty(inputContent)){
            if(loadDataBen==null)loadDataBen=new LoadDataBen();
            loadDataBen.setKey(inputContent);
            refresh();
		}
		// Both frames refresh the same way; a pull starts only when the content is scrolled to its
		// top.
		ptrClassicFrameLayout01.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				refresh();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {

				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		ptrClassicFrameLayout02.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				refresh();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {

				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The next page is asked for only when scrolling has stopped, the last row (the
				// footer included) is visible, no request is pending and the last page was full.
				// Setting isRefresh to false makes success append the page instead of replacing
				// the list.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&& view.getLastVisiblePosition() == view.getCount() - 1 && !isLoading && !isLoadOver) {
					if (!isLoadOver) {
						setFooterViewTextView(1);
					}
					isRefresh = false;
					loadData(start);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		multiColumnListView.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
				// Same next-page rule for the multi-column view, using its own footer.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&& view.getLastVisiblePosition() == view.getCount() - 1 && !isLoading && !isLoadOver) {
					if (!isLoadOver) {
						setFooterViewTextView002(1);
					}
					isRefresh = false;
					loadData(start);
				}
			}

			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	
	/**
	 * Only the frame of the shown view is told that the refresh is done.
	 */
	public void endListView02() {
		if(chagetype==1){
			ptrClassicFrameLayout02.refreshComplete();
		}else{
			ptrClassicFrameLayout01.refreshComplete();
		}
	}
	public void addFooter02() {
		footer02 = getActivity().getLayoutInflater().inflate(R.layout.listview_footer_view, null);
		multiColumnListView.addFooterView(footer02);
	}
	/**
	 * Type 0 hides the footer, 1 shows it with loading text, and any other value shows it with
	 * empty text. The footer is removed and added again so that it ends up as the view's last
	 * footer.
	 */
	public void setFooterViewTextView002(int type) {
		String content = "";
		switch (type) {
		case 0:
			footer02.setVisibility(View.GONE);
			break;
		case 1:
			content = "正在加载中";
			// falls through: show the footer with the loading text
		default:
			if (footer02 != null) {
				footer02.setVisibility(View.VISIBLE);
				TextView tv = (TextView) footer02.findViewById(R.id.tv_listview_footer);
				if (multiColumnListView.getFooterViewsCount() > 0 && footer02 != null) {
					multiColumnListView.removeFooterView(footer02);
				}
				tv.setText(content);
				multiColumnListView.addFooterView(footer02);
			}
			break;
		}
	}
	@Override
	public void onMyHiddenChanged(boolean hidden) {
		// When the fragment becomes visible, it reloads if nothing has loaded yet or if the stored
		// flag is set. The flag is cleared first, so each setting causes a single reload.
		if (!hidden) {
			
			FragmentActivity activity = getActivity();
			if (activity != null) {
				SharedPreferences isUpdateProvide = getActivity().getSharedPreferences("isUpdateProvidexml", Context.MODE_PRIVATE);
				boolean isUpdate = isUpdateProvide.getBoolean("isUpdateProvide", false);
				if (arrayList == null || isUpdate) {
					isUpdateProvide.edit().putBoolean("isUpdateProvide",false).commit();
					refresh();
				}
			}
		}
	}
	
	/**
	 * Does nothing unless a refresh is under way. It resets the offset and, after 150 ms, shows
	 * the refresh header of the shown frame, kept for at least 1 s in the list and 3 s in the
	 * multi-column view.
	 */
	public void startListView02() {
		if (isRefresh) {
			start = 0;
			if(chagetype==0){
				ptrClassicFrameLayout01.setPullToRefresh(false);
				ptrClassicFrameLayout01.setKeepHeaderWhenRefresh(true);
				ptrClassicFrameLayout01.setLoadingMinTime(1000);
				ptrClassicFrameLayout01.postDelayed(new Runnable() {
					@Override
					public void run() {
						ptrClassicFrameLayout01.autoRefresh(true);
					}
				}, 150);
			}else{
				ptrClassicFrameLayout02.setPullToRefresh(false);
				ptrClassicFrameLayout02.setKeepHeaderWhenRefresh(true);
				ptrClassicFrameLayout02.setLoadingMinTime(3 * 1000);
				ptrClassicFrameLayout02.postDelayed(new Runnable() {
					@Override
					public void run() {
						ptrClassicFrameLayout02.autoRefresh(true);
					}
				}, 150);
			}
			
		}
	}
	
	private void refresh() {
		isRefresh = true;
		startListView02();
		// Both image memory caches are emptied before the first page is reloaded.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance()
				.clearMemoryCache();
		LoadImageUtil.getmInstance(getActivity());
		LoadImageUtil.bm.clearMemoryCache();
		loadData(0);
	}

	/**
	 * The start parameter hides the field of the same name; the log line prints the field.
	 * isLoading stays true until success or errorMsg clears it.
	 */
	public void loadData(int start) {
		
		if (provideModel == null) L.i(getActivity(), "provideModel == null");
		L.i(getActivity(), this.start + "provideModel == null" + limit);
		if(loadDataBen==null){
			loadDataBen=new LoadDataBen();
		}
		isLoading = true;
		provideModel.loadProvideList(start, limit,loadDataBen);
	}

	/**
	 * Whichever way a request ends, the shown view hides its footer, takes the current arrayList
	 * and stops the refresh animation.
	 */
	private void reover() {
		if (chagetype == 1) {
			setFooterViewTextView002(0);
			providePubuMyAdapter.refurbish(arrayList);
		} else {
			setFooterViewTextView(0);
			myAdapter.refurbish(arrayList);
		}
		endListView02();
	}

	@Override
	public void success(String result) {
		// After a refresh, the next page starts at limit. Otherwise it moves forward by limit.
		// With a limit of 10, a refresh gives 10 and the next scroll gives 20. When parsing returns
		// null the offset is put back, so it stays as it would on an error.
		isLoading = false;
		if (isRefresh) {
			start = limit;
		} else {
			start += limit;
		}
		if (arrayList == null) arrayList = new ArrayList<ProvideBean>();
		if (provideModel == null) {
			provideModel = new ProvideModel(getActivity(), this);
		}
		ArrayList<ProvideBean> arr = provideModel.analyzeJson(result,width);
		if (arr != null) {
			if (isRefresh) {
				arrayList = arr;
			} else {
				arrayList.addAll(arr);
			}
			// A page shorter than limit is taken as the last one, e.g. with limit 10 a page of 7
			// items sets isLoadOver and stops further scroll loads.
			if (arr.size() >= limit) {
				isLoadOver = false;
			} else {
				isLoadOver = true;
			}
			reover();
		} else {
			start -= limit;
			reover();
		}
	}

	@Override
	public void errorMsg(String msg, int code) {
		isLoading = false;
		if (!TextUtils.isEmpty(msg) && getActivity() != null) {
			if (getActivity() != null)  T.s(getActivity(), msg);
		}
		reover();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	
	/**
	 * Each case merges only some fields into loadDataBen, so earlier filter choices stay in
	 * effect. The trade case refreshes without calling closeShow, while the area and screen cases
	 * call it first.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case type_trade_treecode:
					LoadDataBen data= (LoadDataBen) msg.obj;
					loadDataBen.setTrade_treecode(data.getTrade_treecode());
					refresh();
				break;
				case type_arae_treecode:
					closeShow();
					 data= (LoadDataBen) msg.obj;
					loadDataBen.setArea_treecode(data.getArea_treecode());
					loadDataBen.setDistance(data.getDistance());
					refresh();
				break;
				case type_screenchoose:
					closeShow();
					data= (LoadDataBen) msg.obj;
					loadDataBen.setAuthenticate(data.getAuthenticate());
					loadDataBen.setStart_price(data.getStart_price());
					loadDataBen.setEnd_price(data.getEnd_price());
					loadDataBen.setStart_cautionmoney(data.getStart_cautionmoney());
					loadDataBen.setEnd_cautionmoney(data.getEnd_cautionmoney());
					loadDataBen.setSort(data.getSort());
				    refresh();
				break;
			
				default:
					break;
				}
		};
	};
	
	
	
	
}
