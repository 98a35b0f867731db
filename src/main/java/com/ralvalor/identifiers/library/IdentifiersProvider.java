/*
 * Serves device identifiers to other processes through ContentProvider.call. A caller passes an
 * IIdentifierListener binder and an identifier type in the extras. On Android Q and later the
 * request goes through IdentifiersHelper and the chosen source, while on older versions the
 * provider reads the IMEI itself. When the phone-state permission is missing, listeners are queued
 * and PermissionActivity is started, and its answer comes back through the GrantPermissionListener
 * to every queued listener once. onCreate also stores the context that IdentifiersHelper.with
 * depends on.
 */
package com.ralvalor.identifiers.library;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IdentifiersProvider extends ContentProvider {

  public static final String IDENTIFIER_LISTENER_BUNDLE = "identifier_listener_bundle";
  public static final String IDENTIFIER_TYPE_BUNDLE = "identifier_type_bundle";
  private static final String METHOD_IDENTIFIER = "methodIdentifier";

  /**
   * Static so that IdentifiersHelper can read it; it stays null until onCreate has run.
   */
  @SuppressLint("StaticFieldLeak")
  static Context context;

  /**
   * The callers that wait for the permission screen. Its answer goes to all of them, once.
   */
  private final List<IIdentifierListener> identifierListeners = new ArrayList<>();

  @Override
  public boolean onCreate() {
    Log.d(LogTagUtil.makeLogTag(IdentifiersProvider.class), "context create");
    context = getContext();
    return true;
  }

  @Nullable
  @Override
  public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
      @Nullable String[] selectionArgs, @Nullable String sortOrder) {
    return null;
  }

  private GrantPermissionListener listener = new GrantPermissionListener() {
    @Override
    public void grantPermissionResult(boolean isSuccess) {
      List<IIdentifierListener> waiting;
      // The list is copied and cleared under the lock and the callbacks run outside it, so remote
      // calls never hold the lock and a request that arrives meanwhile is queued for a later
      // answer instead of being answered twice.
      synchronized (identifierListeners) {
        waiting = new ArrayList<>(identifierListeners);
        identifierListeners.clear();
      }
      for (IIdentifierListener identifierListener : waiting) {
        try {
          if (isSuccess) {
            // The IMEI is read again for each listener, and a null or empty value is sent as
            // NO_IDENTIFIER_APP_ERROR.
            String imei = getImei();
            if (!TextUtils.isEmpty(imei)) {
              identifierListener.getIndetifier(new IdentiferBean(Constant.SUCCESS, "", imei));
            } else {
              identifierListener.getIndetifier(new IdentiferBean(Constant.NO_IDENTIFIER_APP_ERROR, "未知错误", imei));
            }
          } else {
            identifierListener.getIndetifier(new IdentiferBean(Constant.NO_PERSIMMISON_ERROR, "无读取设备标识权限", ""));
          }
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
    }
  };

  @Nullable
  @Override
  public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
    Log.d(LogTagUtil.makeLogTag(IdentifiersProvider.class), Thread.currentThread().getName());
    if (METHOD_IDENTIFIER.equals(method)) {
      //1.获取 binder
      IIdentifierListener identifierListener = IIdentifierListener.Stub.asInterface(
          extras.getBinder(IDENTIFIER_LISTENER_BUNDLE));
      // A missing type reads as 0.
      int identifierType = extras.getInt(IDENTIFIER_TYPE_BUNDLE, 0);

      // From Q on, this path checks no phone-state permission and reads no IMEI.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // The helper's source is shared, so one caller picks it and starts its lookup at a time.
        synchronized (IdentifiersHelper.class) {
          IdentifiersHelper.with()
              .identifersType(IdentifiersType.get(identifierType))
              .addIdentifierListener(identifierListener);
        }
      } else {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
            != PackageManager.PERMISSION_GRANTED) {
          synchronized (identifierListeners) {
            identifierListeners.add(identifierListener);
          }
          // The listener is set on PermissionActivity before the activity starts so that its
          // answer has a target; FLAG_ACTIVITY_NEW_TASK is needed because the provider's context
          // is not an Activity.
          PermissionActivity.setGrantPermissionListener(listener);
          Intent mIntent = new Intent(context, PermissionActivity.class);
          mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(mIntent);
        } else {
          // The permission is already granted, so the answer is sent before call returns.
          String imei = getImei();
          try {
            if (!TextUtils.isEmpty(imei)) {
              identifierListener.getIndetifier(new IdentiferBean(Constant.SUCCESS, "", imei));
            } else {
              identifierListener.getIndetifier(new IdentiferBean(Constant.NO_IDENTIFIER_APP_ERROR, "未知错误", imei));
            }
          } catch (RemoteException e) {
            e.printStackTrace();
          }
        }
      }
    }
    // The answer travels through the listener, and the Bundle returned here is whatever the base
    // class gives back.
    return super.call(method, arg, extras);
  }

  @SuppressLint("MissingPermission")
  private String getImei() {
    TelephonyManager tm =
        (TelephonyManager) context.getSystemService(
            Context.TELEPHONY_SERVICE);
    // getDeviceId can return null, and both callers handle that through TextUtils.isEmpty.
    return tm.getDeviceId();
  }

  @Nullable
  @Override
  public String getType(@NonNull Uri uri) {
    return null;
  }

  @Nullable
  @Override
  public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
    return null;
  }

  @Override
  public int delete(@NonNull Uri uri, @Nullable String selection,
      @Nullable String[] selectionArgs) {
    return 0;
  }

  @Override
  public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
      @Nullable String[] selectionArgs) {
    return 0;
  }
}
