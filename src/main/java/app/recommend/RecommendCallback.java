/*
 * Callback pair for loading recommendation data and reporting the resulting collection id.
 */
package app.recommend;

import com.obrerel.model.RecommendData;

import java.util.List;

public interface RecommendCallback {

    void onRecommendResult(boolean success, long colId);

    void loadRecommends(List<RecommendData> list, CompletionCallback callback);
}
