/*
 * Checked exception type that adds no state or behaviour; its constructors only pass message and
 * cause on to FileServerException.
 */
package com.elrazo.ep.products.fileserver.exception;

public class FileTransferException extends FileServerException {

  public FileTransferException() {
    super();
  }

  public FileTransferException(String message) {
    super(message);
  }

  public FileTransferException(String message, Throwable cause) {
    super(message, cause);
  }

  public FileTransferException(Throwable cause) {
    super(cause);
  }

}
