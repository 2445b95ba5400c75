/*
 * Adds notifying list operations on top of the plain mutators a subclass implements. Each
 * operation calls those mutators and then notifyDataSetChanged once, so the attached view redraws
 * a single time.
 */
package pl.torvavik.projects.android.datezone.adapters;

import android.widget.BaseAdapter;

import java.util.List;

import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.NotifyingListAdapter;

public abstract class RefreshableListAdapter<A> extends BaseAdapter 
										  implements NotifyingListAdapter<A> {
	
	@Override
	public void cleanup(){
		clear(); // usun wszystko
		notifyDataSetChanged(); // powiadom o pustosci
	}
	
	@Override
	public void refresh(List<A> element){
		clear();
		addAll(element);
		notifyDataSetChanged();
	}
	
	@Override
	public void removeAndNotify(A element){
		remove(element);
		notifyDataSetChanged();
	}
	
	@Override
	public void addAndNotify(List<A> elements){
		addAll(elements);
		notifyDataSetChanged();
	}
}
