/*
 * Lets callers implement IIdentifierListener by subclassing its binder Stub; the class is marked
 * deprecated.
 */
package com.ralvalor.identifiers.library;

@Deprecated
public abstract class IdentifierListener extends IIdentifierListener.Stub {
}
