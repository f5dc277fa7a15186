/*
 * Defines a two-method binder interface and its marshalling. Stub is the service-side base:
 * onTransact decodes incoming transactions and calls the implementation. Proxy is the client-side
 * object: it encodes each call into a Parcel and sends it with transact. Both sides must agree on
 * the descriptor, the transaction codes and the exact order and types of the values written and
 * read. asInterface chooses between a same-process object and a new Proxy, and a process-wide
 * default implementation can stand in when a transaction goes unhandled.
 */
package com.samsung.android.app.repaircal;

/**
 * Class RC Interface.
 */
public interface IRcNormalUserInterface extends android.os.IInterface {

    /**
     * Arguments travel in declaration order, and the boolean is sent as an int: 1 for true, 0 for
     * false.
     */
    void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, java.lang.String aString) throws android.os.RemoteException;

    /**
     * Through Proxy the result comes back as an int, and any nonzero value is read as true.
     */
    boolean createLog(boolean create) throws android.os.RemoteException;

    abstract class Stub extends android.os.Binder implements IRcNormalUserInterface {

        /**
         * These codes are shared by Proxy and onTransact; changing one side without the other
         * routes calls to the wrong method.
         */
        static final int TRANSACTION_basicTypes = 1;
        static final int TRANSACTION_createLog = 2;
        /**
         * Written as the interface token by Proxy and checked by enforceInterface, so both sides
         * must use the same string.
         */
        private static final String DESCRIPTOR = "com.samsung.android.app.repaircal.IRcNormalUserInterface";

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an
         * com.samsung.android.app.repaircal.IRcNormalUserInterface interface,
         * generating a proxy if needed.
         */
        public static IRcNormalUserInterface asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null result means the binder lives in this process, so calls go straight to
            // the object without any parcel marshalling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IRcNormalUserInterface))) {
                return ((IRcNormalUserInterface) iin);
            }
            return new Proxy(obj);
        }

        public static boolean setDefaultImpl(IRcNormalUserInterface impl) {
            // Only one user of this interface can use this function
            // at a time. This is a heuristic to detect if two different
            // users in the same process use this function.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            // A null impl leaves the default unset and returns false; the default is a static
            // field of Proxy, so all proxies in the process share it.
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IRcNormalUserInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Standard descriptor query, answered without calling enforceInterface.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_basicTypes: {
                    // Throws if the token the caller wrote does not match DESCRIPTOR, so no
                    // arguments are read for a mismatched caller.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    long _arg1 = data.readLong();
                    // Reads must follow the write order in Proxy.basicTypes exactly: int, long,
                    // int for the boolean, float, double, string.
                    boolean _arg2 = (0 != data.readInt());
                    float _arg3 = data.readFloat();
                    double _arg4 = data.readDouble();
                    java.lang.String _arg5 = data.readString();
                    this.basicTypes(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    // Writes the no-exception marker that readException on the Proxy side consumes
                    // first.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_createLog: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = (0 != data.readInt());
                    boolean _result = this.createLog(_arg0);
                    reply.writeNoException();
                    // The boolean result follows the no-exception marker as 1 or 0, in the order
                    // Proxy.createLog reads it.
                    reply.writeInt(((_result) ? 1 : 0));
                    return true;
                }
                default: {
                    // Any other code is left to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IRcNormalUserInterface {

            /**
             * Set only through Stub.setDefaultImpl and consulted by every Proxy when transact
             * returns false.
             */
            public static IRcNormalUserInterface sDefaultImpl;
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, java.lang.String aString) throws android.os.RemoteException {
                // Both parcels are taken from a shared pool and returned with recycle in the
                // finally block, even when transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(anInt);
                    _data.writeLong(aLong);
                    _data.writeInt(((aBoolean) ? (1) : (0)));
                    _data.writeFloat(aFloat);
                    _data.writeDouble(aDouble);
                    _data.writeString(aString);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_basicTypes, _data, _reply, 0);
                    // transact returns false when the code was not handled; the call is then
                    // redirected to the default implementation if one is set.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().basicTypes(anInt, aLong, aBoolean, aFloat, aDouble, aString);
                        return;
                    }
                    // Rethrows on the client side any exception that the service wrote into the
                    // reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean createLog(boolean create) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((create) ? (1) : (0)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_createLog, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        // The fallback's result is returned directly, and the finally block still
                        // recycles both parcels.
                        return getDefaultImpl().createLog(create);
                    }
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    /**
     * Inert implementation: basicTypes does nothing, createLog always returns false, and asBinder
     * returns null, so there is no binder to pass to another process.
     */
    class Default implements IRcNormalUserInterface {

        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, java.lang.String aString) throws android.os.RemoteException {
        }

        @Override
        public boolean createLog(boolean create) throws android.os.RemoteException {
            return false;
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }
}
