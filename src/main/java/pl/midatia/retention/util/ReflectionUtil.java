/*
 * Wraps Java reflection so that callers can get a declared field by name, read or write it with
 * access checks lifted, and call public methods taking no argument or one Boolean argument.
 * Checked reflection exceptions are rethrown undeclared through SneakyThrows, so callers need no
 * throws clause.
 */
package pl.midatia.retention.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import lombok.SneakyThrows;
import lombok.experimental.UtilityClass;

/**
 * Reads and writes the private model fields named by Column annotations, and calls the methods
 * those annotations name. A null object reads a static field or calls a static method.
 */
@UtilityClass
public class ReflectionUtil {

    @SneakyThrows
    public static Field getField(Class clazz, String fieldName) {
        // getDeclaredField sees only fields declared on clazz itself, not inherited ones, and an
        // unknown name throws NoSuchFieldException.
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field;
    }

    @SneakyThrows
    public static Object getFieldValue(Field field, Object object) {
        field.setAccessible(true);
        return field.get(object);
    }

    public static Object getFieldValue(Class clazz, String fieldName, Object object) {
        return getFieldValue(getField(clazz, fieldName), object);
    }

    @SneakyThrows
    public static void setFieldValue(Field field, Object object, Object value) {
        field.setAccessible(true);
        field.set(object, value);
    }

    public static void setFieldValue(Class clazz, String fieldName, Object object, Object value) {
        setFieldValue(getField(clazz, fieldName), object, value);
    }

    @SneakyThrows
    public static Object invokeNoParamMethod(Class clazz, String methodName, Object object) {
        // getMethod, unlike getField above, finds only public methods, inherited ones included.
        Method method = clazz.getMethod(methodName);
        return method.invoke(object);
    }

    @SneakyThrows
    public static Object invokeBooleanParamMethod(Class clazz, String methodName, Object object, Boolean param) {
        // The parameter type must be exactly Boolean.class, so a method taking a primitive boolean
        // is not found.
        Method method = clazz.getMethod(methodName, Boolean.class);
        return method.invoke(object, param);
    }
}
