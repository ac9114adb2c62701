/*
 * Handles taps on slide items and binds their images. onItemClick picks a destination from the
 * item's column type and, for type 3, from the item type in its parsed extend JSON, then sends a
 * slide click tracking event; ad slides send an ad click event built from their track points
 * instead. The host must call setContext before clicks arrive, because each launch path uses that
 * field.
 */
package com.obrerel.kit.function;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import app.ads.AdEventReporter;
import app.evl.tracking.EvlTracker;
import app.image.ImageLoader;
import com.obrerel.biz.adc.ui.AdView;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.model.ActionData;
import com.obrerel.model.Col;
import com.obrerel.model.Extend;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.web.WebActionRouter;
import com.obrerel.util.AppUtils3;
import com.obrerel.util.NavigationUtils;
import com.galviza.obrerel.lite.R;

/**
 * 点击事件监听器
 */
public class ColSlideClickHandler implements OnColItemListener {
	/**
	 * Set only through setContext and null until then; it is passed to each launcher and cast to
	 * Activity for RA items.
	 */
	private Context context;
	private SourceEvtData sourceEvtData;

	public ColSlideClickHandler(SourceEvtData sourceEvtData) {
		this.sourceEvtData = sourceEvtData;
	}

	/**
	 * Skips null items and items whose extend JSON marks them as AD, so ad slides never get this
	 * event; the AD branch of onItemClick reports them separately. Only identifiers, network state
	 * and recommender fields of the column are copied.
	 */
	private void sendSlideClickEvent(Col col) {
		if(null == col) return;
		Extend extend = Extend.fromJson(col.getExtend());
		if (extend != null && "AD".equals(extend.getItemType())) return;
		EvtData data = new EvtData();
		data.setNetworkState();
		data.setItemID(col.getItemID());
		data.setItemType(col.getBeanType());
		data.setRcmdEngine(col.getRcmdEngine());
		data.setRcmdEngineVersion(col.getRcmdEngineVersion());

		EvlEvent event = EvlEventFactory.buildItemClickEvent("MH_TRENDING_CAT_Slides_CLICK", data);
		EvlTracker.getInstance().sendEvent(event);
	}

	@Override
	public void onItemClick(Object obj, int position, View view) {
		Col col = (Col) obj;
		if (col == null) return;
		// Column types other than 3 open a page directly: type 2 opens the artist page by column
		// ID, and any other type opens the column detail page.
		if (col.getColType() != 3) {
			if(col.getColType() == 2) {
				ArtistsDetailActivity.launchAndTrack(context, col.getColID(), sourceEvtData);
			}else {
				DetailColActivity.startColPageSimple(context, col, sourceEvtData);
			}
			sendSlideClickEvent(col);
			return;
		}
		// Type 3 columns are routed by the item type in the extend JSON; if it cannot be parsed,
		// the method returns without tracking. BUZZ and unknown item types open nothing but still
		// reach the slide event at the end.
		Extend extend = Extend.fromJson(col.getExtend());
		if (extend == null) return;
		String itemType = extend.getItemType();
		if ("VIDEO".equals(itemType)) {
			NavigationUtils.openVideoDetail(context, extend.getVideoSource(), extend.getVideoID(), true, sourceEvtData);
		} else if ("BUZZ".equals(itemType)) {
			// nothing to open for buzz items
		} else if ("RA".equals(itemType)) {
			// RA actions are tagged with a fixed slides source rather than this handler's
			// sourceEvtData.
			WebActionRouter.handleAction((Activity) context, new ActionData(extend.getActionKey(), extend.getActionArgs()), new SourceEvtData("MusicHome_Slides", "MusicHome_Slides"));
		} else if ("AD".equals(itemType)) {
			AdView.openDestination(context, col.getBpAdBean(), 1);
			EvtData data = new EvtData();
			EvlEvent event = new EvlEvent();
			String[] items = col.getAdTrackPoint();
			// Track points need at least seven entries, in the order space name, space ID,
			// template ID, ad ID, group ID, bid, track ID; shorter or null arrays send no ad
			// event. The space name also seeds the event ID.
			if (null != items && items.length >= 7) {
				data.setSpaceName(items[0]);
				data.setSpaceID(items[1]);
				data.setTemplateID(items[2]);
				data.setAdID(items[3]);
				data.setGroupID(items[4]);
				// A bid that fails to parse leaves the bid unset, and the rest of the event is
				// still sent.
				try {
					data.setBid(Float.parseFloat(items[5]));
				} catch (Exception e) {
				}
				data.setTrackId(items[6]);
				data.setAdSource("BP");
				event.setEvtCat("AD");
				event.setEvtTrigger("CLICK");
				event.setEvtID(AdEventReporter.buildEvtId(items[0], "CLICK"));
				data.setNetworkType(AppUtils3.getNetworkType2());
				event.setEvtData(data);
				EvlTracker.getInstance().sendEvent(event);
			}
		}

		// For AD items this returns early inside sendSlideClickEvent, so only the ad click event
		// above is recorded.
		sendSlideClickEvent(col);

	}


	@Override
	public void onItemBind(Object obj, Col item, ImageView imgArt, ImageView imgLove) {
		// Hides the love icon and loads obj into the art view with a gray-tinted black background
		// drawable; it uses the image view's own context, so binding works before setContext.
		if (imgLove != null) imgLove.setVisibility(View.GONE);
		if (imgArt == null) return;
		Context context = imgArt.getContext();
		Drawable drawable = context.getResources().getDrawable(R.drawable.black_background);
		// mutate gives this drawable its own state, so the color filter does not tint other users
		// of the same resource.
		drawable = drawable.mutate();
		drawable.setColorFilter(Color.parseColor("#6f716e"), PorterDuff.Mode.SRC_ATOP);
		ImageLoader.loadImageWithDrawable(imgArt, obj, drawable);
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
