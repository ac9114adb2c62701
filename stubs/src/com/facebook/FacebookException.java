// Stand-in for the Facebook SDK (served, but it needs an app id and Facebook's servers): a failed login or share.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
