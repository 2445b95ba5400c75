/*
 * Shows the current user's virtual disc in a file browser and opens a chosen file in the image
 * viewer. On creation a MainView becomes the content view. A browser rooted at the disc root is
 * then added to the main view and moved to the user's media directory. Selecting a file starts the
 * image activity with that file's path, and each successful pause calls the browser's static
 * cleanup.
 */
package pl.torvavik.os.android.activities.mainview;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import java.io.File;

import pl.torvavik.base.android.activities.graphics.ShowImageDrawableActivity;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.views.FileBrowserView;
import pl.torvavik.base.android.views.MainView;
import pl.torvavik.projects.android.datezone.activities.BaseDatezoneActivity;
import pl.torvavik.projects.android.datezone.dao.usr.IUserVirtualDisc;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.OnFileSelectedListener;

public class BrowseSavedMediaActivityMainView extends BaseDatezoneActivity implements OnFileSelectedListener {

	@Override
	protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
		super.onGuardCreateSuccess(savedInstanceState);
		// activity main view:
		MainView mainView = new MainView(this);
		setContentView(mainView);
		// If looking up the virtual disc throws InstantiationException, only the stack trace is
		// printed, and the screen keeps the empty main view with no browser in it.
		try {
			final IUserVirtualDisc discConfig = getSessionManager().getCurrentUser().getVirtualDisc(this);

			File root = discConfig.getVirtualDiscRoot();
			String path = discConfig.getUserMediaDir().getPath();
			// The disc root is passed as the browser's single root path, and the activity's
			// settings are applied to the browser.
			FileBrowserView fullViewFilesBrowser = new FileBrowserView(this, new String[] { root.getPath() })
					.setSettings(getSettings());
			getMainView().addToContentView(fullViewFilesBrowser);
			fullViewFilesBrowser.setPath(path);
			fullViewFilesBrowser.setOnFileSelectedListener(this);
		} catch (InstantiationException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onGuardPauseSuccess() {
		super.onGuardPauseSuccess();
		FileBrowserView.cleanup(this);
	}

	@Override
	public void onSelected(String path, String filename) {
		Intent intent = UtilsIntent.getFinishIntentWithAppCode(BrowseSavedMediaActivityMainView.this,
				ShowImageDrawableActivity.class);
		// The path and the filename are joined directly, with no separator inserted between them.
		intent.putExtra("filePath", path + filename);
		startActivity(intent);
	}
}
