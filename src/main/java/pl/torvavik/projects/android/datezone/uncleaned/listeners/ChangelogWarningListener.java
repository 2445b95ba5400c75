/*
 * Turns the stored user message into a changelog dialog when it is shown. The message text is
 * split by the version-log pattern into pieces that are read in pairs: each tag becomes a TextView
 * holding the piece after it, and these fill the map behind an expandable view. A switch added to
 * the dialog writes the user's choice into _newState, which onClick reads later to decide whether
 * to delete the stored changelog. So adjust must run before the button click for the switch to
 * matter. When there is no message, adjust goes straight to onClick with code 22.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.views.DataExpandableViewAdapter;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.collections2.IndexedLinkedHashMap;
import pl.torvavik.base.common.utils.arrays.ArraysManipulation;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.common.listeners.WarningAdjustListener;
import pl.torvavik.projects.android.datezone.uncleaned.utils.VersionLogUtils;

public class ChangelogWarningListener extends WarningAdjustListener {

    /**
     * Starts true, so closing the dialog without touching the switch keeps the stored changelog.
     */
    private boolean _newState = true;

    @Override
    public void adjust(DialogInterface dialog) {

        AppConfig s = getSettings();

        // Nothing is added unless settings exist and the dialog is an ExtendedDialog, since the
        // cast and the add calls below need that type.
        if(s!=null && dialog != null &&
                ExtendedDialog.class.isAssignableFrom(dialog.getClass())) {
            ExtendedDialog eD = (ExtendedDialog) dialog;
            IUserMessage message = getSettings().getUserMessage(
                    s.getUserContentLangOrDefaultSupported());
            if (message != null) {
                String title = message.getTitle();
                String msg = message.getMessage();
                Pattern compile = VersionLogUtils.getVersionLogSplitPattern();
                // Regex split drops the matched separators. Pieces [p0, p1, p2, p3, p4] give p0
                // skipped, p1 tagging p2, and p3 tagging p4.
                String[] split = msg.split(compile.pattern());
                eD.setTitle(title);
                Context context = eD.getContext();
                IndexedLinkedHashMap<String, TextView> mapViewLogEntries = new IndexedLinkedHashMap<>();

                List<String> as = ArraysManipulation.asListImpl(split);
                // map entries, skipping the first group
                if (as != null && as.size() > 0) {
                    Iterator<String> it = as.iterator();
                    if (it != null) {
                        boolean firstSkipped = true;
                        // iterate entries
                        while (it.hasNext()) {
                            // get tag
                            String tag = it.next();
                            // A null or empty tag also falls into the else branch, which skips
                            // only that piece. In [p0, "", p2, p3] the empty piece is dropped and
                            // p2 becomes a tag with p3 as its text.
                            if (!firstSkipped && tag != null && !tag.isEmpty()) {
                                // create new text view for given N group
                                TextView textView = new TextView(context);
                                // set tag entry log id as tag
                                textView.setTag(tag);
                                // set next adjacent group content is exist as the log entry
                                String nextText = (it.hasNext()) ? it.next() : null;
                                textView.setText(nextText);
                                // put text view mapped by log id key
                                mapViewLogEntries.put(tag, textView);
                            } else {
                                firstSkipped = false;
                            }
                        }
                    }
                }

                try {
                    DataExpandableViewAdapter<String, TextView> deGAdapter
                            = new DataExpandableViewAdapter<>(context,mapViewLogEntries).setGroupBackGround(s).addBgAlpha(128);
                    eD.addExpandableView(deGAdapter);
                    eD.addSwitch(R.string.message_to_user_service_switch_on,
                            R.string.message_to_user_service_switch_off,
                            s.getUserContentLangOrDefaultSupported(),
                            new IOnSwitchCallback() {
                                @Override
                                public void onSwitchState(Switch aSwitch, boolean newStateOn) {
                                    _newState = newStateOn;
                                }
                            });

                } catch (InstantiationException e1) {
                    // On failure the dialog keeps its title but gets neither the expandable view
                    // nor the switch, so _newState stays true.
                    e1.printStackTrace();
                }
            }
            else {
                // No message means nothing to show, so the click path runs at once; with _newState
                // still true, nothing is deleted.
                onClick(dialog, 22);
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        AppConfig s = getSettings();
        // Deletes only when the switch last reported the off state.
        if(!_newState && s!=null){
            s.deleteStoredChangelog();
        }
    }
}
