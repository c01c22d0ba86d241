/*
 * One shared VersionActivityManager for the recovery screens. Because getInstance is synchronized
 * and creates the instance only once, every screen registers with and clears the same manager.
 */
package com.almetor.platform.ui.login;

import com.almetor.platform.ui.version.VersionActivityManager;

/**
 * 找回密码流程中的Activity管理, 密码重置成功后一并关闭
 */
public class ForgetActivityManager extends VersionActivityManager {
    private static ForgetActivityManager instance;

    public static synchronized ForgetActivityManager getInstance() {
        if (instance == null) {
            instance = new ForgetActivityManager();
        }
        return instance;
    }
}
