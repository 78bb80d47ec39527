package com.zallalor.journaux.util;

import com.zallalor.journaux.model.Magazine;

import java.util.Comparator;

/**
 * Titles in alphabetical order, ignoring case.
 */
public class TitleComparator implements Comparator<Magazine> {
	@Override
	public int compare(Magazine magazine1, Magazine magazine2) {
		return String.valueOf(magazine1.getTitle()).compareToIgnoreCase(String.valueOf(magazine2.getTitle()));
	}
}
