/*
 * Shows the current user's profile form fields as a table with one name/value row per field. The
 * table is rebuilt from the session's current user when the view is created and again on every
 * update. Each update reports that it is done right away, because the fields come from the stored
 * map and nothing is fetched here.
 */
package pl.torvavik.projects.android.datezone.gui.user.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Map;

import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.common.R;
import pl.torvavik.os.location.UserData;

/**
 * My account tab with the base data of the user's profile: the fields of the profile form the
 * profile parse stored ({@link UserData#getUserAboutDataMap()}), one row per field.
 */
public class MyBaseDataFragment extends PagerFragment {

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_base_data_fragment_layout, container, false);
    }

    @Override
    public void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);
        fillTable(view);
    }

    @Override
    public void onUpdateFragment(boolean forceRefresh, int forceSource) {
        super.onUpdateFragment(forceRefresh, forceSource);
        View view = getView();
        if (view != null) {
            fillTable(view);
        }
        // Called even when there is no view, so an update always reports that it has finished.
        onUpdateFragmentDone(true, forceSource);
    }

    private void fillTable(View view) {
        TableLayout table = (TableLayout) view.findViewById(R.id.tlBaseData);
        Context context = view.getContext();
        // Clearing the table first stops a rebuild from adding a second copy of every row.
        table.removeAllViews();
        UserData profile = getFragmentSessionManager().getCurrentUser().getProfile();
        // With no profile, or before its about map has been set, the table shows a single row with
        // the not-loaded text and an empty value.
        if (profile != null && profile.isUserAboutMapSet()) {
            Map<String, String> about = profile.getUserAboutDataMap();
            // Rows follow the map's own iteration order.
            for (Map.Entry<String, String> field : about.entrySet()) {
                table.addView(createRow(context, field.getKey(), field.getValue()));
            }
        } else {
            table.addView(createRow(context, context.getString(R.string.my_base_data_not_loaded), null));
        }
    }

    private TableRow createRow(Context context, String name, String value) {
        TableRow row = new TableRow(context);
        TextView tvName = new TextView(context);
        tvName.setText(name);
        // A right padding of 16 pixels separates the name column from the value column.
        tvName.setPadding(0, 0, 16, 0);
        row.addView(tvName);
        TextView tvValue = new TextView(context);
        tvValue.setText(value);
        row.addView(tvValue);
        return row;
    }

    @Override
    public boolean showForceUpdateButton() {
        // No forced-update button is shown; an update here only redraws the stored map.
        return false;
    }

    @Override
    public String onGetTitle(Context context) {
        return context.getResources().getString(R.string.my_base_data_fragment_title);
    }
}
