package au.com.garvilor.android.weatherzonelib;

import android.app.ListActivity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import au.com.garvilor.android.weatherzonelib.model.LocationPreference;
import au.com.garvilor.android.weatherzonelib.model.GarvilorLocation;
import au.com.garvilor.android.weatherzonelib.providers.PreferencesProvider;
import au.com.garvilor.android.weatherzonelib.util.LogManager;
import au.com.garvilor.android.weatherzonelib.util.Utils;

import com.commonsware.cwac.tlv.TouchListView;

import java.util.ArrayList;

/**
 * These are shown when the user pushes the favourite edit icon on the Favourites
 */
public class LocationsEditActivity extends ListActivity {
	
	private static final String TAG = "GarvilorLocationsEditActivity";
	
	// Return code if re-ordering or removing favourites 
	public static final int RESULT_REORDERED_LOCATIONS = 99;
	
	// Keep track of whether locations were removed or added
	boolean mReorderedLocations = false;
	
	/**
	 * On a drag-drop, the adapter is reordered, the new order is saved immediately and the list is
	 * redrawn. The same result code is set as for a removal.
	 */
	private TouchListView.DropListener onDrop = new TouchListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			ListAdapter adapter = getListAdapter();
			
			if (adapter instanceof FavouritesAdapter) {
				((FavouritesAdapter)adapter).onDrop(from, to);
				((FavouritesAdapter)adapter).saveFavourites(getApplicationContext());
				getListView().invalidateViews();
				
				// Tell the calling activity that the list order has been modified
				mReorderedLocations = true;
				// The caller gets this code even if the user leaves with back instead of the done
				// button, because the result is set when the change happens.
				setResult(RESULT_REORDERED_LOCATIONS);
			}
		}

	};

	/**
	 * A swipe-remove in the touch list takes the same path as the context-menu delete.
	 */
	private TouchListView.RemoveListener onRemove = new TouchListView.RemoveListener() {
		@Override
		public void remove(int which) {
			removeItem(which);
		}
	};
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Pass up the chain
		super.onCreate(savedInstanceState);
		
		// Set the content view
		setContentView(R.layout.locations_edit_layout);
		
		// Register on the context menu
		registerForContextMenu(getListView()); // ContextMenu applies to List View
		
		// Set the adapter
		setFavouritesAdapter();

		// Set the button action
		setDoneButtonAction();
		
	}
	
	/**
	 * Sets the action for the ok button
	 */
	private void setDoneButtonAction()
	{
		final Button okButton = (Button)findViewById(R.id.ok_button);
		if(okButton != null)
		{
			okButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Destroy this activity
					finish();   
					
				}
			});
		}
	}

	/**
	 * Create the context menu for the list view
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
	
		// Only the list gets a menu. Its header is the favourite's name and it has a single delete
		// item.
		if (view.getId() == android.R.id.list) {
			
			
	    	// Set the adapter
			FavouritesAdapter adapter = null;
			try {
	    	    
				// A non-favourites adapter throws ClassCastException. That is logged and no menu
				// is built.
				adapter = (FavouritesAdapter) getListAdapter();

			}catch(ClassCastException ce)
			{
				// log some debugging information here.
				LogManager.e(TAG, "Could not get favourites adapter", ce);
			}
							
			if(adapter != null)
			{
				// Set the context menu title
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				String selectedFavourite = adapter.getItem(info.position).getName();

				menu.setHeaderTitle(selectedFavourite);
			
				/*
				 * add() params are
				 * 
				 * group ID: The "group" to which this item belongs. You can use
				 * this group ID to create collections of menu items so they can
				 * share behaviors such as whether they're visible and whether
				 * they're enabled. If you don't need to associate this item to a
				 * group, then pass NONE.
				 * 
				 * item ID: A unique ID for the item. You can use this ID to get a
				 * reference to the item from the menu. If you don't need an ID,
				 * then pass NONE.
				 * 
				 * order ID: The order for the item. By default, items are ordered
				 * in the menu as they are added. Use this argument to instead
				 * specify the order at which this item should appear. If you
				 * don't care about the order, then pass NONE.
				 * 
				 * and finally,
				 * 
				 * title: The text for the menu item.
				 */

				// Add the menu options
				menu.add(0, 0, 0, getString(R.string.delete));
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// The only menu item is delete, so any item with list position info removes that row.
		AdapterView.AdapterContextMenuInfo menuInfo = null;
		
		// Get the calling info
		try
		{
			menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		}catch(ClassCastException ce)
		{
			// not a valid menu info
		}
			
		boolean result = false;

		if (menuInfo != null) {
			
			int which = menuInfo.position;
			removeItem(which);
			result = true;
			
		}
		return result;
	}
	
	/**
	 * Reloads favourites from preferences on every call so that earlier edits are reflected.
	 */
	private void setFavouritesAdapter() {
        // Since we may have been added/removed/moved favoruites, 
        // possible that the data source may have changed, so refresh it
		
    	// Get the current list of favourites
		ArrayList<LocationPreference> favourites = PreferencesProvider.getInstance().getLocationPreferences(getApplicationContext());  	
    	
    	ArrayList<GarvilorLocation> populatedFavourites = new ArrayList<GarvilorLocation> ();
    	
    	// Populate the favourites from location preferences
    	populatedFavourites = populateFavouritesFromPrefs(favourites);
    	
        /*
         * Populate the list with the array adapter.
         */
		FavouritesAdapter adapter = new FavouritesAdapter(this, populatedFavourites);

		// Set up the list items to respond to touch events.
		ListView lv = getListView();
		// The drop and remove listeners are only attached when the layout's list is a
		// TouchListView. Otherwise reordering by drag is unavailable.
		if (lv instanceof TouchListView) {
			((TouchListView)lv).setDropListener(onDrop);
			((TouchListView)lv).setRemoveListener(onRemove);
		}
		
		// Assign the adapter
		setListAdapter(adapter);    	
    }

	/**
	 * Populates the favourites list with preferences.
	 * 
	 * @param favourites
	 * 					 An arraylist of location preferences to look up.
	 * @return
	 * 			Returns a list of GarvilorLocation objects. Could be empty.
	 */
	private ArrayList<GarvilorLocation> populateFavouritesFromPrefs(ArrayList<LocationPreference> favourites)
	{
		// The result keeps the preference order, which is the order the adapter saves back.
		ArrayList<GarvilorLocation> foundFavourites = new ArrayList<GarvilorLocation>();
		Cursor c;
		GarvilorLocation temp;
		
		// Iterate over favourites and populate data from the location provider
		for(LocationPreference pref : favourites)
		{    	
			// Create the URI for the favourite
			Uri uri = Uri.parse((Utils.getLocationProviderUri(getApplicationContext()) + "/" + pref.getType() + "/" + pref.getCode()));
				        		    
			// Get the info for the location
			c = getContentResolver().query(
					uri, 
					null,  
					null, 
		            null, 
		            null);
	
			// Ensure the cursor exists
			if(c != null)
			{
				
				// Move to the first item
				c.moveToFirst();
				
				// Create a new location and save preference
				temp = new GarvilorLocation();
				// This assumes the location URI returns at least one row. If it returns none,
				// moveToFirst fails and these reads throw.
				temp.setCountryCode(c.getString(c.getColumnIndex("country_code")));
				temp.setCountryName(c.getString(c.getColumnIndex("country_name")));
				temp.setElevation(c.getInt(c.getColumnIndex("elevation")));
				temp.setLat(c.getFloat(c.getColumnIndex("lat")));
				temp.setLon(c.getFloat(c.getColumnIndex("lon")));
				temp.setPostcode(c.getString(c.getColumnIndex("postcode")));
				temp.setState(c.getString(c.getColumnIndex("state")));
				temp.setCode(c.getString(c.getColumnIndex("code")));
				temp.setType(c.getString(c.getColumnIndex("type")));
				temp.setName(c.getString(c.getColumnIndex("name")));
				
				// The cursor is not managed by the activity, so it is closed here, as soon as the
				// row has been copied.
				c.close();
				
				// Add it to the list
				foundFavourites.add(temp);
	
			}
			else
			{
				// No row for this favourite's location, so it is left out
				continue;
			}
		}
		
	     // An empty preference list returns an empty list.
	     return foundFavourites;
	}


	/**
	 * Removes the row, saves the shortened list and marks the result as modified. Anything other
	 * than a FavouritesAdapter is ignored.
	 */
	final void removeItem(int which) {

		// Get the favourites adapter
		ListAdapter adapter = getListAdapter();
		
		// Remove the item
		if (adapter instanceof FavouritesAdapter) {
			((FavouritesAdapter) adapter).onRemove(which);
			
			// Save the new list of favourites
			((FavouritesAdapter) adapter).saveFavourites(getApplicationContext());
			
			// Update the list with the deleted view
			getListView().invalidateViews();
			
			// Tell the calling activity that the favourites list has been modified
			mReorderedLocations = true;
			setResult(RESULT_REORDERED_LOCATIONS);
		}
	}

}
