/*
 * Reads the card ID through VpnApi50 on a one-off background thread and posts a SUCCESS bean
 * holding it to the handler. Whatever the API returns, including null or empty, is reported as
 * success.
 */
package com.ralvalor.identifiers.library;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import com.ralvalor.sslvpn.api.VpnApi50;
import com.ralvalor.sslvpn.api.VpnApi50Impl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TFCARDIndentifier extends IdentifiersSource {

  protected TFCARDIndentifier(Handler handler, Context context) {
    super(handler, context);
  }

  @Override
  public void getIndentifier(final IIdentifierListener identifierListener) {
    final VpnApi50 vpnApi50 = new VpnApi50Impl(context);
    // A new single-thread executor serves each request; shutdown() right after submit lets the
    // queued task finish and then ends the thread, so nothing is kept across calls.
    ExecutorService executor = Executors.newSingleThreadExecutor();
    executor.submit(new Runnable() {
      @Override
      public void run() {
        final String cardId = vpnApi50.getCardID();
        // With a null listener the card is still read, but the result is dropped.
        if (identifierListener != null) {
          handler.post(new Runnable() {
            @Override
            public void run() {
              try {
                identifierListener.getIndetifier(new IdentiferBean(Constant.SUCCESS, "", cardId));
              } catch (RemoteException e) {
                e.printStackTrace();
              }
            }
          });
        }
      }
    });
    executor.shutdown();
  }
}
