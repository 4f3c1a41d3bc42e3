/*
 * Downloads a firmware image from the given URL into a private app file, uploads it to the
 * router's /cgi-bin/webupg endpoint as a multipart form, and reports each stage to the Handler.
 * doInBackground runs the two phases in order. Before anything is written, the download must
 * answer 200, carry a content-length and fit in free space, and only a saved file is uploaded.
 * sendMessageToUI turns each stage code into a one-field UpgradeFWResult body under RESPONSEBODY.
 * clearAndStop deletes the file and cancels the task after an I/O failure or once the upload reply
 * has been judged.
 */
package com.belroria.invocation.noapi;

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

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;

public class FWUploader extends AsyncTask<Boolean, Integer, Long> {

	/**
	 * Prefix for log messages
	 */
	private static final String LOG_PREFIX = FWUploader.class.getSimpleName()
			+ " -> ";

	/**
	 * Topic message types
	 */
	private static final int MSG_TYPE_OK = 1;
	private static final int MSG_TYPE_ERROR = 2;
	private static final int MSG_TYPE_DOWNLOADING = 3;
	private static final int MSG_TYPE_DOWNLOAD_FAIL = 4;
	private static final int MSG_TYPE_FINISH = 5;
	private static final int MSG_TYPE_FAIL = 6;
	private static final int MSG_TYPE_MORE_SPACE_REQUIRED = 7;

	/** Application context */
	private Context context;
	/** Handler for send msg to UI **/
	private Handler mHandler;
	/** Router Web URI */
	private String url;
	private String urlRefer;
	
	/**
	 * File to download url
	 */
	private String downloadUrl;

	/**
	 * Filename
	 */
	private String filename;

	public FWUploader(Handler mHandler, Context context, String downloadUrl,
			String filename) {

		this.downloadUrl = downloadUrl;

		this.context = context;
		this.filename = filename;
		this.mHandler = mHandler;

		String webBaseUrl = NetworkInfoFinder.getWebBaseUrl(context);
		url = webBaseUrl + "/cgi-bin/webupg";
		urlRefer = webBaseUrl + "/cgi-bin/webproc?getpage=html/index.html&var:menu=toolbox&var:page=Too_firmware";
		
		if (Log.isDebug()) {
			Log.d(LOG_PREFIX + "UPLOAD URL: " + url);
			Log.d(LOG_PREFIX + "DOWNLOAD URL: " + downloadUrl);
		}
	}

	@Override
	protected Long doInBackground(Boolean... params) {
		/**
		 * Download firmware and save to app file
		 */
		try {
			HttpGet httpget = new HttpGet(downloadUrl);
			HttpResponse downloadFw = HttpSingleton.getInstance().execute(
					httpget);
			if (downloadFw.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				Log.e(LOG_PREFIX + "Unexpected download status: "
						+ downloadFw.getStatusLine().getStatusCode());
				httpget.abort();
				sendMessageToUI(MSG_TYPE_FAIL, null);
				return null;
			}
			// First, check the actual size calculating the final Fw size
			Header[] fileSizeHeader = downloadFw
					.getHeaders("content-length");
			// File size check
			if (fileSizeHeader == null || fileSizeHeader.length < 1) {
				Log.e(LOG_PREFIX
						+ "Unable to obtain 'content-length' in the response header");
				httpget.abort();
				sendMessageToUI(MSG_TYPE_FAIL, null);
				return null;
			}

			// -1 remains when the header value is not a number, and the space check then receives
			// -1.
			Long fileSize = Long.valueOf(-1);
			try {
				fileSize = Long.valueOf(fileSizeHeader[0].getValue());
			} catch (Exception e) {
				Log.e(e);
			}

			// A space shortage returns 1 instead of null and reports the size through
			// Utils.bytesToMB. No file has been created yet, so nothing is deleted and the task is
			// not cancelled.
			if (!Utils.hasEnoughSpace(fileSize)) {
				Log.e(LOG_PREFIX + "Not enough space to save fw");
				sendMessageToUI(MSG_TYPE_MORE_SPACE_REQUIRED,
						String.valueOf(Utils.bytesToMB(fileSize)));
				httpget.abort(); // frees the shared client's connection
				return (long) 1;
			} else {

				// Download file and save, this process will be execute if there
				// are enough space only
				FileOutputStream output = context.openFileOutput(filename,
						Context.MODE_PRIVATE);

				try {
					// The finally closes the file even if the copy fails; the IOException then
					// reaches the outer catch, which deletes the partial file through
					// clearAndStop.
					IOUtils.copy(downloadFw.getEntity().getContent(), output);
				} finally {
					output.close();
				}
			}

		} catch (IOException e) {
			Log.e(e);
			sendMessageToUI(MSG_TYPE_ERROR, null);
			clearAndStop();
			return null;
		}

		// OK is sent here after the save and again below for a confirmed upgrade, so a successful
		// run reports OK twice; DOWNLOADING follows and marks the upload phase.
		sendMessageToUI(MSG_TYPE_OK, null);
		Log.d(LOG_PREFIX + "File saved");

		/**
		 * Decorate and send the HTTP message to the router
		 */
		sendMessageToUI(MSG_TYPE_DOWNLOADING, null);
		String installResponse = "";
		try {

			
			HttpClient client = HttpSingleton.getInstance();
			HttpPost post = new HttpPost(url);

			// The file is reopened by the same name under getFilesDir, which is where
			// openFileOutput wrote it.
			File file = new File(context.getFilesDir() + "/" + filename);
			FileBody bin = new FileBody(file,
					ContentType.APPLICATION_OCTET_STREAM, filename);

			MultipartEntity multipartEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);

			multipartEntity.addPart("firmware", bin);
			multipartEntity.addPart("type", new StringBody("img"));
			multipartEntity.addPart("btn", new StringBody("Upgrade Firmware"));

			post.setEntity(multipartEntity);

			// The HTTP status of the upload is not checked; only the body text decides the outcome
			// below.
			final HttpResponse response = client.execute(post);
			installResponse = EntityUtils.toString(response.getEntity());
		} catch (IOException e) {
			Log.e(e);
			sendMessageToUI(MSG_TYPE_DOWNLOAD_FAIL, null);
			clearAndStop();
			return null;
		}

