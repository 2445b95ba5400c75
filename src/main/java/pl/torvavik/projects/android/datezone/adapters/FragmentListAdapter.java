/*
 * Presents a Vector of media-grid fragments as a list of plain Buttons, each showing its
 * fragment's title text. The fragments themselves are never placed in the list as views. The
 * Vector is used by reference, and mutators change it without notifying observers.
 */
package pl.torvavik.projects.android.datezone.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.List;
import java.util.Vector;

import pl.torvavik.projects.android.datezone.gui.user.content.show_media.ShowMediaGridClickableItemFragment;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.ManagedListAdapter;

public class FragmentListAdapter extends BaseAdapter implements ManagedListAdapter<ShowMediaGridClickableItemFragment>{

	private final Vector<ShowMediaGridClickableItemFragment> fragments;
	
	private Context context;
	
	public FragmentListAdapter(Vector<ShowMediaGridClickableItemFragment> listOfFragments){
		// Every method dereferences this Vector, so the caller must pass a non-null one.
		fragments = listOfFragments;
	}
	
	@Override
	public void add(ShowMediaGridClickableItemFragment listElement) {
		fragments.add(listElement);		
	}

	@Override
	public void addAll(List<ShowMediaGridClickableItemFragment> listOfElements) {
		fragments.addAll(listOfElements);		
	}

	@Override
	public void clear() {
		fragments.clear();		
	}

	@Override
	public void remove(ShowMediaGridClickableItemFragment listElement) {
		fragments.remove(listElement);		
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public ShowMediaGridClickableItemFragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		ShowMediaGridClickableItemFragment frg = getItem(position);
		
		if( context == null) context = parent.getContext();
		
		// Buttons are built in code rather than from a layout. A recycled view is cast back to
		// Button below, which holds because this branch is the only place rows are created.
		if( view == null ) {
			view = new Button(context);
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        
			// Made non-clickable so the button does not take the tap as its own click.
			view.setClickable(false);
			
			int size = 20;
			// setPadding takes raw pixels, so this is 20px on each side regardless of screen
			// density.
			view.setPadding(size, size, size, size);			
		}
		
		((Button)view).setText(frg.getTitle(context));
		
		return view;
	}

	@Override
	public List<ShowMediaGridClickableItemFragment> getList() {
		return fragments;
	}
	
	

}
