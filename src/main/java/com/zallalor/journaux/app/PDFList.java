/*
 * Keeps its own copy of a magazine list and produces filtered, sorted views of it. Each call to
 * getPdflist builds a new list in three stages. First it keeps the magazines in the chosen
 * availability groups. Then it keeps those whose accent-free lowercase title contains the search
 * word. Last it sorts by purchase date, publish date or title in the chosen order. The setters
 * only store settings, which take effect at the next getPdflist call.
 */
package com.zallalor.journaux.app;

import com.zallalor.journaux.model.Magazine;
import com.zallalor.journaux.util.DescendantPublishDateComparator;
import com.zallalor.journaux.util.DescendantPurchaseDateComparator;
import com.zallalor.journaux.util.DescendantTitleComparator;
import com.zallalor.journaux.util.PublishDateComparator;
import com.zallalor.journaux.util.PurchaseDateComparator;
import com.zallalor.journaux.util.TitleComparator;
import com.selbedex.util.Log;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;

public class PDFList {
    public static final int ASCENDANT = 0;
    public static final int DESCENDANT = 1;

    public static final int AVAILABLE = 0;
    public static final int NOTAVAILABLE = 1;
    public static final int DOWNLOADED = 2;
    public static final int ALL = 3 ;

    public static final int PURCHASE = 0;
    public static final int PUBLISH = 1;
    public static final int TITLE = 2;
    /**
     * This is the master list: setList replaces its contents, and getPdflist reads it without
     * changing it.
     */
    private ArrayList<Magazine> pdflist = new ArrayList<Magazine>();
    private int sort = PURCHASE;
    private ArrayList<Integer> availabilities = new ArrayList<Integer>();
    private String currentWord = "";
    private int order = DESCENDANT;

    /**
     * These assignments override the field defaults, so a new instance sorts by title in ascending
     * order instead of by purchase date descending.
     */
    public PDFList(ArrayList<Magazine> list) {
	pdflist.addAll(list);
	sort= TITLE;
	order = ASCENDANT;
	}
    public void setList(ArrayList<Magazine> list){
	pdflist.clear();
	pdflist.addAll(list);	
	
    }
    public int getSort() {
	return sort;
    }

    public void setSort(int sort) {
	this.sort = sort;
    }

    
    
    public String getCurrentWord() {
	return currentWord;
    }

    public void setCurrentWord(String currentWord) {
	this.currentWord = currentWord;
    }

    /**
     * The list starts empty, and while no group is chosen getPdflist returns an empty list.
     */
    public ArrayList<Integer> getAvailabilities() {
	return availabilities;
    }

    public void addAvailability(int availability) {
	availabilities.add(availability);
    }

    /**
     * It takes an Integer, so remove drops that value instead of the element at that index. A
     * value added twice loses one copy per call.
     */
    public void removeAvailability(Integer availability) {
	availabilities.remove(availability);
    }

    /**
     * The list is sorted in place and the same list is returned. Any order other than ASCENDANT is
     * treated as descending; the same rule holds for the two sorts below.
     */
    public ArrayList<Magazine> sortByPurchaseDate(ArrayList<Magazine> list) {
	if (this.order == ASCENDANT) {
	    Collections.sort(list, new PurchaseDateComparator());
	} else {
	    Collections.sort(list, new DescendantPurchaseDateComparator());
	}
	return list;
    }

    public ArrayList<Magazine> sortByPublishDate(ArrayList<Magazine> list) {
	if (order == ASCENDANT) {
	    Collections.sort(list, new PublishDateComparator());
	} else {
	    Collections.sort(list, new DescendantPublishDateComparator());
	}
	return list;
    }

    public ArrayList<Magazine> sortByTitle(ArrayList<Magazine> list) {

	if (order == ASCENDANT) {
	    Collections.sort(list, new TitleComparator());
	} else {
	    Collections.sort(list, new DescendantTitleComparator());
	}
	return list;

    }

    public int getOrder() {
	return order;
    }

    public void setOrder(int order) {
	this.order = order;
    }

    /**
     * Matches are appended to the given list, group by group: available, then not available, then
     * downloaded. The later sort sets the final order. Available excludes progress 100, so it
     * never overlaps downloaded.
     */
    public ArrayList<Magazine> sortByAvailability(ArrayList<Magazine> list) {
	if (availabilities.contains(AVAILABLE)) {
	    for (int i = 0; i < pdflist.size(); i++) {
		if (pdflist.get(i).isAvailable()
			&& pdflist.get(i).getProgress() != 100) {
		    list.add(pdflist.get(i));
		}
	    }

	}
	if (availabilities.contains(NOTAVAILABLE)) {
	    for (int i = 0; i < pdflist.size(); i++) {
		if (!pdflist.get(i).isAvailable()) {
		    list.add(pdflist.get(i));
		}
	    }

	}
	if (availabilities.contains(DOWNLOADED)) {
	    for (int i = 0; i < pdflist.size(); i++) {
		if (pdflist.get(i).getProgress() == 100) {
		    list.add(pdflist.get(i));
		}
	    }

	}
	return list;
    }

    /**
     * The word and each title are decomposed with NFD, stripped of combining marks and lowercased.
     * So the word "ete" matches the title "Été", which becomes "ete".
     */
    public ArrayList<Magazine> sortByResearch(ArrayList<Magazine> list) {
	ArrayList<Magazine> listMag = new ArrayList<Magazine>();
	Log.d("currentWord", this.currentWord.toLowerCase());
	Log.d("taille list", list.size() +"");
	if (!this.currentWord.equals("")) {
	String currentWord = Normalizer.normalize(this.currentWord,Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+","").toLowerCase();
	    for (int i = 0; i <list.size(); i++) {
		String title = Normalizer.normalize(list.get(i).getTitle().toLowerCase(),Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+","");
		Log.d("title", list.get(i).getTitle().toLowerCase());
		Log.d("title", title);
		if (title.contains(currentWord)) {
		    listMag.add(list.get(i));
		}
		
		}
	    
	} else {
	    // With an empty word, the input list itself is returned, not a copy.
	    listMag=list;
	}
	return listMag;
    }

    public ArrayList<Magazine> getPdflist() {
	ArrayList<Magazine> list = new ArrayList<Magazine>();
	list = sortByAvailability(list);
	list=sortByResearch(list);
	// Any sort value other than PUBLISH or TITLE, PURCHASE included, sorts by purchase date.
	switch (sort) {
	case PUBLISH:
	    list = sortByPublishDate(list);
	    break;
	case TITLE:
	    list = sortByTitle(list);
	    break;
	default:
	    list = sortByPurchaseDate(list);
	    break;
	}
	return list;
    }
    
    

}
