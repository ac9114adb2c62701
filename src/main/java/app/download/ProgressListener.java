/*
 * Receives the bytes read so far and the response body's content length.
 */
package app.download;

/**
 * 描述：下载进度的监听（通过一个拦截器）
 */
public interface ProgressListener {
    void onProgress(long current, long total);
}
