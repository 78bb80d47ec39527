/*
 * Plain holder for one bookmarks row: magazine id, issue, page number and user, all longs,
 * matching the four key columns of the bookmarks table.
 */
package com.zallalor.journaux.model;

/**
 * A page of a magazine issue that a user marked.
 */
public class Bookmark {
	private long magazineId;
	private long magazineIssue;
	/**
	 * Stored as given; no range is checked here.
	 */
	private long pageNumber;
	private long user;

	public long getMagazineId() {
		return magazineId;
	}

	public void setMagazineId(long magazineId) {
		this.magazineId = magazineId;
	}

	public long getMagazineIssue() {
		return magazineIssue;
	}

	public void setMagazineIssue(long magazineIssue) {
		this.magazineIssue = magazineIssue;
	}

	public long getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(long pageNumber) {
		this.pageNumber = pageNumber;
	}

	public long getUser() {
		return user;
	}

	public void setUser(long user) {
		this.user = user;
	}
}
