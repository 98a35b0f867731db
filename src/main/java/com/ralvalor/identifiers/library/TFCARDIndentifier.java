/*
 * Looks up a TF card ID off the caller's thread and reports it through the handler. If the
 * card-service app is installed, the ID comes from its VPN API. Otherwise the JNI manager lists
 * the chips and the first matching one supplies the ID. An empty or missing ID is reported as
 * UNKNOW_ERROR, and a non-empty one as SUCCESS.
 */
package com.ralvalor.identifiers.library;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.ralvalor.multichip.jniapi.JarMultiJniApiManager;
import com.ralvalor.multichip.param.JniApiParam;
import com.ralvalor.sslvpn.api.VpnApi50;
import com.ralvalor.sslvpn.api.VpnApi50Impl;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TFCARDIndentifier extends IdentifiersSource {
    protected TFCARDIndentifier(Handler handler, Context context) {
        super(handler, context);
    }

    /**
     * A mutable holder, so the worker task can fill in the ID and the posted Runnable, which can
     * only capture effectively final variables, can read it.
     */
    class TFCardIDWrapper {
        public String cardId;
    }

    @Override
    public void getIndentifier(final IIdentifierListener identifierListener) {
        // Each call gets its own single-thread executor, so the card lookup never blocks the
        // caller or the handler thread. It is shut down once the lookup is handed to it.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                final TFCardIDWrapper wrapper = new TFCardIDWrapper();
                if (AppUtils.isAppInstalled("com.ralvalor.safeclient", context)) {
                    //使用卡服务
                    VpnApi50 vpnApi50 = new VpnApi50Impl(context);
                    wrapper.cardId = vpnApi50.getCardID();
                } else {
                    //使用直接访问.
                    JarMultiJniApiManager apiManager = JarMultiJniApiManager.getInstance();
                    Pair<Integer, List<JniApiParam>> result = apiManager.getAll(context);
                    int errCode = result.first;
                    // A nonzero error code leaves cardId null, which ends in UNKNOW_ERROR.
                    if (errCode == 0) {
                        // first chip of type 2 or 1 wins
                        for (JniApiParam jp : result.second) {
                            // Entries are tested in list order, so for [type 1 with "A", type 2
                            // with "B"] the loop stops at the first entry and gives "A"; entries
                            // of any other type are skipped.
                            if (jp.chipType == 2) {
                                wrapper.cardId = jp.cardId;
                                break;
                            }
                            if (jp.chipType == 1) {
                                wrapper.cardId = jp.cardId;
                                break;
                            }
                        }
                    }
                }

                // With no listener the lookup still runs, but nothing is posted.
                if (identifierListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!TextUtils.isEmpty(wrapper.cardId)) {
                                    identifierListener.getIndetifier(new IdentiferBean(Constant.SUCCESS, "", wrapper.cardId));
                                } else {
                                    identifierListener.getIndetifier(new IdentiferBean(Constant.UNKNOW_ERROR, "未知错误", ""));
                                }

                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        // shutdown lets the already submitted task run to completion; it only stops the executor
        // from accepting new work.
        executor.shutdown();

    }
}
