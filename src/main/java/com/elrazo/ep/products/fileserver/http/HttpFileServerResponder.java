package com.elrazo.ep.products.fileserver.http;

import com.elrazo.ep.products.fileserver.http.protocol.HttpFileServerResponseElements;
import com.elrazo.ep.products.fileserver.log.FileServerLogger;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * HttpFileServerResponder is class which writes desired response to
 * HttpServletResponse object.
 * 
 * 
 */
public class HttpFileServerResponder implements HttpFileServerResponseElements {

	private Logger debugLogger;

	private static final String XML_PRE_PROCESSOR = "<?xml version=\"1.0\"?>";
	private static final String NODE_START = "<";
	private static final String NODE_END_1 = ">";
	private static final String NODE_END_2 = "</";
	private static final String NODE_END_3 = "/>";
	private static final String QUOTE = "\"";
	private static final String SPACE = " ";
	private static final String EQUALS = "=";

	private HttpServletResponse response;
	private String responseCode;
	private String[] filenames;
	private File[] files;
	private String message;
	private StringBuffer buffer;

	/**
	 * reqId of this request. all log messages must be log with this id.
	 */
	private long reqId;

	/**
	 * 
	 * Initializes the log4j logger and sets the servlet response, the response
	 * code and the file names to list.
	 * 
	 */
	public HttpFileServerResponder(HttpServletResponse response,
			String responseCode, String[] filenames) {

		// Defaults to construction time in milliseconds until sendResponse(long) overwrites it.
		reqId = System.currentTimeMillis();
		// init logger
		debugLogger = FileServerLogger.getDegugLogger(getClass());

		this.response = response;
		this.responseCode = responseCode;
		this.filenames = filenames;
		buffer = new StringBuffer();
	}

	/**
	 * 
	 * Initializes the log4j logger and sets the servlet response, the response
	 * code and the files to list.
	 * 
	 */
	public HttpFileServerResponder(HttpServletResponse response,
			String responseCode, File[] files) {

		reqId = System.currentTimeMillis();
		// init logger
		debugLogger = FileServerLogger.getDegugLogger(getClass());

		this.response = response;
		this.responseCode = responseCode;
		this.files = files;
		buffer = new StringBuffer();
	}

	/**
	 * 
	 * Initializes the log4j logger and sets the servlet response, the response
	 * code and the message.
	 * 
	 */
	public HttpFileServerResponder(HttpServletResponse response,
			String responseCode, String message) {

		reqId = System.currentTimeMillis();
		// init logger
		debugLogger = FileServerLogger.getDegugLogger(getClass());

		this.response = response;
		this.responseCode = responseCode;
		this.message = message;
		buffer = new StringBuffer();
	}

	/**
	 * 
	 * Initializes the log4j logger and sets the servlet response and the
	 * response code.
	 * 
	 */
	public HttpFileServerResponder(HttpServletResponse response,
			String responseCode) {

		reqId = System.currentTimeMillis();
		// init logger
		debugLogger = FileServerLogger.getDegugLogger(getClass());

		this.response = response;
		this.responseCode = responseCode;
		buffer = new StringBuffer();
	}

