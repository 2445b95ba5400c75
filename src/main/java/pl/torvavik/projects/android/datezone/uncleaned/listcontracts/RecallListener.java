/*
 * Generic callback that receives a sender, a message and an abnormal-termination flag, and returns
 * a boolean.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listcontracts;

public interface RecallListener<RQ,R> {
	public boolean onRecall(RQ sender,R msg,boolean abnormallTermination);
}
