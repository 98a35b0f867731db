/*
 * Public static entry points that forward to the IdentiferGrantHelper singleton; the first call
 * also triggers the helper's one-time setup. The overloads without a type pass null, which the
 * helper turns into ANDROID_ID before calling the provider.
 */
package com.ralvalor.identifiers.grantidentifiers;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvalor.identifiers.library.IIdentifierListener;
import com.ralvalor.identifiers.library.IdentiferBean;
import com.ralvalor.identifiers.library.IdentifiersType;

public class IdentiferGrantUtils {

    /**
     * 获取设备标识，结果通过回调返回
     * @param context
     * @param identifierListener
     * @throws IllegalArgumentException
     */
    public static void grantIdentifer(@NonNull Context context,@NonNull IIdentifierListener.Stub  identifierListener) throws IllegalArgumentException {
       // A null type lets the helper choose ANDROID_ID.
       grantIdentifer(context,identifierListener,null);
    }

    /**
     * 获取指定类型的设备标识，结果通过回调返回
     * @param context
     * @param identifierListener
     * @param identifiersType
     * @throws IllegalArgumentException
     */
    public static void grantIdentifer(@NonNull Context context,@NonNull IIdentifierListener.Stub  identifierListener, IdentifiersType identifiersType) throws IllegalArgumentException {
        // The result always comes back through the listener, possibly later from
        // PermissionActivity.
        IdentiferGrantHelper.with(context).grantIdentifer(identifierListener,identifiersType);
    }

    /**
     * 同步获取指定类型的设备标识
     * @param context
     * @param identifiersType
     * @throws IllegalArgumentException
     */
    @NonNull
    public static IdentiferBean grantIdentiferSync(@NonNull Context context, IdentifiersType identifiersType) throws IllegalArgumentException {
       // On Q and later this can block until the provider invokes the internal listener.
       return IdentiferGrantHelper.with(context).grantIdentiferSync(identifiersType);
    }

    /**
     * 同步获取设备标识
     * @param context
     * @throws IllegalArgumentException
     */
    @NonNull
    public static IdentiferBean grantIdentiferSync(@NonNull Context context) throws IllegalArgumentException {
        // A null type is resolved to ANDROID_ID inside the helper.
        return grantIdentiferSync(context,null);
    }
}
