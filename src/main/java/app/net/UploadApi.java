/*
 * Multipart upload endpoints served by ApiClient's upload Retrofit, whose client uses 60-second
 * timeouts. Each sends one file part; the avatar and collection-picture uploads also pass
 * sessionID as a query parameter.
 */
package app.net;

import com.obrerel.model.net.UploadColBean;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import okhttp3.MultipartBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface UploadApi {
    @Multipart
    @POST("BoomPlayerUGC/upload/uploadAvatar")
    Observable<JsonObject> uploadAvatar(@Query("sessionID") String sessionID, @Part MultipartBody.Part file);
    @Multipart
    @POST("BoomPlayerUGC/upload/uploadFile")
    Observable<JsonObject> uploadFile(@Part MultipartBody.Part file);
    @Multipart
    @POST("BoomPlayerUGC/upload/uploadColPic")
    Observable<UploadColBean> uploadCollectionPic(@Query("sessionID") String sessionID, @Part MultipartBody.Part file);
}
