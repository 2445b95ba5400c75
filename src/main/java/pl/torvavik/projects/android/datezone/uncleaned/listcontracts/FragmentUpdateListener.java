/*
 * Update callbacks: the request and its completion both carry the force flag and quant, and a
 * query says whether to show a force-update button.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listcontracts;

public interface FragmentUpdateListener {
    boolean showForceUpdateButton();
    void onUpdateFragment(boolean force, int quant);
	void onUpdateFragmentDone(boolean force, int quant);

}
