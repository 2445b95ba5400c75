/*
 * A pager fragment that shows one RecyclerView and wires it up lazily. onCreateView inflates the
 * shared recycler layout. Each onUpdateFragment call, while the fragment is attached and its view
 * exists, installs a layout manager and a click-aware adapter, but only if none is set yet.
 * Subclasses supply both through the two factory methods. Item clicks come back to
 * onRecyclerViewItemClicked, because the fragment registers itself as the adapter's click
 * listener.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.show_profile.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.torvavik.base.android.adapters.recycler.RecyclerClickableAdapter;
import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.datezone.uncleaned.ui.NonUpdatablePagerFragment;

public abstract class RecyclerClickableItemFragment<VH extends RecyclerView.ViewHolder,I> extends NonUpdatablePagerFragment implements RecyclerClickableAdapter.OnRecyclerViewItemClickListener<VH,I> {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves the attaching to the fragment framework, which adds the returned
        // view to container itself.
        View v = inflater.inflate(R.layout.recycler_layout,container,false);
        return v;
    }

    @Override
    public void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);
    }

    /**
     * @return - gets the recycler view
     */
    @Nullable
    public RecyclerView getRecyclerView() {
        View parent = getView();
        if(parent!=null) {
            // The view is looked up on each call rather than cached, so this returns null before
            // onCreateView and after the view is gone; every caller must check.
            return (RecyclerView) parent.findViewById(R.id.my_recycler_view);
        }
        return null;
    }

    @Override
    public void onUpdateFragment(boolean forceUpdate, int reason) {
        if(isAttached()) {
            RecyclerView myView = getRecyclerView();
            if(myView!=null) {
                Context context = myView.getContext();
                RecyclerView.LayoutManager layoutManager = myView.getLayoutManager();
                // The layout manager and the adapter are each created only when absent, so
                // repeated updates keep the existing adapter and its data. forceUpdate and reason
                // are not consulted.
                if(layoutManager==null) {
                    layoutManager = getNewLayoutManager(context);
                    myView.setLayoutManager(layoutManager);
                }
                RecyclerClickableAdapter adapter = (RecyclerClickableAdapter)myView.getAdapter();
                if(adapter ==null) {
                    adapter = getNewRecyclerClickableAdapter(context, layoutManager);
                    // Registering this fragment routes every item click in the new adapter back to
                    // onRecyclerViewItemClicked, with the adapter, holder, view and position.
                    adapter.setOnItemClickListener(this);
                    //set receiver on click item in recycler classes
                    myView.setAdapter(adapter);
                }
            }
        }
    }

    /**
     * inform about invoke adapter
     * @param callerAdapter - the adapter in which the view was clicked
     * @param holder - the holder of viewItem
     * @param view - the view of clicked item
     * @param position - the position of viewItem in recycler element
     */
    @Override
    public void onRecyclerViewItemClicked(RecyclerClickableAdapter<VH,I> callerAdapter, VH holder, View view, int position) {
    }

    /**
     * Called once per RecyclerView, on the first update that finds no layout manager; the result
     * is then passed to getNewRecyclerClickableAdapter.
     */
    protected abstract RecyclerView.LayoutManager getNewLayoutManager(Context context);

    @Nullable
    protected abstract RecyclerClickableAdapter getNewRecyclerClickableAdapter(Context context, RecyclerView.LayoutManager layoutManager);
}
