package pl.torvavik.base.android.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import pl.torvavik.base.android.receivers.BaseActivityReceiver;
import pl.torvavik.base.common.utils.StackTraceInfo;

/**
 * Activity that registers a finish receiver under a code, so all activities registered with the
 * same code can be closed by one broadcast (e.g. on logout or app close).
 * <p>
 * Started with the extras of UtilsIntent.addFinishableActivityRegisterReceiverCode it registers
 * itself on create. The schedule status tracks a requested close: -1 kill requested (the activity
 * finishes), -2 finishing pending, -3 finished by the receiver.
 */
public abstract class RegistrableActivity extends AppBaseActivity {

    public static final String REGISTER_RECEIVER_ON_CREATE_KEY = "registerReceiverOnCreateKey";
    public static final String REGISTER_RECEIVER_ON_CREATE_CODE_KEY = "registerReceiverOnCreateCodeKey";

    public static final int SCHEDULE_STATUS_NONE = 0;
    public static final int SCHEDULE_STATUS_KILL = -1;
    public static final int SCHEDULE_STATUS_PENDING = -2;
    public static final int SCHEDULE_STATUS_FINISHED = -3;

    private BaseActivityReceiver _baseActivityReceiver;

    private int _scheduleStatus = SCHEDULE_STATUS_NONE;

    private boolean _movedToBack;

    /**
     * Registration code of the activity for an asker: the code its finish receiver holds when the
     * activity is a RegistrableActivity, otherwise {@link BaseActivityReceiver#REGISTER_CODE_NOT_ALLOWED}.
     *
     * @param activityClass class of the activity asked for
     * @param activity      the activity
     */
    public static int requestToGetActivityRegisteredCode(Class<?> activityClass, Activity activity) {
        if (activity != null && activityClass != null
                && RegistrableActivity.class.isAssignableFrom(activityClass)
                && activityClass.isInstance(activity)) {
            return ((RegistrableActivity) activity).getActivityRegisteredCode();
        }
        return BaseActivityReceiver.REGISTER_CODE_NOT_ALLOWED;
    }

    /**
     * The code is given to this activity itself and to fragments attached to it; any other asker
     * gets {@link BaseActivityReceiver#REGISTER_CODE_NOT_ALLOWED}.
     */
    @Override
    public <A> int requestToGetActivityRegisteredCode(A asker) {
        boolean allowed = asker == this
                || (asker instanceof Fragment && ((Fragment) asker).getActivity() == this);
        return allowed ? getActivityRegisteredCode() : BaseActivityReceiver.REGISTER_CODE_NOT_ALLOWED;
    }

    /**
     * @return the code the finish receiver is registered with, or
     * {@link BaseActivityReceiver#NO_REGISTER_CODE} when it is not registered
     */
    public int getActivityRegisteredCode() {
        BaseActivityReceiver receiver = getBaseActivityReceiver();
        return receiver.isRegistered() ? receiver.getRegistrationCode() : BaseActivityReceiver.NO_REGISTER_CODE;
    }

    public BaseActivityReceiver getBaseActivityReceiver() {
        if (_baseActivityReceiver == null) {
            _baseActivityReceiver = new BaseActivityReceiver(this);
        }
        return _baseActivityReceiver;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra(REGISTER_RECEIVER_ON_CREATE_KEY, false)) {
            int code = intent.getIntExtra(REGISTER_RECEIVER_ON_CREATE_CODE_KEY, BaseActivityReceiver.NO_REGISTER_CODE);
            getLogger().debug("registering finish receiver of {} with code {}", StackTraceInfo.getCurrentClassName(), code);
            getBaseActivityReceiver().tryRegisterWithActivityContext(code);
        }
    }

    @Override
    protected void onDestroy() {
        if (_baseActivityReceiver != null) {
            _baseActivityReceiver.unRegisterWithActivityContext();
        }
        super.onDestroy();
    }

    /**
     * -1 asks the activity to close and finishes it; -2 and -3 are set by the finish receiver.
     */
    public void setScheduleStatus(int scheduleStatus) {
        _scheduleStatus = scheduleStatus;
        if (scheduleStatus == SCHEDULE_STATUS_KILL && !isFinishing()) {
            finish();
        }
    }

    /**
     * @return true when the activity is being closed by its receiver or is finishing
     */
    public boolean isClosing() {
        return (_baseActivityReceiver != null && _baseActivityReceiver.isClosing()) || isFinishing();
    }

    /**
     * @return true when a close was scheduled for the activity
     */
    public boolean isEligibleForClose() {
        return _scheduleStatus != SCHEDULE_STATUS_NONE;
    }

    /**
     * Closes every activity registered with the code, this one too when withSelf.
     */
    public void closeAllSublimeActivities(boolean withSelf, int registrationCode) {
        getBaseActivityReceiver().closeAllActivities(this, withSelf, registrationCode);
    }

    /**
     * Leaves the group of registered activities and finishes.
     */
    public void finishRemove() {
        if (_baseActivityReceiver != null) {
            _baseActivityReceiver.unRegisterWithActivityContext();
        }
        setScheduleStatus(SCHEDULE_STATUS_KILL);
    }

    public boolean isMovedToBack() {
        return _movedToBack;
    }

    public void setMovedToBack(boolean movedToBack) {
        _movedToBack = movedToBack;
    }
}
