/*
 * Wraps a response body so that every read from its source reports the running byte count and the
 * wrapped body's content length to a progress listener. The wrapped source is built once and
 * cached, so repeated source() calls share one stream and one counter. Length and media type pass
 * straight through.
 */
package app.download;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 描述：包装了OkHttp默认的ResponseBody，并融入了下载进度的监听
 */
public class ProgressResponseBody extends ResponseBody {
    private ResponseBody responseBody;
    private ProgressListener progressListener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    private Source wrapSource(Source source) {

        return new ForwardingSource(source) {
            // Counts bytes for this body only, starting at 0 even when the response is a range.
            long bytesRead = 0;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesReadTemp = super.read(sink, byteCount);
                // The end-of-stream read returns -1 and adds nothing, but the listener is still
                // called with the final count.
                bytesRead += bytesReadTemp != -1 ? bytesReadTemp : 0;
                if (progressListener != null) {
                    // For a range response this length covers only the remaining part of the file;
                    // TaskProgressListener adds the difference back.
                    progressListener.onProgress(bytesRead, responseBody.contentLength());
                }
                return bytesReadTemp;
            }
        };
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }
}
