package com.obrerel.net;

/**
 * Code 2022 of the user info update: the name is taken; userName is the server's suggestion.
 */
public class UpdateUserInfoException extends ResultException {
    private final String userName;

    public UpdateUserInfoException(int code, String desc, String userName) {
        super(code, desc);
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
