/*
 * Holds download files in an insertion-ordered map keyed by FileDownloadKeyBean, so getFiles
 * returns them in the order added, which getNextWaitingFile relies on. The lookups by IDs build a
 * temporary key from download ID and item type, so matching depends on the key type's equality.
 * Adding a key that is already present keeps the earlier file.
 */
package com.obrerel.biz.download.utils;

import com.obrerel.model.DownloadFile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DownloadQueue {

    private final Map<FileDownloadKeyBean, DownloadFile> filesByKey = new LinkedHashMap<>();

    public void addFile(DownloadFile file) {
        FileDownloadKeyBean bean = FileDownloadKeyBean.fromDownloadFile(file);
        if (filesByKey.containsKey(bean)) return;
        filesByKey.put(bean, file);
    }

    public boolean containsBean(FileDownloadKeyBean bean) {
        return filesByKey.containsKey(bean);
    }

    public boolean containsIds(String downloadId, String itemType) {
        FileDownloadKeyBean bean = new FileDownloadKeyBean(downloadId, itemType);
        return filesByKey.containsKey(bean);
    }

    public DownloadFile getFileByBean(FileDownloadKeyBean bean) {
        return filesByKey.get(bean);
    }

    public DownloadFile getFileByIds(String downloadId, String itemType) {
        FileDownloadKeyBean bean = new FileDownloadKeyBean(downloadId, itemType);
        return filesByKey.get(bean);
    }

    public int size() {
        return filesByKey != null ? filesByKey.size() : 0;
    }

    /**
     * Returns a new list, so later changes to the queue do not alter a list already returned.
     */
    public List<DownloadFile> getFiles() {
        return new ArrayList<>(filesByKey.values());
    }

    /**
     * Returns null when the key is absent.
     */
    public DownloadFile removeFile(FileDownloadKeyBean bean) {
        return filesByKey.remove(bean);
    }
}
