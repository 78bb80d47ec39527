/*
 * Exercises PDFList and PDFListAdapter without the UI, on three magazines that differ in
 * availability and download progress. A PDFList shows nothing until at least one availability is
 * added. It then applies the current search word and the sort key and order to what the filters
 * let through. Each result is read back through getPdflist. The adapter's completion list merges
 * titles that differ only in case.
 */
package com.zallalor.journaux;

import static org.junit.Assert.*;

import com.zallalor.journaux.app.PDFList;
import com.zallalor.journaux.model.Magazine;
import com.zallalor.journaux.widget.PDFListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The rules behind the gallery's filters, search and sort. */
public class PDFListTest extends AppTest {
	/**
	 * Progress 100 makes a magazine count as downloaded and not as available, even when its
	 * available flag is set.
	 */
	private static Magazine magazine(String title, String date, String purchase, boolean available, int progress) {
		Magazine magazine = new Magazine();
		magazine.setTitle(title);
		magazine.setDate(date);
		magazine.setPurchase(purchase);
		magazine.setAvailable(available);
		magazine.setProgress(progress);
		return magazine;
	}

	private static PDFList list() {
		return new PDFList(new ArrayList<Magazine>(Arrays.asList(
				magazine("Voyages", "2026-05-01", "2026-05-20", true, 0),
				magazine("ÉTÉ gourmand", "2026-06-15", "2026-06-16", true, 100),
				magazine("Sciences", "2026-04-10", "2026-07-02", false, 0))));
	}

	private static PDFList everyAvailability() {
		PDFList list = list();
		list.addAvailability(PDFList.AVAILABLE);
		list.addAvailability(PDFList.NOTAVAILABLE);
		list.addAvailability(PDFList.DOWNLOADED);
		return list;
	}

	private static List<String> titles(PDFList list) {
		List<String> titles = new ArrayList<String>();
		for (Magazine magazine : list.getPdflist())
			titles.add(magazine.getTitle());
		return titles;
	}

	@Test
	public void filtersTellAvailableNotAvailableAndDownloadedApart() {
		PDFList list = list();
		// With no availability added yet, the list is empty.
		assertTrue(titles(list).isEmpty());

		list.addAvailability(PDFList.AVAILABLE);
		assertEquals(Arrays.asList("Voyages"), titles(list));
		list.addAvailability(PDFList.DOWNLOADED);
		// The default sort is by title, ascending, with É sorted as an E.
		assertEquals(Arrays.asList("ÉTÉ gourmand", "Voyages"), titles(list));
		list.removeAvailability(PDFList.AVAILABLE);
		list.addAvailability(PDFList.NOTAVAILABLE);
		assertEquals(Arrays.asList("ÉTÉ gourmand", "Sciences"), titles(list));
	}

	@Test
	public void searchIgnoresCaseAndAccentsWithinTitles() {
		PDFList list = everyAvailability();

		list.setCurrentWord("été");
		assertEquals(Arrays.asList("ÉTÉ gourmand"), titles(list));
		list.setCurrentWord("ENCE");
		assertEquals(Arrays.asList("Sciences"), titles(list));
		// An empty word brings every magazine back.
		list.setCurrentWord("");
		assertEquals(3, titles(list).size());
	}

	@Test
	public void completionShowsEachTitleOnce() {
		PDFListAdapter adapter = new PDFListAdapter(app, R.layout.simpledropdownitem, new ArrayList<Magazine>(Arrays.asList(
				magazine("Voyages", "2026-05-01", "2026-05-20", true, 0), magazine("Voyages", "2026-06-01", "2026-06-20", true, 0),
				magazine("VOYAGES", "2026-07-01", "2026-07-20", true, 0))));
		// Three Voyages titles in two cases give one entry, kept in the first spelling.
		assertEquals(1, adapter.getCount());
		assertEquals("Voyages", adapter.getItem(0));
	}

	@Test
	public void sortsByEachKeyInBothOrders() {
		PDFList list = everyAvailability();
		assertEquals(Arrays.asList("ÉTÉ gourmand", "Sciences", "Voyages"), titles(list));

		list.setSort(PDFList.PURCHASE);
		// Ascending purchase order is Voyages, ÉTÉ, Sciences, and DESCENDANT reverses it.
		assertEquals(Arrays.asList("Voyages", "ÉTÉ gourmand", "Sciences"), titles(list));
		list.setOrder(PDFList.DESCENDANT);
		assertEquals(Arrays.asList("Sciences", "ÉTÉ gourmand", "Voyages"), titles(list));
		// The descending order stays set when the key changes, so publish puts the newest first
		// and title runs from V down to É.
		list.setSort(PDFList.PUBLISH);
		assertEquals(Arrays.asList("ÉTÉ gourmand", "Voyages", "Sciences"), titles(list));
		list.setSort(PDFList.TITLE);
		assertEquals(Arrays.asList("Voyages", "Sciences", "ÉTÉ gourmand"), titles(list));
	}
}