	/**
	 * Builds the whole document in memory and writes it in one call. The shape is root > code,
	 * message > (escaped text | file list > file nodes). responseCode is appended without
	 * escaping.
	 */
	public void sendResponse() {
		try {
			
			buffer.append(XML_PRE_PROCESSOR);
			buffer.append(NODE_START);
			buffer.append(ROOT_ELE);
			buffer.append(NODE_END_1);

			buffer.append(NODE_START);
			buffer.append(CODE_ELE);
			buffer.append(NODE_END_1);
			buffer.append(responseCode);
			buffer.append(NODE_END_2);
			buffer.append(CODE_ELE);
			buffer.append(NODE_END_1);

			buffer.append(NODE_START);
			buffer.append(MESSAGE_ELE);
			buffer.append(NODE_END_1);
			
			// A non-null message takes precedence: filenames and files are then ignored and no
			// file list element is written. Only the message constructor sets message.
			if (message != null) {
				writeMessage();
			} else {
				buffer.append(NODE_START);
				buffer.append(FILE_LIST_ELE);
				buffer.append(NODE_END_1);

				// filenames is checked before files. With neither set, as after the code-only
				// constructor, an empty file list element is still written inside the message
				// element.
				if (filenames != null) {
					writeFileNames();
				} else if (files != null) {
					writesFilesAttribute();
				}
				buffer.append(NODE_END_2);
				buffer.append(FILE_LIST_ELE);
				buffer.append(NODE_END_1);
			}
			buffer.append(NODE_END_2);
			buffer.append(MESSAGE_ELE);
			buffer.append(NODE_END_1);

			buffer.append(NODE_END_2);
			buffer.append(ROOT_ELE);
			buffer.append(NODE_END_1);

			PrintWriter writer = response.getWriter();
			writer.write(buffer.toString());
			writer.close();
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
			FileServerLogger
					.logFatal(debugLogger, reqId,
							"IO Exception occured while sending response to the client.");

			FileServerLogger.logFatal(debugLogger, reqId, e
					.getLocalizedMessage(), e);

			FileServerLogger.logFatal(debugLogger, reqId,
					"Sending [INTERNAL_SERVER_ERROR] status to the client.");
			// Per the servlet API, this status only reaches the client if the response has not
			// already been committed.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * This method is called from HttpFileServerServlet.<br>
	 * This method will set reqId passed by servlet and call
	 * sendResponse().
	 * 
	 * @param reqId
	 */
	public void sendResponse(long reqId) {
		// Replaces the timestamp taken in the constructor, so this response's log lines carry the
		// servlet's request id.
		this.reqId = reqId;

		sendResponse();
	}

	/**
	 * This method loops on all Files to write and send parameters to list
	 * implementation.
	 */
	private void writesFilesAttribute() {
		for (int index = 0; index < files.length; index++) {
			writeFileNode(files[index]);
		}
	}

	/**
	 * This method loops on all file names(Strings) to write and send parameter
	 * to list implementation.
	 */
	private void writeFileNames() {
		for (int index = 0; index < filenames.length; index++) {
			writeFileNode(filenames[index]);
		}
	}

	/**
	 * Write Message here.
	 */
	private void writeMessage() {
		buffer.append(escape(message));
	}

	/**
	 * Write File node with its length and isFile attributes here.
	 * 
	 * @param file
	 */
	private void writeFileNode(File file) {

		// A File yields a file element with two attr children: its length in bytes and whether it
		// is a regular file. For example, a 1024-byte regular file gives value="1024" and
		// value="true". File.length() reports 0 for a path that does not exist.
		buffer.append(NODE_START);
		buffer.append(FILE_ELE);
		buffer.append(SPACE);
		buffer.append(NAME_ATTR);
		buffer.append(EQUALS);
		buffer.append(QUOTE);
		buffer.append(escape(file.getName()));
		buffer.append(QUOTE);
		buffer.append(SPACE);
		buffer.append(NODE_END_1);

		buffer.append(NODE_START);
		buffer.append(ATTR_ELE);
		buffer.append(SPACE);
		buffer.append(NAME_ATTR);
		buffer.append(EQUALS);
		buffer.append(QUOTE);
		buffer.append(LENGTH_ELE);
		buffer.append(QUOTE);
		buffer.append(SPACE);

		buffer.append(VALUE_ATTR);
		buffer.append(EQUALS);
		buffer.append(QUOTE);
		buffer.append(file.length());
		buffer.append(QUOTE);
		buffer.append(SPACE);
		buffer.append(NODE_END_3);

		buffer.append(NODE_START);
		buffer.append(ATTR_ELE);
		buffer.append(SPACE);
		buffer.append(NAME_ATTR);
		buffer.append(EQUALS);
		buffer.append(QUOTE);
		buffer.append(IS_FILE_ELE);
		buffer.append(QUOTE);
		buffer.append(SPACE);

		buffer.append(VALUE_ATTR);
		buffer.append(EQUALS);
		buffer.append(QUOTE);
		buffer.append(file.isFile());
		buffer.append(QUOTE);
		buffer.append(SPACE);
		buffer.append(NODE_END_3);

		buffer.append(NODE_END_2);
		buffer.append(FILE_ELE);
		buffer.append(NODE_END_1);
	}

	/**
	 * Write String File name here.
	 * 
	 * @param fileName
	 */
	private void writeFileNode(String fileName) {
		// A name-only entry is a self-closing file element with no attr children.
		buffer.append(NODE_START);
		buffer.append(FILE_ELE);
		buffer.append(SPACE);
		buffer.append(NAME_ATTR);
		buffer.append(EQUALS);
		buffer.append(QUOTE);
		buffer.append(escape(fileName));
		buffer.append(QUOTE);
		buffer.append(SPACE);
		buffer.append(NODE_END_3);
	}

	/**
	 * Escapes the characters that XML does not allow as they are in text and
	 * attribute values.
	 * 
	 * @param text
	 */
	private static String escape(String text) {
		// Ampersand must be replaced first. Otherwise the "&" inside entities made by the later
		// replacements would be escaped again, turning "<" into "&amp;lt;". Double quotes are
		// escaped because attribute values are always wrapped in them. text must not be null,
		// since replace is called on it directly.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace(QUOTE, "&quot;");
	}

}
