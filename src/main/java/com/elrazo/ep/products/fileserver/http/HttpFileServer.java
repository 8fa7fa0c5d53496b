/*
 * Carries out one already-parsed file-server request against a directory tree rooted at the
 * configured repository path. Each file operation appends the client's filePath to the repository
 * path and uses isInRepository to check that the normalized result stays inside the repository. It
 * then acts on the file system and reports the outcome through HttpFileServerResponder. connect
 * and disconnect add and remove a ServletContext attribute keyed by the username, so that state is
 * shared across requests in the web application. Downloads and uploads stream bytes in 4 KB blocks
 * and wrap I/O errors in FileTransferException, while validation failures are answered with status
 * responses rather than thrown.
 */
package com.elrazo.ep.products.fileserver.http;

import com.elrazo.ep.products.fileserver.exception.FileTransferException;
import com.elrazo.ep.products.fileserver.http.protocol.HttpFileServerProtocol;
import com.elrazo.ep.products.fileserver.log.FileServerLogger;
import com.elrazo.ep.products.fileserver.usermanagement.UserManagement;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class HttpFileServer implements HttpFileServerProtocol {
  private Logger debugLogger;
  /**
   * Repository root from HttpFileServerConfig with File.separator appended, so every operation
   * builds its full path by plain concatenation.
   */
  private String fileRepositoryPath;
  private HttpFileServerRequest fileServerRequest;
  /**
   * Request id that tags every log line and is passed to each status response; it is taken from
   * the parsed request so that parsing and serving logs share one id.
   */
  private long reqId;

  /**
   * Binds the server to one parsed request; every operation reads its path or credentials from
   * that request, so an instance serves only that request.
   */
  public HttpFileServer(HttpFileServerRequest request) {
    debugLogger = FileServerLogger.getDegugLogger(getClass());
    reqId = System.currentTimeMillis();
    fileServerRequest = request;
    reqId = request.getReqId();
    HttpFileServerConfig config = HttpFileServerConfig.getInstance();
    String psep = File.separator;
    // E.g. a configured path /data/repo becomes /data/repo/, and a filePath docs/a.txt then
    // resolves to /data/repo/docs/a.txt.
    fileRepositoryPath = new StringBuffer().append(config.getFileRepositoryPath()).append(psep)
        .toString();
  }

  /**
   * Checks the request's username and password against UserManagement; only on success is the
   * username stored as a ServletContext attribute, with the name as both key and value, which
   * disconnect later removes.
   */
  public void connect(ServletContext context, HttpServletResponse response) {
    String username = fileServerRequest.getUsername();
    String password = fileServerRequest.getPassword();

    // The password is replaced by a placeholder so it is not written to the log here.
    FileServerLogger.logDebug(debugLogger, reqId, new StringBuffer().append(
            "Connecting user to " + "HttpFileServer using Username = ").append(username).append(
            " & Password = ").append("[Not displayed]").toString());

    boolean valid = UserManagement.getInstance().isValidUser(username, password);

    if (valid) {
      FileServerLogger.logDebug(debugLogger, reqId, new StringBuffer().append("User ").append(
              username).append(" is authenticated successfully. Sending ").append(SUCCESS).append(
              " ").append("response to Client.").toString());
      context.setAttribute(username, username);
      sendResponse(SUCCESS, response, null);
    } else {
      FileServerLogger.logWarn(debugLogger, reqId, new StringBuffer().append(
              "Authentication failed for User ").append(username).append(". Sending ").append(
              USER_UNAUTHORIZED).append(" response to Client.").toString());
      // Failure leaves the context untouched and answers USER_UNAUTHORIZED with a fixed message.
      sendResponse(USER_UNAUTHORIZED, response, "Wrong credentials.");
    }
  }

  /**
   * Streams the file only when it lies inside the repository and is a regular file; a directory, a
   * missing path or a path outside the repository all get FILE_NOT_FOUND.
   */
  public void sendFile(HttpServletResponse response) throws FileTransferException {
    String filePath = fileServerRequest.getFilePath();
    String fullPath = new StringBuffer().append(fileRepositoryPath).append(filePath).toString();
    File file = new File(fullPath);
    if (!isInRepository(file) || !file.isFile()) {
      FileServerLogger.logError(debugLogger, reqId, new StringBuffer().append("File [").append(
              fullPath).append("] not found on the FileServer. ").append("Sending [").append(
              FILE_NOT_FOUND).append("] response to ").append("the client.")
          .toString());
      sendResponse(FILE_NOT_FOUND, response, new StringBuffer().append(
              "File not found [").append(filePath).append("]").toString());
      return;
    }

    FileServerLogger.logDebug(debugLogger, reqId, new StringBuffer().append("File [").append(
            fullPath).append("] found on FileServer. Sending to the client.").toString());

    // The header must be added before the body is streamed, because once the output is committed
    // further header changes are ignored.
    response.addHeader(SUCCESS, SUCCESS);
    sendFile(file, response);
  }

  /**
   * Marks the body as a binary attachment named after the file, then copies the file to the
   * servlet output.
   */
  private void sendFile(File file, HttpServletResponse response) throws FileTransferException {
    try {
      OutputStream out;
      response.setContentType("application/octet-stream");
      response.setHeader("Content-Disposition", new StringBuffer().append("attachment;filename=\"")
          .append(file.getName()).append("\"").toString());
      out = response.getOutputStream();
      byte buf[] = new byte[1024 * 4];
      BufferedInputStream bin = new BufferedInputStream(new FileInputStream(file));
      int read = 0;
      // read returns -1 at end of file and may return fewer than 4096 bytes, so only the first
      // read bytes of buf are written each pass; e.g. a 10000-byte file goes out as 4096, 4096 and
      // 1808 bytes.
      while ((read = bin.read(buf, 0, 1024 * 4)) != -1) {
        out.write(buf, 0, read);
      }
      bin.close();
      out.flush();
      out.close();
    } catch (IOException ioEx) {
      // An I/O failure while reading or writing reaches the caller as FileTransferException; no
      // status response is sent from here.
      throw new FileTransferException(ioEx);
    }
  }

  /**
   * The target must be inside the repository and its parent directory must already exist, since no
   * directories are created here; a missing parent has to be made with mkDir beforehand. SUCCESS
   * is sent only after the body is fully written, because an exception from the copy skips it.
   */
  public void receiveFile(HttpServletRequest request, HttpServletResponse response)
      throws FileTransferException {
    String filePath = fileServerRequest.getFilePath();
    String fullPath = new StringBuffer().append(fileRepositoryPath).append(filePath).toString();
    File file = new File(fullPath);

    String dirPath = file.getParent();
    File dir = new File(dirPath);
    if (!isInRepository(file) || !dir.exists()) {
      FileServerLogger.logError(debugLogger, reqId, new StringBuffer().append("Directory [").append(
              dirPath).append("] is not valid directory on the FileServer. ").append("Sending [")
          .append(INCORRECT_PATH).append("] response to the client.").toString());

      sendResponse(INCORRECT_PATH, response, new StringBuffer().append(
              " Invalid path [").append(dirPath).append("]").toString());
      return;
    }

    FileServerLogger.logDebug(debugLogger, reqId, new StringBuffer().append("Receiving file [")
        .append(file.getAbsolutePath()).append("] on FileServer. Sending [").append(SUCCESS).append(
            "] reponse to the client.").toString());
    receiveFile(request, file);
    sendResponse(SUCCESS, response, null);
  }

  private void receiveFile(HttpServletRequest request, File file) throws FileTransferException {
    try {
      ServletInputStream in = request.getInputStream();
      BufferedInputStream bin = new BufferedInputStream(in);
      byte buf[] = new byte[1024 * 4];
      // FileOutputStream creates the file or truncates an existing one, so an upload to an
      // existing path replaces its contents.
      FileOutputStream fout = new FileOutputStream(file);
      int read = 0;
      // Copies the request body until end of stream, writing only the bytes each read returned.
      while ((read = bin.read(buf, 0, 1024 * 4)) != -1) {
        fout.write(buf, 0, read);
      }
      bin.close();
      fout.close();
    } catch (FileNotFoundException fex) {
      throw new FileTransferException(fex);
    } catch (IOException ioEx) {
      throw new FileTransferException(ioEx);
    }
  }

  /**
   * result starts as the repository check, so an existing directory also yields SUCCESS. E.g. a
   * missing docs/new leads to mkdirs returning true and SUCCESS; an existing docs skips mkdirs and
   * keeps result true, giving SUCCESS; ../x leaves result false, giving FAIL.
   */
  public void mkDir(HttpServletResponse response) {
    String filePath = fileServerRequest.getFilePath();
    String fullPath = new StringBuffer().append(fileRepositoryPath).append(filePath).toString();

    File dir = new File(fullPath);
    boolean result = isInRepository(dir);
    if (result && !dir.exists()) {
      FileServerLogger.logDebug(debugLogger, reqId, new StringBuffer().append("Directory [")
          .append(fullPath).append("] does not exists on FileServer. ").append(
              "Creating this direcory. ").toString());
      result = dir.mkdirs();
    }
    if (result) {
      FileServerLogger.logDebug(debugLogger, reqId, new StringBuffer().append("Directory [")
          .append(fullPath).append("] created successfully on FileServer. ").append("Sending [")
          .append(SUCCESS).append("] response to client.").toString());
      // On success the requested filePath is echoed back as the message.
      sendResponse(SUCCESS, response, filePath);
    } else {
      FileServerLogger.logError(debugLogger, reqId, new StringBuffer().append("Directory [")
          .append(fullPath).append("] creation failed on FileServer. ").append("Sending [").append(
              FAIL).append("] response to client.").toString());
      sendResponse(FAIL, response, new StringBuffer().append(
              "FileServer is unable to create directory [").append(filePath).append("]").toString());
    }
  }

  /**
   * Replies with the bare entry names of a directory; anything that is not a directory inside the
   * repository gets INCORRECT_PATH.
   */
  public void list(HttpServletResponse response) {
    String filePath = fileServerRequest.getFilePath();
    String fullPath = new StringBuffer().append(fileRepositoryPath).append(filePath).toString();

    File file = new File(fullPath);

    if (isInRepository(file) && file.exists() && file.isDirectory()) {
      FileServerLogger.logDebug(debugLogger, reqId, new StringBuffer().append("Directory [")
          .append(filePath).append(
              "] is a valid directory on FileServer. " + "Sending [").append(SUCCESS).append(
              "] response with filename list to the client.").toString());
      new HttpFileServerResponder(response, SUCCESS, file.list()).sendResponse();
    } else {
      FileServerLogger.logError(debugLogger, reqId, new StringBuffer().append("Directory [")
          .append(filePath).append("] is not a valid on FileServer. ").append("Sending [").append(
              INCORRECT_PATH).append("] response to the client.").toString());
      sendResponse(INCORRECT_PATH, response, new StringBuffer().append(" Invalid path [").append(
              filePath).append("]").toString());
    }
  }

  public void listFiles(HttpServletResponse response) {
    String filePath = fileServerRequest.getFilePath();
    String fullPath = new StringBuffer().append(fileRepositoryPath).append(filePath).toString();

    File file = new File(fullPath);

    if (isInRepository(file) && file.exists() && file.isDirectory()) {
      FileServerLogger.logDebug(debugLogger, reqId, new StringBuffer().append("Directory [")
          .append(filePath).append(
              "] is a valid directory on FileServer. " + "Sending [").append(SUCCESS).append(
              "] response with file attribute list to the client.").toString());
      // File.listFiles supplies File objects instead of names, which selects the
      // HttpFileServerResponder constructor taking File[].
      new HttpFileServerResponder(response, SUCCESS, file.listFiles()).sendResponse();
    } else {
      FileServerLogger.logError(debugLogger, reqId, new StringBuffer().append("Directory [")
          .append(filePath).append("] is not a valid on FileServer. ").append("Sending [").append(
              INCORRECT_PATH).append("] response to the client.").toString());
      sendResponse(INCORRECT_PATH, response, new StringBuffer().append(" Invalid path [").append(
              filePath).append("]").toString());
    }
  }

  /**
   * Both outcomes echo filePath back, and a path outside the repository is reported as
   * FILE_NOT_FOUND even if it exists.
   */
  public void exists(HttpServletResponse response) {
    String filePath = fileServerRequest.getFilePath();
    String fullPath = new StringBuffer().append(fileRepositoryPath).append(filePath).toString();

    File file = new File(fullPath);
    if (isInRepository(file) && file.exists()) {
      FileServerLogger.logDebug(debugLogger, reqId, new StringBuffer().append("File [").append(
              file.getAbsolutePath()).append("] exists on FileServer. Sending [").append(SUCCESS)
          .append("] response to the client.").toString());
      sendResponse(SUCCESS, response, filePath);
    } else {
      FileServerLogger.logDebug(debugLogger, reqId, new StringBuffer().append("File [").append(
              file.getAbsolutePath()).append("]  does not exists on FileServer. ").append("Sending [")
          .append(FILE_NOT_FOUND).append("] response to ").append("the client.").toString());
      sendResponse(FILE_NOT_FOUND, response, filePath);
    }
  }

  /**
   * Removes the username attribute that connect set; the reply is SUCCESS whether or not the user
   * was connected.
   */
  public void disconnect(ServletContext context, HttpServletResponse response) {
    String username = fileServerRequest.getUsername();
    // This local shadows the field but holds the same id, because the constructor copied the field
    // from this same request.
    long reqId = fileServerRequest.getReqId();
    FileServerLogger.logDebug(debugLogger, reqId, "Disconnecting user [" + username
        + "] from HttpFileServer.");
    if (context.getAttribute(username) != null) {
      context.removeAttribute(username);
    }
    FileServerLogger
        .logDebug(debugLogger, reqId, new StringBuffer().append("User [").append(username).append(
            "] disconnected successfully from HttpFileServer.").append(" Sending [").append(SUCCESS)
            .append("] response to the client.").toString());
    sendResponse(SUCCESS, response, null);
  }

  /**
   * Normalizing removes . and .. segments before comparing, and Path.startsWith compares whole
   * name elements, so /data/repo2 is not inside /data/repo. E.g. filePath ../etc/x gives
   * /data/repo/../etc/x, which normalizes to /data/etc/x and returns false.
   */
  private boolean isInRepository(File file) {
    return file.toPath().toAbsolutePath().normalize().startsWith(
        new File(fileRepositoryPath).toPath().toAbsolutePath().normalize());
  }

  /**
   * Single place that builds a status reply, tagging it with this request's id.
   */
  private void sendResponse(String status, HttpServletResponse response, String message) {
    new HttpFileServerResponder(response, status, message).sendResponse(reqId);
  }
}
