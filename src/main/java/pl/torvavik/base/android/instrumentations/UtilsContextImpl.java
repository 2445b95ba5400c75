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
			Class<? extends Context> contextImplClass = (Class<? extends Context>) Class.forName("android.app.ContextImpl");

			return (Context) getClassContextImpl(context,contextImplClass);

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/*
	 * recursively unwraps context wrappers until a context of the given class is found
	 * @return null if no such context otherwise that context
	 * */
	public static Object getClassContextImpl(Context someBase, Class<? extends Context> contextClass) {
		Object result = someBase;
		Context base;

		// Returns someBase when it is an instance of contextClass. A wrapper is unwrapped into its base.
		// Null or any other context yields null.
		if (someBase == null || !contextClass.isAssignableFrom(someBase.getClass())) {
			if (someBase != null && ContextWrapper.class.isAssignableFrom(someBase.getClass())) {
				ContextWrapper cw = (ContextWrapper) someBase;
				base = cw.getBaseContext();
				// Recursion depth equals the wrapper nesting depth.
				result = getClassContextImpl(base, contextClass);
			} else {
				someBase = null;
				result = null;
			}
		}
		return result;
	}
	public static Context  makeNewContextImpl(Context base) {
		Context contextImpl = null;
		Constructor<?> constructors[];
		Constructor<?> constructor;
		try {
			
			Class<? extends Context> contextImplClass = (Class<? extends Context>) Class.forName("android.app.ContextImpl");
			constructors = contextImplClass.getDeclaredConstructors();
			// Takes the constructor with no parameters, as newInstance below passes no
			// arguments.
			constructor = contextImplClass.getDeclaredConstructor();
			
			// Lets the constructor be called even if it is not public.
			constructor.setAccessible(true);
			contextImpl = (Context) constructor.newInstance();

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
		return contextImpl;
	}

	public static String getBasePackageName(Context _context) throws ClassNotFoundException {
		String name = "getBasePackageName";
		// Empty arrays select a method with no parameters.
		return (String) invokeContextMethod(_context,name,new Class[]{},new Object[]{});
	}
}
