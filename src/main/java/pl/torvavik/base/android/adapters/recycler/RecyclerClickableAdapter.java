package pl.torvavik.base.android.adapters.recycler;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A recycler adapter over a list of items whose rows report taps to one listener.
 *
 * @param <VH> the row holder
 * @param <I>  the item
 */
public abstract class RecyclerClickableAdapter<VH extends RecyclerView.ViewHolder, I> extends RecyclerView.Adapter<VH> {

    /**
     * Hears of taps on rows.
     */
    public interface OnRecyclerViewItemClickListener<VH extends RecyclerView.ViewHolder, I> {
        /**
         * @param adapter  the adapter of the tapped row
         * @param holder   the tapped row's holder
         * @param view     the tapped view
         * @param position the row's position in the adapter
         */
        void onRecyclerViewItemClicked(RecyclerClickableAdapter<VH, I> adapter, VH holder, View view, int position);
    }

    @NonNull
    private final List<I> _items;
    @Nullable
    private OnRecyclerViewItemClickListener<VH, I> _onItemClickListener;

    /**
     * @param items the items (the list itself is used, so later changes to it show after a
     *              notify)
     */
    public RecyclerClickableAdapter(@NonNull List<I> items) {
        _items = items;
    }

    /**
     * Makes a new row.
     */
    protected abstract VH getViewHolder(ViewGroup parent, int viewType);

    @Override
    public final VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final VH holder = getViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (_onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    _onItemClickListener.onRecyclerViewItemClicked(RecyclerClickableAdapter.this, holder, v, position);
                }
            }
        });
        return holder;
    }

    public void setOnItemClickListener(@Nullable OnRecyclerViewItemClickListener<VH, I> listener) {
        _onItemClickListener = listener;
    }

    public I getItem(int position) {
        return _items.get(position);
    }

    @Override
    public int getItemCount() {
        return _items.size();
    }
}
