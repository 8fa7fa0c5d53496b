/*
 * Holds the file server protocol's action names and result codes as shared string constants, where
 * each value is spelled the same as its constant name.
 */
package com.elrazo.ep.products.fileserver.http.protocol;

public interface HttpFileServerProtocol {
  String CONNECT_USER = "CONNECT_USER";
  String DISCONNECT_USER = "DISCONNECT_USER";
  String GET = "GET";
  String PUT = "PUT";
  String MK_DIR = "MK_DIR";
  String LIST = "LIST";
  String LIST_FILES = "LIST_FILES";
  String EXISTS = "EXISTS";

  /**
   * Codes for rejected requests, kept apart from the outcome codes below.
   */
  String INSUFFICIENT_PARAMETER = "INSUFFICIENT_PARAMETER";
  String INVALID_ACTION = "INVALID_ACTION";

  String SUCCESS = "SUCCESS";
  String FAIL = "FAIL";
  String USER_UNAUTHORIZED = "USER_UNAUTHORIZED";
  String USER_NOT_CONNECTED = "USER_NOT_CONNECTED";
  String FILE_NOT_FOUND = "FILE_NOT_FOUND";
  String INCORRECT_PATH = "INCORRECT_PATH";
}
