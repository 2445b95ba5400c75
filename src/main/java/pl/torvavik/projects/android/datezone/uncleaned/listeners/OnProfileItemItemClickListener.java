/*
 * Opens the media gallery screen when a profile gallery item is clicked. The click stores its
 * position on the gallery holder, then sends that holder in a finishing intent built with the app
 * code. The intent also carries a show-media profile action and a flag marking that the launch
 * came from a profile item.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.projects.android.datezone.adapters.gallery.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;
import pl.torvavik.projects.android.datezone.dao.Profile;
import pl.torvavik.projects.android.datezone.gui.user.content.show_media.ShowMediaGalleryActivity;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.ProfileActionActivity;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.ShowProfileActivity;

public class OnProfileItemItemClickListener implements View.OnClickListener {

    private final GalleryItem _galleryItem;
    private final GalleryItemHolder _galleryItemHolder;
    private final Context _context;
    private final int _position;

    public OnProfileItemItemClickListener(Context context, GalleryItemHolder holder,GalleryItem item,int position) {
        _context = context;
        _galleryItem = item;
        _galleryItemHolder = holder;
        _position = position;
    }

    /**
     * Ignores the clicked view: everything it needs comes from the constructor arguments, so each
     * listener instance is bound to one item position.
     */
    @Override
    public void onClick(View v) {
        // get intent for activity
        Intent intent = UtilsIntent
                .getFinishIntentWithAppCode(
                        _context,
                        // activity class required intent
                        ShowMediaGalleryActivity.class);
        //
        GalleryItemHolder holder = _galleryItemHolder;
        // The position must be written before the holder goes into the intent below, so the
        // gallery screen receives the holder already pointing at the clicked item.
        holder.setCurrentPosition(_position);

        // put extra values
        intent.
                // profile action
                        putExtra(
                        // key
                        ProfileActionActivity.PROFILE_ACTION_KEY,
                        // profile action value
                        Profile.ProfileActions.SHOW_MEDIA)
                // put extra values
                .
                        putExtra(
                                // gallery items holder key
                                "galleryItemHolderKey",
                                // holder with the current position set
                                holder)
                .putExtra(ShowProfileActivity.fromProfileItemSentExtra, true);
        // start intent from context
        _context.startActivity(intent);
    }
}
