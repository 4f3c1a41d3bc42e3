package com.belroria.invocation;

import com.belroria.Config;
import com.belroria.Log;
import com.belroria.utils.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpHandler {
	private static final String LOG_PREFIX = HttpHandler.class.getSimpleName() + " -> ";
	private ResponseHandler<String> responseHandler;
	private String requestUrl, requestBody = null;
	/**
	 * Stays -1 until a response has been handled; a send that fails before a response leaves the
	 * earlier value.
	 */
	private int responseCode = -1;
	private Map<String, String> requestHeaders;
	/**
	 * Instantiates a new http handler.
	 *
	 * @param requestUrl the request url
	 * @param requestBody the request xml string
	 * @param requestHeaders the request headers
	 */
	public HttpHandler(String requestUrl, String requestBody,Map<String, String> requestHeaders) {
		super();
		setRequestUrl(requestUrl);
		setRequestBody(requestBody);
		setRequestHeaders(requestHeaders);
	}

	/**
	 * Gets the request url.
	 *
	 * @return the request url
	 */
	public String getRequestUrl() {
		return requestUrl;
	}

	/**
	 * Sets the request url.
	 *
	 * @param requestUrl the new request url
	 */
	public void setRequestUrl(String requestUrl) {
		if(StringUtils.isBlank(requestUrl))
			throw new IllegalArgumentException("'requestUrl' parameter must not be blank");
		// Null or blank URLs are rejected with IllegalArgumentException; the stored value is
		// trimmed.
		this.requestUrl = requestUrl.trim();
	}


	
	public Map<String, String> getRequestHeaders() {
		// A null header map reads as none; the live map is returned, so headers put into it are
		// sent.
		if(requestHeaders==null) requestHeaders=new HashMap<String, String>();
		return requestHeaders;
	}

	public void setRequestHeaders(Map<String, String> requestHeaders) {
		this.requestHeaders = requestHeaders;
	}

	/**
	 * Gets the request body.
	 *
	 * @return the request body
	 */
	public String getRequestBody() {
		return requestBody;
	}

	/**
	 * Sets the request body.
	 *
	 * @param requestBody the new request body
	 */
	public void setRequestBody(String requestBody) {
		this.requestBody = !StringUtils.isBlank(requestBody) ?  requestBody.trim() : null;
	}

	/**
	 * Gets the response code.
	 *
	 * @return the response code
	 */
	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * Sets the response code.
	 *
	 * @param responseCode the new response code
	 */
	protected void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	/**
	 * Returns the response handler that records the status code and returns the response body.
	 *
	 * @return the response handler
	 */
	protected ResponseHandler<String> getResponseHandler() {

		// Built once and reused for every send; it writes the status into this instance's
		// responseCode.
		if( responseHandler == null )
			responseHandler = new ResponseHandler<String>() {
			
			public String handleResponse(HttpResponse response)
					throws ClientProtocolException, IOException {
				HttpEntity entity = response.getEntity();
				// The status is recorded before the body is read, so getResponseCode still holds
				// it if reading the entity throws.
				setResponseCode(response.getStatusLine().getStatusCode());
				StringBuffer out = new StringBuffer();
				byte[] b = entity != null ? EntityUtils.toByteArray(entity) : new byte[0];
				out.append(new String(b, 0, b.length));
				return out.toString();
			}
		};

		return responseHandler;
	}

	/**
	 * Sends the HTTP request (POST when a body is set, GET otherwise).
	 *
	 * @return the response body, or an error message on failure
	 */
	public String sendRequest(){
		String resMessage = null;
		ClientConnectionManager cm = null;
		try {
            // sets up parameters
            HttpParams params = new BasicHttpParams();
            // Milliseconds, so 200000 is 200 seconds.
            params.setParameter("http.connection.timeout", 200000);
            params.setParameter("http.conn-manager.max-total", 60);
            params.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(60));
            // The body is sent at once instead of waiting for a 100 Continue reply.
            params.setParameter("http.protocol.expect-continue", false);
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

            // registers schemes for both HTTP and HTTPS
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            // These ports are the scheme defaults, used only when the URL gives no explicit port.
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), Config.getWebPort()));
            schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), Config.getApiPort()));

            // Each send builds its own single-connection manager and client, shut down when the
            // send ends.
            cm = new SingleClientConnManager(params, schemeRegistry);

            HttpClient httpClient = new DefaultHttpClient(cm, params);
            // POST vs GET depends only on the body: setRequestBody stores null for a blank body,
            // so a whitespace-only body sends a GET.
            if(getRequestBody()!=null){
                HttpPost httpPostRequest = new HttpPost(getRequestUrl());
                if(Log.isDebug()){
                    Log.d(LOG_PREFIX + "POST Request URL: " + getRequestUrl());
                    Log.d(LOG_PREFIX + "POST Request body: " + getRequestBody());
                }

                for(Map.Entry<String, String> entry:getRequestHeaders().entrySet()){
                    httpPostRequest.addHeader(entry.getKey(), entry.getValue());
                    if(Log.isDebug())Log.d(LOG_PREFIX + "GET Request header: " + entry.getKey() + ": " + entry.getValue());
                }
                // The body goes out as UTF-8 with content type text/xml.
                StringEntity se = new StringEntity(getRequestBody(), "UTF-8");
                se.setContentType("text/xml");
                httpPostRequest.setEntity(se);
                resMessage = httpClient.execute(httpPostRequest, getResponseHandler());
            }else{
                HttpGet httpGetRequest= new HttpGet(getRequestUrl());

                if(Log.isDebug()) Log.d(LOG_PREFIX + "GET Request URL: " + getRequestUrl());
                for(Map.Entry<String, String> entry:getRequestHeaders().entrySet()){
                    httpGetRequest.addHeader(entry.getKey(), entry.getValue());
                    if(Log.isDebug())Log.d(LOG_PREFIX + "GET Request header: " + entry.getKey() + ": " + entry.getValue());
                }
                resMessage = httpClient.execute(httpGetRequest, getResponseHandler());
            }

		} catch (UnsupportedEncodingException e) {
			Log.e(e);
			// Failures come back as a message string instead of an exception, so the return value
			// alone does not show whether the server answered.
			resMessage = "Unknown Error.:\n"+e.toString();
		} catch (ClientProtocolException e) {
			Log.e(e);
			resMessage = "Conncetion refused:\nCheck network and credentials.";
		} catch (IOException e) {
			Log.e(e);
			resMessage = "Conncetion refused:\nCheck network and credentials.";
		} finally {
			if(cm != null) cm.shutdown();
		}
		return resMessage;
	} // sendRequest
}
