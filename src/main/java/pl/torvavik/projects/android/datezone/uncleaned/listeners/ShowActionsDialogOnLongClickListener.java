package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.view.View;

import pl.torvavik.base.android.window.IListPopupWindow;
import pl.torvavik.os.android.adapters.actions.ActionItem;
import pl.torvavik.os.android.adapters.actions.ActionsAdapter;

/**
 * On a long press shows the element's actions in a popup list anchored to the pressed view.
 * An element without actions lets the press through (not consumed).
 */
public class ShowActionsDialogOnLongClickListener implements View.OnLongClickListener {

    private final ITypedElement _element;

    public ShowActionsDialogOnLongClickListener(ITypedElement element) {
        _element = element;
    }

    @Override
    public boolean onLongClick(View v) {
        if (v == null || _element == null) {
            return false;
        }
        ActionsAdapter<?> actionsAdapter = new ActionsAdapter<>(v.getContext(), _element);
        if (actionsAdapter.isEmpty()) {
            return false;
        }
        final IListPopupWindow popupMenu = new IListPopupWindow(v.getContext());
        // an action taken closes the popup, so it is not sent a second time
        actionsAdapter.setOnActionExecutedCallback(new SimpleOnActionExecuteCallback() {
            @Override
            public void onActionExecuted(boolean result, ActionItem actionItem) {
                popupMenu.dismiss();
            }
        });
        popupMenu.setAnchorView(v);
        popupMenu.setAdapter(actionsAdapter);
        popupMenu.show();
        return true;
    }
}
