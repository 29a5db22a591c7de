/*
 * Runs JSON GET and POST requests on a supplied executor and reports each result through a
 * callback. get and post only enqueue a task. Each task opens its own connection with a 30 s
 * connect and 60 s read timeout and does not follow redirects. It reads the body only for status
 * 200 and parses it as a JSONObject. Callbacks run on the executor's thread, not the caller's.
 */
package com.elderix.sdk.cache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;

import com.elderix.sdk.config.AdConfig;
import com.elderix.sdk.device.Logger;
import org.json.JSONObject;

public class HttpClient2 {

	/**
	 * For each request exactly one of these is called. onFailure receives the HTTP status, or -1
	 * when no response code was obtained, for example on a malformed URL or a connection error.
	 */
	public interface ResponseCallback {
		public void onFailure(int status);
		public void onSuccess(JSONObject response);
	}

	private ExecutorService executor = null;

	public HttpClient2(ExecutorService executor) {
		this.executor = executor;
	}

	/**
	 * The lock only covers handing the task to the executor, so requests may still run in
	 * parallel, depending on the executor.
	 */
	public synchronized void get(String baseUrl, String url, ResponseCallback callback) {
		this.executor.execute(new GetTask(baseUrl, url, callback));
	}

	public synchronized void post(String url, JSONObject postData, ResponseCallback callback) {
		this.executor.execute(new PostTask(url, postData, callback));
	}

	private class PostTask implements Runnable {
		public final String url;
		public final JSONObject body;
		public final ResponseCallback callback;

		public PostTask(String url, JSONObject body, ResponseCallback callback) {
			this.url = url;
			this.body = body;
			this.callback = callback;
		}

		@Override
		public void run() {
			HttpURLConnection urlConnnection = null;

			InputStream errorStream = null;
			// Stays -1 when an exception occurs before getResponseCode, which is how callers tell
			// connection failures from HTTP errors.
			int status = -1;
			JSONObject result = null;
			try {
				URL url = new URL(this.url);

				if(AdConfig.isDevelop) {
					Logger.debug("HTTP_POST[%s]", this.url);
				}

				urlConnnection = (HttpURLConnection) url.openConnection();
				urlConnnection.setConnectTimeout(30000);
				urlConnnection.setReadTimeout(60000);
				urlConnnection.setRequestMethod("POST");
				// Because redirects are not followed, a 3xx response reaches the status check and
				// is reported as onFailure with that code.
				urlConnnection.setInstanceFollowRedirects(false);

				urlConnnection.setDoOutput(true);
				urlConnnection.setDoInput(true);

				urlConnnection.setRequestProperty("Content-Type", "application/json");
				urlConnnection.setRequestProperty("Accept", "application/json");

				String reqBody = this.body.toString();

				// Getting the output stream already opens the connection. A null body throws here
				// and ends in onFailure(-1).
				urlConnnection.getOutputStream().write(reqBody.getBytes("UTF-8"));

				urlConnnection.connect();

				status = urlConnnection.getResponseCode();
				// Returning inside try still runs the finally block, so a 204 response, for
				// example, produces onFailure(204).
				if(status != HttpURLConnection.HTTP_OK)
					return;

				BufferedReader in = new BufferedReader(new InputStreamReader(urlConnnection.getInputStream()));

				StringBuilder respBody = new StringBuilder();
				String line;
				// readLine drops line terminators and the lines are joined without separators.
				// This does not change JSON meaning, since raw newlines only occur as whitespace
				// between tokens.
				while ((line = in.readLine()) != null) {
					respBody.append(line);
				}

				// A body that is not a JSON object throws, leaving result null, so the caller gets
				// onFailure(200).
				result = new JSONObject(respBody.toString());

			} catch (Exception e) {

			} finally {
				if(null != errorStream) {
					try {
						errorStream.close();
					} catch (IOException e) { }
					errorStream = null;
				}

				if(null != urlConnnection) {
					urlConnnection.disconnect();
					urlConnnection = null;
				}

				// the callback is notified on every path, also before an Error propagates
				if(status == HttpURLConnection.HTTP_OK && result != null) {
					this.callback.onSuccess(result);
				} else {
					this.callback.onFailure(status);
				}
			}
		}
	}

	private class GetTask implements Runnable {
		public final String url;
		public final ResponseCallback callback;
		public GetTask(String baseUrl, String path, ResponseCallback callback) {
			// A null path means the base URL alone is requested.
			this.url = baseUrl + (path != null ? path : "");
			this.callback = callback;
		}

		@Override
		public void run() {
			HttpURLConnection urlConnnection = null;
			InputStream errorStream = null;

			int status = -1;
			JSONObject result = null;
			try {
				URL url = new URL(this.url);

				if(AdConfig.isDevelop) {
					Logger.debug("HTTP_GET[%s]", this.url);
				}

				urlConnnection = (HttpURLConnection) url.openConnection();
				urlConnnection.setConnectTimeout(30000);
				urlConnnection.setReadTimeout(60000);
				urlConnnection.setRequestMethod("GET");
				urlConnnection.setInstanceFollowRedirects(false);
				urlConnnection.setRequestProperty("Accept", "application/json");
				// Setting Accept-Encoding by hand turns off HttpURLConnection's transparent
				// decompression, so the Content-Encoding header must be checked and the body
				// inflated below.
				urlConnnection.addRequestProperty("Accept-Encoding", "gzip");

				urlConnnection.connect();

				status = urlConnnection.getResponseCode();
				if(status != HttpURLConnection.HTTP_OK)
					return;

				BufferedReader in = null;
				String encoding = urlConnnection.getContentEncoding();
				StringBuilder respBody = new StringBuilder();

				// Matched as a lowercase substring, so values such as "x-gzip" also take this
				// branch.
				if(encoding != null && encoding.toLowerCase().indexOf("gzip") != -1) {
					InputStream inputStream = urlConnnection.getInputStream();
					// Kept in errorStream so the finally block closes it. GzipInflaterStream keeps
					// reading across concatenated gzip members.
					errorStream = new GzipInflaterStream(inputStream);

					// The compressed branch decodes as UTF-8 explicitly, while the plain branch
					// uses the platform default charset.
					InputStreamReader isr = new InputStreamReader(errorStream, "UTF-8");
					in = new BufferedReader(isr);
				} else {
					in = new BufferedReader(new InputStreamReader(urlConnnection.getInputStream()));
				}

				String line;
				while ((line = in.readLine()) != null) {
					respBody.append(line);
				}

				result = new JSONObject(respBody.toString());
			} catch (Exception e) {

			} finally {
				if(null != errorStream) {
					try {
						errorStream.close();
					} catch (IOException e) { }
					errorStream = null;
				}

				if(null != urlConnnection) {
					urlConnnection.disconnect();
					urlConnnection = null;
				}

				// the callback is notified on every path, also before an Error propagates
				if(status == HttpURLConnection.HTTP_OK && result != null) {
					this.callback.onSuccess(result);
				} else {
					this.callback.onFailure(status);
				}
			}
		}
	}

}
