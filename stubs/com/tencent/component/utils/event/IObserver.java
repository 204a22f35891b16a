// Stand-in for the host app's event observer types.
package com.tencent.component.utils.event;

public interface IObserver
{
    /** Gets its events on the main thread. */
    interface main
    {
        void onEventUIThread(Event event);
    }
}
