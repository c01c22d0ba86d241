// Stand-in for the com.master.mtutils library: request callbacks, all called on the main thread.
package com.master.mtutils.http.callback;

import com.master.mtutils.exception.HttpException;
import com.master.mtutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {
    public void onStart() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
