/*
 * Holds two logger name prefixes, one for startup and one for debug, each ending with a dot.
 */
package com.elrazo.ep.products.fileserver.log;

public interface FileServerLoggerConstants {
  String HTTP_FILE_SERVER_STARTUP_LOGGER = "HTTP_FILE_SERVER_STARTUP_LOGGER.";
  String HTTP_FILE_SERVER_DEBUG_LOGGER = "HTTP_FILE_SERVER_DEBUG_LOGGER.";
}
