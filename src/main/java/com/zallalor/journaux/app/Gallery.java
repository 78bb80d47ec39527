/*
 * Shows the signed-in user's magazines as a grid of cover cells, two or three per row, and lets
 * the user search, sort and filter them from the action bar. onCreate asks MagazineService for the
 * list, and onServiceResponse wraps the reply in a PDFList and lays the grid out through
 * createListOfPDF. The search, sort, availability, refresh and rotation handlers change PDFList's
 * settings and call createListOfPDF again. Cells are MagazineView objects kept in a static list so
 * each rebuild reuses them, and onChange pushes download progress from ObjectCatalog into those
 * cells.
 */
package com.zallalor.journaux.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zallalor.journaux.R;
import com.zallalor.journaux.dao.UserDAO;
import com.zallalor.journaux.model.Magazine;
import com.zallalor.journaux.model.User;
import com.zallalor.journaux.os.DownloadTask;
import com.zallalor.journaux.services.MagazineService;
import com.zallalor.journaux.util.Session;
import com.zallalor.journaux.widget.MagazineView;
import com.zallalor.journaux.widget.PDFListAdapter;
import com.selbedex.app.OnHomeAsUpListener;
import com.selbedex.helper.KeyboardHelper;
import com.selbedex.http.HttpRequest;
import com.selbedex.http.OnServiceListener;
import com.selbedex.model.AbstractModel;
import com.selbedex.model.OnModelChangeListener;
import com.selbedex.util.ObjectCatalog;
import com.selbedex.widget.ToastManager;

import java.util.ArrayList;

import org.apache.http.HttpStatus;

/**
 * The activity is its own listener for service replies, search text changes, model changes and
 * menu clicks, so all of these callbacks share the fields below.
 */
public class Gallery extends JournauxNotFragmentActivity implements OnHomeAsUpListener, TextWatcher, OnServiceListener,OnModelChangeListener, MenuItem.OnMenuItemClickListener {
	/**
	 * Set only when the search item is selected, so it stays null until then.
	 */
	private AutoCompleteTextView  search=null;
    /**
     * Null until the first onServiceResponse; the sort, search, refresh and availability handlers
     * dereference it without a check.
     */
    private PDFList pdflist;
    /**
     * The last action-bar item handled here, collapsed when a different item is picked and cleared
     * when the base class consumes a selection.
     */
    private MenuItem item;
    /**
     * Kept so they can be hidden while the search or sort view is open and shown again on collapse
     * or home-as-up.
     */
    private MenuItem itemDay, itemPurchase;
    /**
     * Shown before each list request and dismissed in onServiceResponse or onServiceError.
     */
    private ProgressDialog progressDialog;

    /**
     * Views are reused across rebuilds of one gallery and matched by magazine id and issue. The
     * list is static and let go when the gallery is destroyed.
     */
    private static ArrayList<MagazineView> listpdfviews;
    
    /**
     * Holds the number of magazines per row, 2 or 3. 2 selects the two-slot layout.
     */
    int magazinesPerRow;
    
    public static boolean DOWNLOADING = false;
	public static boolean configChanged=false;

	/**
	 * Label in the sort view that shows the chosen availability filters.
	 */
	TextView textViewAvailability;
	/**
	 * Availability codes to apply to a new PDFList; refresh copies the list's current codes into
	 * it.
	 */
	ArrayList<Integer> availability = new ArrayList<Integer>();
    /**
     * Held so DialogSelectionClickHandler can enable or disable the dialog's OK button.
     */
    AlertDialog availabilitiesDialog;

	/**
	 * Rebuilt on every service response and used as the search field's suggestion source.
	 */
	PDFListAdapter pdfListAdapter;
	/**
	 * Non-null once the sort controls have been wired, so reopening the sort item does not wire
	 * them again.
	 */
	private View itemActionView;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The device's ANDROID_ID is stored in the session as its key string before any request is
        // made.
        Session.getInstance().setKeyString(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        
		configChanged = false;
		// These availability codes are applied as filters when the first list arrives.
		availability = new ArrayList<Integer>();
		availability.add(PDFList.AVAILABLE);
		availability.add(PDFList.DOWNLOADED);
		availability.add(PDFList.NOTAVAILABLE);
		
        // Without a session user there is no token to send, so the screen closes at once.
        if(!Session.getInstance().hasUser()) {
        	finish();
        } else {
        	progressDialog = ProgressDialog.show(this, "", getString(R.string.loading_magazines), true);
            
            MagazineService magazineService = new MagazineService(this);
            // The reply comes back asynchronously to onServiceResponse or onServiceError, because
            // this activity is passed as the listener.
            magazineService.list(Session.getInstance().getUser().getToken());
        }
    }

