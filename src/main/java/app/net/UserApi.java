/*
 * Account and library endpoints on the main API host, served by the same Retrofit as the main
 * service. Every method returns a Retrofit Call, which the caller must execute or enqueue;
 * invoking the method sends nothing. Arguments travel as form fields on @FormUrlEncoded methods
 * and as query parameters elsewhere, and Retrofit drops any @Field or @Query argument that is
 * null.
 */
package app.net;

import com.obrerel.model.net.CommonCode;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UserApi {

    @FormUrlEncoded
    @POST("BoomPlayer/user/sub")
    Call<JsonObject> submitSubscription(@Field("content") String content,@Field("trackPoint") String trackPoint);

    @GET("BoomPlayer/user/followerUids")
    Call<JsonObject> getFollowings();

    @POST("BoomPlayer/user/follow")
    Call<String> follow(@Query("afid") String afid,@Query("trackPoint") String trackPoint);

    @POST("BoomPlayer/user/unFollow")
    Call<String> unfollow(@Query("afid") String afid);

    /**
     * content and trackPoint go as query parameters, so their values appear in the URL.
     */
    @POST("BoomPlayer/user/recharge")
    Call<JsonObject> recharge(@Query("content") String content, @Query("trackPoint") String trackPoint);

    /**
     * Paging is left to the caller; pageIndex and pageSize are sent as given.
     */
    @GET("BoomPlayer/user/getPublishCols")
    Call<JsonObject> getLocalCols(@Query("pageIndex") int pageIndex,@Query("pageSize") int pageSize);

    /**
     * Retrofit repeats an array query parameter once per element: {"a","b"} is sent as
     * itemTypes[]=a&itemTypes[]=b.
     */
    @GET("BoomPlayer/user/getCollects")
    Call<JsonObject> getCollects(@Query("itemTypes[]") String[] itemTypes);

    /**
     * A GET that carries all its arguments in the query string, with no request body.
     */
    @GET("BoomPlayer/user/collect")
    Call<CommonCode> addFavorite(@Query("rcmdChannel") String rcmdChannel,
                             @Query("itemID") String itemID,
                             @Query("itemType") String itemType);

    @FormUrlEncoded
    @POST("BoomPlayer/user/delCollect")
    Call<CommonCode> removeFavorite(@Field("itemID") String itemID,
                                   @Field("itemType") String itemType);

    @FormUrlEncoded
    @POST("BoomPlayer/user/delCollects")
    Call<CommonCode> removeFavoriteBatch(@Field("itemIDs") String itemIDs,
                                    @Field("itemType") String itemType);

    @FormUrlEncoded
    @POST("BoomPlayer/user/collectSort")
    Call<CommonCode> sortFavorites(@Field("itemIDs") String itemIDs,
                                  @Field("itemType") String itemType);

    /**
     * All ten values go as strings in one form body; a null one is left out rather than sent
     * empty.
     */
    @FormUrlEncoded
    @POST("BoomPlayer/user/publishCol")
    Call<String> publishCollection(
            @Field("localColID") String localColID,
            @Field("colID") String colID,
            @Field("name") String name,
            @Field("isPrivate") String isPrivate,
            @Field("descr") String descr,
            @Field("smIconID") String smIconID,
            @Field("lowIconID") String lowIconID,
            @Field("bigIconID") String bigIconID,
            @Field("bannerID1") String bannerID1,
            @Field("musics") String musics
    );

    @FormUrlEncoded
    @POST("BoomPlayer/user/batchDelCol")
    Call<String> deleteCols(@Field("localColIDs") String colIDs);

    @FormUrlEncoded
    @POST("BoomPlayer/item/syncTracks")
    Call<JsonObject> syncTracks(@Field("musics") String musics);



    /**
     * A POST with every argument in the query string and no body.
     */
    @POST("BoomPlayer/item/downloadSuccessItem")
    Call<String>reportDownloadFinished(@Query("subGrade") String subGrade,
                                       @Query("downloadID") String downloadID,
                                       @Query("check") String check,
                                       @Query("quality") String quality,
                                       @Query("itemID") String itemID,
                                       @Query("itemType") String itemType);

    @POST("BoomPlayer/user/likeComment")
    Call<String> likeComment(@Query("commentID") String commentID);

    @POST("BoomPlayer/user/unlikeComment")
    Call<String> unlikeComment(@Query("commentID") String commentID);

}
