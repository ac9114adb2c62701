/*
 * Represents a video either stored on the device or downloaded, adding file path, size, artist and
 * download ownership data to Video. Local videos have their numeric IDs shifted by LOCAL_BEGIN_ID
 * when constructed. File paths come from CacheFiles on first request and are then cached in
 * fields. Copies and conversions from Video use a Gson JSON round trip, which skips the
 * constructors, so no ID offset is added there.
 */
package com.obrerel.model;

import android.text.TextUtils;

import com.obrerel.storage.cache.CacheFiles;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.net.HostConfig;

import java.io.File;
import java.util.List;

public class VideoFile extends Video implements Comparable<VideoFile> {
    /**
     * Offset added to the numeric IDs of local videos, e.g. "42" becomes "1000000042".
     */
    public static final long LOCAL_BEGIN_ID = 1000000000;
    private String localPath;
    private long size;
    private String artistName;
    private long addTimes;
    private String localVideoID;
    private String uid;
    private String downloadID;
    private String uriStr;

    public VideoFile(String videoID, String videoName, boolean isLocal) {
        this(videoID, videoName, isLocal,false,"");
    }

    public VideoFile(String videoID, String videoName, boolean isLocal, boolean isDrm, String uid) {
        // The ID is rewritten before it reaches Video, so a local file's stored ID already
        // includes the offset; isLocal and isDrm are fields of Video that are set here.
        super(isLocal == true ? addLocalVideoID(videoID) : videoID, videoName);
        this.isLocal = isLocal;
        this.isDrm = isDrm;
        this.uid = uid;
    }

    private static String addLocalVideoID(String videoID) {
        try {
            // Evaluation runs left to right, so the two longs are added before "" is appended:
            // 1000000000 + 42 gives "1000000042", not a joined string. A null, non-numeric or
            // out-of-range ID throws NumberFormatException, which is swallowed, and the ID is
            // returned unchanged.
            videoID = LOCAL_BEGIN_ID + Long.valueOf(videoID) + "";
        } catch (Exception e) {
        }
        return videoID;
    }

    public static VideoFile newVideoFile(Video video) {
        Gson gson = new Gson();
        // Gson reads the JSON back as VideoFile without calling a constructor, so the ID is copied
        // as is and fields absent from the JSON keep their defaults.
        return gson.fromJson(gson.toJson(video), VideoFile.class);
    }

    public static List<VideoFile> newVideoFiles(List<Video> videos) {
        Gson gson = new Gson();
        // The TypeToken keeps the element type at runtime; a raw List would come back holding Gson
        // maps instead of VideoFile objects.
        List<VideoFile> videoFiles = gson.fromJson(gson.toJson(videos), new TypeToken<List<VideoFile>>() {
        }.getType());
        return videoFiles;
    }

    @Override
    public boolean isLocal() {
        return isLocal;
    }

    public String getLocalPath() {
        return localPath;
    }

    private String downloadingFilePath;

    public String getDownloadingFilePath() {
        if (TextUtils.isEmpty(getName())) {
            return null;
        }
        // The path is computed once and cached, so later changes to name, isDrm or uid take effect
        // only after clearDownloadingFilePath.
        if (downloadingFilePath != null) return downloadingFilePath;
        downloadingFilePath = CacheFiles.getTempDownloadPath(getName(), "", "VIDEO", isDrm, uid, ".bp");
        return downloadingFilePath;
    }

    public void clearDownloadingFilePath() {
        downloadingFilePath = null;
    }

    public String getFilePath() {
        // A non-empty localPath always wins. A local video without one returns that empty or null
        // path instead of a download location; otherwise the download path is computed and stored
        // in localPath for later calls.
        if (!TextUtils.isEmpty(localPath)) return localPath;
        if (isLocal) return localPath;
        localPath = CacheFiles.getDownloadPath(getName(), "", "VIDEO", isDrm, uid, ".bp");
        return localPath;
    }

    public boolean isExistFilePath() {
        // getFilePath may store a computed path in localPath as a side effect. Directories and
        // missing files give false.
        String filePath = getFilePath();
        if (filePath == null) return false;
        File file = new File(filePath);
        return file.exists() && file.isFile();
    }

    public long getSize() {
        return size;
    }

    public String getArtistName() {
        return artistName;
    }

    public long getAddTimes() {
        return addTimes;
    }

    public String getLocalVideoID() {
        return localVideoID;
    }

    public String getUid() {
        return uid;
    }

    public String getDownloadID() {
        return downloadID;
    }

    public String getUriStr() {
        return uriStr;
    }

    public void setUriStr(String uriStr) {
        this.uriStr = uriStr;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public void setAddTimes(long addTimes) {
        this.addTimes = addTimes;
    }

    public void setLocalVideoID(String localVideoID) {
        this.localVideoID = localVideoID;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setDownloadID(String downloadID) {
        this.downloadID = downloadID;
    }

    public VideoFile cloneObject() {
        Gson gson = new Gson();
        // Deep copy through JSON, which also copies the cached paths.
        return gson.fromJson(gson.toJson(this), VideoFile.class);
    }

    public void addDownload(String uid, String downloadID) {
        // Applies only to a file with no owner yet (downloadID and uid both empty, as after the
        // three-argument constructor sets uid to "") or to one already marked DRM. Once applied,
        // isDrm is true, so later calls overwrite uid and downloadID again.
        if ((TextUtils.isEmpty(this.downloadID) && TextUtils.isEmpty(this.uid)) || isDrm) {
            this.fileVersion = 1;
            this.isDrm = true;
            this.uid = uid;
            this.downloadID = downloadID;
        }
    }

    public boolean isUnLoginFreeDownload() {
        // A null uid gives false, because equals is called on the built string.
        return ("-1_" + HostConfig.environment).equals(uid);
    }

    @Override
    public int compareTo(VideoFile obj) {
        // Both names must be non-null; "abc" and "ABC" compare as equal.
        return getName().compareToIgnoreCase(obj.getName());
    }
}
