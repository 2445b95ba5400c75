/*
 * Grid adapter that shows gallery thumbnails and opens a full gallery screen on tap. Each cell
 * loads a thumbnail with Ion, built from the item's image source. A tap stores its position in one
 * GalleryItemHolder, built over the same item list, and puts it in the intent that starts
 * ShowMediaGalleryActivity. A null context is replaced by the parent's context on the first bind.
 */
package pl.torvavik.projects.android.datezone.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.common.R;
import com.koushikdutta.ion.Ion;
import pl.torvavik.projects.android.datezone.adapters.gallery.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;
import pl.torvavik.projects.android.datezone.dao.Profile;
import pl.torvavik.projects.android.datezone.gui.user.content.show_media.ShowMediaGalleryActivity;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.ProfileActionActivity;

public class GalleryAdapter extends BaseAdapter {

    private Context context;
    private final List<GalleryItem>
            galleryItems;

    /**
     * One holder is shared by all clicks; each tap overwrites its current position before it is
     * put into the intent.
     */
    private final GalleryItemHolder galleryItemHolder;

    private GalleryItemHolder getGalleryItemHolder(){
        return galleryItemHolder;
    }


    public GalleryAdapter(List<GalleryItem> imgSrcList) {
        this(null, imgSrcList);
    }

    public GalleryAdapter(Context context, List<GalleryItem> imgSrcList){
        this.context = context;
        if(imgSrcList!=null) {
            galleryItems = imgSrcList;
        } else {
            galleryItems = new ArrayList<GalleryItem>();
        }
        // Built over the same list reference the adapter uses, together with the fixed string
        // "galleryItemFilm".
        this.galleryItemHolder = new GalleryItemHolder(galleryItems,"galleryItemFilm");
    }

    public int getCount() {
        return galleryItems.size();
    }

    public GalleryItem getItem(int position) {
        return galleryItems.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if(context==null){
            context = parent.getContext();
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        GalleryViewHolder viewHolder;
        View _view = convertView;

        if (_view == null) {
            _view = inflater.inflate(R.layout.item_grid, parent, false);

            viewHolder = new GalleryViewHolder(_view);
            _view.setTag(viewHolder);
        }  else {
            viewHolder = (GalleryViewHolder) _view.getTag();
        }

        final GalleryItem galleryItem = getItem(position);

        // Turns the full-size link into a thumbnail link and strips all whitespace; for example,
        // "a/big_ 1.jpg" becomes "a/small_1.jpg".
        String imgSrc = galleryItem.getImageSrc().replace("big_","small_").replaceAll("\\s+","");

        Ion.with(context)
                .load(imgSrc)
                .withBitmap()
                .intoImageView(viewHolder.imageView);

        // Set on every bind, so the captured position matches the item the recycled cell now
        // shows.
        viewHolder.imageView.setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent galleryActivity = UtilsIntent.getFinishIntentWithAppCode(v.getContext(),ShowMediaGalleryActivity.class);

                        GalleryItemHolder h = getGalleryItemHolder();

                        h.setCurrentPosition(position);

                        // Passing the holder as an extra requires GalleryItemHolder to be
                        // Serializable or Parcelable.
                        galleryActivity.putExtra("galleryItemHolderKey", h);


                        // Tells the target activity that the requested profile action is
                        // SHOW_MEDIA.
                        galleryActivity.putExtra(ProfileActionActivity.PROFILE_ACTION_KEY, Profile.ProfileActions.SHOW_MEDIA);

                        v.getContext().startActivity(galleryActivity);
                    }});

        return _view;
    }

    static class GalleryViewHolder {
        ImageView imageView;

        public GalleryViewHolder(View v) {
            imageView = (ImageView) v.findViewById(R.id.image);
        }

    }
}
