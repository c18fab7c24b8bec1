/*
 * Resolves the final address of a URL on a background thread and hands it, with a title the caller
 * supplies, to a listener on the UI thread. doInBackground issues a GET through Apache HttpClient
 * with its own context. It then reads the last request and target host that the context recorded,
 * which describe the final location after any redirects. The title is kept in a field between the
 * background step and onPostExecute.
 */
package com.midenor.netdisk.model;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

public class RedirectURL extends AsyncTask<String, String, String> {
	private final OnRedirectURLListener mLs;
	private String title;

	public interface OnRedirectURLListener {
		public void onRedirectURL(String url, String title);
	}

	public RedirectURL(OnRedirectURLListener ls) {
		mLs = ls;
	}

	@Override
	protected String doInBackground(String... params) {
		// Callers must pass at least two strings, the URL and then the title; fewer throw when
		// indexed.
		String url = params[0];
		title = params[1];
		HttpGet httpget = new HttpGet(url);
		HttpContext context = new BasicHttpContext();
		HttpClient client = new DefaultHttpClient();

		HttpResponse response;
		try {
			response = client.execute(httpget, context);
			// Only a 200 response goes on to the URL lookup; any other status returns null, as the
			// exceptions below do.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			} else {
				return null;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		// execute fills these context entries for the last hop, so after redirects they differ
		// from httpget.
		HttpUriRequest currentReq = (HttpUriRequest) context
				.getAttribute(ExecutionContext.HTTP_REQUEST);
		HttpHost currentHost = (HttpHost) context
				.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
		String currentUrl;
		if (currentReq.getURI().isAbsolute()) {
			currentUrl = currentReq.getURI().toString();
		} else {
			currentUrl = currentHost.toURI() + currentReq.getURI();
		}
		Log.d("test", "currentUrl" + currentUrl);

		return currentUrl;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Runs even when the result is null, so the listener gets null for a failed or non-200
		// fetch.
		mLs.onRedirectURL(result, title);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
