/*
 * Implements the logger delegate with an empty body for every level, so each error, info, debug or
 * warn message sent to it is dropped, with or without a throwable.
 */
package com.dormeren.smartms.lib.crypto.logger;

public class DefaultLoggerDelegate implements Logger.LoggerDelegate {

  private static final String TAG = "SwCryp-LoggerDelegate";

  @Override
  public void error(String tag, String message, Throwable throwable) {
  }

  @Override
  public void error(String tag, String message) {
  }

  @Override
  public void info(String tag, String message) {
  }

  @Override
  public void debug(String tag, String message) {
  }

  @Override
  public void warn(String tag, String message) {
  }
}
