/*
 * Binds each stored message to a content row, formatting its timestamp. A tap on the row goes to
 * WebActionRouter with the message's action data and the current source event data.
 */
package com.obrerel.ui.message.adapter;

import android.app.Activity;
import android.content.Context;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.storage.db.Message;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.web.WebActionRouter;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.galviza.obrerel.lite.R;

import java.util.List;

/**
 * Rows of the content tab: a message's title, text and time; a click runs the message's action.
 */
public class MessageContentRecyclerAdapter extends TrackPointAdapter<Message> {

    private final Activity activity;
    private SourceEvtData sourceEvtData = new SourceEvtData("Notification_Content", "Notification_Content");

    public MessageContentRecyclerAdapter(Context context, List<Message> data) {
        super(R.layout.item_message_content_layout, data);
        // The context must be an Activity; anything else fails this cast when the adapter is
        // built.
        this.activity = (Activity) context;
    }

    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }

    @Override
    protected void convert(BaseViewHolderEx helper, Message item) {
        super.convert(helper, item);
        helper.setText(R.id.tv_title, item.getTitle());
        helper.setText(R.id.tv_content, item.getContent());
        helper.setText(R.id.tv_time, FormatUtils.formatDateTime(item.getTimestamp(), activity.getContentResolver()));
        // The listener reads the sourceEvtData field when tapped, not when bound, so
        // setSourceEvtData also changes what rows already on screen report.
        helper.itemView.setOnClickListener(v ->
                WebActionRouter.handleAction(activity, item.getActionData(), sourceEvtData));
    }
}
