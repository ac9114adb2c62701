package com.obrerel.model.net;

import java.io.Serializable;

/**
 * A sex option of the category list.
 */
public class SexBean implements Serializable {
}
