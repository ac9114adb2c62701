/*
 * An empty interface that declares no methods.
 */
package com.obrerel.kit.function;

public interface ColClickCallback {
}
