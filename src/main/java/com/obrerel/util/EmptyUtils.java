/*
 * Final utility class with no members; it declares nothing callable.
 */
package com.obrerel.util;

public final class EmptyUtils {
}
