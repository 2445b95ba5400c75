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
                Class<?> cAnad = Class.forName("pl.torvavik.os.android.events.AnalyticsEvents");
                Object oAnad = UtilsReflections.invokeStatic("getEventsInstance", cAnad, new Class[]{Context.class}, new Object[]{ctx});
                _eventsInterface = (EventSender) oAnad;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return _eventsInterface;
    }
}
