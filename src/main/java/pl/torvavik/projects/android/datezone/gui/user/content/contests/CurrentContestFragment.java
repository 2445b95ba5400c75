/*
 * Contest tab built entirely in code inside a scrolling container, holding a title, a prompt and a
 * check button. Clicking the button matches the current user against a list of contest entries by
 * login. It then shows either a "no data" text or a count line with the matching entry's id. Each
 * result TextView carries one fixed id, and the container is asked to replace or add it by that
 * id. The contest list is read from a file only when such a file exists.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.contests;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.android.views.ScrolledView;
import pl.torvavik.base.android.views.ThinButton;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.utils.files.UtilsFiles;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.os.client.User2;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;
import pl.torvavik.projects.android.datezone.dao.usr.BaseData;

public class CurrentContestFragment extends PagerFragment {

    /**
     * Generated once per process and shared by every instance, so every click's result view
     * carries the same id.
     */
    private static final int contestViewId = UtilsViewsBase.generateViewId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the container's context, so the container must not be null here.
        return new ScrolledView(container.getContext());
    }

    @Override
    public void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);
        // Nothing is built when the view is missing; otherwise it is the ScrolledView returned by
        // onCreateView.
        if (view != null) {
            ScrolledView sw = (ScrolledView) view;

            sw.setContentOrientation(LinearLayout.VERTICAL);
            ((View)(sw.getContentView())).setPadding(20,20,20,20);

            TextView contestTitle = new TextView(sw.getContext());
            LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lpTitle.topMargin = 20;
            contestTitle.setLayoutParams(lpTitle);
            contestTitle.setText(R.string.send_invitation_contest_title);
            sw.addToContentView(contestTitle);

            TextView contestInvitation = new TextView(sw.getContext());
            contestInvitation.setText(R.string.send_invitation_contest_your_count_title);
            sw.addToContentView(contestInvitation);

            ThinButton checkData =  new ThinButton(sw.getContext());
            checkData.setPadding(5,0,5,0);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = 20;
            layoutParams.leftMargin = 20;
            checkData.setLayoutParams(layoutParams);
            checkData.setText(R.string.send_invitation_contest_your_count_check_button_title);
            // The background drawable comes from the settings' primary colour, made through copy
            // for this context.
            checkData.setBackground(getSettings().getPrimColor().copy(sw.getContext()));
            checkData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click builds a new result view from the current session user, so a
                    // login change is picked up on the next click.
                    Context context = v.getContext();
                    File file = null;
                    User2 user = getFragmentSessionManager().getCurrentUser();

                    // No contest file is known yet: without one the list stays empty and the
                    // "no data" text is shown.
                    List<User2> contestData = new ArrayList<>();
                    if (file != null && file.exists()) {
                        contestData = getContestData(file);
                    }
                    String dataTet = getUserData(user,contestData,
                            context.getResources().getString(R.string.send_invitation_contest_data_not_exist),
                            context.getResources().getString(R.string.send_invitation_contest_data_count));
                    TextView dataView = new TextView(context);

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.topMargin = 20;
                    layoutParams.leftMargin = 20;
                    dataView.setLayoutParams(layoutParams);
                    dataView.setText(dataTet);
                    dataView.setId(contestViewId);
                    sw.replaceOrAdd(dataView);
                }
            });
            sw.addToContentView(checkData);
        }

    }

    /**
     * Returns NOT_EXIST unless an entry's login, lower-cased, equals the user's stored login or
     * the user's toString(). The first match stops the loop and yields COUNT followed by the
     * semicolon and space constants and that entry's id; for id 7 the text ends with the space and
     * then 7. An empty list always gives NOT_EXIST.
     */
    private String getUserData(User2 user, List<User2> contestData, String NOT_EXIST, String COUNT) {
        String message = NOT_EXIST;
        for (User2 u:contestData) {
            String loginU = u.getBaseData().getLogin().toLowerCase();
            String login = user.getBaseData().getLogin();
            if (loginU.equals(login) || loginU.equals(user.toString())){
                message = COUNT + ByteSymbols.SEMICOLON_STRING + ByteSymbols.SPACE_STRING
                        + String.valueOf(u.getBaseData().getId());
                break;
            }
        }
        return message;
    }

    /**
     * Reads the whole file as text and splits it at each '{'. A read failure prints the
     * IOException and returns the empty list.
     */
    private List<User2> getContestData(File file) {
        List<User2> list = new ArrayList<>();
        try {
            String json = UtilsFiles.readFromFile(file);
            if (json!=null) {
                String[] split = UtilsManipulation.splitUsingIndex(json, '{');
                for (String s:split) {
                    s.split("\"id\":\"")[1].split("\",\"count\":\"");
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }


    public static <C extends IContainer<C>> BaseData<C> get(final Class<? extends C> container) {
        return new BaseData<C>((C) null) {
        };
    }

    @Override
    public String onGetTitle(Context context) {
        // A null context gives a null title.
        return context != null ? context.getResources().getString(R.string.current_contest_fragment_title) : null;
    }
}
