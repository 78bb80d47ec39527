/*
 * Downloads a magazine's file from a URL into the app's external files directory on an AsyncTask
 * worker, sending any added headers with the request. Progress goes through onProgressUpdate to an
 * OnProgressListener as a percentage. The outcome goes to an OnDownloadedListener through the
 * boolean onPostExecute overload, which doInBackground calls itself. The static STOP_SERVICE flag,
 * checked once per chunk, lets other code stop a running download. Listeners and headers must be
 * set before the task is executed.
 */
package com.zallalor.journaux.os;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.zallalor.journaux.model.Magazine;
import com.selbedex.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;

public class DownloadTask extends AsyncTask<Void, Integer, Boolean>{
	private static final String TAG = "DownloadTask";
	
	/**
	 * Shared by every DownloadTask, and volatile so that a change from another thread is seen by
	 * the read loop. MagazineService.get resets it to false before starting a task.
	 */
	public static volatile boolean STOP_SERVICE = false;
	public static boolean READING = false;
	/**
	 * Read buffer size in bytes; each loop step writes at most this many.
	 */
	private static final int BYTE_ARRAY = 256;
	
	private Magazine magazine;
	private String url;
	private HashMap<String, String> headers;
	private Context context;
	private Bitmap currentBitmap;
	
	private int height;
	private int width;
	
	private OnDownloadedListener onDownloadedListener;
	private OnProgressListener onProgressListener;
	
	public DownloadTask(Context context, Magazine magazine, String url) {
		this.context = context;
		this.magazine = magazine;
		this.url = url;
		this.headers = new HashMap<String, String>();
	}
	
	public void setOnDownloadedListener(OnDownloadedListener onDownloadedListener){
		this.onDownloadedListener = onDownloadedListener;
	}
	
	public void setOnProgressListener(OnProgressListener onProgressListener){
		this.onProgressListener = onProgressListener;
	}
	
	/**
	 * Headers are kept in a HashMap, so adding a key twice keeps only the last value.
	 */
	public void addHeader(String key, String value){
		this.headers.put(key, value);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		FileOutputStream output = null;
		InputStream input = null;
		try {
			URL url = new URL(this.url);
			Log.d(TAG, "doInBackground: "+this.url);
			File folder = new File(context.getExternalFilesDir(null), magazine.getFolder());
			if(!folder.exists()){
				folder.mkdirs();
			}
			Log.d(TAG, "Created folder: "+folder.getAbsolutePath());
			File file = new File(context.getExternalFilesDir(null), magazine.getFile());
			URLConnection connection = url.openConnection();
			Iterator<String> iterator = headers.keySet().iterator();
			while(iterator.hasNext()){
				String key = iterator.next();
				// Request properties must be added before connect(), because URLConnection throws
				// IllegalStateException once connected.
				connection.addRequestProperty(key, headers.get(key));
				Log.d("Header", key);
			}
			connection.connect();
			
			int max = connection.getContentLength();
			Log.d(TAG, "Downloading " + max / 1024 + "ko");
			
			input = connection.getInputStream();
			
			output = new FileOutputStream(file);

			byte[] data = new byte[BYTE_ARRAY];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				// Stopping leaves the partly written file on disk and reports failure to the
				// listener.
				if(STOP_SERVICE){
					output.close();
					input.close();
					onPostExecute(false);
					return false;
				}
				total += count;
				
				// total is a long, so total*100 does not overflow for large files. For example,
				// 65536 of 262144 bytes gives 25. Without a length there is no percentage to give.
				if(max > 0)
					publishProgress((int) ((total*100)/max));
				output.write(data, 0, count);
			}
			output.flush();
			output.close();
			input.close();
			onPostExecute(true);
			return true;
		} catch (IOException e) {
			Log.e(TAG, "IOException", e);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception. It closes any partly written file and the download's
		// stream before failure is reported.
		if (output != null) {
			try {
				output.flush();
				output.close();
			} catch (IOException e) {
				
			}
		}
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
				
			}
		}
		onPostExecute(false);
		return false;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// AsyncTask runs this on the UI thread for each publishProgress call; only the first value
		// is used.
		int progress = values[0];
		if(onProgressListener != null){
			onProgressListener.onProgress(progress);
		}
	}

	/**
	 * Takes a primitive boolean, so this overloads rather than overrides AsyncTask's
	 * onPostExecute(Boolean), and the framework never calls it. doInBackground calls it directly,
	 * so the listener runs on the worker thread.
	 */
	protected void onPostExecute(boolean result) {
		Log.d(TAG, "onPostExecute");
		if(onDownloadedListener != null){
			if(result){
				onDownloadedListener.onDownloaded(magazine);
			} else{
				onDownloadedListener.onDownloadFailed();
			}
		}
	}
}
