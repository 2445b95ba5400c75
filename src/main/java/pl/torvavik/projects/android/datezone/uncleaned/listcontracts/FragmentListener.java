package pl.torvavik.projects.android.datezone.uncleaned.listcontracts;

import android.content.Context;

public interface FragmentListener {
    /**
     * Modes passed to onFragmentShow and onFragmentHide form two ranges, 0 to 4 and 95 to 99; the
     * values between have no name.
     */
    int MODE_FIFTH = 4;
    int MODE_FOURTH = 3;
    int MODE_THIRD = 2;
    int MODE_SECOND = 1;
    int MODE_FIRST = 0;

    int MODE_NINETY_FIVE = 95;
    int MODE_NINETY_SIX = 96;
    int MODE_NINETY_SEVEN = 97;
    int MODE_NINETY_EIGHT = 98;
    int MODE_NINETY_NINE = 99;



    /**
	 * Returns the title text for pager tab
	 * 
	 * @param context
	 *            context to bind object to
	 * @return title text
	 */
	String onGetTitle(Context context);

	/**
	 * Event when showing fragment in pager
	 */
	void onFragmentShow(int mode);

	/**
	 * Event when hiding fragment in pager
	 */
	void onFragmentHide(int mode);

}
