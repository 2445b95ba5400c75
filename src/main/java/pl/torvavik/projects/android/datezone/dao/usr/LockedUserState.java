/*
 * Tracks a timed lockout. setLockOut stores a duration and a reason and restarts a StreamTimer.
 * Later queries subtract the timer's elapsed time from that duration to decide whether the user is
 * still locked and how much time remains.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

import pl.torvavik.projects.android.datezone.uncleaned.utils.StreamTimer;

@SuppressWarnings("WeakerAccess")
public class LockedUserState {

    private StreamTimer _lockOutTimer = new StreamTimer();
    private long _lockOutTime;
    private String _lockoutReason;

    public void setLockOut(boolean isLocked, String lockoutReason, long leftLockOutTime) {
        // An unlock stores zero, so the remaining time can no longer be positive.
        _lockOutTime = isLocked ? leftLockOutTime : 0;
        _lockoutReason = lockoutReason;
        _lockOutTimer.start();
    }

    public boolean isUserLocked() {
        return getRemainingTime() > 0;
    }

    private long getRemainingTime() {
        long res = 0;
        try {
            // The stored time is scaled by 1000 against the timer reading. For example, 120 with
            // 30500 elapsed gives (120000 - 30500) / 1000 = 89.
            res = (_lockOutTime *1000 - _lockOutTimer.getDuration()) / 1000;
        } catch (InstantiationException e) {
            if(_lockOutTime!=0) { }
        }
        return res;
    }

    private String getProfileLockoutReason() {
        return _lockoutReason;
    }

    public String getLockoutMessageWithRemainingTime() {
        String resultString;
        resultString = getProfileLockoutReason();
        // The reason text from "dni" onward is replaced by the whole minutes left. For example,
        // "Blocked for dni" with 5400 remaining becomes "Blocked for 90 minut.".
        if(resultString.contains("dni")){
            resultString = resultString.substring(0,resultString.indexOf("dni"));
            long remainingTime = getRemainingTime();
            resultString += remainingTime / 60 + " minut.";
        }
        return resultString;
    }
}
