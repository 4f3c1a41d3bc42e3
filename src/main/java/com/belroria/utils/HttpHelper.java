package com.belroria.utils;

import com.belroria.Log;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 * Callers tell success from failure only by the returned string, because failures come back as
 * fixed sentinel texts rather than exceptions.
 */
public class HttpHelper {
	private static final String LOG_PREFIX = HttpHelper.class.getSimpleName() + " -> ";
    
    /**
     * Reads and drops an unwanted response body, so the shared client's connection is freed for
     * the next request. A failure to read it is only logged.
     */
    private static void discardBody(HttpResponse resp) {
    	try {
    		if (resp.getEntity() != null) resp.getEntity().consumeContent();
    	} catch (IOException e) {
    		Log.e(e);
    	}
    }

    /**
     * Returns the body on status 200, the fixed text "FAILED to processRequest" for any other
     * status, and null only when resp is null.
     */
    public static String processRequest (HttpResponse resp) {
    	String result = null;
    	if (resp == null) {
    		result = null;
    	} else {
    		int status = resp.getStatusLine().getStatusCode();

    		// Only exactly 200 is success; other 2xx codes such as 204 take the failure branch.
    		if (status == 200) {
    			// Pull the string from the response body
    			result = getBodyFromResponse(resp);
    		} else {
    			result = "FAILED to processRequest";
    			discardBody(resp);

    			if (status == 400) {
    				Log.e("ERROR: HTTP 400 error: Bad Request");
    			} else if (status == 401) {
    				Log.e("ERROR: HTTP 401 error: Unauthorized");
    			} else if (status == 403) {
    				Log.e("ERROR: HTTP 403 error: Forbidden");
    			} else if (status == 500) {
    				Log.e("ERROR: HTTP 500 error: Internal Server Error");
    			} else {
    				Log.e("ERROR: Unexpected HTTP status: " + status);
    			}
    		}
    	}
    	return result;
	}
    
    /**
     * Any exception from reading the body is logged and turned into the fixed failure text instead
     * of being thrown.
     */
    private static String getBodyFromResponse (HttpResponse resp) {
    	if (resp != null) {
    	    try {
    	    	ResponseHandler<String> handler = new BasicResponseHandler();
    		    return handler.handleResponse(resp);
		    } catch (Exception e) {
		    	Log.e(e);
		    }
    	}
		
		return "FAILED to getBodyFromResponse!";
	}
    
    /**
     * Takes a full URL and obtains a HTML string. The HTML string is located on the
     * response body.
     * @param urlPath Full URL of the file.
     * @return HTML string as String, "refused" when the connection is refused, null on other errors.
     */
    public static synchronized String getHtmlString (String urlPath) {
    	// Both static synchronized methods lock HttpHelper.class, so a GET and a POST through this
    	// class never run at once on the shared client.
    	String html = null;
    	
    	// A null or blank URL returns null without sending any request.
    	if (!StringUtils.isBlank(urlPath)) {
    		HttpGet request;
    		try {
    			request = new HttpGet(urlPath);
    			HttpResponse res = HttpSingleton.getInstance().execute(request);
    			
    			if (res != null) {
    				// The status code is not checked here, so an error page body is returned like
    				// any other HTML.
    				html = EntityUtils.toString(res.getEntity());
    			}
    		} catch (ConnectException e) {
    			Log.e(e);
		    	// "refused" is a sentinel that callers compare against; this catch has to precede
		    	// the general Exception catch.
		    	html = "refused";
		    } catch (Exception e) {
    			Log.e(e);
    		}
    	}
    	
    	return html;
    }

    /**
     * Executes the received POST request and obtains a HTML string from the response body.
     * @param request POST request to be executed.
     * @return HTML string as String, "ERROR" on a non-200 status, "refused" when the connection
     * is refused, "OK" on a socket error, null on other errors.
     */
    public static synchronized String postHtmlString (HttpPost request) {
    	// Results: the body on 200, "ERROR" on another status, "refused" or "OK" on connection
    	// errors, and null for a null request or any other failure.
    	String html = null;
    	
    	if (request != null) {
    		try {
    			HttpResponse res = HttpSingleton.getInstance().execute(request);
    			
    			if (res != null) {
    				int status = res.getStatusLine().getStatusCode();
					if (status == 200) {
						html = EntityUtils.toString(res.getEntity());
					} else {
						html = "ERROR";
						discardBody(res);
						if (status == 400) {
							Log.e("ERROR: HTTP 400 error: Bad Request");
						} else if (status == 401) {
							Log.e("ERROR: HTTP 401 error: Unauthorized");
						} else if (status == 403) {
							Log.e("ERROR: HTTP 403 error: Forbidden");
						} else if (status == 500) {
							Log.e("ERROR: HTTP 500 error: Internal Server Error");
						} else {
							Log.e("ERROR: Unexpected HTTP status: " + status);
						}
					}
				}
		    } catch (ConnectException e) {
		    	Log.e(e);
		    	// This catch must stay ahead of the SocketException one: ConnectException extends
		    	// SocketException, so swapping them would report a refused connection as "OK".
		    	html = "refused";
		    } catch (SocketException e) {
		    	// A dropped socket is treated as success
		    	Log.e(e);
		    	html = "OK";
    		} catch (Exception e) {
		    	Log.e(e);
    		}
    		
    	}
    	
    	return html;
    }
    
}
