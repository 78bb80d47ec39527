package com.zallalor.journaux.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zallalor.journaux.R;
import com.zallalor.journaux.app.DownloadService;
import com.zallalor.journaux.dao.MagazineDAO;
import com.zallalor.journaux.model.Magazine;
import com.zallalor.journaux.os.CoverManager;
import com.zallalor.journaux.os.ICoverManager;
import com.zallalor.journaux.util.Session;
import com.selbedex.helper.CompatibilityHelper;
import com.selbedex.util.Log;
import com.selbedex.widget.ToastManager;

import java.io.File;

/**
 * A cell of the gallery: the cover, the download progress and the state of one magazine. A tap
 * downloads it, opens it, or says it is not available.
 */
public class MagazineView extends LinearLayout implements ICoverManager, View.OnClickListener {
	private static final String TAG = "MagazineView";

	private Magazine magazine;
	private ImageView cover;
	private ProgressBar progressBar;
	private TextView state;
	private boolean coverLoaded = false;

	public MagazineView(Context context, Magazine magazine) {
		super(context);
		this.magazine = magazine;
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		cover = new ImageView(context);
		cover.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(cover, new LayoutParams(Session.getInstance().getWidth(), Session.getInstance().getHeight()));
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		state = new TextView(context);
		addView(state, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		setOnClickListener(this);
	}

	public Magazine getMagazine() {
		return magazine;
	}

	public boolean hasMagazine(Magazine magazine) {
		return this.magazine.getId() == magazine.getId() && this.magazine.getIssue() == magazine.getIssue();
	}

	/**
	 * Takes the state of a finished or failed download into the magazine the grid holds, saves it
	 * and shows it. The download's last progress may come from a copy still marked requested: a
	 * finished download is not requested any more.
	 */
	public void setMagazine(Magazine magazine) {
		this.magazine.fromBundle(magazine.toBundle());
		this.magazine.setRequested(false);
		new MagazineDAO(getContext()).save(this.magazine);
		constructView(false);
	}

	/**
	 * Shows a download's progress. A progress may reach the main thread after the download's own
	 * answer: a magazine no longer requested (downloaded, or reset after a failure) keeps the
	 * state that answer gave it.
	 */
	public void setProgress(int progress) {
		if (!magazine.isRequested())
			return;
		magazine.setProgress(progress);
		constructView(false);
	}

	/**
	 * Shows the magazine's state; the cover is loaded once, or again when reload is true.
	 */
	public void constructView(boolean reload) {
		if (reload || !coverLoaded) {
			coverLoaded = true;
			CoverManager coverManager = new CoverManager(magazine, this, getContext());
			if (CompatibilityHelper.greaterThanOrEqual(Build.VERSION_CODES.HONEYCOMB))
				coverManager.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				coverManager.execute();
		}

		boolean downloading = magazine.isRequested() && magazine.getProgress() < 100;
		progressBar.setProgress(magazine.getProgress());
		progressBar.setVisibility(downloading ? View.VISIBLE : View.GONE);

		if (!magazine.isAvailable())
			state.setText(R.string.notavailable);
		else
			state.setText(magazine.getProgress() == 100 ? R.string.downloaded : R.string.available);

		// The "new" mark and the frame stand beside this view, in the slot Gallery placed it in.
		ViewGroup slot = (ViewGroup) getParent();
		if (slot != null) {
			slot.setBackgroundResource(magazine.isNotify() ? R.drawable.pdfshadow2 : R.drawable.pdfshadow);
			View mark = ((View) slot.getParent()).findViewWithTag("new");
			if (mark != null)
				mark.setVisibility(magazine.isNotify() ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		Context context = getContext();

		if (magazine.getProgress() == 100) {
			magazine.setNotify(false);
			new MagazineDAO(context).save(magazine);
			constructView(false);

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(context.getExternalFilesDir(null), magazine.getFile())), "application/pdf");
			context.startActivity(intent);
		} else if (!magazine.isAvailable()) {
			ToastManager.showText(context, R.string.notavailable, Toast.LENGTH_SHORT);
		} else if (!magazine.isRequested()) {
			magazine.setRequested(true);
			new MagazineDAO(context).save(magazine);
			constructView(false);
			context.startService(new Intent(context, DownloadService.class));
		}
	}

	@Override
	public void setMedia(final Bitmap media) {
		post(new Runnable() {
			@Override
			public void run() {
				cover.setImageBitmap(media);
			}
		});
	}

	@Override
	public void setMediaProgress(int progress) {
	}

	@Override
	public void onMediaError() {
	}

	/**
	 * Deletes a file, or a folder with all it holds.
	 */
	public static void deleteFile(Context context, File file, Magazine magazine) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files)
				deleteFile(context, child, magazine);
		}
		if (file.exists() && !file.delete())
			Log.w(TAG, "Could not delete " + file + " of magazine " + magazine.getId());
	}
}
