/*
 * Shows a virtual-currency account settings screen that keeps its values in a dedicated
 * shared-preferences file. The screen combines XML rows for login, password and domain with
 * code-built rows for balance, tier and an external info link. On creation it copies the session
 * user's account into those preferences if the account is set, and otherwise opens the login and
 * password editors. Later edits flow back through onSharedPreferenceChanged into the account under
 * its write lock and are saved with update. Tapping balance starts a network request on the app
 * executor, and onRawResponseSerializable writes the amount and tier back to the rows whose keys
 * travel with the request.
 */
package pl.torvavik.os.android.preferences.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;

import java.io.Serializable;
import java.util.HashMap;

import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.fragments.SessionPreferenceFragment;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.daos.tiers.VirtualCurrencyTierInfo;
import pl.torvavik.base.common.exceptions.LocalizedException;
import pl.torvavik.base.common.exceptions.ResponseException;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.json.JsonMap;
import pl.torvavik.base.common.utils.json.UtilsJSON;
import pl.torvavik.os.android.crash.InformHandler;
import pl.torvavik.os.android.preferences.ClickableEditTextPreference;
import pl.torvavik.os.android.preferences.ViewHoldablePreference;
import pl.torvavik.os.messages.MessageManager;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.os.client.Account;
import pl.torvavik.os.client.User2;
import pl.torvavik.projects.android.datezone.dao.usr.VirtualCurrencyAccount;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.LinerListener;
import pl.torvavik.projects.android.datezone.uncleaned.settings.PreferenceSummaries;
import pl.torvavik.os.settings.AppConfig.PreferenceFile;

/**
 * Acts both as the preference-change listener and as the network callback, so one instance
 * receives user edits and balance responses.
 */
