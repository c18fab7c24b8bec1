/*
 * Status codes run from uninitialised (-1) to empty result (4), with the two callbacks a status
 * view implements while following a load.
 */
package com.welvirix.uihelper;

public interface AsyncHelper {

	static final int STATUS_NOINITAIL     = -1;
	static final int STATUS_PRELOAD      	 = 0;
	static final int STATUS_LOADING        = 1;
	static final int STATUS_LOAD_SUCCESS = 2;
	static final int STATUS_LOAD_FAIL         = 3;
    static final int STATUS_LOAD_EMPTY         = 4;
	
	
	void setAsyncStatus(int status);
	void publishProgress(int progress);
}
