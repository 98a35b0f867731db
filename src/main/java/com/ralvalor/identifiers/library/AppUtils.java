/*
 * Answers whether a package is installed by asking the PackageManager for its info and treating
 * NameNotFoundException as absent.
 */
package com.ralvalor.identifiers.library;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {
    /**
     * True when the PackageManager knows the package.
     */
    public static boolean isAppInstalled(String packageName, Context context) {
        try {
            // Flags 0 asks for no extra fields, because only whether the lookup throws matters
            // here.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
