package com.zallalor.journaux.util;

import com.zallalor.journaux.model.Magazine;

import java.util.Comparator;

/**
 * Oldest publication first; dates are compared as the server writes them (yyyy-MM-dd).
 */
public class PublishDateComparator implements Comparator<Magazine> {
	@Override
	public int compare(Magazine magazine1, Magazine magazine2) {
		return String.valueOf(magazine1.getDate()).compareTo(String.valueOf(magazine2.getDate()));
	}
}
