package net.branovio.ticket.net;

import retrofit2.l;

public abstract class ProgressCallback<T> implements retrofit2.d<T> {

    @Override
    public void a(retrofit2.b<T> call, l<T> response) {
        if (response.e()) {
            handleSuccess(call, response);
        } else {
            a(call, new Throwable(response.c()));
        }

    }

    /**
     * 返回上传或下载的进度
     *
     * @param contentLength 总字节数
     * @param bytesWritten  已上传或下载的大小
     */
    public abstract void onProgress(long contentLength, long bytesWritten);

    public abstract void handleSuccess(retrofit2.b<T> call, l<T> response);
}
