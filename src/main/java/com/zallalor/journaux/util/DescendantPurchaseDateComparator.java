/*
 * Reverses PurchaseDateComparator by swapping its arguments, so the newest purchase dates sort
 * first.
 */
package com.zallalor.journaux.util;

import com.zallalor.journaux.model.Magazine;

/**
 * Latest purchase first.
 */
public class DescendantPurchaseDateComparator extends PurchaseDateComparator {
	@Override
	public int compare(Magazine magazine1, Magazine magazine2) {
		return super.compare(magazine2, magazine1);
	}
}
