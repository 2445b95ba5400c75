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
     * Builds the controller through the four-argument constructor; the int.class entry must stay
     * primitive to match the declared parameter.
     */
    public static INetworkAdController getNewAdController(LinearLayout adsRoot,Activity context,int height, String[] networks)
    {
        Class[] ctPars = {LinearLayout.class,Activity.class,int.class,String[].class};
        Object[] oVals = {adsRoot,context,height,networks};
        return getNewAdController(ctPars,oVals);
    }

    public static INetworkAdController getNewAdController(LinearLayout adsRoot,Activity context,int height)
    {
        Class[] ctPars = {LinearLayout.class,Activity.class,int.class};
        Object[] oVals = {adsRoot,context,height};
        return getNewAdController(ctPars,oVals);
    }
    /**
     * Loads NetworkAdController by name and calls the declared constructor matching pars exactly.
     * Returns null if the class, the constructor or the call fails, including exceptions thrown
     * inside the constructor.
     */
    public static INetworkAdController getNewAdController(Class[] pars, Object[] vals)
    {
        Class<?> cAdCon = null;
        Constructor<?> c = null;
        INetworkAdController nac = null;
        try
        {
            cAdCon = Class.forName("pl.torvavik.os.android.ads.cepheus.contoller.NetworkAdController");
            c = cAdCon.getDeclaredConstructor(pars);
            // Allows a non-public constructor to be invoked.
            c.setAccessible(true);
            nac = (INetworkAdController)c.newInstance(vals);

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
        return nac;
    }

    private static NativeAdViewFactory _nativeTorvavik;
    /**
     * Lazily creates one factory and caches it; after a failed attempt the field stays null, so
     * the next call tries again.
     */
    public static NativeAdViewFactory getNativeTorvavik()
    {
        if(_nativeTorvavik == null)
        {
            try
            {
                // The nested class is named with $ as Class.forName expects, and it needs a
                // no-argument constructor.
                Class<?> cStub = Class.forName("pl.torvavik.os.android.ads.cepheus.NativeTorvavikAdView$NativeTorvavikAdViewFactory");
                _nativeTorvavik = (NativeAdViewFactory) cStub.newInstance();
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

    @Nullable
    private static AdsInterfaces _adsInterfaces;
    @Nullable
    public static AdsInterfaces getAdsInterface(Context ctx)
    {
        if(_adsInterfaces==null)
        {
            try
            {
                Class<?> cAnad = Class.forName("pl.torvavik.os.android.ads.cepheus.anads.AnAdsCommon");
                Object oAnad = UtilsReflections.invokeStatic("getInstance", cAnad, new Class[]{Context.class}, new Object[]{ctx});
                _adsInterfaces = (AdsInterfaces) oAnad;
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
