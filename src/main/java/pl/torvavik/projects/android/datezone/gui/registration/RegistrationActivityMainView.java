/*
 * Runs an Android account registration screen that binds pickers and text fields from a layout,
 * fills the date, gender and country pickers, and posts the collected data to the server. Country,
 * region and place pickers form a cascade: their scroll and value callbacks meet in
 * populatePicker, which locks the touched picker and calls showRegionForPosition or
 * showPlaceForPosition. Those methods either fill the next picker from lists cached on Country or
 * Region objects, or start a request whose answer comes back through onRawResponseSerializable and
 * re-enters them with the after-download flag set. Registration success is decided in
 * onRegisterComplete by matching the returned message text, which then drives the menu and the
 * liner button.
 */
package pl.torvavik.projects.android.datezone.gui.registration;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.utils.parcelable.ParcelableHolder;
import pl.torvavik.base.android.utils.views.Views;
import pl.torvavik.base.android.views.MainView;
import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.base.common.R;
import android.support.annotation.Nullable;
import pl.torvavik.base.common.collections2.IndexedLinkedHashMap;
import pl.torvavik.base.common.daos.gender.Gender;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.base.common.utils.arrays.ArraysManipulation;
import pl.torvavik.os.android.activities.IActivityLayout;
import pl.torvavik.os.android.events.EventSender;
import pl.torvavik.os.client.RegistrationData2;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.messages.MessageManager;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.activities.BaseDatezoneActivity;
import pl.torvavik.projects.android.datezone.dao.Countries;
import pl.torvavik.projects.android.datezone.dao.Country;
import pl.torvavik.projects.android.datezone.dao.Region;
import pl.torvavik.projects.android.datezone.dao.usr.BirthDate;
import pl.torvavik.projects.android.datezone.dao.usr.IBaseData;
import pl.torvavik.projects.android.datezone.dao.usr.RegistrationData;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.settings.Settings;
import pl.torvavik.projects.android.datezone.uncleaned.utils.UtilsApp;

/**
 * Implements both picker listener interfaces so that one handler serves the country, region and
 * place pickers, and the raw response callback so that network results come back here, told apart
 * by request id.
 */
