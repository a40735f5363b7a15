// Stand-in for Aliyun OSS's OSSFederationCredentialProvider (com.alibaba.sdk.android.oss.common.auth): fetches STS credentials.
package com.alibaba.sdk.android.oss.common.auth;

public abstract class OSSFederationCredentialProvider {

    public abstract OSSFederationToken getFederationToken();
}
