/*
 * Turns the parameters of one servlet request into a validated command for HttpFileServer.
 * Construction first logs every incoming parameter with the password masked, then parses. The
 * action is read and checked against the supported operations, the username is required for all of
 * them, and the action decides which further parameter is required. Missing, empty or unsupported
 * values throw from the constructor, so any instance that exists has passed validation. Getters
 * expose the parsed values, and a parameter the action does not need stays null.
 */
package com.elrazo.ep.products.fileserver.http;

import com.elrazo.ep.products.fileserver.exception.InSufficientArgumentException;
import com.elrazo.ep.products.fileserver.exception.InvalidOperationException;
import com.elrazo.ep.products.fileserver.http.protocol.HttpFileServerProtocol;
import com.elrazo.ep.products.fileserver.http.protocol.HttpFileServerRequestParameters;
import com.elrazo.ep.products.fileserver.log.FileServerLogger;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class HttpFileServerRequest implements HttpFileServerProtocol,
    HttpFileServerRequestParameters {
  private Logger debugLogger;
  private HttpServletRequest request;
  private String action;
  private String username;
  private String password;
  private String filePath;
  private long reqId;

  /**
   * Uses the current time in milliseconds as the request id when the caller supplies none.
   */
  public HttpFileServerRequest(HttpServletRequest request) throws InSufficientArgumentException,
      InvalidOperationException {
    this(System.currentTimeMillis(), request);
  }

  public HttpFileServerRequest(long reqId, HttpServletRequest request)
      throws InSufficientArgumentException, InvalidOperationException {
    debugLogger = FileServerLogger.getDegugLogger(getClass());
    this.reqId = reqId;
    this.request = request;
    // Logging comes before parsing so the raw parameters appear in the log even when parsing then
    // throws.
    debugRequest();
    parse();
  }

  public long getReqId() {
    return reqId;
  }

  /**
   * action is parsed first because it picks the branch below, and username next because every
   * action needs it. So a DISCONNECT_USER request needs only action and username, CONNECT_USER
   * also needs password, and the other six operations need filePath.
   */
  private void parse() throws InSufficientArgumentException, InvalidOperationException {
    FileServerLogger.logDebug(debugLogger, reqId, "----------------------------------");
    FileServerLogger.logDebug(debugLogger, reqId, "Parsing request parameters started.");

    parseActionParam();
    parseUsernameParam();

    // equalsIgnoreCase matches the check in validateOperation, so any action that passed it
    // reaches one of these branches.
    if (action.equalsIgnoreCase(CONNECT_USER)) {
      parseAuthenticationRequest();
    } else if (action.equalsIgnoreCase(DISCONNECT_USER)) {
      //Do nothing
    } else if (action.equalsIgnoreCase(GET)) {
      parseGetRequest();
    } else if (action.equalsIgnoreCase(PUT)) {
      parsePutRequest();
    } else if (action.equalsIgnoreCase(MK_DIR)) {
      parseMkDirRequest();
    } else if (action.equalsIgnoreCase(LIST)) {
      parseListRequest();
    } else if (action.equalsIgnoreCase(LIST_FILES)) {
      parseListFilesRequest();
    } else if (action.equalsIgnoreCase(EXISTS)) {
      parseExistsRequest();
    }
    FileServerLogger.logDebug(debugLogger, reqId, "Parsing request parameters finished.");
    FileServerLogger.logDebug(debugLogger, reqId, "------------------------------------");
  }

  private void parseMkDirRequest() throws InSufficientArgumentException {
    parseFilePathParam();
  }

  private void parsePutRequest() throws InSufficientArgumentException {
    parseFilePathParam();
  }

  private void parseGetRequest() throws InSufficientArgumentException {
    parseFilePathParam();
  }

  private void parseAuthenticationRequest() throws InSufficientArgumentException {
    parsePasswordParam();
  }

  private void parseListRequest() throws InSufficientArgumentException {
    parseFilePathParam();
  }

  private void parseListFilesRequest() throws InSufficientArgumentException {
    parseFilePathParam();
  }

  private void parseExistsRequest() throws InSufficientArgumentException {
    parseFilePathParam();
  }

  /**
   * Case-insensitive membership test over the eight supported operations; e.g. get and GET both
   * pass.
   */
  private boolean validateOperation(String operation) {
    return (operation.equalsIgnoreCase(CONNECT_USER) || operation
        .equalsIgnoreCase(DISCONNECT_USER) || operation.equalsIgnoreCase(GET)
        || operation.equalsIgnoreCase(PUT) || operation.equalsIgnoreCase(MK_DIR)
        || operation.equalsIgnoreCase(LIST) || operation.equalsIgnoreCase(LIST_FILES) || operation
        .equalsIgnoreCase(EXISTS));
  }

  private void parseActionParam() throws InSufficientArgumentException, InvalidOperationException {
    action = request.getParameter(ACTION);
    // An empty value is treated the same as an absent one, and both throw before validation.
    if (action == null || action.equals("")) {
      throw new InSufficientArgumentException("Argument [action] is not specified");
    }

    if (!validateOperation(action)) {
      throw new InvalidOperationException(new StringBuffer().append("Operation [").append(action)
          .append("] is ").append("not supported").toString());
    }
    FileServerLogger.logDebug(debugLogger, reqId, new StringBuffer().append("action = ").append(
        action).toString());
  }

  private void parseUsernameParam() throws InSufficientArgumentException {
    username = request.getParameter(USERNAME);
    if (username == null || username.equals("")) {
      throw new InSufficientArgumentException("Argument [username] is not specified");
    }
    FileServerLogger.logDebug(debugLogger, reqId, new StringBuffer().append("username = ").append(
        username).toString());
  }

  private void parsePasswordParam() throws InSufficientArgumentException {
    password = request.getParameter(PASSWORD);
    if (password == null || password.equals("")) {
      throw new InSufficientArgumentException("Argument [password] is not specified");
    }
    FileServerLogger.logDebug(debugLogger, reqId, "password = [Not displayed]");
  }

  /**
   * Stores the client path unchanged; containment in the repository is checked later by
   * HttpFileServer, not here.
   */
  private void parseFilePathParam() throws InSufficientArgumentException {
    filePath = request.getParameter(FILEPATH);
    if (filePath == null || filePath.equals("")) {
      throw new InSufficientArgumentException("Argument [filePath] is not specified");
    }
    FileServerLogger.logDebug(debugLogger, reqId, new StringBuffer().append("filePath = ").append(
        filePath).toString());
  }

  private void debugRequest() {
    // Raw Enumeration from the servlet API whose elements are parameter-name Strings, hence the
    // cast below.
    Enumeration e = request.getParameterNames();
    FileServerLogger
        .logDebug(debugLogger, reqId,
            "---------------------------------------------------------------");
    FileServerLogger.logDebug(debugLogger, reqId,
        "Original Request Parameter received from Http FileServer Client");
    String key;
    String value;
    while (e.hasMoreElements()) {
      key = (String) e.nextElement();
      // getParameter yields only the first value of a repeated parameter, so any extra values are
      // not logged.
      value = request.getParameter(key);
      // The name match ignores case, so the password value is masked however the client
      // capitalizes the parameter name.
      if (key.equalsIgnoreCase(PASSWORD)) {
        FileServerLogger.logDebug(debugLogger, reqId, new StringBuffer().append("[").append(key)
            .append(" = ").append("[Not displayed]").append(" ]").toString());
      } else {
        FileServerLogger.logDebug(debugLogger, reqId, new StringBuffer().append("[").append(key)
            .append(" = ").append(value).append("]").toString());
      }
    }
    FileServerLogger
        .logDebug(debugLogger, reqId,
            "---------------------------------------------------------------");
  }

  /**
   * Returned exactly as the client sent it, so get stays lowercase; comparisons against it need to
   * ignore case.
   */
  public String getAction() {
    return action;
  }

  public String getFilePath() {
    return filePath;
  }

  public String getPassword() {
    return password;
  }

  public String getUsername() {
    return username;
  }
}
