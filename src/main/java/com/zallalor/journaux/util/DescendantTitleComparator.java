package com.zallalor.journaux.util;

import com.zallalor.journaux.model.Magazine;

/**
 * Titles in reverse French alphabetical order.
 */
public class DescendantTitleComparator extends TitleComparator {
	@Override
	public int compare(Magazine magazine1, Magazine magazine2) {
		return super.compare(magazine2, magazine1);
	}
}
