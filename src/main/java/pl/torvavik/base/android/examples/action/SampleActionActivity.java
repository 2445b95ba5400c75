/*
 * Sample ActionActivity that shows a MainView holding one test button and, after a guarded resume,
 * fills the header and drawer with demo content. The button opens the root view's preferred action
 * view if one exists. Toolbar setup and menu item lookup pass through unchanged.
 */
package pl.torvavik.base.android.examples.action;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;

import java.io.Serializable;
import java.util.Vector;

import pl.torvavik.base.android.activities.actionactivity.ActionActivity;
import pl.torvavik.base.android.activities.actionactivity.menu.ActionMenuId;
import pl.torvavik.base.android.activities.actionactivity.actionviews.ActionView;
import pl.torvavik.base.android.adapters.navigation.NavigationMenuAdapter;
import pl.torvavik.base.android.views.MainView;
import pl.torvavik.base.android.widgets.Toolbar;
import pl.torvavik.base.common.R;
import pl.torvavik.os.android.activities.IActivityLayout;
import pl.torvavik.projects.android.datezone.dao.NavigationMenuItem;

/**
 * Klasa przykładowej aktywności
 */

public abstract class SampleActionActivity extends ActionActivity {

  @Override
  protected void onNewAction(int startMode, Bundle savedInstanceState) {
    MainView mainView = new MainView(this,true);
    Button btn = new Button(mainView.getContext());
    btn.setText("TEST");
    btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ActionView ahv = getPreferredActionView(getRootView());
        // getPreferredActionView may return null, in which case the click does nothing.
        if (ahv != null) {
          ahv.openView();
        }
      }
    });
    mainView.getContentView().addView(btn);
    setContentView(mainView);
  }

  @Override
  protected Serializable getItemForExEntry(ActionMenuId menuItemId) {
    // Returns no item for any menu id.
    return null;
  }

  @NonNull
  @Override
  public Toolbar setupActionsToolbar(@NonNull Toolbar actionToolbar) {
    // Returns the toolbar unchanged, adding no actions.
    return actionToolbar;
  }

  @Override
  protected void onGuardResumeSuccess() {
    super.onGuardResumeSuccess();
    // Runs 3000 ms later through the main view's queue, and again after every later guarded
    // resume, each time replacing the drawer's adapter with a fresh one holding one TEST item.
    getMainView().postDelayed(new Runnable() {
      @Override
      public void run() {
        IActivityLayout mv = getMainView();
        mv.getAdvertHeaderView().setVisibility(View.VISIBLE);
        // Sets the height in pixels on the existing layout params rather than a new params object.
        mv.getAdvertHeaderView().getLayoutParams().height = 100;
        Vector<NavigationMenuItem> mItems = new Vector<>();
        mItems.add(new NavigationMenuItem(mv.getContext(), "TEST", R.drawable.add_draw_32));
        NavigationMenuAdapter mAdapter = new NavigationMenuAdapter(getSessionManager(), mItems);
        AbsListView view = mv.getMainDrawerListView();
        view.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        view.invalidateViews();
      }
    }, 3000);
  }
}
