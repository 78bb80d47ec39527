package com.zallalor.journaux.util;

import com.zallalor.journaux.model.Magazine;

import java.util.Comparator;

/**
 * Oldest purchase first; dates are compared as the server writes them (yyyy-MM-dd).
 */
public class PurchaseDateComparator implements Comparator<Magazine> {
	@Override
	public int compare(Magazine magazine1, Magazine magazine2) {
		return String.valueOf(magazine1.getPurchase()).compareTo(String.valueOf(magazine2.getPurchase()));
	}
}
