/*
 * Bundles a target, a method name and two int arguments; execute finds a public (int, int) method
 * of that name on the target's runtime class and invokes it, discarding any result. timeout and
 * key are only stored.
 */
package pl.torvavik.base.common.reflective;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectiveCall<T> {

    private final T target;
    private final String methodName;
    private Object[] args;
    private final long timeout;
    private final String key;

    ReflectiveCall(T pObj, String methodName, long timeout, String key, int arg1, int arg2) {
        this.target = pObj;
        this.methodName = methodName;
        this.timeout = timeout;
        this.key = key;
        args = new Object[2];
        args[0] = arg1;
        args[1] = arg2;
    }

    public void execute() {
        Class<?> aClass = this.target.getClass();
        Class[] parameterTypes = new Class[]{int.class, int.class};
        Method method = null;
        try {
            // getMethod sees public methods only, including inherited ones such as
            // BinaryOperation.DoSomething.
            method = aClass.getMethod(this.methodName, parameterTypes);
            if (this.args.length == 2) {
                method.invoke(target, this.args[0], this.args[1]);
            }
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            // The invoked method's own exception is unwrapped before wrapping in
            // IllegalStateException.
            throw new IllegalStateException(e.getCause());
        }

    }

}
