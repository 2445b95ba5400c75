/*
 * Builds one frame animation for the user-state indicator and shares it across every instance
 * through a static field. The first constructor call creates it from the drawable list; the
 * getters return that shared drawable.
 */
package pl.torvavik.projects.android.datezone;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;

public class UserStateAnimations
{
    /**
     * Static and set only once, so the Context passed to the first constructor decides the frames
     * and later contexts are ignored.
     */
    private static AnimationDrawable animation = null;

    public final static int[] USER_STATE_FRAMES = new int[] {
            pl.torvavik.base.common.R.drawable.query_user_draw_32_360,
            pl.torvavik.base.common.R.drawable.query_user_draw_32_30,
            pl.torvavik.base.common.R.drawable.query_user_draw_32_60,
            pl.torvavik.base.common.R.drawable.query_user_draw_32_90,
            pl.torvavik.base.common.R.drawable.query_user_draw_32_120,
            pl.torvavik.base.common.R.drawable.query_user_draw_32_150,
            pl.torvavik.base.common.R.drawable.query_user_draw_32_180,
            pl.torvavik.base.common.R.drawable.query_user_draw_32_210,
            pl.torvavik.base.common.R.drawable.query_user_draw_32_240,
            pl.torvavik.base.common.R.drawable.query_user_draw_32_270,
            pl.torvavik.base.common.R.drawable.query_user_draw_32_300,
            pl.torvavik.base.common.R.drawable.query_user_draw_32_330,

    };

    public AnimationDrawable getUserStateAnimation() {

        return animation;
    }

    public AnimationDrawable getUserStateAnimation(int nextFrameRate) {
        return getUserStateAnimation();
    }

    private class FramesAnimation extends AnimationDrawable {

        private static final int FRAME_DURATION_MS = 100;

        public FramesAnimation(Context context) {
            addFrames(context);
        }

        private FramesAnimation addFrames(Context context) {
            Resources r = context != null ? context.getResources() : null;
            for (int resId : USER_STATE_FRAMES) {
                // Twelve frames at 100 ms each give 1200 ms per pass; with a null context each
                // frame is added with a null drawable.
                addFrame(r != null ? r.getDrawable(resId) : null, FRAME_DURATION_MS);
            }
            return this;
        }
    }

    public UserStateAnimations(Context context) {

        // Creates the animation only when none exists yet; later instances reuse it.
        if (animation == null) {
            animation = new FramesAnimation(context);
        }

    }
}
