/*
 * Keeps one process-wide helper that picks which identifier source answers a request and passes
 * the caller's listener to it. with() builds the instance lazily from the context that
 * IdentifiersProvider stores in its onCreate, so it throws until that provider has been created.
 * identifersType replaces the shared source and addIdentifierListener starts its lookup, so the
 * two must run as a pair with no other caller switching the source between them.
 */
package com.ralvalor.identifiers.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bun.miitmdid.core.JLibrary;

class IdentifiersHelper {

  /**
   * Volatile so the double-checked creation in with() never hands out an instance that is only
   * partly built.
   */
  private static volatile IdentifiersHelper singleton;

  /**
   * One main-thread handler is shared by every source, and the sources post their results through
   * it.
   */
  static final Handler mainHandle = new Handler(Looper.getMainLooper());


  IdentifiersType identifiersType;

  IdentifiersSource identifiersSource;

  Context context;

  private IdentifiersHelper(Context context) {
    this.context = context.getApplicationContext();
    //使用OAID前需要先加载配置文件
    JLibrary.InitEntry(this.context);
    identifiersType = IdentifiersType.ANDROID_ID;
    // Android ID is the source until identifersType picks another.
    identifiersSource = new ANIDIdentifer(mainHandle, context);
  }


  static IdentifiersHelper with() {
    if (singleton == null) {
      synchronized (IdentifiersHelper.class) {
        if (singleton == null) {
          if (IdentifiersProvider.context == null) {
            throw new IllegalStateException("context == null");
          }
          singleton = new IdentifiersHelper(IdentifiersProvider.context);
        }
      }
    }
    return singleton;
  }


  /**
   * A fresh source is built on every call, even when the type has not changed; an enum value that
   * matches no case keeps the previous source.
   */
  IdentifiersHelper identifersType(IdentifiersType identifiersType) {
    if (identifiersType == null) {
      throw new IllegalArgumentException("identifiersType == null");
    }
    this.identifiersType = identifiersType;

    switch (this.identifiersType) {
      case ANDROID_ID:
        identifiersSource = new ANIDIdentifer(mainHandle, context);
        break;
      case TFCARD_ID:
        identifiersSource = new TFCARDIndentifier(mainHandle, context);
        break;
      case OAID:
        identifiersSource = new OAIDIdentifer(mainHandle, context);
        break;
      default:
        break;
    }
    return this;
  }


  void addIdentifierListener(IIdentifierListener listener) {
    identifiersSource.getIndentifier(listener);
  }
}
