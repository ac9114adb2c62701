/*
 * Retrofit calls on the message host: pull messages given two id query parameters, and bind a
 * token; both return JsonObject Calls that the caller executes.
 */
package app.net;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MessageApi {
    @GET("message/pull")
    Call<JsonObject> pullMessages(@Query("minMaxDeviceMsgID") long minMaxDeviceMsgID, @Query("minMaxUserMsgID") long minMaxUserMsgID);

    @POST("message/bindFcmToken")
    Call<JsonObject> bindFcmToken(@Query("token") String token);

}
