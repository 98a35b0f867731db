/*
 * Process-wide singleton that gets a device identifier, either through a listener callback or by
 * returning it synchronously. Both paths check READ_PHONE_STATE on Android M and later and try the
 * IMEI or device ID first. On Android Q and later they fall back to the content provider's call
 * method, passing a bundle that holds a listener binder and the type ordinal. The provider replies
 * through that listener, not through the call's return value. When the permission is missing, the
 * callback path hands off to PermissionActivity, while the sync path returns NO_PERSIMMISON_ERROR.
 */
package com.ralvalor.identifiers.grantidentifiers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ralvalor.identifiers.library.Constant;
import com.ralvalor.identifiers.library.IIdentifierListener;
import com.ralvalor.identifiers.library.IdentiferBean;
import com.ralvalor.identifiers.library.IdentifiersType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;

class IdentiferGrantHelper {
    private static final Uri GRANT_IDENTIFER_URI=Uri.parse("content://"+ Constant.AUTHORITY);
    private static final String METHOD_IDENTIFIER="methodIdentifier";
    private static final String IDENTIFIER_LISTENER_BUNDLE="identifier_listener_bundle";
    private static final String IDENTIFIER_TYPE_BUNDLE="identifier_type_bundle";
    private static final String IDENTIFIER_BUNDLE="identifier_bundle";
    /**
     * Holds the application context, because the singleton outlives any one caller.
     */
    private final Context context;
    /**
     * volatile lets double-checked locking publish a fully built instance to other threads.
     */
    private static volatile IdentiferGrantHelper singleton;

    /**
     * Only the first call creates the instance and starts the service. Contexts passed on later
     * calls are ignored.
     */
    static IdentiferGrantHelper with(Context context){

        if(singleton==null){
            synchronized (IdentiferGrantHelper.class){
                if(singleton==null){
                    singleton=new IdentiferGrantHelper(context);
                    Intent mIntent=new Intent();
                    mIntent.setComponent(new ComponentName("com.ralvalor.Identifiers.example","com.ralvalor.Identifiers.example.UpdateService"));
                    // From Android O, a background app may not use startService, so
                    // startForegroundService is used there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(mIntent);
                    } else {
                        context.startService(mIntent);
                    }

                }
            }
        }

