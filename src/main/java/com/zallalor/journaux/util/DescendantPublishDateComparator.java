/*
 * Reverses PublishDateComparator by swapping its arguments, so the newest publication dates sort
 * first.
 */
package com.zallalor.journaux.util;

import com.zallalor.journaux.model.Magazine;

/**
 * Latest publication first.
 */
public class DescendantPublishDateComparator extends PublishDateComparator {
	@Override
	public int compare(Magazine magazine1, Magazine magazine2) {
		return super.compare(magazine2, magazine1);
	}
}
