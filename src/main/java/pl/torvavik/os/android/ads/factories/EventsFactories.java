/*
 * Lazily obtains an EventSender by reflectively calling the static getEventsInstance(Context) of
 * an analytics class, and caches it in a static field. On any failure the stack trace is printed,
 * null is returned and the next call retries. Once the sender is cached, later contexts are
 * ignored.
 */
package pl.torvavik.os.android.ads.factories;

import android.content.Context;

import android.support.annotation.Nullable;
import pl.torvavik.base.common.utils.reflections.UtilsReflections;
import pl.torvavik.os.android.events.EventSender;

/**
 * Events factories
 */
public class EventsFactories
{
    @Nullable
    private static EventSender _eventsInterface;

    @Nullable
    public static EventSender getEventsInterface(Context ctx)
    {
        if(_eventsInterface==null)
        {
            try
            {
                Class<?> analyticsClass = Class.forName("pl.torvavik.os.android.events.AnalyticsEvents");
                Object eventSender = UtilsReflections.invokeStatic("getEventsInstance", analyticsClass, new Class[]{Context.class}, new Object[]{ctx});
                _eventsInterface = (EventSender) eventSender;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return _eventsInterface;
    }
}
