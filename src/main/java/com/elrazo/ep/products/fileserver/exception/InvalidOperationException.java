/*
 * Subclass of FileServerException adding no behaviour; the constructors forward message and cause
 * directly, so only its type sets it apart.
 */
package com.elrazo.ep.products.fileserver.exception;

public class InvalidOperationException extends FileServerException {

  public InvalidOperationException() {
    super();
  }

  public InvalidOperationException(String message) {
    super(message);
  }

  public InvalidOperationException(String message, Throwable cause) {
    super(message, cause);
  }

  public InvalidOperationException(Throwable cause) {
    super(cause);
  }
}
