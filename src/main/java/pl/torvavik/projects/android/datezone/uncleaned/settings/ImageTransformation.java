package pl.torvavik.projects.android.datezone.uncleaned.settings;

import pl.torvavik.os.settings.DrawableBuilder;

/**
 * A transformation queued on an {@link ExtDrawable} and run after it is built. It works on its
 * target builder (or, with no target, on the builder that queued it).
 */
public abstract class ImageTransformation implements Runnable {

    private DrawableBuilder _target;

    public ImageTransformation(DrawableBuilder target) {
        this._target = target;
    }

    public DrawableBuilder getTarget() {
        return _target;
    }

    public void setTarget(DrawableBuilder target) {
        this._target = target;
    }
}
