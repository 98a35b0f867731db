/*
 * Holds one process-wide helper that picks an identifier source by type and forwards listener
 * registrations to it. with() lazily builds the instance from IdentifiersProvider.context using
 * double-checked locking, and the instance starts with the Android ID source. identifersType swaps
 * the source to match the type and returns the helper for chaining. It must run before
 * addIdentifierListener for the chosen source to be used. The OAID library is initialised at most
 * once per instance, on the first OAID selection.
 */
package com.ralvalor.identifiers.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;

import java.util.concurrent.atomic.AtomicBoolean;

class IdentifiersHelper {
    static final Handler mainHandle = new Handler(Looper.getMainLooper());
    IdentifiersType identifiersType;
    Context context;
    IdentifiersSource identifiersSource;

    private static volatile IdentifiersHelper singleton = null;

    //获取实例对象
    static IdentifiersHelper with() {
        if (singleton == null) {
            synchronized (IdentifiersHelper.class) {
                if (singleton == null) {
                    // Fails fast instead of building a helper without a context, so the provider
                    // must have set its context before the first with() call.
                    if (IdentifiersProvider.context==null){
                        throw new IllegalStateException("context == null");
                    }
                    singleton = new IdentifiersHelper(IdentifiersProvider.context);
                }
            }
        }
        return singleton;
    }

    private IdentifiersHelper(Context context) {
        this.context = context.getApplicationContext();
        this.identifiersType = IdentifiersType.ANDROID_ID;
        this.identifiersSource = new ANIDIdentifer(mainHandle, context);
    }

    /**
     * Guards JLibrary.InitEntry so that selecting OAID repeatedly initialises the library only
     * once.
     */
    private AtomicBoolean init = new AtomicBoolean(false);

    IdentifiersHelper identifersType(IdentifiersType identifiersType) {
        if (identifiersType == null) {
            throw new IllegalArgumentException("identifiersType == null");
        }
        this.identifiersType = identifiersType;

        switch (this.identifiersType) {
            case ANDROID_ID:
                this.identifiersSource = new ANIDIdentifer(mainHandle, context);
                break;
            case TFCARD_ID:
                this.identifiersSource = new TFCARDIndentifier(mainHandle, context);
                break;
            case OAID:
                if (init.compareAndSet(false, true)) {
                    Log.d(LogTagUtil.makeLogTag(IdentifiersHelper.class), "OAID InitEntry");
                    JLibrary.InitEntry(context);
                }
                this.identifiersSource = new OAIDIdentifer(mainHandle, context);
                break;
            default:
                break;
        }

        return this;
    }

    void addIdentifierListener(IIdentifierListener listener) {
        identifiersSource.getIndentifier(listener);
    }
}
