// Stand-in for the IAB OMID measurement SDK (not served by any registry): an enum of the API.
package com.iab.omid.library.transsnet.adsession;

public enum FriendlyObstructionPurpose {
    VIDEO_CONTROLS, CLOSE_AD, NOT_VISIBLE, OTHER
}
