package com.obrerel.biz.download.utils;

import com.obrerel.model.DownloadFile;

/**
 * @Description 下载进度监听器
 */
public interface DownloadProgressListener {
    /**
     * 进度更新回调
     */
    void onProgress(DownloadFile file, int downloadedSize, int totalSize);
}
