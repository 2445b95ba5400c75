package pl.torvavik.projects.android.datezone.gui.user.search.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.Spinner;

import pl.torvavik.base.android.utils.views.Views;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.daos.gender.Gender;
import pl.torvavik.base.common.exceptions.ResponseException;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.dao.Address;
import pl.torvavik.projects.android.datezone.dao.DatezoneSearchData;
import pl.torvavik.projects.android.datezone.dao.SearchData;
import pl.torvavik.projects.android.datezone.dao.usr.Purposes;
import pl.torvavik.projects.android.datezone.gui.user.search.CommonSearchFragment;

/**
 * The type Search profile simple fragment.
 */
public class SearchProfileSimpleFragment extends CommonSearchFragment implements NumberPicker.OnScrollListener, NumberPicker.OnValueChangeListener {

    private static final String dialogTag = "simple_search_fragment_fragment_dialog_tag";

    //region private fields

    private pl.torvavik.base.android.widgets.NumberPicker ageToPicker;
    private pl.torvavik.base.android.widgets.NumberPicker ageFromPicker;
    private pl.torvavik.base.android.widgets.NumberPicker searchGenderPicker;
    private pl.torvavik.base.android.widgets.NumberPicker whoSearchGenderPicker;
    private pl.torvavik.base.android.widgets.NumberPicker purposesPicker;
    private CheckBox onlineCheckBox;
    private CheckBox verifiedCheckBox;
    private CheckBox filmsCheckBox;
    private CheckBox photosCheckBox;
    private Spinner sortOrderSpinner;
    //endregion

    //region binding controls method region

    private void bindControls(View view, AppConfig settings) {
        // Place controls are bound before the null check, so they receive the view even when it is
        // null.
        this.bindPlaceControls(view,settings);
        if(view!=null) {
            // Each picker gets the settings right after lookup. The cast requires the layout to
            // use this NumberPicker widget for these ids.
            this.searchGenderPicker = (pl.torvavik.base.android.widgets.NumberPicker) view.findViewById(R.id.npSearchingForGender);
            this.searchGenderPicker.setSettings(settings);
            this.whoSearchGenderPicker = (pl.torvavik.base.android.widgets.NumberPicker) view.findViewById(R.id.npWhoSearchForGender);
            this.whoSearchGenderPicker.setSettings(settings);
            this.purposesPicker = (pl.torvavik.base.android.widgets.NumberPicker) view.findViewById(R.id.npPurposes);
            this.purposesPicker.setSettings(settings);

            this.photosCheckBox = (CheckBox) view.findViewById(R.id.cbOnlyWithPhotos);
            this.filmsCheckBox = (CheckBox) view.findViewById(R.id.cbOnlyWithFilms);
            this.verifiedCheckBox = (CheckBox) view.findViewById(R.id.cbOnlyVerified);
            this.onlineCheckBox = (CheckBox) view.findViewById(R.id.cbOnlyOnline);

            this.ageFromPicker = (pl.torvavik.base.android.widgets.NumberPicker) view.findViewById(R.id.npAgeFrom);
            this.ageFromPicker.setSettings(settings);

            this.ageToPicker = (pl.torvavik.base.android.widgets.NumberPicker) view.findViewById(R.id.npAgeTo);
            this.ageToPicker.setSettings(settings);

            this.sortOrderSpinner = (Spinner) view.findViewById(R.id.spSortOrder);
        }
    }

    /**
     * Looks the controls up again on every call, so they refer to the given view. With a null view
     * the fields keep whatever was bound before.
     */
    private void setControls(View view, boolean enable) {
        //remove focus like every time
       Views.topLevelFocus(getActivity(),true);
       //bind controls
       this.bindControls(view,tryGetSettingsNotThrow());
       //place controls
       this.enablePlaceControls(enable);
        //other controls
       this.purposesPicker.setEnabled(enable);
       this.searchGenderPicker.setEnabled(enable);
       this.whoSearchGenderPicker.setEnabled(enable);

       this.photosCheckBox.setEnabled(enable);
       this.filmsCheckBox.setEnabled(enable);
       this.verifiedCheckBox.setEnabled(enable);
       this.onlineCheckBox.setEnabled(enable);

       this.ageFromPicker.setEnabled(enable);
       this.ageToPicker.setEnabled(enable);

       this.sortOrderSpinner.setEnabled(enable);
    }
    //endregion

