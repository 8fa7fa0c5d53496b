/*
 * Base exception of this package; extending ServletException lets any subclass be thrown from
 * servlet methods that declare ServletException.
 */
package com.elrazo.ep.products.fileserver.exception;

import javax.servlet.ServletException;

public class FileServerException extends ServletException {
  public FileServerException() {
    super();
  }

  public FileServerException(String s) {
    super(s);
  }

  public FileServerException(String s, Throwable ex) {
    super(s, ex);
  }

  public FileServerException(Throwable ex) {
    super(ex);
  }
}
