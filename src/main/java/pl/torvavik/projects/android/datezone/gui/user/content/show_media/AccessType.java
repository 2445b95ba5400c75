package pl.torvavik.projects.android.datezone.gui.user.content.show_media;

/**
 * Access levels of the action menus of the profile and media screens: the row of the access
 * definitions (ACL_DEF) that decides which menu items a user gets.
 */
public @interface AccessType {
    /**
     * not logged in
     */
    int GUEST = 0;
    /**
     * logged-in user
     */
    int LOGGED = 1;
    /**
     * administrator
     */
    int ADMIN = 2;
}
