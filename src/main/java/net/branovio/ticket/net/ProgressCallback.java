/*
 * Retrofit callback base class. Only 2xx responses reach handleSuccess; any other response goes to
 * onFailure, wrapped in a Throwable holding the HTTP reason phrase. ProgressRequestBody feeds
 * upload byte counts into onProgress.
 */
package net.branovio.ticket.net;

import retrofit2.Response;

public abstract class ProgressCallback<T> implements retrofit2.Callback<T> {

    @Override
    public void onResponse(retrofit2.Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            handleSuccess(call, response);
        } else {
            onFailure(call, new Throwable(response.message()));
        }

    }

    /**
     * 返回上传或下载的进度
     *
     * @param contentLength 总字节数
     * @param bytesWritten  已上传或下载的大小
     */
    public abstract void onProgress(long contentLength, long bytesWritten);

    public abstract void handleSuccess(retrofit2.Call<T> call, Response<T> response);
}
