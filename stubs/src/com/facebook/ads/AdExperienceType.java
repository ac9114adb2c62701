// Stand-in for Facebook Audience Network (not served by any registry): the kind of full-screen experience asked for.
package com.facebook.ads;

public enum AdExperienceType {
    AD_EXPERIENCE_TYPE_REWARDED
}
