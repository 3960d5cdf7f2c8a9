/*
 * Sends requests to the server at RxTabApp.HTTP_URL and turns each reply body into JSON. Every
 * request method first checks connectivity through isOnline and throws a FunctionalException when
 * offline. The postSecure variants and postFile add the session's user name and token to the query
 * string. JSON and form posts that return JsonResponse or JSONArray go through postInternal, which
 * returns the raw body; the GET, multipart and form-to-JSONObject calls repeat the same client
 * setup and reading inline. Transport, reading and parse failures are all rethrown as
 * FunctionalException, and the parse error message carries the raw response text.
 */
package com.garvitro.rxtab.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garvitro.android.exception.FunctionalException;
import com.garvitro.android.util.CommonUtils;
import com.garvitro.rxtab.app.RxTabApp;
import com.garvitro.rxtab.model.Documents;
import com.garvitro.rxtab.util.file.FileHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpUtils {

	/**
	 * Application object: it supplies the session credentials and serves as the Context for the
	 * connectivity check.
	 */
	private final RxTabApp context;

	public HttpUtils(RxTabApp context) {
		this.context = context;
	}

	/**
	 * Posts the object's JSON text with credentials in the URL and expects a top-level JSON array
	 * back, unlike the other posts, which expect an object.
	 */
	public JSONArray postSecure(String path, JSONObject postObject)
			throws Exception {
		if (!isOnline(context)) {
			throw new FunctionalException("Please check internet connection");
		}
		// The session must hold a non-null user name and token, because URLEncoder.encode throws
		// on null.
		String userName = context.getSessionHandler().getUserName();
		String token = context.getSessionHandler().getToken();
		// For example, path "list", user "a b" and token "t1" give HTTP_URL +
		// "list?userName=a+b&token=t1", since URLEncoder turns spaces into plus signs.
		String url = RxTabApp.HTTP_URL + path + "?userName="
				+ URLEncoder.encode(userName, "UTF-8") + "&token="
				+ URLEncoder.encode(token, "UTF-8");
		String response = postInternal(url, new StringEntity(
				postObject.toString()));

		JSONTokener tokener = new JSONTokener(response);

		JSONArray jsonOutput;
		try {
			// A JSONException here means the body was not a JSON array; the raw body goes into the
			// message so the bad reply can be seen.
			jsonOutput = new JSONArray(tokener);
			return jsonOutput;
		} catch (JSONException e) {
			throw new FunctionalException("Problem Converting Data " + response, 
					e);
		}
	}

	/**
	 * Unauthenticated JSON post whose reply must be a JSON object; it is wrapped as JsonResponse
	 * for the status and payload getters.
	 */
	public JsonResponse post(String path, JSONObject postObject)
			throws Exception {
		if (!isOnline(context)) {
			throw new FunctionalException("Please check internet connection");
		}
		String url = RxTabApp.HTTP_URL + path;
		String response = postInternal(url, new StringEntity(postObject
				.toString()));

		JSONTokener tokener = new JSONTokener(response);

		JsonResponse jsonOutput;
		try {
			jsonOutput = new JsonResponse(tokener);
			return jsonOutput;
		} catch (JSONException e) {
			throw new FunctionalException("Problem Converting Data " + response, 
					e);
		}

	}

	/**
	 * Form post without credentials. The pairs are encoded in the order given, and with no pairs
	 * the body is empty.
	 */
	public JsonResponse post(String path, NameValuePair... params)
			throws Exception {
		if (!isOnline(context)) {
			throw new FunctionalException("Please check internet connection");
		}
		String url = RxTabApp.HTTP_URL + path;

		// Copied into a list because UrlEncodedFormEntity takes a List, not an array.
		List<NameValuePair> lstParam = new ArrayList<NameValuePair>();
		for (NameValuePair p : params) {
			lstParam.add(p);
		}
		String response = postInternal(url, new UrlEncodedFormEntity(lstParam));

		JSONTokener tokener = new JSONTokener(response);

		JsonResponse jsonOutput;
		try {
			jsonOutput = new JsonResponse(tokener);
			return jsonOutput;
		} catch (JSONException e) {
			throw new FunctionalException("Problem Converting Data " + response, 
					e);
		}
	}

	/**
	 * Same form post as above, but with the session credentials added to the URL; the body still
	 * holds only the given pairs.
	 */
	public JsonResponse postSecure(String path, NameValuePair... params)
			throws Exception {
		if (!isOnline(context)) {
			throw new FunctionalException("Please check internet connection");
		}
		String userName = context.getSessionHandler().getUserName();
		String token = context.getSessionHandler().getToken();
		String url = RxTabApp.HTTP_URL + path + "?userName="
				+ URLEncoder.encode(userName, "UTF-8") + "&token="
				+ URLEncoder.encode(token, "UTF-8");

		List<NameValuePair> lstParam = new ArrayList<NameValuePair>();
		for (NameValuePair p : params) {
			lstParam.add(p);
		}
		String response = postInternal(url, new UrlEncodedFormEntity(lstParam));

		JSONTokener tokener = new JSONTokener(response);

		JsonResponse jsonOutput;
		try {
			jsonOutput = new JsonResponse(tokener);
			return jsonOutput;
		} catch (JSONException e) {
			throw new FunctionalException("Problem Converting Data " + response, 
					e);
		}
	}

	/**
	 * GET request: urlParam is appended to the base URL unchanged, so any query string in it must
	 * already be encoded.
	 */
	public JSONObject getJSONFromUrl(String urlParam)
			throws FunctionalException {
		if (!isOnline(context)) {
			throw new FunctionalException("Please check internet connection");
		}
		String url = RxTabApp.HTTP_URL + urlParam;
		long start = System.currentTimeMillis();
		// Making HTTP request
		InputStream is = null;
		try {
			// defaultHttpClient

			HttpParams httpParameters = new BasicHttpParams();

			// Set the timeout in milliseconds until a connection is
			// established.
			// The default value is zero, that means the timeout is not used.
			int timeoutConnection = 100000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 50000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			// A new client is built for each call, so no connections or cookies carry over between
			// requests.
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpGet httpPost = new HttpGet(url);

			// The status code is not inspected, so an error page body still reaches the JSON parse
			// and surfaces as a conversion error.
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();

			is = httpEntity.getContent();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new FunctionalException(
					"Problem geting Data unsupportedEncoding\n"
							+ e.getMessage(), e);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new FunctionalException(
					"Problem geting Data, ClientProtocol \n" + e.getMessage(), 
					e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new FunctionalException("Problem geting Data, IO  \n"
					+ e.getMessage(), e);
		}

		// Read response to string
		StringBuilder sb = new StringBuilder();
		try {
			// Decodes the body as ISO-8859-1 and adds a newline after each line; JSONTokener skips
			// newlines as whitespace, so parsing is unaffected.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "iso-8859-1"));
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new FunctionalException("Problem Reading Data reading", e);
		} finally {
			// The finally block runs on success and on read failure, so the response stream is
			// closed either way.
			if (is != null)
				FileHelper.closeFile(is);
		}

		JSONTokener tokener = new JSONTokener(sb.toString());

		JSONObject jsonOutput;
		try {
			jsonOutput = new JSONObject(tokener);
			return jsonOutput;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new FunctionalException("Problem Converting Data " + sb.toString(), 
					e);
		}
	}

	/**
	 * Uploads a document as multipart form data, sending the patient id, local document id and
	 * date as text parts. The file part is read from doc.getDocPath(), not from the stream
	 * argument; the stream only decides, by being non-null, whether that part is added. The reply
	 * must be a JSON object.
	 */
	public JSONObject postFile(String path, InputStream file, Documents doc, 
			Integer patientId, NameValuePair... params) throws Exception {
		if (!isOnline(context)) {
			throw new FunctionalException("Please check internet connection");
		}
		String userName = context.getSessionHandler().getUserName();
		String token = context.getSessionHandler().getToken();
		String url = RxTabApp.HTTP_URL + path + "?userName="
				+ URLEncoder.encode(userName, "UTF-8") + "&token="
				+ URLEncoder.encode(token, "UTF-8");

		InputStreamEntity inputSteamEntity = new InputStreamEntity(file, -1);
		long start = System.currentTimeMillis();
		// Making HTTP request
		InputStream is = null;
		try {
			// This is built even when file is null, so doc.getDocPath() must still return a
			// non-null path, because new File(null) throws.
			FileBody cbFile = new FileBody(new File(doc.getDocPath()));
			MultipartEntity mpEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			// String concatenation turns a null patientId into the text "null" rather than
			// failing.
			mpEntity.addPart("patientId", new StringBody(patientId + ""));
			mpEntity.addPart("localId", new StringBody(doc.getId() + ""));
			// The date is passed to CommonUtils with the pattern yyyyMMdd, so the server gets
			// year, month and day digits with no separators.
			mpEntity.addPart(
					"currentDate",
					new StringBody(CommonUtils.formatDateForDisplay(
							doc.getCurrentDate(), "yyyyMMdd")
							+ ""));
			if(file != null){
				// Attach the document file as the upload part.
				mpEntity.addPart("userfile", cbFile);
			}
			// defaultHttpClient

			HttpParams httpParameters = new BasicHttpParams();

			// Set the timeout in milliseconds until a connection is
			// established.
			// The default value is zero, that means the timeout is not used.
			int timeoutConnection = 100000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 50000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpPost httpPost = new HttpPost(url);
			String file1name = cbFile.getMediaType();

			// The multipart entity replaces any body, so the query-string credentials and the
			// parts are the whole request.
			httpPost.setEntity(mpEntity);

			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();

			is = httpEntity.getContent();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new FunctionalException(
					"Problem geting Data unsupportedEncoding\n"
							+ e.getMessage(), e);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new FunctionalException(
					"Problem geting Data, ClientProtocol \n" + e.getMessage(), 
					e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new FunctionalException("Problem geting Data, IO  \n"
					+ e.getMessage(), e);
		}

		// Read response to string
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "iso-8859-1"));
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new FunctionalException("Problem Reading Data reading", e);
		} finally {
			if (is != null)
				FileHelper.closeFile(is);
		}

		JSONTokener tokener = new JSONTokener(sb.toString());

		JSONObject jsonOutput;
		try {
			jsonOutput = new JSONObject(tokener);
			return jsonOutput;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new FunctionalException("Problem Converting Data " + sb.toString(), 
					e);
		}
	}

	/**
	 * Shared sender for post and postSecure. It sets the given entity on a POST with the fixed
	 * timeouts and returns the whole reply as one string. Unlike the other readers, it joins lines
	 * with no separator, so line breaks in the reply are dropped before parsing.
	 */
	private String postInternal(String url, HttpEntity postObject)
			throws Exception {
		// Repeats the callers' connectivity check, so a direct call still fails fast when offline.
		if (!isOnline(context)) {
			throw new FunctionalException("Please check internet connection");
		}
		long start = System.currentTimeMillis();
		// Making HTTP request
		InputStream is = null;
		try {
			// defaultHttpClient

			HttpParams httpParameters = new BasicHttpParams();

			// Set the timeout in milliseconds until a connection is
			// established.
			// The default value is zero, that means the timeout is not used.
			int timeoutConnection = 100000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 50000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpPost httpPost = new HttpPost(url);

			final List<NameValuePair> kvList = new ArrayList<NameValuePair>();

			httpPost.setEntity(postObject);

			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();

			is = httpEntity.getContent();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new FunctionalException(
					"Problem geting Data unsupportedEncoding\n"
							+ e.getMessage(), e);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new FunctionalException(
					"Problem geting Data, ClientProtocol \n" + e.getMessage(), 
					e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new FunctionalException("Problem geting Data, IO  \n"
					+ e.getMessage(), e);
		}

		// Read response to string
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "iso-8859-1"));
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			// Returning from inside the try still runs the finally block, so the stream is closed
			// before the caller parses the string.
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			throw new FunctionalException("Problem Reading Data reading", e);
		} finally {
			if (is != null)
				FileHelper.closeFile(is);
		}
	}

	/**
	 * Sends a POST, not a GET, with the pairs form-encoded in the body and no credentials, and
	 * expects a JSON object back.
	 */
	public JSONObject getJSONFromUrl(String path, NameValuePair... params)
			throws FunctionalException {
		if (!isOnline(context)) {
			throw new FunctionalException("Please check internet connection");
		}
		String url = RxTabApp.HTTP_URL + path;
		long start = System.currentTimeMillis();
		// Making HTTP request
		InputStream is = null;
		try {
			// defaultHttpClient

			HttpParams httpParameters = new BasicHttpParams();

			// Set the timeout in milliseconds until a connection is
			// established.
			// The default value is zero, that means the timeout is not used.
			int timeoutConnection = 100000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 50000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpPost httpPost = new HttpPost(url);

			final List<NameValuePair> kvList = new ArrayList<NameValuePair>();
			for (NameValuePair n : params) {
				kvList.add(n);
			}

			// An empty params array yields an empty form body, and the request is still sent.
			httpPost.setEntity(new UrlEncodedFormEntity(kvList));

			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();

			is = httpEntity.getContent();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new FunctionalException(
					"Problem geting Data unsupportedEncoding\n"
							+ e.getMessage(), e);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new FunctionalException(
					"Problem geting Data, ClientProtocol \n" + e.getMessage(), 
					e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new FunctionalException("Problem geting Data, IO  \n"
					+ e.getMessage(), e);
		}

		// Read response to string
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "iso-8859-1"));
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new FunctionalException("Problem Reading Data reading", e);
		} finally {
			if (is != null)
				FileHelper.closeFile(is);
		}

		JSONTokener tokener = new JSONTokener(sb.toString());

		JSONObject jsonOutput;
		try {
			jsonOutput = new JSONObject(tokener);
			return jsonOutput;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new FunctionalException("Problem Converting Data " + sb.toString(), 
					e);
		}
	}

	/**
	 * Returns true only when an active network exists and reports connected; this says nothing
	 * about whether the server itself can be reached.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A null NetworkInfo means there is no default network, so the result is false.
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}

}
