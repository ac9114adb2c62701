// Stand-in for the IAB OMID measurement SDK (not served by any registry): an enum of the API.
package com.iab.omid.library.transsnet.adsession;

public enum ImpressionType {
    DEFINED_BY_JAVASCRIPT, UNSPECIFIED, LOADED, BEGIN_TO_RENDER, ONE_PIXEL, VIEWABLE, AUDIBLE, OTHER
}