public class VirtualCurrencyAccountPreferenceFragment extends SessionPreferenceFragment
  implements SharedPreferences.OnSharedPreferenceChangeListener,
  GetRawSerializableResponse.IRawResponseSerializableCallback {


  @Override
  public void onGuardCreateSuccess(Bundle savedInstance) {
    super.onGuardCreateSuccess(savedInstance);
    // change name for settings file
    getPreferenceManager().setSharedPreferencesName(getSettings().getPreferenceFileName(PreferenceFile.VIRTUAL_CURRENCY_ACCOUNT));
    // preference view
    addPreferencesFromResource(R.xml.virtual_currency_account_preferences);
    Resources resources = getActivity().getResources();
    // The code-built rows are appended after the XML rows in this order: balance, tier, link. The
    // tier row must exist before setCurrentUserData looks it up by key.
    addCheckCurrencyBalance(this);
    addTierPref(this);
    addMoreAboutPref(this);
    getSettings().bindCurrentListener(getPreferenceManager(), this);
    // With a set account, the stored values are copied in and the summaries refreshed. Without
    // one, the password editor and then the login editor are opened directly.
    if (getCurrentUser().getVirtualCurrencyAccount().isAccountSet()) {
      setCurrentUserData(getCurrentUser(), this);
      updateDataSummary(this, resources);
    } else {
      // no data
      // password
      String prefUserPasswordKey = resources.getString(R.string.virtualCurrencyAccountUserPassword_key);
      Preference prefUserPassword = findPreference(prefUserPasswordKey);
      ClickableEditTextPreference preferencePass = null;
      // The type check leaves preferencePass null when the row is missing or of another class, so
      // nothing is opened in that case.
      if (prefUserPassword != null && ClickableEditTextPreference.class.isAssignableFrom(prefUserPassword.getClass())) {
        preferencePass = (ClickableEditTextPreference) prefUserPassword;
      }
      if (preferencePass != null) {
        preferencePass.onPublicClick(getPreferenceManager());
      }
      // login
      String prefUserNameKey = resources.getString(R.string.virtualCurrencyAccountUserLogin_key);
      Preference prefUserName = findPreference(prefUserNameKey);
      ClickableEditTextPreference preferenceName = null;
      // Same guard as for the password row.
      if (prefUserName != null && ClickableEditTextPreference.class.isAssignableFrom(prefUserName.getClass())) {
        preferenceName = (ClickableEditTextPreference) prefUserName;
      }
      if (preferenceName != null) {
        preferenceName.onPublicClick(getPreferenceManager());
      }
    }
  }


  private void addTierPref(final SessionPreferenceFragment pf) {
    Context context = pf.getActivity();
    String tierKey = context.getResources().getString(R.string.virtualCurrencyAccountUserTier_key);
    // The row keeps its bound view, so setTierData can recolor it both on bind and after a balance
    // response.
    final ViewHoldablePreference tierPref = new ViewHoldablePreference(context);
    tierPref.setKey(tierKey);
    tierPref.setTitle(context.getResources().getString(R.string.virtualCurrencyAccountUserTier_title));
    tierPref.setSummary(getString(R.string.virtualCurrencyAccountUserTier_summary));
    tierPref.setIOnPref(new ViewHoldablePreference.IOnPref() {
      @Override
      public void onBind(View view) {
        setTierData(tierPref, view, pf);
      }
    });
    PreferenceScreen screen = pf.getPreferenceScreen();
    screen.addPreference(tierPref);
  }

  /**
   * Does nothing when the view is null, which is the case when the row has not been bound yet. The
   * background color is chosen from the level even without an account, using level 0. The summary
   * is replaced only for a set account, so otherwise the default text from addTierPref stays.
   */
  private void setTierData(Preference tierPref, View view, SessionPreferenceFragment pf) {
    if (view != null) {
      Context context = view.getContext();
      User2 user = pf.getSessionManager().getCurrentUser();
      Resources resources = context.getResources();
      Account vca = user.getVirtualCurrencyAccount();
      int level = vca != null ? vca.getLevel() : 0;
      // The tier info supplies a color resource id, which is resolved here through Resources.
      view.setBackgroundColor(resources.getColor(VirtualCurrencyTierInfo.getBgColor(level)));
      if (vca != null && vca.isAccountSet()) {
        tierPref.setSummary(
          resources.getString(R.string.my_vc_account_tier_label)
            + ByteSymbols.SPACE_STRING
            + resources.getString(VirtualCurrencyTierInfo.getLevelName(level))
        );
      }
    }
  }


  private void addMoreAboutPref(final PreferenceFragment pf) {
    Context context = pf.getActivity();
    Preference moreAboutVCPref = new Preference(context);
    moreAboutVCPref.setTitle(context.getResources().getString(R.string.virtualCurrencyAccountAbout_title));
    moreAboutVCPref.setSummary(getString(R.string.virtualCurrencyAccountAbout_summary));
    // Returns true, so the click counts as handled once the URL is opened.
    moreAboutVCPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        UtilsIntent.openURL(getActivity(), URLS.Torvavik.DatezoneMobiAddresses.MORE_ABOUT_VCURRENCY_URL);
        return true;
      }
    });
    PreferenceScreen screen = pf.getPreferenceScreen();
    screen.addPreference(moreAboutVCPref);
  }

  /**
   * Refreshes the summaries of the three XML rows from their stored content, with a default text
   * for each. The password row also gets a second text.
   */
  private void updateDataSummary(PreferenceFragment pf, Resources resources) {
    // login
    PreferenceSummaries.updatePrefSummaryWithContent(
      findPreference(resources.getString(R.string.virtualCurrencyAccountUserLogin_key)),
      resources.getString(R.string.virtualCurrencyAccountUserLogin_summary));
    // password
    PreferenceSummaries.updatePrefSummaryWithContent(
      findPreference(resources.getString(R.string.virtualCurrencyAccountUserPassword_key)),
      resources.getString(R.string.virtualCurrencyAccountUserPassword_summary),
      resources.getString(R.string.virtualCurrencyAccountUserPassword_summary_isSet));
    // datezone domain
    PreferenceSummaries.updatePrefSummaryWithContent(
      findPreference(resources.getString(R.string.virtualCurrencyAccountUserDomain_key)),
      resources.getString(R.string.virtualCurrencyAccountUserDomain_summary));

  }

  /**
   * Holds the account read lock while all four values are read, so they come from one state of the
   * account. The finally block releases the lock even if a lookup or cast throws. Each value is
   * committed synchronously through the row's own editor.
   */
  private void setCurrentUserData(User2 user, PreferenceFragment pf) {
    Resources resources = pf.getResources();
    Account vca = user.getVirtualCurrencyAccount();
    vca.getLock().lockForRead();
    try {
      String userNameKey = resources.getString(R.string.virtualCurrencyAccountUserLogin_key);
      Preference prefPara = pf.findPreference(userNameKey);
      if (prefPara != null) {
        prefPara.
          getEditor().
          putString(userNameKey, vca.getUserName()).commit();
      }
      String userPasswordKey = resources.getString(R.string.virtualCurrencyAccountUserPassword_key);
      prefPara = pf.findPreference(userPasswordKey);
      if (prefPara != null) {
        prefPara.
          getEditor().
          putString(userPasswordKey, vca.getUserPassword()).commit();
      }
      String userDomainKey = resources.getString(R.string.virtualCurrencyAccountUserDomain_key);
      prefPara = pf.findPreference(userDomainKey);
      if (prefPara != null) {
        prefPara.
          getEditor().
          putString(userDomainKey, vca.getAccountDomainWithVersion()).commit();
      }
      String userTierKey = resources.getString(R.string.virtualCurrencyAccountUserTier_key);
      // The tier key must map to a ViewHoldablePreference here, because the result is cast without
      // a type check.
      ViewHoldablePreference holdablePreference = (ViewHoldablePreference)
        pf.findPreference(userTierKey);
      if (holdablePreference != null) {
        holdablePreference.
          getEditor().
          putString(userTierKey, String.valueOf(vca.getLevel())).commit();
      }
    } finally {
      vca.getLock().releaseReadLock();
    }
  }

  @Override
  public void onGuardResumeSuccess() {
    super.onGuardResumeSuccess();
    AppConfig settings = getSettings();
    if (settings != null) {
      // This binding is paired with the unbinding in onGuardPauseSuccess, so changes only arrive
      // while the fragment is resumed. The null check covers a missing settings object.
      settings.bindCurrentListener(this.getPreferenceManager(), this);
    }
  }

  @Override
  public void onGuardPauseSuccess() {
    super.onGuardPauseSuccess();
    AppConfig settings = getSettings();
    if (settings != null) {
      settings.unBindCurrentListener(this.getPreferenceManager());
    }
  }

  /**
   * A click without stored login and password only shows a hint in the summary. Otherwise the row
   * is disabled and shows a wait text until onVirtualData re-enables it, which stops repeated
   * requests while one is running.
   */
  private Preference addCheckCurrencyBalance(final VirtualCurrencyAccountPreferenceFragment ps) {
    final PreferenceScreen screen = ps.getPreferenceScreen();
    Context context = screen.getContext();
    Preference getBalancePreference = new Preference(context);
    // key
    String key = context.getResources().getString(R.string.virtualCurrencyAccountUserBalance_key);
    getBalancePreference.setKey(key);
    getBalancePreference.setEnabled(true);
    getBalancePreference.setTitle(getString(R.string.virtual_aaccount_balance_set_first_data_title));
    screen.addPreference(getBalancePreference);
    getBalancePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(final Preference preference) {
        if (!ps.isUserDataSet()) {
          preference.setSummary(
            preference.getContext().getResources().getString(R.string.virtual_aaccount_balance_set_first_data_summary)
          );
        } else { // get from network
          preference.setEnabled(false);
          preference.setSummary(R.string.please_wait_fetching_data);
          tryGetVirtualAccountBalance(ps);
        }
        return true;
      }
    });
    return getBalancePreference;
  }

  private void tryGetVirtualAccountBalance(VirtualCurrencyAccountPreferenceFragment ps) {
    Resources resources = ps.getActivity().getResources();
    String prefKeyBalanceToChange = resources.getString(R.string.virtualCurrencyAccountUserBalance_key);
    Account vca = ps.getCurrentUser().getVirtualCurrencyAccount();
    String tierPrefKey = resources.getString(R.string.virtualCurrencyAccountUserTier_key);
    // The key order matters because onVirtualData reads them by position: index 0 is the balance
    // row and index 1 is the tier row.
    VirtualCurrencyAccountUser virtualCurrencyAccountUser = new VirtualCurrencyAccountUser(vca, new String[]{prefKeyBalanceToChange,tierPrefKey});
    final String query = virtualCurrencyAccountUser.getQuery("gab");
    // This fragment is the callback, and the account copy travels as the request state that comes
    // back in onRawResponseSerializable.
    Runnable getBalanceRunnable = new GetRawSerializableResponse<>(this, virtualCurrencyAccountUser, URLS.Torvavik.ClientServiceAddresses.GET_VACCOUNT_DATA_URL, query);
    getExecutorProcessor().execute(getBalanceRunnable);
  }

  /**
   * Checks only that the keys are present, not their content. onSharedPreferenceChanged removes a
   * key whose value was cleared, so an emptied field counts as unset here.
   */
  private boolean isUserDataSet() {
    SharedPreferences sp = getPreferenceManager().getSharedPreferences();
    Resources resources = getActivity().getResources();
    return sp.contains(resources.getString(R.string.virtualCurrencyAccountUserLogin_key)) &&
      sp.contains(resources.getString(R.string.virtualCurrencyAccountUserPassword_key));
  }

  @Override
  public void onRawResponseSerializable(int requestCode, HttpRawResponse rawResponse, Serializable serializable) {
    HashMap<String, String> map = JsonMap.tryGetFromHttpRawResponse(rawResponse);
    // These defaults are used whenever no amount and tier are read: a fixed fallback message and
    // tier "-1".
    String bal = "Wystąpił nieoczekiwany błąd spróbuj ponownie lub skontaktuj się z wydawcą aplikacji.",
      tier = "-1";
    if (map != null) {
      boolean isComplex = UtilsJSON.hasComplexField(map, "result");
      String resultValue = map.get("result");
      // An explicit "error" result becomes a LocalizedException whose text, resolved against the
      // activity resources if attached, replaces the balance text before onError reports it.
      if (resultValue != null && resultValue.equals("error")) {
        LocalizedException le = new LocalizedException(map);
        Resources resources = getActivity() != null ? getActivity().getResources() : null;
        bal = le.getMessage(resources);
        onError(requestCode, serializable, le);
      } else if (isComplex) {
        bal = map.get(UtilsJSON.concatAsComplexKey("result", "amount"));
        tier = map.get(UtilsJSON.concatAsComplexKey("result", "atier"));
      }
    } else {
      onError(requestCode,serializable, new ResponseException("map null in: " + StackTraceInfo.getCurrentMethodName()));
    }
    // Runs on every path, including errors, so the balance row is always re-enabled and the tier
    // always written.
    onVirtualData(requestCode, bal, tier, (VirtualCurrencyAccountUser) serializable);
  }

  /**
   * The level is set from the tier string and saved under the current user's lock, not the account
   * lock used elsewhere. The depth returned by the upgrade is handed back so the lock returns to
   * its earlier state. The rows are then updated through the keys carried by the request copy.
   */
  private void onVirtualData(int action, String balance, String tier, VirtualCurrencyAccountUser user) {
    int depth = getCurrentUser().getLock().upgradeToWriteLock();
    try {
      // add to current user
      Account acc = getCurrentUser().getVirtualCurrencyAccount();
      acc.setLevel(tier);
      acc.update(getSessionManager().getUserSet());
    } finally {
      getCurrentUser().getLock().downgradeToReadLock(depth);
    }
    String prefKeyToChange = user.getPreferenceKey()[0];
    Preference preference = findPreference(prefKeyToChange);
    if (preference != null) {
      preference.setSummary(balance);
      preference.setEnabled(true);
    }
    String prefKeyToChange2 = user.getPreferenceKey()[1];
    Preference preference2 = findPreference(prefKeyToChange2);
    // The tier row is recolored only when it is a ViewHoldablePreference. setTierData then skips
    // it if its view is not bound.
    if (preference2 != null && ViewHoldablePreference.class.isAssignableFrom(preference2.getClass())) {
      ViewHoldablePreference viewHoldablePreference = (ViewHoldablePreference) preference2;
      setTierData(viewHoldablePreference, viewHoldablePreference.getCurrentView(), this);
    }
  }

  @Override
  public void onError(int requestCode, Serializable state, Exception e) {
    Resources resources = getActivity() != null ? getActivity().getResources() : null;
    // Records the exception in the system message list. Resources are null when the fragment is
    // detached.
    MessageManager.system.addNewFromException(27, resources, e);
    // get internal error handler
    InformHandler informHandler = new InformHandler(getActivity());
    Message msg = new Message();
    msg.what = 27;
    msg.obj = new LinerListener() {
      @Override
      public String onLinerShow(Liner liner) {
        return liner.getView().getContext().getResources().getString(R.string.OK);
      }

      @Override
      public boolean onLinerClick(Liner liner) {
        return true;
      }

      @Override
      public void onErrorFromHandler(MessageManager.DefaultMessage message) {
      }
    };
    // handleMessage is called directly, not posted, so the handler runs on the calling thread. The
    // listener labels the message with OK and reports a click as handled.
    informHandler.handleMessage(msg);
  }

  @Override
  public Context getRRContext() {
    return getActivity();
  }

  @Override
  public String getCookies() {
    return null;
  }

  @Override
  public PriorityExecutor getExecutorProcessor() {
    // The executor is looked up from the activity context on each call.
    return PoolApp.pEx(getRRContext());
  }

  /**
   * called when a preference (login, password or domain) changes
   *
   * @param sharedPreferences modified
   * @param key               changed
   */
  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // Resources stay null when the fragment is detached. In that case every is*Pref check returns
    // false and only the summary is refreshed.
    Resources resources = null;
    if (getActivity() != null) {
      resources = getActivity().getResources();
    }
    User2 user = getCurrentUser();
    Account vca = user.getVirtualCurrencyAccount();
    // All account fields are changed under the account's write lock. The depth from the upgrade is
    // restored in finally.
    int lockDepth = vca.getLock().upgradeToWriteLock();
    try {
      // get preference updated
      String value = sharedPreferences.getString(key, ByteSymbols.EMPTY);
      boolean isPass = isPasswordPref(sharedPreferences, key, resources);
      if (isPass) {
        vca.setPassword(value);
      }
      boolean isName = isUserNamePref(sharedPreferences, key, resources);
      if (isName) {
        vca.setUserName(value);
      }
      boolean isDomain = isDomainPref(sharedPreferences, key, resources);
      if (isDomain) {
        // The parsed array holds the domain at index 0 and the version at index 1.
        String[] domain = VirtualCurrencyAccount.parseDomainName(value);
        vca.setAccountDomain(domain[0]);
        vca.setAccountDomainVersion(domain[1]);
      }
      if (isName || isPass||isDomain) {
        // A cleared field is removed from the file rather than kept as an empty string, which is
        // what isUserDataSet relies on.
        if (value.equals(ByteSymbols.EMPTY)) {
          sharedPreferences.edit().remove(key).commit();
        }
        vca.update(getSessionManager().getUserSet());
      }
      PreferenceSummaries.updatePrefSummaryWithContent(findPreference(key));
    } catch (Exception e) {
      // Failures are logged and not rethrown, so a bad edit leaves the account partly updated but
      // the lock still restored.
      getLogger().warn("{} cant parse preference changes: {}", getClass().getSimpleName(), e.getMessage());
    } finally {
      vca.getLock().downgradeToReadLock(lockDepth);
    }
  }

  private boolean isDomainPref(SharedPreferences sharedPreferences, String key, Resources resources) {
    // Each matcher returns false when resources or key is null.
    return resources != null && key != null && key.equals(resources.getString(R.string.virtualCurrencyAccountUserDomain_key));
  }

  private boolean isPasswordPref(SharedPreferences sharedPreferences, String key, Resources resources) {
    return resources != null && key != null && key.equals(resources.getString(R.string.virtualCurrencyAccountUserPassword_key));
  }

  private boolean isUserNamePref(SharedPreferences sharedPreferences, String key, Resources resources) {
    return resources != null && key != null && key.equals(resources.getString(R.string.virtualCurrencyAccountUserLogin_key));
  }

  private boolean isUserTierPref(SharedPreferences sharedPreferences, String key, Resources resources) {
    return key != null && key.equals(resources.getString(R.string.virtualCurrencyAccountUserTier_key));
  }
}
