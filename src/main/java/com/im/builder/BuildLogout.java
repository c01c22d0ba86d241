/*
 * Logout frame builder with type 4098 and an empty body.
 */
package com.im.builder;

import android.content.Context;

/**
 * IM 退出 (4098)
 */
public class BuildLogout extends AbstractBuilder {
    public BuildLogout(Context context) {
        super(context, 4098);
    }
}
