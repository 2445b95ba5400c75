/*
 * Backs a list of albums, binding each one to a row inflated from album_item_layout. The caller's
 * list is used by reference and exposed through both the BaseAdapter position methods and the
 * ManagedListAdapter mutators. Rows are recycled through a holder kept in the view tag, so
 * findViewById runs once per inflated row. Mutators change the list in place without notifying
 * observers, so callers must call notifyDataSetChanged afterwards.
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
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.dao.Album;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.ManagedListAdapter;

public class AlbumAdapter extends BaseAdapter implements ManagedListAdapter<Album> {
	/**
	 * Assigned without copying, so changes made through getList or the caller's reference show up
	 * at the next redraw.
	 */
	private List<Album> albums;

	private Context context;
	private LayoutInflater inflater;

    private int evenColor;
    private int oddColor;

    public AlbumAdapter(List<Album> albums){
        this(albums,null);
    }

	@SuppressWarnings("ConstantConditions")
	public AlbumAdapter(List<Album> albums,AppConfig settings) {

        // With no AppConfig the rows fall back to blue for even rows and gray for odd rows.
        this.evenColor = settings != null? settings.getPrimColor().getColorOfDrawable() : Color.BLUE;
        this.oddColor = settings != null? settings.getSecColor().getColorOfDrawable() : Color.GRAY;

		if (albums == null) {
			albums = new ArrayList<Album>();
		}
		this.albums = albums;
	}
	
	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Album getItem(int position) {
		return albums.get(position);
	}

	@Override
	public List<Album> getList() {
		return albums;
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an album's id changes when one above it is removed.
		return position;
	}
	
	static class AlbumViewHolder
	{
		private final TextView albumName;
		private final ImageView privateIcon;
		public AlbumViewHolder(View view){
			albumName = (TextView)view.findViewById(R.id.tvAlbumName);
			privateIcon = (ImageView)view.findViewById(R.id.ivAlbumPrivate);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Album album = getItem(position);

		// stworzenie inflatera
		if (context == null) {
			// The constructors receive no Context, so the context and inflater are taken lazily
			// from the first parent.
			context = parent.getContext();
		}

		if (inflater == null) {
			inflater = LayoutInflater.from(context);
		}

		AlbumViewHolder viewHolder;
		View _view = convertView;
		if (_view == null) {
			_view = inflater.inflate(R.layout.album_item_layout, parent, false);
			viewHolder = new AlbumViewHolder(_view);
			_view.setTag(viewHolder);
		}
		else{
			viewHolder = (AlbumViewHolder) _view.getTag();
		}
		
		// Position 0 is even and gets evenColor, position 1 gets oddColor, and so on, giving
		// alternating stripes.
		_view.setBackgroundColor((position % 2 == 1) ? oddColor : evenColor);
        viewHolder.albumName.setText(album.getAlbumDescription());
		// INVISIBLE rather than GONE keeps the icon's space in the layout for public albums too.
		int vis = album.isAlbumPrivate() ? View.VISIBLE : View.INVISIBLE;
		viewHolder.privateIcon.setVisibility(vis);
		return _view;
	}

	@Override
	public void add(Album listElement) {
		albums.add(listElement);
	}

	@Override
	public void addAll(List<Album> listOfElements) {
		if (listOfElements != null) {
			albums.addAll(listOfElements);
		}
	}

	@Override
	public void clear() {
		albums.clear();
	}

	@Override
	public void remove(Album listElement) {
		albums.remove(listElement);
	}

}
