/*
 * Reads the device's ANDROID_ID from system settings and reports it to a listener as a success
 * bean with an empty message.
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
    public void getIndentifier(IIdentifierListener mListener) {
        String id = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
        if (mListener != null){
            // A RemoteException from the listener is only printed, so the caller gets no further
            // signal.
            try {
                mListener.getIndetifier(new IdentiferBean(Constant.SUCCESS,"",id));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
