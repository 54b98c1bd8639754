/*
 * The abstract callback that the pay flow reports to: update carries the outcome and addLog
 * carries progress entries. Because it is Serializable, the fields of any subclass must be
 * serializable too.
 */
package com.tormedex.pay;

import java.io.Serializable;
import java.util.Map;

/** What the app hands to TaskDispatcher.submit; the pay plug-in calls it by reflection. */
public abstract class Observer implements Serializable {
    public abstract void update(boolean result, int what, Exception exception, String errCode, String errDes, Map map);

    public abstract void addLog(String code, String msg, String url);

    public abstract int getActionOrdinal();
}
