// Stand-in for Aliyun OSS's PutObjectResult (com.alibaba.sdk.android.oss.model): the answer to an upload.
package com.alibaba.sdk.android.oss.model;

public class PutObjectResult {

    private final int statusCode;

    public PutObjectResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
