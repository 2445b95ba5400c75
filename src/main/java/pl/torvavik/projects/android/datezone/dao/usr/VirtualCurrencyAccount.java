/*
 * Models a user account that carries credentials, a versioned domain, a numeric level, advert
 * flags and per-action counters, and turns them into URL query strings. Subclasses supply the
 * concrete container type. Passing a null container to onContainer creates empty collections,
 * while passing another Account copies its fields. Listener and counter collections stay null
 * until that happens, and calls that need them quietly do nothing in the meantime. getSyncState
 * serialises the counters, and getTrackingQuery combines device settings, credentials and a
 * timestamp into one query.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.refs.WeakStateRef;
import pl.torvavik.base.common.utils.UtilsTime;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.os.client.Account;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.dao.basic.Container;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;

public abstract class VirtualCurrencyAccount<C extends IContainer<C>> extends Container<C>
		implements Serializable,Account<C> {


	private String _accountDomain;
	private String _accountDomainVersion;
	private String _userName;
	private String _userPassword;

	private int _userLevel;
	private boolean _adDisablingEnabled;
	private boolean _forceAdWithPacketValid;
	/**
	 * Maps each action name to its accumulated count. It is null until init or mapping fills it
	 * in.
	 */
	private Map<String,Integer> _gatheringActions;
	/**
	 * Holds listeners wrapped in WeakStateRef. A listener whose reference comes back null is
	 * skipped but never removed.
	 */
	private List<WeakStateRef<? extends AccountListener>> _onUserStateRefHolder;

	private boolean _isInBindMode;

	/**
	 * Numeric status codes. Each pairs by name with a letter in StatusDesignation.
	 */
	public @interface Status {
		String Pending ="0";
		String Rejected ="-1";
		String Unknown ="-2";
		String Confirmed ="1";

	}

	public @interface StatusDesignation {
		String Pending ="P";
		String Rejected ="R";
		String Unknown ="";
		String Confirmed ="C";
	}

	/**
	 * Dzieli domenę na wersję i nazwę domeny.
	 * @return tablica {domena, wersja}
	 */
	public static String[] parseDomainName(String domainToSplit) {
		// A null input becomes a single empty piece, so the code falls through to the two-piece
		// branch with the domain still null.
		String[] parts =
				domainToSplit != null ? UtilsManipulation.split(domainToSplit, ByteSymbols.DOT_STRING) : new String[]{ByteSymbols.EMPTY};
		// When the dotted name splits into more than two pieces, everything after the first dot is
		// the domain. For example, "v2.example.com" gives domain "example.com" and version "v2".
		// "example.com" keeps the whole name and defaults the version to "v1".
		String domain = parts.length > 2 ?
				domainToSplit.substring(domainToSplit.indexOf(ByteSymbols.DOT_STRING) + ByteSymbols.DOT_STRING.length()) :
				domainToSplit;
		String version = parts.length > 2 ? parts[0] : "v1";
		return new String[]{domain,version};
	}

	@Override
	public List<WeakStateRef<? extends AccountListener>> getStateRefHolder() {
		return _onUserStateRefHolder;
	}

		/**
         *@param onUserStateChanged AccountListener
         *@param asWeak boolean
         */
		@Override
		public void addIOnUserStateChanged(AccountListener onUserStateChanged,
		                                   boolean asWeak) {
			// Listeners added before init or mapping has created the list are dropped without
			// error.
			if(_onUserStateRefHolder != null) {
				_onUserStateRefHolder.add(new WeakStateRef<>(onUserStateChanged,asWeak));
			}
	}
		/**
         *@param oldName String
         *@param newName String
         */
		private void notifyUserNameChanged(String oldName, String newName) {
			if(_onUserStateRefHolder != null) {
				for (WeakStateRef<? extends AccountListener> r : _onUserStateRefHolder) {
					AccountListener u = r.get();
					if (u != null) {
						u.onUserNameChanged(oldName,newName);
					}
				}
			}
		}
		/**
         *@return int
         */
		@Override
		public int getLevel() {
			return _userLevel;
		}

		public void increaseLevel() {
			// There is no upper bound, so at Integer.MAX_VALUE this wraps to a negative value.
			_userLevel++;
		}

		/**
         *@param level int
         */
		protected void setLevel(int level) {
			_userLevel = level;
		}

		/**
         *@param level String
         */
		@Override
		public void setLevel(String level)  {
			try {
				// Non-numeric text such as "abc" is swallowed and leaves the level unchanged.
				setLevel(Integer.parseInt(level));
			} catch (NumberFormatException e) {
				/* noop */
			}

		}
		/**
         *@param levels int[]
         *@return boolean
         */
		@Override
	 	public boolean isLevel(int...levels) {
			// A null or empty argument list never matches, so the method returns false.
			if(levels != null) {
				for(int l : levels) {
					if(getLevel() == l) {
						return true;
					}
				}
			}
			return false;
	 	}
		/**
         *@param adForce boolean
         */
		@Override
		public void setAdForceWithValidAdvertPacket(boolean adForce) {
			_forceAdWithPacketValid = adForce;
		}
		/**
         *@return boolean
         */
		@Override
		public boolean isForceAdWithPacketValid() {
			return _forceAdWithPacketValid;
		}

		/**
         *@return boolean
         */
		@Override
		public boolean isAdDisablingEnabled() {
			return _adDisablingEnabled;
		}

		/**
         *@param enableDisabling boolean
         */
		@Override
		public void setAdDisabling(boolean enableDisabling) {
			_adDisablingEnabled = enableDisabling;
		}
		/**
         *@return Map<String,Integer>
         */
		@Override
		public Map<String, Integer> getGatheringActionsMap() {
			return _gatheringActions;
		}

		/**
         *@param actionName String
         *@param addToCount int
         */
		@Override
		public void addGatheringAction(String actionName, int addToCount) {
			// A missing name counts as 0. For example, a stored count of 3 plus 2 becomes 5. While
			// the map is null, the sum is computed but not stored.
			int c = getCount(actionName);
			c += addToCount;

			setGatheringAction(actionName, c);
		}

		/**
         *@param name String
         */
		@Override
		public void addGatheringAction(String name) {
			addGatheringAction(name,1);
		}

		/**
         *@param name String
         *@param val int
         */
		public void setGatheringAction(String name, int val) {
			if(_gatheringActions != null) {
				_gatheringActions.put(name, val);
			}
		}
		/**
         *@param name String
         *@return int
         */
		@Override
		public int getCount(String name) {
			Integer integer = _gatheringActions != null ? _gatheringActions.get(name) : null;
			return integer != null ? integer : 0;
		}
		/**
         *@return String
         */
		@Override
		public String getSyncState() {
			// Returns the empty string when there is no map. Pair order follows the map's
			// iteration order, which is unordered for the HashMap that init creates.
			String apmReducedCounts = ByteSymbols.EMPTY;
			Map<String,Integer> apm;
			if((apm = getGatheringActionsMap()) != null) {
				Set<Map.Entry<String, Integer>> s;
				if((s = apm.entrySet()) != null) {
					String query;
					for(Map.Entry<String,Integer> e :s) {
						String key = e.getKey();
						Integer val = e.getValue();
						try {
							query = UtilsHttp.getPair(key,String.valueOf(val),false);
							apmReducedCounts = UtilsHttp.joinPairs(apmReducedCounts,query);
						} catch (UnsupportedEncodingException e1) {
							// An entry that fails to encode is left out and the remaining pairs
							// are still joined.
							e1.printStackTrace();
						}
					}
				}
			}

			return apmReducedCounts;
		}
	public VirtualCurrencyAccount(C container) {
		super(container);
	}

	@Override
	public void onContainer(C c) {
		super.onContainer(c);
		if(c == null) {
			// A null container means this is a fresh account, so only the empty collections are
			// created.
			init();
		} else if( c != null &&
				Account.class.isAssignableFrom(c.getClass())) {
			// With preserve set to false, the source's counter map and listener list are adopted
			// by reference, so both accounts then share them.
			mapFromExistingAccount((Account<? extends C>) c,false);
		}
	}

	/**
         *@param domain String
         */
		@Override
		public void setAccountDomain(String domain) {
			this._accountDomain = domain;
		}
		/**
         *@return String
         */
		@Override
		public String getAccountDomain() {
			return this._accountDomain;
		}
		/**
         *@return String
         */
		@Override
		public String getAccountDomainWithVersion() {
			// This is the reverse of parseDomainName. Unset parts appear as "null" through string
			// concatenation.
			return getAccountDomainVersion() + ByteSymbols.DOT_STRING + getAccountDomain();
		}

		/**
         *@param version String
         */
		@Override
		public void setAccountDomainVersion(String version) {
			this._accountDomainVersion = version;
		}
		/**
         *@return String
         */
		@Override
		public String getAccountDomainVersion() {
			return this._accountDomainVersion;
		}
		/**
         *@return String
         */
		@Override
		public String getUserName() {
			return _userName;
		}
		/**
         *@return String
         */
		@Override
		public String getUserPassword() {
			return _userPassword;
		}
		/**
         *@param value String
         */
		@Override
		public void setPassword(String value) {
			_userPassword = value;
		}
		/**
         *@param value String
         */
		@Override
		public void setUserName(String value) {
			try {
				// Listeners run before the field changes, so getUserName still returns the old
				// name inside the callback. The finally block stores the new name even if a
				// listener throws, and the exception still propagates.
				notifyUserNameChanged(getUserName(),value);
			}finally {
				_userName = value;
			}
		}

	/**
		 * Konstruktor domyślny
		 */
	@SuppressWarnings("unused")
		private VirtualCurrencyAccount() {
			// Two null arguments resolve to the String constructor, so name and password start out
			// null.
			this(null,null);
		}

		/**
		 * Konstruktor obiektu.
		 * @param userName String
		 * @param password String
		 */
		public VirtualCurrencyAccount(String userName, String password) {
			super(null);
			// No listener list exists yet at this point, so the name-change notification reaches
			// no one.
			setUserName(userName);
			setPassword(password);
		}
		/**
         * Tworzy brakujące kolekcje akcji i słuchaczy.
         */
		private void init() {
			if(_gatheringActions == null) _gatheringActions = new HashMap<>();
			if(_onUserStateRefHolder== null) _onUserStateRefHolder = new ArrayList<>();
		}
		/**
         *@param vca Account<?> mapFrom
         *@param preserve boolean
         */
		@Override
		public void mapFromExistingAccount(Account<? extends C> vca, boolean preserve) {
			if(vca != null) {
				// setUserName notifies this account's current listeners before the listener list
				// is possibly swapped below.
				setUserName(vca.getUserName());
				setPassword(vca.getUserPassword());
				setLevel(vca.getLevel());
				setAccountDomain(vca.getAccountDomain());
				setAccountDomainVersion(vca.getAccountDomainVersion());
				setAdDisabling(vca.isAdDisablingEnabled());
				setAdForceWithValidAdvertPacket(vca.isForceAdWithPacketValid());
				// With preserve set, this account keeps its own counters and listeners and takes
				// only the scalar fields.
				_gatheringActions = preserve ? _gatheringActions : vca.getGatheringActionsMap();
				_onUserStateRefHolder = preserve ? _onUserStateRefHolder : vca.getStateRefHolder();
			}
		}
		/**
         *@param vcaMappingFrom Account<?>
         */
		@Override
		public void mapFromExistingAccountPreserveRest(Account<? extends C> vcaMappingFrom) {
			mapFromExistingAccount(vcaMappingFrom,true);
		}

	/**
         *@return boolean
         */
	@Override
		public boolean isAccountSet() {
			// Both name and password must be non-null and non-empty.
			return _userName != null && !_userName.isEmpty() &&
					_userPassword != null && !_userPassword.isEmpty();
		}

		/**
         *@return boolean
         */
		@Override
		public boolean isInBindMode() {
			return _isInBindMode;
		}

		/**
         *@param bindMode boolean
         */
		@Override
		public void setIsInBindMode(boolean bindMode) {
			_isInBindMode = bindMode;
		}

		public boolean hasActions() {
			return _gatheringActions != null && _gatheringActions.size() > 0;
		}

		private static String encodeValue(String value) {
			try {
				// URL-encodes with UTF-8. A null value passes through as null, and if the charset
				// is unsupported the raw value is returned.
				return value != null ? URLEncoder.encode(value, "UTF-8") : null;
			} catch (UnsupportedEncodingException e) {
				return value;
			}
		}

		/**
         *@param settings AppConfig
         *@param action String
         *@return String
         */
		@Override
		public String getTrackingQuery(AppConfig settings,String action) {
			// Without settings every device field becomes "unknown". Only the device name, user
			// name and password are URL-encoded here, and the other values go into the pairs as
			// they are.
			String pairAction = UtilsHttp.getPairUnEncoded("action",action);
			String pairPackageFrom = UtilsHttp.getPairUnEncoded("from_package_id",settings != null ?
					settings.getApplicationSafe().getPackageId() : "unknown");
			String pairGAID = UtilsHttp.getPairUnEncoded("adv_id",settings != null ?
					settings.getDeviceSafe().getGAID() : "unknown");
			String pairDevId = UtilsHttp.getPairUnEncoded("device_id",settings != null ?
					settings.getDeviceSafe().getId() : "unknown");
			String pairDevName = UtilsHttp.getPairUnEncoded("device_name",settings != null ?
					encodeValue(settings.getDeviceSafe().getName()) : "unknown");
			String pairDevIPVer = UtilsHttp.getPairUnEncoded("ip_version",settings != null ?
					settings.getDeviceSafe().getExternalVersionIP() : "unknown");
			String pairDevIPVal = UtilsHttp.getPairUnEncoded("ip_value",settings != null ?
					settings.getDeviceSafe().getExternalIP() : "unknown");
			String pairUserName = UtilsHttp.getPairUnEncoded("user_id",
					encodeValue(getUserName()));
			/****
			 * haslo
			 */
			String pairUserPassword = UtilsHttp.getPairUnEncoded("password",
					encodeValue(getUserPassword()));
			// The joined order places ip_value before ip_version, which differs from the order the
			// pairs were built in.
			String pairUnixTstamp = UtilsHttp.getPairUnEncoded("tstamp", UtilsTime.currentMillisToUnixAsString());

			// dodaj do query
			return UtilsHttp.joinPairs(pairAction,pairPackageFrom,pairGAID,pairDevId,pairDevIPVal,pairDevIPVer,
					pairDevName,pairUserName,pairUserPassword,pairUnixTstamp);
		}
	}
