/*
 * Receives the single outcome of one ad load.
 */
package ads;

/**
 * 广告加载结果回调
 */
public interface AdCallback {

    void onAdLoaded(AdResult result);

    void onAdFailed(AdResult result);
}
