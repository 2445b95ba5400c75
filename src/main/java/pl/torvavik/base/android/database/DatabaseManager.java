/*
 * Shares one SQLiteOpenHelper per absolute database file path across all DatabaseManager
 * instances, and counts how many of them hold a connection. The constructor looks up or creates
 * the helper under a static lock, opens the writable database and adds a connection. close removes
 * that connection and closes the database only when the shared count reaches zero. open adds the
 * connection back and reopens the database if needed. Helper callbacks are forwarded to the
 * subclass's schema hooks.
 */
package pl.torvavik.base.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class DatabaseManager {

  /**
   * Keyed by absolute file path, so managers naming the same file reuse one helper and its
   * counter; entries are never removed.
   */
  private static final ConcurrentHashMap<String, OpenHelper> openHelpers = new ConcurrentHashMap<>();

  /**
   * Static, so it serializes helper lookup, opening and closing across every manager instance.
   */
  private static final Object lock = new Object();
  private OpenHelper helper;

  private SQLiteDatabase database;

  private Context appContext;

  /**
   * Whether this instance is counted in the helper's counter; stops repeated close or open calls
   * from changing the count more than once.
   */
  private boolean connectionOpened;

  public DatabaseManager(Context context, String dbName, int version) {
    String dbPath = context.getApplicationContext().getDatabasePath(dbName).getAbsolutePath();
    synchronized (lock) {
      this.helper = openHelpers.get(dbPath);
      if (this.helper == null) {
        // The helper keeps the manager that created it, so for a shared path the schema callbacks
        // reach that first manager only.
        this.helper = new OpenHelper(context, dbName, version, this);
        openHelpers.put(dbPath, this.helper);
      }

      this.database = helper.getWritableDatabase();
      this.helper.addConnection();
    }
    appContext = context.getApplicationContext();
    connectionOpened = true;
  }

  @Deprecated
  public SQLiteDatabase getDb() {
    return null;
  }

  public boolean isOpen() {
    return (this.database != null && this.database.isOpen());
  }

  /**
   *  close  connection to db
   */
  public boolean close() {
    if (connectionOpened) {
      this.helper.removeConnection();
      connectionOpened = false;
    }
    // Example: two managers on one path give a count of 2; the first close drops it to 1 and
    // returns false with the database open, the second drops it to 0 and closes it.
    int count = this.helper.getCounter();
    if (count == 0 && this.database != null) {
        synchronized (lock) {
          // Ends an unfinished transaction before closing; unless it was marked successful, SQLite
          // rolls it back.
          if (this.database.inTransaction()) {
            this.database.endTransaction();
          }
          if (this.database.isOpen()) {
            this.database.close();
          }
          database = null;
        }
    }
    return count == 0;
  }

  /**
   * open connection
   */
  public SQLiteDatabase open() {
    if (!connectionOpened) {
      this.helper.addConnection();
    }

    // Reopens when close nulled this reference or another manager on the same path closed the
    // shared database.
    if (this.database == null || !this.database.isOpen()) {
      synchronized (lock) {
          this.database = this.helper.getWritableDatabase();
      }
    }
    connectionOpened = true;
    return this.database;
  }

  private static class OpenHelper extends SQLiteOpenHelper {

    DatabaseManager manager;
    private AtomicInteger connectionCount = new AtomicInteger(0);
    /**
     * @param context context used to open the database.
     * @param name    database name (null in memory).
     * @param version database version.
     * @param dbm     database manager.
     */
    public OpenHelper(Context context, String name, int version, DatabaseManager dbm) {
      super(context, name, null, version);
      this.manager = dbm;
    }

    public void addConnection() {
      connectionCount.incrementAndGet();
    }

    public void removeConnection() {
      connectionCount.decrementAndGet();
    }

    public int getCounter() {
      return connectionCount.get();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
      manager.onCreate(db);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      manager.onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
      manager.onOpen(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      manager.onDowngrade(db, oldVersion, newVersion);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
      manager.onConfigure(db);
    }
  }

  public abstract void onCreate(SQLiteDatabase db);

  public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

  public void onOpen(SQLiteDatabase db) {
  }

  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  public void onConfigure(SQLiteDatabase db) {

  }

}
