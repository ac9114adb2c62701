/*
 * Declares a final class in the download utilities package that has no members.
 */
package com.obrerel.biz.download.utils;

public final class DownloadConstants {}
