/*
 * Binds each notification message in the mentions list to a row layout. Only messages with command
 * CMD_BUZZ_MENTIONS get content: the message text in up to two lines, a formatted time and a
 * default avatar on a circle background. convert calls initView first to point the view fields at
 * the current row, and the handler then fills those views.
 */
package com.obrerel.ui.message.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrerel.biz.emoj.EmojiconTextView;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.kit.function.EmojiCommentExpandableTextView;
import com.obrerel.storage.db.Message;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.ShapeDrawables;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.galviza.obrerel.lite.R;

import app.evl.tracking.EvlTracker;
import app.image.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * The view fields are overwritten by initView on each bind and refer to the row last bound.
 */
public class MessageMentionsAdapter extends TrackPointAdapter<Message> {
    private static final String TAG = "MessageMentionsAdapter";
    private Context mContext;
    private List<Message> mFollowsMsgList;

    private RelativeLayout hideFollowLayout;

    private EmojiconTextView tvUserMsgContent;
    private ImageView coverImg;
    private TextView tvTime, tvName, tvTransfer;
    private TextView renewNowLayout;
    private RelativeLayout privateMsgItemLayout;

    private RelativeLayout layout;
    private ImageView icon;
    private TextView type;
    private TextView title;
    private TextView txtDesc;
    private LinearLayout contentLayout;

    private EmojiconTextView tvContent;
    private EmojiCommentExpandableTextView expandCommentDes;
    private View privateMsgItemView;
    private RelativeLayout infoLayout;
    private TextView infoName;
    private TextView infoType;
    private ImageView infoImg;
    private SourceEvtData sourceEvtData = new SourceEvtData("Notification_Messages", "Notification_Messages");
    private Map<String, List<Message>> groupUserMessagesList;

    public MessageMentionsAdapter(Context mContext, List<Message> data) {
        super(R.layout.item_message_mentions_layout, data);
        this.mContext = mContext;
    }


    /**
     * Puts the message's own text in the name field, capped at two lines, with its formatted time,
     * and hides the follow, renew and transfer views. The content text ends up INVISIBLE, so it
     * keeps its space in the layout. No click listeners are set here.
     */
    private void handlerCMDMentions(BaseViewHolderEx helper, final Message item) {
        renewNowLayout.setVisibility(View.GONE);
        hideFollowLayout.setVisibility(View.GONE);
        tvUserMsgContent.setVisibility(View.VISIBLE);
        privateMsgItemLayout.setVisibility(View.VISIBLE);
        tvTransfer.setVisibility(View.GONE);

        tvName.setText(item.getContent());
        tvName.setMaxLines(2);
        tvTime.setText(FormatUtils.formatDateTime(item.getTimestamp(),mContext.getContentResolver()));

        tvUserMsgContent.setVisibility(View.INVISIBLE);
        layout.setVisibility(View.GONE);
        Drawable drawable = ShapeDrawables.getCircleDrawable("Circle");
        coverImg.setBackground(drawable);
        ImageLoader.loadImageWithColor(coverImg, null, R.drawable.icon_user_default);
    }

    /**
     * Stores the current row's views in the adapter fields, so it must run before
     * handlerCMDMentions. It does not reset the avatar background, so the circle background set by
     * the handler stays on a recycled row.
     */
    private void initView(BaseViewHolderEx helper) {
        hideFollowLayout = helper.getViewOrNull(R.id.hide_follow_layout);
        tvUserMsgContent = helper.getViewOrNull(R.id.tv_user_msg_content);
        coverImg = helper.getViewOrNull(R.id.iv_icon);
        tvTime = helper.getViewOrNull(R.id.tv_time);
        tvName = helper.getViewOrNull(R.id.tv_name);
        tvTransfer = helper.getViewOrNull(R.id.tv_transfer);
        renewNowLayout = helper.getViewOrNull(R.id.renew_now_layout);
        privateMsgItemLayout = helper.getViewOrNull(R.id.private_msg_item_layout);
        layout = helper.getViewOrNull(R.id.layout);

        //inner layout
        layout.setVisibility(View.GONE);
        icon = helper.getViewOrNull(R.id.icon);
        type = helper.getViewOrNull(R.id.type);
        title = helper.getViewOrNull(R.id.title);
        txtDesc = helper.getViewOrNull(R.id.txtDesc);
        contentLayout = helper.getViewOrNull(R.id.content_layout);
        tvContent = (EmojiconTextView) helper.getViewOrNull(R.id.tv_content);
        expandCommentDes = helper.getViewOrNull(R.id.expand_comment_des);
        privateMsgItemView = helper.getViewOrNull(R.id.bg_view_layout);
        infoLayout = helper.getViewOrNull(R.id.info_layout);
        infoName = helper.getViewOrNull(R.id.info_name_tx);
        infoType = helper.getViewOrNull(R.id.info_type_tx);
        infoImg = helper.getViewOrNull(R.id.info_img);

        renewNowLayout.setText(R.string.rate_now);
    }

    @Override
    protected void convert(BaseViewHolderEx helper, final Message item) {
        super.convert(helper, item);
        initView(helper);
        String cmd = item.getCmd();
        // cmd must be non-null, because switching on a null String throws NullPointerException.
        // Any other command leaves the row with only initView's changes.
        switch (cmd) {
            case "CMD_BUZZ_MENTIONS":
                handlerCMDMentions(helper, item);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a fresh event carrying the current network state and sends it under the
     * mentions-click name.
     */
    private void setClickPoint() {
        EvtData evtData = new EvtData();
        evtData.setNetworkState();
        final EvlEvent newEvt = EvlEventFactory.buildItemClickEvent("NOTIFICATION_Messages_Mentions_Click", evtData);
        EvlTracker.getInstance().sendEvent(newEvt);
    }

    public SourceEvtData getSourceEvtData() {
        return sourceEvtData;
    }

    public void setFollowsMsgList(List<Message> followsMsgList) {
        this.mFollowsMsgList = followsMsgList;
    }


    public void setGroupUserMessagesList(Map<String, List<Message>> groupUserMessagesList) {
        this.groupUserMessagesList = groupUserMessagesList;
    }

    /**
     * The getter and setter share one SourceEvtData instance, which starts with the
     * notification-messages source values.
     */
    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }
}
