/*
 * Holds one lazily created, process-wide PayManager; getInstance is synchronized so two threads
 * calling at once cannot create two instances.
 */
package com.almetor.platform.ui.order;

import com.almetor.platform.ui.version.VersionActivityManager;

/**
 * 支付流程中的Activity管理, 支付结束后一并关闭
 */
public class PayManager extends VersionActivityManager {
    private static PayManager instance;

    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }
}
