/*
 * Background task that downloads a firmware image from a given URL into a private app file, then
 * uploads that file to the device's upload CGI as multipart form data. Progress and outcome reach
 * the handler through sendMessageToUI, which turns a situation number into a small JSON text under
 * RESPONSEBODY. Before writing, the download step checks the status, the content-length header and
 * free space. On an IO failure, either step deletes the saved file and cancels the task, and the
 * final step classifies the device's reply page.
 */
package com.belroria.invocation.m7600;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belroria.Log;
import com.belroria.utils.HttpSingleton;
import com.belroria.utils.NetworkInfoFinder;
import com.belroria.utils.StringUtils;
import com.belroria.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.util.EntityUtils;

public class FWUploader_m7600 extends AsyncTask<Boolean, Integer, Long> {

	private static final String LOG_PREFIX = FWUploader_m7600.class.getSimpleName() + " -> ";

	private Handler mHandler;
	private String url, urlRefer, downloadUrl, filename;
	private Context context;

	public FWUploader_m7600(Handler handler, Context context, String downloadUrl, String filename) {
		
		this.downloadUrl = downloadUrl;
		this.context = context;
		this.filename = filename;
		
		mHandler = handler;
		String webBaseUrl = NetworkInfoFinder.getWebBaseUrl(context);
		this.url = webBaseUrl + "/upload.cgi";
		this.urlRefer = webBaseUrl + "/firmware.html";
		
		if (Log.isDebug()) {
			Log.d(LOG_PREFIX + "UPLOAD URL: " + url);
			Log.d(LOG_PREFIX + "DOWNLOAD URL: " + downloadUrl);
		}
	}

	@Override
	protected Long doInBackground(Boolean... params) {
		
		try {

			HttpGet httpget = new HttpGet(downloadUrl);
			HttpResponse response = HttpSingleton.getInstance().execute(httpget);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				Log.e(LOG_PREFIX + "Unexpected download status: " + response.getStatusLine().getStatusCode());
				sendMessageToUI(6, null);
				httpget.abort(); // frees the shared client's connection
				return null;
			}
			
			Header fileSizeHeader[] = response.getHeaders("content-length");
			
			if (fileSizeHeader == null || fileSizeHeader.length < 1) {
				
				// file size cannot be retrieved from the response header
				Log.e(LOG_PREFIX + "Unable to obtain 'content-length' in the response header");
				
				sendMessageToUI(6, null);
				httpget.abort(); // frees the shared client's connection
				return null;

			} else {
			
				// Stays -1 when the header is not a number, and that value is what the space check
				// and the MB figure then receive.
				Long fileSize = -1L;
	
				try {
					
					fileSize = Long.valueOf(fileSizeHeader[0].getValue());

				} catch (Exception e) {
					Log.e(e);
				}
				if (! Utils.hasEnoughSpace(fileSize)) {
					
					Log.e(LOG_PREFIX + "Not enough space to save fw");
					sendMessageToUI(7, String.valueOf(Utils.bytesToMB(fileSize)));
					httpget.abort(); // frees the shared client's connection
					// The only path that returns 1; no file has been written yet, so nothing is
					// deleted.
					return 1L;
				}
			}
			
			FileOutputStream outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);

			InputStream inputStream = null;
			try {
				inputStream = response.getEntity().getContent();

				IOUtils.copy(inputStream, outputStream);
			
				// Closed explicitly inside try so that a failed final write raises IOException and
				// reports situation 2; closeQuietly in finally covers the failure paths.
				outputStream.close();
			} finally {
				IOUtils.closeQuietly(outputStream);
				IOUtils.closeQuietly(inputStream);
			}
			
