// Stand-in for Aliyun OSS's OSSClient (com.alibaba.sdk.android.oss): an object store kept in a local folder.
package com.alibaba.sdk.android.oss;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Objects are stored as files under filesDir/oss/&lt;endpoint host&gt;/&lt;bucket&gt;/&lt;key&gt;.
 */
public class OSSClient implements OSS {

    private static final int CHUNK = 8 * 1024;

    private final String host;
    private final File root;
    private final OSSFederationCredentialProvider credentialProvider;
    private final int maxErrorRetry;
    private final ThreadPoolExecutor executor;

    public OSSClient(Context context, String endpoint, OSSFederationCredentialProvider credentialProvider, ClientConfiguration conf) {
        this.host = Uri.parse(endpoint).getHost();
        this.root = new File(new File(context.getFilesDir(), "oss"), host);
        this.credentialProvider = credentialProvider;
        this.maxErrorRetry = conf.getMaxErrorRetry();
        int threads = conf.getMaxConcurrentRequest();
        this.executor = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
            Thread thread = new Thread(r, "oss-" + host);
            thread.setDaemon(true);
            return thread;
        });
        this.executor.allowCoreThreadTimeOut(true);
    }

    /**
     * Uploads in the background and answers the callback there: onSuccess with status 200, or
     * onFailure with a ClientException (no token, unreadable source) or a ServiceException (the
     * store could not keep the object).
     */
    @Override
    public OSSAsyncTask asyncPutObject(PutObjectRequest request, OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        return new OSSAsyncTask(executor.submit(() -> {
            try {
                callback.onSuccess(request, putObject(request));
            } catch (ClientException e) {
                callback.onFailure(request, e, null);
            } catch (ServiceException e) {
                callback.onFailure(request, null, e);
            }
        }));
    }

    private PutObjectResult putObject(PutObjectRequest request) throws ClientException, ServiceException {
        OSSFederationToken token = credentialProvider.getFederationToken();
        // Only checks that the token fields are non-empty; the real service rejects wrong or
        // expired credentials, which this stub never does.
        if (token == null || TextUtils.isEmpty(token.getTempAK()) || TextUtils.isEmpty(token.getTempSK()) || TextUtils.isEmpty(token.getSecurityToken())) {
            throw new ClientException("no STS token from the credential provider");
        }
        File source = request.getUploadData() == null ? new File(request.getUploadFilePath()) : null;
        if (source != null && !source.canRead()) {
            throw new ClientException("cannot read " + request.getUploadFilePath());
        }
        File target = new File(new File(root, request.getBucketName()), request.getObjectKey());
        IOException failure = null;
        for (int attempt = 0; attempt <= maxErrorRetry; attempt++) {
            try (InputStream in = source == null ? new ByteArrayInputStream(request.getUploadData()) : new FileInputStream(source)) {
                write(request, in, source == null ? request.getUploadData().length : source.length(), target);
                return new PutObjectResult(200);
            } catch (IOException e) {
                failure = e;
            }
        }
        // The request id is a fresh random UUID here, whereas the real SDK reports the id the
        // service returned.
        throw new ServiceException(failure.getMessage(), "InternalError", UUID.randomUUID().toString(), host, failure.toString());
    }

    private void write(PutObjectRequest request, InputStream in, long total, File target) throws IOException {
        File dir = target.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        OSSProgressCallback<PutObjectRequest> progress = request.getProgressCallback();
        byte[] buffer = new byte[CHUNK];
        long written = 0;
        try (OutputStream out = new FileOutputStream(target)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                written += n;
                if (progress != null) progress.onProgress(request, written, total);
            }
        }
    }
}
