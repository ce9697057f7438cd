/*
 * Reads the device advertising id and limit-tracking flag from the Google Play services
 * advertising id service by binding to it and calling its binder interface directly.
 * getAdvertisingInfo checks the thread and the Play Store package, then binds an AdIdConnection.
 * It blocks on the connection's one-slot queue until the binder arrives, runs two transactions
 * through AdIdProxy and returns the results as an AdIdInfo. Once binding succeeds, the service is
 * unbound on every path, whether the calls succeed or fail.
 */
package com.qihoo.sdk.report.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

@SuppressWarnings("all")
public final class AdvertisingIdClient {

    // Binds to the Google Play advertising id service; must not run on the main thread.
    public static AdIdInfo getAdvertisingInfo(Context context) {
        try {
            // The binder is delivered through onServiceConnected on the main thread, so waiting
            // for it on that thread would never end.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new IllegalStateException("Cannot be called from the main thread");
            }
            try {
                // This is only a presence check: getPackageInfo throws when the Play Store package
                // is missing, and that exception propagates.
                context.getPackageManager().getPackageInfo("com.android.vending", 0);
            } catch (Exception e) {
                throw e;
            }

            AdIdConnection adIdConnection = new AdIdConnection();
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");

            // Flag 1 is Context.BIND_AUTO_CREATE. On a false return nothing is bound, so no unbind
            // is needed.
            if (!context.bindService(intent, adIdConnection, 1)) {
                throw new IOException("Google Play connection failed");
            } else {
                String s;
                boolean flag;
                try {
                    // Each connection serves one wait; a second use throws IllegalStateException.
                    if (adIdConnection.consumed) {
                        throw new IllegalStateException();
                    }
                    adIdConnection.consumed = true;
                    // Blocks until onServiceConnected queues the binder. An interrupt makes take
                    // throw, and the finally block still unbinds.
                    IBinder binder = (IBinder) adIdConnection.binderQueue.take();
                    AdIdProxy adIdProxy = new AdIdProxy(binder);
                    s = adIdProxy.getAdvertisingId();
                    flag = adIdProxy.isLimitTrackingEnabled();
                } catch (Exception e) {
                    throw e;
                } finally {
                    context.unbindService(adIdConnection);
                }
                return new AdIdInfo(s, flag);
            }
        } catch (Throwable throwable) {
            // Lets checked exceptions such as IOException or RemoteException escape a method that
            // declares none.
            throw sneakyRethrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    static final class AdIdConnection implements ServiceConnection {

        public boolean consumed;
        public final LinkedBlockingQueue binderQueue;

        public AdIdConnection() {
            this.consumed = false;
            this.binderQueue = new LinkedBlockingQueue(1);
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // An interrupt during put is ignored, and in that case no binder is queued.
                binderQueue.put(service);
            } catch (InterruptedException ignored) {
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
        }

    }


    /**
     * Each call fills a pooled data parcel with the interface token, runs one synchronous
     * transaction and reads the reply, recycling both parcels in finally.
     */
    static final class AdIdProxy implements IInterface {
        public IBinder remote;

        public AdIdProxy(IBinder adIdBinder) {
            this.remote = adIdBinder;
        }

        public final IBinder asBinder() {
            return remote;
        }

        public final String getAdvertisingId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            String s;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                remote.transact(1, data, reply, 0);
                // Rethrows any exception the service wrote into the reply, before the result is
                // read.
                reply.readException();
                s = reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return s;
        }

        public final boolean isLimitTrackingEnabled() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean flag;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                data.writeInt(1);
                remote.transact(2, data, reply, 0);
                reply.readException();
                flag = reply.readInt() != 0;
            } finally {
                reply.recycle();
                data.recycle();
            }
            return flag;
        }
    }


    public static final class AdIdInfo {
        public final String advertisingId;
        public final boolean limitTrackingEnabled;

        public AdIdInfo(String adId, boolean trackingEnabled) {
            advertisingId = adId;
            limitTrackingEnabled = trackingEnabled;
        }

    }
}
