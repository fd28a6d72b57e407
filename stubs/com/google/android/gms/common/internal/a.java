/*
 * Stand-in for the Play services client base class that ModuleInstallClient extends; no registry
 * here serves it under this name. It keeps its constructor's values and declares the members that
 * a client describes itself with.
 */
package com.google.android.gms.common.internal;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import unnamed.ApiFeature;
import unnamed.ClientConfig;
import unnamed.ConnectionCallback;
import unnamed.ConnectionFailedListener;

public abstract class a {
    public final Context context;
    public final Looper looper;
    public final int apiId;
    public final ClientConfig settings;
    public final ConnectionCallback connectionCallback;
    public final ConnectionFailedListener failedListener;

    public a(Context context, Looper looper, int apiId, ClientConfig settings,
            ConnectionCallback connectionCallback, ConnectionFailedListener failedListener) {
        this.context = context;
        this.looper = looper;
        this.apiId = apiId;
        this.settings = settings;
        this.connectionCallback = connectionCallback;
        this.failedListener = failedListener;
    }

    /** The minimum Play services version the service needs. */
    public abstract int k();

    /** The service interface for a bound binder. */
    public abstract IInterface n(IBinder binder);

    /** The API features the client asks for. */
    public abstract ApiFeature[] o();

    /** The service interface descriptor. */
    public abstract String r();

    /** The action that starts the service. */
    public abstract String s();

    public abstract boolean t();
}
