/*
 * Message holds one stored message: ids, a msgType category, a cmd string, a read flag and a Gson
 * JsonObject payload, and it extends BaseTrackBean with getUniqueId built from msgID. The static
 * predicates sort a cmd into groups, and the *_IN strings list the same groups as quoted,
 * comma-separated values. Each typed getter, from getMusic to getComment, follows one pattern. It
 * returns null when data is null, checks cmd against its own list of commands, then checks for one
 * key in data and deserializes that sub-object with a new Gson. Any exception inside the try
 * becomes null. getActionData also reads data, but it reads the deeplinkData key for every cmd.
 */
package com.obrerel.storage.db;

import android.text.TextUtils;

import com.obrerel.biz.ads.AdBean;
import com.obrerel.biz.emoj.EmojiUtils;
import com.obrerel.model.ActionData;
import com.obrerel.model.BaseTrackBean;
import com.obrerel.model.Col;
import com.obrerel.model.Comment;
import com.obrerel.model.Music;
import com.obrerel.model.User;
import com.obrerel.model.Video;
import com.obrerel.model.podcast.Episode;
import com.obrerel.model.podcast.ShowDTO;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Message extends BaseTrackBean {

    /**
     * Values for msgType. This class only stores and returns msgType and never compares it with
     * these constants.
     */
    public static final String MSG_TYPE_CONTENT = "Content";
    public static final String MSG_TYPE_MESSAGE = "Message";
    public static final String MSG_TYPE_MESSAGE_FOLLOWERS = "Messages-Followers";
    public static final String MSG_TYPE_MESSAGE_LIKES = "Messages-Likes";
    public static final String MSG_TYPE_MESSAGE_COMMENTS = "Messages-Comments";
    public static final String MSG_TYPE_CHAT = "Chat";
    public static final String MSG_TYPE_ACTIVITY = "ACTIVITY";
    public static final String MSG_TYPE_MESSAGE_MENTIONS = "Messages-Mentions";
    public static final String MSG_TYPE_MESSAGE_BOOM_PLAY_TEAM = "Messages-ObreRelTeam";


    /**
     * Values for cmd. Every predicate and typed getter below matches cmd with String.equals, so a
     * value must match exactly, case included.
     */
    public static final String CMD_COMMENT_LIKED = "CMD_COMMENT_LIKED";
    public static final String CMD_PLAYLIST_CM = "CMD_PLAYLIST_CM";
    public static final String CMD_PLAYLIST_COLLECT = "CMD_PLAYLIST_COLLECT";
    public static final String CMD_FOLLOWED = "CMD_FOLLOWED";
    public static final String CMD_REPLY_CM = "CMD_REPLY_CM";
    public static final String CMD_LYRIC = "CMD_LYRIC";
    public static final String CMD_NOTIFY = "CMD_NOTIFY";
    public static final String CMD_USER = "CMD_USER";
    public static final String CMD_SUB = "CMD_SUB";
    public static final String CMD_USER_PLAYLIST = "CMD_USER_PLAYLIST";
    public static final String CMD_PRODUCT = "CMD_PRODUCT";
    public static final String CMD_VIDEO = "CMD_VIDEO";
    public static final String CMD_COL = "CMD_COL";
    public static final String CMD_LINK = "CMD_LINK";
    public static final String CMD_EXC = "CMD_EXC";
    public static final String CMD_AD = "CMD_AD";
    public static final String CMD_REWARD_AD = "CMD_REWARD_AD";
    public static final String CMD_CHAT = "CMD_CHAT";
    public static final String CMD_APP_COMMENT = "CMD_APP_COMMENT";
    public static final String CMD_TRANSFER = "CMD_TRANSFER";
    public static final String CMD_ACTIVITY = "CMD_ACTIVITY";
    public static final String CMD_BUZZ = "CMD_BUZZ";
    public static final String CMD_PREORDER = "CMD_PREORDER";
    public static final String CMD_ARTIST = "CMD_ARTIST";
    public static final String CMD_UPDATE_APP = "CMD_UPDATE_APP";
    public static final String CMD_NEW_BUZZ = "CMD_NEW_BUZZ";
    public static final String CMD_BUZZ_COMMENT = "CMD_BUZZ_COMMENT";
    public static final String CMD_ARTIST_COMMENT = "CMD_ARTIST_COMMENT";
    public static final String CMD_BUZZ_LIKED = "CMD_BUZZ_LIKED";
    public static final String CMD_LIVE_ROOM = "CMD_LIVE_ROOM";
    public static final String CMD_LIVE_ROOM_ACTIVITY = "CMD_LIVE_ROOM_ACTIVITY";
    public static final String CMD_TIPS_BUZZHOME = "CMD_TIPS_BUZZHOME";
    public static final String CMD_BUZZ_MENTIONS = "CMD_BUZZ_MENTIONS";
    public static final String CMD_SUB_GUIDE = "CMD_SUB_GUIDE";
    public static final String CMD_SUB_PERIOD = "CMD_SUB_PERIOD";
    public static final String CMD_SUB_HOLD = "CMD_SUB_HOLD";
    public static final String CMD_SUB_CANCELED = "CMD_SUB_CANCELED";
    public static final String CMD_SUB_OWN_COIN = "CMD_SUB_OWN_COIN";
    public static final String CMD_SUB_2DAY_EXPIRE = "CMD_SUB_2DAY_EXPIRE";
    public static final String CMD_SUB_3DAY_EXPIRE = "CMD_SUB_3DAY_EXPIRE";
    public static final String CMD_SUB_EXPIRE = "CMD_SUB_EXPIRE";
    public static final String CMD_SUB_3HOUR_EXPIRE = "CMD_SUB_3HOUR_EXPIRE";
    public static final String CMD_SUB_SUCC = "CMD_SUB_SUCC";
    public static final String CMD_SONG_COMMENT = "CMD_SONG_COMMENT";
    public static final String CMD_VIDEO_COMMENT = "CMD_VIDEO_COMMENT";

    public static final String CMD_SUB_AD = "CMD_SUB_AD";
    public static final String CMD_BIRTHDAY = "CMD_BIRTHDAY";


    /**
     * Each list holds the same commands as its predicate: six for isMessagesCommentsType, one for
     * isMessagesFollowersType, three for isMessagesLikesType and one for isMessagesMentionsType. A
     * new command must be added to both the list and the predicate, or they drift apart. Every
     * entry is single-quoted and comma-separated, the shape of an SQL IN list.
     */
    public static final String CMD_MESSAGES_COMMENTS_IN = "'CMD_PLAYLIST_CM', 'CMD_REPLY_CM', 'CMD_BUZZ_COMMENT', 'CMD_ARTIST_COMMENT', 'CMD_VIDEO_COMMENT', 'CMD_SONG_COMMENT'";
    public static final String CMD_MESSAGES_FOLLOWER_IN = "'CMD_FOLLOWED'";
    public static final String CMD_MESSAGES_LIKES_IN = "'CMD_COMMENT_LIKED', 'CMD_PLAYLIST_COLLECT', 'CMD_BUZZ_LIKED'";
    public static final String CMD_MESSAGES_MENTIONS_IN = "'CMD_BUZZ_MENTIONS'";
    /**
     * The list and isMessagesObreRelTeamType hold the same fifteen commands. CMD_LYRIC and
     * CMD_SUB_AD are included even though their names lack a team prefix.
     */
    public static final String CMD_MESSAGES_BOOM_PLAY_TEAM_IN = "'CMD_USER', 'CMD_APP_COMMENT', " +
            "'CMD_SUB_GUIDE', 'CMD_TRANSFER', 'CMD_SUB_PERIOD', 'CMD_SUB_HOLD', 'CMD_SUB_CANCELED'," +
            " 'CMD_SUB_OWN_COIN', 'CMD_SUB_2DAY_EXPIRE', 'CMD_SUB_3DAY_EXPIRE', 'CMD_SUB_3HOUR_EXPIRE'," +
            " 'CMD_SUB_EXPIRE', 'CMD_SUB_SUCC', 'CMD_LYRIC'," +
            "'CMD_SUB_AD'";
    /**
     * CMD_ACTIVITY_IN matches the four commands of isActivityType, and CMD_CONTENT_IN matches the
     * eight of isContentType, in a different order. CMD_ACTIVITY belongs to the content group, not
     * the activity group. Likewise CMD_LIVE_ROOM is content while CMD_LIVE_ROOM_ACTIVITY is
     * activity. CMD_CHAT has no list and is recognised only by isChatType.
     */
    public static final String CMD_ACTIVITY_IN = "'CMD_NEW_BUZZ', 'CMD_USER_PLAYLIST', 'CMD_ARTIST', 'CMD_LIVE_ROOM_ACTIVITY'";
    public static final String CMD_CONTENT_IN = "'CMD_COL', 'CMD_VIDEO', 'CMD_EXC', 'CMD_UPDATE_APP', 'CMD_ACTIVITY', 'CMD_LINK', 'CMD_PRODUCT', 'CMD_LIVE_ROOM'";
    // 内容
    public static final int CONTENT = 0;
    // 消息
    public static final int MESSAGE = 1;
    // 动态
    public static final int ACTIVITY = 2;

    private long msgAfid;
    private String msgReference;
    private long msgID;
    private String msgType;
    private String cmd;
    private boolean isReaded;
    /**
     * Payload read by every typed getter. Each of getMusic through getComment, and getActionData,
     * returns null at once when it is null.
     */
    private JsonObject data;
    private long timestamp;
    private String picType;
    private String popPic;
    private String isPop;
    /**
     * Kept apart from the deeplinkData key inside data. getActionData reads that key and never
     * this field, which only getDeeplinkData and toString expose.
     */
    private JsonObject deeplinkData;
    public static final int WHAT_NEW = 0;
    private String url;
    private String imgID;
    private String moduleType;
    private String content;
    private String title;


    /**
     * Delegates to EmojiUtils.containsEmojiCode. getComment always passes trimmed text.
     */
    private boolean isEmoji(String content) {
        return EmojiUtils.containsEmojiCode(content);
    }

    /**
     * True for the eight commands of CMD_CONTENT_IN. Because each test calls equals on a constant,
     * a null cmd simply gives false here and in every predicate below.
     */
    public static boolean isContentType(String cmd) {
        return CMD_COL.equals(cmd) || CMD_VIDEO.equals(cmd) || CMD_EXC.equals(cmd) || CMD_UPDATE_APP.equals(cmd) || CMD_ACTIVITY.equals(cmd) ||
                CMD_LINK.equals(cmd) || CMD_LIVE_ROOM.equals(cmd) || CMD_PRODUCT.equals(cmd);
    }

    /**
     * Chat is a single-command group.
     */
    public static boolean isChatType(String cmd) {
        return CMD_CHAT.equals(cmd);
    }

    /**
     * Four commands, the same as CMD_ACTIVITY_IN. Example: CMD_ARTIST gives true, while
     * CMD_ACTIVITY gives false because it sits in the content group.
     */
    public static boolean isActivityType(String cmd) {
        return CMD_NEW_BUZZ.equals(cmd) || CMD_USER_PLAYLIST.equals(cmd) || CMD_LIVE_ROOM_ACTIVITY.equals(cmd) || CMD_ARTIST.equals(cmd);
    }

    /**
     * True for the six comment commands. CMD_COMMENT_LIKED is not among them and counts as a like.
     */
    public static boolean isMessagesCommentsType(String cmd) {
        return CMD_PLAYLIST_CM.equals(cmd) || CMD_REPLY_CM.equals(cmd) || CMD_BUZZ_COMMENT.equals(cmd) || CMD_ARTIST_COMMENT.equals(cmd) || CMD_VIDEO_COMMENT.equals(cmd) || CMD_SONG_COMMENT.equals(cmd);
    }

    public static boolean isMessagesLikesType(String cmd) {
        return CMD_COMMENT_LIKED.equals(cmd) || CMD_PLAYLIST_COLLECT.equals(cmd) || CMD_BUZZ_LIKED.equals(cmd);
    }

    public static boolean isMessagesFollowersType(String cmd) {
        return CMD_FOLLOWED.equals(cmd);
    }


    public static boolean isMessagesMentionsType(String cmd) {
        return CMD_BUZZ_MENTIONS.equals(cmd);
    }

    /**
     * Example: CMD_SUB_SUCC gives true, while CMD_SUB gives false because it is not listed even
     * though the CMD_SUB_ commands are.
     */
    public static boolean isMessagesObreRelTeamType(String cmd) {
        return CMD_USER.equals(cmd) || CMD_APP_COMMENT.equals(cmd) || CMD_SUB_GUIDE.equals(cmd)
                || CMD_TRANSFER.equals(cmd) || CMD_SUB_PERIOD.equals(cmd) || CMD_SUB_HOLD.equals(cmd)
                || CMD_SUB_CANCELED.equals(cmd) || CMD_SUB_OWN_COIN.equals(cmd) || CMD_SUB_2DAY_EXPIRE.equals(cmd) || CMD_SUB_3DAY_EXPIRE.equals(cmd)
                || CMD_SUB_3HOUR_EXPIRE.equals(cmd) || CMD_SUB_EXPIRE.equals(cmd) || CMD_SUB_SUCC.equals(cmd) || CMD_LYRIC.equals(cmd)
                || CMD_SUB_AD.equals(cmd);
    }

    @Override
    public String toString() {
        // imgID, moduleType, content and title are left out of this text. data and deeplinkData
        // print through JsonObject.toString.
        return "Message{" +
                "msgAfid=" + msgAfid +
                ", msgReference='" + msgReference + '\'' +
                ", msgID=" + msgID +
                ", msgType='" + msgType + '\'' +
                ", cmd='" + cmd + '\'' +
                ", isReaded=" + isReaded +
                ", data=" + data +
                ", timestamp=" + timestamp +
                ", picType='" + picType + '\'' +
                ", popPic='" + popPic + '\'' +
                ", isPop='" + isPop + '\'' +
                ", deeplinkData=" + deeplinkData +
                ", url='" + url + '\'' +
                '}';
    }


    public long getMsgID() {
        return msgID;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getCmd() {
        return cmd;
    }


    public boolean isReaded() {
        return isReaded;
    }

    public JsonObject getData() {
        return data;
    }

    /**
     * Alias for getData. The typed getters use both names for the same field.
     */
    public JsonObject getJsonData() {
        return getData();
    }

    /**
     * Answers only for CMD_USER and CMD_USER_PLAYLIST, and only when data has the isPublicCol key;
     * otherwise it returns an empty string. Unlike the getters below, it has no null check or try,
     * so cmd and data must both be set before calling it.
     */
    public String getIsPublicCol() {
        if ((getCmd().equals(CMD_USER) || getCmd().equals(CMD_USER_PLAYLIST)) && getJsonData().has("isPublicCol")) {
            return getJsonData().get("isPublicCol").getAsString();
        }
        return "";
    }

    /**
     * Seven commands may carry a music object. A null cmd makes getCmd().equals throw inside the
     * try, and the catch turns that into null. Example: cmd CMD_SONG_COMMENT with data
     * {"music":{...}} yields a Music, while the same data under CMD_VIDEO yields null.
     */
    public Music getMusic() {
        if (getData() == null) return null;
        try {
            if ((getCmd().equals(CMD_REPLY_CM) || getCmd().equals(CMD_USER) || getCmd().equals(CMD_USER_PLAYLIST) || getCmd().equals(CMD_BUZZ_COMMENT) || getCmd().equals(CMD_COMMENT_LIKED) || getCmd().equals(CMD_LYRIC) || getCmd().equals(CMD_SONG_COMMENT))
                    && getData() != null && getJsonData().has("music")) {
                JsonElement music = getJsonData().get("music");
                // get only returns null for an absent key, which has already ruled out. A JSON
                // null value comes back as JsonNull, whose getAsJsonObject throws, and the catch
                // returns null. A string or number under the key ends the same way.
                if (music != null) return new Gson().fromJson(music.getAsJsonObject(), Music.class);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * getShow, getEpisode and getVideo accept the same seven commands: CMD_VIDEO, CMD_USER,
     * CMD_USER_PLAYLIST, CMD_BUZZ_COMMENT, CMD_VIDEO_COMMENT, CMD_REPLY_CM and CMD_COMMENT_LIKED.
     * They differ only in the key read and the class built.
     */
    public ShowDTO getShow() {
        if (getData() == null) return null;
        try {
            if ((getCmd().equals(CMD_VIDEO) || getCmd().equals(CMD_USER) || getCmd().equals(CMD_USER_PLAYLIST) || getCmd().equals(CMD_BUZZ_COMMENT) || getCmd().equals(CMD_VIDEO_COMMENT) || getCmd().equals(CMD_REPLY_CM) || getCmd().equals(CMD_COMMENT_LIKED))
                    && getData() != null && getJsonData().has("show")) {
                JsonElement show = getJsonData().get("show");
                if (show != null) return new Gson().fromJson(show.getAsJsonObject(), ShowDTO.class);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Reads the episode key under the same command list as getShow.
     */
    public Episode getEpisode() {
        if (getData() == null) return null;
        try {
            if ((getCmd().equals(CMD_VIDEO) || getCmd().equals(CMD_USER) || getCmd().equals(CMD_USER_PLAYLIST) || getCmd().equals(CMD_BUZZ_COMMENT) || getCmd().equals(CMD_VIDEO_COMMENT) || getCmd().equals(CMD_REPLY_CM) || getCmd().equals(CMD_COMMENT_LIKED))
                    && getData() != null && getJsonData().has("episode")) {
                JsonElement episode = getJsonData().get("episode");
                if (episode != null)
                    return new Gson().fromJson(episode.getAsJsonObject(), Episode.class);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Thirteen commands may carry the user, read from the userInfo key. Two of them, CMD_PREORDER
     * and CMD_BUZZ, belong to no predicate group. Example: CMD_FOLLOWED with a userInfo object
     * gives the following user, while CMD_REPLY_CM gives null even if userInfo is present.
     */
    public User getLikedUserInfo() {
        if (getData() == null) return null;
        try {
            if ((getCmd().equals(CMD_COMMENT_LIKED) || getCmd().equals(CMD_USER) || getCmd().equals(CMD_USER_PLAYLIST)
                    || getCmd().equals(CMD_FOLLOWED) || getCmd().equals(CMD_BUZZ_COMMENT) || getCmd().equals(CMD_PLAYLIST_COLLECT)
                    || getCmd().equals(CMD_PREORDER) || CMD_TRANSFER.equals(getCmd()) || getCmd().equals(CMD_BUZZ)
                    || getCmd().equals(CMD_NEW_BUZZ) || getCmd().equals(CMD_BUZZ_LIKED) || getCmd().equals(CMD_LIVE_ROOM_ACTIVITY)
                    || getCmd().equals(CMD_BUZZ_MENTIONS))
                    && getData() != null && getJsonData().has("userInfo")) {
                JsonElement user = getJsonData().get("userInfo");
                if (user != null) return new Gson().fromJson(user.getAsJsonObject(), User.class);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Ten commands may carry a col object, including CMD_PREORDER, CMD_ARTIST and
     * CMD_ARTIST_COMMENT, which getMusic does not accept.
     */
    public Col getCol() {
        if (getData() == null) return null;
        try {
            if ((getCmd().equals(CMD_COL) || getCmd().equals(CMD_USER) || getCmd().equals(CMD_USER_PLAYLIST) || getCmd().equals(CMD_PLAYLIST_CM)
                    || getCmd().equals(CMD_PLAYLIST_COLLECT) || getCmd().equals(CMD_REPLY_CM) || getCmd().equals(CMD_COMMENT_LIKED) || getCmd().equals(CMD_PREORDER) || getCmd().equals(CMD_ARTIST) || getCmd().equals(CMD_ARTIST_COMMENT))
                    && getData() != null && getJsonData().has("col")) {
                JsonElement col = getJsonData().get("col");
                if (col != null) return new Gson().fromJson(col.getAsJsonObject(), Col.class);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Only CMD_AD carries an ad object. CMD_REWARD_AD and CMD_SUB_AD are not accepted here.
     */
    public AdBean getAd() {
        if (getData() == null) return null;
        try {
            if ((getCmd().equals(CMD_AD))
                    && getData() != null && getJsonData().has("ad")) {
                JsonElement ad = getJsonData().get("ad");
                if (ad != null) return new Gson().fromJson(ad.getAsJsonObject(), AdBean.class);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Same command list as getShow, reading the video key.
     */
    public Video getVideo() {
        if (getData() == null) return null;
        try {
            if ((getCmd().equals(CMD_VIDEO) || getCmd().equals(CMD_USER) || getCmd().equals(CMD_USER_PLAYLIST) || getCmd().equals(CMD_BUZZ_COMMENT) || getCmd().equals(CMD_VIDEO_COMMENT) || getCmd().equals(CMD_REPLY_CM) || getCmd().equals(CMD_COMMENT_LIKED))
                    && getData() != null && getJsonData().has("video")) {
                JsonElement jsonObject = getJsonData().get("video");
                if (jsonObject != null)
                    return new Gson().fromJson(jsonObject.getAsJsonObject(), Video.class);
            }
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * Seven commands may carry a comment. Unlike the other getters, this one changes the
     * deserialized Comment by setting its emoji flags before returning it.
     */
    public Comment getComment() {
        if (getData() == null) return null;
        try {
            if ((getCmd().equals(CMD_REPLY_CM) || getCmd().equals(CMD_PLAYLIST_CM) || getCmd().equals(CMD_BUZZ_COMMENT) || getCmd().equals(CMD_COMMENT_LIKED) || getCmd().equals(CMD_ARTIST_COMMENT) || getCmd().equals(CMD_VIDEO_COMMENT) || getCmd().equals(CMD_SONG_COMMENT))
                    && getData() != null && getJsonData().has("comment")) {
                JsonElement comment = getJsonData().get("comment");
                if (comment == null) return null;
                Comment commentModel = new Gson().fromJson(comment.getAsJsonObject(), Comment.class);
                // flag emoji-only text on the comment and, when present, on the replied-to comment
                if (commentModel.getBeComment() != null && (commentModel.getBeComment() == null
                        || !TextUtils.isEmpty(commentModel.getBeComment().getComment()))) {
                    // In this branch the comment's own text is trimmed with no emptiness check. A
                    // null comment text makes trim throw, and the catch then returns null for the
                    // whole message.
                    commentModel.setIsCommentEmoji(isEmoji(commentModel.getComment().trim()));
                    commentModel.getBeComment().setIsBeCommentEmoji(isEmoji(commentModel.getBeComment().getComment().trim()));
                } else if (!TextUtils.isEmpty(commentModel.getComment().trim())) {
                    commentModel.setIsCommentEmoji(isEmoji(commentModel.getComment().trim()));
                }
                return commentModel;
            }
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * msgID also feeds getUniqueId, so changing it changes the tracking id.
     */
    public void setMsgID(long msgID) {
        this.msgID = msgID;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setReaded(boolean readed) {
        isReaded = readed;
    }

    public void setData(JsonObject data) {
        this.data = data;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getPicType() {
        return picType;
    }

    public String getPopPic() {
        return popPic;
    }

    public String getIsPop() {
        return isPop;
    }

    public JsonObject getDeeplinkData() {
        return deeplinkData;
    }


    /**
     * Unlike the other typed getters, it has no cmd filter: any message whose data has a
     * deeplinkData key is tried. The sub-object is turned back into a JSON string, because
     * ActionData.fromJson takes text. A non-object value, or an exception from fromJson, gives
     * null.
     */
    public ActionData getActionData() {
        if (getData() == null) return null;
        try {
            if (getData() != null && getJsonData().has("deeplinkData")) {
                JsonElement deeplinkData = getJsonData().get("deeplinkData");
                if (deeplinkData != null)
                    return ActionData.fromJson(deeplinkData.getAsJsonObject().toString());
            }
        } catch (Exception e) {
        }
        return null;

    }

    public String getUrl() {
        return url;
    }

    public String getImgID() {
        return imgID;
    }

    public String getModuleType() {
        return moduleType;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    public void setImgID(String imgID) {
        this.imgID = imgID;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsgReference() {
        return msgReference;
    }

    public void setMsgReference(String msgReference) {
        this.msgReference = msgReference;
    }

    public void setMsgAfid(long msgAfid) {
        this.msgAfid = msgAfid;
    }

    public long getMsgAfid() {
        return msgAfid;
    }

    /**
     * The tracking id is msgID as decimal text; for example, msgID 1024 gives "1024". Two messages
     * with the same msgID therefore share one id, and an unset msgID gives "0".
     */
    @Override
    public String getUniqueId() {
        return String.valueOf(msgID);
    }
}
