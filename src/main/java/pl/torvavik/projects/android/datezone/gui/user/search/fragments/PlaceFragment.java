/*
 * Drives a cascading country, region, place and distance selector for a search form, built from
 * three number pickers, a free-text place field and a distance spinner whose choices are parsed
 * from HTML pages fetched asynchronously. When a picker settles on a new value,
 * onScrollStateChange and onValueChange hand it to populatePicker, which disables the picker,
 * colors it red and either shows cached child data or submits a request. onRawResponseSerializable
 * sends each parsed Document by request code to its parser, which fills the next level, turns the
 * parent green and re-enables the pickers. A saved LocationInfo is replayed level by level through
 * this same path until savedAddress is set back to null. bindPlaceControls must run first, because
 * every view field starts null.
 */
package pl.torvavik.projects.android.datezone.gui.user.search.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pl.torvavik.base.android.adapters.spinner.SpinnerItemAdapter;
import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.android.utils.parcelable.ParcelableHolder;
import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.base.common.R;
import android.support.annotation.Nullable;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.exceptions.ResponseException;
import pl.torvavik.base.common.collections2.IndexedLinkedHashMap;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.network.runnables.HttpRequestRunnable;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.arrays.ArraysManipulation;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.messages.MessageManager;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.os.location.LocationInfo;
import pl.torvavik.os.location.UserAddressFields;
import pl.torvavik.os.location.UserData;
import pl.torvavik.projects.android.datezone.dao.Address;
import pl.torvavik.projects.android.datezone.dao.Countries;
import pl.torvavik.projects.android.datezone.dao.Country;
import pl.torvavik.projects.android.datezone.dao.Distance;
import pl.torvavik.projects.android.datezone.dao.Region;
import pl.torvavik.projects.android.datezone.dao.TaskPriority;
import pl.torvavik.projects.android.datezone.dao.basic.BaseSpinnerItem;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.utils.DialogFragmentHelper;

public abstract class PlaceFragment extends PagerFragment implements NumberPicker.OnScrollListener, NumberPicker.OnValueChangeListener,GetRawSerializableResponse.RawResponseCallback {
	

	/**
	 * The same tag shows the address-not-loaded dialog and dismisses it in onGuardPauseSuccess.
	 */
	private static final String dialogTag = "common_search_fragment_fragment_dialog_tag";

	@Retention(RetentionPolicy.SOURCE)
	public @interface Marker {}

	/**
	 * Request codes travel with each GetRawSerializableResponse and come back in
	 * onRawResponseSerializable, where they pick the parser for the returned document.
	 */
	protected static final int REQUEST_COUNTRIES = 1;
	protected static final int REQUEST_REGIONS = 2;
	protected static final int REQUEST_PLACES = 3;
    protected static final int REQUEST_DISTANCE = 4;
	private static final String initializedKey = "initialized_key";
	private pl.torvavik.base.android.widgets.NumberPicker countryPicker, regionPicker, placesPicker;
	private TableRow regionRow,placeRow,distanceRow,etPlaceRow;
	private EditText etPlace;
	private Spinner distanceSpinner;
	private LinearLayout fetchingCountriesLayout, fetchingRegionsLayout;
	private TextView fetchingRegionsText;

    private TextView fetchingCountriesText;
    /**
     * Each flag is true once its picker was emptied by passing null to its populate method, so
     * hiding the row again does not repeat the clearing. Loading real entries resets it to false.
     */
    private boolean regionPickerCleared, placesPickerCleared;
	/**
	 * Last scroll state reported to onScrollStateChange. onValueChange acts only when it is
	 * SCROLL_STATE_IDLE, so values passed over during a drag or fling are ignored.
	 */
	protected int scrollState;
    /**
     * Address being replayed into the pickers. Each level's handler reads it once that level is
     * populated, and it is set to null when the place text or the distance has been restored,
     * which ends the replay.
     */
    private LocationInfo savedAddress;

	protected boolean isFetchingData() {
		return fetching;
	}

	/**
	 * Set by each tryFetch method and by nothing else. It is cleared at the end of
	 * onRawResponseSerializable and in onCountriesFetched.
	 */
	private boolean fetching = false;
	private Map<String,Country> sortedCountryMap;
	/**
	 * Last value that populatePicker acted on for each picker. Re-reporting the same value, for
	 * example an idle scroll that ended where it started, does no work. The populate methods reset
	 * these to the value they preselect.
	 */
	private int prevCountryValue=0,prevRegionValue=0,prevPlaceValue=0;

	public LocationInfo getSavedAddress() {
		return savedAddress;
	}

    protected boolean hasSavedAddress() {
        return getSavedAddress()!=null;
    }

	/**
	 * Passing null ends the replay of a saved address.
	 */
	protected final void storeAddressInternal(LocationInfo address) {
		this.savedAddress = address;

	}

	@Nullable
	protected Map<String,Country> getSortedCountryMap() {
		return sortedCountryMap;
	}

	public pl.torvavik.base.android.widgets.NumberPicker getRegionPicker() { return regionPicker; }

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

    /**
     * Clears the selection tracking and drops any saved address so the next population starts
     * fresh. Picker contents and listeners are left as they are.
     */
    protected void restoreInitialValues(View view) {
        regionPickerCleared =false;
		placesPickerCleared =false;
        prevCountryValue=0;
        prevRegionValue=0;
        prevPlaceValue=0;
        scrollState = 0;
		savedAddress = null;
        fetching = false;
    }

