// Stand-in for the Facebook SDK (served, but it needs an app id and Facebook's servers): the outcome of a login
// or share.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
