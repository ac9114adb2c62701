/*
 * Builds EvlEvent tracking records: an event id plus a category (ACT, ITEM, GENRE, USER,
 * DISCOVERIES) and a trigger (CLICK, VISIT, IMPRESS, PLAY, DELETE, ALARM and others), with an
 * optional EvtData payload. The build methods return the event, or null from
 * buildDownloadDeleteEvent, for the caller to send. The send methods fill an EvtData from their
 * arguments, pick a builder and pass the result to EvlTracker.getInstance().sendEvent.
 * sendPlayEvent is the playback path: it reads the PlaybackSession's item and fields, adds fields
 * by media type and by event id, and sends only for the nine play ids it matches. The factory
 * holds no state.
 */
package com.obrerel.biz.event;

import android.text.TextUtils;

import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PlaybackSession;
import com.obrerel.model.DownloadFile;
import com.obrerel.model.Item;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.Video;
import com.obrerel.model.VideoFile;
import com.obrerel.model.WebEvlEvent;
import com.obrerel.model.podcast.Episode;
import com.obrerel.util.DeviceIdentifiers;
import app.evl.tracking.EvlTracker;

import app.net.ApiClient;

import java.util.HashMap;

/**
 * All members are static, and each builder call creates a new EvlEvent.
 */
public class EvlEventFactory {

	// params: errorID[, itemID, itemType]
	public static void sendErrorAlarm(Object... params) {
		// Error alarms use category ITEM and trigger ALARM and are sent at once rather than
		// returned.
		EvlEvent evlEvent = new EvlEvent();
		evlEvent.setEvtID("ERROR_ALARM");
		evlEvent.setEvtTrigger("ALARM");
		evlEvent.setEvtCat("ITEM");
		EvtData evtData = new EvtData();
		// With no params the event is sent without data. One or two params give only the error id,
		// because item id and type are read only when exactly three are passed. For example, ("5",
		// "A1") sets error id 5 and drops "A1".
		if (params.length > 0) {
			try {
				// toString is called inside the try, so a null first param is skipped the same way
				// as a non-numeric one.
				evtData.setErrorID(Integer.parseInt(params[0].toString()));
			} catch (Exception e) {
				// an error id that is not a number is left unset
			}
			if (params.length == 3) {
				evtData.setItemID(params[1].toString());
				evtData.setItemType(params[2].toString());
			}
			evlEvent.setEvtData(evtData);
		}
		EvlTracker.getInstance().sendEvent(evlEvent);
	}

	/**
	 * Passes null data; the trigger is still taken from the id's last segment.
	 */
	public static EvlEvent create(String eventID) {
		return create(eventID, null);
	}

	/**
	 * The trigger is the event id's last segment (CLICK, VISIT, IMPRESS ...), e.g. "ARTIST_VISIT"
	 * gives "VISIT"; an id without one is an ACT event.
	 */
	public static EvlEvent create(String eventID, EvtData data) {
		// cut is -1 when there is no underscore. The check below also skips an id ending in '_':
		// "FOO_" has cut 3, which equals length - 1, so it stays ACT. "SONG_PLAYSTART" has cut 4
		// and gets "PLAYSTART". The category is ACT in every case, and eventID must not be null
		// because lastIndexOf is called on it.
		int cut = eventID.lastIndexOf('_');
		EvlEvent evlEvent = buildActEvent(eventID, data);
		if (cut >= 0 && cut < eventID.length() - 1) {
			evlEvent.setEvtTrigger(eventID.substring(cut + 1));
		}
		return evlEvent;
	}

	/**
	 * Gives the same result as create(eventID, data).
	 */
	public static EvlEvent createWithData(String eventID, EvtData data) {
		return create(eventID, data);
	}

	/**
	 * Sets both trigger and category to ACT. create starts from this event and replaces only the
	 * trigger.
	 */
	public static EvlEvent buildActEvent(String eventID, EvtData data) {
		EvlEvent evlEvent = new EvlEvent();
		evlEvent.setEvtID(eventID);
		evlEvent.setEvtTrigger("ACT");
		evlEvent.setEvtCat("ACT");
		evlEvent.setEvtData(data);
		return evlEvent;
	}