    @Override
    public void onRawResponseSerializable(int requestCode,HttpRawResponse response,Serializable additionalData) {
        // Responses that arrive after the fragment is detached are dropped, because every handler
        // touches views or settings.
        if(isAttached()) {
			Document document;
			if(response!=null&&response.isStatus(200)) {
				if(response.hasBody()) {
					// The body is parsed as UTF-8 HTML into a jsoup Document, which the matching
					// handler walks with CSS selectors.
					document = response.getAsDocumentForUTF8();
					switch(requestCode) {
						case REQUEST_COUNTRIES:
							onCountriesFetched(document);
							break;
						case REQUEST_REGIONS:
							onRegionFetched(document);
							break;
						case REQUEST_PLACES:
							onPlacesFetched(document);
							break;
						case REQUEST_DISTANCE:
							// The distance parser also receives the current settings, which it
							// passes on to the spinner adapter.
							onDistanceFetched(document,getSettings());
							break;
					}
				} else {
					onFetchFailed();
				}
			} else {
				onFetchFailed();
			}
		}
		// Cleared on every path, including detached, non-200 and bodiless responses. Non-200 and
		// bodiless responses only re-enable the pickers and hide the progress views.
		fetching = false;
	}

	/**
	 * Runs on any failed request. It re-enables the pickers that populatePicker disabled and hides
	 * both progress layouts, so no control stays locked behind a spinner.
	 */
	private void onFetchFailed() {
		unblock();
		if(fetchingCountriesLayout!=null) {
			fetchingCountriesLayout.setVisibility(View.GONE);
		}
		if(fetchingRegionsLayout!=null) {
			fetchingRegionsLayout.setVisibility(View.GONE);
		}
	}

    /**
     * Builds the country map from the option elements of the select named "kraj". Each option's
     * value attribute becomes the country code and its text becomes the key, so a repeated text
     * replaces the earlier entry. A null document or one without options produces an empty map,
     * which still goes to populatePlacePicker and leaves the country picker with a maximum value
     * of 0.
     */
    protected void onCountriesFetched(Document document) {
        fetching = false;
        Map<String,Country> countryMap = new IndexedLinkedHashMap<>();
		Elements items = null;
		if(document!=null) {
			items = document.select("select[name=kraj]").select("option");
		}
        if(items!=null&&!items.isEmpty()) {
            String cc, countryName;
            Country country;
            for(Element item : items) {
                cc = item.attr("value");
                if(cc!=null) {
                    try {
                        countryName = item.text();
                        country = new Country(cc, countryName, null);
                        countryMap.put(countryName, country);
                    } catch(NumberFormatException nfx) {
                        getLogger().error(nfx.getMessage());
                    }
                }
            }
        }
        populatePlacePicker(countryMap);
    }

    @Override
    public void onError(int id,Serializable additionalData,Exception x) {
        // Request failures are only logged here; the fetching flag keeps its value on this path.
        getLogger().error(x.getMessage());
        // Re-enables the pickers and hides the progress views, so that a failed request does not
        // leave them locked.
        onFetchFailed();
    }

    @Override
    public Context getRRContext() {
        return getActivity();
    }

	@Override
	public String getCookies() {
		// The cookie string comes from the current user's web part for the user content language,
		// or the default supported one, so each AJAX request carries the user's session cookies.
		SessionManager2 sm = getFragmentSessionManager();
		return sm.getCurrentUser().getUserWebPart().getCookieStringForLang(sm.getSettings().getUserContentLangOrDefaultSupported());
	}

	public int getVisibility(boolean visible) {
		return visible?View.VISIBLE:View.GONE;
	}

	@Override
    public void onGuardViewCreatedSuccess(View view,Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view,savedInstanceState);
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	protected void setInitialPlacesVisibility(View rootView,AppConfig settings) {
        // Hides the region, place and free-text rows, and hides the distance row: populateDistance
        // with null and false only changes visibility, colors the place picker and re-enables the
        // pickers.
        setRegionsAndPlacesRowsVisibility(rootView,false,false,false);
        populateDistance(null,false,settings);

    }

    protected void bindPlaceControls(View rootView,AppConfig settings) {
        // Looks up every control from rootView and gives each picker the settings. Every later
        // method null-checks these fields, so a layout without some of the views still works with
        // the views it has.
        if(rootView!=null) {

            // region/place/distance default selections
            countryPicker = (pl.torvavik.base.android.widgets.NumberPicker) rootView.findViewById(R.id.npCountry);
            regionPicker = (pl.torvavik.base.android.widgets.NumberPicker) rootView.findViewById(R.id.npRegion);
            regionRow = (TableRow)rootView.findViewById(R.id.trRegion);
            placesPicker = (pl.torvavik.base.android.widgets.NumberPicker) rootView.findViewById(R.id.npPlace);
            placeRow = (TableRow)rootView.findViewById(R.id.trPlace);
            distanceRow = (TableRow)rootView.findViewById(R.id.trDistance);
            distanceSpinner = (Spinner) rootView.findViewById(R.id.spDistance);
            etPlaceRow = (TableRow)rootView.findViewById(R.id.trEtPlace);
            etPlace = (EditText)rootView.findViewById(R.id.etPlace);


            // fetching indicators
            fetchingCountriesLayout = (LinearLayout) rootView.findViewById(R.id.llFetchingCountries);
            fetchingCountriesText = (TextView) rootView.findViewById(R.id.tvFetchingCountries);

            if(fetchingCountriesText!=null) {
                fetchingCountriesText.setTextColor(getResources().getColor(R.color.red_negative));
            }

            fetchingRegionsLayout = (LinearLayout) rootView.findViewById(R.id.llFetchingRegions);
            fetchingRegionsText = (TextView)rootView.findViewById(R.id.tvFetchingRegions);
            if(fetchingRegionsLayout!=null) {
                fetchingRegionsText.setTextColor(getResources().getColor(R.color.red_negative));
            }

            if(countryPicker!=null) {
                countryPicker.setSettings(settings);
            }
            if(regionPicker!=null) {
                regionPicker.setSettings(settings);
            }
            if(placesPicker!=null) {
                placesPicker.setSettings(settings);
            }
        }

	}

