package pl.torvavik.projects.android.datezone.dao.usr;

import java.lang.ref.WeakReference;

import pl.torvavik.base.common.utils.conversions.UtilsInt;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.RecallListener;

public class Request<R>
        extends RequestCallable<R,
        Request,
        RecallListener<Request, R>> {

    private static final int TYPE_SHIFT_VALUE = 0xFF;
    /**
     * Bit width of TYPE_SHIFT_VALUE. This is 8 when leadingZerosInt counts the 24 leading zeros of
     * 0xFF.
     */
    private static final int TYPE_SHIFT_BITS = 32 - new UtilsInt().leadingZerosInt(TYPE_SHIFT_VALUE);
    private int _requestSubtype = Request.NO_SUBTYPE;
    public static final int NO_ID = -666;
    public static final int NO_SUBTYPE = -1;

    /**
     * Requesty identyfikowane po typie
     */
    public Request(RecallListener<Request, R> caller,
                   int requestType, RemainsType remains) {
        super(caller, requestType, remains);
    }

    public boolean hasSubType() {
        return (_requestSubtype != NO_SUBTYPE);
    }

    public Request<R> setRequestSubtype(int requestSubtype) {
        _requestSubtype = requestSubtype;
        return this;
    }

    public int getOriginalRequestSubType() {
        return _requestSubtype;
    }

    public boolean containSubtype(int subType) {
        // With no subtype (-1) the OR is all ones. A rotation leaves that unchanged, so the result
        // is true for any subType.
        int subStrSubtype = (subType | _requestSubtype);
        int circRight = UtilsInt.rotateCircRight(subStrSubtype, (32 - Request.TYPE_SHIFT_BITS));
        return (subStrSubtype == circRight);
    }

    public int getSubOrType() {
        return (_requestSubtype != NO_SUBTYPE) ? _requestSubtype : getRequestType();
    }

    public int getId() {
        return generateId(getRequestType(), getOriginalRequestSubType());
    }

    /**
     * Generuje ID dla danych parametrów
     * @param type    typ
     * @param subType podtyp
     * @return wygenerowane ID dla requesta
     */
    public static int generateId(int type, int subType) {
        // Rotates the type by TYPE_SHIFT_BITS and XORs in the subtype. XOR with NO_SUBTYPE (-1) is
        // a bitwise NOT, so the id then equals generateId(type).
        int circRight = UtilsInt.rotateCircRight(type, Request.TYPE_SHIFT_BITS);
        return circRight ^ subType;
    }

    public static int generateId(int type) {
        int circRight = UtilsInt.rotateCircRight(type, Request.TYPE_SHIFT_BITS);
        return ~circRight;
    }

    /**
     * Zwraca typ komunikatu odzyskany z ID
     * @param id ID requesta
     * @param subType podtyp
     * @return typ
     */
    public static int getTypeFromId(int id, int subType) {
        int unseparated = (id ^ subType);
        // Rotates left, the opposite direction of generateId.
        return UtilsInt.rotateCircLeft(unseparated, Request.TYPE_SHIFT_BITS);
    }

    /**
     * Sprawdza czy id requesta wchodzi w zakres
     * @param requestId id requesta do sprawdzenia
     * @return true - jeśli wchodzi w zakres
     */
    public static boolean inRange(int requestId) {
        // Accepts 0 to 254. TYPE_SHIFT_VALUE itself is excluded.
        return (requestId > -1 && requestId < TYPE_SHIFT_VALUE);
    }

    /**
     * Porównuje odbiorców (referencje i obiekty).
     * Uwaga null zwraca zawsze false !!!
     * @param requestToCheck request do sprawdzenia czy jest przeznaczony
     *                       do tego samego odbiorcy
     */
    public boolean isSameCaller(Request<R> requestToCheck) {
        // False when the argument is null or its caller has been collected. Callers are compared
        // with equals.
        WeakReference<RecallListener<Request, R>> callRef
                = (requestToCheck != null) ? requestToCheck.getCallRef() : null;
        RecallListener<Request, R> requestCaller = (callRef != null) ? callRef.get() : null;
        return (requestCaller != null && requestCaller.equals(getCaller()));
    }

    /**
     * Tworzy nowy request do wskazanego typu mapuje zwrotny request do przekazywanego
     */
    public <T extends RecallListener<Request, T>>
    Request<T>
    asNewRequest(Class<? extends T> forRequestExecute, final IOnCallerForward<R> iOnCallerForward) {
        // The new request copies this request's type and remains. On recall it ignores the
        // resource and forwards this original request.
        RequestWrapper<T> nRequest=new RequestWrapper<T>(new RecallListener<Request, T>() {
            @Override
            public boolean onRecall(Request request, T resource, boolean fromProgress) {
                return iOnCallerForward.onCallForwarded(Request.this);
            }
        }, getRequestType(), getRemains());
        return nRequest;
    }

    public interface IOnCallerForward<R> {
        boolean onCallForwarded(Request<R> request);
    }

    /**
     * Non-static inner class, so each wrapper keeps a reference to the Request that created it.
     */
    private class RequestWrapper<T extends RecallListener<Request, T>> extends Request<T> {
        // Never read: it keeps the forwarding listener alive, as the request holds its caller only
        // weakly.
        private final RecallListener<Request, T> _forwardCaller;

        /**
         * Requesty identyfikowane po typie
         */
        public RequestWrapper(RecallListener<Request, T> caller, int requestType, RemainsType remains) {
            super(caller, requestType, remains);
            _forwardCaller = caller;
        }
    }
}
