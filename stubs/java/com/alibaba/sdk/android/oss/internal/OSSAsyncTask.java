// Stand-in for Aliyun OSS's OSSAsyncTask (com.alibaba.sdk.android.oss.internal): a request running in the background.
package com.alibaba.sdk.android.oss.internal;

import java.util.concurrent.Future;

public class OSSAsyncTask {

    private final Future<?> future;

    public OSSAsyncTask(Future<?> future) {
        this.future = future;
    }
}
