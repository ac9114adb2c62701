/*
 * Serializable record for one tracked event: string constants give the trigger, category and
 * channel values, and the fields carry ids, timestamp, trigger, category, subscription status,
 * post state and channel. Event data is held as a String-to-String map, set either directly or by
 * flattening an EvtData object through reflection. BatchEvlSender stores these records, reads them
 * back and sends batches of them as Gson JSON.
 */
package com.obrerel.biz.evl.model;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

public class EvlEvent implements Serializable {

    /**
     * Values for evtTrigger; some stored strings differ from the constant names, such as SCROLLL
     * for a left scroll and BEGIN and END for video.
     */
    public static final String EVT_TRIGGER_VISIT = "VISIT";
    public static final String EVT_TRIGGER_CLOSE = "CLOSE";
    public static final String EVT_TRIGGER_SET = "SET";
    public static final String EVT_TRIGGER_LOGIN = "LOGIN";
    public static final String EVT_TRIGGER_SIGNUP = "SIGNUP";
    public static final String EVT_TRIGGER_PLAY = "PLAY";
    public static final String EVT_TRIGGER_PLAYSTART = "PLAYSTART";
    public static final String EVT_TRIGGER_PLAYSTOP = "PLAYSTOP";
    public static final String EVT_TRIGGER_DOWNLOAD = "DOWNLOAD";
    public static final String EVT_TRIGGER_DELETE = "DELETE";
    public static final String EVT_TRIGGER_ALARM = "ALARM";
    public static final String EVT_TRIGGER_RET = "RET";
    public static final String EVT_TRIGGER_ACT = "ACT";
    public static final String EVT_TRIGGER_CLICK = "CLICK";
    public static final String EVT_TRIGGER_IMPRESS = "IMPRESS";
    public static final String EVT_TRIGGER_SCROLL_LEFT = "SCROLLL";//向左滑动
    public static final String EVT_TRIGGER_SCROLL_RIGHT = "SCROLLR";//向右滑动
    public static final String EVT_TRIGGER_SCROLL_UP = "SCROLLU";//向上滑动
    public static final String EVT_TRIGGER_SCROLL_DOWN = "SCROLLD";//向下滑动
    public static final String EVT_TRIGGER_STAYTIME = "STAYTIME";//停留时间
    public static final String EVT_TRIGGER_LEAVE = "LEAVE";
    public static final String EVT_TRIGGER_SUCCESS = "SUCCESS";
    public static final String EVT_TRIGGER_TOFORMAL = "TOFORMAL";
    public static final String EVT_TRIGGER_VIDEO_BEGIN = "BEGIN";
    public static final String EVT_TRIGGER_VIDEO_END = "END";
    public static final String EVT_TRIGGER_LOG = "LOG";
    /**
     * Values for evtCat, including ECT_CAT_GC.
     */
    public static final String EVT_CAT_USER = "USER";
    public static final String EVT_CAT_ITEM = "ITEM";
    public static final String EVT_CAT_TOPIC = "TOPIC";
    public static final String EVT_CAT_AD = "AD";
    public static final String EVT_CAT_ACT = "ACT";
    public static final String EVT_CAT_OP = "OP";
    public static final String EVT_CAT_GROUP = "GROUP";
    public static final String EVT_CAT_EXCEPTION = "EXCEPTION";
    public static final String EVT_CAT_GENRE = "GENRE";
    public static final String EVT_CAT_POINT = "POINT";
    public static final String EVT_CAT_SEARCH = "SEARCH";
    public static final String EVT_CAT_DISCOVERIES = "DISCOVERIES";
    public static final String ECT_CAT_GC = "GC";
    /**
     * Values for evlChannel.
     */
    public static final String EVT_CHANNEL_GREEN = "GREEN";
    public static final String EVT_CHANNEL_RED = "RED";


