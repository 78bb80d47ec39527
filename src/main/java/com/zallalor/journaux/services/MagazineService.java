/*
 * Fetches a user's magazine list and magazine files, from the server when the network is up and
 * from the local database and files otherwise. list and get record the pending call in the request
 * field, and onHttpResponse and onHttpError read it to decide how to handle the reply, so a second
 * call before the first answers replaces it. Server lists are merged into the database, which is
 * then pruned to match. File downloads run in a DownloadTask whose result returns through
 * onDownloaded or onDownloadFailed, and results and errors reach the caller through
 * OnServiceListener.
 */
package com.zallalor.journaux.services;

import android.os.AsyncTask;
import android.os.Build;

import com.zallalor.journaux.dao.MagazineDAO;
import com.zallalor.journaux.dao.UserDAO;
import com.zallalor.journaux.model.Magazine;
import com.zallalor.journaux.model.User;
import com.zallalor.journaux.os.DownloadTask;
import com.zallalor.journaux.os.OnDownloadedListener;
import com.zallalor.journaux.os.OnProgressListener;
import com.zallalor.journaux.util.Session;
import com.zallalor.journaux.widget.MagazineView;
import com.selbedex.helper.CompatibilityHelper;
import com.selbedex.helper.ConnectivityHelper;
import com.selbedex.http.HttpRequest;
import com.selbedex.http.OnHttpRequestListener;
import com.selbedex.http.OnServiceListener;
import com.selbedex.util.Log;
import com.selbedex.util.ObjectCatalog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagazineService implements OnHttpRequestListener, OnDownloadedListener{
	private static final String TAG = "MagazineService";
	
	private static final String HEADER_TOKEN = "User-Token";
	private static final String RESPONSE_TITLE = "title";
	private static final String RESPONSE_DATE = "publish_date";
	private static final String RESPONSE_PURCHASE = "purchase_date";
	private static final String RESPONSE_ID = "magazine_id";
	private static final String RESPONSE_ISSUE = "issue_number";
	private static final String RESPONSE_AVAILABLE = "available";
	private static final String RESPONSE_COVER = "cover";
	private static final String RESPONSE_PASSWORD = "password";

	private static final int REQUEST_LIST = 0;
	private static final int REQUEST_GET = 1;
	
	/**
	 * Service-specific error codes passed to onServiceError alongside the HttpRequest codes.
	 */
	public static final int ERROR_JSON = 2;
	public static final int ERROR_FILE = 3;
	
	private OnServiceListener onServiceListener;
	private OnProgressListener onProgressListener;
	/**
	 * Which call is pending, REQUEST_LIST or REQUEST_GET. It is set at the start of list and get
	 * and read by the HTTP and download callbacks.
	 */
	private int request;
	
	public MagazineService(OnServiceListener onServiceListener) {
		this.onServiceListener = onServiceListener;
	}
	
	public void setOnProgressListener(OnProgressListener onProgressListener){
		this.onProgressListener = onProgressListener;
	}
	
	/**
	 * Online, the server answers later in onHttpResponse. Offline, the list is rebuilt from the
	 * database for the user owning this token, and magazines whose file is on disk are marked
	 * complete with progress 100.
	 */
	public void list(String token){
		this.request = REQUEST_LIST;
		if(ConnectivityHelper.isNetworkAvailable(onServiceListener.getContext())){
			HttpRequest httpRequest = new HttpRequest();
			httpRequest.setUrl(API.BASE_URL + "magazines");	
			httpRequest.addHeader(HEADER_TOKEN, token);
			httpRequest.setOnHttpRequestListener(this);
			httpRequest.start();
		} else{
			UserDAO userDAO = new UserDAO(onServiceListener.getContext());
			User user = userDAO.findByToken(token);
			if(user != null){
				MagazineDAO magazineDAO = new MagazineDAO(onServiceListener.getContext());
				ArrayList<Magazine> magazines = magazineDAO.findByUser(user.getId());
				if(magazines != null){
					for(int i = 0; i < magazines.size(); i++){
						Magazine magazine = magazines.get(i);
						if(magazine.fileExists(onServiceListener.getContext())){
							magazine.setProgress(100);
						}
					}
					onServiceListener.onServiceResponse(magazines);
				} else{
					// ERROR_REQUEST is the generic failure forwarded to onServiceError.
					onHttpError(HttpRequest.ERROR_REQUEST);
				}
			} else{
				onHttpError(HttpRequest.ERROR_REQUEST);
			}
		}
		
	}
	
	/**
	 * Only magazines already in the database can be fetched, so a list call must have stored the
	 * magazine first; an unknown id and issue gives ERROR_REQUEST.
	 */
	public void get(String token, long id, long issue){
		this.request = REQUEST_GET;
		MagazineDAO magazineDAO = new MagazineDAO(onServiceListener.getContext());
		Magazine magazine = (Magazine) magazineDAO.findById(id, issue);
		if(magazine != null){
			if(ConnectivityHelper.isNetworkAvailable(onServiceListener.getContext())){
				// The download URL is BASE_URL plus magazines/id/issue, e.g. magazines/12/3 for id
				// 12 and issue 3, and the token goes in the User-Token header.
				DownloadTask downloadTask = new DownloadTask(onServiceListener.getContext(), magazine, API.BASE_URL + "magazines/" + id + "/" + issue);
				// STOP_SERVICE is static, so a stop set for an earlier download would otherwise
				// abort this one at its first chunk.
				DownloadTask.STOP_SERVICE = false;
				downloadTask.setOnDownloadedListener(this);
				downloadTask.setOnProgressListener(onProgressListener);
				downloadTask.addHeader(HEADER_TOKEN, token);
				// executeOnExecutor exists from Honeycomb on. From that version plain execute runs
				// tasks one at a time, so the thread pool lets this download run beside other
				// tasks.
				if(CompatibilityHelper.greaterThanOrEqual(Build.VERSION_CODES.HONEYCOMB)){
					downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else{
					downloadTask.execute();
				}
			} else{
				// Offline, a magazine counts as available only if its file is already on disk;
				// otherwise the caller gets ERROR_FILE.
				File file = new File(onServiceListener.getContext().getExternalFilesDir(null), magazine.getFile());
				if(file.exists()){
					onServiceListener.onServiceResponse(magazine);
				} else{
					onHttpError(ERROR_FILE);
				}
			}
		} else{
			onHttpError(HttpRequest.ERROR_REQUEST);
		}
	}
	
	@Override
	public void onHttpResponse(String response) {
		// A list response that arrives when the session has no user is reported as the generic
		// ERROR_REQUEST.
		if(!Session.getInstance().hasUser()){
			onHttpError(HttpRequest.ERROR_REQUEST);
		} else{
			try {
				switch(request){
					case REQUEST_LIST:
						MagazineDAO magazineDAO = new MagazineDAO(onServiceListener.getContext());
						// Read before the loop, so that the pruning below compares the old local
						// list with what the server returns.
						ArrayList<Magazine> currentMagazines = magazineDAO.findByUser(Session.getInstance().getUser().getId());
						
						JSONArray jsonArray = new JSONArray(response);
						ArrayList<Magazine> magazines = new ArrayList<Magazine>();
						for(int i = 0; i < jsonArray.length(); i++){
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							long id = jsonObject.getLong(RESPONSE_ID);
							long issue = jsonObject.getLong(RESPONSE_ISSUE);
							// Existing rows are reused, so local fields such as progress and the
							// requested flag survive the update from the server.
							Magazine magazine = (Magazine) magazineDAO.findById(id, issue);
							if(magazine == null){
								magazine = new Magazine();
								magazine.setId(id);
								magazine.setIssue(issue);
							}
							magazine.setTitle(jsonObject.getString(RESPONSE_TITLE));
							magazine.setDate(jsonObject.getString(RESPONSE_DATE));
							magazine.setPurchase(jsonObject.getString(RESPONSE_PURCHASE));
							magazine.setAvailable(jsonObject.getBoolean(RESPONSE_AVAILABLE));
							magazine.setCover(jsonObject.getString(RESPONSE_COVER));
							magazine.setPassword(jsonObject.getString(RESPONSE_PASSWORD));
							magazine.setUser(Session.getInstance().getUser().getId());

							// A magazine still flagged as requested keeps its current progress
							// instead of being shown as complete.
							if(magazine.fileExists(onServiceListener.getContext()) && !magazine.isRequested()){
								magazine.setProgress(100);
							}
							
							// The object save returns is the one added to the result list.
							magazine = magazineDAO.save(magazine);
							magazines.add(magazine);
						}
						// Remove local magazines no longer returned by the server
						if(currentMagazines != null){
							Iterator<Magazine> iteMagazines = currentMagazines.iterator();
							while(iteMagazines.hasNext()){
								Magazine currentMagazine = iteMagazines.next();
								boolean delete = true; 
								Iterator<Magazine> serverIte = magazines.iterator();
								while(serverIte.hasNext()){
									Magazine serverMagazine = serverIte.next();
									// Matches on id and issue, so an issue no longer listed is
									// removed even while another issue of the magazine is.
									if(currentMagazine.getId() == serverMagazine.getId() && currentMagazine.getIssue() == serverMagazine.getIssue()){
										delete = false;
									}
								}
								if(delete){
									magazineDAO.delete(currentMagazine.getId(), currentMagazine.getIssue(), currentMagazine.getUser());
								}
							}
						}
						onServiceListener.onServiceResponse(magazines);
						break;
					case REQUEST_GET:
						
						break;
				}
			} catch (JSONException e) {
				Log.e(TAG, "JSONException", e);
				// A malformed list, or an entry missing any field read above, ends here. Entries
				// already saved in this loop stay saved, and no pruning happens.
				onServiceListener.onServiceError(ERROR_JSON);
			}
		}
	}

	@Override
	public void onHttpError(int code) {
		// Both known requests forward the code unchanged, and request holds one of them after any
		// list or get call.
		switch(request){
			case REQUEST_LIST:
			case REQUEST_GET:
				onServiceListener.onServiceError(code);
				break;
		}
	}
	
	@Override
	public void onDownloaded(Magazine magazine) {
		// Clearing the flag lets the next list response set progress to 100 for this magazine.
		magazine.setRequested(false);
		MagazineDAO magazineDAO = new MagazineDAO(onServiceListener.getContext());
		magazineDAO.save(magazine);
		onServiceListener.onServiceResponse(magazine);
	}
	
	@Override
	public void onDownloadFailed() {
		MagazineDAO magazineDAO = new MagazineDAO(onServiceListener.getContext());
		// DownloadTask does not say which magazine failed, so every magazine the database flags as
		// requested is reset: its flag is cleared, its progress goes to 0, and its file, page
		// folder and cover are deleted.
		ArrayList<Magazine> magazines = magazineDAO.findRequested();
		if(magazines != null){
			for(int i = 0; i < magazines.size(); i++){
				Magazine magazine = magazines.get(i);
				magazine.setRequested(false);
				magazine.setProgress(0);
	
				File magazineFile = new File(onServiceListener.getContext().getExternalFilesDir(null), magazine.getFile());
				File pagesFolder = new File(onServiceListener.getContext().getExternalFilesDir(null), magazine.getPageFolder());
				File coverFile = new File(onServiceListener.getContext().getExternalFilesDir(null), magazine.getCoverFile());
				
				MagazineView.deleteFile(onServiceListener.getContext(), magazineFile, magazine);
				MagazineView.deleteFile(onServiceListener.getContext(), pagesFolder, magazine);
				MagazineView.deleteFile(onServiceListener.getContext(), coverFile, magazine);
	
				magazineDAO.save(magazine);
				// The grid's cell takes the reset too, so that a tap can request it again.
				ObjectCatalog.getInstance().onChange(magazine);
			}
		}
		// request is still REQUEST_GET here, so this forwards ERROR_REQUEST to onServiceError.
		onHttpError(HttpRequest.ERROR_REQUEST);
	}
	
}
