/*
 * Fetches the OAID through MdidSdkHelper and reports it to one IIdentifierListener as an
 * IdentiferBean. getIndentifier stores the listener, starts the SDK with this object as its
 * callback and turns an immediate failure code into an error bean. On the asynchronous path the
 * SDK later calls OnSupport, which reads the ID, shuts the supplier down and posts the answer
 * through the handler. Both paths deliver through the stored listener, so a second getIndentifier
 * call on the same object changes who receives a pending answer.
 */
package com.ralvalor.identifiers.library;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

public class OAIDIdentifer extends IdentifiersSource implements
    com.bun.miitmdid.core.IIdentifierListener {

  /**
   * Set on each request and read later by OnSupport and result.
   */
  private IIdentifierListener listener;

  protected OAIDIdentifer(Handler handler, Context context) {
    super(handler, context);
  }

  @Override
  public void getIndentifier(IIdentifierListener identifierListener) {
    listener = identifierListener;
    int nres = MdidSdkHelper.InitSdk(context, true, this);
    // The 1008614 branch sends nothing here because the answer arrives through OnSupport, and a
    // code that matches no branch sends nothing at all.
    if (nres == 1008612) {
      Log.d(LogTagUtil.makeLogTag(OAIDIdentifer.class), "不支持的设备: " + nres);
      result(new IdentiferBean(Constant.INIT_ERROR_DEVICE_NOSUPPORT, "不支持的设备", ""));
    } else if (nres == 1008613) {
      Log.d(LogTagUtil.makeLogTag(OAIDIdentifer.class), "加载配置文件出错: " + nres);
      result(new IdentiferBean(Constant.INIT_ERROR_LOAD_CONFIGFILE, "加载配置文件失败", ""));
    } else if (nres == 1008611) {
      Log.d(LogTagUtil.makeLogTag(OAIDIdentifer.class), "不支持的设备厂商: " + nres);
      result(new IdentiferBean(Constant.INIT_ERROR_MANUFACTURER_NOSUPPORT, "不支持的设备厂商", ""));
    } else if (nres == 1008614) {
      //获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程
      Log.d(LogTagUtil.makeLogTag(OAIDIdentifer.class),
          "获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程: " + nres);
    } else if (nres == 1008615) {
      Log.d(LogTagUtil.makeLogTag(OAIDIdentifer.class), "反射调用出错: " + nres);
      result(new IdentiferBean(Constant.INIT_HELPER_CALL_ERROR, "反射调用出错", ""));
    }
  }

  /**
   * A null listener drops the bean; a RemoteException from the listener's process is printed and
   * swallowed.
   */
  private void result(IdentiferBean identiferBean) {
    if (listener != null) {
      try {
        listener.getIndetifier(identiferBean);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void OnSupport(final boolean isSupported, final IdSupplier supplier) {
    // This error goes to the listener directly on the SDK's calling thread and not through the
    // handler.
    if (supplier == null) {
      if (listener != null) {
        try {
          listener.getIndetifier(new IdentiferBean(Constant.NO_IDENTIFIER_APP_ERROR, "未知错误", ""));
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
      return;
    }

    // The ID is copied into a final local because the posted Runnable runs later, after shutDown
    // has released the supplier.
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
