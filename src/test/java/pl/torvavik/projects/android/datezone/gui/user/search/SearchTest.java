package pl.torvavik.projects.android.datezone.gui.user.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.torvavik.base.android.applications.ThreadMapApp;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.threads.WorkerThread;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.projects.android.common.dao.profile.ProfileData;
import pl.torvavik.projects.android.datezone.AppHost;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.ShowProfileListingActivityMainView;
import pl.torvavik.projects.android.datezone.gui.user.search.fragments.SearchProfileSimpleFragment;
import pl.torvavik.projects.android.datezone.uncleaned.AppSession;

/** Bartek's profile search at the stand-in site, from home's drawer. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Rule
    public final AppHost.StandIn standIn = new AppHost.StandIn();

    /**
     * Women with pictures up to an age that celina (born 1988) is past: the form's search button
     * lists anna and ewa (not gosia, who has none); in the region and place the form's lists give,
     * Warszawa, only anna. That search, saved, loads back into the form.
     */
    @Test
    public void formSearchesSavesAndLoads() throws Exception {
        SearchProfileSimpleFragment form = openForm();
        View view = form.getView();
        int ageTo = Calendar.getInstance().get(Calendar.YEAR) - 1990;
        AppHost.choose((NumberPicker) view.findViewById(R.id.npSearchingForGender), view.getResources().getString(R.string.female), form);
        ((NumberPicker) view.findViewById(R.id.npAgeTo)).setValue(ageTo);
        CheckBox photos = (CheckBox) view.findViewById(R.id.cbOnlyWithPhotos);
        photos.setChecked(true);
        AppHost.choose(form.getCountryPicker(), "Polska", form);
        AppSession.idleUntil(() -> form.getRegionPicker().isShown());
        assertEquals(List.of("ewa", "anna"), search(view));

        AppHost.choose(form.getRegionPicker(), "mazowieckie", form);
        AppSession.idleUntil(() -> form.getPlacesPicker().isShown());
        AppHost.choose(form.getPlacesPicker(), "Warszawa", form);
        AppSession.idleUntil(() -> form.getSpDistance().isShown());
        assertEquals(List.of("anna"), search(view));

        view.findViewById(R.id.btSaveSearch).performClick();
        ExtendedDialog name = (ExtendedDialog) AppHost.topDialog();
        name.getPromptInputView().setText("Warszawa");
        name.getButton(ExtendedDialog.BUTTON_CONFIRM).performClick();
        ListView saved = (ListView) view.findViewById(R.id.lvSavedSearches);
        assertEquals(1, saved.getAdapter().getCount());
        photos.setChecked(false);
        ((NumberPicker) view.findViewById(R.id.npAgeTo)).setValue(99);
        saved.performItemClick(null, 0, 0);
        assertTrue(photos.isChecked());
        assertEquals(ageTo, ((NumberPicker) view.findViewById(R.id.npAgeTo)).getValue());
        AppSession.idleUntil(() -> shown(form.getPlacesPicker()).equals("Warszawa"));
    }

    /**
     * After another country, the region on the row that the last country's region stood on
     * loads its own places.
     */
    @Test
    public void regionOfTheNextCountryLoadsItsPlaces() throws Exception {
        SearchProfileSimpleFragment form = openForm();
        AppHost.choose(form.getCountryPicker(), "Polska", form);
        AppSession.idleUntil(() -> form.getRegionPicker().isShown());
        AppHost.choose(form.getRegionPicker(), "dolnoslaskie", form);
        AppSession.idleUntil(() -> form.getPlacesPicker().isShown());
        AppHost.choose(form.getCountryPicker(), "Niemcy", form);
        AppSession.idleUntil(() -> form.getRegionPicker().isShown()
                && Arrays.asList(form.getRegionPicker().getDisplayedValues()).contains("Bayern"));
        AppHost.choose(form.getRegionPicker(), "Bayern", form);
        AppSession.idleUntil(() -> form.getPlacesPicker().isShown()
                && Arrays.asList(form.getPlacesPicker().getDisplayedValues()).contains("München"));
    }

    /** Bartek's search form, from home's drawer, once its countries are shown. */
    private static SearchProfileSimpleFragment openForm() throws Exception {
        SessionManager2 sm = AppSession.start();
        AppSession.logIn(sm, "bartek", "bartek123");
        NavSearchProfileFragment section = AppSession.openSection(AppSession.openHome(sm), NavSearchProfileFragment.class);
        SearchProfileSimpleFragment form = (SearchProfileSimpleFragment) section.returnFragmentsVector().get(0);
        AppSession.idleUntil(() -> form.getCountryPicker() != null && form.getCountryPicker().isShown());
        return form;
    }

    private static String shown(NumberPicker picker) {
        return picker.isShown() ? picker.getDisplayedValues()[picker.getValue()] : null;
    }

    /**
     * The form's search button pressed; the logins on the results screen it opens, once the
     * search has finished, as it does before the screen binds its grid when the server is fast.
     */
    private static List<String> search(View form) throws InterruptedException {
        form.findViewById(R.id.btSearch).performClick();
        WorkerThread worker = (WorkerThread) ((ThreadMapApp) RuntimeEnvironment.getApplication()).getThreadsMap().get("workerThread");
        AppSession.idleUntil(worker::isPaused);
        GridView grid = (GridView) AppSession.openStarted(ShowProfileListingActivityMainView.class).findViewById(R.id.profileGridView);
        AppSession.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        List<String> logins = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            logins.add(((ProfileData) grid.getAdapter().getItem(i)).getProfileName());
        }
        return logins;
    }
}
