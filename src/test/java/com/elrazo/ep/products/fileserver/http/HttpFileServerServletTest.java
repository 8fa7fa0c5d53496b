/*
 * Runs the web app from src/main/webapp in an embedded Jetty server on localhost, with its
 * repository pointed at a temporary folder, and checks each action through real HTTP requests. One
 * server is started before all tests and shared by them, so files and connected users carry over
 * between tests; each test that needs a session calls connect first rather than relying on test
 * order. Answers are matched as text by their Code element, not parsed.
 */
package com.elrazo.ep.products.fileserver.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HttpFileServerServletTest {
  @ClassRule
  public static TemporaryFolder repository = new TemporaryFolder();
  @ClassRule
  public static TemporaryFolder outside = new TemporaryFolder();
  private static Server server;
  private static String url;

  @BeforeClass
  public static void startServer() throws Exception {
    server = start(repository.getRoot().getPath());
    // The connector is given no port, so it binds a free one, and getLocalPort reads it after
    // start. The prefix ends in "username=", so every query starts with the user name, as in
    // "admin&action=LIST".
    url = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort()
        + "/HttpFileServer?username=";
  }

  @AfterClass
  public static void stopServer() throws Exception {
    server.stop();
  }

  /** Starts the web app from the real web.xml, its repository folder set to the given path. */
  private static Server start(final String repositoryPath) throws Exception {
    Server jetty = new Server();
    ServerConnector connector = new ServerConnector(jetty);
    connector.setHost("localhost");
    jetty.addConnector(connector);
    // The resource base is relative to the working directory, so the tests must run from the
    // project root.
    final WebAppContext context = new WebAppContext("src/main/webapp", "/");
    // Without this, a failing servlet would leave the context unavailable while start returned
    // normally; startupFailsWhenTheRepositoryIsMissing needs the exception.
    context.setThrowUnavailableOnStartupException(true);
    context.addEventListener(new ServletContextListener() {
      public void contextInitialized(ServletContextEvent event) {
        // The listener runs before the servlets are initialised, so this value replaces the
        // repository path from web.xml in time for startup.
        context.getInitParams().put(HttpFileServerConfig.FILE_REPOSITORY_KEY, repositoryPath);
      }

      public void contextDestroyed(ServletContextEvent event) {
      }
    });
    jetty.setHandler(context);
    try {
      jetty.start();
    } catch (Exception e) {
      // Stopping on failure frees the bound port before the exception is rethrown.
      jetty.stop();
      throw e;
    }
    return jetty;
  }

  /**
   * Setting doOutput makes HttpURLConnection send a POST carrying the body. getInputStream throws
   * on an HTTP error status, so every error code these tests expect must arrive in a normal
   * response body.
   */
  private static byte[] call(String query, byte[] body) throws Exception {
    HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
    if (body != null) {
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/octet-stream");
      try (OutputStream out = connection.getOutputStream()) {
        out.write(body);
      }
    }
    ByteArrayOutputStream read = new ByteArrayOutputStream();
    try (InputStream in = connection.getInputStream()) {
      in.transferTo(read);
    }
    return read.toByteArray();
  }

  private static String text(String query) throws Exception {
    return new String(call(query, null), StandardCharsets.UTF_8);
  }

  private static String put(String filePath, byte[] bytes) throws Exception {
    return new String(call("admin&action=PUT&filePath=" + filePath, bytes), StandardCharsets.UTF_8);
  }

  private static void assertCode(String code, String answer) {
    assertTrue(answer, answer.contains("<Code>" + code + "</Code>"));
  }

  private static void connect() throws Exception {
    assertCode("SUCCESS", text("admin&action=CONNECT_USER&password=admin"));
  }

  @Test
  public void connectUserChecksThePassword() throws Exception {
    connect();
    assertCode("USER_UNAUTHORIZED", text("admin&action=CONNECT_USER&password=wrong"));
  }

  @Test
  public void disconnectedUserIsNotConnected() throws Exception {
    connect();
    assertCode("SUCCESS", text("admin&action=DISCONNECT_USER"));
    assertCode("USER_NOT_CONNECTED", text("admin&action=LIST&filePath=."));
  }

  @Test
  public void putThenGetGivesBackTheBytes() throws Exception {
    connect();
    byte[] bytes = {0, 1, 2, (byte) 255, 10, 13};
    assertCode("SUCCESS", put("data.bin", bytes));
    assertArrayEquals(bytes, call("admin&action=GET&filePath=data.bin", null));
  }

  @Test
  public void mkDirThenListShowsTheEntries() throws Exception {
    connect();
    assertCode("SUCCESS", text("admin&action=MK_DIR&filePath=docs/sub"));
    put("docs/a.txt", "abc".getBytes(StandardCharsets.UTF_8));
    // %26%22 decodes to & and ", giving the file name x&"y.txt; the answers must escape it as
    // x&amp;&quot;y.txt.
    put("docs/x%26%22y.txt", new byte[0]);
    String list = text("admin&action=LIST&filePath=docs");
    assertTrue(list, list.contains("<File name=\"sub\" />") && list.contains("<File name=\"a.txt\" />"));
    assertTrue(list, list.contains("<File name=\"x&amp;&quot;y.txt\" />"));
    String files = text("admin&action=LIST_FILES&filePath=docs");
    assertTrue(files, files.contains("<File name=\"a.txt\" ><Attr name=\"length\" value=\"3\" />"
        + "<Attr name=\"isFile\" value=\"true\" /></File>"));
    assertTrue(files, files.contains("<File name=\"sub\" >") && files.contains("value=\"false\""));
    assertTrue(files, files.contains("<File name=\"x&amp;&quot;y.txt\" >"));
    String exists = text("admin&action=EXISTS&filePath=docs/x%26%22y.txt");
    assertTrue(exists, exists.contains("<Message>docs/x&amp;&quot;y.txt</Message>"));
  }

  @Test
  public void existsTellsPresentFromMissing() throws Exception {
    connect();
    // The file is made directly on disk, bypassing the server, so EXISTS is checked against the
    // real folder.
    new File(repository.getRoot(), "here.txt").createNewFile();
    assertCode("SUCCESS", text("admin&action=EXISTS&filePath=here.txt"));
    assertCode("FILE_NOT_FOUND", text("admin&action=EXISTS&filePath=missing.txt"));
  }

  @Test
  public void pathsOutsideTheRepositoryAreRefused() throws Exception {
    connect();
    outside.newFile("secret.txt");
    // Both temporary folders are created in the same system temp directory, so "../" plus the
    // sibling's name climbs out of the repository into the other folder.
    String path = "../" + outside.getRoot().getName();
    assertCode("FILE_NOT_FOUND", text("admin&action=GET&filePath=" + path + "/secret.txt"));
    assertCode("FILE_NOT_FOUND", text("admin&action=EXISTS&filePath=" + path + "/secret.txt"));
    assertCode("INCORRECT_PATH", text("admin&action=LIST&filePath=" + path));
    assertCode("INCORRECT_PATH", text("admin&action=LIST_FILES&filePath=" + path));
    assertCode("INCORRECT_PATH", put(path + "/put.txt", new byte[] {1}));
    assertCode("FAIL", text("admin&action=MK_DIR&filePath=" + path + "/made"));
    // Only the file made by this test may exist afterwards, so neither PUT nor MK_DIR wrote
    // outside.
    assertArrayEquals(new String[] {"secret.txt"}, outside.getRoot().list());
    // The refusals must not have broken the session or the server.
    assertCode("SUCCESS", text("admin&action=LIST&filePath=."));
  }

  @Test
  public void startupFailsWhenTheRepositoryIsMissing() throws Exception {
    try {
      // fail throws an AssertionError, which is not an Exception, so it escapes the catch below
      // and fails the test.
      start(new File(repository.getRoot(), "missing").getPath()).stop();
      fail("started without a repository folder");
    } catch (Exception e) {
      assertTrue(String.valueOf(e.getMessage()), String.valueOf(e.getMessage()).contains("not found"));
    }
  }

  @Test
  public void errorsAnswerWithTheirCodes() throws Exception {
    connect();
    // DELETE is not among the accepted actions.
    assertCode("INVALID_ACTION", text("admin&action=DELETE&filePath=x"));
    assertCode("INSUFFICIENT_PARAMETER", text("admin&action=GET"));
    assertCode("INSUFFICIENT_PARAMETER", text("admin&action=CONNECT_USER"));
    // No test ever connects guest, so the shared server has no session for it.
    assertCode("USER_NOT_CONNECTED", text("guest&action=LIST&filePath=."));
    assertCode("FILE_NOT_FOUND", text("admin&action=GET&filePath=none.bin"));
    // "." names the repository folder itself; GET of a folder is expected to report
    // FILE_NOT_FOUND.
    assertCode("FILE_NOT_FOUND", text("admin&action=GET&filePath=."));
    // PUT does not create missing parent folders.
    assertCode("INCORRECT_PATH", put("nodir/a.txt", new byte[] {1}));
  }
}
