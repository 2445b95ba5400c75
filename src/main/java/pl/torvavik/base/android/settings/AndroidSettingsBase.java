/*
 * Settings provider that holds its Android context weakly and gives the application context to the
 * device and application info objects it creates; once the context is gone, those objects get
 * null.
 */
package pl.torvavik.base.android.settings;

import android.content.Context;

import java.lang.ref.WeakReference;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import pl.torvavik.os.device.AndroidDevice;
import pl.torvavik.os.device.DeviceInfo;
import pl.torvavik.os.settings.SafeProvider;
import pl.torvavik.os.settings.AbstractSafeProvider;
import pl.torvavik.os.config.application.ApplicationImpl;
import pl.torvavik.os.config.application.ApplicationInfo;

public class AndroidSettingsBase extends AbstractSafeProvider {

	/**
	 * A WeakReference lets the context be garbage collected, so every read goes through
	 * getContext, which returns null after that.
	 */
	@NonNull
	private final WeakReference<Context> _contextRef;

	@Nullable
	protected Context getContext() {
		return hasContext() ? _contextRef.get() : null;
	}

	protected boolean hasContext() {
		return _contextRef != null && _contextRef.get() != null;
	}

	private AndroidSettingsBase() {
		throw new IllegalStateException("Private Constructor of AndroidSettingsBase!");
	}

	public AndroidSettingsBase(Context context) {
		_contextRef = new WeakReference<>(context);
	}

	@Override
	protected DeviceInfo getNewDevice(SafeProvider iSettingsBase) {
		Context context = getContext();
		// The application context of the stored context is passed on, not the stored context
		// itself.
		return new AndroidDevice(context != null ? context.getApplicationContext() : null);
	}

	@Override
	protected ApplicationInfo getNewApplication(SafeProvider iSettingsBase) {
		Context context = getContext();
		return new ApplicationImpl(context != null ? context.getApplicationContext() : null);
	}

}
