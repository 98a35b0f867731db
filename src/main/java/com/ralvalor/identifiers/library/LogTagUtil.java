/*
 * Builds log tags by prefixing a class's simple name, for example MyIdentifier_OAIDIdentifer.
 */
package com.ralvalor.identifiers.library;

public class LogTagUtil {
    public static String makeLogTag(Class cls) {
        return "MyIdentifier_" + cls.getSimpleName();
    }
}
