/*
 * Serves every file-server call through one servlet. GET and POST both run doPost, which takes the
 * current time in milliseconds as the request id; that id tags every log line and is passed into
 * HttpFileServerRequest. handleRequestResponse reads the action and the username. Connect and
 * disconnect run at once. Every other action first needs a non-null ServletContext attribute named
 * by the username, and is then routed by name to a new HttpFileServer built for that request. The
 * three checked failures become XML replies through HttpFileServerResponder, each with its own
 * protocol code. init must succeed first: it loads the log4j setup and runs
 * HttpFileServerIntializer on the servlet context.
 */
package com.elrazo.ep.products.fileserver.http;

import com.elrazo.ep.products.fileserver.exception.FileTransferException;
import com.elrazo.ep.products.fileserver.exception.HttpFileSeverInitializationFailedException;
import com.elrazo.ep.products.fileserver.exception.InSufficientArgumentException;
import com.elrazo.ep.products.fileserver.exception.InvalidOperationException;
import com.elrazo.ep.products.fileserver.http.protocol.HttpFileServerProtocol;
import com.elrazo.ep.products.fileserver.log.FileServerLogger;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Servlet implementation class HttpFileServerServlet
 */
public class HttpFileServerServlet extends HttpServlet {

	/**
	 * Created once per servlet object; getClass() names the logger after the runtime class.
	 */
	private Logger startupLogger = FileServerLogger
			.getStartupLogger(getClass());

