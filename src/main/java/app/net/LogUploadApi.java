/*
 * Retrofit service posting the event form field to log/batchUploadLogs on the log host, emitting
 * CommonCode.
 */
package app.net;

import com.obrerel.model.net.CommonCode;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LogUploadApi {
    @FormUrlEncoded
    @POST("log/batchUploadLogs")
    Observable<CommonCode> batchUploadLogs(@Field("event") String content);


}
