/*
 * Bridges the guide's choose step back to the activity: a load request logs a visit event, then
 * asks the activity to create a collection. Success opens that collection's detail, and failure
 * opens the main screen.
 */
package com.obrerel.ui.guide;

import com.obrerel.model.RecommendData;

import app.recommend.CompletionCallback;
import app.recommend.RecommendCallback;

import java.util.List;

class ChooseCallback implements RecommendCallback {
  final NewGuidePageActivity activity;

  ChooseCallback(NewGuidePageActivity activity) {
    this.activity = activity;
  }

  @Override
  public void loadRecommends(List<RecommendData> items, CompletionCallback completionCallback) {
    activity.reportVisit("NEWGUIDE2_GENERATE_VISIT");
    activity.createCollection(items, completionCallback);
  }

  @Override
  public void onRecommendResult(boolean success, long colId) {
    if (success) {
      activity.goToColDetail(colId);
    } else {
      activity.goToMain();
    }
  }
}
