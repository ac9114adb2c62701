/*
 * A final class with no members, so it holds no constants.
 */
package com.obrerel.storage.cache;

public final class CacheConstants {
}
