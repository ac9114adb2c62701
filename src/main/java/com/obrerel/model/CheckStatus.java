/*
 * Mutable holder of a single checked flag, false by default.
 */
package com.obrerel.model;

public class CheckStatus {
    public boolean isChecked;
}
