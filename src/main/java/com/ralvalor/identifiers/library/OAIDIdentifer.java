/*
 * Fetches the OAID through MdidSdkHelper, acting as the SDK's own listener and relaying the
 * outcome to the caller's IIdentifierListener. getIndentifier stores the listener, starts the SDK
 * and turns an immediate failure code into an error result. For the asynchronous code it waits for
 * OnSupport instead. The stored listener is shared state, so a second call made before the
 * callback replaces the listener that will receive it.
 */
package com.ralvalor.identifiers.library;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

public class OAIDIdentifer extends IdentifiersSource implements com.bun.miitmdid.core.IIdentifierListener {
    protected OAIDIdentifer(Handler handler, Context context) {
        super(handler, context);

    }

    /**
     * Set by each getIndentifier call and read by result and OnSupport.
     */
    private IIdentifierListener iIdentifierListener;

    @Override
    public void getIndentifier(IIdentifierListener identifierListener) {
        this.iIdentifierListener = identifierListener;

        // InitSdk's return code decides the path; only the asynchronous branch leaves the result
        // to OnSupport, and a code matching none of the branches produces no result here.
        int nres = MdidSdkHelper.InitSdk(context, true, this);

        if (nres == 1008612) {
            Log.d(LogTagUtil.makeLogTag(OAIDIdentifer.class),
                    "不支持的设备: " + nres);
            result(new IdentiferBean(Constant.INIT_ERROR_DEVICE_NOSUPPORT, "不支持的设备", ""));

        } else if (nres == 1008613) {
            Log.d(LogTagUtil.makeLogTag(OAIDIdentifer.class),
                    "加载配置文件出错: " + nres);
            result(new IdentiferBean(Constant.INIT_ERROR_LOAD_CONFIGFILE, "加载配置文件失败", ""));

        } else if (nres == 1008611) {
            Log.d(LogTagUtil.makeLogTag(OAIDIdentifer.class),
                    "不支持的设备厂商: " + nres);
            result(new IdentiferBean(Constant.INIT_ERROR_MANUFACTURER_NOSUPPORT, "不支持的设备厂商", ""));

        } else if (nres == 1008614) {
            Log.d(LogTagUtil.makeLogTag(OAIDIdentifer.class),
                    "获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程: " + nres);

        } else if (nres == 1008615) {
            Log.d(LogTagUtil.makeLogTag(OAIDIdentifer.class),
                    "反射调用出错: " + nres);
            result(new IdentiferBean(Constant.INIT_HELPER_CALL_ERROR, "反射调用出错", ""));
        }
    }

    /**
     * Delivers on the calling thread and drops the result when no listener is stored; binder
     * errors are only printed.
     */
    private void result(IdentiferBean identiferBean) {
        if (iIdentifierListener != null) {
            try {
                iIdentifierListener.getIndetifier(identiferBean);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void OnSupport(final boolean isSupported, final IdSupplier supplier) {
        // A null supplier yields UNKNOW_ERROR, sent directly on the callback's thread rather than
        // through the handler.
        if (supplier == null) {
            if (iIdentifierListener != null) {
                try {
                    iIdentifierListener.getIndetifier(new IdentiferBean(Constant.UNKNOW_ERROR, "未知错误", ""));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        // The OAID is read before shutDown releases the supplier. Delivery is then posted to the
        // handler thread because this callback may run on a worker thread. A device that does not
        // support OAID gets code 3, as from InitSdk.
        final String oaid = supplier.getOAID();
        supplier.shutDown();
        handler.post(new Runnable() {
            @Override
            public void run() {
                result(isSupported ? new IdentiferBean(Constant.SUCCESS, "", oaid) : new IdentiferBean(Constant.INIT_ERROR_DEVICE_NOSUPPORT, "不支持的设备", ""));

            }
        });

    }


}
