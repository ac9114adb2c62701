/*
 * Holds one page of users; getUsers returns the list as held, or null if unset.
 */
package com.obrerel.model.net;

import com.obrerel.model.People;
import java.io.Serializable;
import java.util.List;

/**
 * A page of users.
 */
public class UsersBean implements Serializable {

    private List<People> users;

    public List<People> getUsers() {
        return users;
    }
}
