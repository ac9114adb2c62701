/*
 * Holds five string values, one for each top-percentage bucket from 10 to 50 percent in steps of
 * 10. Each value has a plain getter and setter with no validation or conversion. The values stay
 * strings, so callers must do any numeric parsing and handle its failure. A field that is never
 * set stays null.
 */
package com.obrerel.model.net;

public class TaichiThresholdCPA {
    /**
     * The buckets are independent fields, and nothing enforces any ordering or relation between,
     * for example, the 10 percent and 20 percent values.
     */
    private String adLTVOneDayTop10Percent;
    private String adLTVOneDayTop20Percent;
    private String adLTVOneDayTop30Percent;
    private String adLTVOneDayTop40Percent;
    private String adLTVOneDayTop50Percent;

    public String getAdLTVOneDayTop10Percent() {
        return adLTVOneDayTop10Percent;
    }

    public String getAdLTVOneDayTop20Percent() {
        return adLTVOneDayTop20Percent;
    }

    public String getAdLTVOneDayTop30Percent() {
        return adLTVOneDayTop30Percent;
    }

    public String getAdLTVOneDayTop40Percent() {
        return adLTVOneDayTop40Percent;
    }

    public String getAdLTVOneDayTop50Percent() {
        return adLTVOneDayTop50Percent;
    }


    public void setAdLTVOneDayTop10Percent(String adLTVOneDayTop10Percent) {
        this.adLTVOneDayTop10Percent = adLTVOneDayTop10Percent;
    }

    public void setAdLTVOneDayTop20Percent(String adLTVOneDayTop20Percent) {
        this.adLTVOneDayTop20Percent = adLTVOneDayTop20Percent;
    }

    public void setAdLTVOneDayTop30Percent(String adLTVOneDayTop30Percent) {
        this.adLTVOneDayTop30Percent = adLTVOneDayTop30Percent;
    }

    public void setAdLTVOneDayTop40Percent(String adLTVOneDayTop40Percent) {
        this.adLTVOneDayTop40Percent = adLTVOneDayTop40Percent;
    }

    public void setAdLTVOneDayTop50Percent(String adLTVOneDayTop50Percent) {
        this.adLTVOneDayTop50Percent = adLTVOneDayTop50Percent;
    }
}
