/*
 * Reaches the caller's observer object through reflection, so its class is never referenced
 * directly. It calls that object's update, addLog and getActionOrdinal methods. Lookup uses the
 * object's own class when it is named Observer, and its direct superclass otherwise.
 * getDeclaredMethod only searches that one class, and every failure is printed and swallowed.
 */
package com.dalreren.action;

import com.dalreren.bean.Action;
import com.dalreren.bean.MsgResult;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Map;

public class ObserverWrapper {
	private Serializable target;
	
	public ObserverWrapper(Serializable obj) {
		this.target = obj;
	}
	public Serializable getTarget() {
		return target;
	}
	/**
	 * 调用者回调
	 * 
	 * @param msg
	 */
	public void notifyUpdate(MsgResult msg) {
		try {
			// Only a non-null result whose class is exactly MsgResult is forwarded; subclasses are
			// ignored.
			if(msg!=null&&msg.getClass().getName().equals(MsgResult.class.getName())){
				Class c = target.getClass();
				Class sup = "Observer".equals(c.getSimpleName())? c : c.getSuperclass();
				Method update = sup.getDeclaredMethod("update", new Class[] {boolean.class, int.class, Exception.class,String.class,String.class,Map.class });
				// The MsgResult fields are unpacked into update(boolean, int, Exception, String,
				// String, Map), with errType split into its code and description.
				update.invoke(target,msg.result,msg.what,msg.exception,msg.errType.getErrCode(),msg.errType.getErrDes(),msg.map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	public void sendLog(String code,String msg,String url) {
		try {
			Class c = target.getClass();
			Class sup = "Observer".equals(c.getSimpleName())? c : c.getSuperclass();
			Method addLog = sup.getDeclaredMethod("addLog", new Class[] {String.class,String.class,String.class});
			addLog.invoke(target,new Object[]{code,msg,url});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public Action getAction(){
		Action action = Action.NONE; 
		try {
			Class c = target.getClass();
			// Unlike the other two lookups, this one matches the fully qualified class name rather
			// than the simple name.
			Class sup = "com.tormedex.pay.Observer".equals(c.getName())? c : c.getSuperclass();
			Method getActionOrdinal = sup.getDeclaredMethod("getActionOrdinal", new Class[] {});
			Object obj = getActionOrdinal.invoke(target,new Object[]{});
			// The return value is parsed through toString, so a null or non-numeric result is
			// caught and NONE is returned.
			action = Action.getByOrdinal(Integer.parseInt(obj.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return action;
	}
}
