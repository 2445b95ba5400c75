/*
 * A process-wide SQLite database for the app, built on DatabaseManager. getInstance creates the
 * single object on first use and opens the database through initializeDb. getDbInstance then
 * returns that open handle and throws if the database was never opened. onCreate builds the
 * schema: the APP table first, then the user, messaging, notification and account tables. Both
 * onUpgrade and recreateDb drop every table and run onCreate again, so stored rows are discarded
 * rather than migrated. Debug logging only happens when strict debug is enabled in RootLogger.
 */
package pl.torvavik.projects.android.datezone.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.android.database.DatabaseManager;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;

public class AppDatabase extends DatabaseManager {


    private static final String DB_NAME = "app.db";
    /**
     * Passed with the name to the DatabaseManager constructor. Because onUpgrade rebuilds
     * everything, an upgrade triggered by a change to this value wipes all stored data.
     */
    private static final int DB_VERSION = 109;
    /**
     * Set on the first getInstance call. Only the Context from that call is used; later contexts
     * are ignored.
     */
    private static AppDatabase instance;

    /**
     * The open handle, assigned once by initializeDb from open(). getDbInstance refuses to work
     * while it is null.
     */
    private SQLiteDatabase database;

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    protected static boolean isStrictDebugEnabled() {
        return RootLogger.get().isStrictDebugEnabled();
    }

    protected static String getDbName() {
        return DB_NAME;
    }

    protected static int getDbVersion() {
        return DB_VERSION;
    }

