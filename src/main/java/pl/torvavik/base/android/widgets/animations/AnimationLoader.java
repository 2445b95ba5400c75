package pl.torvavik.base.android.widgets.animations;

import android.content.Context;
import android.support.annotation.AnimRes;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Loads view animations from res/anim.
 */
public final class AnimationLoader {

    private AnimationLoader() {
    }

    /**
     * @throws android.content.res.Resources.NotFoundException if the animation cannot be loaded
     */
    public static Animation loadAnimation(Context context, @AnimRes int animResId) {
        return AnimationUtils.loadAnimation(context, animResId);
    }
}