public class RegistrationActivityMainView extends
									BaseDatezoneActivity implements
											   NumberPicker.OnScrollListener,
											   NumberPicker.OnValueChangeListener,
											   GetRawSerializableResponse.RawResponseCallback {
	/**
	 * Request ids passed to each GetRawSerializableResponse and switched on in
	 * onRawResponseSerializable to route the parsed page.
	 */
	@SuppressWarnings("WeakerAccess")
	protected static final int requestRegions = 1;
	@SuppressWarnings("WeakerAccess")
	protected final static int requestPlaces = 2;
	/**
	 * Also reused for follow-up requests to a redirect location, so the whole redirect chain stays
	 * on the registration branch.
	 */
	private final static int requestRegister = 3;
	/**
	 * Last position acted on for each place picker. populatePicker compares new values with these
	 * so that repeated idle callbacks at the same position don't start another fetch;
	 * onScrollStateChange also passes them as the old value.
	 */
	private int lastCountryPosition = 0;
	private int lastRegionPosition = 0;
	private int lastPlacePosition = 0;
	private pl.torvavik.base.android.widgets.NumberPicker regionPicker;
	private pl.torvavik.base.android.widgets.NumberPicker countryPicker;
	private pl.torvavik.base.android.widgets.NumberPicker placesPicker;
	private TableRow regionRow;
	private TableRow placesRow;
	private TableRow distanceRow;
	private EditText etPlace;		
	private Spinner distanceSpinner;
	private TableRow etPlaceRow;
	/**
	 * Set once the picker has been emptied with a null list, so the visibility methods don't empty
	 * it again.
	 */
	private boolean regionsMissing;
	private boolean placesMissing;	
	private MainView mainView;
	private Map<String,Country> sortedCountryMap;
	/**
	 * Latest scroll state reported by a picker; onValueChange acts only when it is idle, so values
	 * passed during a drag or fling are ignored until the wheel stops.
	 */
	protected int scrollState;
	/**
	 * Set when a region or place request is submitted and cleared after any response handled in
	 * onRawResponseSerializable; read through isFetchingData.
	 */
	private boolean fetchingData = false;
	private pl.torvavik.base.android.widgets.NumberPicker genderPicker;
	private pl.torvavik.base.android.widgets.NumberPicker myGenderPicker;
	private pl.torvavik.base.android.widgets.NumberPicker partnerGenderPicker;
	private pl.torvavik.base.android.widgets.NumberPicker birthDayPicker;	
	private pl.torvavik.base.android.widgets.NumberPicker birthMonthPicker;		
	private pl.torvavik.base.android.widgets.NumberPicker birthYearPicker;	
	private pl.torvavik.base.android.widgets.NumberPicker partnerBirthDayPicker;	
	private pl.torvavik.base.android.widgets.NumberPicker partnerBirthMonthPicker;		
	private pl.torvavik.base.android.widgets.NumberPicker partnerBirthYearPicker;	
	private TableRow partnerGenderRow;	
	private TableRow myGenderRow;	
	private TableRow partnerBirthDateRow;	
	private EditText loginEditText;	
	private EditText passwordEditText;	
	private EditText emailEditText;	
	private ScrollView scrollView;
	/**
	 * User record created in register and read again in onRegisterComplete; it is null until
	 * register has run.
	 */
	private User2
			userSet;
	/**
	 * Set when the server message matches the success text; it hides the register menu item and
	 * turns the liner button into a finish action.
	 */
	private boolean registrationComplete;
	/**
	 * The order matters: createView builds mainView and binds every control, populateSpinners
	 * needs those bound pickers, and mapExtras can only fill the email field after binding.
	 * invalidateOptionsMenu makes the menu reflect registrationComplete.
	 */
	@Override
	protected void onGuardCreateSuccess(@android.support.annotation.Nullable Bundle savedInstanceState) {
		super.onGuardCreateSuccess(savedInstanceState);
		createView();			
		populateSpinners();
		setContentView(mainView);
		mapExtras(getIntent().getExtras());
		invalidateOptionsMenu();
		getEventsInterface(this).sendScreen(RegistrationActivityMainView.class.getSimpleName());
	}
	
	/**
	 * Copies an "email" extra into the email field; a null bundle, a missing key or an unbound
	 * field leaves the field untouched.
	 */
	private void mapExtras(Bundle data) {
		if(data != null) {
			if(emailEditText != null && data.containsKey("email")) {
				emailEditText.setText(data.getString("email"));
			}
		}

	}

	/**
	 * Builds the main view from the registration layout with toolbar and progress drawables taken
	 * from the settings, binds its controls and sets the action bar title.
	 */
	private void createView() {
		mainView = new MainView(this,R.layout.registration_layout)
					.setToolbarExDrawable(peekSettings())
					.setProgressIndeterminateDrawable(peekSettings());
		bindControls(mainView);
		String title = getResources().getString(R.string.registerAccountActivity_title);
		getActionBarTryBind().setTitle(title);
	}
	
	/**
	 * Reads the email field from the given layout, or returns null when no layout is given.
	 */
	private String collectEmail(IActivityLayout view) {
		return view != null 
				? ((EditText)view.findViewById(R.id.etEmail))
				 .getText().toString() : null;
	}
	
	/**
	 * Rejects a null view with NullPointerException. The casts assume the layout ids hold the
	 * widget types named here, otherwise a ClassCastException is thrown.
	 */
	private void bindControls(View view) {
		if(view == null) {
			throw new NullPointerException("Given view to bind controls is null");
		}
		// 1. find pickers
		bindPlaceControls(view);
		// 2. Genders pickers
		genderPicker = (pl.torvavik.base.android.widgets.NumberPicker)view.findViewById(R.id.npGender);
		myGenderPicker = (pl.torvavik.base.android.widgets.NumberPicker)view.findViewById(R.id.npGenderMine);
		partnerGenderPicker = (pl.torvavik.base.android.widgets.NumberPicker)view.findViewById(R.id.npGenderPartner);
		// 2. Birth pickers
		birthDayPicker = (pl.torvavik.base.android.widgets.NumberPicker)view.findViewById(R.id.npBirthDay);		
		birthMonthPicker = (pl.torvavik.base.android.widgets.NumberPicker)view.findViewById(R.id.npBirthMonth);			
		birthYearPicker = (pl.torvavik.base.android.widgets.NumberPicker)view.findViewById(R.id.npBirthYear);
		// 3. Partner birth pickers
		partnerBirthDayPicker = (pl.torvavik.base.android.widgets.NumberPicker)view.findViewById(R.id.npPartnerBirthDay);		
		partnerBirthMonthPicker = (pl.torvavik.base.android.widgets.NumberPicker)view.findViewById(R.id.npPartnerBirthMonth);			
		partnerBirthYearPicker = (pl.torvavik.base.android.widgets.NumberPicker)view.findViewById(R.id.npPartnerBirthYear);
		// 4. Edit texts
		loginEditText = (EditText)view.findViewById(R.id.etLogin);		
		passwordEditText = (EditText)view.findViewById(R.id.etPassword);			
		emailEditText = (EditText)view.findViewById(R.id.etEmail);
		// 5. ScrollView
		scrollView = (ScrollView)view.findViewById(R.id.scrollView);
		// 6. Partner birth TR
		partnerBirthDateRow = (TableRow)view.findViewById(R.id.trPartnerBirthDate);
		myGenderRow = (TableRow)view.findViewById(R.id.trGenderMine);
		partnerGenderRow = (TableRow)view.findViewById(R.id.trGenderPartner);
	}
	
	/**
	 * With regionsMissing still false at start-up, hiding the rows here also empties the region
	 * picker and sets regionsMissing.
	 */
	protected void setInitialPlacesVisibility(View view) {
		setRegionsAndPlacesRowsVisibility(view,false,false,false);
	}
		
	/**
	 * Sets ranges, labels and listeners for every picker, then builds the country map and the
	 * place pickers last, because setPickers reads the map that initializeCountryMap creates.
	 */
	private void populateSpinners() {	
		Calendar calendar = Calendar.getInstance();
		// Only the year entry (index 2) is read below.
		final int[] calendarFields = new int[]{
				calendar.get(Calendar.DATE),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.YEAR)
		};
		DateFormatSymbols dfs = new DateFormatSymbols();
		// 1. Birth pickers
		birthDayPicker.setMinValue(1);
		birthDayPicker.setMaxValue(31);
		birthDayPicker.setSettings(getSettings());

		// The youngest selectable birth year is the current year minus 18. In a year numbered Y
		// both year wheels run from 1930 to Y - 18.
		int maxYearAdult = calendarFields[2] - 18;

		birthYearPicker.setMinValue(1930);
		birthYearPicker.setMaxValue(maxYearAdult);
		birthYearPicker.setSettings(getSettings());

		
		// The month wheels hold the numbers 1 to 12 and show the month names of the default locale
		// by position, so value 1 shows the first name; register sends the number, not the name.
		String[] months = dfs.getMonths();
		birthMonthPicker.setMinValue(1);
		birthMonthPicker.setMaxValue(12);
		birthMonthPicker.setDisplayedValues(months);
		birthMonthPicker.setSettings(getSettings());
		birthMonthPicker.setSettings(getSettings());
		// 2. Partner birth pickers
		partnerBirthDayPicker.setMinValue(1);
		partnerBirthDayPicker.setMaxValue(31);
		partnerBirthDayPicker.setSettings(getSettings());
		partnerBirthYearPicker.setMinValue(1930);
		partnerBirthYearPicker.setMaxValue(maxYearAdult);
		partnerBirthYearPicker.setSettings(getSettings());
		partnerBirthMonthPicker.setMinValue(1);
		partnerBirthMonthPicker.setMaxValue(12);
		partnerBirthMonthPicker.setDisplayedValues(months);
		partnerBirthMonthPicker.setSettings(getSettings());		
		// 3. Genders
		String[] names = Gender.getAllNames(this);
		int glen = names.length-1;
		int nonePos = Gender.getIndexByWebId(Gender.NONE.getId());
		// 3.1. account gender
		genderPicker.setMinValue(0);
		genderPicker.setMaxValue(glen);
		genderPicker.setDisplayedValues(names);
		genderPicker.setValue(nonePos);
		genderPicker.setWrapSelectorWheel(true);
		genderPicker.setSettings(getSettings());

		// Shows the partner birth date and both couple gender rows only when COUPLE is selected,
		// and hides them (GONE) for every other gender.
		genderPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				Gender g = Gender.getByPosFromAllNames(newVal);
				if(g == Gender.COUPLE) {
					RegistrationActivityMainView.this.partnerBirthDateRow.setVisibility(View.VISIBLE);
					RegistrationActivityMainView.this.myGenderRow.setVisibility(View.VISIBLE);
					RegistrationActivityMainView.this.partnerGenderRow.setVisibility(View.VISIBLE);
				} else {
					RegistrationActivityMainView.this.partnerBirthDateRow.setVisibility(View.GONE);
					RegistrationActivityMainView.this.myGenderRow.setVisibility(View.GONE);
					RegistrationActivityMainView.this.partnerGenderRow.setVisibility(View.GONE);
				}
			}
		});
		// 3.2 my gender in couple
		myGenderPicker.setMinValue(0);
		myGenderPicker.setMaxValue(glen);
		myGenderPicker.setValue(nonePos);
		myGenderPicker.setDisplayedValues(names);
		myGenderPicker.setWrapSelectorWheel(true);
		myGenderPicker.setSettings(getSettings());
		// 3.3 partners gender in couple
		partnerGenderPicker.setMinValue(0);
		partnerGenderPicker.setMaxValue(glen);
		partnerGenderPicker.setValue(nonePos);
		partnerGenderPicker.setDisplayedValues(names);
		partnerGenderPicker.setWrapSelectorWheel(true);
		partnerGenderPicker.setSettings(getSettings());
		// 5. places
		initializeCountryMap();
		setPickers(getView());		
		mainView.gainTLFocus();
	}
	
	/**
	 * Root view used as the search root for the place lookups below.
	 */
	public View getView() {
		return getRootView();
	}
	
	/**
	 * Null until initializeCountryMap has run during populateSpinners.
	 */
	@Nullable
	protected Map<String,Country> getSortedCountryMap() {
		return sortedCountryMap;
	}
	public pl.torvavik.base.android.widgets.NumberPicker getRegionPicker() {
		return regionPicker;
	}

	public pl.torvavik.base.android.widgets.NumberPicker getPlacesPicker() {
		return placesPicker;
	}

	public pl.torvavik.base.android.widgets.NumberPicker getCountryPicker() {
		return countryPicker;
	}

	public Spinner getSpDistance() {
		return distanceSpinner;
	}

	public EditText getEtPlace() {
		return etPlace;
	}

	@Override
	public PriorityExecutor getExecutorProcessor() {
		return PoolApp.pEx(this);
	}

	/**
	 * Maps a flag to VISIBLE or GONE; GONE is used so that hidden rows take no space in the table.
	 */
	public int getVisibility(boolean value) {
		return value ? View.VISIBLE : View.GONE;
	}
	
	protected void bindPlaceControls(View view) {
		countryPicker = (pl.torvavik.base.android.widgets.NumberPicker)
				view.findViewById(R.id.npCountry);
		regionPicker = (pl.torvavik.base.android.widgets.NumberPicker)
				view.findViewById(R.id.npRegion);
		regionRow = (TableRow) view.findViewById(R.id.trRegion);
		placesPicker = (pl.torvavik.base.android.widgets.NumberPicker)
				view.findViewById(R.id.npPlace);
		placesRow = (TableRow) view.findViewById(R.id.trPlace);
		distanceRow = (TableRow) view.findViewById(R.id.trDistance);
		distanceSpinner = (Spinner) view.findViewById(R.id.spDistance);
		etPlaceRow = (TableRow) view.findViewById(R.id.trEtPlace);
		etPlace = (EditText) view.findViewById(R.id.etPlace);	
	}
	
	/**
	 * Switches every place-related control on or off together.
	 */
	protected void enablePlaceControls(boolean value) {
		countryPicker.setEnabled(value);
		regionPicker.setEnabled(value);
		placesPicker.setEnabled(value);
		distanceRow.setEnabled(value);
		etPlace.setEnabled(value);
		etPlaceRow.setEnabled(value);
		distanceSpinner.setEnabled(value);
	} 
	/**
	 * Parses the body as a UTF-8 document and dispatches on the request id. For registration, a
	 * response carrying a Location header is not handled: a new request with the same holder and
	 * id, but no post data, is sent to that location, so only the final page reaches
	 * onRegisterComplete. Unknown ids are ignored. fetchingData is cleared after every branch, the
	 * redirect branch included.
	 */
	@Override
	public void onRawResponseSerializable(int id, HttpRawResponse rawResponse,
			Serializable obj) {
		Document doc = rawResponse.getAsDocumentForUTF8();
		switch (id) {
		case requestRegions: {
			onRegionFetched(doc);
			break;
		}
		case requestPlaces: {
			onPlacesFetched(doc);
			break;
		}
		case requestRegister: {
			if(!rawResponse.hasHeaderLocation()) {
				onRegisterComplete(doc);
			} else {
				new GetRawSerializableResponse<>(this,obj,
						rawResponse.getHeaderLocation(),null, requestRegister).executeSelfOnProcessor();
			}
			break;
		} default: {
			break;
		}
		}
		fetchingData = false;
	}
	
	/**
	 * Posts "kraj=" with the country code. The holder carries the country along with the request,
	 * which is submitted with priority 10 (registration uses 5); the answer arrives as
	 * requestRegions.
	 */
	protected void tryFetchRegionsForCountry(Country country) {
		fetchingData = true;
		String postData = "kraj="+country.getCountryCode();
		ParcelableHolder obj = 
				new ParcelableHolder()
				.setData(country,Country.class);
		GetRawSerializableResponse<ParcelableHolder> response 
		= new GetRawSerializableResponse<>
				(this, obj, URLS.DatezoneUrls.SEARCH_FETCH_REGIONS_PAGE, postData, requestRegions);
		submitRunnableTask(response,10);
	}
	/**
	 * Same pattern for places: posts "id_regionu=" with the region id and expects the answer as
	 * requestPlaces.
	 */
	protected void tryFetchPlacesForRegion(Region region) {
		fetchingData = true;
		String postData = "id_regionu="+region.getRegionIdAsString();
		ParcelableHolder obj = 
				new ParcelableHolder()
				.setData(region,Region.class);
		GetRawSerializableResponse<ParcelableHolder> response 
		= new GetRawSerializableResponse<>
				(this, obj, URLS.DatezoneUrls.SEARCH_FETCH_PLACES_PAGE, postData, requestPlaces);
		submitRunnableTask(response,10);
	}
	
	/**
	 * Sets a picker value from code and then reports scroll state 0, which is SCROLL_STATE_IDLE,
	 * so that the cascade runs as if the user had stopped on that value.
	 */
	protected void changeValueInternal(pl.torvavik.base.android.widgets.NumberPicker 
			picker, int newVal) {
		picker.setValue(newVal);
		onScrollStateChange(picker, 0);
	}
	
	/**
	 * Records the scroll state and forwards the current value, with the stored last position of
	 * that picker as the old value (0 for any other picker). This lets the final idle event start
	 * the cascade even if no value change arrives after the wheel stops.
	 */
	@Override
	public void onScrollStateChange(NumberPicker view, int scrollState) {
		this.scrollState = scrollState;		
		int newVal = view.getValue();
		int oldVal = 0;
		if(view.equals(countryPicker)) {
			oldVal = lastCountryPosition;
		} else if(view.equals(regionPicker)) {
			oldVal = lastRegionPosition;
		} else if(view.equals(placesPicker)) {
			oldVal = lastPlacePosition;
		}
		onValueChange(view, oldVal, newVal);
	}
