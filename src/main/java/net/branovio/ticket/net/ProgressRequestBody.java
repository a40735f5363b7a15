/*
 * OkHttp RequestBody wrapper. It passes the content type and length through from the wrapped body,
 * but writes the body through a forwarding sink that reports total and cumulative bytes to the
 * ProgressCallback after each chunk.
 */
package net.branovio.ticket.net;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public final class ProgressRequestBody<T> extends RequestBody {

    private RequestBody body;
    private ProgressCallback<T> listener;
    private BufferedSink bufferedSink;

    public ProgressRequestBody(RequestBody body, ProgressCallback<T> progressCallback) {
        this.body = body;
        this.listener = progressCallback;
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Wrapped anew on every write, since a retry or redirect writes the body to a new sink.
        bufferedSink = Okio.buffer(wrapSink(sink));
        body.writeTo(bufferedSink);
        // The buffered sink holds bytes until flushed. Without this flush the tail might not reach
        // the network before writeTo returns, and the last progress report would be missing.
        bufferedSink.flush();
    }

    private Sink wrapSink(Sink sink) {
        return new ForwardingSink(sink) {
            // The counters belong to each wrapped sink, so every write attempt counts from zero.
            // total is read once on the first chunk unless the length is 0, and an unknown length
            // of -1 is passed on as it is.
            long total = 0;
            long written = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                // Forwarding comes first, so progress is reported only for bytes the real sink has
                // accepted. A 20000-byte body written as 8192, 8192 and 3616 reports (20000,
                // 8192), (20000, 16384) and (20000, 20000).
                super.write(source, byteCount);
                if (total == 0) {
                    total = contentLength();
                }

                written += byteCount;
                listener.onProgress(total, written);
            }
        };
    }
}