	/**
	 * Toggles every input of the selector together, including the distance and free-text rows.
	 * unblock only ever enables the three pickers.
	 */
	protected void enablePlaceControls(boolean enable) {
		if(countryPicker!=null) {
			countryPicker.setEnabled(enable);
		}
		if(regionPicker!=null) {
			regionPicker.setEnabled(enable);
		}
		if(placesPicker!=null) {
			placesPicker.setEnabled(enable);
		}
		if(distanceRow!=null) {
			distanceRow.setEnabled(enable);
		}
		if(etPlace!=null) {
			etPlace.setEnabled(enable);
		}
		if(etPlaceRow!=null) {
			etPlaceRow.setEnabled(enable);
		}
		if(distanceSpinner!=null) {
			distanceSpinner.setEnabled(enable);
		}
	}

    protected void initializeCountries() {
        // first time start up fetch countries data
        if(getSortedCountryMap()==null||getSortedCountryMap().isEmpty()) {
            if(countryPicker!=null) {
                countryPicker.setVisibility(View.GONE);
            }
            if(fetchingCountriesLayout!=null) {
                fetchingCountriesLayout.setVisibility(View.VISIBLE);
            }
            tryFetchCountries();
        // else just populate place picker
		} else {
            populatePlacePicker(getSortedCountryMap());
        }
    }

    private void populateCountryPicker(String[] countryNames) {
        // Five names give a range of 0 to 4. A null or empty array gives a range of 0 to 0, so the
        // picker stays valid with no entries.
        int maxValue = countryNames!=null&&countryNames.length>0?countryNames.length-1:0;
        if(countryPicker!=null) {
            countryPicker.setMinValue(0);
            countryPicker.setMaxValue(maxValue);
            countryPicker.setDisplayedValues(countryNames);
            countryPicker.setValue(0);
        }
    }

    protected void populatePlacePicker(Map<String,Country> sortedCountries) {
		// The map is cached so getCountryForPosition can turn a country picker index back into a
		// Country through the map's key list.
		sortedCountryMap = sortedCountries;
		String[] keys = Countries.convertMapKeysToStringList(sortedCountries);

		populateCountryPicker(keys);

		if(countryPicker!=null) {
			countryPicker.setVisibility(View.VISIBLE);
			// Only the country picker gets a value-change listener here. The region and place
			// pickers get theirs when their rows are shown, so an empty picker that is hidden
			// never fires a selection.
			countryPicker.setOnValueChangedListener(this);
			countryPicker.setOnScrollListener(this);
		}
		if(fetchingCountriesLayout!=null) {
			fetchingCountriesLayout.setVisibility(View.GONE);
		}

		if(regionPicker!=null) {
			regionPicker.setOnScrollListener(this);
		}
		if(placesPicker!=null) {
			placesPicker.setOnScrollListener(this);
		}

		// Starts replaying the saved address from the country level, now that the country list
		// exists.
		if(savedAddress!=null) {
			populateStoredAddress(savedAddress);
		}
	}

	/**
	 * Hiding the region row also empties the region picker once and detaches its value-change
	 * listener. Showing the row reattaches the listener. The place and free-text rows are then set
	 * through setPlacesVisibility.
	 */
	private void setRegionsAndPlacesRowsVisibility(View rootView, boolean regionVisible, boolean placesVisible,boolean etPlaceVisible) {
		if(regionRow!=null) {
			regionRow.setVisibility(getVisibility(regionVisible));
            if(!regionVisible) {
                if(!regionPickerCleared) {
                    populateRegionPicker(null);
                }
				if(regionPicker!=null) {
					regionPicker.setOnValueChangedListener(null);
				}
            } else {
				if(regionPicker!=null) {
					regionPicker.setOnValueChangedListener(this);
				}
			}
		}

		setPlacesVisibility(rootView,placesVisible,etPlaceVisible);
	}

	/**
	 * Shows or hides the place picker row and attaches or detaches its value-change listener to
	 * match. The free-text row is then set by setTrEtPlace, which also clears its text.
	 */
	private void setPlacesVisibility(View rootView, boolean areVisible,boolean trPlaceVisible) {
		if(placeRow!=null) {
			placeRow.setVisibility(getVisibility(areVisible));
            if(areVisible) {
				if(placesPicker != null) {
					placesPicker.setOnValueChangedListener(this);
				}
            } else {
				if(placesPicker != null) {
					placesPicker.setOnValueChangedListener(null);
				}
			}
		}
		setTrEtPlace(trPlaceVisible);
	}

    protected void unblock() {
		// The three pickers are enabled one after another. A null picker raises a
		// NullPointerException that is swallowed, which ends the call at that picker.
		try {
			countryPicker.setEnabled(true);
			regionPicker.setEnabled(true);
			placesPicker.setEnabled(true);
		} catch(NullPointerException npe) {
			// empty
		}
    }

