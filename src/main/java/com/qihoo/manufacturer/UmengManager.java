/*
 * Drives the Umeng push SDK entirely through reflection, so this class works whether or not that
 * SDK is on the classpath. When the SDK is absent or a reflective step fails, the error lands in a
 * catch block and is reported to QDasManager. register asks PushAgent to register, passing a
 * dynamic proxy in place of IUmengRegisterCallback, and a successful registration switches Umeng
 * handling on through enable. enable and disable share umengAble, which passes a proxy
 * IUmengCallback; only a successful disable goes on to call unregister. No state is kept between
 * calls, and each method looks up the PushAgent singleton again.
 */
package com.qihoo.manufacturer;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.pushsdk.utils.SharePreferenceUtils;
import com.qihoo.qdas.QDasManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 通过反射调用友盟推送 SDK
 */
public class UmengManager
{
    public static final String TAG= "UmengManager";

    /**
     * Caller-side result of register; the proxy in register forwards to these two methods by
     * matching the Umeng callback method names.
     */
    public interface Callback
    {
        void onSuccess(String token);

        void onFailure(String code, String message);
    }

    public static void register(final Context context, final Callback callback)
    {
        // Registration is skipped entirely unless the stored Umeng switch is on, so callback is
        // never invoked in that case.
        if(!SharePreferenceUtils.getInstance(context).getUmengOpenStatus())
        {
            return;
        }
        try
        {
            Class<?> cls_PushAgent= Class.forName("com.umeng.message.PushAgent");
            // PushAgent.getInstance(Context) is static, hence the null receiver.
            Object object= cls_PushAgent.getMethod("getInstance", Context.class).invoke(null, context);
            Class<?> cls_IUmengRegisterCallback= Class.forName("com.umeng.message.IUmengRegisterCallback");
            // The proxy is built in the application's class loader, so it can be passed where
            // PushAgent.register expects an IUmengRegisterCallback.
            Object proxy= Proxy.newProxyInstance(context.getApplicationContext().getClassLoader(),
                                                 new Class[] {cls_IUmengRegisterCallback},
                                                 new InvocationHandler()
                                                 {
                                                     @Override
                                                     public Object invoke(Object obj,Method m,Object[] args)
                                                     {
                                                         // Calls are told apart only by method name. Any
                                                         // other method, and any exception thrown here (for
                                                         // example a ClassCastException when an argument is
                                                         // not a String), ends in return null and leaves the
                                                         // caller's callback untouched.
                                                         try
                                                         {
                                                             if(TextUtils.equals(m.getName(), "onSuccess"))
                                                             {
                                                                 // 打开友盟推送处理模式
                                                                 UmengManager.enable(context);
                                                                 // The first argument of onSuccess is taken as the
                                                                 // device token; the onFailure branch below takes its
                                                                 // first two arguments as the code and the message.
                                                                 String device_token= (String) args[0];
                                                                 if(callback != null)
                                                                 {
                                                                     callback.onSuccess(device_token);
                                                                 }
                                                             }
                                                             if(TextUtils.equals(m.getName(), "onFailure"))
                                                             {
                                                                 String code= (String) args[0];
                                                                 String message= (String) args[1];
                                                                 if(callback != null)
                                                                 {
                                                                     callback.onFailure(code, message);
                                                                 }
                                                             }
                                                         }
                                                         catch(Throwable throwable)
                                                         {
                                                         }
                                                         return null;
                                                     }
                                                 });
            // The registration result arrives later through the proxy, not as the return value of
            // this call.
            cls_PushAgent.getMethod("register", cls_IUmengRegisterCallback).invoke(object, proxy);
        }
        catch(Throwable throwable)
        {
            // Reached when the SDK is missing or any reflective step fails; the error is reported
            // and logged, and callback is not called.
            QDasManager.onError(context, throwable, "");
            LogUtils.i(TAG,"Throwable :" + throwable.toString());
        }
    }

    /**
     * Switches Umeng handling off; once Umeng confirms, the callback in umengAble also unregisters
     * the device.
     */
    public static void disable(Context context)
    {
        umengAble(context, "disable");
    }

    public static void enable(Context context)
    {
        umengAble(context, "enable");
    }

    /**
     * methodName must name a PushAgent method that takes one IUmengCallback; the two wrappers
     * above pass "enable" or "disable". The outcome arrives asynchronously through the proxy built
     * here.
     */
    public static void umengAble(final Context context, final String methodName)
    {
        try
        {
            Class<?> claPushAgent= Class.forName("com.umeng.message.PushAgent");
            Object umengPushAgent= claPushAgent.getMethod("getInstance", Context.class).invoke(null, context);
            Class<?> claCallback= Class.forName("com.umeng.message.IUmengCallback");
            Object umengCallbackProxy= Proxy.newProxyInstance(context.getApplicationContext().getClassLoader(),
                                              new Class[] {claCallback},
                                              new InvocationHandler()
                                              {
                                                  @Override
                                                  public Object invoke(Object obj,Method method,Object[] args)
                                                  {
                                                      if(method == null)
                                                      {
                                                          return null;
                                                      }
                                                      try
                                                      {
                                                          if(TextUtils.equals(method.getName(), "onSuccess"))
                                                          {
                                                              // 调用disable成功之后才调用unregister
                                                              if(TextUtils.equals(methodName, "disable"))
                                                              {
                                                                  UmengManager.unregister(context);
                                                              }
                                                          }
                                                          if(TextUtils.equals(method.getName(), "onFailure"))
                                                          {
                                                          }
                                                      }
                                                      catch(Throwable throwable)
                                                      {
                                                      }
                                                      return null;
                                                  }
                                              });
            // For example, when methodName is "disable" this runs
            // PushAgent.getInstance(context).disable(proxy).
            claPushAgent.getMethod(methodName, claCallback).invoke(umengPushAgent, umengCallbackProxy);
        }
        catch(Throwable t)
        {
            // Unlike register and unregister, this method reports failures to QDasManager but does
            // not log them.
            QDasManager.onError(context, t, "");
        }
    }

    /**
     * Calls PushAgent's no-argument unregister. Within this class it is reached only after a
     * disable succeeds.
     */
    public static void unregister(Context context)
    {
        try
        {
            Class<?> cls_PushAgent= Class.forName("com.umeng.message.PushAgent");
            Object object= cls_PushAgent.getMethod("getInstance", Context.class).invoke(null, context);
            cls_PushAgent.getMethod("unregister").invoke(object);
        }
        catch(Throwable throwable)
        {
            QDasManager.onError(context, throwable, "");
            LogUtils.i(TAG,"Throwable :" + throwable.toString());
        }
    }
}
