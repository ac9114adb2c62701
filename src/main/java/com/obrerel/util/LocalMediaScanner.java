/*
 * Looks up local audio and video in MediaStore and turns each row into a MusicFile or VideoFile.
 * When a content URI has no matching audio row, the content is copied into the app cache instead.
 * resolveLocalMusic tries findMusicFile first, which builds the object through buildMusicFile and
 * queryGenre. If that fails, it falls back to copyToMusicFile, which names the copy through
 * resolveDisplayName, queryColumn and toLocalFileName. listMusic and listVideos walk the whole
 * external audio or video table. Failures are mostly turned into null, an empty string or a partly
 * filled list rather than thrown.
 */
package com.obrerel.util;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.lib.util.ContentUriUtils;
import com.obrerel.model.MusicFile;
import com.obrerel.model.VideoFile;
import com.galviza.obrerel.lite.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 从 MediaStore 查询本地音频和视频文件
 */

public class LocalMediaScanner {

    public static boolean isScanning = false;


    /**
     * Returns "" in every failure case: the query throws, the cursor is null, the column is
     * missing, there are no rows, or the value is null. Callers can therefore test only for empty.
     */
    private static String queryColumn(Uri uri,String columnName){
        Cursor cursor = null;
        try{
            cursor = MusicApplication.getInstance().getContentResolver().query(uri, new String[]{columnName}, null, null, null);
        }catch (Exception e){
            return "";
        }
        if(cursor == null) return "";
        try{
            // On an empty cursor moveToFirst is false, getString then throws, and the catch turns
            // that into "". The finally block closes the cursor on every path.
            cursor.moveToFirst();
            String string = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
            return string == null?"" : string;
        }catch (Exception e){
            return "";
        }finally {
            cursor.close();
        }


    }

    /**
     * Tries three display-name columns in turn and stops at the first non-empty one. If none gives
     * a name, it falls back to the localized "unknown" string, so the result is never empty.
     */
    private static String resolveDisplayName(String uriString){

        Uri uri = Uri.parse(uriString);
        String query = queryColumn(uri,MediaStore.MediaColumns.DISPLAY_NAME);
        if(query.isEmpty()){
            query = queryColumn(uri,MediaStore.Audio.Media.DISPLAY_NAME);
        }
        if(query.isEmpty()){
            query = queryColumn(uri,MediaStore.Video.Media.DISPLAY_NAME);
        }
        if(query.isEmpty()){
            query = MusicApplication.getAppContext().getString(R.string.unknown);
        }
        return query;
    }


    private static String toLocalFileName(String displayName) {
        // Keeps only the text after the last '/' or '\'. For example, "a/b\c.mp3" gives "c.mp3". A
        // name ending in a separator, or one equal to "." or "..", becomes the "unknown" string.
        int sep = Math.max(displayName.lastIndexOf('/'), displayName.lastIndexOf('\\'));
        String name = displayName.substring(sep + 1);
        if (name.isEmpty() || name.equals(".") || name.equals("..")) {
            name = MusicApplication.getAppContext().getString(R.string.unknown);
        }
        return name;
    }

    /**
     * Copies the whole content stream into a cache file named after the display name with ".bpe"
     * appended. Any failure to open, read or write returns null.
     */
    private static MusicFile copyToMusicFile(Uri uri) {

        String displayName = resolveDisplayName(uri.toString());

        String fileName = AppUtils3.getCacheFile(toLocalFileName(displayName))+".bpe";

        InputStream inputStream =null;
        FileOutputStream outputStream =null;
        try{
            inputStream = MusicApplication.getInstance().getContentResolver().openInputStream(uri);
            outputStream = new FileOutputStream(fileName);

            // Copies in 8192-byte chunks until read returns -1. If openInputStream returns null,
            // the output file is still created but left empty.
            byte[] buff = new byte[8192];
            int len;
            if(inputStream!=null) {
                while ((len = inputStream.read(buff)) != -1) {
                    outputStream.write(buff,0,len);
                }
            }
            // A copied file gets a fixed id rather than a MediaStore id, and is marked for single
            // external playback.
            MusicFile musicFile = new MusicFile("1000000000", displayName, fileName);
            musicFile.setExternPlaySingleMusic(true);
            return musicFile;
        }catch (FileNotFoundException exception){
            return null;
        }catch (Exception e){
            return null;
        }finally {
            if(inputStream!=null)try {
                inputStream.close();
            } catch (IOException ioException) {
            }
            if(outputStream!=null)try {
                outputStream.close();
            } catch (IOException ioException) {
            }
        }

    }

