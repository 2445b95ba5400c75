/*
 * Declares a sendMessage action and an onMessageSend callback that takes an int.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.mail;

public interface MessageSender {
	public void onMessageSend(int threadSaved);
	public void sendMessage();
}
