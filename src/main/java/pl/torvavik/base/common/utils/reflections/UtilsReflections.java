package pl.torvavik.base.common.utils.reflections;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Method calls, instantiation and field access by reflection. Field lookups go through
 * {@link ReflectionsBase}.
 */
public class UtilsReflections extends ReflectionsBase {

	/**
	 * Calls a public method of the target's class, inherited ones included, even a hidden one.
	 * @param methodName method name
	 * @param target object the method is called on
	 * @param paramTypes parameter types of the method
	 * @param args arguments in the order of paramTypes
	 * @return what the method returned, null for void
	 */
	public static Object invokeMethod(String methodName, Object target, Class<?>[] paramTypes, Object... args)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		Method method = target.getClass().getMethod(methodName, paramTypes);
		method.setAccessible(true);
		return method.invoke(target, args);
	}

	/**
	 * Calls a static method declared by the given class.
	 */
	public static Object invokeStatic(String methodName, Class<?> clazz, Class<?>[] paramTypes, Object[] args)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		Method method = clazz.getDeclaredMethod(methodName, paramTypes);
		method.setAccessible(true);
		return method.invoke(null, args);
	}

	/**
	 * Finds the method among the declared methods of the target's class and then of its
	 * superclasses, so a private or package method of a superclass is reached too.
	 * @return the method or null if no class in the hierarchy declares it
	 */
	private static Method findMethodRecursive(Class<?> clazz, String methodName, Class<?>[] paramTypes) {
		while (clazz != null) {
			try {
				Method method = clazz.getDeclaredMethod(methodName, paramTypes);
				method.setAccessible(true);
				return method;
			} catch (NoSuchMethodException e) {
				clazz = clazz.getSuperclass();
			}
		}
		return null;
	}

	/**
	 * Calls a method found in the target's class hierarchy (see findMethodRecursive).
	 * @return what the method returned, or null when no class declares it
	 * @throws IllegalStateException when the call itself fails
	 */
	public static Object invokeMethodRecursiveAndReturn(String methodName, Object target, Class<?>[] paramTypes, Object[] args)
			throws IllegalStateException {
		Method method = target != null ? findMethodRecursive(target.getClass(), methodName, paramTypes) : null;
		if (method == null) {
			return null;
		}
		try {
			return method.invoke(target, args);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Like {@link #invokeMethodRecursiveAndReturn}, but only tells whether the method was found
	 * and called without an exception.
	 */
	public static boolean invokedMethodRecursive(String methodName, Object target, Class<?>[] paramTypes, Object[] args) {
		Method method = target != null ? findMethodRecursive(target.getClass(), methodName, paramTypes) : null;
		if (method == null) {
			return false;
		}
		try {
			method.invoke(target, args);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Instantiates through the no-argument constructor, which may be non-public.
	 */
	public static <T> T instantiate(Class<T> clazz)
			throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
		return instantiate(clazz, new Class<?>[]{}, new Object[]{});
	}

	/**
	 * Instantiates through the constructor with exactly the given parameter types, which may be
	 * non-public or hidden.
	 */
	public static <T> T instantiate(Class<T> clazz, Class<?>[] paramTypes, Object[] args)
			throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
		Constructor<T> constructor = clazz.getDeclaredConstructor(paramTypes);
		constructor.setAccessible(true);
		return constructor.newInstance(args);
	}

	/**
	 * Instantiates through the first constructor whose every parameter type is a key of args,
	 * each parameter taking the value stored under its type. With {Context.class: ctx} a view
	 * class is built through its (Context) constructor.
	 * @throws NoSuchMethodException when no constructor can be filled from args
	 */
	public static <T> T instantiateDefPos(Class<T> clazz, Map<Class, Object> args)
			throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
		for (Constructor<?> constructor : clazz.getDeclaredConstructors()) {
			Class<?>[] paramTypes = constructor.getParameterTypes();
			Object[] values = new Object[paramTypes.length];
			boolean filled = true;
			for (int i = 0; i < paramTypes.length; i++) {
				if (!args.containsKey(paramTypes[i])) {
					filled = false;
					break;
				}
				values[i] = args.get(paramTypes[i]);
			}
			if (filled) {
				constructor.setAccessible(true);
				return clazz.cast(constructor.newInstance(values));
			}
		}
		throw new NoSuchMethodException("No constructor of " + clazz.getName() + " takes only " + args.keySet());
	}

	/**
	 * Sets a boolean field found in the object's class hierarchy.
	 * @return true if the field was found and set
	 * @throws IllegalStateException when the field can't be written
	 */
	public static boolean setBool(Object object, String fieldName, boolean value) throws IllegalStateException {
		Field field = getField(object, fieldName);
		if (field != null) {
			try {
				field.setBoolean(object, value);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return field != null;
	}

	/**
	 * Reads a boolean field found in the object's class hierarchy; false when there is no such
	 * field.
	 * @throws IllegalStateException when the field can't be read as a boolean
	 */
	public static boolean getBool(Object object, String fieldName) throws IllegalStateException {
		Field field = getField(object, fieldName);
		if (field == null) {
			return false;
		}
		try {
			return field.getBoolean(object);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Casts the object to the class.
	 * @return the object as T, or null when it is not an instance of the class
	 */
	public static <T> T convertInstanceOfObject(Object object, Class<T> clazz) {
		try {
			return clazz.cast(object);
		} catch (ClassCastException e) {
			return null;
		}
	}

	/**
	 * Resolves the actual type arguments that childClass gives to the type parameters of
	 * baseClass, walking from childClass up to baseClass. For class A extends TypedArrayList&lt;String&gt;
	 * getTypeArguments(TypedArrayList.class, A.class) gives [String.class]. An argument that is
	 * still a type variable at the end gives null in its place.
	 */
	public static <T> List<Class<?>> getTypeArguments(Class<T> baseClass, Class<? extends T> childClass) {
		Map<Type, Type> resolvedTypes = new HashMap<Type, Type>();
		Type type = childClass;
		// walk up until the base class is reached, recording what each level fills in
		while (!baseClass.equals(getClass(type))) {
			if (type instanceof Class) {
				type = ((Class<?>) type).getGenericSuperclass();
			} else {
				ParameterizedType parameterizedType = (ParameterizedType) type;
				Class<?> rawType = (Class<?>) parameterizedType.getRawType();
				Type[] actualTypeArguments = parameterizedType.getActualTypeArguments();
				TypeVariable<?>[] typeParameters = rawType.getTypeParameters();
				for (int i = 0; i < actualTypeArguments.length; i++) {
					resolvedTypes.put(typeParameters[i], actualTypeArguments[i]);
				}
				if (!rawType.equals(baseClass)) {
					type = rawType.getGenericSuperclass();
				}
			}
		}
		// the base class's own parameters, resolved through what the subclasses gave
		Type[] actualTypeArguments;
		if (type instanceof Class) {
			actualTypeArguments = ((Class<?>) type).getTypeParameters();
		} else {
			actualTypeArguments = ((ParameterizedType) type).getActualTypeArguments();
		}
		List<Class<?>> typeArgumentsAsClasses = new ArrayList<Class<?>>();
		for (Type baseType : actualTypeArguments) {
			while (resolvedTypes.containsKey(baseType)) {
				baseType = resolvedTypes.get(baseType);
			}
			typeArgumentsAsClasses.add(getClass(baseType));
		}
		return typeArgumentsAsClasses;
	}

	/**
	 * The raw class of a type, or null for a type variable or wildcard.
	 */
	private static Class<?> getClass(Type type) {
		if (type instanceof Class) {
			return (Class<?>) type;
		} else if (type instanceof ParameterizedType) {
			return getClass(((ParameterizedType) type).getRawType());
		} else if (type instanceof GenericArrayType) {
			Class<?> componentClass = getClass(((GenericArrayType) type).getGenericComponentType());
			return componentClass != null ? java.lang.reflect.Array.newInstance(componentClass, 0).getClass() : null;
		}
		return null;
	}
}
