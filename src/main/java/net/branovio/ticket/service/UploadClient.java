/*
 * Uploads files or byte arrays to an OSS bucket under random object keys and reports the key back
 * through a ResultCallback. The constructor builds the OSS client with a credential provider that
 * fetches temporary STS credentials from the ticket backend, authenticated with the session's
 * access token. uploadFile and uploadBytes each build a put request and hand it to putObject.
 * putObject attaches progress reporting, starts an asynchronous upload and translates its
 * completion into the callback. The client is held in a static field, so all instances share
 * whichever client was built last.
 */
package net.branovio.ticket.service;

import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.utils.IOUtils;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import net.branovio.ticket.base.APP;
import net.branovio.ticket.base.AuthSession;
import net.branovio.ticket.config.Constants;
import net.branovio.ticket.net.BaseError;
import net.branovio.ticket.net.ProgressListener;
import net.branovio.ticket.net.ResultCallback;
import net.branovio.ticket.net.api.TicketApi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UploadClient extends TrackedObject {
    private static OSS ossClient;
    private static final String bucketName = "branovio-ekt-dev-files";
    private static final String endpoint = "https://oss-cn-beijing.aliyuncs.com";

    String TAG = getClass().getSimpleName();

    public UploadClient() {
        // 通过服务端下发的STS临时凭证初始化OSSClient
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        // Called by the OSS SDK when it needs credentials; returns null if the request or the
        // parsing fails, because any exception is only printed.
        OSSFederationCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {

            @Override
            public OSSFederationToken getFederationToken() {
                OSSFederationToken token = null;
                try {
                    // POST to the backend's token endpoint with the session access token in the
                    // access-token-id header, so a login must come before any upload.
                    URL stsUrl = new URL(TicketApi.getInstance().getBaseUrl() + "/ticket/v1/app/oss/token?method_type=1");
                    HttpURLConnection conn = (HttpURLConnection) stsUrl.openConnection();
                    conn.setRequestProperty("access-token-id", AuthSession.getInstance().accessToken);
                    conn.setRequestMethod("POST");
                    String input = IOUtils.readStreamAsString(conn.getInputStream(), "utf-8");
                    JSONObject json = JSONObject.parseObject(input);
                    // The four credential fields are read from the data object of the JSON
                    // response; if that object is missing, the resulting exception leaves the
                    // token null.
                    String ak = json.getJSONObject("data").getString("AccessKeyId");
                    String sk = json.getJSONObject("data").getString("AccessKeySecret");
                    String securityToken = json.getJSONObject("data").getString("SecurityToken");
                    String expiration = json.getJSONObject("data").getString("Expiration");

                    token = new OSSFederationToken(ak, sk, securityToken, expiration);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return token;
            }
        };

        // Assigning the static field here means that constructing any subclass, such as
        // AccountService, rebuilds the client every instance uses.
        ossClient = new OSSClient(APP.getInstance().getApplicationContext(), endpoint, credentialProvider, conf); //设置endpoint

    }

    protected OSSAsyncTask uploadFile(Constants.Mime mime, @NotNull String filePath, @Nullable final ProgressListener progressListener, @NotNull final ResultCallback<String> callbackResponse) {
        OSSAsyncTask task = null;
        // The key is a random UUID plus the mime extension, so an extension of jpg gives a key
        // like <uuid>.jpg and each upload gets a fresh key.
        final String objectKey = UUID.randomUUID().toString() + "." + mime.getExtension();
        // A null or empty path logs an error and returns null without ever calling the callback,
        // so callers must handle a null task.
        if (!TextUtils.isEmpty(filePath)) {
            PutObjectRequest putObjectRequest = new PutObjectRequest(bucketName, objectKey, filePath);
            task = putObject(objectKey, putObjectRequest, progressListener, callbackResponse);
        } else {
            Logger.e("上传文件的路径或字节流为空");
        }

        return task;
    }

    protected OSSAsyncTask uploadBytes(Constants.Mime mime, @NotNull byte[] data, @Nullable final ProgressListener progressListener, @NotNull final ResultCallback<String> callbackResponse) {
        OSSAsyncTask task = null;
        final String objectKey = UUID.randomUUID().toString() + "." + mime.getExtension();
        // Null or zero-length data takes the same path as an empty file path: it logs an error,
        // returns null and leaves the callback uncalled.
        if (data != null && data.length > 0) {
            PutObjectRequest putObjectRequest = new PutObjectRequest(bucketName, objectKey, data);
            putObjectRequest.setProgressCallback((request, currentSize, totalSize) -> {
                Logger.w("currentSize: " + currentSize + " totalSize: " + totalSize);
                if (progressListener != null) progressListener.onProgress(currentSize, totalSize);
            });

            task = putObject(objectKey, putObjectRequest, progressListener, callbackResponse);
        } else {
            Logger.e("上传文件的路径或字节流为空");
        }

        return task;
    }

    /**
     * Wires progress and completion handling for both upload methods, starts the asynchronous
     * upload and returns the SDK task to the caller.
     */
    private OSSAsyncTask putObject(final String objectKey, PutObjectRequest putObjectRequest, @Nullable final ProgressListener progressListener, @NotNull final ResultCallback<String> callbackResponse) {

        // Progress arrives as bytes sent so far and the total, and is forwarded only when a
        // listener was supplied.
        putObjectRequest.setProgressCallback((request, currentSize, totalSize) -> {
            Logger.w("currentSize: " + currentSize + " totalSize: " + totalSize);
            if (progressListener != null) progressListener.onProgress(currentSize, totalSize);
        });
        OSSAsyncTask task = ossClient.asyncPutObject(putObjectRequest, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                handleSuccess(request, result);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                handleFailure(request, clientExcepion, serviceException);
            }

            void handleSuccess(PutObjectRequest request, PutObjectResult result) {
                Logger.w("Upload OSS Success");
                // Success reports the generated object key, not a URL, together with the HTTP
                // status code from the result.
                callbackResponse.onSuccess(objectKey, result.getStatusCode(), "success");
            }

            // Client and service exceptions are only logged; the callback always receives the same
            // generic error, so callers cannot tell the causes apart.
            void handleFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                if (clientExcepion != null) {
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    Logger.w(serviceException.getErrorCode());
                    Logger.w(serviceException.getRequestId());
                    Logger.w(serviceException.getHostId());
                    Logger.w(serviceException.getRawMessage());
                }
                callbackResponse.onError(new BaseError("返回数据错误"));
            }
        });
        return task;
    }
}
