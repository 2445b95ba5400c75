/*
 * Describes a reward as an integer amount plus a text label.
 */
package pl.torvavik.os.android.ads.base.interfaces;

public interface IReward {
	public int getAmount();

	public String getLabel();
}
