package com.obrerel.model;

import java.io.Serializable;

/**
 * An entry of the lucky-draw menu.
 */
public class LuckyDraw implements Serializable {
}
