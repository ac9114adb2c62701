package com.obrerel.model.net;

import java.io.Serializable;

/**
 * A country option of the category list.
 */
public class CountryCodeBean implements Serializable {
}
