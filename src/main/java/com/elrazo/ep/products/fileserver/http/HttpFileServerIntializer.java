/*
 * Checks the servlet context's startup parameters and copies them into shared singletons.
 * intialize reads the repository path, checks that it names an existing directory and stores it in
 * HttpFileServerConfig, then reads the admin username and password and passes each to
 * UserManagement. The checks run in that order and stop at the first failure with
 * HttpFileSeverInitializationFailedException, so a failed call can leave the path and username
 * already stored. Progress messages go to the startup logger at fatal level.
 */
package com.elrazo.ep.products.fileserver.http;

import com.elrazo.ep.products.fileserver.exception.HttpFileSeverInitializationFailedException;
import com.elrazo.ep.products.fileserver.log.FileServerLogger;
import com.elrazo.ep.products.fileserver.usermanagement.UserManagement;

import java.io.File;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

public class HttpFileServerIntializer {
  private static HttpFileServerIntializer instance;
  private Logger startupLogger;

  private HttpFileServerIntializer() {
    startupLogger = FileServerLogger.getStartupLogger(getClass());
  }

  public static synchronized HttpFileServerIntializer getInstance() {
    if (instance == null) {
      instance = new HttpFileServerIntializer();
    }
    return instance;
  }

  /**
   * getInitParameter returns null for an absent parameter; each null check below treats that the
   * same as a blank value such as "  ".
   */
  public void intialize(ServletContext context) throws HttpFileSeverInitializationFailedException {
    startupLogger.fatal("Intializing HttpFileServer Application");
    startupLogger.fatal("Reading File Reository Path from web.xml.");
    String fileRepositoryPath = context
        .getInitParameter(HttpFileServerConfig.FILE_REPOSITORY_KEY);
    startupLogger.debug("File Reository Path : " + fileRepositoryPath);

    if (fileRepositoryPath == null || fileRepositoryPath.trim().equals("")) {
      throw new HttpFileSeverInitializationFailedException(new StringBuffer().append("[").append(
              HttpFileServerConfig.FILE_REPOSITORY_KEY).append("] not specified in web.xml.")
          .toString());
    }

    File repositoryDir = new File(fileRepositoryPath);
    // A path that exists but names a regular file is rejected too, since isDirectory is false for
    // it.
    if (!repositoryDir.exists() || !repositoryDir.isDirectory()) {
      throw new HttpFileSeverInitializationFailedException(new StringBuffer().append(
              "File Repository Path [").append(fileRepositoryPath).append("] not ").append("found.")
          .toString());
    }

    // The path is stored only after both checks pass, so this method never hands
    // HttpFileServerConfig a blank path or one that is not a directory.
    HttpFileServerConfig config = HttpFileServerConfig.getInstance();
    config.setFileRepositoryPath(fileRepositoryPath);
    UserManagement usm = UserManagement.getInstance();

    startupLogger.fatal("Reading admin username from web.xml.");
    String adminUsername = context
        .getInitParameter("HTTP_FILESERVER_USERNAME");

    startupLogger.debug(new StringBuffer().append("Admin username: ").append(adminUsername)
        .toString());

    if (adminUsername == null || adminUsername.trim().equals("")) {
      throw new HttpFileSeverInitializationFailedException(new StringBuffer().append("[").append(
              "HTTP_FILESERVER_USERNAME").append("] not specified in")
          .append(" web.xml.").toString());
    }
    // Stored as read, including any surrounding spaces; trim is used only for the blank test.
    usm.setAdminUsername(adminUsername);

    startupLogger.fatal("Reading admin password from web.xml.");
    String adminPassword = context
        .getInitParameter("HTTP_FILESERVER_PASSWORD");

    // The password itself is not logged; only the fact that it was read is.
    startupLogger.debug("Admin password: Read successfully.");

    if (adminPassword == null || adminPassword.trim().equals("")) {
      throw new HttpFileSeverInitializationFailedException(new StringBuffer().append("[").append(
              "HTTP_FILESERVER_PASSWORD").append("] not specified in")
          .append(" web.xml.").toString());
    }
    usm.setAdminPassword(adminPassword);

    startupLogger.fatal("HttpFileServer intialization completed successfully.");
  }
}
