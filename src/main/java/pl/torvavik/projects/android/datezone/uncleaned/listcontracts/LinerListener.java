/*
 * Callbacks for a Liner widget: a String when it is shown, click handling that returns a boolean,
 * and errors delivered as a DefaultMessage.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listcontracts;

import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.os.messages.MessageManager.DefaultMessage;

public interface LinerListener {

	String onLinerShow(Liner liner);
	boolean onLinerClick(Liner liner);

	void onErrorFromHandler(DefaultMessage msg);

}
