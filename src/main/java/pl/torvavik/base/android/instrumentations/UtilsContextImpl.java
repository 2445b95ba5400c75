package pl.torvavik.base.android.instrumentations;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.Keep;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import pl.torvavik.base.common.utils.reflections.UtilsReflections;

@Keep
public class UtilsContextImpl {
	protected Object invokeContextImplMethod(Context context, String name, Class [] argsDef, Object [] args) throws ClassNotFoundException {
		// The impl is resolved first, so context may be any wrapper; null is passed on if none is
		// found.
		return invokeContextMethod(getAsContextImpl(context),name,argsDef,args);
	}
	protected static Object invokeContextMethod(Context context, String name, Class [] argsDef, Object [] args) throws ClassNotFoundException {
		return UtilsReflections.invokeMethodRecursiveAndReturn(name,context,argsDef,args);

	}
	public static Context getAsContextImpl(Context context) {
		
		try {
			
			// Loaded by name at runtime; if the class is absent, the trace is printed and null
			// returned.
			Class<? extends Context> cicls = (Class<? extends Context>) Class.forName("android.app.ContextImpl");

			return (Context) getClassContextImpl(context,cicls);

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/*
	 * recursively unwraps context wrappers until a context of the given class is found
	 * @return null if no such context otherwise that context
	 * */
	public static Object getClassContextImpl(Context someBase, Class<? extends Context> cicls) {
		Object result = someBase;
		Context base;

		// Returns someBase when it is an instance of cicls. A wrapper is unwrapped into its base.
		// Null or any other context yields null.
		if (someBase == null || !cicls.isAssignableFrom(someBase.getClass())) {
			if (someBase != null && ContextWrapper.class.isAssignableFrom(someBase.getClass())) {
				ContextWrapper cw = (ContextWrapper) someBase;
				base = cw.getBaseContext();
				// Recursion depth equals the wrapper nesting depth.
				result = getClassContextImpl(base, cicls);
			} else {
				someBase = null;
				result = null;
			}
		}
		return result;
	}
	public static Context  makeNewContextImpl(Context base) {
		Context ci = null;
		Constructor<?> cnstrs[];
		Constructor<?> cs;
		try {
			
			Class<? extends Context> cicls = (Class<? extends Context>) Class.forName("android.app.ContextImpl");
			cnstrs = cicls.getDeclaredConstructors();
			// Takes the constructor with no parameters, as newInstance below passes no
			// arguments.
			cs = cicls.getDeclaredConstructor();
			
			// Lets the constructor be called even if it is not public.
			cs.setAccessible(true);
			ci = (Context) cs.newInstance();

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		
		// Null when any checked reflection step fails.
		return ci;
	}

	public static String getBasePackageName(Context _context) throws ClassNotFoundException {
		String name = "getBasePackageName";
		// Empty arrays select a method with no parameters.
		return (String) invokeContextMethod(_context,name,new Class[]{},new Object[]{});
	}
}
