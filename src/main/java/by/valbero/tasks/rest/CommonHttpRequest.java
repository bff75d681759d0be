/*
 * Runs one HTTP call on an injected Apache client and reports the outcome through an
 * ITypedCallback. The outcome is a parsed model on success, a login signal for 401 or 403, a
 * resend signal for 500 to 502, or an error string otherwise. runTask builds a query-string or
 * form-encoded request from the added parameters, while runJSONTask sends the object set by
 * setJSONObject as a PUT or POST body. executeOrThrow makes the call conditional on a stored ETag
 * when a cache and key are given, stores fresh 200 bodies, and serves cached text on 304 or on
 * network failure. The HTTP client must be set before either run method.
 */
package by.valbero.tasks.rest;

import android.content.Context;

import by.valbero.tasks.rest.cache.PersistentCache;
import by.valbero.tasks.rest.cache.PersistentCacheStringEntry;
import by.valbero.tasks.rest.parser.ResponseParser;
import by.valbero.tasks.service.ITypedCallback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class CommonHttpRequest<T> {

	private static final String DEFAULT_ENCODING = "UTF-8";
	private static final String DEFAULT_CONTENT_TYPE = "application/json";
	/**
	 * Message passed to onError for a status that none of the response checks maps.
	 */
	private static final String DEFAULT_ERROR = "ошибка протокола";

	public enum Method {
		PUT, GET, POST, DELETE
	};

	/**
	 * Optional, because every send method checks it for null; with no callback set, outcomes are
	 * dropped without notice.
	 */
	private ITypedCallback<T> processorCallback;
	private DefaultHttpClient httpClient;
	private Method method;
	/**
	 * Filled by setParameter in insertion order. GET uses it as the query string and POST and PUT
	 * as the form body; DELETE and runJSONTask do not read it.
	 */
	private List<NameValuePair> parameters = new ArrayList<NameValuePair>();
	private URI uri;
	private Object jsonObject;
	private ResponseParser<T> parser;
	/**
	 * May be null, in which case only the two default headers are sent.
	 */
	private Map<String, String> additionalHeaders;
	/**
	 * The cache is read and written only when both cacheKey and cache are non-null.
	 */
	private String cacheKey;
	private PersistentCache cache;

	public CommonHttpRequest(Method method, URI uri, ResponseParser<T> parser) {
		this(method, uri, parser, null, null, null);
	}

	public CommonHttpRequest(Method method, URI uri, ResponseParser<T> parser,
			PersistentCache cache, String cacheKey) {
		this(method, uri, parser, cache, cacheKey, null);
	}

	public CommonHttpRequest(Method method, URI uri, ResponseParser<T> parser,
			PersistentCache cache, String cacheKey,
			Map<String, String> additionalHeaders) {
		super();
		this.method = method;
		this.uri = uri;
		this.parser = parser;
		this.additionalHeaders = additionalHeaders;
		this.cacheKey = cacheKey;
		this.cache = cache;
	}

	/**
	 * Only an encoding failure while building the query string or form body is caught here;
	 * failures during the exchange are handled inside sendHttp.
	 */
	public void runTask(Context ctx) {
		try {
			HttpRequestBase r = prepareRestCall();
			sendHttp(ctx, r);
		} catch (UnsupportedEncodingException e) {
			sendErrorCallBack(e.getMessage());
		}
	}

	/**
	 * Status routing works as follows. 200, 201 and 304 go to the parser and onSucceed. 403 and
	 * 401 both ask for login. 500 to 502 ask for a resend. Anything else, for example 404, reports
	 * DEFAULT_ERROR. A CommonCommunicationException reports its response string, which is empty
	 * for the cause-only exceptions executeOrThrow throws. A JSONException from the parser reports
	 * its message.
	 */
	private void sendHttp(Context ctx, HttpRequestBase r) {
		try {
			CommonHttpResponse response = executeOrThrow(ctx, r);
			if (response != null) {
				if (response.isOK()) {
					T responseModel = parser.parseResponse(response);
					sendCallBack(responseModel);
				} else if (response.isForbidden()) {
		            sendIsNeedToLogin();
				} else if (response.isUnauthorized()) {
					sendIsNeedToLogin();
				} else if (response.isNeedToResend()) {
					sendIsNeedToResend();
				} else {
					sendErrorCallBack(DEFAULT_ERROR);
				}
			} else {
				sendErrorCallBack(DEFAULT_ERROR);
			}
		} catch (CommonCommunicationException e) {
			sendErrorCallBack(e.getResponseString());
		} catch (JSONException e) {
			sendErrorCallBack(e.getMessage());
		}
	}

	/**
	 * Any method other than PUT, including GET and DELETE, is sent as POST with
	 * jsonObject.toString() as a UTF-8 body, so setJSONObject must be called first. Parameters
	 * added with setParameter are not sent on this path.
	 */
	public void runJSONTask(Context ctx) {
		HttpRequestBase r;
		switch (method) {
		case PUT:
			r = new HttpPut(uri);
			try {
				((HttpPut) r).setEntity(new StringEntity(jsonObject.toString(),
						"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				sendErrorCallBack(e.getMessage());
			}
			break;
		default:
			r = new HttpPost(uri);
			try {
				((HttpPost) r).setEntity(new StringEntity(jsonObject.toString(),
						"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				sendErrorCallBack(e.getMessage());
			}
			break;
		}

		setAdditionalHeaders(r);
		sendHttp(ctx, r);
	}

	public void sendErrorCallBack(String error) {
		if (processorCallback != null)
			processorCallback.onError(error);
	}

	public void sendIsNeedToResend() {
		if (processorCallback != null)
			processorCallback.onIsNeedToResend();
	}

	public void sendIsNeedToLogin() {
		if (processorCallback != null)
			processorCallback.onIsNeedToLogin();
	}

	public void sendCallBack(T model) {
		if (processorCallback != null)
			processorCallback.onSucceed(model);
	}

	/**
	 * For GET, parameters a=1 and b="x y" turn the URI into uri?a=1&b=x+y. DELETE is built with
	 * neither extra headers nor a body.
	 */
	public HttpRequestBase prepareRestCall()
			throws UnsupportedEncodingException {
		HttpRequestBase r;
		switch (method) {
		case DELETE:
			r = new HttpDelete(uri);
			break;
		case GET:
			r = new HttpGet(uri + getGetParamsString(parameters));
			setAdditionalHeaders(r);
			break;
		case POST: {
			HttpPost httpPost = new HttpPost(uri);
			setAdditionalHeaders(httpPost);
			httpPost.setEntity(new UrlEncodedFormEntity(parameters,
					DEFAULT_ENCODING));
			r = httpPost;
			break;
		}

		case PUT: {
			HttpPut httpPut = new HttpPut(uri);
			setAdditionalHeaders(httpPut);
			httpPut.setEntity(new UrlEncodedFormEntity(parameters,
					DEFAULT_ENCODING));
			r = httpPut;
			break;
		}
		default:
			throw new IllegalArgumentException("Unsupported method "
					+ method.toString());
		}
		return r;
	}

	/**
	 * Extra headers are added first. Accept and Content-type are then applied with setHeader,
	 * which replaces an entry of the same name, so both always end as application/json.
	 */
	private void setAdditionalHeaders(HttpMessage http) {
		if (additionalHeaders != null) {
			for (String name : additionalHeaders.keySet()) {
				String value = additionalHeaders.get(name);
				http.addHeader(name, value);
			}
		}
		http.setHeader("Accept", DEFAULT_CONTENT_TYPE);
		http.setHeader("Content-type", DEFAULT_CONTENT_TYPE);
	}

	/**
	 * Names and values are URL-encoded in UTF-8 and joined with ? before the first pair and &
	 * before each later one. An empty list returns an empty string, so a GET without parameters
	 * uses the bare URI.
	 */
	public static String getGetParamsString(List<NameValuePair> params)
			throws UnsupportedEncodingException {
		StringBuilder combinedParams = new StringBuilder();
		for (int i = 0; i < params.size(); i++) {
			if (i == 0)
				combinedParams.append("?");
			else
				combinedParams.append("&");
			NameValuePair p = params.get(i);
			combinedParams
					.append(URLEncoder.encode(p.getName(), DEFAULT_ENCODING))
					.append("=")
					.append(URLEncoder.encode(p.getValue(), DEFAULT_ENCODING));
		}

		return combinedParams.toString();
	}

	/**
	 * Returns a response for every status the server sends and throws only when the exchange
	 * itself fails without a cached fallback.
	 */
	protected CommonHttpResponse executeOrThrow(Context ctx,
			HttpRequestBase request) throws CommonCommunicationException {

		CommonHttpResponse response;
		PersistentCacheStringEntry cacheEntry = null;

		try {

			// A stored entry with a non-empty ETag makes the request conditional through
			// If-None-Match. The entry is also kept for the 304 and offline fallbacks below.
			if (cacheKey != null && cache != null) {
				cacheEntry = cache.getString(cacheKey);
				if (cacheEntry != null)
					if (cacheEntry.getEtag() != null
							&& !cacheEntry.getEtag().isEmpty())
						request.setHeader("If-None-Match", cacheEntry.getEtag());
			}

			HttpResponse httpResponse = httpClient.execute(request);
			StatusLine sl = httpResponse.getStatusLine();

			// The body is read for every status that has one (a 304 has none), so error responses
			// also carry the server text.
			String s = httpResponse.getEntity() == null ? "" : EntityUtils.toString(
					httpResponse.getEntity(), DEFAULT_ENCODING);

			int statusCode = sl.getStatusCode();
			// A 304 carries no body, so the cached text becomes the response body, which sendHttp
			// then treats as success.
			if (statusCode == 304) {
				// Response was not modified, so use cached
				response = new CommonHttpResponse(statusCode, cacheEntry
						.getContent());
			}

			else if (statusCode == 200) {

				// The ETag may be missing, in which case null is stored and the next call for this
				// key sends no If-None-Match.
				String etag = getHeader(httpResponse, "ETag");

				// Only a 200 refreshes the cache; 201 and error statuses leave the stored entry
				// unchanged.
				if (cacheKey != null && cache != null) {
					cacheEntry = new PersistentCacheStringEntry();
					cacheEntry.setContent(s);
					cacheEntry.setEtag(etag);
					cache.putString(cacheKey, cacheEntry);
				}

				response = new CommonHttpResponse(statusCode, s);
			} else {
				// Other statuses keep the server text, so the caller can still read it.
				response = new CommonHttpResponse(statusCode, s);
			}
		}

		catch (ClientProtocolException e) {
			// ClientProtocolException is a subclass of IOException, so this clause must stay
			// before the IOException one. Protocol errors never fall back to the cache.
			throw new CommonCommunicationException(e);
		} catch (IOException e) {
			// Any stored entry is used, even one without an ETag. The fallback is labelled 304 so
			// that isOK accepts it.
			if (cacheEntry != null) {
				// 1. Cached data exist
				// 2. We have an IO exception
				// There is a major chance we work offline, return cached data
				// anyway
				response = new CommonHttpResponse(304, cacheEntry.getContent());
			} else {
				// No cached data, give up and throw an exception
				throw new CommonCommunicationException(e);
			}
		}

		return response;
	}

	/**
	 * Reads only the first header with that name and returns null when none is present.
	 */
	private String getHeader(HttpResponse httpResponse, String headerName) {
		Header header = httpResponse.getFirstHeader(headerName);
		return header != null ? header.getValue() : null;
	}

	/**
	 * Appends without replacing, so repeated names stay as separate pairs. For example, tag=a and
	 * tag=b give ?tag=a&tag=b for a GET.
	 */
	public void setParameter(String param, String data) {
		parameters.add(new BasicNameValuePair(param, data));
	}

	/**
	 * Returns the live list, so pairs added through it are sent as well.
	 */
	public List<NameValuePair> getParameters() {
		return parameters;
	}

	public void setProcessorCallback(ITypedCallback<T> processorCallback) {
		this.processorCallback = processorCallback;
	}

	public void setJSONObject(Object jsonObject) {
		this.jsonObject = jsonObject;
	}

	/**
	 * Must be set before running, since executeOrThrow calls the client without a null check.
	 */
	public void setHttpClient(DefaultHttpClient httpClient) {
		this.httpClient = httpClient;
	}

}