	/**
	 * Collects each option's value attribute, not its text, as the place list in document order.
	 * The list is stored on the region selected now and shown with populated set to true, so
	 * nothing is fetched again. With no options the region gets an empty array and the place rows
	 * stay hidden.
	 */
	private void onPlacesFetched(Document document) {
		final List<String> regionPlaces = new ArrayList<>();

		Elements items = null;
		if(document!=null) {
			items = document.select("option");
		}
		if(items!=null&&!items.isEmpty()) {
			String placeName,placeNameValue;

			for(Element item : items) {
				placeNameValue = item.attr("value");
				placeName = item.text();
				regionPlaces.add(placeNameValue);
			}
		}
		// place population
		int countryPosition = countryPicker!=null?countryPicker.getValue():-1;
		// Country and region come from the current picker positions, not from the data sent with
		// the request.
		Country country = getCountryForPosition(countryPosition, getSortedCountryMap());
		Region region = getRegionFromPicker(regionPicker,country);
        region.setRegionPlaces(regionPlaces.toArray(new String[regionPlaces.size()]));
        showPlaceForPosition(getView(),regionPicker!=null?regionPicker.getValue():-2,true);
    }

	/**
	 * Builds the region map for the selected country. Options whose value attribute parses as an
	 * int give a Region with that id and the option's text as name and key. Other options are
	 * logged and skipped. With no options the map stays empty and the country's regions are left
	 * unchanged, so showRegionForPosition with populated true falls through to the free-text place
	 * field.
	 */
	private void onRegionFetched(Document document) {
		IndexedLinkedHashMap<String, Region> regions = new IndexedLinkedHashMap<>();
		int countryPosition = countryPicker!=null?countryPicker.getValue():-1;
		Country country = getCountryForPosition(countryPosition, getSortedCountryMap());
		Elements items = null;
		if(document!=null) {
			items = document.select("option");
		}
		if(items!=null&&!items.isEmpty()) {
			String name;
            // The default region is put in first, so index 0 of the region picker is the default
            // entry. showPlaceForPosition, collectAddress and the replay treat that entry as no
            // region chosen.
            Region defaultRegion = Region.getDefault(getSettings().getDeviceSafe().getDeviceLang());
            regions.put(defaultRegion.getRegionName(),defaultRegion);
			Region region;
			int regId;
			for(Element item : items) {
				name = item.attr("value");
				try {
					regId = Integer.parseInt(name);
					name = item.text();
					region = new Region(regId, name, null);
					regions.put(name, region);
				} catch(NumberFormatException nfx) {
					getLogger().error(nfx.getMessage());
				}
			}
		}
		if(!regions.isEmpty()) {
			country.setRegions(regions);
		}
		// choose region
		showRegionForPosition(getView(),countryPosition,true);
	}

	/**
	 * Each label element gives one Distance, made from the value and name attributes of its nested
	 * input and the label's own text. The distance row is shown only if at least one label was
	 * found.
	 */
	private void onDistanceFetched(Document document,AppConfig settings) {
		Distance distance;
		String distanceValue, distanceName,distanceFormName;
		Elements items;
		List<Distance> distances = new ArrayList<>();
		items = document.select("label");
		for(Element distanceItem : items) {
			distanceValue = distanceItem.select("input").attr("value");
			distanceFormName = distanceItem.select("input").attr("name");
			distanceName = distanceItem.text();
			distance = new Distance(distanceName,distanceValue,distanceFormName);
			distances.add(distance);
		}
		populateDistance(distances,!distances.isEmpty(),settings);
	}

	public void setTrEtPlace(boolean visible) {
        // The typed text is cleared on every call, even when the row is being shown. During a
        // replay the saved place text is written after this call, so it survives.
        if(etPlace!=null)
            etPlace.setText(null);
		if(etPlaceRow !=null) {
            etPlaceRow.setVisibility(getVisibility(visible));
		}
	}

    /**
     * newValue is a region picker index. 0, the default region, hides the places and empties the
     * picker once; -1 forces the free-text field, used when the saved region is the default; any
     * other value keeps the visibility chosen from the place list. With populated false and no
     * cached places, a request is sent and the method runs again from onPlacesFetched with
     * populated set to true.
     */
    private void showPlaceForPosition(View v,int newValue,boolean populated) {
        if(v!=null) {
            int countryPos = countryPicker!=null?countryPicker.getValue():-1;
            Country country = getCountryForPosition(countryPos, getSortedCountryMap());
            Region region = getRegionFromPicker(regionPicker, country);
            String[] regionPlaces = region.getRegionPlaces();
            boolean areVisible = false;
            boolean showTrEtPlaceVisible = false;

            // check if region contains place information
            if(regionPlaces.length != 0) {
                areVisible = true;
                Resources r = v.getResources();
                String selectPlace = r.getString(R.string.select_place_text);
				// Three places give four entries, with the "select place" hint at index 3.
				String[] places = ArraysManipulation.concat(region.getRegionPlaces(), new String[]{selectPlace}); // place data len + 1 as the hint is appended
                populatePlacesPicker(places);

				// no pause
                populated = true;
            } else if(!populated) {
                tryFetchPlacesForRegion(region);
                areVisible = false;
				showTrEtPlaceVisible = false;
            }

			// show picker
			if(newValue==-1) { // new place to be added
				areVisible = false;
                showTrEtPlaceVisible = true;


			} else if(newValue==0) {
				areVisible = false;
                showTrEtPlaceVisible = false;
				if(!placesPickerCleared) {
					populatePlacesPicker(null);
				}

			}

            setPlacesVisibility(v,areVisible,showTrEtPlaceVisible);

            // is downloaded
            if(populated) {
                // colorize region picker as loaded
                if(regionPicker!=null) {
                    regionPicker.setTextColor(Color.GREEN);
                }
                unblock();
                if(fetchingRegionsLayout!=null) {
                    fetchingRegionsLayout.setVisibility(View.GONE);
                }
            }

            // do restore state if there is saved address data
			if(populated&&savedAddress!=null) {
                //  restore state place
                String place = savedAddress.getPlace();
				// populate places picker with place data
                if(areVisible) {

					if(placesPicker!=null) {
						List<String> stringList = Arrays.asList(regionPlaces);
						// indexOf gives -1 when the saved place is not among the fetched places.
						int posPlace = stringList.indexOf(place); // populated then
						// set number picker index to place position
						placesPicker.setValue(posPlace);
					}

					// fetch distance
                    tryFetchDistanceForPlace(place);
                } else {
                    if(etPlace!=null) {
                        etPlace.setText(savedAddress.getPlace());
                    }
                    // store null
                    storeAddressInternal(null);
				}
            }

        } else {
            getLogger().warn("null view in {}", StackTraceInfo.getCurrentMethodName());
        }
    }

