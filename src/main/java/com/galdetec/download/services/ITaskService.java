/*
 * Declares the five task commands and their Binder stub. A caller writes the interface descriptor
 * and, for every command except startManage, one long task id. onTransact checks the descriptor,
 * reads the id, calls the matching method on the implementation and replies with no exception.
 */
package com.galdetec.download.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of TaskService (the form AIDL generates), reaching the download manager.
 */
public interface ITaskService extends IInterface {
	public void startManage() throws RemoteException;

	public void addTask(long taskid) throws RemoteException;

	public void pauseTask(long id) throws RemoteException;

	public void deleteTask(long id) throws RemoteException;

	public void continueTask(long id) throws RemoteException;

	public static abstract class Stub extends Binder implements ITaskService {
		private static final String DESCRIPTOR = "com.galdetec.download.services.ITaskService";
		/**
		 * The codes follow the method order from FIRST_CALL_TRANSACTION; both ends must use the
		 * same numbering, so inserting a method shifts every later code.
		 */
		static final int TRANSACTION_startManage = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_addTask = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_pauseTask = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_deleteTask = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_continueTask = IBinder.FIRST_CALL_TRANSACTION + 4;

		public Stub() {
			// Registers this object under the descriptor, so a caller in the same process gets it
			// back from queryLocalInterface instead of a proxy.
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_startManage:
				// enforceInterface throws SecurityException when the parcel's descriptor differs,
				// before any task method runs.
				data.enforceInterface(DESCRIPTOR);
				startManage();
				break;
			case TRANSACTION_addTask:
				data.enforceInterface(DESCRIPTOR);
				addTask(data.readLong());
				break;
			case TRANSACTION_pauseTask:
				data.enforceInterface(DESCRIPTOR);
				pauseTask(data.readLong());
				break;
			case TRANSACTION_deleteTask:
				data.enforceInterface(DESCRIPTOR);
				deleteTask(data.readLong());
				break;
			case TRANSACTION_continueTask:
				data.enforceInterface(DESCRIPTOR);
				continueTask(data.readLong());
				break;
			default:
				// Codes outside this set get Binder's default handling.
				return super.onTransact(code, data, reply, flags);
			}
			reply.writeNoException();
			return true;
		}
	}
}
