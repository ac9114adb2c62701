/*
 * Keeps a process-wide list of country records, loaded once from a bundled raw JSON resource with
 * Gson. Lookups by pcc or cc code scan the list and return the first match. Lookups return null
 * until loadCountries has run. clear drops the lists so the next load reads the resource again.
 * The current country is stored separately, and clear leaves it in place.
 */
package com.obrerel.storage.cache;

import android.text.TextUtils;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.CountryInfo;
import com.obrerel.util.AppUtils3;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galviza.obrerel.lite.R;

import java.lang.reflect.Type;
import java.util.List;

public class CountryInfoDataProvider {
    private List<CountryInfo> cachedCountries = null;
    private List<CountryInfo> cachedCountriesB = null;
    private List<CountryInfo> cachedCountriesC = null;
    private String locale = "";
    private CountryInfo currentCountry;

    /**
     * Holder idiom: the JVM creates the instance lazily, exactly once, on the first getInstance
     * call.
     */
    private static final class InstanceHolder {
        private static final CountryInfoDataProvider INSTANCE = new CountryInfoDataProvider();
    }

    public static CountryInfoDataProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns null for a null or empty code, or when the countries have not been loaded.
     */
    public CountryInfo findByPcc(String pcc) {
        if (!TextUtils.isEmpty(pcc)) {
            if (cachedCountries != null && cachedCountries.size() > 0) {
                for (CountryInfo countryInfo : cachedCountries) {
                    if (countryInfo.pcc.contentEquals(pcc)) {
                        return countryInfo;
                    }
                }
            }
        }
        return null;
    }

    public CountryInfo findByCc(String cc) {
        if (!TextUtils.isEmpty(cc)) {
            if (cachedCountries != null && cachedCountries.size() > 0) {
                for (CountryInfo countryInfo : cachedCountries) {
                    if (countryInfo.cc.contentEquals(cc)) {
                        return countryInfo;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the live cached list, so a caller holding it sees it emptied by clear.
     */
    public List<CountryInfo> getCountries() {
        return cachedCountries;
    }

    public CountryInfo getCurrentCountry() {
        return currentCountry;
    }

    public void loadCountries() {
        // Without the application there are no resources to read, so the cache stays as it is.
        if (MusicApplication.getInstance() == null) {
            return;
        }

        // Parses only when the list is null or empty, so repeated calls reuse the parsed list.
        if (cachedCountries == null || cachedCountries.size() <= 0) {
            // load country data from local raw
            Type listType = new TypeToken<List<CountryInfo>>(){}.getType();
            cachedCountries = new Gson().fromJson(AppUtils3.readStreamAsString(MusicApplication.getInstance().getResources().openRawResource(R.raw.countryinfos)), listType);
        }
    }

    public void clear() {
        // Each list is emptied before being released, which also empties any reference a caller
        // got from getCountries.
        if (cachedCountries != null) {
            cachedCountries.clear();
            cachedCountries = null;
        }

        if (cachedCountriesB != null) {
            cachedCountriesB.clear();
            cachedCountriesB = null;
        }

        if (cachedCountriesC != null) {
            cachedCountriesC.clear();
            cachedCountriesC = null;
        }
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    // set current country
    public void setCurrentCountry(CountryInfo currentCountry) {
        this.currentCountry = currentCountry;
    }
}
