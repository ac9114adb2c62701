package com.obrerel.model.net;

import java.io.Serializable;

/**
 * A time range option of the artist catalog.
 */
public class ArtistTypeByTime implements Serializable {
}
