/*
 * Extends the stored account type with the preference keys whose rows should change once a
 * response for this request arrives. An instance is built from a live account and sent through a
 * network request as its state object. getQuery turns the account fields into a URL query for one
 * account action. update and mapFromExistingAccountPreserveRest are overridden with empty bodies.
 */
package pl.torvavik.os.android.preferences.fragments;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.os.client.Account;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;
import pl.torvavik.projects.android.datezone.dao.usr.IUserSet;
import pl.torvavik.projects.android.datezone.dao.usr.Period;
import pl.torvavik.projects.android.datezone.dao.usr.VirtualCurrencyAccount;
import pl.torvavik.projects.android.datezone.network.URLS;

public class VirtualCurrencyAccountUser extends VirtualCurrencyAccount implements Serializable {
    /**
     * Keys are kept as given, without a copy. The fragment passes two keys, balance first and tier
     * second.
     */
    private final String[] _prefKeySummaryToChange;

    public VirtualCurrencyAccountUser(String userLogin, String userPasswordHash,String[] prefKeySummaryToChange) {
      super(userLogin, userPasswordHash);
      _prefKeySummaryToChange = prefKeySummaryToChange;
    }

    public VirtualCurrencyAccountUser(Account useraccount,String[] prefKeySummaryToChange) {
      super((IContainer) useraccount);
      _prefKeySummaryToChange = prefKeySummaryToChange;
    }

  public String getQuery(@URLS.Torvavik.Actions.VirtualCurrencyAccountActions String forAction) {
    // Uses a period of 7 when none is given.
    return getQuery(forAction,7);
    }
    public String getQuery(@URLS.Torvavik.Actions.VirtualCurrencyAccountActions String forAction, @Period int period) {
      // Login, password, domain and domain version are percent-encoded by encodeValue before
      // pairing. The action and period are passed as they are.
      return UtilsHttp.joinPairs(
        UtilsHttp.getPairUnEncoded("action", forAction),
        UtilsHttp.getPairUnEncoded("user_login", encodeValue(getUserName())),
        UtilsHttp.getPairUnEncoded("password", encodeValue(getUserPassword())),
        UtilsHttp.getPairUnEncoded("domain", encodeValue(getAccountDomain())),
        UtilsHttp.getPairUnEncoded("dv", encodeValue(getAccountDomainVersion())),
        UtilsHttp.getPairUnEncoded("period_days", "ptd"),
        UtilsHttp.getPairUnEncoded("period", String.valueOf(period))
      );
    }

    /**
     * A null value passes through as null. UTF-8 is a charset every Java platform must support, so
     * the exception branch should not be reached in practice.
     */
    private static String encodeValue(String value) {
      if (value == null) {
        return null;
      }
      try {
        return URLEncoder.encode(value, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        throw new IllegalStateException(e);
      }
    }

    public String[] getPreferenceKey() {
      return _prefKeySummaryToChange;
    }

    public static VirtualCurrencyAccountUser fromVirtualCurrencyAccount(Account virtualCurrencyAccount,String[] prefKeySummaryToChange) {
      return  new VirtualCurrencyAccountUser(virtualCurrencyAccount,prefKeySummaryToChange);
    }

    @Override
    public void mapFromExistingAccountPreserveRest(Account userVirtualCurrencyAccount) {
    }

  @Override
  public void update(IUserSet userSet) {
  }
}
