package pl.torvavik.base.android.views.listeners;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.common.logging.core.RootLogger;

/**
 * swipe listener dla OBS widoków
 */

public class OnSwipeTouchListener implements View.OnTouchListener {

    @SuppressWarnings("unused")
    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * Direction codes passed to onSwipe and onChildViewSwipe.
     */
    public final static int SWIPE_UP = 8;
    public final static int SWIPE_RIGHT = 6;
    public final static int SWIPE_LEFT = 4;
    public final static int SWIPE_DOWN = 2;

    /**
     * wewnętrzny obiekt gesture zwykle połączony z wewnętrznym Listenerem
     */
    private GestureDetector gestureDetector;

    /**
     * czy listener powinien pozwolić rodzicowi na przeciąganie
     */
    private boolean _allowIntercept = false;

    /**
     * ustawia czy rodzic może przechwytywać przeciąganie
     *
     * @param value true jeżeli ma pozwolić na przeciąganie
     * @return ten listener
     */
    public OnSwipeTouchListener setAllowIntercept(boolean value) {
        _allowIntercept = value;
        return this;
    }

    /**
     * obiekt obsługi gestów wewnętrznych
     */
    private final GestureListener _gestureListener = new GestureListener();

    /**
     * konstruktor
     *
     * @param ctx kontekst
     */
    public OnSwipeTouchListener(Context ctx) {
        gestureDetector = new GestureDetector(ctx, _gestureListener);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean processed = false;
        ViewParent parent = v.getParent();
        // DOWN and MOVE set the parent's disallow-intercept flag and the view's nested scrolling
        // to !_allowIntercept. UP and CANCEL set both to _allowIntercept. With the default false,
        // the parent is blocked during the gesture and released when it ends.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (android.os.Build.VERSION.SDK_INT >=
                        android.os.Build.VERSION_CODES.LOLLIPOP) {
                    v.setNestedScrollingEnabled(!_allowIntercept);
                }
                //set whether parent may intercept
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(!_allowIntercept);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (android.os.Build.VERSION.SDK_INT >=
                        android.os.Build.VERSION_CODES.LOLLIPOP) {
                    v.setNestedScrollingEnabled(_allowIntercept);
                }
                //set whether parent may intercept
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(_allowIntercept);
                }
                break;
            default:
                break;
        }
        // The view is set before every event, so the gesture callbacks report the view that is
        // being touched now.
        _gestureListener.setView(v);
        // Because onDown returns true, the detector reports DOWN as consumed and the view keeps
        // receiving the rest of the gesture.
        processed = gestureDetector.onTouchEvent(event);

        return processed;
    }

    /**
     * event obsługujący kliknięcie
     *
     * @param who widok którego dotyczy event
     */
    public void onClick(View who) {

    }

    /**
     * event obsługujący kliknięcie
     *
     * @param who  widok którego dotyczy event
     * @param resp czy przesłać event kliknięcia
     */
    private void onClickInternal(View who, View child, boolean resp) {
        // resp is false from onSingleTapUp and true from onSingleTapConfirmed. A click therefore
        // fires only for a tap that is not part of a double tap. The child click fires before
        // onClick.
        if (resp) {
            if (child != null && who != null &&
                    AbsListView.class.isAssignableFrom(who.getClass())) {
                onChildViewClick(((AbsListView) who), child);
            }
            onClick(who);
        }
    }

    /**
     * event obsługujący dwukrotne klikniecie
     *
     * @param who widok do którego dotyczy event
     */
    public void onDoubleClick(View who) {

    }

    /**
     * event obsługujący długie kliknięcie
     *
     * @param who widok do którego dotyczy event
     */
    public void onLongClick(View who) {

    }

    /**
     * event obsługujący przeciągnięcie widoku (touchListener)
     *
     * @param view widok do którego dotyczy event
     * @param direction kierunek przeciągnięcia
     */
    public void onSwipe(View view, int direction) {

    }

    /**
     * wewnętrzna obsługa przeciągnięcia (wywołuje onSwipe)
     *
     * @param view widok do którego dotyczy event
     * @param direction parametr "przeciągnięcia"
     */
    private void onSwipeInternal(View view, View child, int direction) {
        // The child swipe is delivered before the general onSwipe.
        if (child != null && view != null &&
                AbsListView.class.isAssignableFrom(view.getClass())) {
            onChildViewSwipe(((AbsListView) view), child, direction);
        }
        onSwipe(view, direction);
    }

    /**
     * obsługa przeciągnięcia w AbsListView
     *
     * @param absListView lista w której nastąpiło przeciągnięcie
     * @param child       widok dziecka które wygenerowało event wewnątrz (view dziecka kliknięte)
     * @param when        parametr "przeciagnięcia" jak podczas onSwipe
     */
    public void onChildViewSwipe(AbsListView absListView, View child, int when) {

    }

    /**
     * on click w AbsListView
     *
     * @param absListView lista w której nastąpiło kliknięcie
     * @param child       widok dziecka które wygenerowało event wewnątrz (view dziecka kliknięte)
     */
    public void onChildViewClick(AbsListView absListView, View child) {

    }


    /**
     * wewnętrzna klasa obsługująca gesty
     */
    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * próg odległości przeciągania
         */
        private static final int SWIPE_THRESHOLD = 100;
        /**
         * próg prędkości przeciągania
         */
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        /**
         * widok dziecka które wygenerowało event wewnątrz (view dziecka kliknięte)
         */
        private View _childAbsView;

        /**
         * widok do którego ten listener został przypisany
         */
        private View _view;

        /**
         * ustawia widok do którego ten listener został przypisany
         *
         * @param view widok
         */
        public void setView(View view) {
            _view = view;
        }

        /**
         * konstruktor
         */
        public GestureListener() {
            this(null);
        }

        /**
         * konstruktor ustawiający widok
         *
         * @param view przypisany widok
         */
        public GestureListener(View view) {
            _view = view;

        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            OnSwipeTouchListener.this.onClickInternal(getView(), getAbsChildView(), true);
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            View view = getView();
            if (isAbsView(view)) {
                // The touched child is found on DOWN and kept until the next DOWN. Later tap and
                // fling callbacks in the same gesture use it, and it is null outside an
                // AbsListView or when no child was hit.
                _childAbsView = detectChildView(((AbsListView) view), e);
            } else {
                _childAbsView = null;
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            OnSwipeTouchListener.this.onClickInternal(getView(), getAbsChildView(), false);
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            OnSwipeTouchListener.this.onDoubleClick(getView());
            return super.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            OnSwipeTouchListener.this.onLongClick(getView());
            super.onLongPress(e);
        }

        /**
         * The axis with the larger movement decides the direction. Distance and velocity must both
         * exceed 100 on that axis. For example, diffX -150, diffY 40 and velocityX -800 give
         * SWIPE_LEFT. The fling is always reported as not consumed, and null events are logged and
         * ignored.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            boolean result = false;
            if (e1 == null || e2 == null) {
                getLogger().warn("Motion event in gesture detector on fling null!");
                return false;
            }
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD
                            && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipeInternal(getView(), getAbsChildView(), SWIPE_RIGHT);
                        } else {
                            onSwipeInternal(getView(), getAbsChildView(), SWIPE_LEFT);
                        }
                    }
                    result = false;
                } else if (Math.abs(diffY) > SWIPE_THRESHOLD
                        && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffY > 0) {
                        onSwipeInternal(getView(), getAbsChildView(), SWIPE_DOWN);
                    } else {
                        onSwipeInternal(getView(), getAbsChildView(), SWIPE_UP);
                    }
                }
                result = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * pobiera widok do którego ten listener został przypisany
         *
         * @return widok
         */
        public View getView() {
            return _view;
        }

        /**
         * sprawdza czy widok jest klasy AbsListView
         *
         * @param view widok
         * @return true jeżeli widok jest klasy AbsListView
         */
        public boolean isAbsView(View view) {
            return AbsListView.class
                    .isAssignableFrom(view.getClass());
        }

        /**
         * wykrywa view kliknięte wewnątrz AbsListView
         *
         * @param listView    source AbsListView
         * @param motionEvent event motion
         * @return View which was touched
         */
        @Nullable
        private View detectChildView(AbsListView listView, MotionEvent motionEvent) {
            View childViewMatchingPoint = null;
            Rect rect = new Rect();
            int childCount = listView.getChildCount();
            final int[] listViewCoords = new int[2];
            listView.getLocationOnScreen(listViewCoords);
            // Raw screen coordinates are made relative to the list, because getHitRect returns
            // each child's bounds in the list's coordinates. For example, raw y 500 with the list
            // top at 200 gives y 300. The first child containing the point is returned, or null if
            // none contains it.
            int x = (int) motionEvent.getRawX() - listViewCoords[0];
            int y = (int) motionEvent.getRawY() - listViewCoords[1];
            View child;
            for (int i = 0; i < childCount; i++) {
                child = listView.getChildAt(i);
                child.getHitRect(rect);
                if (rect.contains(x, y)) {
                    childViewMatchingPoint = child;
                    break;
                }
            }
            return childViewMatchingPoint;
        }

        /**
         * on click in AbsListView
         *
         * @return childView clicked
         */
        public View getAbsChildView() {
            return _childAbsView;
        }
    }

}
