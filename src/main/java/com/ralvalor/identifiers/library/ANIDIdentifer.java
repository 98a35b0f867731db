/*
 * Reads the device's Android ID from the settings provider and hands it to the listener on the
 * handler's thread, always tagged with a success code, even when the lookup returns null.
 */
package com.ralvalor.identifiers.library;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;

public class ANIDIdentifer extends IdentifiersSource {
    protected ANIDIdentifer(Handler handler, Context context) {
        super(handler, context);
    }

    @Override
    public void getIndentifier(final IIdentifierListener identifierListener) {
        // The ID is read on the caller's thread; only the delivery is posted.
        final String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (identifierListener != null) {
                    try {
                        identifierListener.getIndetifier(new IdentiferBean(Constant.SUCCESS, "", androidId));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