    private String id;//事件ID
    private String evtID;//事件唯一ID
    private HashMap<String, String> evtData;//事件相关的数据
    private long evtTs;//触发事件的时间戳
    private String evtTrigger;//事件的触发器
    private String evtCat;//事件所述类别
    private String afid;
    /**
     * -1 marks an unset subscription type, so an event whose setter is never called still differs
     * from type 0.
     */
    private int curSubType = -1;//用户当前付费状态，默认 -1
    private int curSubIsTrial;//用户当前订阅是否为Trial
    private int postState;//发送状态 0：没有发送，1：正在发送
    private String evlChannel;//发送的渠道 GREEN / RED


    /**
     * Has its own getter and setter but is left out of toString.
     */
    private String encryptEvtData;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEvtID() {
        return evtID;
    }

    public void setEvtID(String evtID) {
        this.evtID = evtID;
    }

    /**
     * Returns the stored map itself, so changes made by the caller also change this event.
     */
    public HashMap<String, String> getEvtData() {
        return evtData;
    }


    /**
     * Replaces evtData with a new map built from the fields of evtData; a null argument stores
     * null.
     */
    public void setEvtData(EvtData evtData) {
        this.evtData = flattenData(evtData);
    }

    /**
     * Stores the given map as is, without copying it.
     */
    public void setEvtData(HashMap<String, String> evtData) {
        this.evtData = evtData;
    }

    /**
     * 把EvtData的非静态、非空字段转换成 key/value 的map
     */
    private HashMap<String, String> flattenData(EvtData data) {
        if (data == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        try {
            // getDeclaredFields reads only fields declared on the runtime class of data, not those
            // inherited from its superclasses.
            Field[] declaredFields = data.getClass().getDeclaredFields();
            for (Field field : declaredFields) {
                // setAccessible lets private fields be read; without it field.get would throw and
                // end the loop early.
                field.setAccessible(true);
                String name = field.getName();
                Object value = field.get(data);
                // Primitive fields are boxed and never null, so an int left at 0 is still written
                // as "0"; only unset object fields are dropped.
                if (value != null) {
                    //去掉静态字段
                    if (Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    // An EvtData with count = 3 and tag = null flattens to {count=3}; values
                    // become text through string concatenation, so objects use their toString.
                    map.put(name, value + "");
                }
            }
        } catch (Exception e) {
        }
        // Any exception stops the loop and is dropped, so the map holds only the fields read
        // before it.
        return map;
    }

    public long getEvtTs() {
        return evtTs;
    }

    public void setEvtTs(long evtTs) {
        this.evtTs = evtTs;
    }

    public String getEvtTrigger() {
        return evtTrigger;
    }

    public void setEvtTrigger(String evtTrigger) {
        this.evtTrigger = evtTrigger;
    }

    public String getEvtCat() {
        return evtCat;
    }

    public void setEvtCat(String evtCat) {
        this.evtCat = evtCat;
    }

    public String getAfid() {
        return afid;
    }

    public void setAfid(String afid) {
        this.afid = afid;
    }

    public int getCurSubType() {
        return curSubType;
    }

    public void setCurSubType(int curSubType) {
        this.curSubType = curSubType;
    }

    public int getCurSubIsTrial() {
        return curSubIsTrial;
    }

    public void setCurSubIsTrial(int curSubIsTrial) {
        this.curSubIsTrial = curSubIsTrial;
    }

    public int getPostState() {
        return postState;
    }

    public void setPostState(int postState) {
        this.postState = postState;
    }

    public String getEncryptEvtData() {
        return encryptEvtData;
    }

    public void setEncryptEvtData(String encryptEvtData) {
        this.encryptEvtData = encryptEvtData;
    }

    public String getEvlChannel() {
        return evlChannel;
    }

    public void setEvlChannel(String evlChannel) {
        this.evlChannel = evlChannel;
    }

    @Override
    public String toString() {
        return "EvlEvent{" +
                "id='" + id + '\'' +
                ", evtID='" + evtID + '\'' +
                ", evtData=" + evtData +
                ", evtTs=" + evtTs +
                ", evtTrigger='" + evtTrigger + '\'' +
                ", evtCat='" + evtCat + '\'' +
                ", afid='" + afid + '\'' +
                ", curSubType=" + curSubType +
                ", curSubIsTrial=" + curSubIsTrial +
                ", postState=" + postState +
                ", evlChannel='" + evlChannel + '\'' +
                '}';
    }
}
