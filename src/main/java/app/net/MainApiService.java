/*
 * Declares the Retrofit endpoint interface for the app's server API. Each method maps to one HTTP
 * GET or POST under a shared path prefix, and Retrofit builds the implementation from the
 * annotations at runtime. Every call returns an RxJava 2 Observable, so no request is sent until a
 * caller subscribes. The Retrofit instance that creates this interface needs an RxJava call
 * adapter and converters for Gson's JsonObject, String and the bean types. Relative paths resolve
 * under the base URL's path, paths with a leading slash replace that path at the host root, and
 * the two absolute URLs ignore the base URL entirely.
 */
package app.net;

import com.obrerel.biz.adc.bean.AdSpaceList;
import com.obrerel.biz.adc.bean.BPAdNativeInfo;
import com.obrerel.biz.sub.DeviceSubData;
import com.obrerel.biz.sub.RewardAdSubOpenResult;
import com.obrerel.biz.sub.RewardAdSubResult;
import com.obrerel.biz.sub.WinBackPopInfo;
import com.obrerel.model.Comment;
import com.obrerel.model.DiscoveriesBean;
import com.obrerel.model.DiscoveryPlaylistDetailBean;
import com.obrerel.model.HotSearchData;
import com.obrerel.model.LycisInfo;
import com.obrerel.model.MadeForYouData;
import com.obrerel.model.MusicCPInfo;
import com.obrerel.model.PreDownloadInfo;
import com.obrerel.model.PreDownloadInfoEpisode;
import com.obrerel.model.SearchKeywordBean;
import com.obrerel.model.SlideBean;
import com.obrerel.model.StreamCountBean;
import com.obrerel.model.StyleResponseBean;
import com.obrerel.model.TopSearchArtistData;
import com.obrerel.model.TopSearchSongData;
import com.obrerel.model.bean.SubscribeObj;
import com.obrerel.model.net.ArtistListBean;
import com.obrerel.model.net.ArtistsBean;
import com.obrerel.model.net.BaseBean;
import com.obrerel.model.net.BaseHostsBean;
import com.obrerel.model.net.BaseResponse;
import com.obrerel.model.net.CategoryListBean;
import com.obrerel.model.net.ChartGroupListBean;
import com.obrerel.model.net.ColMoreBean;
import com.obrerel.model.net.CollistBean;
import com.obrerel.model.net.CommentHistory;
import com.obrerel.model.net.CommentsBean;
import com.obrerel.model.net.CommonCode;
import com.obrerel.model.net.ConfBean;
import com.obrerel.model.net.DeferDeepLinkData;
import com.obrerel.model.net.DetailColBean;
import com.obrerel.model.net.DownloadHistoryBean;
import com.obrerel.model.net.EpisodeDetailBean;
import com.obrerel.model.net.FollowListBean;
import com.obrerel.model.net.FollowingListBean;
import com.obrerel.model.net.GenresBean;
import com.obrerel.model.net.GenresNewBean;
import com.obrerel.model.net.GetColBean;
import com.obrerel.model.net.GetMusicHomeBean;
import com.obrerel.model.net.GetTabBean;
import com.obrerel.model.net.HelInfoBean;
import com.obrerel.model.net.HotCommentsBean;
import com.obrerel.model.net.KeywordCatalogListBean;
import com.obrerel.model.net.KeywordsUserBean;
import com.obrerel.model.net.MusicListBean;
import com.obrerel.model.net.MusicMutableBean;
import com.obrerel.model.net.MutabUserInfoBean;
import com.obrerel.model.net.NewCreateColResponse;
import com.obrerel.model.net.NewGuideRecommendResponse;
import com.obrerel.model.net.PeopleInfoBean;
import com.obrerel.model.net.PlaylistBean;
import com.obrerel.model.net.PlaylistOnlineImageBean;
import com.obrerel.model.net.PodcastBean;
import com.obrerel.model.net.PodcastUpdatesBean;
import com.obrerel.model.net.RecommendBean;
import com.obrerel.model.net.RecommendColBean;
import com.obrerel.model.net.RecommendMusicBean;
import com.obrerel.model.net.SceneGuidebean;
import com.obrerel.model.net.ShowDetailBean;
import com.obrerel.model.net.SignupLoginBean;
import com.obrerel.model.net.SyncItemPermissionBean;
import com.obrerel.model.net.SyncMusicInfoBean;
import com.obrerel.model.net.TokenBean;
import com.obrerel.model.net.TrendingAlbumBean;
import com.obrerel.model.net.TrendingHomeBean;
import com.obrerel.model.net.TrendingShowBean;
import com.obrerel.model.net.TrendingSongsBean;
import com.obrerel.model.net.TrendingSuggestArtistBean;
import com.obrerel.model.net.TudcAuthBean;
import com.obrerel.model.net.UpdateColPermissionBean;
import com.obrerel.model.net.UpdateUserInfoBean;
import com.obrerel.model.net.UsersBean;
import com.obrerel.model.net.VideoCateBean;
import com.obrerel.model.net.VideoDetailBean;
import com.obrerel.model.net.VideoListBean;
import com.obrerel.storage.cache.ItemSetting;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface MainApiService {
    @POST("BoomPlayer/search/searchItems")
    Observable<JsonObject> searchItemsBasic(
            @Query("pageIndex") int pageIndex,
            @Query("pageSize") int pageSize,
            @Query("content") String content,
            @Query("itemType") String itemType,
            @Query("searchType") String searchType,
            @Query("isPlaylistSearch") String isPlaylistSearch
    );

    /**
     * Same endpoint as searchItemsBasic plus two extra parameters. The boolean is written as text,
     * so true becomes isSuggest=true, and a null String argument is left out of the URL instead of
     * being sent empty.
     */
    @POST("BoomPlayer/search/searchItems")
    Observable<JsonObject> searchOnline(
            @Query("pageIndex") int pageIndex,
            @Query("pageSize") int pageSize,
            @Query("content") String content,
            @Query("itemType") String itemType,
            @Query("searchType") String searchType,
            @Query("isPlaylistSearch") String isPlaylistSearch,
            @Query("isSuggest") boolean isSuggest,
            @Query("searchRequestSource") String searchRequestSource
    );

    @FormUrlEncoded
    @POST("BoomPlayer/task/saveStyles")
    Observable<CommonCode> saveStyles(@Field("styles") String styles);

    /**
     * Token, pw and trackPoint go in the form body rather than the URL. The reply stays a raw
     * JsonObject that the caller reads field by field.
     */
    @FormUrlEncoded
    @POST("BoomPlayer/auth/encrypt/regByToken")
    Observable<JsonObject> signupByPhone(@Field("token") String token, @Field("pw") String pw, @Field("trackPoint") String trackPoint);

    @GET("BoomPlayer/library/getLatestAppInfo")
    Observable<JsonObject> checkClientVersion();

    /**
     * The cache version is a boxed Integer, so a caller with no cached copy can pass null and
     * Retrofit omits the parameter. An int would always be sent. On the wire the query name
     * cacheVideoVersionCode is used, not the Java parameter name.
     */
    @GET("BoomPlayer/item/getVideo")
    Observable<VideoDetailBean> getVideoDetail(@Query("videoID") String videoID, @Query("cacheVideoVersionCode") Integer latestVideoVersionCode, @Query("cacheCountryCode") String cacheCountryCode);

    /**
     * Both version strings are sent as query parameters on a GET, with no body.
     */
    @GET("BoomPlayer/attribution/ping")
    Observable<DeferDeepLinkData> getDeferDeepLink(@Query("appVersion") String appVersion, @Query("osVersion") String osVersion);

    /**
     * Posts contentId and the int contentType, written in decimal, to the report endpoint. The
     * reply is only a CommonCode.
     */
    @POST("BoomPlayer/user/reportContent")
    Observable<CommonCode> getCommonCode(@Query("contentId") String contentId, @Query("contentType") int contentType);


    /**
     * targetID is an int here, while getTargetComments takes it as a String. Both become the same
     * decimal text in the URL, so 42 is sent as targetID=42 either way.
     */
    @GET("BoomPlayer/item/getHistoryComments")
    Observable<CommentHistory> getCommentHistory(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize, @Query("targetID") int targetID, @Query("commentID") String commentID);

    @POST("BoomPlayer/user/lyricFeedback")
    Observable<CommonCode> submitLyricFeedback(@Query("musicID") String musicID, @Query("usageType") String usageType);

    /**
     * itemList is one form field, so a list of items must be serialized into a single String
     * before the call.
     */
    @FormUrlEncoded
    @POST("BoomPlayer/recommend/userBootstraping/generatePlaylist")
    Observable<BaseBean<NewCreateColResponse>> createNewGuideCol(@Field("itemList") String itemList);

    /**
     * Because the URL is absolute, Retrofit ignores the configured base URL, and this call reaches
     * the same host whatever base is set.
     */
    @GET("https://api.music.example/BoomPlayer/confInfo/v1/getBaseInfo")
    Observable<BaseBean<BaseHostsBean>> getBaseInfo(@Query("dataVersion") int dataVersion, @Query("countryCode") String countryCode);

    /**
     * Returns the same TrendingAlbumBean wrapper as the other category-based trending calls
     * (getTrendingType6Cols, getTrendingType7Cols, getTrendingAlbums, getTrendingArtists), so one
     * parsing path serves all five.
     */
    @POST("BoomPlayer/trending/getTrendingReleases")
    Observable<BaseBean<TrendingAlbumBean>> getTrendingType4Cols(@Query("categoryId") int categoryId);

    @GET("BoomPlayer/podcast/getPodcastLabels")
    Observable<JsonObject> getPodcastTabs();

    /**
     * The nested generic type stays in the method signature. That lets the converter read
     * BaseBean<ArrayList<TrendingHomeBean.Tag>> at runtime despite erasure and build real Tag
     * objects rather than untyped maps.
     */
    @POST("BoomPlayer/trending/getSongsTags")
    Observable<BaseBean<ArrayList<TrendingHomeBean.Tag>>> getTrendingTags();

    @GET("BoomPlayer/search/moreToExplore/mix/artistsMore")
    Observable<GenresNewBean> getDiscoveryMixArtists(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize, @Query("contentId") int contentId);

    /**
     * Overloaded with the next method under a different path. Java picks the target by arguments:
     * (int, int) reaches getItems, while a single argument reaches getSimilarSingers, even a plain
     * int, which widens to long.
     */
    @GET("BoomPlayer/recommend/userBootstraping/getItems")
    Observable<BaseBean<NewGuideRecommendResponse>> getNewGuideRecommend(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    /**
     * itemId is a long and is written in decimal, for example itemId=9000000000, a value beyond
     * the int range.
     */
    @GET("BoomPlayer/recommend/userBootstraping/getSimilarSingers")
    Observable<BaseBean<NewGuideRecommendResponse>> getNewGuideRecommend(@Query("itemId") long itemId);

    @GET("BoomPlayer/ai/getArtistsRecommendData")
    Observable<RecommendColBean> getArtistRecommends();

    /**
     * size is sent as a query parameter on a body-less POST.
     */
    @POST("BoomPlayer/trending/getSuggestedArtists")
    Observable<BaseBean<TrendingSuggestArtistBean>> getSuggestArtists(@Query("size") int size);

    @GET("BoomPlayer/item/getGenres")
    Observable<GenresBean> getGenres(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    /**
     * Mirrors blockUser with the same single blockAfid parameter, under a different path.
     */
    @POST("BoomPlayer/user/removeBlock")
    Observable<CommonCode> unblockUser(@Query("blockAfid") String blockAfid);

    @GET("BoomPlayer/user/getBindEmailVerifyCode")
    Observable<SignupLoginBean> getBindEmailVerifyCode(@Query("email") String email, @Query("check") String check);

    /**
     * The leading slash makes Retrofit resolve this path from the host root and drop any path
     * segment carried by the base URL. The same applies to every slash-prefixed path below.
     */
    @GET("/BoomPlayer/item/getDownloadHistory")
    Observable<DownloadHistoryBean> getDownloadHistory();

    /**
     * Takes six query parameters. Passing null for commentID0 or currentCommentID omits that
     * parameter rather than sending an empty value.
     */
    @GET("BoomPlayer/item/getTargetComments")
    Observable<CommentsBean> getTargetComments(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize, @Query("commentID0") String commentID0, @Query("targetID") String targetID, @Query("targetType") String targetType, @Query("currentCommentID") String currentCommentID);

    @GET("/BoomPlayer/item/getVideoSource")
    Observable<JsonObject> getVideoSource(@Query("videoID") String videoID);

    /**
     * All nine values, credentials included, are encoded into the URL query string, since this
     * POST has no form fields. Null arguments are omitted.
     */
    @POST("BoomPlayer/auth/autoLogin")
    Observable<TudcAuthBean> autoLogin(@Query("phone") String phone, @Query("account") String account, @Query("accountType") String accountType, @Query("pw") String pw, @Query("phoneCountryCode") String phoneCountryCode, @Query("name") String name, @Query("userSrModel") String userSrModel, @Query("userSrList") String userSrList, @Query("trackPoint") String trackPoint);

    @GET("BoomPlayer/item/startup2")
    Observable<CommonCode> reportStartup();

    /**
     * colID is an int here but a String in getColDetail. Both are written as plain decimal text.
     */
    @GET("BoomPlayer/item/getPeopleInfo")
    Observable<PeopleInfoBean> getPeopleInfo(@Query("afid") String afid, @Query("colID") int colID, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize, @Query("type") String type, @Query("trackPoint") String trackPoint);

    /**
     * cacheColVersionCode is a boxed Integer, so null leaves it out of the request, which is how a
     * caller with no cached copy asks for a full response. The query name differs from the Java
     * parameter name latestColVersionCode.
     */
    @GET("BoomPlayer/item/getMusics")
    Observable<DetailColBean> getColDetail(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize,
                                           @Query("colID") String colID, @Query("itemType") String itemType,
                                           @Query("cacheColVersionCode") Integer latestColVersionCode,
                                           @Query("cacheCountryCode") String cacheCountryCode, @Query("trackPoint") String trackPoint);

    @POST("BoomPlayer/user/feedback")
    Observable<JsonObject> sendFeedback(@Query("feedbackType") String feedbackType, @Query("email") String email, @Query("content") String content);

    @POST("BoomPlayer/auth/getRegEmailVerifyCode")
    Observable<SignupLoginBean> getRegEmailVerifyCode(@Query("email") String email, @Query("check") String check);

    /**
     * Comment text, target and sources go in the form body. Null fields are skipped rather than
     * sent empty.
     */
    @FormUrlEncoded
    @POST("BoomPlayer/user/commentTarget")
    Observable<Comment> postComment(@Field("comment") String comment, @Field("targetID") String targetID, @Field("sources") String sources, @Field("targetType") String targetType);

    /**
     * Shares its parameter shape with getFollowingList but returns FollowListBean, so each list
     * keeps its own parser.
     */
    @GET("BoomPlayer/item/followerList")
    Observable<FollowListBean> getFollowerList(@Query("id") String id, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize, @Query("afid") String afid);

    @POST("BoomPlayer/auth/checkRegEmailVerifyCode")
    Observable<JsonObject> verifySignupEmailCode(@Query("email") String email, @Query("verifyCode") String verifyCode);

    @POST("BoomPlayer/auth/checkFPWVerifyCode")
    Observable<JsonObject> verifyResetPhoneCode(@Query("phone") String phone, @Query("phoneCountryCode") String phoneCountryCode, @Query("verifyCode") String verifyCode);

    /**
     * Trending playlists by category, parsed into the shared TrendingAlbumBean.
     */
    @GET("BoomPlayer/trending/getTrendingPlaylists")
    Observable<BaseBean<TrendingAlbumBean>> getTrendingType6Cols(@Query("categoryId") int categoryId);

    /**
     * Takes a CharSequence, which Retrofit turns into text through toString. A StringBuilder or
     * styled text from an input field can be passed straight in.
     */
    @POST("BoomPlayer/search/searchAssociateArtist")
    Observable<KeywordsUserBean> getArtistSearchKeywords(@Query("content") CharSequence content);

    @GET("BoomPlayer/search/topItemsOutLine")
    Observable<HotSearchData> getHotSearch();

    @GET("BoomPlayer/search/topArtists")
    Observable<TopSearchArtistData> getTopSearchArtists();

    @GET("BoomPlayer/user/getMutabUserInfo")
    Observable<MutabUserInfoBean> getMutableUserInfo();

    /**
     * A null firstAlpha omits the filter parameter while paging still applies.
     */
    @GET("BoomPlayer/item/getArtists")
    Observable<ArtistsBean> getArtists(@Query("firstAlpha") String firstAlpha, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    /**
     * Sends both the new phone and the old phone, each with its own country code. Null old values
     * are omitted.
     */
    @GET("BoomPlayer/user/getBindPhoneVerifyCode")
    Observable<TokenBean> getBindPhoneVerifyCode(@Query("phone") String phone, @Query("phoneCountryCode") String phoneCountryCode, @Query("oldPhone") String oldPhone, @Query("oldPhoneCountryCode") String oldPhoneCountryCode);

    @GET("BoomPlayer/item/getPlaylistsByMusicID")
    Observable<CollistBean> getMusicPlaylists(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize, @Query("musicID") String musicID);

    @GET("BoomPlayer/podcast/getSearchPodcastHome")
    Observable<JsonObject> getDiscoverPodcasts(@Query("labelID") int labelID);

    @GET("BoomPlayer/item/getMusicMutableData")
    Observable<MusicMutableBean> getMusicMutable(@Query("musicID") String musicID);

    @GET("BoomPlayer/ad/getAdByPlacementID")
    Observable<BPAdNativeInfo> getNativeAd(@QueryMap Map<String, Object> parameters);

    /**
     * timestamp is a long sent in decimal next to the nonce and encryptString.
     */
    @GET("BoomPlayer/ad/adVideoRewardSub")
    Observable<BaseResponse<RewardAdSubResult>> rewardAdSub(@Query("nonce") String nonce, @Query("timestamp") long timestamp, @Query("encryptString") String encryptString);

    /**
     * Mixes locations: the comment text goes in the form body, while sources and commentID go in
     * the URL query.
     */
    @FormUrlEncoded
    @POST("BoomPlayer/user/replyComment")
    Observable<Comment> replyComment(@Field("comment") String comment, @Query("sources") String sources, @Query("commentID") String commentID);

    @FormUrlEncoded
    @POST("BoomPlayer/library/syncItemPermission")
    Observable<SyncItemPermissionBean> syncItemPermission(@Field("musicIDs") String musicIDs, @Field("musicID") String musicID, @Field("videoIDs") String videoIDs, @Field("videoID") String videoID, @Field("episodeIDs") String episodeIDs, @Field("episodeID") String episodeID);

    @GET("BoomPlayer/search/topMusics")
    Observable<TopSearchSongData> getTopSearchSongs();

    @POST("BoomPlayer/auth/getWhatsAppVerifyCode")
    Observable<SignupLoginBean> getWhatsAppVerifyCode(@Query("phone") String phone, @Query("phoneCountryCode") String phoneCountryCode, @Query("sourceType") int sourceType, @Query("check") String check);

    /**
     * Every value, identityToken included, is encoded into the URL query string of this POST.
     */
    @POST("BoomPlayer/auth/encrypt/snsAuthV1")
    Observable<TudcAuthBean> thirdPartyLogin(@Query("accountType") String accountType, @Query("userSrModel") String userSrModel, @Query("userSrList") String userSrList, @Query("trackPoint") String trackPoint, @Query("identityToken") String identityToken);

    /**
     * Counterpart of unblockUser, with the same single parameter.
     */
    @POST("BoomPlayer/user/block")
    Observable<CommonCode> blockUser(@Query("blockAfid") String blockAfid);

    /**
     * Like getTrendingTags, the list type is kept in the signature so the converter can build
     * typed TrendingHomeBean elements.
     */
    @POST("BoomPlayer/trending/getHome")
    Observable<BaseBean<ArrayList<TrendingHomeBean>>> getTrendingHome();

    /**
     * sourceType and verifyCodeType are int codes written as decimal text. The meaning of each
     * code is decided by the server.
     */
    @POST("BoomPlayer/auth/getVerifyCodeByType")
    Observable<SignupLoginBean> getVerifyCodeByType(@Query("sourceType") int sourceType, @Query("verifyCodeType") int verifyCodeType, @Query("phone") String phone, @Query("phoneCountryCode") String phoneCountryCode, @Query("check") String check);

    /**
     * The field name includes the brackets literally and is URL-encoded in the body. Because the
     * value is one String, exactly one field is sent. The reply maps each key String to a
     * MusicCPInfo.
     */
    @FormUrlEncoded
    @POST("BoomPlayer/content/v2/music/getMusicCp")
    Observable<BaseBean<HashMap<String, MusicCPInfo>>> getCpInfo(@Field("musicIDs[]") String ids);

    @GET("BoomPlayer/ai/getSongsRecommendData")
    Observable<RecommendMusicBean> getRecommendMusic();

    @GET("BoomPlayer/item/followingList")
    Observable<FollowingListBean> getFollowingList(@Query("id") String id, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize, @Query("afid") String afid);

    /**
     * A slash-prefixed path with categoryID first. Positional callers must follow this order, not
     * the pageIndex-first order used elsewhere.
     */
    @GET("/BoomPlayer/item/getPlaylists")
    Observable<PlaylistBean> getTagPlaylists(@Query("categoryID") int categoryID, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    @GET("BoomPlayer/item/getVideosByCate")
    Observable<VideoListBean> getCategoryVideos(@Query("cateID") String cateID, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    @GET("BoomPlayer/trending/getUpdatedPlaylists")
    Observable<BaseBean<TrendingAlbumBean>> getTrendingType7Cols(@Query("categoryId") int categoryId);

    @GET("BoomPlayer/item/getMusicInfo")
    Observable<JsonObject> getMusicDetail(@Query("musicID") String musicID);

    @GET("BoomPlayer/item/getRecommendVideos")
    Observable<VideoListBean> getRelatedVideos(@Query("videoID") String videoID, @Query("type") String type);

    /**
     * Token and new password are sent as URL query parameters on a POST with an empty body.
     */
    @POST("BoomPlayer/auth/fpwByToken")
    Observable<SignupLoginBean> resetPassword(@Query("token") String token, @Query("newPw") String newPw);

    /**
     * colGrpID is an int here but a String in getMorePodcasts.
     */
    @GET("BoomPlayer/search/getMadeForYou")
    Observable<MadeForYouData> getMadeForYouData(@Query("colGrpID") int colGrpID);

    @POST("BoomPlayer/item/searchUser")
    Observable<JsonObject> searchUsers(@Query("content") String content, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    @GET("BoomPlayer/trending/getShows")
    Observable<BaseBean<TrendingShowBean>> getTrendingShows(@Query("categoryId") int categoryId);

    /**
     * The Java parameters named content and type are sent as targetID and targetType. Only the
     * query names reach the server.
     */
    @GET("/BoomPlayer/item/getHotComments")
    Observable<HotCommentsBean> getHotComments(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize, @Query("targetID") String content, @Query("targetType") String type);

    @GET("/BoomPlayer/item/getCharts")
    Observable<ChartGroupListBean> getChartGroups();

    /**
     * Four query parameters, with categoryID first.
     */
    @GET("/BoomPlayer/item/getGenresDetail")
    Observable<GenresNewBean> getGenresDetail(@Query("categoryID") int categoryID, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize, @Query("itemType") String itemType);

    @GET("BoomPlayer/podcast/getShowDetailInfo")
    Observable<ShowDetailBean> getShowDetail(@Query("showID") String showID, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize, @Query("trackPoint") String trackPoint);

    @GET("BoomPlayer/search/getBarKeyWordsList")
    Observable<SearchKeywordBean> getSearchBarKeywords();

    /**
     * Like getNativeAd, the map values are Objects converted with toString, and null entries cause
     * an exception.
     */
    @GET("BoomPlayer/ad/getLiteSpaces")
    Observable<AdSpaceList> getAdSpaces(@QueryMap Map<String, Object> parameters);

    /**
     * Map<String, String> here, so callers pass values already formatted as text.
     */
    @GET("/BoomPlayer/podcast/mouthUpdatedEpisode")
    Observable<PodcastUpdatesBean> getPodcastUpdates(@QueryMap Map<String, String> parameters);

    @GET("BoomPlayer/search/moreToExplore/mix/detail")
    Observable<GenresNewBean> getDiscoveryGenres(@Query("contentId") int contentId);

    /**
     * All IDs travel in one musicIDs string. The reply is a map keyed by String, so a caller looks
     * up each synced entry by key.
     */
    @GET("BoomPlayer/music/syncMusicInfo")
    Observable<BaseBean<Map<String, SyncMusicInfoBean>>> syncMusicInfo(@Query("musicIDs") String musicIDs);

    /**
     * The payload type is a plain String wrapped in BaseResponse.
     */
    @GET("BoomPlayer/sub/activity/redeemWinBackSub")
    Observable<BaseResponse<String>> claimSubscribeGiveaway();

    @GET("BoomPlayer/music/streamCount")
    Observable<StreamCountBean> getStreamCount(@Query("musicID") String musicID);

    @GET("BoomPlayer/ai/getAlbumsRecommendData")
    Observable<RecommendColBean> getAlbumRecommends();

    @GET("BoomPlayer/user/getSub")
    Observable<JsonObject> getSubDetailInfo();

    /**
     * Slash-prefixed path driven only by the query map. It returns PreDownloadInfoEpisode, unlike
     * preDownloadInfo, which returns PreDownloadInfo.
     */
    @GET("/BoomPlayer/item/androidPreDownload")
    Observable<PreDownloadInfoEpisode> preDownload(@QueryMap Map<String, String> parameters);

    /**
     * An absolute URL combined with form encoding: reqType goes as a form field in the body, and
     * the configured base URL is not used.
     */
    @FormUrlEncoded
    @POST("https://test.music.example/BoomPlayer/monitor/testHe")
    Observable<BaseBean<HelInfoBean>> getHelInfo(@Field("reqType") int reqType);

    @GET("/BoomPlayer/artist/getArtistCatalog")
    Observable<KeywordCatalogListBean> getKeywordCatalogs(@Query("type") String type);

    @GET("BoomPlayer/item/getVideoCates")
    Observable<VideoCateBean> getVideoCates();

    /**
     * Paging comes before colGrpID, which is passed as a String.
     */
    @GET("BoomPlayer/podcast/podcastCategoryShowList")
    Observable<PodcastBean> getMorePodcasts(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize, @Query("colGrpID") String colGrpID);

    /**
     * The body is delivered as a String, so the converter chain must be able to produce a String
     * for this call.
     */
    @GET("BoomPlayer/auth/logout")
    Observable<String> logout();

    @GET("BoomPlayer/search/moreToExplore/list")
    Observable<DiscoveriesBean> getDiscoveries(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    /**
     * colType is a fourth int filter on the same mix content as getDiscoveryMixArtists.
     */
    @GET("BoomPlayer/search/moreToExplore/mix/colMore")
    Observable<GenresNewBean> getDiscoveryMixCols(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize, @Query("contentId") int contentId, @Query("colType") int colType);

    @GET("BoomPlayer/subscription/subscriptionActivities")
    Observable<SubscribeObj> getSubscribeInfo();

    @GET("/BoomPlayer/buzz1/getBuzzMetadata")
    Observable<JsonObject> getBuzzDetail(@Query("buzzID") String buzzID);

    /**
     * All item IDs are sent in the single itemIDs query value of a body-less POST.
     */
    @POST("/BoomPlayer/user/myplaylistsRank")
    Observable<CommonCode> sortCols(@Query("itemIDs") String itemIDs);

    /**
     * categoryId, tagId and size are all written as decimal query values.
     */
    @POST("BoomPlayer/trending/getTrendingSongs")
    Observable<BaseBean<TrendingSongsBean>> getTrendingSongs(@Query("categoryId") int categoryId, @Query("tagId") int tagId, @Query("size") int size);

    /**
     * isPrivate is a String, not a boolean, so the caller decides its exact text form.
     */
    @POST("BoomPlayer/user/updateColPermission")
    Observable<UpdateColPermissionBean> updateColPermission(@Query("isPrivate") String isPrivate, @Query("localColID") String localColID, @Query("colID") String colID);

    @GET("BoomPlayer/newItems/getTabs")
    Observable<GetTabBean> getNewSongOrReleaseTabs(@Query("itemType") String type);

    /**
     * Same parameters and response type as getBaseInfo, but sent to a different absolute URL. The
     * configured base URL is ignored.
     */
    @GET("https://testconfig.music.example/BoomPlayer/confInfo/v1/getBaseInfo")
    Observable<BaseBean<BaseHostsBean>> getTestBaseInfo(@Query("dataVersion") int dataVersion, @Query("countryCode") String countryCode);

    /**
     * The Java parameter childAdModeConf is sent as raID, and version is a long. The other four
     * parameters are ints written in decimal.
     */
    @GET("BoomPlayer/confInfo/getConfs")
    Observable<ConfBean> getConfigs(@Query("sID") int sID, @Query("version") long version, @Query("platform") int platform, @Query("eulaVersion") int eulaVersion, @Query("raID") int childAdModeConf, @Query("privacyPolicyVersion") int privacyPolicyVersion);

    /**
     * Five String parameters on a GET. Null ones are omitted from the query.
     */
    @GET("BoomPlayer/item/startup1")
    Observable<ItemSetting> fetchSettings(@Query("skinID") String skinID, @Query("skinName") String skinName, @Query("skinVal") String skinVal, @Query("userSrModel") String userSrModel, @Query("userSrList") String userSrList);

    @POST("BoomPlayer/search/searchItemAssociate")
    Observable<KeywordsUserBean> getSearchKeywords(@Query("content") CharSequence content);

    @GET("BoomPlayer/search/moreToExplore/playlists/detail")
    Observable<DiscoveryPlaylistDetailBean> getDiscoveryPlaylist(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize, @Query("contentId") int contentId);

    @GET("BoomPlayer/trending/getEpisodes")
    Observable<JsonObject> getTrendingEpisodes(@Query("categoryId") int categoryId);

    /**
     * Nine query parameters on a POST, with subGrade as the only int.
     */
    @POST("/BoomPlayer/item/preDownloadItem")
    Observable<PreDownloadInfo> preDownloadInfo(@Query("downloadID") String downloadID, @Query("itemID") String itemID, @Query("itemType") String itemType, @Query("subGrade") int subGrade, @Query("isTry") String isTry, @Query("check") String check, @Query("quality") String quality, @Query("colID") String colID, @Query("trackPoint") String trackPoint);

    /**
     * The Java parameter type is sent under the query name time.
     */
    @GET("/BoomPlayer/artist/getArtistRankList")
    Observable<ArtistListBean> getArtistList(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize, @Query("time") String type);

    @GET("/BoomPlayer/library/getFm")
    Observable<MusicListBean> getFm();

    @POST("BoomPlayer/trending/getTrendingArtists")
    Observable<BaseBean<TrendingAlbumBean>> getTrendingArtists(@Query("categoryId") int categoryId);

    @POST("BoomPlayer/auth/checkRegPhoneVerifyCode")
    Observable<JsonObject> verifySignupPhoneCode(@Query("phone") String phone, @Query("phoneCountryCode") String phoneCountryCode, @Query("verifyCode") String verifyCode);

    /**
     * Paired with getRewardAdSubOpen. Both take no arguments and return the same
     * RewardAdSubOpenResult wrapper.
     */
    @GET("BoomPlayer/deviceAdReward/pauseSub")
    Observable<BaseResponse<RewardAdSubOpenResult>> getTodayRewardAdSubOpen();

    @GET("BoomPlayer/slide/getSlides")
    Observable<SlideBean> getSlides();

    /**
     * Read counterpart of saveStyles.
     */
    @GET("BoomPlayer/task/getMyStyles")
    Observable<StyleResponseBean> getMyStyles();

    /**
     * Five values sent as form fields in the body.
     */
    @FormUrlEncoded
    @POST("BoomPlayer/user/encrypt/deleteUser")
    Observable<CommonCode> deleteAccount(@Field("account") String account, @Field("accountType") String accountType, @Field("phoneCountryCode") String phoneCountryCode, @Field("phone") String phone, @Field("pw") String pw);

    /**
     * pageSize comes before pageIndex in this signature, unlike most methods. A positional call
     * such as (20, 1, ...) asks for page 1 with 20 items.
     */
    @GET("BoomPlayer/item/getRecommendCols")
    Observable<CollistBean> fetchRelatedCols(@Query("pageSize") int pageSize, @Query("pageIndex") int pageindex, @Query("itemType") String itemType, @Query("colID") String colID, @Query("firstAlpha") String firstAlpha);

    @GET("BoomPlayer/ai/getLockScreenRecommendSongs")
    Observable<RecommendBean> getRecommend(@Query("musicID") String musicID);

    /**
     * Same CharSequence handling as getSearchKeywords, under a different path.
     */
    @POST("BoomPlayer/item/searchAssociate")
    Observable<KeywordsUserBean> searchKeywords(@Query("content") CharSequence content);

    @GET("BoomPlayer/item/getLyricID")
    Observable<LycisInfo> getLyricInfo(@Query("musicID") String musicID, @Query("name") String name);

    @GET("BoomPlayer/user/closeUserNamePop")
    Observable<CommonCode> closeUserNamePop();

    /**
     * Eight form fields in the body. Null ones are skipped by Retrofit.
     */
    @FormUrlEncoded
    @POST("BoomPlayer/auth/encrypt/emailLogin")
    Observable<TudcAuthBean> loginByEmail(@Field("email") String email, @Field("isNewUser") String isNewUser, @Field("pw") String pw, @Field("country") String country, @Field("region") String region, @Field("userSrModel") String userSrModel, @Field("userSrList") String userSrList, @Field("trackPoint") String trackPoint);

    @POST("BoomPlayer/user/updateUserCountryCode")
    Observable<CommonCode> changeCountry(@Query("phoneCountryCode") String phoneCountryCode);

    /**
     * Nine profile values sent as query parameters. Any left null are omitted, so a caller can
     * send only the fields it changes.
     */
    @POST("BoomPlayer/user/updateUserInfo")
    Observable<UpdateUserInfoBean> updateUserInfo(@Query("name") String name, @Query("userName") String userName, @Query("birthday") String birthday, @Query("sex") String sex, @Query("ageGroup") String ageGroup, @Query("country") String country, @Query("region") String region, @Query("sign") String sign, @Query("isNewUser") String isNewUser);

    @POST("BoomPlayer/auth/getFindEmailPwVerifyCode")
    Observable<SignupLoginBean> getFindEmailPwVerifyCode(@Query("email") String email, @Query("check") String check);

    @GET("BoomPlayer/user/getOnlineImages")
    Observable<PlaylistOnlineImageBean> getPlaylistOnlineImages();

    @GET("BoomPlayer/ai/getPlayListRecommendData")
    Observable<RecommendColBean> getPlaylistRecommends();

    @POST("BoomPlayer/auth/checkEmailFPWVerifyCode")
    Observable<JsonObject> verifyResetEmailCode(@Query("email") String email, @Query("verifyCode") String verifyCode);

    /**
     * Token, verifyCode and pw go in the form body.
     */
    @FormUrlEncoded
    @POST("BoomPlayer/user/bindPhoneByToken")
    Observable<JsonObject> bindPhoneByToken(@Field("token") String token, @Field("verifyCode") String verifyCode, @Field("pw") String pw);

    @GET("BoomPlayer/trending/getTrendingAlbums")
    Observable<BaseBean<TrendingAlbumBean>> getTrendingAlbums(@Query("categoryId") int categoryId);

    /**
     * Seven form fields. isNewUser is passed as a String.
     */
    @FormUrlEncoded
    @POST("BoomPlayer/auth/encrypt/phoneLogin")
    Observable<TudcAuthBean> loginByPhone(@Field("phone") String phone, @Field("phoneCountryCode") String phoneCountryCode, @Field("pw") String pw, @Field("isNewUser") String isNewUser, @Field("userSrModel") String userSrModel, @Field("userSrList") String userSrList, @Field("trackPoint") String trackPoint);

    /**
     * Same four-int shape as getDiscoverShows, with a different path.
     */
    @GET("BoomPlayer/podcast/getSearchEpisodeMore")
    Observable<JsonObject> getDiscoverEpisodes(@Query("labelID") int labelID, @Query("categoryID") int categoryID, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    @GET("BoomPlayer/deviceAdReward/getDeviceSub")
    Observable<BaseBean<DeviceSubData>> getDeviceSub();

    /**
     * Four String query values on a body-less POST.
     */
    @POST("BoomPlayer/item/shareCount")
    Observable<JsonObject> submitShareRecord(@Query("itemID") String itemID, @Query("itemType") String itemType, @Query("sns") String sns, @Query("trackPoint") String trackPoint);

    /**
     * showId is a long and remindStatus an int, both written in decimal.
     */
    @POST("BoomPlayer/podcast/showRemind")
    Observable<CommonCode> updateShowRemind(@Query("showID") long showId, @Query("remindStatus") int remindStatus);

    @GET("/BoomPlayer/item/getCatalog")
    Observable<CategoryListBean> getCategoryList(@Query("type") String type);

    /**
     * Form fields in the body, with verifyCode sent first.
     */
    @FormUrlEncoded
    @POST("BoomPlayer/user/encrypt/bindEmailByToken")
    Observable<SignupLoginBean> bindEmailByToken(@Field("verifyCode") String verifyCode, @Field("pw") String pw, @Field("token") String token);

    @GET("BoomPlayer/newItems/getItems")
    Observable<JsonObject> getNewItems(@Query("tabID") int tabID, @Query("itemType") String itemType, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    /**
     * Paired with getRewardAdSubOpenByType. Both send afid and subType on a POST.
     */
    @POST("BoomPlayer/user/pauseHalfHourSub")
    Observable<BaseResponse<RewardAdSubOpenResult>> getTodayRewardAdSubOpenByType(@Query("afid") String afid, @Query("subType") int subType);

    /**
     * Same path as getGroupPeoples, but with a different argument order and the ColMoreBean
     * response. Each method's own order must be followed.
     */
    @GET("BoomPlayer/item/getCols")
    Observable<ColMoreBean> getMoreCols(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize, @Query("countryGrpID") String countryGrpID, @Query("firstAlpha") String firstAlpha, @Query("userType") String userType);

    @GET("BoomPlayer/buzz1/getBuzzLikeUsers")
    Observable<UsersBean> getLikeUsers(@Query("buzzID") String buzzID, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    @POST("BoomPlayer/user/updatePw")
    Observable<JsonObject> updatePassword(@Query("pw") String pw, @Query("newPw") String newPw);

    @GET("BoomPlayer/podcast/getSearchShowMore")
    Observable<JsonObject> getDiscoverShows(@Query("labelID") int labelID, @Query("categoryID") int categoryID, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    @POST("BoomPlayer/user/resumeHalfHourSub")
    Observable<BaseResponse<RewardAdSubOpenResult>> getRewardAdSubOpenByType(@Query("afid") String afid, @Query("subType") int subType);

    /**
     * categoryID is a boxed Integer, so null leaves the category filter out. The Java name
     * catagoryID differs from the query name.
     */
    @GET("BoomPlayer/item/getCols")
    Observable<GetColBean> getGroupPeoples(@Query("countryGrpID") String countryGrpID, @Query("userType") String userType, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize, @Query("categoryID") Integer catagoryID, @Query("firstAlpha") String firstAlpha);

    @GET("BoomPlayer/sub/activity/getWinBackPopInfo")
    Observable<BaseResponse<WinBackPopInfo>> getWinBackPopInfo();

    @GET("BoomPlayer/podcast/getEpisodeDetailInfo")
    Observable<EpisodeDetailBean> getEpisodeDetail(@Query("showID") String showID, @Query("episodeID") String episodeID, @Query("trackPoint") String trackPoint);

    @GET("BoomPlayer/deviceAdReward/resumeSub")
    Observable<BaseResponse<RewardAdSubOpenResult>> getRewardAdSubOpen();

    /**
     * Retrofit expands the int array into repeated form fields, so {3, 7} becomes
     * labelIDs[]=3&labelIDs[]=7 with the brackets URL-encoded. An empty array sends no field.
     */
    @FormUrlEncoded
    @POST("BoomPlayer/user/saveUserLabelManagement")
    Observable<CommonCode> updatePodcastTabOrder(@Field("labelIDs[]") int[] labelIDs);

    @GET("BoomPlayer/confInfo/v1/getSceneGuideInfo")
    Observable<BaseBean<SceneGuidebean>> getSceneGuideInfo();

    /**
     * Token, pw and trackPoint go in the form body, the same shape as signupByPhone.
     */
    @FormUrlEncoded
    @POST("BoomPlayer/auth/encrypt/regByEmailToken")
    Observable<JsonObject> signupByEmail(@Field("token") String token, @Field("pw") String pw, @Field("trackPoint") String trackPoint);

    /**
     * The boolean isDragDown is sent as true or false text along with two ints and the cached
     * country code. A null country code is omitted.
     */
    @GET("BoomPlayer/item/getMusicHome")
    Observable<GetMusicHomeBean> getMusicHome(@Query("isDragDown") boolean isDragDown, @Query("colPageSize") int colPageSize, @Query("dataVersion") int dataVersion, @Query("cacheCountryCode") String cacheCountryCode);

}