/*
The scrolling state of the widget. One of:
SCROLL_STATE_IDLE
The view is not scrolling.
SCROLL_STATE_TOUCH_SCROLL
The user is scrolling using touch, and their finger is still on the screen.
SCROLL_STATE_FLING
The user had previously been scrolling using touch and had performed a fling.	
 */
	@Override
	public void onValueChange(NumberPicker view, int oldVal, int newVal) {
		// Both this callback and the idle scroll event can fire for one stop; the last-position
		// check in populatePicker keeps the work from running twice.
		if(this.scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE)
			populatePicker(view,newVal);		
	}	
	
	/**
	 * A disabled picker is ignored, which is what holds further selections off while a fetch for
	 * it is running. A country or region change disables that picker, shows it in red and records
	 * the position before showing the next level; the matching show method turns it green and
	 * re-enables it once data is there. A place change only records the position and reads the
	 * place string for the selected region.
	 */
	private void populatePicker(NumberPicker view, int newVal) {
		View rootView = getRootView();
		boolean isEnabled = view.isEnabled();
		if(isEnabled) {
			if(view.equals(countryPicker)) {
				if(lastCountryPosition != newVal) {							
					countryPicker.setEnabled(false);
					countryPicker.setTextColor(Color.RED);
					lastCountryPosition = newVal;
					showRegionForPosition(rootView, newVal,false);
				}
			} else if(view.equals(regionPicker)) {
				if(lastRegionPosition != newVal) {
					regionPicker.setEnabled(false);
					regionPicker.setTextColor(Color.RED);
					lastRegionPosition = newVal;
					showPlaceForPosition(rootView, newVal,false);
				}
			} else if(view.equals(placesPicker)) {
				if(lastPlacePosition != newVal) {	
					lastPlacePosition = newVal;
					getPlaceStringToRegister(getRegionFromPicker(rootView,
							getCountryForPosition(
									countryPicker.getValue(),
									getSortedCountryMap()
										 )));

				}
			}
		}	
	}	
	
	/**
	 * A null list collapses the range and sets placesMissing. Otherwise the old labels are dropped
	 * before the range changes, so an older array is never paired with the new range, and the last
	 * entry is selected. Example: three places plus the hint give range 0..3 with value 3.
	 */
	private void populatePlacesPicker(String[] result) {
		if(result == null) {
			placesPicker.setMaxValue(0);
			placesMissing = true;
		} else {
			placesPicker.setDisplayedValues(null);
			placesPicker.setMinValue(0);
			placesPicker.setMaxValue(result.length-1);
			placesPicker.setDisplayedValues(result);
			placesPicker.setValue(result.length-1);
			placesMissing = false;
		}
	}
	
	/**
	 * Same as for places, but the current value is kept. Index 0 is the default region that
	 * onRegionFetched puts first.
	 */
	private void populateRegionPicker(String[] result) {
		if(result == null) {
			regionPicker.setMaxValue(0);
			regionsMissing = true;
		} else {
			regionPicker.setDisplayedValues(null);
			regionPicker.setMinValue(0);
			regionPicker.setMaxValue(result.length-1);
			regionPicker.setDisplayedValues(result);
			regionsMissing = false;
		}
	}
	
	/**
	 * Logs the failure and re-enables the place pickers and the whole view, so that neither a
	 * failed place fetch nor a failed registration leaves the screen locked.
	 */
	@SuppressWarnings("UnusedParameters")
	@Override
	public void onError(int id, Serializable t, Exception e) {
		getLogger().error(e.getMessage());
		unblockAll();
	}
	
	private void unblockAll() {
		unblock();
		if(mainView != null) mainView.enableWithChildren();
	}
	/**
	 * Enables the three place pickers; a NullPointerException, thrown when they are not bound yet,
	 * is swallowed.
	 */
	private void unblock() {
		try {
			countryPicker.setEnabled(true);
			regionPicker.setEnabled(true);
			placesPicker.setEnabled(true);
		} catch(NullPointerException ignored) {}
	}
	@Override
	public Context getRRContext() {
		return this;
	}	
	
	/**
	 * Cookie string of the current session user for the content language, sent with every request
	 * made through this callback.
	 */
	@Override
    public String getCookies() {
		return 
				getSessionManager()
		.getCurrentUser()
		.getUserWebPart()
		.getCookieStringForLang(
				getSettings().getUserContentLangOrDefaultSupported());
	}
	/**
	 * Fills the country picker from the sorted map, then hides the region, place and free-text
	 * rows.
	 */
	private void setPickers(View view) {
		populatePlacePicker(getSortedCountryMap());
		setInitialPlacesVisibility(view);
	}
	/**
	 * Selects the last country and records it as lastCountryPosition, so that the starting
	 * position doesn't count as a user change.
	 */
	private void populateCountryPicker(String[] result) {
		int maxVal = result.length-1;
		countryPicker.setMinValue(0);
		countryPicker.setMaxValue(maxVal);
		countryPicker.setDisplayedValues(result);
		countryPicker.setValue(maxVal);
		lastCountryPosition = maxVal;
	}
	/**
	 * The country picker gets both listeners here. The region and place pickers get only the
	 * scroll listener; their value listeners are attached or removed by the visibility methods, so
	 * hidden pickers don't react.
	 */
	protected void populatePlacePicker(Map<String, Country> sortedMap) {
		String[] result = Countries.convertMapKeysToStringList(sortedMap);
		populateCountryPicker(result);
		countryPicker.setOnValueChangedListener(this);
		countryPicker.setOnScrollListener(this);
		countryPicker.setSettings(getSettings());
		regionPicker.setOnScrollListener(this);
		regionPicker.setSettings(getSettings());
		placesPicker.setOnScrollListener(this);		
		placesPicker.setSettings(getSettings());
	}
	/**
	 * Stores the sorted map that the place methods look up through getSortedCountryMap.
	 */
	private void initializeCountryMap() {
		sortedCountryMap = createSortedCountryMapWithHint();
	}
	
	/**
	 * A hidden region row also empties the region picker (only once, guarded by regionsMissing)
	 * and detaches its value listener; a visible row attaches it. The place rows are then updated
	 * through setPlacesVisibility.
	 */
	private void setRegionsAndPlacesRowsVisibility
	   (View view,boolean areRegions,boolean arePlaces,boolean tlEtPlaceVisible) {
		regionRow.setVisibility(getVisibility(areRegions));
		if(!areRegions) {
			// the region picker is cleared unless the regions are already missing
			if(!regionsMissing) populateRegionPicker(null);
			regionPicker.setOnValueChangedListener(null);
		} else {
			regionPicker.setOnValueChangedListener(this);
		}
		setPlacesVisibility(view, arePlaces, tlEtPlaceVisible);
	}
	/**
	 * Each call also empties the free-text place field, through setTrEtPlace.
	 */
	private void setPlacesVisibility(View view,boolean arePlaces,boolean tlEtPlaceVisible) {
		placesRow.setVisibility(getVisibility(arePlaces));
		setTrEtPlace(tlEtPlaceVisible);
		if(arePlaces) {
			placesPicker.setOnValueChangedListener(this);
		} else {
			placesPicker.setOnValueChangedListener(null);
		}
	}
	/**
	 * Collects the value attribute of each option element; a null document gives an empty list.
	 * The region is resolved from the current country and region positions, which can't change
	 * meanwhile because the region picker stays disabled. The list is cached on the region, and
	 * showPlaceForPosition is called with afterDownload true, so an empty answer hides the place
	 * rows instead of fetching again.
	 */
	private void onPlacesFetched(Document doc) {
		List<String> places = new ArrayList<>();
		Elements options = null;
		if(doc != null) {
			options = doc.select("option");
		}
		if(options != null) {
			for(Element option : options) {
				String value = option.attr("value");
				option.text();
				places.add(value);
			}
		}
		int countryPos = countryPicker.getValue();
		Country country = getCountryForPosition(countryPos,getSortedCountryMap());
		Region region = getRegionFromPicker(regionPicker,country);
		region.setRegionPlaces(places.toArray(new String[places.size()]));
		showPlaceForPosition(getView(), regionPicker.getValue(), true);
	}
	/**
	 * Builds an ordered map with the default region at index 0, followed by each option whose
	 * value parses as an int. Values that don't parse are logged and skipped, and a repeated name
	 * replaces the earlier entry. Example: options with ids 12 and 15 give index 0 default, 1 and
	 * 2 those regions. With no options the country keeps its empty map, and showRegionForPosition
	 * then shows the free-text row.
	 */
	private void onRegionFetched(Document doc) {		
		Elements options;
		IndexedLinkedHashMap<String,Region> regions 
						= new IndexedLinkedHashMap<>();
		int countryPos = countryPicker.getValue();
		Country country = getCountryForPosition(countryPos,getSortedCountryMap());
		if(doc != null) {		
			options = doc.select("option");
		} else {
			options = null;
		}
		if(options != null && !options.isEmpty()) {
			Region defRegion  = 
					Region.getDefault(
							getSettings()
							.getDeviceSafe()
							.getDeviceLang());
			regions.put(defRegion.getRegionName(), defRegion);
			for(Element option : options) {
				String value = option.attr("value");
				try {
					int id = Integer.parseInt(value);
					String name = option.text();
					regions.put(name, new Region(id,name,null));
				} catch(NumberFormatException nfx) {
					getLogger().error(nfx.getMessage());
				}
			}
		}
		if(!regions.isEmpty()) country.setRegions(regions);	
		showRegionForPosition(getView(), countryPos,true);
	}
	
	/**
	 * Empties the free-text place field each time its row visibility is set.
	 */
	public void setTrEtPlace(boolean visible) {
		etPlace.setText(null);
		etPlaceRow.setVisibility(getVisibility(visible));
	}
	/**
	 * If the region has cached places, they are shown with a "select place" hint added as the last
	 * entry, and the call counts as finished. With no cached places and no download yet, a fetch
	 * is started and the region picker stays locked and red until the answer. Position 0 (the
	 * default region) or -1 overrides this: 0 hides the place picker and empties it once, and -1
	 * shows the free-text row. The region picker is unlocked and turned green only once the call
	 * counts as finished.
	 */
	private void showPlaceForPosition(View view,int position,boolean afterDownload) {	
		int countryPos = countryPicker.getValue();
		Country country = getCountryForPosition(
				countryPos,getSortedCountryMap()
				);
		Region region = getRegionFromPicker(regionPicker, country);
		String[] places = region.getRegionPlaces();
		boolean arePlaces = false;
		boolean tlEtPlaceVisible = false;
		if(places.length != 0) {
			String[] regionPlaces = ArraysManipulation
									 .concat(region.getRegionPlaces(),
									new String[]{view.getContext()
													 .getResources()
													 .getString(R.string.select_place_text)
									});
			populatePlacesPicker(regionPlaces);
			arePlaces = true;
			tlEtPlaceVisible = false;
			afterDownload = true;
		} else if(!afterDownload) {
			tryFetchPlacesForRegion(region);
			arePlaces = false;
			tlEtPlaceVisible = false;
		}
		if(position == -1) {
			tlEtPlaceVisible = true;
			arePlaces = false;
		} else if(position == 0) {
			arePlaces = false;
			tlEtPlaceVisible = false;
			if(!placesMissing) populatePlacesPicker(null);
		}
		setPlacesVisibility(view,arePlaces,tlEtPlaceVisible);
		if(afterDownload) {
			regionPicker.setTextColor(Color.GREEN);
			unblock();
		}		
	}	
	/**
	 * The default country shows no region rows and unlocks at once. Any other country shows its
	 * cached regions if it has some, starts a fetch the first time its map is empty, or shows the
	 * free-text row when the map is still empty after a download. The country picker is turned
	 * green and the pickers unlocked only when no fetch is pending. The returned map is the
	 * country's own region map.
	 */
	@NonNull
	private Map<String,Region> showRegionForPosition(View view, int position,boolean afterRegionDownload) {
		boolean areRegions = false;
		boolean arePlaces = false;
		boolean tlEtPlaceVisible = false;
		Country country = getCountryForPosition(position, getSortedCountryMap());
		Map<String,Region> regions = country.getRegions();
		boolean isDefault = country.equals(Country.getDefault(
				getSettings().getUserContentLangOrDefaultSupported()
					));
		if(!isDefault) {
			if(regions.isEmpty()) {	
				if(!afterRegionDownload) {
					tryFetchRegionsForCountry(country);
					areRegions = false;
					tlEtPlaceVisible = false;
				} else {
					areRegions = false;
					tlEtPlaceVisible = true;
				}				
			} else {
				String[] regionNames = 
						Countries.convertMapKeysToStringList(regions);
				populateRegionPicker(regionNames);
				areRegions = true;
				tlEtPlaceVisible = false;
				afterRegionDownload = true;
			}
		} else {
			afterRegionDownload = true;
		}
		setRegionsAndPlacesRowsVisibility(view,areRegions,arePlaces,tlEtPlaceVisible);
		if(afterRegionDownload) {
			countryPicker.setTextColor(Color.GREEN);
			unblock();
		}
		return regions;
	}
	/**
	 * Converts the map keys to an array on each call and picks the key at the given position. A
	 * position past the end, or a key with no entry, falls back to the default country for the
	 * content language, so the result is not null. Example: position 5 with 3 keys gives the
	 * default country.
	 */
	@SuppressWarnings("ConstantConditions")
	@NonNull
	protected Country getCountryForPosition(int position,Map<String,Country> fromSortedMap) {
		Country country = null;
		String[] convertedCountryMapKeysToStringList 
					= Countries.convertMapKeysToStringList(fromSortedMap);
		String countryId = convertedCountryMapKeysToStringList.length > position ?
							 convertedCountryMapKeysToStringList[position] : null;
		if(countryId != null) {
			country = fromSortedMap.get(countryId);
		}
		if(country == null) {
			country = Country.getDefault(
							 getSettings().getUserContentLangOrDefaultSupported()
							);
		}
		return country;
	}
	protected boolean isFetchingData() {
		return  fetchingData;
	}
	/**
	 * Looks up the region picker under the given view; passing the picker itself also works, since
	 * a view whose id matches is returned by its own findViewById. A position with no region maps
	 * to the default region for the device language.
	 */
	@NonNull 
	protected Region getRegionFromPicker(View view,
										 Country forCountry) {		
		pl.torvavik.base.android.widgets.NumberPicker picker =
				(pl.torvavik.base.android.widgets.NumberPicker)view.findViewById(R.id.npRegion);
		int position = picker.getValue();	
		Region region = forCountry.getRegions()
								.getValueByIndex(position);
		if(region == null) {
			region = Region
					.getDefault(getSettings()
							.getDeviceSafe()
							.getDeviceLang());
		}
		return region;
	}
	/**
	 * Sorts the country list and then puts the default country for the content language under its
	 * own name; a country already stored under that name is replaced.
	 */
	private Map<String, Country> createSortedCountryMapWithHint() {
		Map<String, Country> countries = Countries.getInstance(this).getCountries();
		Map<String, Country> map = Countries.sortByComparator(countries);
		String lang = getSettings().getUserContentLangOrDefaultSupported();
		Country defCountry = Country.getDefault(
				lang
				);	
		map.put(defCountry.getCountryName(), defCountry);
		return map;
	}
	
	/**
	 * Country map from createSortedCountryMapWithHint, re-keyed by Countries.remapToCC.
	 */
	protected Map<String, Country> createMapByCC() {
		return Countries.remapToCC(createSortedCountryMapWithHint());
	}
	/**
	 * The maximum position holds the hint, so any other position returns the place at that index.
	 * The hint, or an index outside the cached places, gives the empty message string (the index
	 * case is logged). Example: places A, B plus the hint: position 1 gives B, position 2 gives
	 * the empty string.
	 */
	@NonNull
	private String getPlaceStringToRegister(Region region) {
		try {	
			int placePos = placesPicker.getValue();
			if(placePos != placesPicker.getMaxValue()) 
				return region.getRegionPlaces()[placePos];
		} catch(IndexOutOfBoundsException iobX) {
			getLogger().error(iobX.getMessage());
		}
		return MessageManager.emptyString;
	}
	/**
	 * The default country leaves country code, region id, region name and place all null. For
	 * another country the code is set; with the default region only the free-text place is sent;
	 * otherwise the region id and name are set, and the place too unless the hint is selected. The
	 * given object is filled in and returned.
	 */
	public RegistrationData2 collectPlaceData
	                            (RegistrationData2 userRegData,
								 View view) {
		int countryPos = getCountryPicker().getValue();
		String country = null;
		String regionId = null;
		String region = null;	
		String place = null;	
		Country countryObj = getCountryForPosition(countryPos, getSortedCountryMap());
		if(!countryObj.equals(Country.getDefault(
				getSettings().getUserContentLangOrDefaultSupported()))) {
			 
			country = countryObj.getCountryCode();
			Region regionObj = getRegionFromPicker(view, countryObj);
			if(!regionObj.equals(Region.getDefault(getSettings()
									    .getDeviceSafe()
									    .getDeviceLang()))) {
				regionId = regionObj.getRegionIdAsString();
				region = regionObj.getRegionName();
				int placePos = getPlacesPicker().getValue();
				if(placePos != getPlacesPicker().getMaxValue()) 
				 place = regionObj.getRegionPlaces()[placePos];
			} else {
				place = getEtPlace().getText().toString();
			}
		}
		userRegData.setCountryCode(country);
		userRegData.setRegionId(regionId);
		userRegData.setRegionName(region);
		userRegData.setPlace(place);
		return userRegData;
	}

	/**
	 * Locks the whole view before reading any input, so nothing can change while the request is
	 * pending; onRegisterComplete or onError unlock it. Text fields are trimmed, and dates use the
	 * raw picker numbers. For a couple, the partner date carries the partner gender and the own
	 * date gets the own couple gender. A new user record with auto-login is filled in and kept in
	 * userSet for onRegisterComplete. The query is posted with priority 5, and an analytics event
	 * records the email.
	 */
	private void register() {		
		useInformHandlerExit();
		UtilsApp.hideSoftKeyboard(this);
		mainView.gainTLFocus();
		mainView.disableWithChildren();
		String email = emailEditText.getText().toString().trim();
		String login = loginEditText.getText().toString().trim();
		String passwd = passwordEditText.getText().toString().trim();
		// 1. birth
		String day = String.valueOf(birthDayPicker.getValue());
		String month = String.valueOf(birthMonthPicker.getValue());
		String year = String.valueOf(birthYearPicker.getValue());
		BirthDate bdate 
						   = new BirthDate(day, month, year,null);
		BirthDate pdate = null;
		// gender
		int genderPos = genderPicker.getValue();
		Gender gender = Gender.getByPosFromAllNames(genderPos);
		if(gender == Gender.COUPLE) {
			String pDay = String.valueOf(partnerBirthDayPicker.getValue());
			String pMonth = String.valueOf(partnerBirthMonthPicker.getValue());
			String pYear = String.valueOf(partnerBirthYearPicker.getValue());
			String partnerGId = Gender
					.getByPosFromAllNames(partnerGenderPicker.getValue())
					.getIdAsString();
			pdate = new BirthDate(pDay, pMonth, pYear,partnerGId);
			String myGId = Gender
					.getByPosFromAllNames(myGenderPicker.getValue())
					.getIdAsString();
			bdate.setGender(myGId);			
		}
		RegistrationData2 rData 
				= new RegistrationData<>(
						     gender.getIdAsString(), bdate, pdate);
		// 3. Place
		rData = collectPlaceData(rData,getView());
		userSet = getSessionManager().getUserSet()
				.createNew(getSessionManager().getPasswordStorage());
		IBaseData data 
		= userSet.getBaseData();
		data.setUserLogin(login);
		data.setUserPassword(passwd);
		data.setUserEmail(email);
		data.setUserAutoLog(true);
		userSet.setRegistrationData(rData);
		String query = rData.getQuery(data, true);
		GetRawSerializableResponse response 
		= new GetRawSerializableResponse<>(this, null, URLS.DatezoneUrls.REGISTRATION_PAGE, query,  requestRegister);
		submitRunnableTask(response,5);
		EventSender eventsInterface = getEventsInterface(getActivity());
		eventsInterface.sendAccountingEvent("Account-Registration-Send",email);
	}

	/**
	 * Source retention, so the marker is dropped at compile time and can't be seen at run time.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface RegistrationMarker {}

	/**
	 * Chooses the Polish success text for device language "pl" and the English one for every other
	 * language, and returns its first 15 characters as a match prefix; for English that is "The
	 * process of ".
	 */
	private String getTextForSupportedLanguage(Settings settings) {
		String secretText = "Zakładanie nowego konta rozpoczęte, sprawdź pocztę i kliknij w link potwierdzający. Jeśli nie dostałeś wiadomości z linkiem, sprawdź w folderze \"Spam\" lub \"Inne\" w swojej skrzynce pocztowej.";
		String lang = settings.getDeviceSupportedGuiLang();
		String result = "The process of setting up new account has been initiated. Please check your e-mail and click on the confirmation link. If you have not received the message with the link, please check the \"Spam\" or \"Others\" folder in your mailbox.";
		switch(lang) {
			case "pl": {
				result = secretText;
				break;
			}
			case "en": {
				break;
			}
			default: {
				break;
			}
		}

		return result.substring(0,+15);
	}
	/**
	 * Same prefix as above, but chosen by the user content language; onRegisterComplete uses it to
	 * recognise success.
	 */
	private String getTextForContentLang(AppConfig settings) {
		String secretText = "Zakładanie nowego konta rozpoczęte, sprawdź pocztę i kliknij w link potwierdzający. Jeśli nie dostałeś wiadomości z linkiem, sprawdź w folderze \"Spam\" lub \"Inne\" w swojej skrzynce pocztowej.";
		String lang = settings.getUserContentLangOrDefaultSupported();
		String result = "The process of setting up new account has been initiated. Please check your e-mail and click on the confirmation link. If you have not received the message with the link, please check the \"Spam\" or \"Others\" folder in your mailbox.";
		switch(lang) {
			case "pl": {
				result = secretText;
				break;
			}
			case "en": {
				break;
			}
			default: {
				break;
			}
		}
		return result.substring(0,+15);
	}
	/**
	 * Reads the system message from the page, scrolls to the top and adds the message with
	 * priority 10. Success means the message contains the content-language prefix. In that case
	 * the flag is set, the menu refreshed, and the new user record handled and stored into the
	 * session user set. The switch leaves the view locked only for the two full success texts; any
	 * other message re-enables it so the user can correct the form. A registered or failed event
	 * is sent, and true is returned in every case.
	 */
	public boolean onRegisterComplete(Document doc) {
		MessageManager.DefaultMessage messageObj
		= MessageManager.system.tryGetMessage(doc);
		scrollView.fullScroll(ScrollView.FOCUS_UP);
		MessageManager.system.addNew(10,messageObj);
		String message = messageObj.getMessageText();
		if(message.contains(getTextForContentLang(getSettings()))) {
			registrationComplete = true;
			invalidateOptionsMenu();
			userSet.getBaseData().handleCreate(
					userSet.getUserWebPart());
			userSet.update(
					getSessionManager().getUserSet()
					);
		}
		switch(message) {
			case "The process of setting up new account has been initiated. Please check your e-mail and click on the confirmation link. If you have not received the message with the link, please check the \"Spam\" or \"Others\" folder in your mailbox.":
			case "Zakładanie nowego konta rozpoczęte, sprawdź pocztę i kliknij w link potwierdzający. Jeśli nie dostałeś wiadomości z linkiem, sprawdź w folderze \"Spam\" lub \"Inne\" w swojej skrzynce pocztowej.":
				break;
			default:
				mainView.enableWithChildren();
				break;
		}
		EventSender eventsInterface = getEventsInterface(getActivity());
		if(registrationComplete){
			eventsInterface.sendAccountingEvent("Account-Registration-Registered",userSet.getBaseData().getEmail());
		} else {
			eventsInterface.sendAccountingEvent("Account-Registration-Failed",userSet.getBaseData().getEmail());
		}
		useInformHandlerToCheckError(10);
		return true;
	}

	/**
	 * Hides the register item once registration has succeeded, so it can't be sent twice.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = super.onPrepareOptionsMenu(menu);
		MenuItem item = null;
		if(menu != null) {
			item = menu.findItem(R.id.itemRegister);
		}
		if(item != null) {
			item.setVisible(!registrationComplete);
		}
		return result;
	}

	/**
	 * The log-out item acts as the back button; unknown items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int id = item.getItemId();
		if(id == R.id.itemRegister) {
			register();
		} else if(id == R.id.itemLogOut) {
			onBackPressed();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Closes this screen and then asks the session manager to check the login with this activity's
	 * code.
	 */
	@Override
	protected boolean onGuardBackPressedSuccess() {
		super.onGuardBackPressedSuccess();
		finish();
		getSessionManager().checkLogin(getActivityRegisteredCode());
		return true;
	}

	/**
	 * If the liner is already laid out, the soft input is adjusted at once. Otherwise a one-shot
	 * layout listener waits until a Snackbar view is laid out, moves focus in its root and removes
	 * itself. The returned label is OK before success and the finish text after it.
	 */
	@Override
	public String onLinerShow(final Liner liner) {
		if(liner.isLaidOut()) {
			UtilsApp.adjustSoftInput(this);
		} else {
			liner.getView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
					if(Snackbar.class.isAssignableFrom(v.getClass())) {
						//noinspection ConstantConditions
						Views.setFocusBeforeDesc((ViewGroup) v.getRootView(), true);
						v.removeOnLayoutChangeListener(this);
					}
				}
			});
		}
		Resources resources = liner.getView().getContext().getResources();
		return !registrationComplete
				? resources.getString(R.string.OK)
				: resources.getString(R.string.finish_text);

	}

	/**
	 * After success a click leaves the screen as back does; before that the click is only
	 * consumed.
	 */
	@Override
	public boolean onLinerClick(Liner liner) {
		if(registrationComplete) {
			onBackPressed();
		}
		return true;
	}





}
