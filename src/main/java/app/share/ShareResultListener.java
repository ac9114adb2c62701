package app.share;

/**
 * 分享结果回调接口
 */
public interface ShareResultListener {

    /**
     * 分享成功
     * @param requestCode 请求 ID
     * @param trackTag 埋点标记
     */
    void onSuccess(int requestCode, String trackTag);

    /**
     * 分享出错
     * @param requestCode 请求 ID
     */
    void onError(int requestCode);

    /**
     * 应用未安装
     * @param requestCode 请求 ID
     */
    void onNotInstalled(int requestCode);

    /**
     * 分享取消
     * @param requestCode 请求 ID
     */
    void onCancel(int requestCode);
}
