// Stand-in for the host app's event: an id and its params.
package com.tencent.component.utils.event;

public class Event
{
    public final int what;
    public final Object params;

    public Event(int what, Object params)
    {
        this.what = what;
        this.params = params;
    }
}
