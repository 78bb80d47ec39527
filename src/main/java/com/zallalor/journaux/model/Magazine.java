/*
 * Holds one magazine issue of one user and derives the relative paths of its files from id and
 * issue. The paths are relative, and fileExists resolves getFile() against the app's external
 * files directory. toBundle and fromBundle copy every field, progress included, each under its own
 * field name, so a Magazine passed through a Bundle reads back whole.
 */
package com.zallalor.journaux.model;

import android.content.Context;
import android.os.Bundle;

import com.selbedex.model.AbstractModel;

import java.io.File;

/**
 * One issue of a magazine bought by a user. Its files live under the external files directory:
 * the magazine in getFolder(), its cover in getCoverFolder(). progress is not stored: 100 means
 * downloaded.
 */
public class Magazine extends AbstractModel {
	/** Stored value of the available, requested and notify flags when they are true. */
	public static final int AVAILABLE = 1;
	public static final int REQUESTED = 1;
	public static final int NOTIFY = 1;

	private long id;
	private long issue;
	private String title;
	private String date;
	private String purchase;
	private boolean available;
	private boolean requested;
	private String cover;
	private String password;
	private boolean notify;
	private long user;
	/**
	 * Download progress from 0 to 100; it is not a column of the magazines table, so only Bundles
	 * carry it.
	 */
	private int progress;

	public String getFolder() {
		// For id 12 and issue 3 the folder is magazines/12/3, so the issues of one magazine sit
		// side by side.
		return "magazines/" + id + "/" + issue;
	}

	public String getFile() {
		return getFolder() + "/magazine.pdf";
	}

	public String getPageFolder() {
		return getFolder() + "/pages";
	}

	public String getCoverFolder() {
		return "covers";
	}

	public String getCoverFile() {
		// All covers share one folder; id 12 and issue 3 give covers/12_3, with no extension.
		return getCoverFolder() + "/" + id + "_" + issue;
	}

	public boolean fileExists(Context context) {
		// Only the PDF path is checked; any file at that path counts, whatever its size.
		return new File(context.getExternalFilesDir(null), getFile()).exists();
	}

	@Override
	public Bundle toBundle() {
		// The keys are the field names, and fromBundle reads the same keys, so renaming a key in
		// one means renaming it in the other.
		Bundle bundle = new Bundle();
		bundle.putLong("id", id);
		bundle.putLong("issue", issue);
		bundle.putString("title", title);
		bundle.putString("date", date);
		bundle.putString("purchase", purchase);
		bundle.putBoolean("available", available);
		bundle.putBoolean("requested", requested);
		bundle.putString("cover", cover);
		bundle.putString("password", password);
		bundle.putBoolean("notify", notify);
		bundle.putLong("user", user);
		bundle.putInt("progress", progress);
		return bundle;
	}

	@Override
	public void fromBundle(Bundle bundle) {
		// A missing key gives 0, false or null, as Bundle's getters do when no default is passed.
		id = bundle.getLong("id");
		issue = bundle.getLong("issue");
		title = bundle.getString("title");
		date = bundle.getString("date");
		purchase = bundle.getString("purchase");
		available = bundle.getBoolean("available");
		requested = bundle.getBoolean("requested");
		cover = bundle.getString("cover");
		password = bundle.getString("password");
		notify = bundle.getBoolean("notify");
		user = bundle.getLong("user");
		progress = bundle.getInt("progress");
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getIssue() {
		return issue;
	}

	public void setIssue(long issue) {
		this.issue = issue;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getPurchase() {
		return purchase;
	}

	public void setPurchase(String purchase) {
		this.purchase = purchase;
	}

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public boolean isRequested() {
		return requested;
	}

	public void setRequested(boolean requested) {
		this.requested = requested;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isNotify() {
		return notify;
	}

	public void setNotify(boolean notify) {
		this.notify = notify;
	}

	public long getUser() {
		return user;
	}

	public void setUser(long user) {
		this.user = user;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
