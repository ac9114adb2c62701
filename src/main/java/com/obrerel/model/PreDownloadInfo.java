/*
 * Holds the result of a pre-purchase download step: the total coin cost, a single-track download
 * or preview address, an ID used after payment, and the coin balance left. All four are public
 * Strings with matching accessors, so callers must parse any numeric amounts.
 */
package com.obrerel.model;

public class PreDownloadInfo {

    public String coin; // 预购下载合计要支付的芒果币数量
    public String downloadAddr; //单曲下载地址（试听地址）
    public String downloadID; //用于 获取支付成功后已购音乐的下载地址
    public String remainCoin; //剩余芒果币数量

    public String getCoin() {
        return coin;
    }

    public String getDownloadAddr() {
        return downloadAddr;
    }

    public String getDownloadID() {
        return downloadID;
    }

    public String getRemainCoin() {
        return remainCoin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public void setDownloadAddr(String downloadAddr) {
        this.downloadAddr = downloadAddr;
    }

    public void setDownloadID(String downloadID) {
        this.downloadID = downloadID;
    }

    public void setRemainCoin(String remainCoin) {
        this.remainCoin = remainCoin;
    }
}
