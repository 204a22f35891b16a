// Stand-in for the host app's data access object, which a plug-in may hand to the host.
package com.tencent.component.plugin;

public class PluginDAO
{
}
