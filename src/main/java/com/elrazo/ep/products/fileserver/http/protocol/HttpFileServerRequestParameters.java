/*
 * Holds the request parameter names for the action, the user's credentials and the file path.
 */
package com.elrazo.ep.products.fileserver.http.protocol;

public interface HttpFileServerRequestParameters {
  String ACTION = "action";
  
  String USERNAME = "username";
  String PASSWORD = "password";

  String FILEPATH = "filePath";
}