    /**
     * The first call constructs and opens the database. Every later call returns the same object
     * regardless of the context argument.
     */
    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AppDatabase(context, getDbName(), getDbVersion());
            instance.initializeDb();
        }
        return instance;
    }

    /**
     * getInstance always calls initializeDb, so this only throws if open() gave null.
     */
    public SQLiteDatabase getDbInstance() {
        if (isStrictDebugEnabled()) {
            getLogger().debug(StackTraceInfo.getCurrentClassName() +
                    ":getDbInstance() getting DATABASE instance...");
        }
        if (database == null) {
            throw new IllegalStateException(StackTraceInfo.getCurrentClassName() +
                    " is not initialized, call initializeDb(..) method first.");
        }
        return database;
    }

    /**
     * Drops and recreates every table on the open handle, so all rows in every table are lost.
     */
    public void recreateDb() {
        SQLiteDatabase db = getDbInstance();
        rebuildDatabase(db);
    }

    /**
     * Returns true if a handle already existed and false if it opened one now. getInstance ignores
     * the result.
     */
    private boolean initializeDb() {
        boolean wasInitialized;
        if (database != null) {
            if (isStrictDebugEnabled()) {
                getLogger().debug("AppDatabaseManager:database is already initialized ...");
            }
            wasInitialized = true;
        } else {
            if (isStrictDebugEnabled()) {
                getLogger().debug("AppDatabaseManager:initializing new database instance...");
            }
            wasInitialized = false;
            database = open();
        }
        return wasInitialized;
    }

    /**
     * Private, so objects are only obtained through getInstance.
     */
    private AppDatabase(Context context,
                        String name,
                        int version) {
        super(context, name, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createAppTables(db);
        createUserTables(db);
    }

    private void createUserTables(SQLiteDatabase db) {
        // A null db makes this a no-op, so no tables are created.
        if (db != null) {
            db.execSQL("CREATE TABLE USERS(" +
                    "user_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "user_login VARCHAR NOT NULL," +
                    "user_password VARCHAR NOT NULL," +
                    "user_auto_login BOOLEAN NOT NULL," +
                    "fa_enabled BOOLEAN NOT NULL," +
                    "user_email VARCHAR," +
                    "user_last_login_date DATETIME DEFAULT '00.00.2000 00:00'," +
                    "user_last_lockout_date DATETIME DEFAULT '00.00.2000 00:00'," +
                    "user_gender INTEGER," +
                    "user_show_intro BOOLEAN NOT NULL," +
                    "user_show_avatar INTEGER NOT NULL," +
                    "sync_mail_max_page INTEGER NOT NULL," +
                    "user_cookie_string VARCHAR," +
                    "unique(user_login));");


            // The six-column unique constraint makes an insert that repeats all of user_id,
            // conversation, sender, recipient, text and timestamp violate the constraint.
            db.execSQL("CREATE TABLE MESSAGES(" +
                    "message_id INTEGER PRIMARY KEY," +
                    "user_id INTEGER NOT NULL," +
                    "message_conversationId VARCHAR NOT NULL," +
                    "message_from VARCHAR NOT NULL," +
                    "message_to VARCHAR NOT NULL," +
                    "message_text VARCHAR NULL," +
                    "message_timestamp LONG NOT NULL," +
                    "message_avatar_pic_id VARCHAR NOT NULL," +
                    "message_avatar_pic_id_to VARCHAR NOT NULL," +
                    "unique(user_id,message_conversationId,message_from,message_to,message_text,message_timestamp));");

            db.execSQL("CREATE TABLE ATTACHMENTS(" +
                    "attachment_id INTEGER PRIMARY KEY," +
                    "message_id LONG NOT NULL," +
                    "attachment_content_before_small VARCHAR NOT NULL," +
                    "attachment_content_after_small VARCHAR NOT NULL);");
            db.execSQL("CREATE TABLE CONVERSATIONS(" +
                    "user_id INTEGER NOT NULL," +
                    "conversation_timestamp VARCHAR NOT NULL," +
                    "conversation_id VARCHAR NOT NULL," +
                    "conversation_last_message VARCHAR NOT NULL);");

            // The unique constraint limits this table to one notification row per user_id.
            db.execSQL("CREATE TABLE NotificationsDataTable(" +
                    "user_id INTEGER NOT NULL," +
                    "data BLOB," +
                    "state INTEGER NOT NULL," +
                    "unique(user_id));");

            // The unique constraint allows one account row per user_id. The level and ads columns
            // default to 0 when they are not supplied.
            db.execSQL("CREATE TABLE VIRTUAL_CURRENCY_USER_ACCOUNTS(" +
                    "user_id INTEGER NOT NULL," +
                    "user_login VARCHAR NULL," +
                    "user_password VARCHAR NULL," +
                    "user_email VARCHAR NULL," +
                    "user_domain VARCHAR NULL," +
                    "user_domain_version VARCHAR NULL," +
                    "user_level INTEGER DEFAULT 0," +
                    "user_ads_disabling INTEGER DEFAULT 0," +
                    "user_ads_force_with_valid_packet INTEGER DEFAULT 0," +
                    "unique(user_id));");

        }
    }

    private void createAppTables(SQLiteDatabase db) {
        if (db != null) {
            db.execSQL("CREATE TABLE APP(" +
                    "field_id INTEGER PRIMARY KEY," +
                    "field_name VARCHAR NOT NULL," +
                    "field_value VARCHAR NULL);");
        }
    }

    /**
     * Version numbers are ignored, and any upgrade performs a full rebuild.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        rebuildDatabase(db);
    }

    private void rebuildDatabase(SQLiteDatabase db) {
        dropAllTables(db);
        onCreate(db);
    }

    /**
     * Every drop uses IF EXISTS, so the rebuild also works when some tables are missing. The order
     * mirrors onCreate.
     */
    private void dropAllTables(SQLiteDatabase db) {
        dropAppTables(db);
        dropUserTables(db);
    }

    private void dropAppTables(SQLiteDatabase db) {
        if (db != null) {
            db.execSQL("DROP TABLE IF EXISTS APP");
        }
    }

    private void dropUserTables(SQLiteDatabase db) {
        if (db != null) {
            db.execSQL("DROP TABLE IF EXISTS USERS");
            db.execSQL("DROP TABLE IF EXISTS MESSAGES");
            db.execSQL("DROP TABLE IF EXISTS ATTACHMENTS");
            db.execSQL("DROP TABLE IF EXISTS CONVERSATIONS");
            db.execSQL("DROP TABLE IF EXISTS NotificationsDataTable");
            db.execSQL("DROP TABLE IF EXISTS VIRTUAL_CURRENCY_USER_ACCOUNTS");

        }
    }


}
