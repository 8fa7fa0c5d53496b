package com.elrazo.ep.products.fileserver.log;

import org.apache.log4j.Logger;

/**
 * Short Set of log methods for File Server
 *
 */
public class FileServerLogger 
{
  /**
   * gets logger by name and class
   * @param prefix
   * @param clazz
   * @return
   */
  static public Logger getLogger(String prefix, Class clazz) {
    String className = "";

    if (clazz != null) {
      className = clazz.getName();
    }
    return Logger.getLogger(prefix + className);
  }

  /**
   * gets a startup Logger
   * @param clazz
   * @return
   */
  static public Logger getStartupLogger(Class clazz) {
    return getLogger(
      FileServerLoggerConstants.HTTP_FILE_SERVER_STARTUP_LOGGER, clazz);
  }

  /**
   * gets a debug Logger
   * @param clazz
   * @return
   */
  static public Logger getDegugLogger(Class clazz) {
    return getLogger(
      FileServerLoggerConstants.HTTP_FILE_SERVER_DEBUG_LOGGER, clazz);
  }

  /**
   * Logs Debug message
   * @param logger
   * @param id
   * @param msg
   */
  static public void logDebug(Logger logger, long id, String msg) {
    logger.debug("[" + id + "] " + msg);
  }

  /**
   * Logs Info message
   * @param logger
   * @param id
   * @param msg
   */
  public static void logInfo(Logger logger, long id, String msg) {
    logger.info("[" + id + "] " + msg);
  }

  /**
   * Logs Error Message
   * @param logger
   * @param id
   * @param msg
   */
  public static void logError(Logger logger, long id, String msg) {
    logger.error("[" + id + "] " + msg);
  }

  /**
   * Logs Error Message
   * @param logger
   * @param id
   * @param msg
   */
  public static void logError(Logger logger, long id, String msg, Throwable th) {
    logger.error("[" + id + "] " + msg, th);
  }

  /**
   * Logs Warning Message
   * @param logger
   * @param id
   * @param msg
   */
  public static void logWarn(Logger logger, long id, String msg) {
    logger.warn("[" + id + "] " + msg);
  }

  /**
   * Logs Warning Message
   * @param logger
   * @param id
   * @param msg
   */
  public static void logWarn(Logger logger, long id, String msg, 
    Throwable th) {
    
    logger.warn("[" + id + "] " + msg, th);
  }

  /**
   * Logs Fatal Message
   * @param logger
   * @param id
   * @param msg
   */
  public static void logFatal(Logger logger, long id, 
          String msg) {
    logger.fatal("[" + id + "] " + msg);
  }

  /**
   * Logs Fatal Message
   * @param logger
   * @param id
   * @param msg
   */
  public static void logFatal(Logger logger, long id, 
          String msg, Throwable th) {
    logger.fatal("[" + id + "] " + msg, th);
  }
}
