package com.bun.miitmdid.core;

import android.content.Context;

/**
 * Stand-in for the OAID SDK's loader, which loads its native part. Here there is nothing to load.
 */
public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
