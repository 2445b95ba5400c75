/*
 * Keeps a class object and, on create, stores a new instance of that class made with its
 * no-argument constructor.
 */
package pl.torvavik.projects.android.datezone.uncleaned.utils;

import java.lang.reflect.TypeVariable;

public class TypeHolder<T> {

    private T value;
    private Class type;

    private TypeHolder<T> self;

    public TypeHolder(Class clazz) {
        this.type = clazz;
        this.self = this;
    }

    public Class getType() {
        return this.type;
    }

    public void create() {
        TypeVariable<? extends  Class<? extends TypeHolder>>[] v_types
                = self.getClass().getTypeParameters();
        // Instantiation happens only when the runtime class declares type parameters;
        // instantiation and access failures are rethrown wrapped in a RuntimeException.
        if(v_types.length > 0) {
            try {
                value = (T) type.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
