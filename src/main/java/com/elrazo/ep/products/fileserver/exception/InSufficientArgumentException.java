/*
 * Checked exception type with no fields of its own; all four constructors delegate to
 * FileServerException, making it catchable as a ServletException.
 */
package com.elrazo.ep.products.fileserver.exception;

public class InSufficientArgumentException extends FileServerException {

  public InSufficientArgumentException() {
    super();
  }

  public InSufficientArgumentException(String message) {
    super(message);
  }

  public InSufficientArgumentException(String message, Throwable cause) {
    super(message, cause);
  }

  public InSufficientArgumentException(Throwable cause) {
    super(cause);
  }
}
