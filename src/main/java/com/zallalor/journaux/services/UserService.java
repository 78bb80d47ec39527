/*
 * Logs users in and out and registers a notification token, through the server when online and
 * through the local database otherwise. Each public method stores its request kind and the
 * matching User in fields that onHttpResponse and onHttpError later read, so a second call before
 * the first answers redirects the reply. Results go to OnServiceListener: the User after a login,
 * and null after a logout or notification registration.
 */
package com.zallalor.journaux.services;

import com.zallalor.journaux.dao.UserDAO;
import com.zallalor.journaux.model.User;
import com.selbedex.helper.ConnectivityHelper;
import com.selbedex.http.HttpRequest;
import com.selbedex.http.OnHttpRequestListener;
import com.selbedex.http.OnServiceListener;
import com.selbedex.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class UserService implements OnHttpRequestListener{
	private static final String TAG = "UserService";

	private static final String HEADER_TOKEN = "User-Token";
	private static final String RESPONSE_TOKEN = "token";
	private static final String RESPONSE_USER_ID = "user_id";
	
	private static final int REQUEST_LOGIN = 0;
	private static final int REQUEST_LOGOUT = 1;
	private static final int REQUEST_NOTIFICATION = 2;
	
	public static final int ERROR_JSON = 2;
	public static final int ERROR_LOGIN = 3;
	
	private static final String PARAMETER_USERNAME = "username";
	private static final String PARAMETER_PASSWORD = "password";
	private static final String PARAMETER_DEVICE = "device";
	public static final int ANDROID_DEVICE = 0;
	
	private static final String PARAMETER_NOTIFICATION = "notification_token";

	/**
	 * The user the pending request is about. login may create it before the server answers, and
	 * onHttpResponse fills it in and saves it.
	 */
	private User user;
	private OnServiceListener onServiceListener;
	private int request;

	public UserService(OnServiceListener onServiceListener) {
		this.onServiceListener = onServiceListener;
	}

	public void login(String username, String password){
		this.request = REQUEST_LOGIN;
		UserDAO userDAO = new UserDAO(onServiceListener.getContext());
		// An existing local user keeps its stored password even when logging in online with a
		// different one; only a new user gets the password set here.
		user = userDAO.findByUsername(username);
		if(ConnectivityHelper.isNetworkAvailable(onServiceListener.getContext())){
			if(user == null){
				user = new User();
				user.setUsername(username);
				user.setPassword(password, onServiceListener.getContext());
			}
			HttpRequest httpRequest = new HttpRequest();
			httpRequest.setMethod(HttpRequest.METHOD_POST);
			httpRequest.setUrl(API.BASE_URL + "login");
			httpRequest.addParam(PARAMETER_USERNAME, username);
			httpRequest.addParam(PARAMETER_PASSWORD, password);
			// The device type is sent as text, so ANDROID_DEVICE goes out as "0".
			httpRequest.addParam(PARAMETER_DEVICE, ANDROID_DEVICE+"");
			httpRequest.setOnHttpRequestListener(this);
			httpRequest.start();
		} else{
			if(user != null){
				// Offline, a wrong password gives ERROR_LOGIN, and an unknown username gives
				// the generic ERROR_REQUEST.
				if(user.isValidPassword(onServiceListener.getContext(), password)){
					user.setConnected(true);
					userDAO.save(user);
					onServiceListener.onServiceResponse(user);
				} else{
					onServiceListener.onServiceError(ERROR_LOGIN);
				}
			} else{
				onServiceListener.onServiceError(HttpRequest.ERROR_REQUEST);
			}
			

		}
	}

	/**
	 * An unknown token is treated as already logged out and answered with null, without contacting
	 * the server.
	 */
	public void logout(String token){
		this.request = REQUEST_LOGOUT;
		UserDAO userDAO = new UserDAO(onServiceListener.getContext());
		user = userDAO.findByToken(token);
		if(user != null){
			if(ConnectivityHelper.isNetworkAvailable(onServiceListener.getContext())){
				HttpRequest httpRequest = new HttpRequest();
				httpRequest.setUrl(API.BASE_URL + "logout");
				httpRequest.addHeader(HEADER_TOKEN, token);
				httpRequest.setOnHttpRequestListener(this);
				httpRequest.start();
			} else{
				user.setConnected(false);
				userDAO.save(user);
				onServiceListener.onServiceResponse(null);
			}
		} else {
			onServiceListener.onServiceResponse(null);
		}
	}
	
	/**
	 * Without a known user or a network, this returns without calling the listener at all.
	 */
	public void pushNotification(String token, String registrationId){
		this.request = REQUEST_NOTIFICATION;
		
		UserDAO userDAO = new UserDAO(onServiceListener.getContext());
		user = userDAO.findByToken(token);
		
		if(user != null){
			if(ConnectivityHelper.isNetworkAvailable(onServiceListener.getContext())){
				HttpRequest httpRequest = new HttpRequest();
				httpRequest.setMethod(HttpRequest.METHOD_POST);
				httpRequest.setUrl(API.BASE_URL + "notification");
				httpRequest.addHeader(HEADER_TOKEN, token);
				httpRequest.addParam(PARAMETER_NOTIFICATION, registrationId);
				httpRequest.setOnHttpRequestListener(this);
				httpRequest.start();
			}
		}
	}

	@Override
	public void onHttpResponse(String response) {
		try {
			UserDAO userDAO = new UserDAO(onServiceListener.getContext());
			switch(request){
				case REQUEST_LOGIN:
					JSONObject jsonObject = new JSONObject(response);
						
					user.setToken(jsonObject.getString(RESPONSE_TOKEN));
					// A missing token or user_id key throws JSONException, so ERROR_JSON is
					// reported and nothing is saved.
					user.setId(jsonObject.getInt(RESPONSE_USER_ID));
					user.setConnected(true);
					userDAO.save(user);
					
					onServiceListener.onServiceResponse(user);
					
					break;
				case REQUEST_LOGOUT:
					// Logout and notification responses are not parsed; any successful reply
					// counts as done.
					user.setConnected(false);
					userDAO.save(user);
					onServiceListener.onServiceResponse(null);
					break;
				case REQUEST_NOTIFICATION:
					onServiceListener.onServiceResponse(null);
					break;
			}
		} catch (JSONException e) {
			Log.e(TAG, "JSONException", e);
			onServiceListener.onServiceError(ERROR_JSON);
		}

	}

	@Override
	public void onHttpError(int code) {
		// Each request kind forwards the code unchanged.
		switch(request){
			case REQUEST_LOGIN:
			case REQUEST_LOGOUT:
			case REQUEST_NOTIFICATION:
				onServiceListener.onServiceError(code);
				break;
		}
	}

}
