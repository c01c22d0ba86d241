/*
 * Base for business models: keeps a list of result listeners and passes each result to all of
 * them. Subclasses start their own work and then call OnMessageResponse with the outcome, which
 * the models here set to null on failure.
 */
package com.almetor.platform.framework.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务层基类: 保存监听, 把结果交给每个监听 (在UI线程调用)
 */
public abstract class AbstractModel {

    private final List<IBusinessResponseListener> listeners = new ArrayList<IBusinessResponseListener>();

    public abstract void fetchData(Object... params);

    public void addBusinessResponseListener(IBusinessResponseListener listener) {
        // Null and duplicate listeners are ignored, so each listener is called at most once per
        // result.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @SuppressWarnings("unchecked")
    protected void OnMessageResponse(Object result) {
        // Iterates over a copy, so a listener can register another listener during its callback
        // without a ConcurrentModificationException.
        for (IBusinessResponseListener listener : new ArrayList<IBusinessResponseListener>(listeners)) {
            listener.onBusinessResponse(result);
        }
    }
}
