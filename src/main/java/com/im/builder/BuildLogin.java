/*
 * Login frame builder with type 4097 and an empty body.
 */
package com.im.builder;

import android.content.Context;

/**
 * IM 登录 (4097), 账号取自帧头
 */
public class BuildLogin extends AbstractBuilder {
    public BuildLogin(Context context) {
        super(context, 4097);
    }
}
