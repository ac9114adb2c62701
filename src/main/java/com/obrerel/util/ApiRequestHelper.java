/*
 * Builds requests for the main API service and subscribes the caller's observer to each one, with
 * the network work subscribed on the io scheduler. Most methods switch delivery to the main
 * thread; requestNativeAdOn lets the caller pick the scheduler, and requestAdSpaces does not
 * switch threads. Some requests write the response into ItemCache before the observer sees it. The
 * reward-subscription request wraps its parameters in an encrypted JSON body. The download request
 * needs a signed parameter object and maps the response with a caller-supplied function.
 */
package com.obrerel.util;

import android.text.TextUtils;

import com.obrerel.biz.adc.bean.AdSpaceList;
import com.obrerel.biz.adc.bean.BPAdNativeInfo;
import com.obrerel.biz.sub.RewardAdSubOpenResult;
import com.obrerel.biz.sub.RewardAdSubResult;
import com.obrerel.lib.util.CryptoUtils;
import com.obrerel.lib.util.Md5Utils;
import com.obrerel.model.Col;
import com.obrerel.model.DownloadFile;
import com.obrerel.model.MusicCPInfo;
import com.obrerel.model.PreDownloadInfoEpisode;
import com.obrerel.model.net.BaseBean;
import com.obrerel.model.net.BaseResponse;
import com.obrerel.model.net.DownloadHistoryBean;
import com.obrerel.model.net.PodcastUpdatesBean;
import com.obrerel.model.net.RecommendBean;
import com.obrerel.model.net.RecommendColBean;
import com.obrerel.model.net.RecommendMusicBean;
import com.obrerel.storage.cache.ItemCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.functions.Consumer;
import app.rx.function.ThrowingFunction;
import io.reactivex.Scheduler;
import io.reactivex.Observable;
import io.reactivex.Observer;
import app.rx.android.MainThreadScheduler;
import app.net.ApiClient;
import app.net.ErrorObserver;
import app.rx.Schedulers;

public class ApiRequestHelper {

