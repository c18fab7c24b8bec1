/*
 * WifiDirectTutorialActivity treats any value but SUCCESS as a failed camera connection.
 */
package com.welvirix.broadcastreceiver;

/** Outcome of a NetworkController task: done, timed out, or replaced by a newer task. */
public enum ErrCode {
	SUCCESS, ERR_TIMEOUT, ERR_INTERRUPT_BY_NEWTASK
}
