/* Stand-in for OkGo's StringCallback (see com.lzy.okgo.OkGo): the answer as text, on the main thread. */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class StringCallback {
    /** A 2xx answer. */
    public abstract void onSuccess(Response<String> response);

    /** Any other answer, or none (code -1). */
    public void onError(Response<String> response) {
    }
}
