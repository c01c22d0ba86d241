/*
 * Builds a full-width bottom popup from popup_choose_picture. The photo and album buttons pass
 * clicks straight to the caller's listener, which tells them apart by view id, and the cancel
 * button only dismisses the popup.
 */
package com.almetor.platform.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.almetor.platform.R;

/**
 * Bottom menu: take a photo (pop_take_photo_btn) or choose from the album (pop_choose_album_btn);
 * both go to the given listener, cancel closes the menu.
 */
public class ChoosePicturePopupWindow extends PopupWindow {

    public ChoosePicturePopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        // The layout is inflated with a null root, so the layout's own root size params are not
        // applied; the popup size comes from setWidth and setHeight below.
        View view = LayoutInflater.from(context).inflate(R.layout.popup_choose_picture, null);
        view.findViewById(R.id.pop_take_photo_btn).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.pop_choose_album_btn).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.pop_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and outside-touchable, with a background drawable set, lets a touch
        // outside the popup or the back key close it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}
