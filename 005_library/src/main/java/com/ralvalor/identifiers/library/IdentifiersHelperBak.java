/*
 * Builds one process-wide helper that picks an identifier source and forwards listener requests to
 * it. A Builder chooses the source by IdentifiersType, build() creates the helper,
 * setSingletonInstance installs it once, and with() then returns it. Until the helper is
 * installed, with() throws. Every source is created with the shared main-thread Handler.
 */
package com.ralvalor.identifiers.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.bun.miitmdid.core.JLibrary;

@Deprecated
class IdentifiersHelperBak {
    final static Handler mainHandle = new Handler(Looper.getMainLooper());
    static volatile IdentifiersHelperBak singleton;
    final IdentifiersType identifiersType;
    IdentifiersSource identifiersSource;

    IdentifiersHelperBak(Context context) {
        this(new IdentifiersHelperBak.Builder(context));
    }

    IdentifiersHelperBak(IdentifiersHelperBak.Builder builder) {
        // JLibrary.InitEntry is called with the builder's application context before the fields
        // are copied, so each build() calls it again.
        JLibrary.InitEntry(builder.context);
        this.identifiersType = builder.identifiersType;
        this.identifiersSource = builder.identifiersSource;
    }

    /**
     * @return the non-null {@link IdentifiersHelperBak} instance
     */
    public static IdentifiersHelperBak with(Context context) {
        // The context argument is not used; the helper must already be installed through
        // setSingletonInstance or this throws.
        if (singleton == null) {
            throw new IllegalStateException("IdentifiersHelperBak is null");
        }
        return singleton;
    }

    public static void setSingletonInstance(@NonNull IdentifiersHelperBak mIdentifiersHelper) {
        // The check runs both outside and inside the lock, so a second installation is rejected
        // even when two threads race. The volatile field makes the installed instance visible to
        // with().
        if (singleton != null) {
            throw new IllegalArgumentException("OkDownload must be null.");
        }
        synchronized (IdentifiersHelperBak.class) {
            if (singleton != null) {
                throw new IllegalArgumentException("OkDownload must be null.");
            }
            singleton = mIdentifiersHelper;
        }
    }

    /**
     * 添加IdentifierListener
     */
    public void addIdentifierListener(IdentifierListener identifierListener) {
        // Each call asks the current source afresh; no listener is stored here.
        identifiersSource.getIndentifier(identifierListener);
    }

    public static class Builder {
        IdentifiersType identifiersType;
        Context context;
        IdentifiersSource identifiersSource;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
            // Defaults to ANDROID_ID, so build() works without calling identifersType.
            this.identifiersType = IdentifiersType.ANDROID_ID;
            identifiersSource = new ANIDIdentifer(mainHandle,context);
        }

        public Builder identifersType(IdentifiersType identifiersType) {
            if (identifiersType == null) {
                throw new IllegalArgumentException("identifiersType == null");
            }

            this.identifiersType = identifiersType;
            // A type with no matching case updates identifiersType but keeps the previously chosen
            // source.
            switch (this.identifiersType){
                case ANDROID_ID:
                    identifiersSource = new ANIDIdentifer(mainHandle,context);
                    break;
                case TFCARD_ID:
                    identifiersSource = new TFCARDIndentifier(mainHandle,context);
                    break;
                case OAID:
                    identifiersSource = new OAIDIdentifer(mainHandle,context);
                    break;
            }
            return this;
        }

        public IdentifiersHelperBak build() {
            return new IdentifiersHelperBak(this);
        }
    }
}
