/*
 * Prints the protocol version and build date to standard output, one labelled line each, when run
 * as a program.
 */
package com.elrazo.ep.products.fileserver.http.protocol;

public class Version {
  private static final String VERSION = "1.0.0";
  private static final String BUILD_DATE = "@BUILD_DATE@";

  public static void main(String args[]) {
    System.out.println("Http FileServer Protocol Version: " + VERSION);
    System.out.println("Http FileServer Protocol Build Date: " + BUILD_DATE);
  }
}
