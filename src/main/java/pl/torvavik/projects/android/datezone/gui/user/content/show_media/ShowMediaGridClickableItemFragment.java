/*
 * Fragment that shows gallery items in a grid RecyclerView, reading them from a GalleryItemHolder
 * in the fragment arguments. The column count comes from the screen through getMaxColumns. The
 * same count sizes each cell in the nested GalleryAdapter, which builds its item views in code and
 * loads thumbnails with Ion. For holders whose item type is 7, a click opens a profile by user
 * name. Otherwise it starts ShowMediaGalleryActivity with the holder, after setting the holder's
 * current position to the clicked item.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.show_media;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.torvavik.base.android.adapters.recycler.RecyclerClickableAdapter;
import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import com.koushikdutta.ion.Ion;
import pl.torvavik.projects.android.datezone.adapters.gallery.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;
import pl.torvavik.projects.android.datezone.dao.Profile;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.ProfileActionActivity;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.ShowProfileListingActivityMainView;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.fragments.RecyclerClickableItemFragment;
import pl.torvavik.projects.android.datezone.uncleaned.runnable.ShowProfileByName;

public class ShowMediaGridClickableItemFragment
        extends RecyclerClickableItemFragment<ShowMediaGridClickableItemFragment.GalleryAdapter.GalleryViewHolder, GalleryItem>
{


    @Override
    protected RecyclerView.LayoutManager getNewLayoutManager( Context context )
    {
        return new GridLayoutManager(context,determineColumnCount() );
    }

    @Override
    protected @Nullable RecyclerClickableAdapter getNewRecyclerClickableAdapter( Context context, RecyclerView.LayoutManager layoutManager )
    {
        Bundle bundle = getArguments();
        GalleryItemHolder rGalleryItemHolder = GalleryItemHolder.getHolderFromExtras( bundle );
        // Starts from the computed count. When the layout manager is a GridLayoutManager its span
        // count is used instead, so cell width matches the grid's columns.
        int spanCount = determineColumnCount();
        if(GridLayoutManager.class.isAssignableFrom( layoutManager.getClass() ) )
            spanCount = ((GridLayoutManager)layoutManager).getSpanCount();
        return new GalleryAdapter( context, rGalleryItemHolder, spanCount );
    }


    private int determineColumnCount()
    {
        // The 150 argument is passed as it stands to getMaxColumns. The count is recomputed on
        // every call, once for the layout manager and once for the adapter.
        return ShowProfileListingActivityMainView.getMaxColumns( getActivity(), 150);
    }

    @Override
    public void onRecyclerViewItemClicked( RecyclerClickableAdapter<GalleryAdapter.GalleryViewHolder,GalleryItem> adapterH , GalleryAdapter.GalleryViewHolder viewHolder ,View view, int position)
    {
        // The cast holds because getNewRecyclerClickableAdapter creates only GalleryAdapter
        // instances.
        ShowMediaGridClickableItemFragment.GalleryAdapter clickableAdapterH = (GalleryAdapter) adapterH;
        Context mContext = clickableAdapterH.getContext();

        // The branch depends on the holder's item type, not on the clicked item. The holder's
        // position is set before getCurrent, so the user name comes from the clicked entry.
        int itemType = clickableAdapterH.getGalleryHolder().getAsItemType();
        switch (itemType)
        {
            case 7:
                clickableAdapterH.getGalleryHolder().setCurrentPosition(position );
                new ShowProfileByName( mContext,  clickableAdapterH.getGalleryHolder().getCurrent().getUserName() ).run();
                break;
            default:
                // Any other type opens the gallery activity, started from the adapter's context.
                Intent intentGalery = getIntent(mContext, clickableAdapterH, position );
                mContext.startActivity(intentGalery);
                break;
        }
    }

    @Override
    public String onGetTitle( Context mContext )
    {
        // A null context gives a null title rather than a resource lookup.
        return (mContext != null)? mContext.getResources().getString( R.string.media_grid_fragment_tittle) : null;
    }

    /**
     * The holder shared with the adapter is changed in place, with position and flags 1, before it
     * is added as an extra. The grid's holder therefore keeps the clicked position afterwards.
     */
    public Intent getIntent( Context mContext,  ShowMediaGridClickableItemFragment.GalleryAdapter clickableAdapterH, int position )
    {
        Intent intentGallery = UtilsIntent.getFinishIntentWithAppCode( mContext, ShowMediaGalleryActivity.class);
        GalleryItemHolder holder = clickableAdapterH.getGalleryHolder();
        holder.setCurrentPosition( position );
        holder.setFlags( 1 );
        intentGallery.putExtra(ProfileActionActivity.PROFILE_ACTION_KEY, Profile.ProfileActions.SHOW_MEDIA );
        intentGallery.putExtra("galleryItemHolderKey",holder );
        intentGallery.putExtra( "fromProfileItemSent",false);
        return intentGallery;
    }

    protected class GalleryAdapter
        extends RecyclerClickableAdapter<GalleryAdapter.GalleryViewHolder , GalleryItem>
    {
        /**
         * Padding in pixels on each side of a cell; it is also subtracted twice from the item
         * width to get the thumbnail size.
         */
        private final int padding = 10;

        private final int itemWidth;

        private final int columns;

        private final int thumbSize;

        private final Drawable placeholderDrawable;

        private final DisplayMetrics displayMetrics;

        private final String likesLabel;

        /**
         * View ids generated per adapter instance and shared by every cell it creates, so
         * GalleryViewHolder can find its child views by id.
         */
        private @IdRes int imageViewId = UtilsViewsBase.generateViewId();

        private @IdRes int descriptionViewId = UtilsViewsBase.generateViewId();

        private @IdRes int votesViewId = UtilsViewsBase.generateViewId();

        private final Context context;

        private final GalleryItemHolder galleryHolder;

        public GalleryItemHolder getGalleryHolder()
        {
            return galleryHolder;
        }

        public GalleryAdapter( Context mContext, GalleryItemHolder galleryHolder, int columns )
        {
            // The holder's item list becomes the adapter's data, and the holder itself is kept for
            // click handling.
            super( galleryHolder.getGalleryItemList() );
            context = mContext;
            this.galleryHolder = galleryHolder;
            this.columns = columns;
            this.displayMetrics = UtilsGraphics.getDisplayMetrics(context );
            // Example: a 1080-pixel-wide screen with 3 columns gives itemWidth 360 and thumbSize
            // 360 - 20 = 340. Integer division drops any remainder, and columns must be above
            // zero.
            itemWidth = displayMetrics.widthPixels / columns;
            thumbSize = itemWidth - padding * 2;
            // The placeholder and label are loaded once and reused for every cell.
            placeholderDrawable = context.getResources().getDrawable(R.drawable.wait_picture_draw_128);
            likesLabel = context.getResources().getString(R.string.likes_count_label);
        }

        @Override
        protected GalleryViewHolder getViewHolder( ViewGroup parent, int viewType )
        {
            // Each cell is a vertical LinearLayout built in code: a square thumbSize image showing
            // the placeholder, then a name text, then a votes text.
            LinearLayout view = new LinearLayout(context);
            view.setOrientation( LinearLayout.VERTICAL );
            view.setPadding(padding, padding, padding, padding);

            LinearLayout.LayoutParams llIvParams = new LinearLayout.LayoutParams(thumbSize, thumbSize);

            ImageView ivImage = new ImageView(context);
            ivImage.setLayoutParams(llIvParams);
            ivImage.setId(imageViewId);
            ivImage.setImageDrawable(placeholderDrawable);
            view.addView(ivImage);

            TextView tvDescription = new TextView(context);
            tvDescription.setId(descriptionViewId);
            view.addView(tvDescription);

            TextView tvVotesCount = new TextView(context);
            tvVotesCount.setId(votesViewId);
            view.addView(tvVotesCount);

            GalleryViewHolder viewHolder = new GalleryViewHolder(view);
            return viewHolder;
        }

        public Context getContext() {
            return context;
        }

        class GalleryViewHolder extends RecyclerView.ViewHolder {

            private final ImageView image;
            private final TextView description;
            private final TextView votes;

            public GalleryViewHolder( View v )
            {
                super( v );
                // The lookups use the enclosing adapter's generated ids, which a non-static inner
                // class can reach.
                image =  (ImageView)v.findViewById(imageViewId);
                description = (TextView)v.findViewById(descriptionViewId);
                votes = (TextView) v.findViewById(votesViewId);
            }
        }

        @Override
        public void onBindViewHolder( GalleryViewHolder holder, int position )
        {
            // The item is read by the position argument, which stays valid during binding.
            GalleryItem galleryItem = getItem(position);
            // Every "big_" in the source becomes "small_" and each whitespace run is replaced with
            // ByteSymbols.EMPTY. Example: "big_photo.jpg" becomes "small_photo.jpg".
            String url = galleryItem.getImageSrc().replace("big_", "small_").replaceAll("\\s+", ByteSymbols.EMPTY);
            String userName = galleryItem.getUserName();
            holder.description.setText(userName);

            // The votes text is made visible in two cases and hidden otherwise. Because cells are
            // recycled, the GONE branch hides a value left from an earlier item.
            if(galleryItem.getItemType() == GalleryItem.ItemType.PROFILE_RANKS) {
                String text = likesLabel+" "+galleryItem.getRate();
                holder.votes.setText(text);
                holder.votes.setVisibility(View.VISIBLE);
            } else if(galleryItem.getItemType() == GalleryItem.ItemType.VID) {
                    holder.votes.setText(galleryItem.getLength());
                    holder.votes.setVisibility(View.VISIBLE);
            } else {
                holder.votes.setVisibility(View.GONE);
            }

            // Ion loads the URL as a bitmap into the cell's image view, which was given the
            // placeholder when the cell was built.
            Ion
        .with( context )
        .load( url )
        .withBitmap()
        .intoImageView( holder.image );
        }
    }
}
