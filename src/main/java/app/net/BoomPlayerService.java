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

import io.reactivex.m_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface BoomPlayerService {
    @POST("BoomPlayer/search/searchItems")
    m_2<JsonObject> searchItemsBasic(
            @Query("pageIndex") int pageIndex,
            @Query("pageSize") int pageSize,
            @Query("content") String content,
            @Query("itemType") String itemType,
            @Query("searchType") String searchType,
            @Query("isPlaylistSearch") String isPlaylistSearch
    );

    @POST("BoomPlayer/search/searchItems")
    m_2<JsonObject> searchItemsWithSuggest(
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
    m_2<CommonCode> saveStyles(@Field("styles") String styles);

    @FormUrlEncoded
    @POST("BoomPlayer/auth/encrypt/regByToken")
    m_2<JsonObject> registerByToken(@Field("token") String token, @Field("pw") String pw, @Field("trackPoint") String trackPoint);

    @GET("BoomPlayer/library/getLatestAppInfo")
    m_2<JsonObject> getLatestAppInfo();

    @GET("BoomPlayer/item/getVideo")
    m_2<VideoDetailBean> getVideoDetail(@Query("videoID") String videoID, @Query("cacheVideoVersionCode") Integer latestVideoVersionCode, @Query("cacheCountryCode") String cacheCountryCode);

    @GET("BoomPlayer/attribution/ping")
    m_2<DeferDeepLinkData> pingAttribution(@Query("appVersion") String appVersion, @Query("osVersion") String osVersion);

    @POST("BoomPlayer/user/reportContent")
    m_2<CommonCode> reportContent(@Query("contentId") String contentId, @Query("contentType") int contentType);


    @GET("BoomPlayer/item/getHistoryComments")
    m_2<CommentHistory> getHistoryComments(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize, @Query("targetID") int musicID, @Query("commentID") String commentID);

    @POST("BoomPlayer/user/lyricFeedback")
    m_2<CommonCode> submitLyricFeedback(@Query("musicID") String musicID, @Query("usageType") String usageType);

    @FormUrlEncoded
    @POST("BoomPlayer/recommend/userBootstraping/generatePlaylist")
    m_2<BaseBean<NewCreateColResponse>> generatePlaylist(@Field("itemList") String itemList);

    @GET("https://api.music.example/BoomPlayer/confInfo/v1/getBaseInfo")
    m_2<BaseBean<BaseHostsBean>> getBaseInfo(@Query("dataVersion") int dataVersion, @Query("countryCode") String countryCode);

    @POST("BoomPlayer/trending/getTrendingReleases")
    m_2<BaseBean<TrendingAlbumBean>> getTrendingReleases(@Query("categoryId") int categoryId);

    @GET("BoomPlayer/podcast/getPodcastLabels")
    m_2<JsonObject> getPodcastLabels();

    @POST("BoomPlayer/trending/getSongsTags")
    m_2<BaseBean<ArrayList<TrendingHomeBean.Tag>>> getTrendingSongTags();

    @GET("BoomPlayer/search/moreToExplore/mix/artistsMore")
    m_2<GenresNewBean> getMoreArtistsToExplore(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize, @Query("contentId") int contentId);

    @GET("BoomPlayer/recommend/userBootstraping/getItems")
    m_2<BaseBean<NewGuideRecommendResponse>> getBootstrapItems(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    @GET("BoomPlayer/recommend/userBootstraping/getSimilarSingers")
    m_2<BaseBean<NewGuideRecommendResponse>> getSimilarSingers(@Query("itemId") long itemId);

    @GET("BoomPlayer/ai/getArtistsRecommendData")
    m_2<RecommendColBean> getArtistRecommendations();

    @POST("BoomPlayer/trending/getSuggestedArtists")
    m_2<BaseBean<TrendingSuggestArtistBean>> getSuggestedArtists(@Query("size") int size);

    @GET("BoomPlayer/item/getGenres")
    m_2<GenresBean> getGenres(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    @POST("BoomPlayer/user/removeBlock")
    m_2<CommonCode> removeBlock(@Query("blockAfid") String blockAfid);

    @GET("BoomPlayer/user/getBindEmailVerifyCode")
    m_2<SignupLoginBean> getBindEmailVerifyCode(@Query("email") String email, @Query("check") String check);

    @GET("/BoomPlayer/item/getDownloadHistory")
    m_2<DownloadHistoryBean> getDownloadHistory();

    @GET("BoomPlayer/item/getTargetComments")
    m_2<CommentsBean> getTargetComments(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize, @Query("commentID0") String commentID0, @Query("targetID") String targetID, @Query("targetType") String targetType, @Query("currentCommentID") String currentCommentID);

    @GET("/BoomPlayer/item/getVideoSource")
    m_2<JsonObject> getVideoSource(@Query("videoID") String videoID);

    @POST("BoomPlayer/auth/autoLogin")
    m_2<TudcAuthBean> autoLogin(@Query("phone") String phone, @Query("account") String account, @Query("accountType") String accountType, @Query("pw") String pw, @Query("phoneCountryCode") String phoneCountryCode, @Query("name") String name, @Query("userSrModel") String userSrModel, @Query("userSrList") String userSrList, @Query("trackPoint") String trackPoint);

    @GET("BoomPlayer/item/startup2")
    m_2<CommonCode> getStartupInfoV2();

    @GET("BoomPlayer/item/getPeopleInfo")
    m_2<PeopleInfoBean> getPeopleInfo(@Query("afid") String afid, @Query("colID") int colID, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize, @Query("type") String type, @Query("trackPoint") String trackPoint);

    @GET("BoomPlayer/item/getMusics")
    m_2<DetailColBean> getCollectionMusics(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize,
                                           @Query("colID") String colID, @Query("itemType") String itemType,
                                           @Query("cacheColVersionCode") Integer latestColVersionCode,
                                           @Query("cacheCountryCode") String cacheCountryCode, @Query("trackPoint") String trackPoint);

    @POST("BoomPlayer/user/feedback")
    m_2<JsonObject> submitFeedback(@Query("feedbackType") String feedbackType, @Query("email") String email, @Query("content") String content);

    @POST("BoomPlayer/auth/getRegEmailVerifyCode")
    m_2<SignupLoginBean> getRegEmailVerifyCode(@Query("email") String email, @Query("check") String check);

    @FormUrlEncoded
    @POST("BoomPlayer/user/commentTarget")
    m_2<Comment> postComment(@Field("comment") String comment, @Field("targetID") String targetID, @Field("sources") String sources, @Field("targetType") String targetType);

    @GET("BoomPlayer/item/followerList")
    m_2<FollowListBean> getFollowerList(@Query("id") String id, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize, @Query("afid") String afid);

    @POST("BoomPlayer/auth/checkRegEmailVerifyCode")
    m_2<JsonObject> checkRegEmailVerifyCode(@Query("email") String email, @Query("verifyCode") String verifyCode);

    @POST("BoomPlayer/auth/checkFPWVerifyCode")
    m_2<JsonObject> checkFpwPhoneVerifyCode(@Query("phone") String phone, @Query("phoneCountryCode") String phoneCountryCode, @Query("verifyCode") String verifyCode);

    @GET("BoomPlayer/trending/getTrendingPlaylists")
    m_2<BaseBean<TrendingAlbumBean>> getTrendingPlaylists(@Query("categoryId") int categoryId);

    @POST("BoomPlayer/search/searchAssociateArtist")
    m_2<KeywordsUserBean> searchAssociateArtists(@Query("content") CharSequence content);

    @GET("BoomPlayer/search/topItemsOutLine")
    m_2<HotSearchData> getTopSearchItems();

    @GET("BoomPlayer/search/topArtists")
    m_2<TopSearchArtistData> getTopSearchArtists();

    @GET("BoomPlayer/user/getMutabUserInfo")
    m_2<MutabUserInfoBean> getMutableUserInfo();

    @GET("BoomPlayer/item/getArtists")
    m_2<ArtistsBean> getArtists(@Query("firstAlpha") String firstAlpha, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    @GET("BoomPlayer/user/getBindPhoneVerifyCode")
    m_2<TokenBean> getBindPhoneVerifyCode(@Query("phone") String phone, @Query("phoneCountryCode") String phoneCountryCode, @Query("oldPhone") String oldPhone, @Query("oldPhoneCountryCode") String oldPhoneCountryCode);

    @GET("BoomPlayer/item/getPlaylistsByMusicID")
    m_2<CollistBean> getPlaylistsByMusicId(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize, @Query("musicID") String musicID);

    @GET("BoomPlayer/podcast/getSearchPodcastHome")
    m_2<JsonObject> getSearchPodcastHome(@Query("labelID") int labelID);

    @GET("BoomPlayer/item/getMusicMutableData")
    m_2<MusicMutableBean> getMusicMutableData(@Query("musicID") String musicID);

    @GET("BoomPlayer/ad/getAdByPlacementID")
    m_2<BPAdNativeInfo> getAdByPlacementId(@QueryMap Map<String, Object> parameters);

    @GET("BoomPlayer/ad/adVideoRewardSub")
    m_2<BaseResponse<RewardAdSubResult>> subscribeAdVideoReward(@Query("nonce") String nonce, @Query("timestamp") long timestamp, @Query("encryptString") String encryptString);

    @FormUrlEncoded
    @POST("BoomPlayer/user/replyComment")
    m_2<Comment> replyComment(@Field("comment") String comment, @Query("sources") String sources, @Query("commentID") String commentID);

    @FormUrlEncoded
    @POST("BoomPlayer/library/syncItemPermission")
    m_2<SyncItemPermissionBean> syncItemPermission(@Field("musicIDs") String musicIDs, @Field("musicID") String musicID, @Field("videoIDs") String videoIDs, @Field("videoID") String videoID, @Field("episodeIDs") String episodeIDs, @Field("episodeID") String episodeID);

    @GET("BoomPlayer/search/topMusics")
    m_2<TopSearchSongData> getTopSearchSongs();

    @POST("BoomPlayer/auth/getWhatsAppVerifyCode")
    m_2<SignupLoginBean> getWhatsAppVerifyCode(@Query("phone") String phone, @Query("phoneCountryCode") String phoneCountryCode, @Query("sourceType") int sourceType, @Query("check") String check);

    @POST("BoomPlayer/auth/encrypt/snsAuthV1")
    m_2<TudcAuthBean> snsAuth(@Query("accountType") String accountType, @Query("userSrModel") String userSrModel, @Query("userSrList") String userSrList, @Query("trackPoint") String trackPoint, @Query("identityToken") String identityToken);

    @POST("BoomPlayer/user/block")
    m_2<CommonCode> block(@Query("blockAfid") String blockAfid);

    @POST("BoomPlayer/trending/getHome")
    m_2<BaseBean<ArrayList<TrendingHomeBean>>> getTrendingHome();

    @POST("BoomPlayer/auth/getVerifyCodeByType")
    m_2<SignupLoginBean> getVerifyCodeByType(@Query("sourceType") int sourceType, @Query("verifyCodeType") int verifyCodeType, @Query("phone") String phone, @Query("phoneCountryCode") String phoneCountryCode, @Query("check") String check);

    @FormUrlEncoded
    @POST("BoomPlayer/content/v2/music/getMusicCp")
    m_2<BaseBean<HashMap<String, MusicCPInfo>>> getMusicCp(@Field("musicIDs[]") String ids);

    @GET("BoomPlayer/ai/getSongsRecommendData")
    m_2<RecommendMusicBean> getSongRecommendations();

    @GET("BoomPlayer/item/followingList")
    m_2<FollowingListBean> getFollowingList(@Query("id") String id, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize, @Query("afid") String afid);

    @GET("/BoomPlayer/item/getPlaylists")
    m_2<PlaylistBean> getPlaylists(@Query("categoryID") int categoryID, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    @GET("BoomPlayer/item/getVideosByCate")
    m_2<VideoListBean> getVideosByCategory(@Query("cateID") String cateID, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    @GET("BoomPlayer/trending/getUpdatedPlaylists")
    m_2<BaseBean<TrendingAlbumBean>> getUpdatedPlaylists(@Query("categoryId") int categoryId);

    @GET("BoomPlayer/item/getMusicInfo")
    m_2<JsonObject> getMusicInfo(@Query("musicID") String musicID);

    @GET("BoomPlayer/item/getRecommendVideos")
    m_2<VideoListBean> getRecommendVideos(@Query("videoID") String videoID, @Query("type") String type);

    @POST("BoomPlayer/auth/fpwByToken")
    m_2<SignupLoginBean> resetPasswordByToken(@Query("token") String token, @Query("newPw") String newPw);

    @GET("BoomPlayer/search/getMadeForYou")
    m_2<MadeForYouData> getMadeForYou(@Query("colGrpID") int colGrpID);

    @POST("BoomPlayer/item/searchUser")
    m_2<JsonObject> searchUsers(@Query("content") String content, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    @GET("BoomPlayer/trending/getShows")
    m_2<BaseBean<TrendingShowBean>> getTrendingShows(@Query("categoryId") int categoryId);

    @GET("/BoomPlayer/item/getHotComments")
    m_2<HotCommentsBean> getHotComments(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize, @Query("targetID") String content, @Query("targetType") String type);

    @GET("/BoomPlayer/item/getCharts")
    m_2<ChartGroupListBean> getCharts();

    @GET("/BoomPlayer/item/getGenresDetail")
    m_2<GenresNewBean> getGenresDetail(@Query("categoryID") int categoryID, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize, @Query("itemType") String itemType);

    @GET("BoomPlayer/podcast/getShowDetailInfo")
    m_2<ShowDetailBean> getShowDetail(@Query("showID") String showID, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize, @Query("trackPoint") String trackPoint);

    @GET("BoomPlayer/search/getBarKeyWordsList")
    m_2<SearchKeywordBean> getSearchBarKeywords();

    @GET("BoomPlayer/ad/getLiteSpaces")
    m_2<AdSpaceList> getLiteAdSpaces(@QueryMap Map<String, Object> parameters);

    @GET("/BoomPlayer/podcast/mouthUpdatedEpisode")
    m_2<PodcastUpdatesBean> getUpdatedEpisodes(@QueryMap Map<String, String> parameters);

    @GET("BoomPlayer/search/moreToExplore/mix/detail")
    m_2<GenresNewBean> getMixDetail(@Query("contentId") int contentId);

    @GET("BoomPlayer/music/syncMusicInfo")
    m_2<BaseBean<Map<String, SyncMusicInfoBean>>> getSyncMusicInfo(@Query("musicIDs") String musicIDs);

    @GET("BoomPlayer/sub/activity/redeemWinBackSub")
    m_2<BaseResponse<String>> redeemWinBackSub();

    @GET("BoomPlayer/music/streamCount")
    m_2<StreamCountBean> getStreamCount(@Query("musicID") String musicID);

    @GET("BoomPlayer/ai/getAlbumsRecommendData")
    m_2<RecommendColBean> getAlbumRecommendations();

    @GET("BoomPlayer/user/getSub")
    m_2<JsonObject> getSubscription();

    @GET("/BoomPlayer/item/androidPreDownload")
    m_2<PreDownloadInfoEpisode> getPreDownloadEpisodeInfo(@QueryMap Map<String, String> parameters);

    @FormUrlEncoded
    @POST("https://test.music.example/BoomPlayer/monitor/testHe")
    m_2<BaseBean<HelInfoBean>> postHealthCheck(@Field("reqType") int reqType);

    @GET("/BoomPlayer/artist/getArtistCatalog")
    m_2<KeywordCatalogListBean> getArtistCatalog(@Query("type") String type);

    @GET("BoomPlayer/item/getVideoCates")
    m_2<VideoCateBean> getVideoCategories();

    @GET("BoomPlayer/podcast/podcastCategoryShowList")
    m_2<PodcastBean> getPodcastCategoryShows(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    @GET("BoomPlayer/auth/logout")
    m_2<String> logout();

    @GET("BoomPlayer/search/moreToExplore/list")
    m_2<DiscoveriesBean> getMoreToExploreList(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    @GET("BoomPlayer/search/moreToExplore/mix/colMore")
    m_2<GenresNewBean> getMoreToExploreCollections(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize, @Query("contentId") int contentId, @Query("colType") int colType);

    @GET("BoomPlayer/subscription/subscriptionActivities")
    m_2<SubscribeObj> getSubscriptionActivities();

    @GET("/BoomPlayer/buzz1/getBuzzMetadata")
    m_2<JsonObject> getBuzzMetadata(@Query("buzzID") String content);

    @POST("/BoomPlayer/user/myplaylistsRank")
    m_2<CommonCode> rankMyPlaylists(@Query("itemIDs") String itemIDs);

    @POST("BoomPlayer/trending/getTrendingSongs")
    m_2<BaseBean<TrendingSongsBean>> getTrendingSongs(@Query("categoryId") int categoryId, @Query("tagId") int tagId, @Query("size") int size);

    @POST("BoomPlayer/user/updateColPermission")
    m_2<UpdateColPermissionBean> updateCollectionPermission(@Query("isPrivate") String isPrivate, @Query("localColID") String localColID, @Query("colID") String colID);

    @GET("BoomPlayer/newItems/getTabs")
    m_2<GetTabBean> getNewItemTabs(@Query("itemType") String type);

    @GET("https://testconfig.music.example/BoomPlayer/confInfo/v1/getBaseInfo")
    m_2<BaseBean<BaseHostsBean>> getTestBaseInfo(@Query("dataVersion") int dataVersion, @Query("countryCode") String countryCode);

    @GET("BoomPlayer/confInfo/getConfs")
    m_2<ConfBean> getConfigs(@Query("sID") int sID, @Query("version") long version, @Query("platform") int platform, @Query("eulaVersion") int eulaVersion, @Query("raID") int childAdModeConf, @Query("privacyPolicyVersion") int privacyPolicyVersion);

    @GET("BoomPlayer/item/startup1")
    m_2<ItemSetting> getStartupConfig(@Query("skinID") String skinID, @Query("skinName") String skinName, @Query("skinVal") String skinVal, @Query("userSrModel") String userSrModel, @Query("userSrList") String userSrList);

    @POST("BoomPlayer/search/searchItemAssociate")
    m_2<KeywordsUserBean> searchItemAssociate(@Query("content") CharSequence content);

    @GET("BoomPlayer/search/moreToExplore/playlists/detail")
    m_2<DiscoveryPlaylistDetailBean> getDiscoveryPlaylistDetail(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize, @Query("contentId") int contentId);

    @GET("BoomPlayer/trending/getEpisodes")
    m_2<JsonObject> getTrendingEpisodes(@Query("categoryId") int categoryId);

    @POST("/BoomPlayer/item/preDownloadItem")
    m_2<PreDownloadInfo> preDownloadItem(@Query("downloadID") String downloadID, @Query("itemID") String itemID, @Query("itemType") String itemType, @Query("subGrade") int subGrade, @Query("isTry") String isTry, @Query("check") String check, @Query("quality") String quality, @Query("colID") String colID, @Query("trackPoint") String trackPoint);

    @GET("/BoomPlayer/artist/getArtistRankList")
    m_2<ArtistListBean> getArtistRankList(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize, @Query("time") String type);

    @GET("/BoomPlayer/library/getFm")
    m_2<MusicListBean> getFm();

    @POST("BoomPlayer/trending/getTrendingArtists")
    m_2<BaseBean<TrendingAlbumBean>> getTrendingArtists(@Query("categoryId") int categoryId);

    @POST("BoomPlayer/auth/checkRegPhoneVerifyCode")
    m_2<JsonObject> checkRegPhoneVerifyCode(@Query("phone") String phone, @Query("phoneCountryCode") String phoneCountryCode, @Query("verifyCode") String verifyCode);

    @GET("BoomPlayer/deviceAdReward/resumeSub")
    m_2<BaseResponse<RewardAdSubOpenResult>> resumeDeviceAdSub();

    @GET("BoomPlayer/slide/getSlides")
    m_2<SlideBean> getSlides();

    @GET("BoomPlayer/task/getMyStyles")
    m_2<StyleResponseBean> getMyStyles();

    @FormUrlEncoded
    @POST("BoomPlayer/user/encrypt/deleteUser")
    m_2<CommonCode> deleteUser(@Field("account") String account, @Field("accountType") String accountType, @Field("phoneCountryCode") String phoneCountryCode, @Field("phone") String phone, @Field("pw") String pw);

    @GET("BoomPlayer/item/getRecommendCols")
    m_2<CollistBean> getRecommendCols(@Query("pageSize") int pageSize, @Query("pageIndex") int pageindex, @Query("itemType") String itemType, @Query("colID") String colID, @Query("firstAlpha") String firstAlpha);

    @GET("BoomPlayer/ai/getLockScreenRecommendSongs")
    m_2<RecommendBean> getLockScreenRecommendSongs(@Query("musicID") String musicID);

    @POST("BoomPlayer/item/searchAssociate")
    m_2<KeywordsUserBean> searchAssociate(@Query("content") CharSequence content);

    @GET("BoomPlayer/item/getLyricID")
    m_2<LycisInfo> getLyricId(@Query("musicID") String musicID, @Query("name") String name);

    @GET("BoomPlayer/user/closeUserNamePop")
    m_2<CommonCode> closeUserNamePop();

    @FormUrlEncoded
    @POST("BoomPlayer/auth/encrypt/emailLogin")
    m_2<TudcAuthBean> loginByEmail(@Field("email") String email, @Field("isNewUser") String isNewUser, @Field("pw") String pw, @Field("country") String country, @Field("region") String region, @Field("userSrModel") String userSrModel, @Field("userSrList") String userSrList, @Field("trackPoint") String trackPoint);

    @POST("BoomPlayer/user/updateUserCountryCode")
    m_2<CommonCode> updateUserCountryCode(@Query("phoneCountryCode") String phoneCountryCode);

    @POST("BoomPlayer/user/updateUserInfo")
    m_2<UpdateUserInfoBean> updateUserInfo(@Query("name") String name, @Query("userName") String userName, @Query("birthday") String birthday, @Query("sex") String sex, @Query("ageGroup") String ageGroup, @Query("country") String country, @Query("region") String region, @Query("sign") String sign, @Query("isNewUser") String isNewUser);

    @POST("BoomPlayer/auth/getFindEmailPwVerifyCode")
    m_2<SignupLoginBean> getFindEmailPwVerifyCode(@Query("email") String email, @Query("check") String check);

    @GET("BoomPlayer/user/getOnlineImages")
    m_2<PlaylistOnlineImageBean> getPlaylistOnlineImages();

    @GET("BoomPlayer/ai/getPlayListRecommendData")
    m_2<RecommendColBean> getPlaylistRecommendations();

    @POST("BoomPlayer/auth/checkEmailFPWVerifyCode")
    m_2<JsonObject> checkEmailFpwVerifyCode(@Query("email") String email, @Query("verifyCode") String verifyCode);

    @FormUrlEncoded
    @POST("BoomPlayer/user/bindPhoneByToken")
    m_2<JsonObject> bindPhoneByToken(@Field("token") String token, @Field("verifyCode") String verifyCode, @Field("pw") String pw);

    @GET("BoomPlayer/trending/getTrendingAlbums")
    m_2<BaseBean<TrendingAlbumBean>> getTrendingAlbums(@Query("categoryId") int categoryId);

    @FormUrlEncoded
    @POST("BoomPlayer/auth/encrypt/phoneLogin")
    m_2<TudcAuthBean> loginByPhone(@Field("phone") String phone, @Field("phoneCountryCode") String phoneCountryCode, @Field("pw") String pw, @Field("isNewUser") String isNewUser, @Field("userSrModel") String userSrModel, @Field("userSrList") String userSrList, @Field("trackPoint") String trackPoint);

    @GET("BoomPlayer/podcast/getSearchEpisodeMore")
    m_2<JsonObject> getSearchEpisodeMore(@Query("labelID") int labelID, @Query("categoryID") int categoryID, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    @GET("BoomPlayer/deviceAdReward/getDeviceSub")
    m_2<BaseBean<DeviceSubData>> getDeviceSub();

    @POST("BoomPlayer/item/shareCount")
    m_2<JsonObject> postShareCount(@Query("itemID") String itemID, @Query("itemType") String itemType, @Query("sns") String sns, @Query("trackPoint") String trackPoint);

    @POST("BoomPlayer/podcast/showRemind")
    m_2<CommonCode> setShowRemind(@Query("showID") long showId, @Query("remindStatus") int remindStatus);

    @GET("/BoomPlayer/item/getCatalog")
    m_2<CategoryListBean> getCatalog(@Query("type") String type);

    @GET("BoomPlayer/user/encrypt/bindEmailByToken")
    m_2<SignupLoginBean> bindEmailByToken(@Query("verifyCode") String verifyCode, @Query("pw") String pw, @Query("token") String token);

    @GET("BoomPlayer/newItems/getItems")
    m_2<JsonObject> getNewItems(@Query("tabID") int tabID, @Query("itemType") String itemType, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    @POST("BoomPlayer/user/resumeHalfHourSub")
    m_2<BaseResponse<RewardAdSubOpenResult>> resumeHalfHourSub(@Query("afid") String afid, @Query("subType") int subType);

    @GET("BoomPlayer/item/getCols")
    m_2<ColMoreBean> getCollections(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize, @Query("countryGrpID") String countryGrpID, @Query("firstAlpha") String firstAlpha, @Query("userType") String userType);

    @GET("BoomPlayer/buzz1/getBuzzLikeUsers")
    m_2<UsersBean> getBuzzLikeUsers(@Query("buzzID") String buzzID, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    @POST("BoomPlayer/user/updatePw")
    m_2<JsonObject> updatePassword(@Query("pw") String pw, @Query("newPw") String newPw);

    @GET("BoomPlayer/podcast/getSearchShowMore")
    m_2<JsonObject> getSearchShowMore(@Query("labelID") int labelID, @Query("categoryID") int categoryID, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    @POST("BoomPlayer/user/pauseHalfHourSub")
    m_2<BaseResponse<RewardAdSubOpenResult>> pauseHalfHourSub(@Query("afid") String afid, @Query("subType") int subType);

    @GET("BoomPlayer/item/getCols")
    m_2<GetColBean> getCollectionsByCategory(@Query("countryGrpID") String countryGrpID, @Query("userType") String userType, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize, @Query("categoryID") Integer catagoryID, @Query("firstAlpha") String firstAlpha);

    @GET("BoomPlayer/sub/activity/getWinBackPopInfo")
    m_2<BaseResponse<WinBackPopInfo>> getWinBackPopInfo();

    @GET("BoomPlayer/podcast/getEpisodeDetailInfo")
    m_2<EpisodeDetailBean> getEpisodeDetail(@Query("showID") String showID, @Query("episodeID") String episodeID, @Query("trackPoint") String trackPoint);

    @GET("BoomPlayer/deviceAdReward/pauseSub")
    m_2<BaseResponse<RewardAdSubOpenResult>> pauseDeviceAdSub();

    @FormUrlEncoded
    @POST("BoomPlayer/user/saveUserLabelManagement")
    m_2<CommonCode> saveUserLabelManagement(@Field("labelIDs[]") int[] labelIDs);

    @GET("BoomPlayer/confInfo/v1/getSceneGuideInfo")
    m_2<BaseBean<SceneGuidebean>> getSceneGuideInfo();

    @FormUrlEncoded
    @POST("BoomPlayer/auth/encrypt/regByEmailToken")
    m_2<JsonObject> registerByEmailToken(@Field("token") String token, @Field("pw") String pw, @Field("trackPoint") String trackPoint);

    @GET("BoomPlayer/item/getMusicHome")
    m_2<GetMusicHomeBean> getMusicHome(@Query("isDragDown") boolean isDragDown, @Query("colPageSize") int colPageSize, @Query("dataVersion") int dataVersion, @Query("cacheCountryCode") String cacheCountryCode);

}
