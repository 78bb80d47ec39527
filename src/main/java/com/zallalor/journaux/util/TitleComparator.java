/*
 * Orders magazines by title using a French collator.
 */
package com.zallalor.journaux.util;

import com.zallalor.journaux.model.Magazine;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Titles in French alphabetical order: "Été" comes before "Voyages".
 */
public class TitleComparator implements Comparator<Magazine> {
	/**
	 * Each comparator keeps one collator; String.valueOf turns a null title into "null", which is
	 * then sorted as that text instead of throwing.
	 */
	private final Collator collator = Collator.getInstance(Locale.FRENCH);

	@Override
	public int compare(Magazine magazine1, Magazine magazine2) {
		return collator.compare(String.valueOf(magazine1.getTitle()), String.valueOf(magazine2.getTitle()));
	}
}
