/*
 * Frame builder of type 4102 whose body holds one value under destaccount.
 */
package com.im.builder;

import android.content.Context;

/**
 * 将对方发来的消息置为已读 (4102): buildBody(对方账号)
 */
public class BuildReanMessage extends AbstractBuilder {
    public BuildReanMessage(Context context) {
        super(context, 4102, "destaccount");
    }
}