        return singleton;
    }
    private IdentiferGrantHelper(Context context){
        this.context=context.getApplicationContext();
    }

    /**
     * 获取设备标识，结果通过回调返回；Android Q及以上在无IMEI时通过Provider获取
     * @param identifierListener
     * @param identifiersType
     * @throws IllegalArgumentException
     */
    public void grantIdentifer(@NonNull IIdentifierListener.Stub  identifierListener, IdentifiersType identifiersType) throws IllegalArgumentException {

        // Below M the permission is granted at install, so the else branch at the end reads the ID
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionGranted = ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.READ_PHONE_STATE);
            if (permissionGranted != PackageManager.PERMISSION_GRANTED) {

                /**
                 * 未授权时，申请权限，由Activity页面处理获取
                 */
                Intent mIntent = new Intent(context, PermissionActivity.class);

                Bundle bundle=new Bundle();
                // The binder goes inside a nested Bundle because Intent extras cannot carry an
                // IBinder directly; PermissionActivity unpacks it with the same keys.
                bundle.putBinder(IDENTIFIER_LISTENER_BUNDLE,identifierListener.asBinder());
                mIntent.putExtra(IDENTIFIER_BUNDLE,bundle);
                // A null type is encoded as -1, which PermissionActivity maps back to ANDROID_ID.
                mIntent.putExtra(IDENTIFIER_TYPE_BUNDLE, identifiersType==null?-1:identifiersType.ordinal());
                // Needed because the stored context is the application context, not an activity.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mIntent);

            } else {

                //首先尝试获取读取IMEI
                String imei=null;
                try{
                     imei = getImei();
                    if (!TextUtils.isEmpty(imei)) {
                        identifierListener.getIndetifier(new IdentiferBean(Constant.SUCCESS,"",imei));
                        // Returning here skips the provider fallback once a real ID is found.
                        return;
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
                // Unlike in PermissionActivity, an exception from the provider call below is not
                // caught here and reaches the caller.
                if (TextUtils.isEmpty(imei) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    //调用Provider 提供的方法获取标识
                    if(identifiersType==null){
                        // The default keeps the ordinal valid; for example, null sends 0,
                        // ANDROID_ID.
                        identifiersType=IdentifiersType.ANDROID_ID;
                    }
                    Bundle bundle=new Bundle();
                    bundle.putBinder(IDENTIFIER_LISTENER_BUNDLE,identifierListener.asBinder());
                    bundle.putInt(IDENTIFIER_TYPE_BUNDLE,identifiersType.ordinal());

                    context.getContentResolver().call(GRANT_IDENTIFER_URI,METHOD_IDENTIFIER,null,bundle);
                } else {
                    try {
                        // Reached below Q when no ID was read; the value carries the null or empty
                        // ID.
                        identifierListener.getIndetifier(new IdentiferBean(
                                Constant.UNKNOW_ERROR,"未知错误",imei));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }else{
            String imei=getImei();
             try {
                 if(!TextUtils.isEmpty(imei)) {
                        identifierListener.getIndetifier(new IdentiferBean(Constant.SUCCESS,"",imei));
                 }else{
                     identifierListener.getIndetifier(new IdentiferBean(
                             Constant.UNKNOW_ERROR,"未知错误",imei));
                 }
                } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A mutable holder lets the anonymous listener store its result, since the local it captures
     * must be effectively final.
     */
    static class IdentifierBeanWrapper{
        IdentiferBean identiferBean;
    }

    /**
     * 同步获取设备标识；Android Q及以上在无IMEI时通过Provider获取并等待结果
     * @param identifiersType
     * @throws IllegalArgumentException
     */
    @NonNull
    public IdentiferBean grantIdentiferSync(IdentifiersType identifiersType) throws IllegalArgumentException {

        IdentifierBeanWrapper identifierBeanWrapper = new IdentifierBeanWrapper();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionGranted = ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.READ_PHONE_STATE);
            if (permissionGranted != PackageManager.PERMISSION_GRANTED) {

               // The sync path cannot show a permission dialog, so it returns the no-permission
               // code at once.
               return new IdentiferBean(
                        Constant.NO_PERSIMMISON_ERROR,"无读取设备标识权限","");
            } else {

                //首先尝试获取读取IMEI
                String imei=null;
                try{
                     imei = getImei();
                    if (!TextUtils.isEmpty(imei)) {
                        return new IdentiferBean(Constant.SUCCESS,"",imei);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(imei)) {

                    //调用Provider 提供的方法获取标识
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                        // A count of 1 means a single listener callback releases the waiting
                        // thread.
                        final CountDownLatch countDownLatch=new CountDownLatch(1);

                        IIdentifierListener.Stub identifierListener = new IIdentifierListener.Stub() {
                            @Override
                            public void getIndetifier(IdentiferBean indentifier) throws RemoteException {
                                // The write happens before countDown, and the latch makes it
                                // visible to the thread returning from await.
                                identifierBeanWrapper.identiferBean = indentifier;
                                countDownLatch.countDown();
                            }
                        };

                        if(identifiersType==null){
                            identifiersType=IdentifiersType.ANDROID_ID;
                        }
                        Bundle bundle=new Bundle();
                        bundle.putBinder(IDENTIFIER_LISTENER_BUNDLE,identifierListener.asBinder());
                        bundle.putInt(IDENTIFIER_TYPE_BUNDLE,identifiersType.ordinal());

                        // If the provider calls the listener before call returns, the latch is
                        // already at zero and await returns immediately.
                        context.getContentResolver().call(GRANT_IDENTIFER_URI,METHOD_IDENTIFIER,null,bundle);
                        try {
                            // Blocks the calling thread until the provider side invokes the
                            // listener. An interruption yields UNKNOW_ERROR and stays set.
                            countDownLatch.await();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Thread.currentThread().interrupt();
                            return new IdentiferBean(
                                    Constant.UNKNOW_ERROR,"未知错误","");
                        }
                        return identifierBeanWrapper.identiferBean;

                    } else {

                        // Below Q there is no fallback, so an empty ID yields UNKNOW_ERROR with an
                        // empty value.
                        return new IdentiferBean(
                                Constant.UNKNOW_ERROR,"未知错误","");

                    }
                }
            }
        }else{

            String imei=getImei();
                if(!TextUtils.isEmpty(imei)) {
                   return new IdentiferBean(Constant.SUCCESS,"",imei);
                }else{
                    return new IdentiferBean(
                            Constant.UNKNOW_ERROR,"未知错误","");
                }
        }
        return new IdentiferBean(
                Constant.UNKNOW_ERROR,"未知错误","");
    }

    @SuppressLint("MissingPermission")
    private String getImei(){

        // Starts empty so any failure of the reflective lookup leaves a value that triggers the
        // getDeviceId fallback.
        String imei = "";

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Class clazz = tm.getClass();
            try {
                // Looks up a no-argument getImei declared on TelephonyManager's runtime class. If
                // it is absent or inaccessible, the catch resets to empty.
                Method method = clazz.getDeclaredMethod("getImei");
                imei = (String) method.invoke(tm);
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                imei="";
            }
        }
        if(TextUtils.isEmpty(imei)) {
            if(tm!=null) {
                // Used when reflection produced null or empty, and only when the telephony service
                // was returned.
                imei = tm.getDeviceId();
            }
        }
        return imei;
    }


}
