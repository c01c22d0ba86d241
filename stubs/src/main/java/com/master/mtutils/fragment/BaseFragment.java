// Stand-in for the com.master.mtutils library: fragment base that inflates Layout(), injects views, then calls initialize().
package com.master.mtutils.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.master.mtutils.ViewUtil;

public abstract class BaseFragment extends Fragment {

    public abstract int Layout();

    public abstract void initialize();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Layout(), container, false);
        ViewUtil.inject(this, view);
        initialize();
        return view;
    }
}
