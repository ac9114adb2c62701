package com.obrerel.model.net;

import java.io.Serializable;

/**
 * The trending lists as cached for the trending page.
 */
public class TrendingListBean implements Serializable {
}
