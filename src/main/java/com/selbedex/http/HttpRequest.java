/*
 * Runs one HTTP GET or POST on a background thread and delivers the outcome on the thread that
 * built the object. Start it with start(): run() builds the request from method, url, parameters
 * and headers, executes it with DefaultHttpClient, stores the body in response and posts a status
 * code to handler. The handler then calls onPostExecute, or reports a 403 directly, and
 * onPostExecute hands the body or an error code to the listener. As a Thread, an instance can be
 * started only once.
 */
package com.selbedex.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.selbedex.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpRequest extends Thread {	
	public static final int METHOD_GET = 0;
	public static final int METHOD_POST = 1;
	
	public static final int ERROR_REQUEST = 0;
	public static final int ERROR_RESPONSE = 1;
	
	private static final String TAG = "HttpRequest";
	
	/**
	 * Internal message codes between run() and handler, distinct from the ERROR_ codes passed to
	 * listeners.
	 */
	private static final int REQUEST_DONE = 0;
	private static final int REQUEST_FAILED = 1;
	private static final int REQUEST_FORBIDDEN = 2;
	
	private OnHttpRequestListener onHttpRequestListener = null;
	private int method = METHOD_GET;
	private String url = null;
	private HashMap<String, String> parameters = null;
	private HashMap<String,String> headers = null;
	
	/**
	 * Body of the last response, written by the worker thread and read on the handler's thread;
	 * null means no body was read.
	 */
	private String response = null;
	
	/**
	 * Empty maps here, so parameters and headers can be added before start().
	 */
	public HttpRequest()
	{
		parameters = new HashMap<String, String>();
		headers = new HashMap<String,String>();
	}
	
	/**
	 * The maps are stored as passed, so later changes by the caller show up in the request.
	 * Passing null makes addParam/addHeader throw, and run() report ERROR_REQUEST.
	 */
	public HttpRequest(OnHttpRequestListener onHttpRequestListener, int method, String url, HashMap<String, String> parameters, HashMap<String,String> headers)
	{
		this.onHttpRequestListener = onHttpRequestListener;
		this.method = method;
		this.url = url;
		this.parameters = parameters;
		this.headers = headers;
	}
	
	public void setOnHttpRequestListener(OnHttpRequestListener onHttpRequestListener)
	{
		this.onHttpRequestListener = onHttpRequestListener;
	}
	
	public void setMethod(int method)
	{
		this.method = method;
	}
	
	public void setUrl(String url)
	{
		this.url = url;
	}
	
	public void addParam(String key, String value)
	{
		this.parameters.put(key, value);
	}
	
	public void addHeader(String key, String value)
	{
		this.headers.put(key, value);
	}
	
	@Override
	public void run()
	{
		try 
		{
			HttpRequestBase request = null;
			
			// Any method value other than the two constants lands in default and ends as
			// ERROR_REQUEST.
			switch(this.method)
			{
				case METHOD_GET:
					
					request = this.get();
					
				break;
				
				case METHOD_POST:
					
					request = this.post();
					
				break;
				
				default:
				
					throw new HttpRequestMethodException("Undefined method");
				
			}
			
			// Headers
			for (Map.Entry<String, String> header : headers.entrySet()) {
				 
	            String key = header.getKey();
	            String value = header.getValue();
	            
	            Log.d(TAG, "Header: "+key+": "+value);
	            request.addHeader(key, value);
	        }
			
			// Http Request
			
			DefaultHttpClient httpClient = new DefaultHttpClient();
			
			HttpResponse httpResponse = httpClient.execute(request);
			response = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8); // Read the response body.
			// If this or a later step throws, response is already set, so REQUEST_FAILED still
			// reaches the listener as onHttpResponse with that body.
			httpResponse.getEntity().consumeContent();
			
			// A 403 is reported as HttpStatus.SC_FORBIDDEN, through the handler like every other
			// answer; onPostExecute does not run for it.
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN)
			{
				handler.sendEmptyMessage(REQUEST_FORBIDDEN);
			}
			else
			{
				// Every non-403 status counts as done; a 500 error page, for example, reaches the
				// listener as a normal response.
				handler.sendEmptyMessage(REQUEST_DONE);
			}
			
			return;
		} 
		catch (HttpRequestMethodException httpRequestMethodException) 
		{
			Log.e(TAG, "HttpRequestMethodException", httpRequestMethodException);
		} 
		catch (URISyntaxException uriSyntaxException) 
		{
			Log.e(TAG, "URISyntaxException", uriSyntaxException);
		} 
		catch (UnsupportedEncodingException unsupportedEncodingException) 
		{
			Log.e(TAG, "UnsupportedEncodingException", unsupportedEncodingException);
		} 
		catch (ClientProtocolException clientProtocolException) 
		{
			Log.e(TAG, "ClientProtocolException", clientProtocolException);
		} 
		catch (IOException ioException) 
		{
			Log.e(TAG, "IOException", ioException);
		}
		catch (RuntimeException runtimeException) 
		{
			// A malformed or unset URL, for example.
			Log.e(TAG, "RuntimeException", runtimeException);
		}
		
		// Reached after any of the caught exceptions; the successful path returned above.
		handler.sendEmptyMessage(REQUEST_FAILED);
	}
	
	/**
	 * new Handler() binds to the Looper of the thread running this field initializer, which is the
	 * constructing thread, so the object must be built on a thread with a Looper, such as the main
	 * thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			switch(message.what)
			{
				case REQUEST_DONE:
				case REQUEST_FAILED:
					onPostExecute();
				break;
				
				case REQUEST_FORBIDDEN:
					if(onHttpRequestListener != null)
						onHttpRequestListener.onHttpError(HttpStatus.SC_FORBIDDEN);
				break;
				
			}
		}
	};
	
	/**
	 * Runs on the handler's thread. ParseException is unchecked and nothing before the listener
	 * call throws it, so the catch covers one thrown from inside onHttpResponse, reported as
	 * ERROR_RESPONSE.
	 */
	protected void onPostExecute()
	{
		if(response != null)
		{
			try 
			{
				Log.d(TAG, response);
				
				if(onHttpRequestListener != null)
				{
					onHttpRequestListener.onHttpResponse(response);
				}
			} 
			catch (ParseException parseException) 
			{
				Log.e(TAG, "ParseException", parseException);
				
				if(onHttpRequestListener != null)
					onHttpRequestListener.onHttpError(ERROR_RESPONSE);
			}
		}
		else if(onHttpRequestListener != null)
		{
			onHttpRequestListener.onHttpError(ERROR_REQUEST);
		}
    }
	
	/**
	 * Parameters are appended to the URL as a UTF-8 encoded query string.
	 */
	private HttpGet get() throws URISyntaxException {
		HttpGet httpGet = new HttpGet(url);
		
		Log.d(TAG, "url: "+url);
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		for (Map.Entry<String, String> parameter : parameters.entrySet()) {
			 
            String key = parameter.getKey();
            String value = parameter.getValue();
            
            Log.d(TAG, "Parameter: "+key+": "+value);
            nameValuePairs.add(new BasicNameValuePair(key, value));
        }
		
		if(!nameValuePairs.isEmpty())
			httpGet.setURI(new URI(url + (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(nameValuePairs, HTTP.UTF_8)));
		
		return httpGet;
	}
	
	private HttpPost post() throws UnsupportedEncodingException {
		
		HttpPost httpPost = new HttpPost(url);
		
		Log.d(TAG, "url: "+url);
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		for (Map.Entry<String, String> parameter : parameters.entrySet()) {
			 
            String key = parameter.getKey();
            String value = parameter.getValue();
            
            Log.d(TAG, "Parameter: "+key+": "+value);
            nameValuePairs.add(new BasicNameValuePair(key, value));
        }
		
		// Parameters go in the body as a form-urlencoded UTF-8 entity, which is sent even when the
		// map is empty.
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
		
		httpPost.setHeader("Cache-Control", "no-cache");
		
		return httpPost;
	}
}
