package pl.torvavik.base.android.activities;

import android.app.Activity;
import android.content.Context;

/**
 * Something that lives on an activity: the activity itself or a fragment of it.
 */
public interface IBaseActivity {

    /**
     * @return the activity, null when a fragment is detached
     */
    Activity getActivity();

    /**
     * @return the context to use for resources and services
     */
    Context asContext();

    /**
     * Code the activity registered its finish receiver with, given only to askers allowed to use
     * it.
     */
    <A> int requestToGetActivityRegisteredCode(A asker);

    /**
     * Finishes the activity.
     */
    void finish();
}