			// Situation 1 (OK) is sent here once the file is saved, and situation 3 follows at
			// once; 1 is sent again below only if the device confirms the upgrade.
			sendMessageToUI(1, null);
			Log.d(LOG_PREFIX + "File saved");
				
		} catch (IOException e) {
			Log.e(e);
			
			sendMessageToUI(2, null);
			clearAndStop();
			return null;
		}
		
		sendMessageToUI(3, null);
		String html = "";
		
		try {			
			String boundary = "-------------------------7de2531b101f6";
			
			HttpClient client = HttpSingleton.getInstance();
	        
			HttpPost post = new HttpPost(url);
		
			// openFileOutput writes into getFilesDir, so this path names the file that was just
			// saved.
			File file = new File(context.getFilesDir() + "/" + filename);	        
			FileBody bin = new FileBody(file, ContentType.APPLICATION_OCTET_STREAM, filename);
	
			MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create(); // MIME-compliant multipart entity
			// The boundary is fixed so that the Content-Type header set by hand below can name the
			// same value.
			multipartEntityBuilder.setBoundary(boundary);
			multipartEntityBuilder.addPart("upfilename", bin);
	
			post.setHeader("Content-Disposition", "form-data; name=\"upfilename\"; filename=\"" + filename + "\"");
			post.setHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
	
			post.setEntity(multipartEntityBuilder.build());
	
			Log.d(LOG_PREFIX + "################## SIZE: " + bin.getContentLength());
	
			HttpResponse response = client.execute(post);
			HttpEntity httpEntity = response.getEntity();
		
			html = EntityUtils.toString(httpEntity);
		
		} catch (IOException e) {
			Log.e(e);
			
			// Any IO failure during the upload, including reading the reply, reports DOWNLOAD_FAIL
			// and deletes the saved file.
			sendMessageToUI(4, null);
			clearAndStop();
			return null;
		}
		
		sendMessageToUI(5, null);
		
		if (Log.isDebug())
			Log.d(LOG_PREFIX + "RESPONSE " + html);
        
		// Upgrade fail! is tested before the confirmation text, so a page containing both counts
		// as failure; blank or unrecognised replies are failures too.
		if (StringUtils.isBlank(html)) {
			sendMessageToUI(6, null);
		} else if (html.contains("Upgrade fail!")) {
			sendMessageToUI(6, null);
		} else if (html.contains("Firmware upgrade confirmed")) {
			sendMessageToUI(1, null);
		} else {
			sendMessageToUI(6, null);
		}

		clearAndStop();
		return null;
	}
	
	/**
	 * Numbers map to UpgradeFWResult values: 1 OK, 2 ERROR, 3 DOWNLOADING, 4 DOWNLOAD_FAIL, 5
	 * FINISH, 6 FAIL, and 7 MORE_SPACE_REQUIRED with infoMessage as SpaceRequired; any other
	 * number sends a message without RESPONSEBODY.
	 */
	private void sendMessageToUI(int situation, String infoMessage) {

		Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        
        String result = null;
        switch (situation) {
        
			case 7:
				// not enough free space
				result = "{\n\t\"UpgradeFWResult\":\"MORE_SPACE_REQUIRED\",\n" +
						 "\"SpaceRequired\":\"" + infoMessage + "\"\n}";
				break;

        	case 1:
        		
        		result = "{\n\t\"UpgradeFWResult\":\"OK\"\n}";
        		break;
        
        	case 2:
        		
        		result = "{\n\t\"UpgradeFWResult\":\"ERROR\"\n}";
        		break;

			case 3:
				
				result = "{\n\t\"UpgradeFWResult\":\"DOWNLOADING\"\n}";
				break;

			case 4:
				
				result = "{\n\t\"UpgradeFWResult\":\"DOWNLOAD_FAIL\"\n}";
				break;

			case 5:
			
				result = "{\n\t\"UpgradeFWResult\":\"FINISH\"\n}";
				break;

			case 6:
			
				result = "{\n\t\"UpgradeFWResult\":\"FAIL\"\n}";
				break;

			default:
				// do nothing
        }
        if (result != null) {
        	bundle.putString("RESPONSEBODY", result);
        }

        if (Log.isDebug()) {
        	Log.d(LOG_PREFIX + "RESPONSEBODY: " + bundle.getString("RESPONSEBODY"));
        }
        msg.setData(bundle);
        mHandler.sendMessage(msg);

	}
	
	/**
	 * cancel(true) marks the task cancelled, so AsyncTask delivers onCancelled rather than
	 * onPostExecute.
	 */
	private void clearAndStop() {
		
		context.deleteFile(filename);

		Log.d(LOG_PREFIX + "'" + filename + "' file has been deleted");
		
		cancel(true);
	}
}
