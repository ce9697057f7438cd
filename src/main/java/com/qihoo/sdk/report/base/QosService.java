/*
 * Binder IPC interface for a remote service answering six no-argument queries, two boolean and
 * four string. Stub is the server side to extend; its onTransact dispatches incoming transaction
 * codes to the abstract methods. Proxy is the client side that packs each call into a Parcel and
 * reads the reply. asInterface chooses between a local object and a Proxy, and both sides must
 * agree on DESCRIPTOR and the transaction codes.
 */
package com.qihoo.sdk.report.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface QosService extends IInterface {

	public abstract boolean isBoosting() throws RemoteException;

	public abstract boolean isWhitelisted() throws RemoteException;

	public abstract String getProcessName() throws RemoteException;

	public abstract String getPackageList() throws RemoteException;

	public abstract String getSessionId() throws RemoteException;

	public abstract String getChannelId() throws RemoteException;

	public abstract class Stub extends Binder implements
				com.qihoo.sdk.report.base.QosService {

		/**
		 * Returns the object itself when the binder lives in this process and implements
		 * QosService, avoiding parceling; otherwise it wraps the binder in a Proxy. A null binder
		 * gives null.
		 */
		public static com.qihoo.sdk.report.base.QosService asInterface(
					android.os.IBinder obj) {
			if (obj == null) {
				return null;
			}
			android.os.IInterface iin = obj
						.queryLocalInterface(DESCRIPTOR);
			if (iin != null
						&& iin instanceof com.qihoo.sdk.report.base.QosService) {
				return (com.qihoo.sdk.report.base.QosService) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
					int flags) throws RemoteException {
			// Each case checks the caller's interface token against DESCRIPTOR before calling the
			// implementation, then writes a no-exception marker and the result; booleans travel as
			// int 1 or 0. Unmatched codes go to Binder.onTransact.
			switch (code) {
			// Answers the platform's interface query with the descriptor.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_isBoosting: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isBoosting();
				reply.writeNoException();
				reply.writeInt(((_result) ? 1 : 0));
				return true;
			}
			case TRANSACTION_isWhitelisted: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isWhitelisted();
				reply.writeNoException();
				reply.writeInt(((_result) ? 1 : 0));
				return true;
			}
			case TRANSACTION_getProcessName: {
				data.enforceInterface(DESCRIPTOR);
				String processName = this.getProcessName();
				reply.writeNoException();
				reply.writeString(processName);
				return true;
			}
			case TRANSACTION_getPackageList: {
				data.enforceInterface(DESCRIPTOR);
				String pkgList = this.getPackageList();
				reply.writeNoException();
				reply.writeString(pkgList);
				return true;
			}
			case TRANSACTION_getSessionId: {
				data.enforceInterface(DESCRIPTOR);
				String sessionId = this.getSessionId();
				reply.writeNoException();
				reply.writeString(sessionId);
				return true;
			}
			case TRANSACTION_getChannelId: {
				data.enforceInterface(DESCRIPTOR);
				String channelId = this.getChannelId();
				reply.writeNoException();
				reply.writeString(channelId);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Every method obtains two parcels, writes the interface token and transacts synchronously
		 * with flags 0. It then rethrows any exception the remote wrote, reads the result, and
		 * recycles both parcels in finally even when the call fails.
		 */
		static final class Proxy implements com.qihoo.sdk.report.base.QosService {
			public android.os.IBinder mRemote;

			public Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public boolean isBoosting() throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isBoosting, _data,
								_reply, 0);
					_reply.readException();
					// Any nonzero int reads as true, matching the 1 or 0 written by onTransact.
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean isWhitelisted() throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isWhitelisted, _data,
								_reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public String getProcessName() throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getProcessName, _data,
								_reply, 0);
					_reply.readException();
					// The string methods return whatever the remote wrote, which may be null.
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public String getPackageList() throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getPackageList, _data,
								_reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public String getSessionId() throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getSessionId, _data,
								_reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public String getChannelId() throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getChannelId, _data,
								_reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

		}

		/**
		 * Written by Proxy and checked by enforceInterface, so it must equal the peer's token or
		 * calls are rejected.
		 */
		private static final String DESCRIPTOR = "com.qihoo360.qos.aidl.IQOSService";
		/**
		 * Codes run consecutively from FIRST_CALL_TRANSACTION in this order; both sides need the
		 * same numbering, so reordering or inserting a method shifts the codes.
		 */
		static final int TRANSACTION_isBoosting = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_isWhitelisted = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_getProcessName = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_getPackageList = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_getSessionId = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_getChannelId = (IBinder.FIRST_CALL_TRANSACTION + 5);

	}

}
