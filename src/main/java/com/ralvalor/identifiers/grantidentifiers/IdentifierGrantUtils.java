/*
 * Static entry points that forward to the IdentifierGrantHelper singleton, in asynchronous
 * listener and synchronous return forms. The overloads without a type pass null, which means IMEI
 * with an ANDROID_ID fallback.
 */
package com.ralvalor.identifiers.grantidentifiers;

import android.content.Context;

import com.ralvalor.identifiers.library.IIdentifierListener;
import com.ralvalor.identifiers.library.IdentiferBean;
import com.ralvalor.identifiers.library.IdentifiersType;

/**
 * 描    述：获取设备标识*/
public class IdentifierGrantUtils {

    /**
     * 异步获取IMEI标识
     * @param listener 回调
     */
    public static void grantIdentifier(Context context, IIdentifierListener.Stub listener) throws IllegalArgumentException {
        // A null listener makes the helper throw IllegalArgumentException.
        grantIdentifier(context, listener, null);
    }

    /**
     * 异步获取设备标识
     * @param listener 回调
     * @param type 设备标识类型
     */
    public static void grantIdentifier(Context context, IIdentifierListener.Stub listener, IdentifiersType type) throws IllegalArgumentException {
        IdentifierGrantHelper.with(context).grantIdentifer(listener, type);
    }

    /**
     * 同步获取IMEI标识
     */
    public static IdentiferBean grantIdentifierSync(Context context) throws IllegalArgumentException {
        return grantIdentifierSync(context, null);
    }

    /**
     * 同步获取设备标识
     * @param type 设备标识类型
     */
    public static IdentiferBean grantIdentifierSync(Context context, IdentifiersType type) throws IllegalArgumentException {
        // Blocks until a result is ready, so a thread that the provider's callback needs must not
        // call this.
        return IdentifierGrantHelper.with(context).grantIdentiferSync(type);
    }
}
