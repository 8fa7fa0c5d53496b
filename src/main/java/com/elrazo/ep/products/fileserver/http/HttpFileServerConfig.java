/*
 * Lazily created single holder for the file repository path, filled by HttpFileServerIntializer at
 * startup for later reads through getInstance.
 */
package com.elrazo.ep.products.fileserver.http;

public class HttpFileServerConfig {
  /**
   * Stays null until HttpFileServerIntializer stores a checked path.
   */
  private String fileRepositoryPath;
  private static HttpFileServerConfig instance;
  public static final String FILE_REPOSITORY_KEY = "FILE_REPOSITROY";
  public static final String HTTP_FILESERVER_LOG4J_PATH = "HTTP_FILESERVER_LOG4J_PATH";

  private HttpFileServerConfig() {
  }

  /**
   * Synchronized so concurrent first calls cannot create two instances.
   */
  public static synchronized HttpFileServerConfig getInstance() {
    if (instance == null) {
      instance = new HttpFileServerConfig();
    }
    return instance;
  }

  public String getFileRepositoryPath() {
    return fileRepositoryPath;
  }

  public void setFileRepositoryPath(String fileRepositoryPath) {
    this.fileRepositoryPath = fileRepositoryPath;
  }
}
