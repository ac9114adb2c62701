package com.obrerel.model;

import java.io.Serializable;

/**
 * The newcomer tasks of a user's account.
 */
public class NewlyTasks implements Serializable {
}
