package pl.torvavik.base.common.utils.reflections;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
*
* Reflections are great!
*/
public class ReflectionsBase {

	/**
	 * Set variable on object, example: setRecursive(object, "mkdirs", Boolean.FALSE);
	 * @param object object whose field is set
	 * @param fieldName field name to set its value
	 * @param fieldValue object field value to set
	 * @return true if the field was found in the class hierarchy and set
	 */
	public static boolean setRecursive(Object object, String fieldName, Object fieldValue) throws IllegalStateException { 
	    // A null object throws NullPointerException here. The search starts at the runtime class
	    // and walks up, so a subclass field hides a same-named superclass field.
	    Class<?> clazz = object.getClass();
	    while (clazz != null) {
	        try {
	        	Field field = clazz.getDeclaredField(fieldName);
	            field.setAccessible(true);
	            field.set(object, fieldValue);
	            return true;
	        } catch (NoSuchFieldException e) {
	            clazz = clazz.getSuperclass();
	        } catch (Exception e) {
	            // Only NoSuchFieldException moves the search up; any other failure, such as a
	            // value of the wrong type, is wrapped.
	            throw new IllegalStateException(e);
	        }
	    }
	    return false;
	}
	
	/**
	 * Set field value found via {@link #getField(Object, String)}
	 * @return true if the field was found
	 * @throws IllegalStateException
	 */
	public static boolean set(Object object, String fieldName, Object fieldValue) throws IllegalStateException { 
		Field field;
		try {
			field = getField(object, fieldName);
			if(field != null) {
				field.set(object, fieldValue);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// A null object makes getField return null, so this returns false instead of throwing.
		return field != null;
	}
	
	public static <V> V get(Object object, String fieldName) throws IllegalStateException { 
		V fieldValue = null;
		if(object!=null) {
			object.getClass();
		}
		try {
			Field field = getField(object, fieldName);
			if(field != null) {
				@SuppressWarnings("unchecked")
				V value = (V) field.get(object);
				fieldValue = value;
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return fieldValue;
	}
	/**
	 * Get field of object, searching its class hierarchy
	 * @return the accessible field or null if not found
	 * @throws IllegalStateException
	 */
	public static Field getField(Object object, String fieldName) throws IllegalStateException { 
	    Class<?> clazz = null;
		if(object != null) {
			clazz = object.getClass();
		}
	    while (clazz != null) {
	        try {
	        	Field field = clazz.getDeclaredField(fieldName);
	            field.setAccessible(true);
	            return field;
	        } catch (NoSuchFieldException e) {
	            clazz = clazz.getSuperclass();
	        } catch (Exception e) {
	            throw new IllegalStateException(e);
	        }
	    }
	    return null;
	}
	
	@SuppressWarnings("unchecked")
	public static <C> C getStaticSelf(Class<?> aClass, String staticFieldName) {
		Object fieldValue = null;
		
		try {
			Field f = aClass.getDeclaredField(staticFieldName);
			f.setAccessible(true);
			fieldValue = f.get(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return (C) fieldValue;
	}
	/**
	 * Static class can't be instantiate so can't get private static vars this way - use getStaticViaNull instead
	 */
	@SuppressWarnings("unchecked")
	public static <V> V getStatic(Class<?> clazz, String staticFieldName) {
		Object value = null;
		try {
			// The declared constructor array has no defined order, and newInstance is called with
			// no arguments, so a class whose chosen constructor takes parameters yields null.
			// Constructor side effects run on every call.
			Constructor<?> cons = clazz.getDeclaredConstructors()[0];
			cons.setAccessible(true);
		    Object o = cons.newInstance();
		    value = get(o, staticFieldName);
		} catch (Exception e) {
			// ignored, null is returned
		}
		return (V) value;
	}
	
	@SuppressWarnings("unchecked")
	public static <V> V getStaticViaNull(Class<?> clazz, String staticFieldName) {
		Object value = null;
		try {
			// Only the given class is searched, not its superclasses, and every failure returns
			// null, so a missing field and a null value look the same.
			Field field = clazz.getDeclaredField(staticFieldName);
			field.setAccessible(true); // the given field is private
			value = field.get(null);

		} catch (Exception e) {
			// ignored, null is returned
		}
		return (V) value;
	}
	public static boolean setStatic(String aClassName,String staticFieldName,Object toSet) {
		boolean isOk = false;
		try {
			isOk = setStatic(Class.forName(aClassName),staticFieldName,toSet);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return isOk;
	}
	
	public static boolean setStatic(Class<?> aClass,String staticFieldName,Object toSet) {
		boolean isOk = false;
		try {
			Field f = aClass.getDeclaredField(staticFieldName);
			f.setAccessible(true);
			try {
				f.set(null, toSet);
			} catch (IllegalAccessException finalOnJvm) {
				setFinalStatic(f, toSet);
			}
			isOk = true;
		} catch (Exception e) {
			e.printStackTrace();
			isOk = false;
		}
		return isOk;
	}
	/**
	 * ART writes a static final field through Field.set, a JVM refuses it: there it goes through Unsafe.
	 */
	private static void setFinalStatic(Field f, Object toSet) throws Exception {
		Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
		Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
		theUnsafe.setAccessible(true);
		Object unsafe = theUnsafe.get(null);
		Object base = unsafeClass.getMethod("staticFieldBase", Field.class).invoke(unsafe, f);
		Object offset = unsafeClass.getMethod("staticFieldOffset", Field.class).invoke(unsafe, f);
		if (f.getType().isPrimitive()) {
			String typeName = f.getType().getName();
			String putName = "put" + Character.toUpperCase(typeName.charAt(0)) + typeName.substring(1);
			unsafeClass.getMethod(putName, Object.class, long.class, f.getType()).invoke(unsafe, base, offset, toSet);
		} else {
			unsafeClass.getMethod("putObject", Object.class, long.class, Object.class).invoke(unsafe, base, offset, toSet);
		}
	}

	public static <T> T getClassStaticField(String clazzName, String classStaticField,
			Class<T> classFieldType) {
		T value = null;
		Class<?> aClass;
		try {
			aClass = Class.forName(clazzName);
			value = ReflectionsBase.getStaticViaNull(aClass, classStaticField);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}
	public static Class getForClass(final  String className) {
		Class aClass = null;
		try {
			aClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return aClass;
	}
	public static<T> List<T> lookupObjectsByClass(Object instance,Class<T> aClass,boolean exact) {
		// Only fields declared by the instance's own class are read, not inherited ones; a null
		// instance gives an empty list.
		Field[] fields =  (instance!= null) ? instance.getClass().getDeclaredFields(): null;
		List<T> allTypeObjectList = new ArrayList<T>();
		if(fields!=null) {
			for(Field f : fields) {
				try {
					f.setAccessible(true);
					Object fo = f.get(instance);
					if(fo!=null) {
						// With exact, subclasses of aClass are excluded; null field values are
						// always skipped.
						if((exact)?aClass.equals(fo.getClass()):aClass.isAssignableFrom(fo.getClass())) {
							allTypeObjectList.add(aClass.cast(fo));
						}
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		return allTypeObjectList;
	}
}