    @NonNull
	private Map<String,Region> showRegionForPosition(View rootView, int newValue, boolean populated) {
		boolean areRegionsVisible = false;
		boolean arePlacesVisible = false;
		boolean areEtPlaceVisible = false;

        Country country = getCountryForPosition(newValue,getSortedCountryMap());
        Map<String,Region> regions = country.getRegions();
        // fetch regions for country if needed
        if(!country.equals(Country.getDefault(getSettings().getUserContentLangOrDefaultSupported()))) {
            if(regions.isEmpty()) {
                if(!populated) {
                    // show fetching view and hide region picker
                    if(regionRow!=null) {
                        regionRow.setVisibility(View.VISIBLE);
                    }
                    if(fetchingRegionsLayout!=null) {
						fetchingRegionsLayout.setVisibility(View.VISIBLE);
					}
                    if(regionPicker!=null) {
                        regionPicker.setVisibility(View.GONE);
                    }
                    areRegionsVisible = true;
                    tryFetchRegionsForCountry(country);
                } else {
                    // place data visible
					areEtPlaceVisible = true;
                }
            } else {
                // region data visible
                areRegionsVisible = true;
                // display
                String[] keys = Countries.convertMapKeysToStringList(regions);
                // populate
                populateRegionPicker(keys);
				// no pause and display
                populated = true;
            }
        } else {
            // no pause and display regions
            populated = true;
        }

		// update areVisible do not reset population info
		setRegionsAndPlacesRowsVisibility(rootView, areRegionsVisible, arePlacesVisible, areEtPlaceVisible);

		// update if downloaded or saved data displayed
        if(populated) {
            // When the regions are shown, or none are needed, the progress layout gives way to the
            // region picker, the country picker turns green and the pickers are re-enabled.
            if(fetchingRegionsLayout!=null) {
                fetchingRegionsLayout.setVisibility(View.GONE);
            }
            if(regionPicker!=null) {
                regionPicker.setVisibility(View.VISIBLE);
            }
            if(countryPicker!=null) {
                countryPicker.setTextColor(Color.GREEN);
            }
            unblock();
        }

        // do restore state region
		if(populated&&savedAddress!=null) {
            // Replays the saved region. A stored region other than the default moves the region
            // picker through changeValueInternal, which then loads that region's places the same
            // way a user's choice does. A default region goes straight to the free-text place,
            // where the saved place text is written.
            int regId = savedAddress.getRegionId();
            // get selected country
            int countryPosition = countryPicker!=null?countryPicker.getValue():-1;
            Country currentCountry = getCountryForPosition(countryPosition,getSortedCountryMap());
            Region stored = Region.getRegionById(currentCountry,regId);
            if(!stored.equals(Region.getDefault(getSettings().getDeviceSafe().getDeviceLang()))) {
                // The region is found by its name in the country's map. A null index means the
                // name is not a key, and the picker is left where it is.
                Integer regionIndex = currentCountry.getRegions().getIndexOfKey(stored.getRegionName());
                if(regionIndex!=null) {
                    // set number picker index of region
                    changeValueInternal(regionPicker, regionIndex);
                }
            } else {
                showPlaceForPosition(rootView,-1,true);
            }
        }

        return regions;
    }

	@NonNull
	protected Country getCountryForPosition(int newValue, Map<String,Country> countries) {
		Country country;
		String key;
		String[] keys = Countries.convertMapKeysToStringList(countries);
		if(keys!=null&&keys.length>newValue&&newValue!=-1) {
			key = keys[newValue];
		} else {
			key = null;
		}
		country = key!=null?countries.get(key):null;
		if(country==null) {
			country = Country.getDefault(getSettings().getUserContentLangOrDefaultSupported());
		}
		return country;
	}

    @Override
    public boolean showForceUpdateButton() {
        return false;
    }

    @Override
    public String onLinerShow(Liner l) {
        return "OK";
    }

