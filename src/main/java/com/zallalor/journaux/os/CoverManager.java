/*
 * Loads a magazine's cover on a background thread and hands the bitmap to an ICoverManager. It
 * first decodes the cover file under the app's external files directory. When that gives no
 * bitmap, it downloads the cover URL into that same file and decodes the result. A failure in the
 * download delivers the bundled default cover instead, so each path ends with a setMedia call.
 */
package com.zallalor.journaux.os;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.zallalor.journaux.R;
import com.zallalor.journaux.model.Magazine;
import com.selbedex.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class CoverManager extends AsyncTask<Void, Integer, Void>{
	private final String TAG = "CoverManager";
	private Magazine magazine;
	private ICoverManager iCoverManager;
	private Context context;
	
	public CoverManager(Magazine magazine, ICoverManager iCoverManager, Context context) {
		this.magazine = magazine;
		this.iCoverManager = iCoverManager;
		this.context = context;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		// Use the cached cover if present, otherwise download it
		Bitmap bitmap = BitmapFactory.decodeFile(new File(context.getExternalFilesDir(null), magazine.getCoverFile()).getPath());
		if(bitmap != null){
			Log.d("FILE", new File(context.getExternalFilesDir(null), magazine.getCoverFile()).getPath().length()+"");
			iCoverManager.setMedia(bitmap);
		} else{
			InputStream input = null;
			OutputStream output = null;
			try{
				String urlString = magazine.getCover();
				// A cover URL starting with http: is fetched over https instead. replace swaps
				// every occurrence of http:, not only the prefix.
				if(urlString.startsWith("http:")){
					urlString = urlString.replace("http:", "https:");
					Log.d(TAG, urlString);
				}
				URL url = new URL(urlString);
	 			URLConnection connection = url.openConnection();
				connection.connect();
				
				int max = connection.getContentLength();
				
				// getContentLength is -1 when the server gives no length, which sends control to
				// the catch and the default cover. A length of 0 also passes this check; if bytes
				// then arrive, the percentage below divides by zero and the catch shows the
				// default cover.
				if(max>=0){
					File folder = new File(context.getExternalFilesDir(null), magazine.getCoverFolder());
					if(!folder.exists()){
						folder.mkdirs();
					}
					File file = new File(context.getExternalFilesDir(null), magazine.getCoverFile());
					// The length came from the connection above, while the bytes are read through
					// a second stream that url.openStream opens.
					input = new BufferedInputStream(url.openStream());
					output = new FileOutputStream(file);
		
					byte data[] = new byte[1024];
					long total = 0;
					int count;
					while((count = input.read(data)) != -1) {
						total += count;
						// Percentage of the cover read so far; for example, 512 of 2048 bytes
						// gives 25.
						publishProgress((int) ((total * 100) / max));
						output.write(data, 0, count);
					}
					Log.d(TAG, max+"");
					output.flush();
					output.close();
					input.close();
					// If the saved bytes don't decode as an image, decodeFile returns null and
					// setMedia gets null rather than the default cover.
					bitmap = BitmapFactory.decodeFile(file.getPath());
					iCoverManager.setMedia(bitmap);
				}else{
					throw new Exception();
				}
			} catch (Exception e) {
				// Any failure, including an unknown length, ends with the bundled default cover. A
				// partly written cover is removed, so that it is not read as the cached one.
				try {
					if(input != null) input.close();
					if(output != null) output.close();
				} catch (IOException closing) {
				}
				new File(context.getExternalFilesDir(null), magazine.getCoverFile()).delete();
				bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.coverdefault);
				iCoverManager.setMedia(bitmap);
			} 
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}
}
