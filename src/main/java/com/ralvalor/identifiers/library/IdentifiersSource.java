/*
 * Base for identifier sources: each holds a handler used to deliver results and a context, and
 * reports through the listener given to getIndentifier.
 */
package com.ralvalor.identifiers.library;

import android.content.Context;
import android.os.Handler;

public abstract class IdentifiersSource {

    protected final Handler handler;
    protected final Context context;


    protected IdentifiersSource(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    public abstract void getIndentifier(IIdentifierListener identifierListener);
}