	public static EvlEvent buildClickEvent(String eventID) {
		EvlEvent evlEvent = new EvlEvent();
		evlEvent.setEvtID(eventID);
		evlEvent.setEvtCat("ACT");
		evlEvent.setEvtTrigger("CLICK");
		return evlEvent;
	}

	public static EvlEvent buildClickEventWithData(String eventID, EvtData data) {
		EvlEvent evlEvent = new EvlEvent();
		evlEvent.setEvtID(eventID);
		evlEvent.setEvtCat("ACT");
		evlEvent.setEvtTrigger("CLICK");
		evlEvent.setEvtData(data);
		return evlEvent;
	}

	public static EvlEvent buildImpressEvent(String eventID, EvtData data) {
		EvlEvent evlEvent = new EvlEvent();
		evlEvent.setEvtID(eventID);
		evlEvent.setEvtTrigger("IMPRESS");
		evlEvent.setEvtCat("ACT");
		evlEvent.setEvtData(data);
		return evlEvent;
	}

	/**
	 * data must not be null. setNetworkState is called on it first, which changes the caller's
	 * object before it is attached.
	 */
	public static EvlEvent buildActSourceEvent(String eventID, EvtData data) {
		EvlEvent evlEvent = new EvlEvent();
		evlEvent.setEvtID(eventID);
		evlEvent.setEvtCat("ACT");
		evlEvent.setEvtTrigger("ACT");
		data.setNetworkState();
		evlEvent.setEvtData(data);

		new StringBuilder().append(eventID).append(", actSource is ").append(data.getActSource());

		return evlEvent;
	}

	public static EvlEvent buildVisitEvent(String eventID) {
		EvlEvent evlEvent = new EvlEvent();
		evlEvent.setEvtID(eventID);
		evlEvent.setEvtCat("ACT");
		evlEvent.setEvtTrigger("VISIT");
		return evlEvent;
	}

	public static EvlEvent buildVisitEventWithData(String eventID, EvtData data) {
		EvlEvent evlEvent = new EvlEvent();
		evlEvent.setEvtID(eventID);
		evlEvent.setEvtCat("ACT");
		evlEvent.setEvtTrigger("VISIT");
		evlEvent.setEvtData(data);
		return evlEvent;
	}

	/**
	 * Uses the fixed id APP_START. Like buildActSourceEvent, it needs non-null data and stamps its
	 * network state.
	 */
	public static EvlEvent buildAppStartEvent(EvtData data) {
		EvlEvent evlEvent = new EvlEvent();
		evlEvent.setEvtID("APP_START");
		evlEvent.setEvtCat("ACT");
		evlEvent.setEvtTrigger("ACT");
		data.setNetworkState();
		evlEvent.setEvtData(data);
		return evlEvent;
	}

	// discoveries click
	public static EvlEvent buildDiscoveriesClickEvent(String eventID, EvtData data) {
		// Uses category DISCOVERIES, unlike buildClickEventWithData, which also uses CLICK but
		// with category ACT.
		EvlEvent evlEvent = new EvlEvent();
		evlEvent.setEvtID(eventID);
		evlEvent.setEvtCat("DISCOVERIES");
		evlEvent.setEvtTrigger("CLICK");
		evlEvent.setEvtData(data);
		return evlEvent;
	}

	/**
	 * Builds the same VISIT event as buildVisitEventWithData, but also stamps the network state on
	 * data, which must not be null.
	 */
	public static EvlEvent buildVisitNetworkEvent(String eventID, EvtData data) {
		EvlEvent evlEvent = new EvlEvent();
		evlEvent.setEvtID(eventID);
		evlEvent.setEvtCat("ACT");
		evlEvent.setEvtTrigger("VISIT");
		data.setNetworkState();
		evlEvent.setEvtData(data);
		return evlEvent;
	}

