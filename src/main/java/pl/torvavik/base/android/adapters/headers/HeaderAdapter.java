/*
 * ArrayAdapter that draws ExtendedHeaderWrapper items into rows inflated from a layout given by
 * the caller. That layout must contain the icon, title and summary view ids. getView reuses
 * recycled rows through a holder kept in the view tag, then rebinds the icon, the title text and
 * color, and the summary from the wrapped header. The title color follows the enabled flag. The
 * summary color prefers the wrapper's custom color, then the disabled color, then the enabled
 * title color.
 */
package pl.torvavik.base.android.adapters.headers;

import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pl.torvavik.base.common.R;

public class HeaderAdapter extends ArrayAdapter<ExtendedHeaderWrapper> {

    private LayoutInflater mInflater;
    private int mLayoutResId;
    /**
     * When true, rows whose header has iconRes 0 hide the ImageView. When false,
     * setImageResource(0) is called, which clears the image but keeps its space.
     */
    private boolean mRemoveIconIfEmpty;

    /**
     * Passed to setMaxWidth and setMaxHeight, which take pixels, not dp.
     */
    private static final int DEF_SQUARE_SIZE = 64;
    private static final int MAX_ICON_HEIGHT = DEF_SQUARE_SIZE;
    private static final int MAX_ICON_WIDTH = DEF_SQUARE_SIZE;

    public HeaderAdapter(Context context,List<ExtendedHeaderWrapper> objects, int layoutResId, boolean removeIconBehavior) {
        // Resource id 0 is passed because getView inflates mLayoutResId itself and never uses
        // ArrayAdapter's default row.
        super(context, 0, objects);
        mInflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mLayoutResId = layoutResId;
        mRemoveIconIfEmpty = removeIconBehavior;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        HeaderViewHolder holder;
        if (convertView == null) {
            // Inflated with attachToRoot false, because the list attaches the row. The holder
            // caches the findViewById lookups once per row view.
            view = mInflater.inflate(mLayoutResId, parent, false);
            holder = new HeaderViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.preference_header_list_item_icon);
            holder.icon.setMaxWidth(MAX_ICON_WIDTH);
            holder.icon.setMaxHeight(MAX_ICON_HEIGHT);
            holder.title = (TextView) view.findViewById(R.id.preference_header_list_item_title);
            holder.summary = (TextView) view.findViewById(R.id.preference_header_list_item_summary);
            view.setTag(holder);
        } else {
            view = convertView;
            // The tag is assumed to hold a HeaderViewHolder, which holds for rows this adapter
            // created.
            holder = (HeaderViewHolder) view.getTag();
        }

        // All view fields must be updated every time, because the view may be recycled
        ExtendedHeaderWrapper headerEx = getItem(position);
        PreferenceActivity.Header header = headerEx.getHeader();
        Resources resources = getContext().getResources();

        // icon
        if (mRemoveIconIfEmpty) {
            if (header.iconRes == 0) {
                holder.icon.setVisibility(View.GONE);
            } else {
                // VISIBLE must be restored here, because a recycled row may have been hidden for
                // an earlier icon-less header.
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(header.iconRes);
            }
        } else {
            holder.icon.setImageResource(header.iconRes);
        }
        // title
        boolean isEnabled = headerEx.isHeaderEnabled();
        holder.title.setText(header.getTitle(resources));
        int enabled = resources.getColor(R.color.preference_header_color_text_enabled);
        int disabled = resources.getColor(R.color.preference_header_color_text_disabled);
        // coloring
        holder.title.setTextColor(isEnabled ? enabled : disabled);
        // summary
        CharSequence summary = header.getSummary(resources);
        if (!TextUtils.isEmpty(summary)) {
            holder.summary.setVisibility(View.VISIBLE);
            holder.summary.setText(summary);

            // special colors for custom colored and disabled
            int disabledSummaryColor = resources.getColor(R.color.preference_header_color_summary_disabled);
            // A custom color wins even for a disabled header. Otherwise a disabled header gets the
            // summary-disabled color, and an enabled one gets the same enabled color as its title.
            holder.summary.setTextColor( headerEx.hasHeaderTitleColor() ? resources.getColor(headerEx.getHeaderColorRes()) : (
                    !isEnabled ? disabledSummaryColor : enabled
            ));

        } else {
            // An empty summary collapses out of the row. The branch above resets visibility when a
            // recycled row has text again.
            holder.summary.setVisibility(View.GONE);
        }
        return view;
    }

    private static class HeaderViewHolder {
        ImageView icon;
        TextView title;
        TextView summary;
    }
}
