/*
 * Retrofit endpoints that stream a file from a full URL, either whole or from a byte offset given
 * in the Range header, for example bytes=3000-.
 */
package app.download;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadService {
    @Streaming
    @GET()
    Observable<ResponseBody> downloadRange(@Header("RANGE") String range, @Url String url);

    @Streaming
    @GET()
    Observable<ResponseBody> download(@Url String url);

}
