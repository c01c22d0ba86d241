// Stand-in for the com.master.mtutils library: activity base that shows the @ActivityFeature layout, injects views, then calls initialize().
package com.master.mtutils.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.master.mtutils.ViewUtil;
import com.master.mtutils.activity.annotation.ActivityFeature;

public abstract class BaseFragmentActivity extends FragmentActivity {
    public Context context;

    public abstract void initialize();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        for (Class<?> c = getClass(); c != null && c != BaseFragmentActivity.class; c = c.getSuperclass()) {
            ActivityFeature feature = c.getAnnotation(ActivityFeature.class);
            if (feature != null) {
                setContentView(feature.layout());
                break;
            }
        }
        ViewUtil.inject(this);
        initialize();
    }
}
