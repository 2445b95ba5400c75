package pl.torvavik.projects.android.datezone.uncleaned.utils;

/**
 * One case of a {@link CaseSwitch}: the command run when its case is chosen.
 *
 * @param <T> what the command returns
 */
public interface CaseCommand<T> {

    T execute();
}
