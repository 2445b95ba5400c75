package pl.torvavik.base.android.drawables;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * A looping frame animation of a list of drawables, each shown for {@link #FRAME_DURATION_MS}
 * (e.g. the animated logo of the progress overlay).
 */
public class ListAnimationDrawable extends AnimationDrawable {

    /**
     * How long each frame stays.
     */
    public static final int FRAME_DURATION_MS = 200;

    public ListAnimationDrawable(List<? extends Drawable> frames) {
        this(frames, FRAME_DURATION_MS);
    }

    public ListAnimationDrawable(List<? extends Drawable> frames, int frameDurationMs) {
        for (Drawable frame : frames) {
            if (frame != null) {
                addFrame(frame, frameDurationMs);
            }
        }
        setOneShot(false);
    }
}
