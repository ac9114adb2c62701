// Stand-in for Facebook sharing (served, but it needs an app id and Facebook's servers): what a share dialog posts.
package com.facebook.share.model;

public abstract class ShareContent {
    /** Whether the content has what a post of its kind needs. */
    public abstract boolean isComplete();
}
