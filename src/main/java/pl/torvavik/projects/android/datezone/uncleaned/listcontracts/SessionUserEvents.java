/*
 * Groups user state constants with two listener contracts. One listener covers plain user
 * transitions; the other also passes the component concerned and the active or focused component.
 * Both extend UserStates, so implementers can use the state codes without qualifying them.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listcontracts;

import android.content.ComponentName;

import pl.torvavik.os.client.User2;

public interface SessionUserEvents {

    /** @noinspection WeakerAccess*/
    interface UserStates<U> {

        /**
         * ABORTED, UNKNOWN and NONE are negative, while LEVEL_1 to LEVEL_5 run from 1 to 5.
         */
        int ABORTED=-2;
        int UNKNOWN=-99;
        int NONE=-1;
        int LEVEL_1=1;
        int LEVEL_2=2;
        int LEVEL_3=3;
        int LEVEL_4=4;
        int LEVEL_5=5;
    }

    /** @noinspection unused*/
    interface UserStateListener<U extends User2> extends UserStates<U> {

        void onUserLoggedIn(U user);

        void onUserPaused(U user);

        void onUserLogOut(U user);

        void onUserResumed(U user);
    }

    /**
     * listener for the user activity in components
     * @param <U> user extends User2
     */
    interface ComponentUserListener<U extends User2> extends UserStates<U> {

        void onUserLoggedIn(U user, ComponentName cmp, ComponentName activeCmp);

        void onUserLeave(U user, ComponentName cmp, ComponentName activeCmp);

        void onUserEnter(U user, ComponentName cmp, ComponentName activeCmp);

        /**
         * Pause, logout and resume name their components enteredComponent and focusedComponent,
         * while the other three use cmp and activeCmp.
         */
        void onUserPaused(U user, ComponentName enteredComponent, ComponentName focusedComponent);

        void onUserLogOut(U user, ComponentName enteredComponent, ComponentName focusedComponent);

        void onUserResumed(U user, ComponentName enteredComponent, ComponentName focusedComponent);
    }


    /**
     * ACTIVE and INACTIVE belong to the outer interface, not to UserStates. INVALID_ID shares the
     * value -1 with UserStates.NONE, so the two must not share one field.
     */
    int ACTIVE=1;

    int INACTIVE=2;

    int INVALID_ID=-1;
}