	public static EvlEvent buildGenreClickEvent(String eventID, EvtData data) {
		EvlEvent evlEvent = new EvlEvent();
		evlEvent.setEvtID(eventID);
		evlEvent.setEvtTrigger("CLICK");
		evlEvent.setEvtCat("GENRE");
		evlEvent.setEvtData(data);
		return evlEvent;
	}

	public static EvlEvent buildGenreImpressEvent(String eventID, EvtData data) {
		EvlEvent evlEvent = new EvlEvent();
		evlEvent.setEvtID(eventID);
		evlEvent.setEvtTrigger("IMPRESS");
		evlEvent.setEvtCat("GENRE");
		evlEvent.setEvtData(data);
		return evlEvent;
	}

	/**
	 * Copies id, trigger, category and channel from the web event unchanged, and attaches the
	 * string map in place of an EvtData.
	 */
	public static EvlEvent buildWebEvent(WebEvlEvent.EvlEvent evt, HashMap<String, String> map) {
		EvlEvent evlEvent = new EvlEvent();
		evlEvent.setEvtID(evt.getEvtID());
		evlEvent.setEvtTrigger(evt.getEvtTrigger());
		evlEvent.setEvtCat(evt.getEvtCat());
		evlEvent.setEvlChannel(evt.getEvlChannel());
		evlEvent.setEvtData(map);
		return evlEvent;
	}

	public static EvlEvent buildUserClickEvent(String eventID, EvtData data) {
		EvlEvent evlEvent = new EvlEvent();
		evlEvent.setEvtID(eventID);
		evlEvent.setEvtTrigger("CLICK");
		evlEvent.setEvtCat("USER");
		evlEvent.setEvtData(data);
		return evlEvent;
	}

	/**
	 * Uses category ITEM; sendItemClick sends its events through this builder.
	 */
	public static EvlEvent buildItemClickEvent(String eventID, EvtData data) {
		EvlEvent evlEvent = new EvlEvent();
		evlEvent.setEvtID(eventID);
		evlEvent.setEvtTrigger("CLICK");
		evlEvent.setEvtCat("ITEM");
		evlEvent.setEvtData(data);
		return evlEvent;
	}
	public static void sendItemClick(String eventID, String itemID, String itemType, SourceEvtData sourceEvtData) {
		// The click source falls back to "Other" when no source data is given and also when the
		// given click source is null or empty.
		String clickSource = "Other";
		if (sourceEvtData != null) {
			clickSource = sourceEvtData.getClickSource();
			if (TextUtils.isEmpty(clickSource)) {
				clickSource = "Other";
			}
		}
		EvtData evtData = new EvtData();
		evtData.setNetworkState();
		// 设置click来源
		evtData.setClickSource(clickSource);
		// 设置item id，item type
		evtData.setItemID(itemID);
		evtData.setItemType(itemType);
		EvlEvent evlEvent = buildItemClickEvent(eventID, evtData);
		EvlTracker.getInstance().sendEvent(evlEvent);
	}
	/**
	 * Uses category ITEM and trigger DELETE; buildDownloadDeleteEvent builds its events through
	 * here.
	 */
	public static EvlEvent buildItemDeleteEvent(String eventID, EvtData data) {
		EvlEvent evlEvent = new EvlEvent();
		evlEvent.setEvtID(eventID);
		evlEvent.setEvtCat("ITEM");
		evlEvent.setEvtTrigger("DELETE");
		evlEvent.setEvtData(data);
		return evlEvent;
	}

	public static EvlEvent buildItemImpressEvent(String eventID, EvtData data) {
		EvlEvent evlEvent = new EvlEvent();
		evlEvent.setEvtID(eventID);
		evlEvent.setEvtTrigger("IMPRESS");
		evlEvent.setEvtCat("ITEM");
		evlEvent.setEvtData(data);
		return evlEvent;
	}

	/**
	 * The play, play-start and play-stop builders differ only in trigger. sendPlayEvent picks one
	 * by event id.
	 */
	public static EvlEvent buildItemPlayEvent(String eventID, EvtData data) {
		EvlEvent evlEvent = new EvlEvent();
		evlEvent.setEvtID(eventID);
		evlEvent.setEvtTrigger("PLAY");
		evlEvent.setEvtCat("ITEM");
		evlEvent.setEvtData(data);
		return evlEvent;
	}

