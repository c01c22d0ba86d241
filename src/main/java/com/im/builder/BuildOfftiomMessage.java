/*
 * Frame builder of type 4105; its body has no keys and stays empty.
 */
package com.im.builder;

import android.content.Context;

/**
 * 获取离线/最近消息列表 (4105)
 */
public class BuildOfftiomMessage extends AbstractBuilder {
    public BuildOfftiomMessage(Context context) {
        super(context, 4105);
    }
}