	/**
	 * Each tryFetch method sets fetching and submits an AJAX request at HIGH priority on the
	 * activity executor. The reply returns to onRawResponseSerializable with the given request
	 * code, or to onError.
	 */
	protected void tryFetchCountries() {
			fetching = true;

			GetRawSerializableResponse grdr = new GetRawSerializableResponse(
						this,
						null,
						URLS.DatezoneUrls.SEARCH_FETCH_COUNTRIES_PAGE,
						null,
						REQUEST_COUNTRIES).setMethod(HttpRequestRunnable.RequestMethod.AJAX);

		submitTaskOnBaseActivityExecutor(grdr, TaskPriority.HIGH);
	}

	protected void tryFetchRegionsForCountry(Country c) {
		fetching = true;

        // The country code goes in the "kraj" parameter, and the response is parsed by
        // onRegionFetched.
        String params = "kraj=" + c.getCountryCode();

        // The country is attached as additional data, which comes back with the response; the
        // handlers use the current picker positions instead.
        ParcelableHolder ph = new ParcelableHolder().setData(c,Country.class);

		GetRawSerializableResponse grdr = new GetRawSerializableResponse(
					this,
					ph,
					URLS.DatezoneUrls.SEARCH_FETCH_REGIONS_PAGE,
					params,
					REQUEST_REGIONS).setMethod(HttpRequestRunnable.RequestMethod.AJAX);

		submitTaskOnBaseActivityExecutor(grdr, TaskPriority.HIGH);
	}

	protected void tryFetchPlacesForRegion(Region r) {
		fetching = true;

		// The region id goes in the "id_regionu" parameter, and the response is parsed by
		// onPlacesFetched.
		String params = "id_regionu=" + r.getRegionIdAsString();

		ParcelableHolder ph = new ParcelableHolder().setData(r,Region.class);

		GetRawSerializableResponse grdr = new GetRawSerializableResponse(
					this,
					ph,
					URLS.DatezoneUrls.SEARCH_FETCH_PLACES_PAGE,
					params,
					REQUEST_PLACES).setMethod(HttpRequestRunnable.RequestMethod.AJAX);

		submitTaskOnBaseActivityExecutor(grdr, TaskPriority.HIGH);
	}

	protected void tryFetchDistanceForPlace(String place) {
		fetching = true;

		// The place name is appended to the parameters as it is, and the response is parsed by
		// onDistanceFetched.
		final String params = "miasto=" + place;

		GetRawSerializableResponse grdr = new GetRawSerializableResponse(
					this,
					new String[] {place},
					URLS.DatezoneUrls.SEARCH_FETCH_DISTANCE_PAGE,
					params,
					REQUEST_DISTANCE).setMethod(HttpRequestRunnable.RequestMethod.AJAX);
		submitTaskOnBaseActivityExecutor(grdr, TaskPriority.HIGH);

	}