	public static EvlEvent buildItemPlayStartEvent(String eventID, EvtData data) {
		EvlEvent evlEvent = new EvlEvent();
		evlEvent.setEvtID(eventID);
		evlEvent.setEvtTrigger("PLAYSTART");
		evlEvent.setEvtCat("ITEM");
		evlEvent.setEvtData(data);
		return evlEvent;
	}

	public static EvlEvent buildItemPlayStopEvent(String eventID, EvtData data) {
		EvlEvent evlEvent = new EvlEvent();
		evlEvent.setEvtID(eventID);
		evlEvent.setEvtTrigger("PLAYSTOP");
		evlEvent.setEvtCat("ITEM");
		evlEvent.setEvtData(data);
		return evlEvent;
	}

	public static EvlEvent buildItemVisitEvent(String eventID, EvtData data) {
		EvlEvent evlEvent = new EvlEvent();
		evlEvent.setEvtID(eventID);
		evlEvent.setEvtCat("ITEM");
		evlEvent.setEvtTrigger("VISIT");
		evlEvent.setEvtData(data);
		return evlEvent;
	}

	/**
	 * Returns null, so callers must check the result. This happens when the item type is EPISODE,
	 * the data version is negative, the download url is empty, or the type is neither MUSIC nor
	 * VIDEO. Example: a MUSIC file with data version 0 and a url gives BPSONG_DELETE with the
	 * music file's recommendation engine fields. The item type must not be null because equals is
	 * called on it.
	 */
	public static EvlEvent buildDownloadDeleteEvent(DownloadFile downloadFile) {
		EvlEvent evlEvent = null;
		String itemType = downloadFile.getItemType();
		if (itemType.equals("EPISODE")) {
			return evlEvent;
		}
		if (downloadFile.getDataVersion() < 0 || TextUtils.isEmpty(downloadFile.getDownloadUrl())) {
			return evlEvent;
		}

		EvtData evtData = new EvtData();
		evtData.setNetworkState();
		evtData.setItemID(downloadFile.getItemID());
		evtData.setItemType(itemType);
		evtData.setColID(downloadFile.getColID());

		evtData.setQuality(downloadFile.getQuality());

		// Free downloads made without login report "0" as the downloading afid; all other
		// downloads report the file's uid.
		if (downloadFile.isUnLoginFreeDownload()) {
			evtData.setDownloadedAfid("0");
		} else {
			evtData.setDownloadedAfid(downloadFile.getUid());
		}

		String evl_EventID = null;
		if ("MUSIC".equals(itemType)) {
			Item musicFile = downloadFile.getMusicFile();
			evl_EventID = "BPSONG_DELETE";
			evtData.setRcmdEngine(musicFile.getRcmdEngine());
			evtData.setRcmdEngineVersion(musicFile.getRcmdEngineVersion());
		} else if ("VIDEO".equals(itemType)) {
			Item videoFile = downloadFile.getVideoFile();
			evl_EventID = "BPVIDEO_DELETE";
			evtData.setRcmdEngine(videoFile.getRcmdEngine());
			evtData.setRcmdEngineVersion(videoFile.getRcmdEngineVersion());
		}

		// Reached for any type other than MUSIC and VIDEO, because neither branch above sets the
		// id for those types.
		if (TextUtils.isEmpty(evl_EventID)) {
			return evlEvent;
		}

		evlEvent = EvlEventFactory.buildItemDeleteEvent(evl_EventID, evtData);
		evlEvent.setEvtData(evtData);

		return evlEvent;
	}

	/**
	 * Shared by both API log senders. It uses category ACT and trigger ALARM and sends right away.
	 */
	private static void sendAlarmEvent(String eventID, EvtData data) {
		EvlEvent evlEvent = new EvlEvent();
		evlEvent.setEvtID(eventID);
		evlEvent.setEvtTrigger("ALARM");
		evlEvent.setEvtCat("ACT");
		evlEvent.setEvtData(data);
		EvlTracker.getInstance().sendEvent(evlEvent);
	}

