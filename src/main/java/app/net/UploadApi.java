package app.net;

import com.obrerel.model.net.UploadColBean;
import com.google.gson.JsonObject;

import io.reactivex.m_2;

import okhttp3.MultipartBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Served from HostConfig.uploadHost with the 60 s client. Each file is one multipart part.
 * sessionID goes in the query string, and uploadFile sends none.
 */
public interface UploadApi {
    @Multipart
    @POST("BoomPlayerUGC/upload/uploadAvatar")
    m_2<JsonObject> uploadAvatar(@Query("sessionID") String sessionID, @Part MultipartBody.Part file);
    @Multipart
    @POST("BoomPlayerUGC/upload/uploadFile")
    m_2<JsonObject> uploadFile(@Part MultipartBody.Part file);
    @Multipart
    @POST("BoomPlayerUGC/upload/uploadColPic")
    m_2<UploadColBean> uploadCollectionPic(@Query("sessionID") String sessionID, @Part MultipartBody.Part file);
}
