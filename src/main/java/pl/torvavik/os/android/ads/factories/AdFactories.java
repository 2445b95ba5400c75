/*
 * Builds ad components by reflection from class names held as strings, which needs no compile-time
 * reference to those classes. A network ad controller is constructed anew on each call, with a
 * constructor matched to the given parameter types. The native ad view factory and the ads
 * interface are created once and cached in static fields. Each reflection failure listed in the
 * catch blocks is printed, and null is returned, so callers must handle null.
 */
package pl.torvavik.os.android.ads.factories;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import pl.torvavik.base.android.activities.preferences.NativeAdViewFactory;
import android.support.annotation.Nullable;
import pl.torvavik.base.common.utils.reflections.UtilsReflections;
import pl.torvavik.os.android.ads.cepheus.anads.AdsInterfaces;
import pl.torvavik.projects.android.datezone.fragments.INetworkAdController;

/**
 * Ad factories
 */
public class AdFactories
{

    /**
     * The arguments follow the same order as their types, so the controller class needs a declared
     * constructor (LinearLayout, Activity, int, String[]). The int is boxed in args and unboxed by
     * reflection.
     */
    public static INetworkAdController getNewAdController(LinearLayout adsRoot,Activity context,int adType, String[] networks)
    {
        Class[] paramTypes = {LinearLayout.class,Activity.class,int.class,String[].class};
        Object[] args = {adsRoot,context,adType,networks};
        return getNewAdController(paramTypes,args);
    }

    /**
     * Same as the four-argument form without networks, so a three-argument constructor must exist.
     */
    public static INetworkAdController getNewAdController(LinearLayout adsRoot,Activity context,int adType)
    {
        Class[] paramTypes = {LinearLayout.class,Activity.class,int.class};
        Object[] args = {adsRoot,context,adType};
        return getNewAdController(paramTypes,args);
    }
    /**
     * pars and vals must agree in length and order. getDeclaredConstructor also finds non-public
     * constructors, and setAccessible lets them be called. An exception thrown inside the
     * constructor arrives wrapped in InvocationTargetException. A class that does not implement
     * INetworkAdController raises an uncaught ClassCastException.
     */
    public static INetworkAdController getNewAdController(Class[] pars, Object[] vals)
    {
        Class<?> controllerClass = null;
        Constructor<?> constructor = null;
        INetworkAdController controller = null;
        try
        {
            controllerClass = Class.forName("pl.torvavik.os.android.ads.cepheus.contoller.NetworkAdController");
            constructor = controllerClass.getDeclaredConstructor(pars);
            constructor.setAccessible(true);
            controller = (INetworkAdController)constructor.newInstance(vals);

        } catch (InstantiationException e)
        {
            e.printStackTrace();
        } catch (IllegalAccessException e)
        {
            e.printStackTrace();
        } catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        } catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        } catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
        return controller;
    }

    /**
     * Stays null after a failed load, so the next call tries again.
     */
    private static NativeAdViewFactory _nativeTorvavik;
    public static NativeAdViewFactory getNativeTorvavik()
    {
        if(_nativeTorvavik == null)
        {
            try
            {
                // The $ selects a nested class, and Class.newInstance needs an accessible
                // no-argument constructor.
                Class<?> factoryClass = Class.forName("pl.torvavik.os.android.ads.cepheus.NativeTorvavikAdView$NativeTorvavikAdViewFactory");
                _nativeTorvavik = (NativeAdViewFactory) factoryClass.newInstance();
            } catch (InstantiationException e)
            {
                e.printStackTrace();
            } catch (IllegalAccessException e)
            {
                e.printStackTrace();
            } catch (ClassNotFoundException e)
            {
                e.printStackTrace();
            }
        }
        return  _nativeTorvavik;
    }

    /**
     * Null until the first successful load; a failed lookup is retried on the next call.
     */
    @Nullable
    private static AdsInterfaces _adsInterfaces;
    @Nullable
    public static AdsInterfaces getAdsInterface(Context ctx)
    {
        if(_adsInterfaces==null)
        {
            try
            {
                Class<?> anAdsClass = Class.forName("pl.torvavik.os.android.ads.cepheus.anads.AnAdsCommon");
                // Calls the static getInstance(Context) through UtilsReflections. Only the ctx
                // from the first successful call is used, and later contexts are ignored once the
                // result is cached.
                Object anAds = UtilsReflections.invokeStatic("getInstance", anAdsClass, new Class[]{Context.class}, new Object[]{ctx});
                _adsInterfaces = (AdsInterfaces) anAds;
            } catch (ClassNotFoundException e)
            {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return _adsInterfaces;
    }
}
