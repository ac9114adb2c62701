// Stand-in for the IAB OMID measurement SDK (not served by any registry): an enum of the API.
package com.iab.omid.library.transsnet.adsession.media;

public enum InteractionType {
    CLICK, INVITATION_ACCEPTED
}
