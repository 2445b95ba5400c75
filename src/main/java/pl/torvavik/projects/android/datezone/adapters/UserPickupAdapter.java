/*
 * Lists session users for picking one, each row showing the user's base data as bold white text
 * next to an avatar. The constructor resolves one background colour from the session settings'
 * primary colour. getView inflates a row only when none is recycled and keeps a UserRowViewHolder
 * in its tag, so recycled rows skip the view lookup and styling. The same list is handed to
 * ArrayAdapter and kept as a field, and getCount and getItem read that field.
 */
package pl.torvavik.projects.android.datezone.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.NoSuchElementException;

import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.common.R;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.settings.DrawableBuilder;

public class UserPickupAdapter extends ArrayAdapter<User2> {
    private final SessionManager2 sessionManager;
    private final int backgroundColor;
    private final LayoutInflater inflater;
    private final List<User2> userList;

    public UserPickupAdapter(Context context, SessionManager2 sessionManager, List<User2> userList) {
        // Resource id 0 is passed because getView inflates its own layout.
        super(context, 0, userList);
        this.userList = userList;

        this.sessionManager = sessionManager;
        // sessionManager and its settings must be non-null. A missing primary colour or drawable
        // gives a background of 0, which Android draws as transparent.
        DrawableBuilder cliqueDrawable = this.sessionManager.getSettings().getPrimColor();
        cliqueDrawable = cliqueDrawable != null ? cliqueDrawable.getBoundedTransExDrawable():null;
        this.backgroundColor = cliqueDrawable != null ? cliqueDrawable.getColorOfDrawable(): 0;
        this.inflater = LayoutInflater.from(getContext());
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public User2 getItem(int position) {
        return userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        UserRowViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.user_pickup_dialog_item_layout, parent, false);
            // Colour and text styling are set only when a row is inflated, and recycled rows keep
            // them from that first use.
            convertView.setBackgroundColor(this.backgroundColor);
            viewHolder = new UserRowViewHolder(convertView);
            convertView.setTag(viewHolder);

            viewHolder.nameView.setTextColor(Color.WHITE);
            viewHolder.nameView.setTypeface(null, Typeface.BOLD);
            viewHolder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        } else {
            viewHolder = (UserRowViewHolder) convertView.getTag();
        }

        User2 user = getItem(position);
        viewHolder.nameView.setText(user.getBaseData().toString());
        try {
            // Users with an avatar get a generated drawable at size "128" shown centre-inside.
            // Others get a gender-based resource at size "64".
            if (!user.getAvatar().isNone()) {
                Drawable drawable = user.getAvatar().getAvatarGenDrawable(getContext(),
                        user.getBaseData(),
                        "128");
                viewHolder.avatarView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                viewHolder.avatarView.setImageDrawable(drawable);
            } else {
                viewHolder.avatarView.setImageResource(
                        UtilsGraphics.getAvatarResIdBaseOnGender(getContext(),
                                user.getBaseData().getGenderId(),
                                "64"));
            }
        } catch (NoSuchElementException nse) {
            nse.printStackTrace();
            viewHolder.avatarView.setImageDrawable(null);
        }
        return convertView;
    }

    public static class UserRowViewHolder {
        ImageView avatarView;
        TextView nameView;

        public UserRowViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.ctv_user_row);
            avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
        }
    }
}