    /**
     * Same copy steps as copyToMusicFile, but the cache file ends in ".bpmp4" and the local path
     * is set on a VideoFile.
     */
    public static VideoFile copyToVideoFile(Uri uri) {
        String displayName = resolveDisplayName(uri.toString());

        InputStream inputStream =null;
        FileOutputStream outputStream =null;

        String fileName = AppUtils3.getCacheFile(toLocalFileName(displayName))+".bpmp4";

        try{
            inputStream = MusicApplication.getInstance().getContentResolver().openInputStream(uri);
            outputStream = new FileOutputStream(fileName);

            byte[] buff = new byte[8192];
            int len;
            if(inputStream!=null) {
                while ((len = inputStream.read(buff)) != -1) {
                    outputStream.write(buff,0,len);
                }
            }
            VideoFile videoFile = new VideoFile("1000000000", displayName, true);
            videoFile.setLocalPath(fileName);
            return videoFile;
        } catch (FileNotFoundException exception){
            return null;
        }catch (Exception e){
            return null;
        }finally {
            if(inputStream!=null)try {
                inputStream.close();
            } catch (IOException ioException) {
            }
            if(outputStream!=null)try {
                outputStream.close();
            } catch (IOException ioException) {
            }
        }

    }

    /**
     * Reads the current cursor row. It returns null for ringtones, detected by a "ringtone##"
     * prefix on the display name or title, or by a data path containing "/ringtone/".
     */
    @SuppressLint("Range")
    private static MusicFile buildMusicFile(Context context, Cursor cursor) {
        // 音频ID
        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
        String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
        String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
        String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));

        long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
        String data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
        int trackNum = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.TRACK));
        String year = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.YEAR));
        // Runs a second genre query for every row, before the ringtone checks, so skipped rows
        // still pay for it.
        String genre = queryGenre(context, id);
        String display_name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
        if((display_name != null && display_name.startsWith("ringtone##"))||data.contains("/ringtone/")){
            return null;
        }


        if(display_name!=null){
            // Strips the extension only when the dot is past index 0. For example, "song.mp3"
            // becomes "song", while ".hidden" is kept as is.
            int ie = display_name.lastIndexOf(".");
            if(ie>0){
                display_name = display_name.substring(0,ie);
            }
        }


        // 如果是ringtone文件，不扫描
        if(title.startsWith("ringtone##")){
            return null;
        }
        MusicFile musicFile = new MusicFile(id+"" , display_name, data);
        musicFile.setAlbumID(albumId+"");
        musicFile.setArtist(artist);
        musicFile.setAlbumt(album);
        musicFile.setGenre(genre);
        musicFile.setYear(year);
        musicFile.setMetaTitle(title);
        musicFile.setSeq(trackNum);
        // The URI string is built from the row's id under the external audio content URI, not from
        // the URI the caller passed in.
        musicFile.setUriStr(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id).toString());
        return musicFile;
    }



    /**
     * Returns the first genre name linked to the audio id, or null when there is none or the query
     * fails in any way.
     */
    @SuppressLint("Range")
    private static String queryGenre(Context context, long audioId){
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse("content://media/external/audio/media/" + audioId + "/genres");
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Audio.Genres.NAME}, null, null, null);
            String genre = null;
            if(cursor.moveToFirst()){
                genre = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Genres.NAME));
            }
            return genre;
        }catch (Exception e){

            return null;
        }finally {
            try {
                if(cursor != null){ cursor.close();}
            }catch (Exception e){}

        }
    }

    /**
     * With isId set, a numeric last path segment is used as a video _ID; otherwise the URI itself
     * is queried. Without isId, the URI text is matched against DATA with LIKE. Only the first row
     * is used, and no rows or any error returns null.
     */
    public static VideoFile findVideoFile(Context context, Uri uri, boolean isId) {
        Cursor cursor = null;

        try {
            if (isId) {
                long id = parseMediaIdFromPath(uri);
                if (id == -1) {
                    cursor = context.getContentResolver().query(uri, null, null, null, null);

                } else {
                    cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Video.Media._ID + "=" + id, null, null);

                }
            } else {
                String path = uri.toString();
                cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Video.Media.DATA + " LIKE ?", new String[]{path}, null);
            }
        } catch (Exception e) {
        }

        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.getCount() <= 0) {
                return null;
            }
            cursor.moveToNext();
            int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
            String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
            String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
            String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
            // Duration is read with getInt and widened to long, then stored as a decimal string.
            long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
            long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
            VideoFile videoFile = new VideoFile(String.valueOf(id), title, true);
            videoFile.setLocalPath(data);
            videoFile.setDuration(duration + "");
            videoFile.setArtistName(artist);
            videoFile.setSize(size);
            return videoFile;
        } catch (Exception e) {
            return null;
        } finally {
            cursor.close();
        }

    }

    /**
     * A null context gives an empty list. Rows come sorted by title, and an exception partway
     * through keeps the videos already added.
     */
    public static List<VideoFile> listVideos(Context context) {
        List<VideoFile> videoFileList = new ArrayList<VideoFile>();
        if (context == null) {
            return videoFileList;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null,
                    MediaStore.Video.Media.TITLE);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                    String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
                    String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    VideoFile videoFile = new VideoFile(String.valueOf(id), title, true);
                    videoFile.setLocalPath(data);
                    // Each video gets a content URI built from its _ID, which findVideoFile does
                    // not set.
                    videoFile.setUriStr(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id).toString());
                    videoFile.setDuration(duration + "");
                    videoFile.setArtistName(artist);
                    videoFile.setSize(size);
                    videoFileList.add(videoFile);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return videoFileList;
    }

    /**
     * Tries the URI's filesystem path first, matching _data exactly against the absolute path.
     * Only when no path is found does it fall back to the id or LIKE lookup, as findVideoFile
     * does. The first row goes through buildMusicFile, so a ringtone row also gives null.
     */
    public static MusicFile findMusicFile(Context context, Uri uri, boolean isId) {

        Cursor cursor = null;

        try {
            String path = ContentUriUtils.getPath(context, uri);

            if(path!=null){
                String s = "_data=?";
                cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, s, new String[]{new File(path).getAbsolutePath()}, null);
            }else{
                if (isId) {
                    long id = parseMediaId(uri);
                    if (id == -1) {
                        cursor = context.getContentResolver().query(uri, null, null, null, null);

                    } else {
                        cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media._ID + "=" + id, null, null);

                    }
                } else {
                    String path1 = uri.toString();
                    cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.DATA + " LIKE ?", new String[]{path1}, null);
                }

            }

        } catch (Exception e) {
        }

        if (cursor == null) {
            return null;
        }

        try {
            if (cursor.getCount() <= 0) {
                return null;
            }
            cursor.moveToNext();
            return buildMusicFile(context, cursor);
        } catch (Exception e) {
            return null;
        } finally {
            cursor.close();
        }

    }

    public static List<MusicFile> listMusic(Context context) {

        List<MusicFile> musicFileList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
                    MediaStore.Audio.Media.TITLE_KEY);
            if (cursor == null) {
                return musicFileList;
            }

            for (int i = 0; i < cursor.getCount(); i++) {
                // 移动游标到下一行
                cursor.moveToNext();
                MusicFile musicFile = null;
                try{
                    // A row that throws while being built is skipped, not fatal, so one bad row
                    // does not lose the rest of the list.
                    musicFile = buildMusicFile(context, cursor);

                }catch (Exception e){}
                 // 如果是ringtone文件，不扫描
                if(musicFile != null){
                    String rawName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                    // A row is kept when its display name is empty or ".wma" is not found past
                    // index 0. For example, "a.wma" gives 1 and is dropped, while "a.mp3" gives -1
                    // and is kept.
                    if(TextUtils.isEmpty(rawName) || rawName.toLowerCase().lastIndexOf(".wma") <= 0 )// 如果是wma格式也不扫描
                        musicFileList.add(musicFile);
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return musicFileList;

    }

    /**
     * 获取文件ID
     *
     * @param uri 传入的Uri对象
     * @return id
     */
    private static long parseMediaId(Uri uri) {
        // Parses the text after the last '/' as a long. For example, ".../media/42" gives 42, and
        // a non-numeric segment or a string with no '/' gives -1.
        String uriStr = uri.toString();
        String[] segments = uriStr.split("/");
        if (segments.length == 1) {
            return -1;
        }
        long id = -1;
        try {
            id = Long.valueOf(segments[segments.length - 1]);
        } catch (Exception e) {
        }

        return id;
    }

    /**
     * MediaStore lookup first, then the cache-copy fallback. Whichever object results is marked
     * for single external playback, and null is returned only when both fail.
     */
    public static MusicFile resolveLocalMusic(String url,boolean isId) {
        Uri uri = Uri.parse(url);
        MusicFile mf = LocalMediaScanner.findMusicFile(MusicApplication.getInstance().getApplicationContext(), uri, isId);
        if (mf == null) {
            mf=LocalMediaScanner.copyToMusicFile(uri);
        }
        if(mf==null)return null;
        mf.setExternPlaySingleMusic(true);
        return mf;
    }
    
    /**
     * Applies the same parsing as parseMediaId; findVideoFile uses this one.
     */
    private static long parseMediaIdFromPath(Uri uri) {
    	final String uriStr = uri.toString();
    	final String[] str = uriStr.split("/");
        if (str.length == 1) {
            return -1;
        }
        long id = -1;
        try {
            id = Long.valueOf(str[str.length - 1]);
        } catch (Exception e) {
        }
        return id;
    }
    
    /**
     * 扫描媒体文件
     *
     * @param path : 需要扫描的本地文件路径
     */
    public static void scanMediaFile(Context context, String path, MediaScannerConnection.OnScanCompletedListener listener) {
    	// Passes the single path, along with two MIME type strings, to
    	// MediaScannerConnection.scanFile. The listener is called when scanning finishes.
    	final String[] filePaths = new String[]{path};
    	final String[] mimeTypes = new String[]{" audio/x-mpeg", " video/x-mpeg"};
        MediaScannerConnection.scanFile(context, filePaths, mimeTypes, listener);
    }
}
