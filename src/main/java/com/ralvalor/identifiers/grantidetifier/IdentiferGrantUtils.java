/*
 * Asks another app for a device identifier by calling a content provider method with a Bundle that
 * carries the caller's listener binder and the wanted identifier type. The return value of the
 * call is ignored, so any answer reaches the caller only through the listener.
 */
package com.ralvalor.identifiers.grantidetifier;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.ralvalor.identifiers.library.Constant;
import com.ralvalor.identifiers.library.IIdentifierListener;
import com.ralvalor.identifiers.library.IdentiferBean;
import com.ralvalor.identifiers.library.IdentifiersType;

/**
 * <pre>
 *     desc   : 授权工具类
 * </pre>
 */
public class IdentiferGrantUtils {

    private static final Uri GRANT_IDENTIFER_URI = Uri.parse("content://com.ralvalor.identifiers.provider");
    private static final String METHOD_IDENTIFIER = "methodIdentifier";

    /**
     * Public Bundle keys, so the receiving side can read the same entries.
     */
    public final static String IDENTIFIER_LISTENER_BUNDLE = "identifier_listener_bundle";
    public final static String IDENTIFIER_TYPE_BUNDLE = "identifier_type_bundle";

    @NonNull
    public static void grantIdentifer(@NonNull Context context, @NonNull IIdentifierListener.Stub listener) {
        // Defaults the requested type to ANDROID_ID.
        grantIdentifer(context, listener, IdentifiersType.ANDROID_ID);
    }

    @NonNull
    public static void grantIdentifer(@NonNull Context context, @NonNull IIdentifierListener.Stub listener,IdentifiersType identifiersType) {
        Bundle bundle = new Bundle();
        bundle.putBinder(IDENTIFIER_LISTENER_BUNDLE, listener.asBinder());
        // The type travels as its ordinal, so reordering IdentifiersType constants changes what
        // the receiver reads.
        bundle.putInt(IDENTIFIER_TYPE_BUNDLE, identifiersType.ordinal());

        try {
            // Any failure, such as the provider app being absent, shows a toast and gives the
            // listener code 8; callers get no exception.
            context.getContentResolver().call(GRANT_IDENTIFER_URI, METHOD_IDENTIFIER, null, bundle);
        } catch (Exception e) {
            // The toast asks the user to allow associated launching of the identifier app.
            Toast.makeText(context, "请开启获取唯一标识的关联启动应用", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            try {
                // The AIDL method declares RemoteException, even when it is called in-process as
                // it is here.
                listener.getIndetifier(new IdentiferBean(Constant.UNKNOW_ERROR, "未知错误", ""));
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
    }

}
