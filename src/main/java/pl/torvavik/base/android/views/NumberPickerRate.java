/*
 * Shows a rating dialog. onCreateDialog builds a centred NumberPicker over positions 0 to 1,
 * labelled from a string array, and puts it in an ExtendedDialog with a cancel button and a rate
 * button. The rate button finds the picker by its generated id and passes its value to the result
 * callback; the cancel button reports cancellation. Call setResultCallback before a button is
 * pressed, or the dialog just closes without reporting anything.
 */
package pl.torvavik.base.android.views;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.datezone.dao.ReviewQuery;

public class NumberPickerRate extends DialogFragment {

    public static String REVIEW_QUERY_ARGUMENT_KEY = "reviewQuery";

    /**
     * Ids are generated per fragment instance, so _rateListener finds the picker by the same id
     * that onCreateDialog assigned.
     */
    @IdRes
    int NUMBER_PICKER_VIEW_ID = UtilsViewsBase.generateViewId();
    @IdRes
    int TITTLE_VIEW_ID = UtilsViewsBase.generateViewId();
    /**
     * Preselected picker value; it must lie within the min 0 and max 1 set below.
     */
    private int DEFAULT_RATE = 1;
    private ReviewQuery.ReviewQueryResult _resultCallback ;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Context mContext = getActivity();
        RelativeLayout.LayoutParams pickerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        pickerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        Resources resources = mContext.getResources();
        NumberPicker picker = new NumberPicker(mContext);
        picker.setLayoutParams(pickerLayoutParams);
        picker.setId(NUMBER_PICKER_VIEW_ID);
        // With max 1 and min 0 the picker has two positions, and NumberPicker needs the displayed
        // array to hold at least max - min + 1 = 2 entries.
        picker.setMaxValue(1);
        picker.setMinValue(0);
        String[] displayValues = resources.getStringArray(R.array.slAccessibilityDefaultRate_entry_values);

        picker.setDisplayedValues(displayValues);
        picker.setValue(DEFAULT_RATE);


        ExtendedDialog rateDialog = ExtendedDialog.createThemedDialog(mContext,getString(R.string.select_rate_title),null);
        rateDialog.setButton(ExtendedDialog.BUTTON_CANCEL,resources.getString(R.string.cancel_text),_cancelListener);
        rateDialog.setButton(ExtendedDialog.BUTTON_ADD,resources.getString(R.string.itemRate_title),_rateListener);
        // The picker sits in the dialog's content layout, which lets findViewById on the dialog
        // reach it in _rateListener.
        rateDialog.getContentLayout().addView(picker);
        return rateDialog;
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container,
                                             Bundle savedInstanceState ){
        // Defers to DialogFragment; the visible content comes from onCreateDialog.
        return super.onCreateView(inflater,container,savedInstanceState);
    }


    DialogInterface.OnClickListener _cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            // The callback, if any, is told first, then the dialog is cancelled.
            if(_resultCallback!=null){
                _resultCallback.onReviewQueryCanceled();

            }
            dialog.cancel();
        }
    };

    DialogInterface.OnClickListener _rateListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            // The cast relies on the dialog being the ExtendedDialog built in onCreateDialog.
            ExtendedDialog d = (ExtendedDialog) dialog;
            NumberPicker picker = (NumberPicker) d.findViewById(NUMBER_PICKER_VIEW_ID);
            if(picker!=null){
                // The reported value is the picker position, 0 or 1, not the displayed label.
                int result = picker.getValue();
                if(_resultCallback!=null){
                    _resultCallback.onReviewQueryResult(result);
                }
            }
            dialog.dismiss();
        }
    };

    /**
     * Held only in a field; nothing here saves it in the instance state.
     */
    public void setResultCallback(ReviewQuery.ReviewQueryResult resultCallback) {
        _resultCallback = resultCallback;
    }

}
