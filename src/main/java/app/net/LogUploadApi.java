package app.net;

import com.obrerel.model.net.CommonCode;

import io.reactivex.m_2;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Sends the log payload as form field event, relative to HostConfig.logHost.
 */
public interface LogUploadApi {
    @FormUrlEncoded
    @POST("log/batchUploadLogs")
    m_2<CommonCode> batchUploadLogs(@Field("event") String content);


}
