package pl.torvavik.projects.android.common.dao.user;

import android.support.annotation.IntDef;

/**
 * The modes a login attempt is made in, each with its page (see WebPartsDelegate.getUrlForMode);
 * the same numbers as WebPartsDelegate.WebPartModes.
 */
public interface LoginModes {

    @IntDef({
            LoginMode.WEB_LOGIN,
            LoginMode.PRE_LOGIN,
            LoginMode.REMIND_PASSWORD,
            LoginMode.LOGIN_PAGE,
            LoginMode.LOGOUT,
            LoginMode.USER_PANEL,
            LoginMode.INDEX
    })
    @interface LoginMode {
        int WEB_LOGIN = WebPartsDelegate.WebPartModes.MODE_FIRST;
        int PRE_LOGIN = WebPartsDelegate.WebPartModes.MODE_SECOND;
        int REMIND_PASSWORD = WebPartsDelegate.WebPartModes.MODE_THIRD;
        int LOGIN_PAGE = WebPartsDelegate.WebPartModes.MODE_FIFTH;
        int LOGOUT = WebPartsDelegate.WebPartModes.MODE_SIXTH;
        int USER_PANEL = WebPartsDelegate.WebPartModes.MODE_SEVENTH;
        int INDEX = WebPartsDelegate.WebPartModes.MODE_NINTH;
    }
}
