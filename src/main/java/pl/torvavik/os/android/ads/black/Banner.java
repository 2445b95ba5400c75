/*
 * Layout that hosts a Black6adv banner configured from XML attributes: show and hide delays,
 * re-show interval, size, code and close-button flag. The constructor validates these, starts
 * GetADIDAndUID when no "uid" value is stored, and posts StartHeartbeatFromBanner one minute
 * later. Display follows window visibility. Becoming visible moves state from HIDDEN to SCHEDULED
 * and posts DisplayBanner after showAfter, and losing visibility posts HideBanner. In the layout
 * editor it instead draws a placeholder of its BannerSize, grey if it fits the screen and red if
 * not.
 */
package pl.torvavik.os.android.ads.black;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import pl.torvavik.os.android.ads.R;

/**
 * Black6adv banner ad
 */
public final class Banner extends LinearLayout {


    private Paint borderPaint;
    private Paint errorBorderPaint;
    private Paint textPaint;
    private Paint errorTextPaint;
    /**
     * Receives every touch event passed to onInterceptTouchEvent; null means no one is notified.
     */
    private IOnEventListener _onEventListener;

    public interface IOnEventListener {
        void onEvent(MotionEvent ev);
    }

    /**
     * On event listener.
     *
     * @param onEventListener the on event listener
     */
    public void setOnEventListener(IOnEventListener onEventListener){
        _onEventListener = onEventListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In the editor it is measured at its declared BannerSize, converted with Utils.dpToPx,
        // ignoring the parent's measure specs.
        if (isInEditMode()) {
            setMeasuredDimension(Utils.dpToPx(this, size.width), Utils.dpToPx(this, size.height));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Held weakly, so the banner itself does not keep its Context reachable.
     */
    final WeakReference<Context> contextReference;

    final AtomicBoolean activityIsVisible;

    /**
     * Starts HIDDEN. Because SCHEDULED is reached only by compareAndSet from HIDDEN, a VISIBLE
     * event while already SCHEDULED or ON_SCREEN posts no second DisplayBanner.
     */
    final AtomicReference<BannerState> state;

    boolean hideCloseButton;

    /**
     * Range-checked in readConfiguration: showAfter 0 to 60, hideAfter 0 to 600, showAgainAfter 0
     * or 60 to 600.
     */
    int showAfter, hideAfter, showAgainAfter;

    BannerSize size;

    String code;

    private static final int LIGHT_RED = Color.rgb(255, 145, 145);
    /**
     * A valid code is "A-" followed by exactly 13 letters or digits, e.g. A-abc123DEF456G;
     * anything longer, shorter or with other characters fails.
     */
    private static final Pattern CODE_PATTERN = Pattern.compile("^A-[a-zA-Z0-9]{13}$");

    /**
     * Compares the banner size with the screen size, both in the units Utils.pxToDp yields. For
     * example, width 320 against an available 360 fits, but against 300 it does not.
     */
    boolean willFitOnScreen() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int availableWidth = Utils.pxToDp(this, dm.widthPixels);
        int availableHeight = Utils.pxToDp(this, dm.heightPixels);
        return size.width <= availableWidth && size.height <= availableHeight;
    }

    /**
     * Instantiates a new Banner.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run first: it sets size, which the edit-mode check below reads. It also throws on
        // bad attributes, which aborts construction.
        readConfiguration(context, attrs);

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        contextReference = new WeakReference<Context>(context);
        activityIsVisible = new AtomicBoolean(false);
        state = new AtomicReference<BannerState>(BannerState.HIDDEN);

        createsPaints();

        if (isInEditMode()) {
            setBackgroundColor(willFitOnScreen() ? Color.LTGRAY : LIGHT_RED);
        }

        // Started only when no "uid" value is stored yet.
        if (Utils.read(context, "uid") == null) new GetADIDAndUID(context).execute();

        // 60000 ms, so the heartbeat task runs one minute after construction.
        postDelayed(new StartHeartbeatFromBanner(context), 60000L);
    }

    private void createsPaints() {
        borderPaint = new Paint();
        borderPaint.setColor(Color.GRAY);
        borderPaint.setStrokeWidth(4);
        borderPaint.setStyle(Paint.Style.STROKE);

        errorBorderPaint = new Paint();
        errorBorderPaint.setColor(Color.RED);
        errorBorderPaint.setStrokeWidth(4);
        errorBorderPaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(20.0f);

        errorTextPaint = new Paint();
        errorTextPaint.setStyle(Paint.Style.FILL);
        errorTextPaint.setColor(Color.BLACK);
        errorTextPaint.setTextAlign(Paint.Align.CENTER);
        errorTextPaint.setTextSize(20.0f);
    }

    /**
     * Sets code.
     *
     * @param code the code
     * @throws IllegalArgumentException the illegal argument exception
     */
    public void setCode(String code) throws IllegalArgumentException {
        // The public setter always checks the pattern, so null or a non-matching code throws.
        setCode(code, false);
    }

    /**
     * Sets code.
     *
     * @param code                the code
     * @param suppressPatternCheck the suppress pattern check
     * @throws IllegalArgumentException the illegal argument exception
     */
    protected void setCode(String code, boolean suppressPatternCheck) throws IllegalArgumentException {
        // Assigned before validation, so a rejected code still stays stored after the exception.
        this.code = code;
        if ((this.code == null || !CODE_PATTERN.matcher(this.code).matches()) && !suppressPatternCheck)
            throw new IllegalArgumentException("the code value is invalid: " + this.code);
    }

    private void readConfiguration(Context context, AttributeSet attrs) {
        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(attrs, R.styleable.Banner);

            this.showAfter = a.getInt(R.styleable.Banner_show_after, 5);

            if (this.showAfter < 0 || this.showAfter > 60)
                throw new IllegalArgumentException("the value for show after must be between 0 and 60: " + showAfter);

            this.hideAfter = a.getInt(R.styleable.Banner_hide_after, 30);

            if (this.hideAfter < 0 || this.hideAfter > 600)
                throw new IllegalArgumentException("the value for hide after must be between 0 and 600: " + hideAfter);

            this.showAgainAfter = a.getInt(R.styleable.Banner_show_again_after, 120);

            // Zero is accepted as a special value; otherwise 60 to 600 applies, so 0 and 120 pass
            // but 30 throws.
            if (this.showAgainAfter != 0 && (this.showAgainAfter < 60 || this.showAgainAfter > 600))
                throw new IllegalArgumentException("the value for show again after must be between 60 and 600 or 0: " +
                        showAgainAfter);

            // The XML code skips the pattern check, so it may be null or malformed here.
            setCode(a.getString(R.styleable.Banner_code), true);

            // The integer attribute is matched against BannerSize ordinals, with default 0 meaning
            // the first constant; an ordinal with no matching constant throws below.
            int size = a.getInt(R.styleable.Banner_size, 0);
            this.size = null;
            for (BannerSize s : BannerSize.values())
                if (s.ordinal() == size) {
                    this.size = s;
                    break;
                }
            if (this.size == null) throw new IllegalArgumentException("the value for banner size is invalid: " + size);

            hideCloseButton = a.getBoolean(R.styleable.Banner_hide_close_button, false);
        } finally {
            // Recycled in finally so the TypedArray is released even when a range check throws.
            if (a != null) a.recycle();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            int centerx = getWidth() / 2;
            // Centres text vertically by shifting the baseline by half of descent plus ascent. For
            // height 50, ascent -19 and descent 5, this gives 25 + 7 = 32.
            int centery = Math.round(getHeight() / 2.0f - (textPaint.descent() + textPaint.ascent()) / 2);
            if (willFitOnScreen()) {
                canvas.drawRect(0.0f, 0.0f, getWidth(), getHeight(), this.borderPaint);
                canvas.drawText("Banner from Black6adv", centerx, centery, this.textPaint);
            } else {
                canvas.drawRect(0.0f, 0.0f, getWidth(), getHeight(), this.errorBorderPaint);
                canvas.drawText("Banner is too wide!", centerx, centery, this.errorTextPaint);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(_onEventListener!=null){
            _onEventListener.onEvent(ev);
        }
        // The listener only observes; interception still follows LinearLayout's default result.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Any visibility other than VISIBLE, including INVISIBLE and GONE, counts as hidden.
        activityIsVisible.set(visibility == View.VISIBLE);

        if (activityIsVisible.get()) {
            if (state.compareAndSet(BannerState.HIDDEN, BannerState.SCHEDULED)) {
                // A showAfter of 0 posts DisplayBanner at once; otherwise the delay comes from
                // Utils.toMs(showAfter).
                if (showAfter > 0) {
                    postDelayed(new DisplayBanner(this), Utils.toMs(showAfter));
                } else {
                    post(new DisplayBanner(this));
                }
            }
        } else {
            // Posted on every non-visible change, whatever the current state.
            post(new HideBanner(this));
        }
    }
}
