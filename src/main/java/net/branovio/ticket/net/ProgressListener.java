/*
 * Progress callback that receives bytes written first and the total second, the reverse of the
 * parameter order in ProgressCallback.onProgress.
 */
package net.branovio.ticket.net;

/**
 * 进度回调
 */
public interface ProgressListener {

    void onProgress(long written, long total);
}