	/**
	 * The same nonce and timestamp go both as separate call arguments and inside the encrypted
	 * body. The timestamp is in whole seconds, so 12345678 ms becomes 12345.
	 */
	public static void requestRewardAdSub(String userGroup, String trackId, String srModel, ErrorObserver<BaseResponse<RewardAdSubResult>> observer) {
		String nonce=UUID.randomUUID().toString();
		long timestamp =System.currentTimeMillis()/1000;
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject jsonObjectP = new JSONObject();
			// An empty or null user group is sent as "0". An empty trackId is replaced by a fresh
			// random UUID with its dashes removed, which leaves 32 hex characters.
			jsonObjectP.put("userGroupID", TextUtils.isEmpty(userGroup)?"0":userGroup);
			jsonObjectP.put("trackId",TextUtils.isEmpty(trackId)? UUID.randomUUID().toString().replace("-", ""):trackId);
			jsonObjectP.put("srModel", srModel);

			jsonObject.put("nonce",nonce);
			jsonObject.put("timestamp",timestamp);
			jsonObject.putOpt("param",jsonObjectP);
		}catch (JSONException e){

		}
		// Only the encrypted JSON text is passed as the body, never the plain JSON.
		ApiClient.getMainApi().rewardAdSub(nonce, timestamp,CryptoUtils.encrypt(jsonObject.toString())).subscribeOn(Schedulers.io()).observeOn(MainThreadScheduler.mainThread()).subscribe(observer);
	}

	/**
	 * Same as requestNativeAdOn, with results delivered on the main thread.
	 */
	public static void requestNativeAd(String placementId,String trackPoint,int minAdTime,int maxAdTime,int offlineAd,int adLoadPurpose, ErrorObserver<BPAdNativeInfo> observer) {
		requestNativeAdOn(placementId,trackPoint,minAdTime,maxAdTime,offlineAd,adLoadPurpose,observer, MainThreadScheduler.mainThread());
	}

	public static void requestNativeAdOn(String placementId,String trackPoint,int minAdTime,int maxAdTime,int offlineAd,int adLoadPurpose, ErrorObserver<BPAdNativeInfo> observer,
										 Scheduler scheduler) {
		// Every call gets a new random reqID. The numeric limits and flags are always sent, even
		// when zero.
		Map<String,Object> params=new HashMap<>();
		params.put("offlineAd",offlineAd);
		params.put("reqID",UUID.randomUUID().toString());
		params.put("minAdTime",minAdTime);
		params.put("maxAdTime",maxAdTime);
		params.put("adLoadPurpose",adLoadPurpose);
		// placementID and trackPoint are left out of the map entirely when null or empty, rather
		// than sent blank.
		if(!TextUtils.isEmpty(placementId)) {
			params.put("placementID", placementId);
		}
		if (!TextUtils.isEmpty(trackPoint)) {
            params.put("trackPoint", trackPoint);
        }

        ApiClient.getMainApi().getNativeAd(params)
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler).subscribe(observer);
	}

	public static void requestAdSpaces(ErrorObserver<AdSpaceList> observer) {
		Map<String,Object> params=new HashMap<>();
		params.put("reqID",UUID.randomUUID().toString());

		// There is no observeOn here, so the observer is not moved to the main thread and runs on
		// the thread the API emits on.
		ApiClient.getMainApi().getAdSpaces(params)
				.subscribeOn(Schedulers.io())
				.subscribe(observer);

	}
	 /**
	  * Requests recommended cols and caches them when at least five are returned.
	  * @param observer
	  * @param type 1, 2, 3 or 4; 3 and 4 use the same request
	  */
	public static void requestRecommendCols(ErrorObserver<RecommendColBean> observer, final int type) {
		Observable<RecommendColBean> mObservable = null;
		if (type == 1){
			mObservable = ApiClient.getMainApi().getAlbumRecommends();
		}else if (type == 2){
			mObservable = ApiClient.getMainApi().getArtistRecommends();
		}else if (type == 3 || type == 4){
			mObservable = ApiClient.getMainApi().getPlaylistRecommends();
		}
		// Any type outside 1 to 4 throws before a request is made.
		if(mObservable ==null){
			throw new IllegalStateException("no current RecommendType : " + type);
		}
		// doOnNext comes before observeOn, so the caching runs off the main thread and finishes
		// before the observer gets the same bean.
		mObservable.doOnNext(new Consumer<RecommendColBean>() {
			@Override
			public void accept(RecommendColBean b) throws Exception {
				if (b != null){
					List<Col> list = b.getCols();
					// A response with fewer than five cols is still passed to the observer but is
					// not cached. Types 3 and 4 share one request but write to different caches.
					if (list != null && list.size() >= 5) {
						if (type == 1) {
							ItemCache.getInstance().saveLocalAlbumsRecommend(b.getCols());
						}else if (type == 2){
							ItemCache.getInstance().saveLocalArtistsRecommend(b.getCols());
						}else if (type == 3){
							ItemCache.getInstance().saveFavPlaylists(b.getCols());
						} else if (type == 4) {
							ItemCache.getInstance().saveFavPlaylistsRecommend(b.getCols());
						}
					}
				}
			}
		}).subscribeOn(Schedulers.io()).observeOn(MainThreadScheduler.mainThread()).subscribe(observer);
	}

	public static void requestDownloadHistory(ErrorObserver<DownloadHistoryBean> observer) {
		ApiClient.getMainApi().getDownloadHistory()
				.subscribeOn(Schedulers.io())
				.observeOn(MainThreadScheduler.mainThread())
				.subscribe(observer);
	}

	public static void requestDownloadFile(SignedDownloadParams signedParam,
			ThrowingFunction<PreDownloadInfoEpisode, DownloadFile> toDownloadFile,
			Observer<DownloadFile> observer) {
		Map<String, String> map = new HashMap<>();
		map.put("downloadID", signedParam.downloadId);
		map.put("itemID", signedParam.itemId);
		if (!TextUtils.isEmpty(signedParam.parentItemId))
			map.put("parentItemID", signedParam.parentItemId);
		map.put("itemType", signedParam.itemType);
		map.put("subGrade", String.valueOf(signedParam.subGrade));
		map.put("isTry", signedParam.isTry);
		map.put("quality", signedParam.quality);
		map.put("check", signedParam.signature);
		if (!TextUtils.isEmpty(signedParam.trackPoint))
			map.put("trackPoint", signedParam.trackPoint);
		ApiClient.getMainApi().preDownload(map).subscribeOn(Schedulers.io())
				.observeOn(Schedulers.io())
				.map(toDownloadFile)
				.observeOn(MainThreadScheduler.mainThread())
				.subscribe(observer);
	}

	/**
	 * A mutable holder for the download request fields. Its signature field is filled by sign()
	 * from three of those fields.
	 */
	public static class SignedDownloadParams {
		public String downloadId;
		public String itemId;
		public String parentItemId;
		public String itemType;
		public int subGrade;
		public String isTry;
		public String quality;
		public String signature;
		public String trackPoint;
		public void sign() {
			// The signature is the MD5 of downloadId, parentItemId, isTry and a fixed suffix
			// joined as text. A null parentItemId joins as the text "null", even though
			// requestDownloadFile leaves it out of the map.
			signature = Md5Utils.md5(downloadId + parentItemId + isTry + "YOUR_DOWNLOAD_SIGN_SALT");
		}
	}

	public static void requestPodcastUpdates(String lastEpisodeId,String pubDate,int pageIndex, int pageSize, ErrorObserver<PodcastUpdatesBean> observer) {
		// lastEpisodeID and pubDate are optional paging cursors and are sent only when non-empty.
		// The page index and size are always sent as decimal strings.
		HashMap<String,String> param =new HashMap<>();
		if(!TextUtils.isEmpty(lastEpisodeId)){
			param.put("lastEpisodeID",lastEpisodeId);
		}
		if(!TextUtils.isEmpty(pubDate)){
			param.put("pubDate",pubDate);
		}
		param.put("pageIndex",String.valueOf(pageIndex));						
		param.put("pageSize",String.valueOf(pageSize));		

		ApiClient.getMainApi().getPodcastUpdates(param).subscribeOn(Schedulers.io()).observeOn(MainThreadScheduler.mainThread()).subscribe(observer);
	}

	public static void requestCpInfo(String itemIds, ErrorObserver<BaseBean<HashMap<String, MusicCPInfo>>> observer) {
		ApiClient.getMainApi().getCpInfo(itemIds).subscribeOn(Schedulers.io())
				.observeOn(MainThreadScheduler.mainThread())
				.subscribe(observer);
	}

	public static void requestRecommend(String itemIds, ErrorObserver<RecommendBean> observer) {
		ApiClient.getMainApi().getRecommend(itemIds).subscribeOn(Schedulers.io())
				.observeOn(MainThreadScheduler.mainThread())
				.subscribe(observer);
	}

	//get recommended songs
	public static void requestRecommendMusic(ErrorObserver<RecommendMusicBean> observer) {
		// Only the first three songs are cached. For example, 5 songs gives a subList of the first
		// 3, while 2 songs are cached as they are. A null or empty list caches nothing, but the
		// observer still gets the bean.
		ApiClient.getMainApi().getRecommendMusic().doOnNext(new Consumer<RecommendMusicBean>() {
			@Override
			public void accept(RecommendMusicBean list) throws Exception {
				if (list != null) {
					List musicList = list.getMusics();
					if (musicList != null && !musicList.isEmpty()) {
						int size = musicList.size();
						if (size > 3) {
							musicList = musicList.subList(0,Math.min(size,3));
						}
						ItemCache.getInstance().saveLocalSongRecommend(musicList);
					}
				}
			}
		}).subscribeOn(Schedulers.io()).observeOn(MainThreadScheduler.mainThread()).subscribe(observer);
	}

	public static void requestRewardAdSubOpen(String type,boolean isToday, ErrorObserver<BaseResponse<RewardAdSubOpenResult>> observer) {
		Observable<BaseResponse<RewardAdSubOpenResult>> m;
		// Picks one of four endpoints from whether a type is given and whether isToday is set. The
		// type-specific endpoints also pass the constant 7.
		if(!TextUtils.isEmpty(type)) {
			if(isToday){
				m=ApiClient.getMainApi().getTodayRewardAdSubOpenByType(type, 7);
			}else{
				m=ApiClient.getMainApi().getRewardAdSubOpenByType(type, 7);
			}
		}else {
			if(isToday) {
				m =ApiClient.getMainApi().getTodayRewardAdSubOpen();

			}else{
				m =ApiClient.getMainApi().getRewardAdSubOpen();
			}
		}
		m.subscribeOn(Schedulers.io()).observeOn(MainThreadScheduler.mainThread()).subscribe(observer);
	}
}
