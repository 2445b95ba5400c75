package pl.torvavik.os.android.firebase;

/**
 * A container of the app's Firebase app creators, looked up by type: "common", "user" or "default".
 */
public interface IFirebaseApp {
    IFirebaseAppCreator get(String type);
}
