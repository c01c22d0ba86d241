/*
 * Registers the host activity with VersionActivityManager and attaches a DemanMyAdapter to the
 * listview inherited from HomeBaseFragment. The network callbacks and the hidden-state hook do
 * nothing, so the list only shows what the adapter holds.
 */
package com.almetor.platform.ui.demand;

import com.almetor.platform.ui.adapter.DemanMyAdapter;
import com.almetor.platform.ui.home.HomeBaseFragment;
import com.almetor.platform.ui.version.VersionActivityManager;

public class DemandFragment extends HomeBaseFragment {
	@SuppressWarnings("unused")
	private static final String TAG = "DemandFragment";
	private DemanMyAdapter myAdapter;
	@Override
	public void initialize() {
		VersionActivityManager.getInstance().addActivity(getActivity());
		myAdapter=new DemanMyAdapter(getActivity());
		listview.setAdapter(myAdapter);
	}
	@Override
	public void success(String jsonRsp) {

	}
	@Override
	public void errorMsg(String msg, int code) {

	}
	@Override
	public void onMyHiddenChanged(boolean hidden) {
	}

}
