/*
 * List adapter showing magazine titles and skipping any title already present regardless of case,
 * so the first spelling seen is the one displayed. update rebuilds both the visible list and the
 * lowercase title record.
 */
package com.zallalor.journaux.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zallalor.journaux.model.Magazine;

import java.util.ArrayList;

public class PDFListAdapter extends ArrayAdapter<String> {
	ArrayList<String> titles;

	public PDFListAdapter(Context context, int textViewResourceId, ArrayList<Magazine> magazines) {
		super(context, textViewResourceId);
		update(magazines);
	}
	
	public void update(ArrayList<Magazine> magazines) {
        clear();
        // Reset together with clear(), otherwise titles from the previous list would block adding
        // them again.
        titles = new ArrayList<String>();
		addAll(magazines);
		notifyDataSetChanged();
	}
	
	private void addAll(ArrayList<Magazine> magazines) {
		for(int i=0; i<magazines.size(); ++i) {
			String title = magazines.get(i).getTitle();
			// A repeated title, in any letter case, is not added again.
			if(!titles.contains(title.toLowerCase())) {
				titles.add(title.toLowerCase());
				add(title);
			}
		}		
	}
}
