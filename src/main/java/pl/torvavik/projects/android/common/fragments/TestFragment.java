/*
 * A navigation fragment titled "Test" that supplies no context and no pager fragments; its one
 * action is to start SampleActionActivity after its view has been created successfully.
 */
package pl.torvavik.projects.android.common.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.Vector;

import pl.torvavik.base.android.examples.action.SampleActionActivity;
import pl.torvavik.base.android.fragments.NavigationFragment;
import pl.torvavik.base.android.fragments.PagerFragment;

public class TestFragment extends NavigationFragment {
    @Override
    public Context asContext() {
        return null;
    }

    @Override
    public Vector<PagerFragment> returnFragmentsVector() {
        return null;
    }

    @Override
    public String onGetTitle(Context ctx) {
        return "Test";
    }

    @Override
    public void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);
        // Runs only after the base class has handled the created view, and each successful view
        // creation starts the activity again.
        startActivity(new Intent(getActivity(), SampleActionActivity.class));
    }
}
