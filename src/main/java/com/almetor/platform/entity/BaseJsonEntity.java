package com.almetor.platform.entity;

import com.almetor.platform.ui.login.util.BaseEntity;

/**
 * JSON_ParseUtil 的结果, 与 JSON_Parse 的 BaseEntity 相同: ret, code, msg, message(原始 JSON)
 */
public class BaseJsonEntity extends BaseEntity {
}
