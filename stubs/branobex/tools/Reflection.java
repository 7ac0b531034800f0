// Stand-in of the BranoBex platform: reflection helpers.
package branobex.tools;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Reflection helpers that report failures as GeneralException.
 */
public class Reflection {

    /**
     * Returns the class name of the object, null for null.
     */
    public static String getClass(Object o) {
        return (o == null) ? null : o.getClass().getName();
    }

    /**
     * Creates an instance of the named class with its public no-arg constructor.
     */
    public static Object newInstance(String className) throws GeneralException {
        try {
            return Class.forName(className).getConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw new GeneralException("Unable to create " + className, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new GeneralException("Unable to create " + className, e);
        }
    }

    /**
     * Calls the method on the target; an exception thrown by the method is rethrown as its cause.
     */
    public static Object invoke(Method method, Object target, Object... args) throws GeneralException {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof GeneralException) {
                throw (GeneralException)cause;
            }
            throw new GeneralException("Unable to invoke " + method.getName(), cause);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            throw new GeneralException("Unable to invoke " + method.getName(), e);
        }
    }

    /**
     * Returns the class of a type: the class itself, the raw class of a parameterized type, else
     * Object.
     */
    public static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return Object.class;
    }
}
