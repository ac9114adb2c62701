/*
 * Shared millisecond durations of ten and five seconds, as boxed Long values.
 */
package com.obrerel.util;

public class TimeConstants {

  public static final Long TEN_SECONDS_MS = 10000L;
  public static final Long FIVE_SECONDS_MS = 5000L;
}
