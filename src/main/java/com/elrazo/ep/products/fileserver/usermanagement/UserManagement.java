/*
 * Keeps one shared admin username and password, set through the setters, and checks login pairs
 * against them.
 */
package com.elrazo.ep.products.fileserver.usermanagement;

public class UserManagement {
  private String adminUsername;
  private String adminPassword;
  private static UserManagement instance;

  private UserManagement() {
  }

  /**
   * Synchronized so concurrent first calls create only one instance.
   */
  public static synchronized UserManagement getInstance() {
    if (instance == null) {
      instance = new UserManagement();
    }
    return instance;
  }

  public void setAdminUsername(String adminUsername) {
    this.adminUsername = adminUsername;
  }

  public void setAdminPassword(String adminPassword) {
    this.adminPassword = adminPassword;
  }

  public boolean isValidUser(String username, String password) {
    // Throws NullPointerException if the username was never set, or if the password was never set
    // and the username matches; null arguments just yield false.
    return adminUsername.equals(username) && adminPassword.equals(password);
  }
}