		sendMessageToUI(MSG_TYPE_FINISH, null);
		/**
		 * The response is only logged in debug mode
		 */
		if (Log.isDebug()) {
			Log.d(LOG_PREFIX + "RESPONSE " + installResponse);
		}

		/**
		 * Parse the server response
		 */
		if (StringUtils.isBlank(installResponse)) {
			sendMessageToUI(MSG_TYPE_FAIL, null);
		} else if (installResponse.contains("Upgrade fail!")) {
			sendMessageToUI(MSG_TYPE_FAIL, null);
		} else if (installResponse.contains("Firmware upgrade confirmed")) {
			sendMessageToUI(MSG_TYPE_OK, null);
		} else {
			sendMessageToUI(MSG_TYPE_FAIL, null);
		}
		clearAndStop();
		
		return null;
	}

	/**
	 * Set data message to send to the UI if depending on msgType, if set
	 * "spaceRequired" will only be added in the MORE_SPACE_REQUIRED case.
	 * 
	 * @param msgType
	 * @param spaceRequired
	 */
	private void sendMessageToUI(int msgType, String spaceRequired) {
		// The message carries only a Bundle and msg.what is left unset, so the receiver must read
		// RESPONSEBODY; an unknown msgType sends an empty Bundle. spaceRequired is concatenated
		// into the body as given, so a null shows as the text null.
		Message msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		switch (msgType) {
		case MSG_TYPE_OK:
			b.putString("RESPONSEBODY", "{\n\t\"UpgradeFWResult\":\"OK\"\n}");
			break;

		case MSG_TYPE_ERROR:
			b.putString("RESPONSEBODY", "{\n\t\"UpgradeFWResult\":\"ERROR\"\n}");
			break;

		case MSG_TYPE_DOWNLOADING:
			b.putString("RESPONSEBODY",
					"{\n\t\"UpgradeFWResult\":\"DOWNLOADING\"\n}");
			break;

		case MSG_TYPE_DOWNLOAD_FAIL:
			b.putString("RESPONSEBODY",
					"{\n\t\"UpgradeFWResult\":\"DOWNLOAD_FAIL\"\n}");
			break;

		case MSG_TYPE_FINISH:
			b.putString("RESPONSEBODY", "{\n\t\"UpgradeFWResult\":\"FINISH\"\n}");
			break;

		case MSG_TYPE_FAIL:
			b.putString("RESPONSEBODY", "{\n\t\"UpgradeFWResult\":\"FAIL\"\n}");
			break;

		case MSG_TYPE_MORE_SPACE_REQUIRED:
			b.putString(
					"RESPONSEBODY",
					"{\n\t\"UpgradeFWResult\":\"MORE_SPACE_REQUIRED\",\n"
							+ "\"SpaceRequired\":\"" + spaceRequired + "\"\n}");
			break;
		}
		
		if(Log.isDebug()){
			Log.d(LOG_PREFIX + "RESPONSEBODY: " + b.getString("RESPONSEBODY"));
		}

		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	/**
	 * Delete app file (if it exist) and cancel the task
	 */
	private void clearAndStop() {
		context.deleteFile(filename);
		Log.d(LOG_PREFIX + "'" + filename + "' file has been deleted");
		// Calling cancel(true) from inside doInBackground marks the task cancelled, so onCancelled
		// runs instead of onPostExecute once it returns.
		this.cancel(true);
	}
}
