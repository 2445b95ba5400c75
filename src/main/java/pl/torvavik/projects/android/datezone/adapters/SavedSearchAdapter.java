/*
 * Shows saved search names as rows of single text views, striping the rows with two colours from
 * the app configuration. The constructor copies the names into its own list, which getView binds
 * by position and remove edits by value. The colours are resolved once at construction, so rows
 * never pick up later configuration changes.
 */
package pl.torvavik.projects.android.datezone.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.torvavik.base.common.R;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.os.settings.DrawableBuilder;

@SuppressWarnings("WeakerAccess")
public class SavedSearchAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Mutable copy of the constructor array, so remove never touches the caller's array.
     */
    private final List<String> items;
    private final AppConfig settings;
    private final DrawableBuilder primaryColor;
    private final DrawableBuilder secondaryColor;


    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public String getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The item must be present, because indexOf gives -1 for a missing name and remove(-1) throws
     * an IndexOutOfBoundsException. A null argument is searched for as the text "null". No
     * notifyDataSetChanged call is made here.
     */
    public String remove(String item) {
        String itemToRemove = String.valueOf(item);
        final int indexOf = this.items.indexOf(itemToRemove);
        return this.items.remove(indexOf);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.saved_search_item_layout, parent, false);

        TextView tvSearchName = (TextView) convertView.findViewById(R.id.tvSearchName);
        tvSearchName.setText(getItem(position));
        // Odd positions get the primary colour and even positions the secondary one, so position 0
        // is secondary, 1 primary and 2 secondary.
        tvSearchName.setBackgroundColor(position%2==1?primaryColor.getColorOfDrawable():secondaryColor.getColorOfDrawable());
        return convertView;
    }

    public SavedSearchAdapter(Context context, AppConfig appConfig, String[] savedSearchList) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.items = new ArrayList<>(Arrays.asList(savedSearchList));
        this.settings = appConfig;
        this.primaryColor = settings.getPrimColor().getBoundedTransExDrawable();
        this.secondaryColor = settings.getSecColor().getBoundedTransExDrawable();
    }


}