	@Override
    public void onResume() {
        super.onResume();

        // A gallery opened by automatic login from Home does not register a home-as-up listener.
        if(!getIntent().getBooleanExtra(Home.EXTRA_AUTO_LOGIN, false))
        	setOnHomeAsUpListener(this);

		// Routes model changes to onChange for as long as this activity is the catalog's listener.
		ObjectCatalog.getInstance().setOnModelChangeListener(this);
		DisplayMetrics displaymetrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

	    // Cell height is a quarter of the shorter screen side and width is height times 21/29 in
	    // integer math; for 800x1280, h = 200 and w = 4200/29 = 144.
	    int minscreen = Math.min(displaymetrics.heightPixels, displaymetrics.widthPixels);

		int h = minscreen/4;
		int w = (h*21)/29;
		Session.getInstance().setHeight(h);
		Session.getInstance().setWidth(w);
		DownloadTask.READING=false;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.gallery_menu, menu);

		// Menu items are taken by position, so the order in gallery_menu decides each item's role:
		// 0 to 2 go to onMenuItemClick, 1 and 2 are the day and purchase items, 3 is search and 4
		// is sort.
		menu.getItem(0).setOnMenuItemClickListener(this);	                    
		menu.getItem(1).setOnMenuItemClickListener(this);
		itemDay = menu.getItem(1);
		menu.getItem(2).setOnMenuItemClickListener(this);
		itemPurchase = menu.getItem(2);

