/*
 * Retrofit service that posts reqType as a form field to getHeInfo on the he host, returning an
 * Observable.
 */
package app.net;

import com.obrerel.model.net.BaseBean;
import com.obrerel.model.net.HelInfoBean;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface HeInfoApi {
    @FormUrlEncoded
    @POST("getHeInfo")
    Observable<BaseBean<HelInfoBean>> getHeInfo(@Field("reqType") int requestType);

}
