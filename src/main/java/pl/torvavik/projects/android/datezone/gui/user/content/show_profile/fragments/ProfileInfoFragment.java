/*
 * Shows one profile as a read-only page. The view is inflated from the info layout, and once it
 * exists the profile unpacked from the fragment arguments fills the avatar image and three text
 * fields: the description, the info lines and the looking-for lines.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.show_profile.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.common.dao.ProfileItem2;
import pl.torvavik.projects.android.datezone.dao.sets.CreatedProfiles;
import pl.torvavik.projects.android.datezone.uncleaned.ui.NonUpdatablePagerFragment;

/**
 * Profile screen tab with what the profile page tells of the shown profile (packed into the
 * arguments): its avatar, description, data and whom it looks for.
 */
public class ProfileInfoFragment extends NonUpdatablePagerFragment {

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.profile_info_fragment_layout, container, false);
    }

    @Override
    public void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);
        ProfileItem2 profile = CreatedProfiles.getProfileFromBundle(getArguments());
        // If the arguments carry no readable profile, the inflated layout stays as it is and no
        // field is filled.
        if (profile != null) {
            // Ion loads the avatar source as a bitmap off the UI thread and sets it into the image
            // view when it arrives.
            Ion.with(view.getContext()).load(profile.getUserAvatarSrc()).withBitmap()
                    .intoImageView((ImageView) view.findViewById(R.id.profilePicture));
            ((TextView) view.findViewById(R.id.tvProfileDescription)).setText(profile.getDescription());
            ((TextView) view.findViewById(R.id.tvProfileInfo)).setText(TextUtils.join("\n", profile.getProfileInfoList()));
            ((TextView) view.findViewById(R.id.tvProfileLookingFor)).setText(profile.getProfileLookingForList().isEmpty() ? null
                    : getString(R.string.profile_looking_for_title) + "\n" + TextUtils.join("\n", profile.getProfileLookingForList()));
        }
    }

    @Override
    public String onGetTitle(Context context) {
        return context.getResources().getString(R.string.profile_info_fragment_title);
    }
}
