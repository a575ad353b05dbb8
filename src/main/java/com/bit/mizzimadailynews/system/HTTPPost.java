/*
 * Sends a JSON POST or a plain GET and returns the response body as UTF-8 text. Both go through
 * execute, which uses a fresh client for each call.
 */
package com.bit.mizzimadailynews.system;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Plain requests that return the response body as text. A status outside 2xx throws IOException.
 */
public class HTTPPost {

	public String sendJSON(JSONObject body, String url) throws IOException {
		HttpPost httpPost = new HttpPost(url);
		StringEntity entity = new StringEntity(body.toString(), "UTF-8");
		entity.setContentType("application/json");
		httpPost.setEntity(entity);
		return execute(httpPost);
	}

	public String getHttpData(String url) throws IOException {
		return execute(new HttpGet(url));
	}

	private String execute(HttpUriRequest request) throws IOException {
		// A new client per request is shut down in finally, so its connections are released on
		// success and on every thrown exception.
		HttpClient httpclient = new DefaultHttpClient();
		try {
			Logger.httplog(request.getMethod() + " " + request.getURI());
			HttpResponse response = httpclient.execute(request);
			StatusLine statusLine = response.getStatusLine();
			HttpEntity entity = response.getEntity();
			if (statusLine.getStatusCode() < 200 || statusLine.getStatusCode() >= 300) {
				if (entity != null) {
					// The error body is consumed before throwing, so a failed request surfaces
					// only as an IOException whose message is the status code and reason phrase,
					// e.g. "404 Not Found".
					entity.consumeContent();
				}
				throw new IOException(statusLine.getStatusCode() + " " + statusLine.getReasonPhrase());
			}
			// A response without an entity, such as a 204, yields an empty string rather than
			// null.
			return entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

}