	/**
	 * phase is turned into a decimal string, so 2 becomes "2". responseCode and isFinal are passed
	 * as ints.
	 */
	public static void sendApiFailLog(String apiUrl, String host, String detail, int responseCode, String errorCode, String traceID, int phase, int isFinal) {
		EvtData data = new EvtData();
		data.setApiUrl(apiUrl);
		data.setHost(host);
		data.setResponseCode(responseCode);
		data.setErrorCode(errorCode);
		data.setTraceID(traceID);
		data.setPhase(phase + "");
		data.setIsFinal(isFinal);
		EvlEventFactory.sendAlarmEvent("HLOG_API_FAIL", data);
	}

	/**
	 * traceTime goes into duration as a decimal string. The QUIC enable flag is 1 or 0, taken from
	 * ApiClient.cronetEnabled as it reads at the time of this call.
	 */
	public static void sendApiSuccessLog(String apiUrl, String traceID, String phase, long traceTime, String quicRttUs) {
		EvtData data = new EvtData();
		data.setApiUrl(apiUrl);
		data.setTraceID(traceID);
		data.setPhase(phase);
		data.setDuration(traceTime + "");
		data.setIsQUIC(quicRttUs);
		int enable = ApiClient.cronetEnabled ? 1 : 0;
		data.setEnableQUIC(enable);
		EvlEventFactory.sendAlarmEvent("HLOG_API_SUC", data);
	}

	/**
	 * Uses the same click-source fallback as sendItemClick, but sets no item fields and builds an
	 * ACT-category click.
	 */
	public static void sendClickEventWithSource(String eventID, SourceEvtData sourceEvtData) {
		String clickSource = "Other";
		if (sourceEvtData != null) {
			clickSource = sourceEvtData.getClickSource();
			if (TextUtils.isEmpty(clickSource)) {
				clickSource = "Other";
			}
		}
		EvtData evtData = new EvtData();
		evtData.setNetworkState();
		//设置click来源
		evtData.setClickSource(clickSource);
		EvlEvent evlEvent = buildClickEventWithData(eventID, evtData);
		EvlTracker.getInstance().sendEvent(evlEvent);
	}