		// Adding the search item into the action bar
		menu.getItem(3).setActionView(R.layout.search).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW|
				MenuItem.SHOW_AS_ACTION_ALWAYS);

		// Adding the sort item into the action bar
		menu.getItem(4).setActionView(R.layout.sort).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW|
				MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		// When the base class consumes the selection the method returns true; in the other branch
		// it returns false even after acting on the item.
		if (super.onOptionsItemSelected(item)) {
			this.item = null;
	        handled = true;
		} else {
			// Collapses the previously expanded view when another item is chosen, so search and
			// sort are never open together.
			if(this.item != null &&  this.item != item) {
				this.item.collapseActionView();
			}
    		this.item = item;

    		switch(item.getItemId()) {
    		case R.id.preferences:
    			Intent i2 = new Intent(this, PreferencesActivity.class);
    			startActivity(i2);
    			break;
    		case R.id.search:
    			
    			//Building the search
    			search = (AutoCompleteTextView) item.getActionView().findViewById(R.id.search);
    			search.addTextChangedListener(this);
    			// Suggestions come from the adapter built in the last onServiceResponse.
    			search.setAdapter(pdfListAdapter);
    			search.requestFocus();
    			search.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    					mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    				}
    			});
    			search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
    	            	// Putting the chosen suggestion in the field fires afterTextChanged, which
    	            	// filters and rebuilds the grid.
    	            	search.setText((CharSequence) a.getItemAtPosition(position));
    	            }
    			});
    			KeyboardHelper.show(Gallery.this);
    			
    			// Hidden while the search view is open; the collapse listener set below shows them
    			// again.
    			itemDay.setVisible(false);
    			itemPurchase.setVisible(false);
    			
    			break;
    		case R.id.sort:
       			
    			if(itemActionView == null) {
					itemActionView = item.getActionView();

					/*
					 * Spinner
					 */
					final Spinner s = (Spinner) itemActionView.findViewById(R.id.spin);
					// The order of these labels must follow PDFList's sort constants.
					String[] items = new String[] {getString(R.string.puchasedate), getString(R.string.publishdate), getString(R.string.title)};
					final ArrayAdapter<String> aa = new ArrayAdapter<String>(this, R.layout.simpledropdownitem, items);
					aa.setDropDownViewResource(R.layout.simpledropdownitem);
					s.setAdapter(aa);
					// The spinner lists the sorts in PDFList's order, so its index is passed straight
					// to setSort.
					s.setSelection(PDFList.TITLE);
					aa.notifyDataSetChanged();
					s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
							// Applies the chosen sort and rebuilds the grid.
							pdflist.setSort(position);
							createListOfPDF(pdflist.getPdflist(), magazinesPerRow, true);
						}
						@Override
						public void onNothingSelected(AdapterView<?> parent) {}
					});

					/*
					 * Availability TextView
					 */
					final String[] itemsArray = new String[] {getString(R.string.available), getString(R.string.notavailable), getString(R.string.downloaded)};
					// All boxes start checked, matching the three codes applied on the first
					// response, and this same array is passed to every dialog built below.
					final boolean[] selections = new boolean [itemsArray.length];
					for(int i=0;i<selections.length;i++) {
						selections[i]=true;
					}
					textViewAvailability = (TextView) itemActionView.findViewById(R.id.availabilitysort);
					textViewAvailability.setText(getString(R.string.all));
					textViewAvailability.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// A new dialog is built on each tap and kept in availabilitiesDialog
							// for the selection handler.
							availabilitiesDialog = new AlertDialog.Builder(Gallery.this)
							.setTitle(R.string.selectavailability)
							.setMultiChoiceItems(itemsArray,  selections, new DialogSelectionClickHandler()).
							setPositiveButton(getString(R.string.ok), new DialogButtonClickHandler()).show();
						}
					});

					/*
					 * ImageButton Ascending/Descending
					 */
					final ImageButton imgButtonOrder = (ImageButton) itemActionView.findViewById(R.id.imgbuttonorder);
					final RotateAnimation rotateAnimation = new RotateAnimation(0.0f,180.0f,20,20);

					// With no duration set, this first animation jumps straight to 180 degrees,
					// and fillAfter keeps the arrow there.
					rotateAnimation.setFillAfter(true);
					imgButtonOrder.startAnimation(rotateAnimation);

					imgButtonOrder.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Toggles between descending and ascending order. The arrow turns 180
							// degrees each way so its final angle reflects the current order.
							if(pdflist.getOrder()==PDFList.DESCENDANT) {
								pdflist.setOrder(PDFList.ASCENDANT);
								RotateAnimation rotateAnimation = new RotateAnimation(0.0f,180.0f,20,20);
								rotateAnimation.setDuration(1000);
								rotateAnimation.setFillAfter(true);
								imgButtonOrder.startAnimation(rotateAnimation);
							}
							else {
								pdflist.setOrder(PDFList.DESCENDANT);
								RotateAnimation rotateAnimation = new RotateAnimation(180.0f,360.0f,20,20);
								rotateAnimation.setDuration(1000);
								rotateAnimation.setFillAfter(true);
								imgButtonOrder.startAnimation(rotateAnimation);
							}
							createListOfPDF(pdflist.getPdflist(), magazinesPerRow, true);
						}
					});
    			}
				
    			itemDay.setVisible(false);
    			itemPurchase.setVisible(false);
				break;
    		}
    		
    		// Set on every item handled here; collapsing any of them shows the day and purchase
    		// items again.
    		item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
				
				@Override
				public boolean onMenuItemActionExpand(MenuItem item) {
					return true;
				}
				@Override
				public boolean onMenuItemActionCollapse(MenuItem item) {
					itemDay.setVisible(true);
	    			itemPurchase.setVisible(true);	    			
					return true;
				}
			});
		}
		
		return handled;
	}

	@Override
    public void onHomeAsUp() {
		// Restores the two items before leaving.
		itemDay.setVisible(true);
		itemPurchase.setVisible(true);
    	onBackPressed();
    }

    /**
     * Two-argument form passes rotation as false.
     */
    public void createListOfPDF(ArrayList<Magazine> list,int magazinesPerRow) {createListOfPDF(list,magazinesPerRow, false);}
    /*
     * Create the pdflist, with the given number of magazines per row
     */
    public void createListOfPDF(ArrayList<Magazine> list,int magazinesPerRow, boolean rotation) {
        
    	// Created lazily and set to null in onDestroy.
    	if(listpdfviews == null)
    		listpdfviews = new ArrayList<MagazineView>();

        View v1 ;
    	// A fresh root is inflated on every rebuild, so only the cells carry over from the
    	// previous grid.
    	View vp = getLayoutInflater().inflate(R.layout.gallery, null);
    	final LinearLayout principal = (LinearLayout) vp.findViewById(R.id.pdflist);
    	principal.removeAllViews(); 
    	principal.setOrientation(LinearLayout.VERTICAL);
        
        // This row is used only when the list is empty; the first loop pass replaces it before it
        // is added.
        if(magazinesPerRow == 2) {

        v1 = getLayoutInflater().inflate(R.layout.pdfcouple, null);
        }
        else {
        v1 = getLayoutInflater().inflate(R.layout.pdftrio, null);
        }

        LinearLayout layout = new LinearLayout(this);
        ImageView imgNotif = new ImageView(this);
        Magazine currentpdf;
        
        for (int i = 0; i < list.size(); i++) {
        	
        	MagazineView magazineView = null;
        	currentpdf = list.get(i);
        	
        	// Removing the notification if the magazine isn't available
        	if(!currentpdf.isAvailable() && currentpdf.isNotify()) {
        		currentpdf.setNotify(false);
        	}
        	
        	// Index modulo magazinesPerRow picks the slot. With 5 magazines and 2 per row, rows
        	// start at i = 0, 2 and 4; rows are added at i = 2 and i = 4, and the last row,
        	// holding only pdf1, is added after the loop, giving 3 rows.
        	if(i % magazinesPerRow == 0){

        		if( i != 0) {
        			principal.addView(v1);
        		}
        		
        		if(magazinesPerRow == 2) {
        			v1 = getLayoutInflater().inflate(R.layout.pdfcouple, null);
        		}
        		else {
        			v1 = getLayoutInflater().inflate(R.layout.pdftrio, null);
        		}
        		
        		layout = (LinearLayout) v1.findViewById(R.id.pdf1);
        		imgNotif = (ImageView) v1.findViewById(R.id.imgNotifPdf1);
        	}
        	else if (i % magazinesPerRow == 1){	
        		layout = (LinearLayout) v1.findViewById(R.id.pdf2);
        		imgNotif = (ImageView) v1.findViewById(R.id.imgNotifPdf2);
        	}
        	else{
        		layout = (LinearLayout) v1.findViewById(R.id.pdf3);
        		imgNotif = (ImageView) v1.findViewById(R.id.imgNotifPdf3);
        	}

    		// Searches every cached view by magazine id and issue; if several match, the last one
    		// wins.
    		for (MagazineView magazineViewInList : listpdfviews) {
    			if(magazineViewInList.getMagazine().getId() == currentpdf.getId() && magazineViewInList.getMagazine().getIssue() == currentpdf.getIssue()) {
    				magazineView = magazineViewInList;
    			}                				
			}
    		
    		if(magazineView == null) {
    			magazineView = new MagazineView(this, currentpdf);
                listpdfviews.add(magazineView);
    		}

    		// A reused view may still sit in a slot of the previous grid, and addView throws
    		// IllegalStateException for a child that already has a parent.
    		if(magazineView.getParent() != null)
        	((LinearLayout) magazineView.getParent()).removeView(magazineView);
    		
    		layout.addView(magazineView);
    		
    		magazineView.constructView(false);

    		// Magazines marked for notification get the highlighted shadow and a visible badge.
    		if(currentpdf.isNotify()) {
    			layout.setBackgroundResource(R.drawable.pdfshadow2);
    			imgNotif.setVisibility(View.VISIBLE);
    		}
    		else {
    			layout.setBackgroundResource(R.drawable.pdfshadow);
    			imgNotif.setVisibility(View.INVISIBLE);
    		}
        	
    		layout.setVisibility(View.VISIBLE);
    	}

    	// The last row is always added, even when it is only partly filled.
    	principal.addView(v1);
    	
    	// Replaces the whole screen with the new grid.
    	setContentView(vp);
    }

    @Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		// Sets the search word, rebuilds the grid from the filtered list and gives the suggestions
		// the same list.
		pdflist.setCurrentWord(s.toString());
		createListOfPDF(pdflist.getPdflist(), magazinesPerRow);
		pdfListAdapter.update(pdflist.getPdflist());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// The width-height check that follows sets the final value whatever the rotation case
		// chose: 1280x800 gives 3 per row and 800x1280 gives 2.
		switch(((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation())
        {
	        case Surface.ROTATION_90:
				this.magazinesPerRow = 2;
	        break;
	        case Surface.ROTATION_180:
				this.magazinesPerRow = 3;
	        break;
	        case Surface.ROTATION_270:
	        	this.magazinesPerRow = 2;
	        break;
	        default:
	        	this.magazinesPerRow = 3;
	        break;
        }
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if(display.getWidth() >= display.getHeight())
			this.magazinesPerRow = 3;
		else
			this.magazinesPerRow = 2;
		// Before the first list has come there is no grid yet; onServiceResponse lays it.
		if(pdflist != null)
			createListOfPDF(pdflist.getPdflist(), this.magazinesPerRow, true);
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void onServiceResponse(Object object) {
		if(progressDialog != null)
			progressDialog.dismiss();

		// Puts back the three default codes if availability is null.
		if(availability == null) {
			availability = new ArrayList<Integer>();
			availability.add(PDFList.AVAILABLE);
			availability.add(PDFList.DOWNLOADED);
			availability.add(PDFList.NOTAVAILABLE);
		}

		Log.d("onServiceResponse", "size: " + ((ArrayList<Magazine>) object).size());

		// Only the first response creates the PDFList and applies the filter codes; later
		// responses just pass the new list to the existing PDFList.
		if(pdflist == null) {
			pdflist = new PDFList((ArrayList<Magazine>) object);
			
			for(int i=0; i < availability.size(); i++) {
				pdflist.addAvailability(availability.get(i));
			}
		}
		else {
			pdflist.setList((ArrayList<Magazine>) object);
		}

		// A search field wired earlier keeps its old adapter until the search item is selected
		// again.
		pdfListAdapter = new PDFListAdapter(this, R.layout.simpledropdownitem, pdflist.getPdflist());

		int orientation = getResources().getConfiguration().orientation;

		// An undefined orientation is treated as landscape, giving 3 per row.
		if(orientation == Configuration.ORIENTATION_LANDSCAPE || orientation == Configuration.ORIENTATION_UNDEFINED)
			magazinesPerRow = 3;
		else
			magazinesPerRow = 2;

		createListOfPDF(pdflist.getPdflist(), magazinesPerRow);
	}

	@Override
	public void onServiceError(int error) {
		if(progressDialog != null)
			progressDialog.dismiss();

		switch (error) {
			// A request, response or token error logs out the stored connected user and closes the
			// gallery. Other codes are ignored.
			case HttpRequest.ERROR_REQUEST:
			case HttpRequest.ERROR_RESPONSE:
			case HttpStatus.SC_FORBIDDEN:
				// Marking the stored user as disconnected stops Home's onResume from opening the
				// gallery again automatically.
				UserDAO userDAO = new UserDAO(this);
				User user = userDAO.findByConnected(true);
				if(user != null) {
				        user.setConnected(false);
				        userDAO.save(user);
				}
	        	finish();
		}
	}

	@Override
	public void onChange(AbstractModel model) {
		// The cast assumes that every model ObjectCatalog reports here is a Magazine.
		Magazine mag = (Magazine) model;
		
		if(listpdfviews != null) {
		for (int i = 0; i < listpdfviews.size(); i++) {

			MagazineView magazineView = listpdfviews.get(i);
			if(magazineView.hasMagazine(mag)) {
				// A finished download marks the magazine for notification and stops the search at
				// the first matching view. A failed download's reset, no longer requested, and
				// partial progress update every matching view.
				if(mag.getProgress() == 100) {
					// Setting notify on the model means the next grid rebuild shows its badge and
					// highlighted shadow.
					mag.setNotify(true);
					magazineView.setMagazine(mag);
					return;
				} else if(!mag.isRequested()) {
					magazineView.setMagazine(mag);
				} else {
					magazineView.setProgress(mag.getProgress());
				}
			}
		}
		}
		
	}

	@Override
	protected void onDestroy() {
		// Raises DownloadTask's stop flag when the gallery is destroyed.
		DownloadTask.STOP_SERVICE = true;
		// The cells hold this activity: the next gallery makes its own.
		listpdfviews = null;
	    super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		
		// With a session user, back brings the home screen to the front instead of finishing this
		// activity.
		if(Session.getInstance().hasUser()) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	startActivity(intent);
		}
		else {
			finish();		
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		Intent i ;
		Uri u ;
		
		switch (item.getItemId())
		{
			// The day and purchase items open web pages in an external viewer.
			case R.id.day: 
				i = new Intent(Intent.ACTION_VIEW);
	            u = Uri.parse("http://www.kiosk.example/sortie_jour.php?sortie=j");
	            i.setData(u);
		        startActivity(i);
				break;
			case R.id.purchaseother:
				i = new Intent(Intent.ACTION_VIEW);
	            u = Uri.parse("http://kiosk.example/index_numerique.php");
	            i.setData(u);
		        startActivity(i);
				break;
			case R.id.refresh:
				// Refresh saves the current filters, starts a new request and rebuilds from the
				// current list at once; the grid is built again when the reply arrives.
				availability = pdflist.getAvailabilities();
				
				progressDialog = ProgressDialog.show(this, "", getString(R.string.loading_magazines), true);

	            MagazineService magazineService = new MagazineService(this);
	            magazineService.list(Session.getInstance().getUser().getToken());
	            createListOfPDF(pdflist.getPdflist(), magazinesPerRow);
				break;	
		}
		// Every click is reported as consumed.
		return true;
	}

	public String getStringFromAvailabilities() {
		String res = "";
		int taille = pdflist.getAvailabilities().size();

		Log.d("taille", "taille = " + taille);
		// Three codes mean all filters are on. Otherwise the labels are joined with " & " in list
		// order, so AVAILABLE then DOWNLOADED gives the available label, " & ", then the
		// downloaded label; an empty list gives "" and an unknown code adds the all label.
		if(taille == 3)
			res = getString(R.string.all);
		else {
			for (int i=0; i < taille; i++ ) {
				if(i!=0)res+=" & ";
				switch(pdflist.getAvailabilities().get(i)) {
					case PDFList.AVAILABLE:
						res+=getString(R.string.available);
						break;
					case PDFList.NOTAVAILABLE:
						res+= getString(R.string.notavailable);
						break;
					case PDFList.DOWNLOADED:
						res+= getString(R.string.downloaded);
						break;
					default:
						res+=getString(R.string.all);
						break;
				}
			}
		}
		return res;
	}

	/**
	 * OK updates the label and rebuilds the grid; the filters were already changed in pdflist as
	 * each box was toggled.
	 */
	public class DialogButtonClickHandler implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick( DialogInterface dialog, int clicked )
		{
			switch ( clicked )
			{
			case DialogInterface.BUTTON_POSITIVE:
				textViewAvailability.setText(getStringFromAvailabilities());
				createListOfPDF(pdflist.getPdflist(), magazinesPerRow);
				break;
			}
		}
	}

	/**
	 * Each toggle changes pdflist at once, with the row index passed straight as the availability
	 * code. OK is disabled when no code is left and enabled again by any check.
	 */
	public class DialogSelectionClickHandler implements DialogInterface.OnMultiChoiceClickListener
	{
		@Override
		public void onClick( DialogInterface dialog, int clicked, boolean selected )
		{
			if(selected) {
				pdflist.addAvailability(clicked);
				availabilitiesDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
			}
			else {
				pdflist.removeAvailability(clicked);
				if(pdflist.getAvailabilities().size() == 0) {
					availabilitiesDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
					ToastManager.showText(Gallery.this, R.string.selectoneavailability, Toast.LENGTH_SHORT, true);
				}
			}
		}
	}
}
