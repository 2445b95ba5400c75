/*
 * Shows the actions dialog for a typed element on long click. The element gets the cookies and
 * settings at construction and the clicked view's parent just before the base listener runs.
 */
package pl.torvavik.projects.android.datezone.adapters;

import android.view.View;

import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.ITypedElement;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.ShowActionsDialogOnLongClickListener;

public class TypedElementLongClickListener extends ShowActionsDialogOnLongClickListener {


    private final ITypedElement _iTypedElement;

    public TypedElementLongClickListener(final ITypedElement iTypedElement, AppConfig settings, String cookies) {
        super(iTypedElement);
        _iTypedElement = iTypedElement;

        _iTypedElement.setCookies(cookies);
        _iTypedElement.setSettings(settings);
    }


    @Override
    public boolean onLongClick(View v) {
        // Set before super.onLongClick so the dialog code sees the parent of the pressed view.
        _iTypedElement.setParentView(v.getParent());
        return super.onLongClick(v);
    }

}
