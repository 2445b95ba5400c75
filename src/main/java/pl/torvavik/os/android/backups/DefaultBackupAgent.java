/*
 * Backup agent whose two callbacks only log their own method name at debug level. onBackup writes
 * nothing to the backup data or the new state, and onRestore reads nothing, so no app data is
 * saved or restored through it.
 */
package pl.torvavik.os.android.backups;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;

import ch.qos.logback.classic.Logger;

import java.io.IOException;

import pl.torvavik.base.common.logging.core.RootLogger;

public class DefaultBackupAgent extends BackupAgent {

    private static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
        getRootLogger().debug("{}:onBackup(ParcelFileDescriptor, BackupDataOutput, ParcelFileDescriptor)", getClass().getName());
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
        getRootLogger().debug("{}:onRestore(BackupDataInput, int, ParcelFileDescriptor)", getClass().getName());
    }
}
