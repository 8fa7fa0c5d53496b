/*
 * Holds the element and attribute names for the server's response document, from its root element
 * through its code, message and file list.
 */
package com.elrazo.ep.products.fileserver.http.protocol;

public interface HttpFileServerResponseElements {
  String ROOT_ELE = "HTTPFileServerResponse";
  String CODE_ELE = "Code";
  String MESSAGE_ELE = "Message";
  String FILE_LIST_ELE = "File_List";
  String FILE_ELE = "File";
  String ATTR_ELE = "Attr";
  
  String NAME_ATTR = "name";
  String VALUE_ATTR = "value";

  String LENGTH_ELE = "length";
  String IS_FILE_ELE = "isFile";
}
