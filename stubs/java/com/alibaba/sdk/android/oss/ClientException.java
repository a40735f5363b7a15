// Stand-in for Aliyun OSS's ClientException (com.alibaba.sdk.android.oss): a failure on the client's side.
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {

    public ClientException(String message) {
        super(message);
    }
}