	private Logger debugLogger = FileServerLogger
			.getDegugLogger(getClass());

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.GenericServlet#init()
	 */
	public void init() throws ServletException {
		try {

			ServletContext servletContext = getServletConfig()
					.getServletContext();
			// The log4j XML path is read from a context-wide init parameter, not from this
			// servlet's own init parameters.
			String log4jPath = servletContext
					.getInitParameter(HttpFileServerConfig.HTTP_FILESERVER_LOG4J_PATH);

			// A null path and an empty path both count as missing. Then DOMConfigurator is
			// skipped, no log4j file is loaded here, and only a console banner is printed.
			if (log4jPath == null || log4jPath.length() < 1) {
				System.out
						.print("\n\n+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++\n\n");
				System.out
						.print("HTTP_FILESERVER_LOG4J_PATH is not specified in web.xml. Log messages will not be available.\n");
				System.out
						.print("\n+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++\n\n");
			} else {
				DOMConfigurator.configure(log4jPath);
			}

			// Startup lines use fatal, the highest log4j level, so they pass any threshold short
			// of OFF.
			startupLogger.fatal("");
			startupLogger
					.fatal("************************************************");			
			startupLogger.fatal("Starting HttpFileServer Application.");
			startupLogger
					.fatal("************************************************");
			

			// initialize context,context parameters, config
			HttpFileServerIntializer.getInstance().intialize(servletContext);
			
			// Reached only if the initializer threw nothing. Its failure jumps straight to the
			// catch block, so this line is skipped.
			startupLogger
					.fatal("HttpFileServer Application started successfully.");

		} catch (HttpFileSeverInitializationFailedException e) {
			// The failure is logged, printed and rethrown wrapped, so init fails and the container
			// does not put the servlet into service.
			startupLogger.error("HttpFileServer Application intialization failed.");
			
			startupLogger.error("Could not start HttpFileServer application.");
			startupLogger.error("Reason: "+e.getLocalizedMessage());
			
			e.printStackTrace();
			throw new HttpFileSeverInitializationFailedException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	public void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		// GET and POST are handled the same way, so any action can be sent with either method.
		doPost(request, response);

	}

	public void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		// The start time doubles as the request id. It tags this request's log lines, goes into
		// HttpFileServerRequest and into any error reply. Two requests in the same millisecond
		// share an id.
		long requestStartTime = System.currentTimeMillis();

		FileServerLogger.logInfo(debugLogger, requestStartTime,
				"Starting to serve for new Request received by HttpFileServer.");		
			// Only these three checked exceptions are caught, each mapped to its own protocol
			// code. Unchecked exceptions go on to the container and skip the closing "Finished"
			// log line.
			try {
				handleRequestResponse(request, response, requestStartTime);
			} catch (InSufficientArgumentException e) {
				FileServerLogger.logError(debugLogger, requestStartTime,
						"Can not perform requested operation");

				FileServerLogger.logError(debugLogger, requestStartTime,
						"Reason: " + e.getLocalizedMessage());
				// The exception's own message text becomes the reply message, and the responder
				// escapes it for XML.
				sendResponse(
						HttpFileServerProtocol.INSUFFICIENT_PARAMETER,
						response, e.getLocalizedMessage(), requestStartTime);
			} catch (InvalidOperationException e) {
				FileServerLogger.logError(debugLogger, requestStartTime,
						"Can not perform requested operation");

				FileServerLogger.logError(debugLogger, requestStartTime,
						"Reason: " + e.getLocalizedMessage());
				sendResponse(HttpFileServerProtocol.INVALID_ACTION,
						response, e.getLocalizedMessage(), requestStartTime);
			} catch (FileTransferException e) {
				// Unlike the other two cases, a transfer failure sends a fixed generic message.
				// Its detail goes only to the log and to stderr.
				e.printStackTrace();
				FileServerLogger.logError(debugLogger, requestStartTime,
						"Can not perform requested operation");

				FileServerLogger.logError(debugLogger, requestStartTime,
						"Reason: " + e.getLocalizedMessage());
				sendResponse(HttpFileServerProtocol.FAIL, response,
						"FileServer Failed to perform requested operation.",
						requestStartTime);
			}
		
		FileServerLogger.logInfo(debugLogger, requestStartTime,
				"Finished serving to Request received by HttpFileServer.\n");
	}
	
	
	private void handleRequestResponse(HttpServletRequest request,
			HttpServletResponse response, long reqId)
			throws FileTransferException, InSufficientArgumentException,
			InvalidOperationException {
		
		// get request Object to execute
		HttpFileServerRequest fileServerRequest = new HttpFileServerRequest(
				reqId, request);

		ServletContext servletContext = null;

		String operation = fileServerRequest.getAction();
		String username = fileServerRequest.getUsername();

		// Actions are compared case-insensitively. CONNECT_USER and DISCONNECT_USER run without
		// the connection check, so they are the only actions a user who is not connected can
		// perform.
		if (operation.equalsIgnoreCase(HttpFileServerProtocol.CONNECT_USER)) {
			FileServerLogger.logInfo(debugLogger, reqId,
					"Starting [" + HttpFileServerProtocol.CONNECT_USER
							+ "] operation requested by user [" + username + "]");
			connect(fileServerRequest, response);
			FileServerLogger.logInfo(debugLogger, reqId,
					"Finished [" + HttpFileServerProtocol.CONNECT_USER
							+ "] operation requested by user [" + username + "]");
		} else if (operation
				.equalsIgnoreCase(HttpFileServerProtocol.DISCONNECT_USER)) {
			FileServerLogger.logInfo(debugLogger, reqId,
					"Starting [" + HttpFileServerProtocol.DISCONNECT_USER
							+ "] operation requested by user [" + username + "]");
			disconnect(fileServerRequest, response);
			FileServerLogger.logInfo(debugLogger, reqId,
					"Finished [" + HttpFileServerProtocol.DISCONNECT_USER
							+ "] operation requested by user [" + username + "]");
		} else {
			servletContext = getServletContext();
			// Connection state is kept in the application-wide ServletContext as an attribute
			// keyed by username. Any non-null value counts as connected, for every request and
			// session alike.
			boolean isUserConnected = (servletContext.getAttribute(username) != null);

			if (isUserConnected) {
				FileServerLogger
						.logInfo(debugLogger, reqId,
								"User " + username
										+ " is connected to the HttpFileServer. Proceeding to "
										+"perform requested [" + operation
										+ "] operation.");
				handleFileOperations(operation, fileServerRequest, request, response);
			} else {
				FileServerLogger
				.logWarn(
						debugLogger,
						reqId,
						"User ["+username+"] is not connected to the HttpFileServer. Sending ["
								+ HttpFileServerProtocol.USER_NOT_CONNECTED
								+"] response to "
								+"the client for the operation ["
								+ operation + "]");
				// A user who is not connected gets USER_NOT_CONNECTED with a fixed message, and no
				// file operation is attempted.
				sendResponse(HttpFileServerProtocol.USER_NOT_CONNECTED,
						response, "User not connected to FileServer.",
						reqId);
			}
		}
	}

