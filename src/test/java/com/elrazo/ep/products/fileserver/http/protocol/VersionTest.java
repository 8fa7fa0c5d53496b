/*
 * Redirects standard output while Version.main runs, restoring it even if main throws, then checks
 * that the printed text holds version 1.0.0 and a build date in yyyy-mm-dd form.
 */
package com.elrazo.ep.products.fileserver.http.protocol;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class VersionTest {
  @Test
  public void mainPrintsVersionAndBuildDate() {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed));
    try {
      Version.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    String text = printed.toString();
    assertTrue(text, text.contains("Http FileServer Protocol Version: 1.0.0"));
    assertTrue(text, text.matches("(?s).*Build Date: \\d{4}-\\d{2}-\\d{2}.*"));
  }
}
