/*
 * Declares an empty final class with no members or constructor.
 */
package com.obrerel.biz.download.utils;

public final class DownloadConstants2 {
}