	private void handleFileOperations(String operation,
			HttpFileServerRequest fileServerRequest, HttpServletRequest request, HttpServletResponse response) throws FileTransferException {

		// This is the same id doPost created, read back from the parsed request.
		long reqId = fileServerRequest.getReqId();

		String username = fileServerRequest.getUsername();

		// Each action is matched case-insensitively against a protocol name. An action that
		// matches none of these branches writes no reply in this class and logs nothing beyond
		// doPost's start and finish lines.
		if (operation.equalsIgnoreCase(HttpFileServerProtocol.GET)) {
			
			FileServerLogger.logInfo(debugLogger, reqId,
					"Starting ["+HttpFileServerProtocol.GET+"] operation requested by user[ "
							+ username + "]");
			performGetFile(fileServerRequest, response);
			FileServerLogger.logInfo(debugLogger, reqId,
					"Finished ["+HttpFileServerProtocol.GET+"] operation requested by user[ "
							+ username + "]");
			
		} else if (operation.equalsIgnoreCase(HttpFileServerProtocol.PUT)) {
			FileServerLogger.logInfo(debugLogger, reqId,
					"Starting ["+HttpFileServerProtocol.PUT+"] operation requested by user[ "
							+ username + "]");
			
			// PUT alone also passes the raw HttpServletRequest on to HttpFileServer.receiveFile.
			performPutFile(fileServerRequest,request, response);
			
			FileServerLogger.logInfo(debugLogger, reqId,
					"Finished ["+HttpFileServerProtocol.PUT+"] operation requested by user[ "
							+ username + "]");			
		} else if (operation.equalsIgnoreCase(HttpFileServerProtocol.MK_DIR)) {
			FileServerLogger.logInfo(debugLogger, reqId,
					"Starting ["+HttpFileServerProtocol.MK_DIR+"] operation requested by user[ "
							+ username + "]");
			
			performMkDir(fileServerRequest,response);
			
			FileServerLogger.logInfo(debugLogger, reqId,
					"Finished ["+HttpFileServerProtocol.MK_DIR+"] operation requested by user[ "
							+ username + "]");						
		}else if (operation.equalsIgnoreCase(HttpFileServerProtocol.LIST)) {
			FileServerLogger.logInfo(debugLogger, reqId,
					"Starting ["+HttpFileServerProtocol.LIST+"] operation requested by user[ "
							+ username + "]");
			
			performList(fileServerRequest,response);
			
			FileServerLogger.logInfo(debugLogger, reqId,
					"Finished ["+HttpFileServerProtocol.LIST+"] operation requested by user[ "
							+ username + "]");
		}
		else if (operation.equalsIgnoreCase(HttpFileServerProtocol.LIST_FILES)) {
			FileServerLogger.logInfo(debugLogger, reqId,
					"Starting ["+HttpFileServerProtocol.LIST_FILES+"] operation requested by user[ "
							+ username + "]");
			
			performListFiles(fileServerRequest,response);
			
			FileServerLogger.logInfo(debugLogger, reqId,
					"Finished ["+HttpFileServerProtocol.LIST_FILES+"] operation requested by user[ "
							+ username + "]");
		}
		
		else if (operation.equalsIgnoreCase(HttpFileServerProtocol.EXISTS)) {
			FileServerLogger.logInfo(debugLogger, reqId,
					"Starting ["+HttpFileServerProtocol.EXISTS+"] operation requested by user[ "
							+ username + "]");
			
			performExistsFiles(fileServerRequest,response);
			
			FileServerLogger.logInfo(debugLogger, reqId,
					"Finished ["+HttpFileServerProtocol.EXISTS+"] operation requested by user[ "
							+ username + "]");
		}
	}

