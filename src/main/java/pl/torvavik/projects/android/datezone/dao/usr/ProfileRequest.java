/*
 * A Request whose equality also requires the same subtype, on top of the base checks of type,
 * remains mode, cancel flag and identical live caller.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

import pl.torvavik.os.client.User2;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.RecallListener;

public class ProfileRequest<U extends User2> extends Request<U> {


    public ProfileRequest(RecallListener<Request, U> caller, int profileRequestType, RequestCallable.RemainsType remains) {
        super(caller, profileRequestType, remains);
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        // This is computed before the identity test, so it runs even when o is this.
        boolean superEquals = super.equals(o);
        if (this != o) {
            if (!(o instanceof Request)) {
                result = false;
            } else {
                Request<U> that = (Request<U>) o;
                // Two requests that differ only in subtype, say 3 and 5, are unequal here.
                if (!superEquals || that.getOriginalRequestSubType() != getOriginalRequestSubType()) {
                    result = false;
                }
            }
        }
        return result;
    }
}
