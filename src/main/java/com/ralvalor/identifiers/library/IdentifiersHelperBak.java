/*
 * Builder-configured variant of the helper, marked deprecated, whose single instance must be
 * installed through setSingletonInstance before with() can return it. The Builder starts from the
 * Android ID source, and identifersType replaces the source to match the chosen type. build() then
 * constructs the helper, whose constructor calls JLibrary.InitEntry on every construction whatever
 * the type. addIdentifierListener forwards to whichever source the builder held at build time.
 */
package com.ralvalor.identifiers.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bun.miitmdid.core.JLibrary;

@Deprecated
class IdentifiersHelperBak {
    static final Handler mainHandle = new Handler(Looper.getMainLooper());
    final IdentifiersType identifiersType;
    IdentifiersSource identifiersSource;

    IdentifiersHelperBak(Context context) {
        this(new Builder(context));
    }

    IdentifiersHelperBak(Builder builder) {
        JLibrary.InitEntry(builder.context);
        this.identifiersType = builder.identifiersType;
        this.identifiersSource = builder.identifiersSource;
    }

    //定义全局局部变量,volatile保证多线程间同步
    static volatile IdentifiersHelperBak singleton;

    //获取实例对象
    public static IdentifiersHelperBak with(Context context) {
        // with() never creates an instance and ignores its context argument; it throws until
        // setSingletonInstance has run.
        if (singleton == null) {
            throw new IllegalStateException("IdentifiersHelperBak is null");
        }
        return singleton;
    }

    /**
     * Installs the instance exactly once: the check is repeated inside the lock so two concurrent
     * callers cannot both set it, and any later call throws IllegalArgumentException.
     */
    public static void setSingletonInstance(IdentifiersHelperBak identifersHelper) {
        if (singleton != null) throw new IllegalArgumentException("OkDownload must be null.");

        synchronized (IdentifiersHelperBak.class) {
            if (singleton != null) throw new IllegalArgumentException("OkDownload must be null.");

            singleton = identifersHelper;
        }
    }


    public void addIdentifierListener(IdentifierListener listener) {
        identifiersSource.getIndentifier(listener);
    }


    /**
     * Collects the type and source before build(); the constructor stores the application context,
     * while the default source receives the context as it was passed.
     */
    public static class Builder {
        IdentifiersType identifiersType;
        Context context;
        IdentifiersSource identifiersSource;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
            this.identifiersType = IdentifiersType.ANDROID_ID;
            this.identifiersSource = new ANIDIdentifer(mainHandle, context);
        }

        public Builder identifersType(IdentifiersType identifiersType) {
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
                    this.identifiersSource = new OAIDIdentifer(mainHandle, context);
                    break;
                default:
                    break;
            }

            return this;
        }

        public IdentifiersHelperBak build() {
            return new IdentifiersHelperBak(this);
        }
    }


}
