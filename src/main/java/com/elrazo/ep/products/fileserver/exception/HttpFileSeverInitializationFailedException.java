/*
 * Thrown by HttpFileServerIntializer.intialize when a required init parameter is missing or blank,
 * or the repository path is not an existing directory.
 */
package com.elrazo.ep.products.fileserver.exception;

public class HttpFileSeverInitializationFailedException extends FileServerException {
  public HttpFileSeverInitializationFailedException() {
    super();
  }

  public HttpFileSeverInitializationFailedException(String message) {
    super(message);
  }

  public HttpFileSeverInitializationFailedException(String s, Throwable ex) {
    super(s, ex);
  }

  public HttpFileSeverInitializationFailedException(Throwable ex) {
    super(ex);
  }
}
