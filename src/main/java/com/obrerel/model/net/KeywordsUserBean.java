/*
 * Holds the suggested keyword list; getKeywords returns it as held, or null if unset.
 */
package com.obrerel.model.net;

import java.io.Serializable;
import java.util.List;

/**
 * Search keyword suggestions.
 */
public class KeywordsUserBean implements Serializable {

    private List<Keyword> keywords;

    public List<Keyword> getKeywords() {
        return keywords;
    }
}
