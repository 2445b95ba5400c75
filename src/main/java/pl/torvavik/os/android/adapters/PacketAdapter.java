/*
 * Lists the current user's activation packets: rows come from the activation repository's map,
 * each showing the packet text and its valid-from and valid-through dates, on alternating theme
 * colors read once in the constructor. update swaps in a new repository and triggers a redraw,
 * after which getCount and getItem read the new map.
 */
package pl.torvavik.os.android.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Set;

import pl.torvavik.base.common.R;
import pl.torvavik.base.common.utils.UtilsTime;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.config.activation.ActivationRepository;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.dao.usr.Packet;
import pl.torvavik.projects.android.datezone.uncleaned.settings.Theme;

public class PacketAdapter extends BaseAdapter {

	/**
	 * Not final because update replaces it; every count and row lookup reads through this field.
	 */
	private ActivationRepository activation;
	private final LayoutInflater inflater;
	private final UtilsTime timeHelper;
	private final int primaryColor;
	private final int secondaryColor;

	public PacketAdapter(SessionManager2 sess) {
		this.activation = sess.getCurrentUser().getActivation();
		Context context = sess.getAppContext();
		inflater = LayoutInflater.from(context);
		timeHelper = new UtilsTime();
		final AppConfig sett = sess.getSettings();
		final Theme th = sett.getTheme();
		primaryColor = th.getPrimExDrawable().getBoundedTextExDrawable().getColorOfDrawable();
		secondaryColor = th.getSecExDrawable().getBoundedTextExDrawable().getColorOfDrawable();
	}

	@Override
	public int getCount() {
		// Counts map entries, so valid positions for getItem run from 0 to this size minus one.
		return this.activation.getActivationMap().size();
	}

	@Override
	public Packet getItem(int position) {
		// Positions follow the key set's iteration order, and the keys are copied into a fresh
		// array on every call, so each lookup costs time linear in the map size.
		Set<Integer> set = this.activation.getActivationMap().keySet();
		Integer[] arr = new Integer[set.size()];
		set.toArray(arr);
		// Returns null when position is at or past the number of keys, for example position 3 in a
		// map of three entries.
		return position < arr.length ? (Packet) this.activation.getActivationMap().get(arr[position]) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it is not tied to a packet and changes whenever the map
		// order does.
		return (long) position;
	}

	@Override
	public View getView(
			final int position,
			View convertView,
			final ViewGroup parent) {
            // Reuses a recycled row when one is given; the ViewHolder kept in its tag avoids
            // repeated findViewById, and a new holder is attached when the tag is missing or of
            // another type.
            View rv = convertView != null ? convertView : inflater.inflate(R.layout.activation_row_layout, parent, false);
			ViewHolder tv = null;
			Object o = rv.getTag();
			if (o != null && ViewHolder.class.isAssignableFrom(o.getClass())) {
				tv = (ViewHolder) o;
			} else {
				tv = new ViewHolder(rv);
				rv.setTag(tv);
			}
			// Odd positions get the primary color and even ones the secondary, so row 0 is
			// secondary and row 1 primary.
			rv.setBackgroundColor(position % 2 == 1 ? primaryColor : secondaryColor);

			Packet p = getItem(position);
			String str = p.toString(rv.getContext());
			tv.nameText.setText(str);
			long validFrom = p.getValidFrom();
			String dateF = timeHelper.getDDmmYYYY(validFrom);
			tv.validFromText.setText(dateF);
			tv.validFromText.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
			long validThrough = p.getValidThrough();
			String dateT = timeHelper.getDDmmYYYY(validThrough);
			tv.validThroughText.setText(dateT);

			return rv;
	}

	public void update(ActivationRepository activation) {
		synchronized (this.activation){
			this.activation = activation;
			// Makes the attached list re-query count and rows from the new repository.
			notifyDataSetChanged();
		}
	}

	private static class ViewHolder {
		private final View root;
		private final TextView nameText;
		private final TextView validFromText;
		private final TextView validThroughText;

		public ViewHolder(View view) {
			this.root = view;
			this.nameText = (TextView) view.findViewById(R.id.tvPacketName);
			this.validFromText = (TextView) view.findViewById(R.id.tvValidFrom);
			this.validThroughText = (TextView) view.findViewById(R.id.tvValidThrough);
		}
	}
}
