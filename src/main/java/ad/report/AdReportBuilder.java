/*
 * Collects fields for an ad report through chained setters and turns them into a JSON string. The
 * constructor samples VPN state and the mobile country code once, when the builder is created.
 * toJson always writes vpnStatus, mcc and fallback. Every other field is written only when it
 * differs from its unset value, so a fresh builder produces just those three keys.
 */
package ad.report;

import android.text.TextUtils;

import app.ads.AdEventReporter;
import app.ads.VpnDetector;
import com.obrerel.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Build json for ad report.
 */
public class AdReportBuilder {
    // -10000 means no error code has been set
    private int adErrorCode = -10000;
    /**
     * Defaults to 2 and is written on every toJson call, whether or not setFallback was called.
     */
    private int fallback = 2;
    private int vpnStatus;
    private int mcc;
    private String adUserInfo;
    private String openType;
    private String cacheType;
    private long intervalTime;
    /**
     * The value -99 means cache existence was never set, and toJson leaves cache_exist out while
     * it holds it. A real value of 0 (none) or 1 (present) is written.
     */
    private int cacheExist = -99;
    private String otherInfo;
    private int adFormat;
    private String precisionType;
    private String currencyCode;
    private long impressTime;
    private String ecpmEstimation;

    public AdReportBuilder() {
        // Sampled only here, so a VPN that connects or drops after construction is not reflected
        // in this report.
        this.vpnStatus = VpnDetector.isVpnActive() ? 1 : 0;
        this.mcc = AdEventReporter.getMcc();
    }

    /**
     * 当前广告操作出错的code
     */
    public AdReportBuilder setAdErrorCode(int adErrorCode) {
        this.adErrorCode = adErrorCode;
        return this;
    }


    /**
     * 广告格式
     */
    public AdReportBuilder setAdFormat(int adFormat) {
        this.adFormat = adFormat;
        return this;
    }

    /**
     * 存在的广告的展示key
     */
    public AdReportBuilder setAdUserInfo(String adUserInfo) {
        this.adUserInfo = adUserInfo;
        return this;
    }

    public String toJson() {
        Map<String, Object> jsonMap = new HashMap<>();
        jsonMap.put("vpnStatus", vpnStatus);
        jsonMap.put("mcc", mcc);
        jsonMap.put("fallback", fallback);
        // adUserInfo is written only together with an error code. For example, setAdUserInfo("k")
        // without setAdErrorCode produces no adUserInfo key. Explicitly setting -10000 is also
        // indistinguishable from never setting it.
        if (adErrorCode != -10000) {
            jsonMap.put("adErrorCode", adErrorCode);
            jsonMap.put("adUserInfo", adUserInfo);
        }
        if (!TextUtils.isEmpty(openType)) {
            jsonMap.put("openType", openType);
        }
        if (!TextUtils.isEmpty(cacheType)) {
            jsonMap.put("cacheType", cacheType);
        }
        // Only positive values are written, so 0 and negative intervals are dropped. impressTime
        // below follows the same rule.
        if (intervalTime > 0) {
            // Some keys are snake_case (interval_time, cache_exist, ecpm_estimation) while others
            // are camelCase. These names are the output format, so renaming any of them changes
            // what receivers read.
            jsonMap.put("interval_time", intervalTime);
        }
        if (cacheExist != -99) {
            jsonMap.put("cache_exist", cacheExist);
        }
        if (!TextUtils.isEmpty(otherInfo)) {
            jsonMap.put("otherInfo", otherInfo);
        }
        // An adFormat of 0 is treated as not set and omitted.
        if (adFormat != 0) {
            jsonMap.put("adFormat", adFormat);
        }
        if (!TextUtils.isEmpty(precisionType)) {
            jsonMap.put("precisionType", precisionType);
        }
        if (!TextUtils.isEmpty(currencyCode)) {
            jsonMap.put("currencyCode", currencyCode);
        }
        if (impressTime > 0) {
            jsonMap.put("impressTime", impressTime);
        }
        if (!TextUtils.isEmpty(ecpmEstimation)) {
            jsonMap.put("ecpm_estimation", ecpmEstimation);
        }

        // The map is a HashMap, so the order of keys in the JSON is not fixed.
        return JsonUtils.toJson(jsonMap);
    }

    /**
     * 0 没有，1 有
     */
    public AdReportBuilder setCacheExist(int cacheExist) {
        this.cacheExist = cacheExist;
        return this;
    }

    public AdReportBuilder setCacheType(String cacheType) {
        this.cacheType = cacheType;
        return this;
    }

    public AdReportBuilder setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
        return this;
    }

    public AdReportBuilder setFallback(int fallback) {
        this.fallback = fallback;
        return this;
    }

    public AdReportBuilder setImpressTime(long impressTime) {
        this.impressTime = impressTime;
        return this;
    }

    public AdReportBuilder setOpenType(String openType) {
        this.openType = openType;
        return this;
    }

    public AdReportBuilder setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
        return this;
    }

    public AdReportBuilder setPrecisionType(String precisionType) {
        this.precisionType = precisionType;
        return this;
    }
}
