/*
 * An ActionActivity whose root layout is a DrawerLayout, with bodies for the three required hooks:
 * a new action does nothing, no item is supplied for an extra entry, and toolbar setup returns
 * null instead of configuring the given toolbar.
 */
package pl.torvavik.os.android.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;

import java.io.Serializable;

import pl.torvavik.base.android.activities.actionactivity.ActionActivity;
import pl.torvavik.base.android.activities.actionactivity.menu.ActionMenuId;
import pl.torvavik.base.android.widgets.Toolbar;

public class DrawerActionActivity extends ActionActivity<DrawerLayout> {
    @Override
    protected void onNewAction(int menuItemId, Bundle extras) {

    }

    @Override
    protected Serializable getItemForExEntry(ActionMenuId menuItem) {
        return null;
    }

    @Override
    public @NonNull
    Toolbar setupActionsToolbar(@NonNull Toolbar actionToolbar) {
        return null;
    }
}