    //region override super calls

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =null;
        // attachToRoot is false; the container only supplies layout params, and the fragment
        // manager attaches the returned view.
        view = inflater.inflate(R.layout.search_profile_simple_fragment_layout, container, false);
        return view;
    }

    @Override
    public String getVirtualDirSearchType(){
        return "simple";
    }


    @Override
    public void onGuardViewCreatedSuccess(View view, @Nullable Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);
    }

    @Override
    protected void initializeView(View view) {
        // The order matters: initial values are restored, then the address is loaded, then
        // controls are enabled, defaulted and filled.
        this.restoreInitialValues(view);
        // set user address before setting controls enabled
        try {
            setDefaultUserAddress(getFragmentSessionManager());
        } catch (ResponseException e) {
            // A failed address load only logs and shows a warning; initialization continues
            // without it.
            getLogger().warn(e.getMessage());
            showWarningUserAddressNotLoaded();
        }
        // enable controls
        this.setControls(view,true);
        // default cb
        this.setCb(false);
        // default combo boxes
        this.setPickers(view,getSettings());
        // initialize countries etc
        this.initializeCountries();
        // the form's own controls: search, save the search; the saved ones listed to load
        view.findViewById(R.id.btSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        view.findViewById(R.id.btSaveSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSearchData(getActivity());
            }
        });
        showSavedSearches(view);
    }

    @Override
    protected void initializeOnShow(View view) {
        // Every show reruns the full initialization, resetting pickers and checkboxes to their
        // defaults.
        initializeView(view);
        // set text size selected in settings
        setTextSize(this.tryGetSettingsNotThrow());
    }

    //endregion

    //region set up pickers helpers

    private void setPickers(View view, AppConfig settings) {
        // setup search purposesPicker
        String[] all = Purposes.getAllPurposes(getActivity());
        this.populatePickerWithNames(this.purposesPicker, all);
        // set age pickers up
        this.populateAgePickers();
        // setup gender presentation
        String[] genders = Gender.getAllNames(getActivity());
        // Both gender pickers start at the position of Gender.NONE.
        int defIndex = Gender.getIndexByWebId(Gender.NONE.getId());
        this.populatePickerWithNames(this.searchGenderPicker,genders, defIndex);
        // setup gender who presentation
        this.populatePickerWithNames(this.whoSearchGenderPicker, genders, defIndex);
        this.setInitialPlacesVisibility(view, settings);
    }

    /**
     * Both pickers span 18..99. "From" starts at 18 and "to" at 99, so the default covers the
     * whole range.
     */
    private void populateAgePickers() {
        // set min age from
        this.ageFromPicker.setMinValue(18);
        // set max age from
        this.ageFromPicker.setMaxValue(99);
        // set initial age from
        this.ageFromPicker.setValue(18);
        // set upper age just like above
        this.ageToPicker.setMinValue(18);
        this.ageToPicker.setMaxValue(99);
        this.ageToPicker.setValue(99);
    }

    /**
     * Populate picker with names with set item int selection.
     *
     * @param picker  the picker
     * @param names   the names
     * @param position the position
     */

    private void populatePickerWithNames(pl.torvavik.base.android.widgets.NumberPicker picker, String[] names, int position) {
        // Values are 0-based indices into names, so 3 names give the range 0..2.
        int maxVal = names.length-1;
        // Values are 0 indexed so maxVal is the value length minus 1
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(maxVal);
        //loop from first to last values by wrap
        picker.setWrapSelectorWheel(true);
        // Specify the string array corresponding to the values
        picker.setDisplayedValues(names);
        // A position past the last index is clamped to it, so 4 names with position = 7 selects index
        // 3. Negative positions are passed through unchanged.
        picker.setValue(position <= maxVal ? position : maxVal);
    }


    /**
     * Populate picker with names with set item on pos:names2.length-1 int selection.
     *
     * @param picker  the picker
     * @param names2  the names 2
     */
    private void populatePickerWithNames(pl.torvavik.base.android.widgets.NumberPicker picker, String[] names2) {
        // The default selection is the last name, so 5 purposes start on index 4.
        populatePickerWithNames(picker, names2, names2.length-1);
    }

    /**
     * Sets cb.
     *
     * @param checked the checked
     */
    public void setCb(boolean checked) {
        this.onlineCheckBox.setChecked(checked);
        this.verifiedCheckBox.setChecked(checked);
        this.filmsCheckBox.setChecked(checked);
        this.photosCheckBox.setChecked(checked);
    }

    //endregion

    //region IAppearance Implementation

    /**
     * On get title string.
     *
     * @param ctx the ctx
     * @return the string
     */
    @Override
    public String onGetTitle(Context ctx) {
        return ctx.getResources().getString(R.string.simple_search_fragment_title);
    }

    //endregion

    //region overriden search alghorithm
    @Override
    public void searchInternal(SearchData searchData) {

        // Controls are disabled before fireSearchThread is called and re-enabled as soon as it
        // returns.
        View view = getView();
        //disable controls
        setControls(view,false);
        //fire search
        fireSearchThread(getActivity(), searchData);
        //enable controls
        setControls(view,true);

    }

    @Override
    protected boolean isSearchAllowed() {
        // A search is allowed only while no data fetch is in progress.
        return !isFetchingData();
    }
    //endregion


    @Override
    public void setUserData(SearchData data) {
        populateStoredAddress(data!=null ? data.getAddress() : null);
        final String purpose = data.getPurpose();
        // The picker holds an index, so the stored web name is turned into a position before it is
        // set.
        purposesPicker.setValue(Purposes.getPurposeByWebName(purpose));
        final String searchedGender =  data.getSearchedGender();
        final int searchedGenderIndex =  Gender.getIndexByWebIdString(searchedGender);
        searchGenderPicker.setValue(searchedGenderIndex);
        final String whoSearchGender = data.getWhoSearchGender();
        final int whoSearchGenderIndex = Gender.getIndexByWebIdString(whoSearchGender);
        whoSearchGenderPicker.setValue(whoSearchGenderIndex);
        photosCheckBox.setChecked(data.getOnlyWithPhotos());
        filmsCheckBox.setChecked(data.getOnlyWithFilms());
        verifiedCheckBox.setChecked(data.getOnlyVerified());
        onlineCheckBox.setChecked(data.getOnlyOnline());
        ageFromPicker.setValue(data.getAgeFrom());
        ageToPicker.setValue(data.getAgeTo());
        // The spinner position is taken from the enum ordinal, so spinner entries must follow the
        // sort order declaration order.
        sortOrderSpinner.setSelection(data.getSortOrder().ordinal());
    }


    /**
     * On update fragment.
     *
     * @param createdOnly the created only
     * @param param       the param
     */
    @Override
    public void onUpdateFragment(boolean createdOnly, int param) {

    }

    @Override
    public <P> SearchData collectData(P... params) { //my collect data overrides super implementation
        // params[0] must be this fragment's View. Any other type fails the cast, and an empty
        // params array fails on the index.
        final View v = (View) params[0]; // first param has to be view of this fragment
        // Rebinds the fields to the given view, so every value below is read from that view's
        // controls.
        this.bindControls(v,tryGetSettingsNotThrow());
        SearchData spData = new DatezoneSearchData();
        //name gender etc
        int searchForGenderIndex = searchGenderPicker.getValue();
        // The picker value is a position in the Gender.getAllNames order used to populate the
        // picker, and is mapped back to a Gender by that same order.
        Gender searchForGender = Gender.getByPosFromAllNames(searchForGenderIndex);
        spData.setSearchedGender(searchForGender.getIdAsString());
        //who search
        int whoSearchForGenderIndex = whoSearchGenderPicker.getValue();
        Gender whoSearchForGender = Gender.getByPosFromAllNames(whoSearchForGenderIndex);
        spData.setWhoSearchGender(whoSearchForGender.getIdAsString());
        //purpose set
        //convert values to purpose enum
        int purposeIndex = purposesPicker.getValue();
        Purposes purpose = Purposes.getByIndex(purposeIndex);
        // When the index maps to no Purposes, the purpose is left unset on the search data.
        if(purpose!=null) { //check if not null
            String p = purpose.getWebName();
            spData.setPurpose(p);
        }
        //get set address
        Address address = collectAddress(v);
        spData.setAddress(address);
        //set ages and checkboxes
        spData.setAgeFrom(ageFromPicker.getValue());
        spData.setAgeTo(ageToPicker.getValue());
        spData.setOnlyWithPhotos(photosCheckBox.isChecked());
        spData.setOnlyWithFilms(filmsCheckBox.isChecked());
        spData.setOnlyVerified(verifiedCheckBox.isChecked());
        spData.setOnlyOnline(onlineCheckBox.isChecked());
        // The spinner position is passed to getById, while setUserData selects by ordinal. Spinner
        // entries, ids and ordinals must line up for a value to round-trip.
        spData.setSortOrder(spData.getSortOrder().getById(sortOrderSpinner.getSelectedItemPosition()));
        //return set data from view
        return spData;

    }

}
