/*
 * Wraps the title bar of an activity: finds the left button, right button and title text by id in
 * the activity's current layout, wires their clicks, and exposes them through getters. It must be
 * built after the layout holding those ids is set, because a missing view would make the listener
 * calls throw a NullPointerException.
 */
package com.almetor.platform.ui.common;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.almetor.platform.R;

/**
 * 
 * Description：标题
 * 
 * 
 */
public class TitleView {
    private ImageButton leftBtn;
    private Button rightBtn;
    private TextView titleContentTV;
    
    
    /**
     * 
     * <p>title_name的基础设置  <br>
     * 1.左按钮默认结束当前activity
     * @param activity ：title的父窗体
     */
    public TitleView(Activity activity){
    	// A null listener selects the default: the left button finishes the activity.
    	this(activity,null);
    }
    
    /**
     * 
     * @param activity ：title的父窗体
     * @param onClickListener ：左右按钮的点击监听器
     */
    public TitleView(final Activity activity, OnClickListener onClickListener) {
        
        this.leftBtn = (ImageButton) activity.findViewById(R.id.leftBtn);
        this.rightBtn = (Button) activity.findViewById(R.id.rightBtn);
        this.titleContentTV = (TextView) activity.findViewById(R.id.title_content_tv);
        
        if (onClickListener == null) {
            this.leftBtn.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        } else {
            // The supplied listener handles both buttons, so it must check which view was clicked.
            this.leftBtn.setOnClickListener(onClickListener);
        }
        
        // The right button gets the listener even when it is null, so the one-argument constructor
        // leaves it with no click action.
        this.rightBtn.setOnClickListener(onClickListener);
        
    }



    /**
     * @return the leftBtn
     */
    public ImageButton getLeftBtn() {
        return leftBtn;
    }

    /**
     * @return the rightBtn
     */
    public Button getRightBtn() {
        return rightBtn;
    }

    /**
     * @return the titleContentTV
     */
    public TextView getTitleContentTV() {
        return titleContentTV;
    }
       
}
