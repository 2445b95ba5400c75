/*
 * Binds album items, each an image plus lines of statistics, to rows inflated from
 * album_photoitem_item_layout. The backing list is held by reference. Colors come from the
 * Settings singleton and are applied only when a row is first inflated. A recycled row keeps its
 * styling and only has its image and text rebound through the holder in its tag. Images load
 * asynchronously through Ion. Mutators change the list in place without notifying observers.
 */
package pl.torvavik.projects.android.datezone.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.common.R;
import com.koushikdutta.ion.Ion;
import pl.torvavik.projects.android.datezone.dao.AlbumItem;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.ManagedListAdapter;
import pl.torvavik.projects.android.datezone.uncleaned.settings.Settings;

public class AlbumItemAdapter extends BaseAdapter implements ManagedListAdapter<AlbumItem> {

	private ArrayList<AlbumItem> items;
	
	private Context context;
	private LayoutInflater inflater;
	
	public AlbumItemAdapter(ArrayList<AlbumItem> albumContentItems){
		if(albumContentItems != null){
			items = albumContentItems;
		} else {
			items = new ArrayList<AlbumItem>();
		}
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public AlbumItem getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public List<AlbumItem> getList(){
		return items;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	static class AlbumItemViewHolder{
		ImageView image;
		TextView name;
		TextView statistics;
		public AlbumItemViewHolder(View view){
			image = (ImageView) view.findViewById(R.id.ivImage);
			name = (TextView) view.findViewById(R.id.tvAlbumItemName);
			statistics = (TextView) view.findViewById(R.id.tvStatistics);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlbumItem item = getItem(position);
		
		// The constructor gets no Context, so the context and inflater are taken lazily from the
		// parent on the first bind.
		if(context == null){
			context = parent.getContext();
		}
		if(inflater == null){
			inflater = LayoutInflater.from(context);
		}
		
		View view = convertView;
		AlbumItemViewHolder viewHolder;
		if (view == null){
			// setting layout
			view = inflater.inflate(R.layout.album_photoitem_item_layout, parent, false);

			// taking colors
			Settings settings = Settings.getInstance();
			int rowBackground = settings.getPrimColor().getColorOfDrawable();
			int secondaryTextColor = settings != null? settings.getSecColor().getBoundedTextExDrawable().getColorOfDrawable() : Color.BLUE;
			int primaryTextColor = settings != null? settings.getPrimColor().getBoundedTextExDrawable().getColorOfDrawable() : Color.GRAY;
			
			// setting colors to row
			view.setBackgroundColor(rowBackground);
			// Alpha 128 out of 255 makes the row background roughly half transparent.
			view.getBackground().setAlpha(128);
			
			viewHolder = new AlbumItemViewHolder(view);

			// Styling does not depend on the item, so it is done once per inflated row rather than
			// on every bind.
			viewHolder.statistics.setTextColor(primaryTextColor);

			view.setTag(viewHolder);
			
		}
		else{
			viewHolder = (AlbumItemViewHolder)view.getTag();
		}
		
		// This runs on every bind, recycled or not, so the image view is always pointed at the
		// current item's source.
		Ion.with(context).load(item.getImageSrc()).withBitmap().intoImageView(viewHolder.image);
		
		// Joins the statistics one per line, each followed by a newline. For ["a","b"] the text is
		// "a\nb\n". An empty list gives an empty string.
		String cs = "";
		for(String s : item.getStatistics()){
			cs += s + "\n";
		}
		viewHolder.statistics.setText(cs);
	
		return view;
	}
	
	@Override
	public void add(AlbumItem listElement) {
		items.add(listElement);
	}

	@Override
	public void addAll(List<AlbumItem> listOfElements) {
		items.addAll(listOfElements);
	}
	
	@Override
	public void clear(){
		items.clear();
	}
	
	@Override
	public void remove(AlbumItem listElement){
		items.remove(listElement);
	}

}
