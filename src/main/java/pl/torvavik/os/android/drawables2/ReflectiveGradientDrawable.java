/*
 * Builds a GradientDrawable that takes over the private internal state of another GradientDrawable
 * through reflection. The constructor reads the source's mGradientState field, writes that same
 * object into this drawable, then reads mGradientColors from the nested GradientState class and
 * passes it to setColors. The colors field remembers the last array given to setColor or setColors
 * and is what getColors returns. Missing or inaccessible fields are logged as warnings and leave
 * the drawable as built, but a missing GradientState class throws out of the constructor.
 */
package pl.torvavik.os.android.drawables2;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import ch.qos.logback.classic.Logger;

import java.lang.reflect.Field;

import pl.torvavik.base.common.logging.core.RootLogger;

public class ReflectiveGradientDrawable extends GradientDrawable {

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * Null until setColor or setColors runs; when the copied state has no gradient colors it stays
     * null.
     */
    private int[] colors;

    /**
     * A source that is not a GradientDrawable copies nothing, leaving a plain default
     * GradientDrawable. Field.set assigns the state reference itself, so this drawable and the
     * source then refer to the same state object.
     */
    public ReflectiveGradientDrawable(Drawable source) {
        getLogger().debug("Building {} ...", getClass().getSimpleName());
        Class<GradientDrawable> gradientClass = GradientDrawable.class;
        Class<? extends Drawable> sourceClass = source.getClass();
        if (gradientClass.isAssignableFrom(sourceClass)) {
            Object state = getGradientState((GradientDrawable) source);
            setGradientState(this, state);
        }
    }

    /**
     * The field is resolved on the nested GradientState class, not on GradientDrawable, because
     * the colors live in the state object; null colors are skipped so the colors field is not
     * overwritten.
     */
    private void updateColorsInternal(Object state) throws NoSuchFieldException, IllegalAccessException {
        getLogger().debug("Updating color state of {} ...", getClass().getSimpleName());

        Field gradientColorsField = resolveField(resolveGradientState(), "mGradientColors");

        int[] gradientColors = (int[]) gradientColorsField.get(state);

        if (gradientColors != null) {
            setColors(gradientColors);
        }

    }

    /**
     * Returns null when the field cannot be found or read; setGradientState then writes that null
     * into this drawable's state field.
     */
    private Object getGradientState(GradientDrawable source) {
        Object state = null;
        try {
            Field stateField = resolveField(GradientDrawable.class, "mGradientState");
            state = stateField.get(source);
        } catch (NoSuchFieldException e) {
            getLogger().warn(e.getMessage());
        } catch (IllegalAccessException e) {
            getLogger().warn(e.getMessage());
        }
        return state;
    }

    /**
     * The colors are read only after the state is in place. A RuntimeException from
     * resolveGradientState is not caught here and propagates to the constructor.
     */
    private void setGradientState(GradientDrawable target, Object state) {
        try {
            Field stateField = resolveField(GradientDrawable.class, "mGradientState");
            stateField.set(target, state);
            updateColorsInternal(state);
        } catch (NoSuchFieldException e) {
            getLogger().warn(e.getMessage());
        } catch (IllegalAccessException e) {
            getLogger().warn(e.getMessage());
        }
    }

    @Override
    public int[] getColors() {
        return colors;
    }

    /**
     * A single color is kept as a one-element array so getColors returns the same kind of value as
     * after setColors.
     */
    @Override
    public void setColor(int argb) {
        this.colors = new int[]{argb};
        super.setColor(argb);
    }

    @Override
    public void setColors(int[] colors) {
        this.colors = colors;
        super.setColors(colors);
    }

    /**
     * Nested classes are matched by simple name, so the first declared class named GradientState
     * is returned.
     */
    private Class<?> resolveGradientState() {
        Class<?>[] declaredClasses = GradientDrawable.class.getDeclaredClasses();
        for (Class<?> declaredClass : declaredClasses) {
            if (declaredClass.getSimpleName().equals("GradientState")) {
                return declaredClass;
            }
        }
        throw new RuntimeException("GradientState could not be found in current GradientDrawable implementation");
    }

    private Field resolveField(Class<?> source, String fieldName) throws SecurityException, NoSuchFieldException {
        Field resolvedField = source.getDeclaredField(fieldName);
        resolvedField.setAccessible(true);
        return resolvedField;
    }
}