	/**
	 * Selects a value from code by setting it and then faking an idle scroll, so the change runs
	 * through onScrollStateChange, onValueChange and populatePicker just like a user's choice. It
	 * only cascades if the picker is enabled and the value differs from the stored previous one.
	 */
	protected void changeValueInternal(pl.torvavik.base.android.widgets.NumberPicker picker, int newValue) {
		picker.setValue(newValue);
		onScrollStateChange(picker,NumberPicker.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Override
	public void onScrollStateChange(NumberPicker view, int scrollState) {
		// store scroll state
		this.scrollState = scrollState;
		// oldVal comes from the previous-value field of the matching picker, or 0 for any other
		// picker. The real new-versus-old check is made later, in populatePicker.
		int oldVal = 0;
		int newVal = view.getValue();// get after if any changes ... and only do fetch on idle state if old != new value
		if (view.equals(countryPicker)) {
				oldVal = prevCountryValue;
			} else if (view.equals(regionPicker)) {
				oldVal = prevRegionValue;
			} else if (view.equals(placesPicker)) {
				oldVal = prevPlaceValue;
			}
				onValueChange(view,oldVal,newVal);
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// Values reported while the wheel is still moving are ignored. The final value arrives
		// through onScrollStateChange when the state becomes idle.
		if(scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
			populatePicker(picker, newVal, getSettings());
		}
	}

	/**
	 * Acts only on an enabled picker whose value differs from the last one handled. The picker is
	 * then disabled and colored red until its child data arrives. A country or region change also
	 * hides the distance row before loading the next level. A place change looks up the place name
	 * and requests its distances.
	 */
	private void populatePicker(NumberPicker picker,int newVal,AppConfig settings) {

		View rootView = getView();
		boolean isEnabled = picker.isEnabled(); // state if is enabled
		if(picker.equals(countryPicker)&&isEnabled) {
			if(prevCountryValue!=newVal) { // oldVal==newVal good for manual input value
				countryPicker.setEnabled(false);
				countryPicker.setTextColor(Color.RED);
				prevCountryValue=newVal;
				// clear distance
				populateDistance(null,false,settings);
				showRegionForPosition(rootView,newVal,false);

			}
		} else if(picker.equals(regionPicker)&&isEnabled) {
			if(prevRegionValue!=newVal) {
				regionPicker.setEnabled(false);
				regionPicker.setTextColor(Color.RED);
				prevRegionValue=newVal;
				populateDistance(null,false,settings);
				showPlaceForPosition(rootView,newVal,false);
			}
		} else if(picker.equals(placesPicker)&&isEnabled) {
			if(prevPlaceValue!=newVal) {
				placesPicker.setEnabled(false);
				prevPlaceValue=newVal;
				placesPicker.setTextColor(Color.RED);

				// The country is read again from the picker so the region lookup below uses the
				// current country.
				int countryPos = countryPicker.getValue();
				Country selectedCountry = getCountryForPosition(countryPos, getSortedCountryMap());

				Region region = getRegionFromPicker(rootView,selectedCountry);
                String place = getPlaceStringToRegister(region);
				tryFetchDistanceForPlace(place);
			}
		}

	}



	/**
	 * null only shrinks the range to 0 and marks the picker as cleared. For a real list, the
	 * displayed values are dropped before the range changes, so the old array never has to cover
	 * the new range. The last entry, the hint, is then preselected.
	 */
	private void populatePlacesPicker(String[] places) {
		if(placesPicker!=null) {
			if(places==null) {
				placesPicker.setMaxValue(0);
				placesPickerCleared = true;
			} else {
				placesPicker.setDisplayedValues(null);
				placesPicker.setMinValue(0);
				placesPicker.setMaxValue(places.length - 1);
				placesPicker.setDisplayedValues(places);
				// Preselects the last entry, which is the hint, so no place counts as chosen until
				// the user picks one; any place picked then differs from it and loads its distances.
				placesPicker.setValue(places.length - 1);
				prevPlaceValue = places.length - 1;
				placesPickerCleared = false;
			}
		}
	}

    /**
     * Region entries load the same way as places, but index 0 is preselected. That index is the
     * default region when the list comes from onRegionFetched, and prevRegionValue is set to match
     * so it does not count as a change.
     */
    private void populateRegionPicker(String[] provinces) {
        if(regionPicker!=null) {
            if(provinces==null){
                regionPicker.setMaxValue(0);
                regionPickerCleared = true;
            } else {
                // clear
                regionPicker.setDisplayedValues(null);
                regionPicker.setMinValue(0);
                regionPicker.setMaxValue(provinces.length - 1);
                regionPicker.setDisplayedValues(provinces);
                regionPicker.setValue(0);
                prevRegionValue = 0;
                regionPickerCleared = false;
            }
        }
    }

	/**
	 * Called with null and false to hide the distance row. When the row is visible, the spinner
	 * gets an adapter over all distances with the last one preselected. During a replay, the saved
	 * distance is then selected by value and the replay ends. The place picker turns green and the
	 * pickers are re-enabled in every case.
	 */
	private void populateDistance(List<Distance> distances,boolean areVisible,AppConfig settings) {
		if(distanceRow!=null) {
			distanceRow.setVisibility(getVisibility(areVisible));
		}
		if(placesPicker!=null) {
            placesPicker.setTextColor(Color.GREEN);
        }
        // choose place or leave 'place' from user's profile (location)
        if(areVisible) {
            if(distanceSpinner !=null) {

				// areVisible is true only when onDistanceFetched found at least one distance, so
				// distAr.length - 1 is never negative here.
				Distance[] distAr = distances.toArray(new Distance[distances.size()]);
				Distance selected = distAr[distAr.length-1];

                SpinnerItemAdapter<Distance> adapter = SpinnerItemAdapter.getAdapterForItemArray(getActivity(),distAr,selected).setSettings(settings);
                distanceSpinner.setAdapter(adapter);
            }

            if(savedAddress!=null) {
                // get distance value for profile place
                String placeDistance = savedAddress.getPlaceDistance();
                Distance distance = Distance.getDistanceByValue(distances,placeDistance);
				if(distance!=null) {
					if(distanceSpinner!=null) {
						distanceSpinner.setSelection(distance.indexInDistanceList(distances));
					}
				}

                // do not store
                storeAddressInternal(null);
            }
        }
        // this is always called
        unblock();
    }

    @NonNull
	protected Region getRegionFromPicker(View v, Country selectedCountry) {

		pl.torvavik.base.android.widgets.NumberPicker np = (pl.torvavik.base.android.widgets.NumberPicker)v.findViewById(R.id.npRegion);
		int position = np!=null?np.getValue():-2;
		Region region;
		region = selectedCountry.getRegions().getValueByIndex(position);

        if(region==null) { // = default passed by default value
            region = Region.getDefault(getSettings().getDeviceSafe().getDeviceLang());

        }

        return region;
	}

	@NonNull
    private String getPlaceStringToRegister(Region region) {
        try {
            int placePos = getPlacesPicker() != null ? getPlacesPicker().getValue() : -1;
            if(placePos != -1) {
                if(region.hasRegions()) {
                    String[] places = region.getRegionPlaces();
                    if(places.length > placePos) {
                        return places[placePos];
                    }
                }
            }
        } catch(IndexOutOfBoundsException iobX) {
            getLogger().error(iobX.getMessage());
	    }

        return MessageManager.emptyString;
    }

    /**
     * Builds an Address from the current selections. The default country leaves every field null.
     * A non-default country with a non-default region adds the region id, the picked place (empty
     * if none matches) and the spinner's distance. The default region adds only the free-text
     * place next to the country code.
     */
    public Address collectAddress(View v) {

        Address address = new Address();
        // collect address (LocationInfo)
        String country = null;
        String regionIdStr = null;
        String place = null;
        String distance = null;

        // get selected country from picker
        pl.torvavik.base.android.widgets.NumberPicker np = getCountryPicker();
        // A missing country picker gives -1, which getCountryForPosition turns into the default
        // country.
        int position = np!=null?np.getValue():-1;
        Country selectedCountry = getCountryForPosition(position, getSortedCountryMap());
        // check if not default
        if(selectedCountry!=null) {
            if(!selectedCountry.equals(Country.getDefault(getSettings().getUserContentLangOrDefaultSupported()))) {
                country = selectedCountry.getCountryCode();
                Region region = getRegionFromPicker(v,selectedCountry);
                if(region!=null&&!region.equals(Region.getDefault(getSettings().getDeviceSafe().getDeviceLang()))) {
                    regionIdStr = region.getRegionIdAsString();
                    pl.torvavik.base.android.widgets.NumberPicker pp = getPlacesPicker();
                    // get place
                    int placePos = pp!=null?pp.getValue():-1;
                    // A missing place picker gives -1, and then neither a place nor a distance is
                    // collected.
                    if(placePos!=-1) {
                        if(region.hasRegions()&&region.getRegionPlaces().length>placePos) {
                            place = region.getRegionPlaces()[placePos];
                        } else {
                            place = ByteSymbols.EMPTY;
                        }
                        // get picker distance
                        BaseSpinnerItem baseSpinnerItem = getSpDistance()!=null?(BaseSpinnerItem)getSpDistance().getSelectedItem():null;

                        if(baseSpinnerItem!=null) {
                            // check if default
                            distance = baseSpinnerItem.getItemValueOrEmptyIfEqualAny(v.getContext(),-1);
                        } else {
                            distance = ByteSymbols.EMPTY;
                        }
                    } else {
						getLogger().warn("Can't collect placeName!");
					}
                } else {
                    if(getEtPlace()!=null) {
                        place = getEtPlace().getText().toString();
					} else {
						place = null;
					}
                }
            }
        }
		address.setCountryCode(country);
		// The region id is set through Region.parse even when regionIdStr is still null.
		address.setRegionId(Region.parse(regionIdStr));
		address.setPlace(place);
		address.setPlaceDistance(distance);
		return address;
	}

	/**
	 * Starts a replay by finding the saved country code in the cached country list and selecting
	 * that index through changeValueInternal, which cascades to regions. If the code is not found,
	 * nothing moves and savedAddress stays set.
	 */
	protected void populateStoredAddress(LocationInfo address) {
		String cc;
		int posProvinca;
		Map<String,Country> countrys;
		if(address!=null) {
			countrys = getSortedCountryMap();
			if(countrys!=null&&!countrys.isEmpty()) {
				cc = address.getCountryCode();
				posProvinca = Countries.getIndex(cc,new ArrayList<>(countrys.values()));
				if(posProvinca!=-1) {
					// set number picker index of country
					changeValueInternal(getCountryPicker(), posProvinca);
				}
			}
		}
	}

	public void showWarningUserAddressNotLoaded() {
        // The dialog is shown only while the fragment is attached. It uses dialogTag, so
        // onGuardPauseSuccess can dismiss it.
        if(isAttached()) {
			Activity activity = getActivity();
			Resources r = activity.getResources();
        	String msg = r.getString(R.string.user_profile_data_place_not_loaded_for_search);
			DialogFragmentHelper dh = new DialogFragmentHelper();
			dh.showDialogFragment(activity, dialogTag, msg, activity.getString(R.string.OK), "none");
        }
    }

	@Override
	protected void onGuardPauseSuccess() {
		super.onGuardPauseSuccess();
		if(isAttached()) {
			Activity a=getActivity();
			DialogFragmentHelper.dismissDialogFragment(a, dialogTag);
		}
	}

	/**
	 * Acts only when the settings ask for the default address. The profile address is stored as
	 * savedAddress and replayed once the countries are populated. If createDefaultAddressData
	 * throws, the exception propagates and nothing is stored.
	 */
	protected final void setDefaultUserAddress(SessionManager2 sessionManager) throws ResponseException {
		AppConfig settings = sessionManager!=null?sessionManager.getSettings():null;
		if(settings!=null&&settings.setDefaultAddress()) {
			LocationInfo address;
			address = createDefaultAddressData(sessionManager);
			storeAddressInternal(address);
		}
	}

	/**
	 * Copies the country, region, place and distance fields from the user's profile. Each missing
	 * field stays null. Throws ResponseException if the profile's place data has not been
	 * generated yet.
	 */
	protected Address createDefaultAddressData(SessionManager2 sessionManager) throws ResponseException {
		String provinceCode = null;
		String regionId     = null;
		String place        = null;
		String distance     = null;
		UserData data = sessionManager.getCurrentUser().getProfile();
		if(!data.isUserAboutMapSet()) {
			throw new ResponseException("User place data not generated yet!");
		}
		UserAddressFields fields = data.getUserAddress();
		if( fields != null && fields.hasCountryField() )
			provinceCode = fields.getCountryField().getFieldValue();

		if( fields != null && fields.hasRegionField() )
			regionId = fields.getRegionField().getFieldValue();

		if( fields != null && fields.hasPlaceField() )
			place = fields.getPlaceField().getFieldValue();

		if( fields != null && fields.hasDistanceField() )
			distance = fields.getDistanceField().getFieldValue();

		// store address info
		Address address = new Address();
		address.setCountryCode(provinceCode);
		// A region id that is null or not numeric makes Integer.parseInt throw
		// NumberFormatException, and the region id is then left unset.
		try {
			int _regionId = Integer.parseInt(regionId);
			address.setRegionId(_regionId);
		} catch(NumberFormatException nfx) {
			// do not set
		}
		address.setPlace(place);
		address.setPlaceDistance(distance);

		return address;
	}
}