	private void connect(HttpFileServerRequest fileServerRequest,
			HttpServletResponse response) {
		ServletContext servletContext = null;

		servletContext = getServletContext();
		// Each action builds its own HttpFileServer from the parsed request, so no server object
		// outlives a request. Connect and disconnect also receive the ServletContext, where the
		// per-user attribute is checked.
		HttpFileServer fileServer = new HttpFileServer(fileServerRequest);
		fileServer.connect(servletContext, response);
	}

	/**
	 * @param fileServerRequest
	 * @param response
	 * @throws FileTransferException 
	 */
	private void performGetFile(HttpFileServerRequest fileServerRequest,
			HttpServletResponse response) throws FileTransferException {
		// Only get and put declare FileTransferException, which doPost turns into a FAIL reply.
		// mkDir, list, listFiles and exists declare no checked exceptions.
		HttpFileServer fileServer = new HttpFileServer(fileServerRequest);		
		fileServer.sendFile(response);		
	}
	

	/**
	 * @param fileServerRequest
	 * @param servletRequest
	 * @param response
	 * @throws FileTransferException 
	 */
	private void performPutFile(HttpFileServerRequest fileServerRequest,HttpServletRequest servletRequest, 
			HttpServletResponse response) throws FileTransferException {
		HttpFileServer fileServer = new HttpFileServer(fileServerRequest);
		
		fileServer.receiveFile(servletRequest, response);		
	}
	
	/**
	 * @param fileServerRequest
	 * @param response
	 */
	private void performMkDir(HttpFileServerRequest fileServerRequest,			
									HttpServletResponse response){
		HttpFileServer fileServer = new HttpFileServer(fileServerRequest);
		fileServer.mkDir(response);
	}
	
	
	/**
	 * @param fileServerRequest
	 * @param response
	 */
	private void performList(HttpFileServerRequest fileServerRequest,			
									HttpServletResponse response){
		HttpFileServer fileServer = new HttpFileServer(fileServerRequest);
		fileServer.list(response);
	}
	
	/**
	 * @param fileServerRequest
	 * @param response
	 */
	private void performListFiles(HttpFileServerRequest fileServerRequest,			
									HttpServletResponse response){
		HttpFileServer fileServer = new HttpFileServer(fileServerRequest);
		fileServer.listFiles(response);
	}
	
	/**
	 * @param fileServerRequest
	 * @param response
	 */
	private void performExistsFiles(HttpFileServerRequest fileServerRequest,			
									HttpServletResponse response){
		HttpFileServer fileServer = new HttpFileServer(fileServerRequest);
		fileServer.exists(response);
	}
	

	/**
	 * @param fileServerRequest
	 * @param response
	 */
	private void disconnect(HttpFileServerRequest fileServerRequest,
			HttpServletResponse response) {
		HttpFileServer fileServer = new HttpFileServer(fileServerRequest);
		fileServer.disconnect(getServletContext(), response);		
	}
	

	/**
	 * Sends a response with the given code and message to the client.
	 * 
	 * @param responseCode
	 * @param response
	 * @param message
	 * @param requestStartTime
	 */
	private void sendResponse(String responseCode,
			HttpServletResponse response, String message,long requestStartTime) {
		// The message constructor is used here, so the reply body is XML holding the code and the
		// escaped message, never a file list.
		HttpFileServerResponder responder = new HttpFileServerResponder(
				response, responseCode, message);

		// Passing the start time makes the responder log any write failure under this request's id
		// instead of a new timestamp of its own.
		responder.sendResponse(requestStartTime);
	}
}
