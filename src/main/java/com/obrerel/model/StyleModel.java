package com.obrerel.model;

import java.io.Serializable;

/**
 * A hot artist or genre of the style page.
 */
public class StyleModel implements Serializable {
}
