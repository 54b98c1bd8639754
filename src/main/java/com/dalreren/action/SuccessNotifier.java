/*
 * Calls a public onSuccess(int, Map) on the given object through reflection. It ignores a null
 * object and passes any lookup or invocation failure to DzLogger.logException instead of throwing.
 * getMethod also finds a public onSuccess inherited from a superclass.
 */
package com.dalreren.action;

import com.dalreren.util.DzLogger;

import java.util.Map;

/**
 * 通过反射调用 onSuccess 回调
 */
public class SuccessNotifier {

	public static void notifySuccess(Object obj, int what, Map map) {
		if (obj != null) {
			try {
				Class<?> clazz = obj.getClass();
				java.lang.reflect.Method method = clazz.getMethod("onSuccess", new Class[] { int.class, Map.class });
				method.invoke(obj, new Object[] { what, map });
			} catch (Exception e) {
				DzLogger.logException(e);
			}
		}
	}
}
