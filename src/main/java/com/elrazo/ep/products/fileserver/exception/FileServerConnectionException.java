/*
 * Checked exception type whose four constructors forward their message and cause unchanged to
 * FileServerException, so callers may catch it as a ServletException.
 */
package com.elrazo.ep.products.fileserver.exception;

public class FileServerConnectionException extends FileServerException {

  public FileServerConnectionException() {
    super();
  }

  public FileServerConnectionException(String message) {
    super(message);
  }

  public FileServerConnectionException(Throwable cause) {
    super(cause);
  }

  public FileServerConnectionException(String message, Throwable cause) {
    super(message, cause);
  }
}
