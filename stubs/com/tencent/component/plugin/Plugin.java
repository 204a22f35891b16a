// Stand-in for the host app's plug-in base class: the host loads a plug-in and asks it for its fragment.
package com.tencent.component.plugin;

public abstract class Plugin
{
    /** The class name of the fragment the host shows for this plug-in. */
    public abstract String getFragment();

    public abstract PluginDAO getDAO();
}