	/**
	 * Nothing is sent when the session is null, the event id is empty, the session has no item, or
	 * the id matches none of the nine play ids below.
	 */
	public static void sendPlayEvent(String eventID, PlaybackSession playbackSession) {
		if (playbackSession == null || TextUtils.isEmpty(eventID)) {
			return;
		}
		EvtData evtData = new EvtData();
		Item item = playbackSession.getMediaItem();
		if (item == null) {
			return;
		}
		// For a music item, shared-scan files report their local name, artist and album, the
		// sharing device and its uid, with partner Download_Share. Other files add artist and
		// partner fields only when they are third-party music.
		if (item instanceof Music) {
			MusicFile musicFile = (MusicFile) item;
			if (musicFile.isSharedScan()) {
				evtData.setLocalItemName(musicFile.getName());
				evtData.setLocalItemArtist(musicFile.getArtist());
				evtData.setLocalAlbumtitle(musicFile.getAlbumt());
				evtData.setPartner("Download_Share");
				evtData.setSharedDeviceid(musicFile.getSharedDeviceid());
				evtData.setSharedAfid(musicFile.getRealUid());
			} else {
				if (musicFile.isThirdPartMusic()) {
					evtData.setArtistID(musicFile.getArtistID());
					evtData.setArtistName(musicFile.getArtist());
					evtData.setLocalItemName(musicFile.getName());
					// Copies the artist name set just above, so both fields carry
					// musicFile.getArtist().
					evtData.setLocalItemArtist(evtData.getArtistName());
					evtData.setPartner(musicFile.getChannel());
				}
			}
			// For play type "lp", the name becomes the meta title when one exists, so an empty
			// meta title falls back to getName(). The artist is replaced only when non-empty, so
			// otherwise the value set above is kept.
			if ("lp".equals(playbackSession.getPlayType())) {
				String title = musicFile.getMetaTitle();
				evtData.setLocalItemName(TextUtils.isEmpty(title) ? musicFile.getName() : title);
				String artist = musicFile.getArtist();
				if(!TextUtils.isEmpty(artist)){
					evtData.setLocalItemArtist(artist);
				}
				evtData.setLocalAlbumtitle(musicFile.getAlbumt());
			}
		} else if (item instanceof Video) {
			VideoFile videoFile = (VideoFile) item;
			// Videos report their local name and artist only for "lp" playback.
			if ("lp".equals(playbackSession.getPlayType())) {
				evtData.setLocalItemName(videoFile.getName());
				evtData.setLocalItemArtist(videoFile.getArtistName());
			}
		} else if (item instanceof Episode) {
			Episode episode = (Episode) item;
			// An episode with no show reports show id "0".
			String colId = episode.getBeShow() != null ? episode.getBeShow().getShowID() : "0";
			evtData.setShowID(colId);
		}
		evtData.setPlayType(playbackSession.getPlayType());
		evtData.setNetworkState();
		String playSource = playbackSession.getPlaySource();
		// An empty play source reports "Other". A null collection id reports "0" as the collection
		// id below.
		playSource = TextUtils.isEmpty(playSource) ? "Other" : playSource;
		String playlistColID = "0";
		if (playbackSession.getColID() != null) {
			playlistColID = playbackSession.getColID();
		}
		evtData.setColID(playlistColID);
		evtData.setPlaySource(playSource);
		evtData.setKeyword(playbackSession.getKeyword());
		String itemID;
		// Third-party music files use their local music id as the item id; every other item uses
		// getItemID().
		if (item instanceof MusicFile && ((MusicFile) item).isThirdPartMusic()) {
			itemID = ((MusicFile) item).getLocalMusicID();
		} else {
			itemID = item.getItemID();
		}
		evtData.setItemID(itemID);
		evtData.setItemType(item.getBeanType());
		evtData.setQuality(playbackSession.getQuality());
		evtData.setRcmdEngine(item.getRcmdEngine());
		evtData.setRcmdEngineVersion(item.getRcmdEngineVersion());
		EvlEvent evlEvent = null;
		// The id selects the trigger and the extra fields. PLAYSTART ids add the load time,
		// PLAYSTOP ids add the play duration, and PLAY ids add device identifiers.
		if ("BPCSONG_PLAYSTART".equals(eventID) || "SONG_PLAYSTART".equals(eventID)|| "VIDEO_PLAYSTART".equals(eventID)) {
			evtData.setLoadTime(playbackSession.getLastPlayTime());
			evlEvent = buildItemPlayStartEvent(eventID, evtData);
		} else if ("BPCSONG_PLAYSTOP".equals(eventID) || "SONG_PLAYSTOP".equals(eventID)|| "VIDEO_PLAYSTOP".equals(eventID)) {
			evtData.setPlayTime(playbackSession.getDuration() + "");
			// Stop events clear the play source set earlier, so they report none.
			evtData.setPlaySource(null);
			evlEvent = buildItemPlayStopEvent(eventID, evtData);
		} else if ("BPCSONG_PLAY".equals(eventID) || "SONG_PLAY".equals(eventID)|| "VIDEO_PLAY".equals(eventID)) {
			evtData.setAndroidId(DeviceIdentifiers.getInstance().getAndroidId());
			evtData.setPropertyId(DeviceIdentifiers.getInstance().getPropertyId());
			evlEvent = buildItemPlayEvent(eventID, evtData);
		}
		// Ids that match none of the branches leave evlEvent null, so nothing is sent.
		// Subscription type and trial status are added only to an event that was built.
		if(evlEvent != null) {
			evlEvent.setCurSubType(playbackSession.getSubType());
			evlEvent.setCurSubIsTrial(playbackSession.getSubTrialStatus());
			EvlTracker.getInstance().sendEvent(evlEvent);
		}
	}
}
