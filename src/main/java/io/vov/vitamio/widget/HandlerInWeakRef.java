/*
 * Adds nothing to the base handler: the constructor passes the listener straight up, and the class
 * is abstract, so callers still write their own subclass.
 */
package io.vov.vitamio.widget;

/**
 * The Vitamio package's name for com.welvirix.uihelper.HandlerInWeakRef: the same handler, with
 * its listener under this class's name.
 */
public abstract class HandlerInWeakRef extends com.welvirix.uihelper.HandlerInWeakRef {

	public interface HandleMessageListener extends com.welvirix.uihelper.HandlerInWeakRef.HandleMessageListener {
	}

	public HandlerInWeakRef(HandleMessageListener obj) {
		super(obj);
	}
}
