// Stand-in for the host app's event center: events posted for a source reach, on the main thread,
// the observers added for that source and one of the event's ids.
package com.tencent.component.utils.event;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventCenter
{
    private static final EventCenter sInstance = new EventCenter();

    private final List<Observation> mObservations = new CopyOnWriteArrayList<Observation>();

    public static EventCenter getInstance()
    {
        return sInstance;
    }

    public void addUIObserver(IObserver.main observer, String source, int[] whats)
    {
        mObservations.add(new Observation(observer, source, whats));
    }

    public void removeObserver(Object observer)
    {
        for (Observation observation : mObservations)
        {
            if (observation.observer == observer)
            {
                mObservations.remove(observation);
            }
        }
    }

    public void post(final String source, final int what, Object params)
    {
        final Event event = new Event(what, params);
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                for (Observation observation : mObservations)
                {
                    if (observation.source.equals(source) && observation.observes(what))
                    {
                        observation.observer.onEventUIThread(event);
                    }
                }
            }
        });
    }

    private static class Observation
    {
        final IObserver.main observer;
        final String source;
        final int[] whats;

        Observation(IObserver.main observer, String source, int[] whats)
        {
            this.observer = observer;
            this.source = source;
            this.whats = whats;
        }

        boolean observes(int what)
        {
            for (int w : whats)
            {
                if (w == what)
                {
                    return true;
                }
            }
            return false;
        }
    }
}
