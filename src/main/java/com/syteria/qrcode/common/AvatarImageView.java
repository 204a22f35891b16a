/*
 * Subclasses the base avatar image view so that each constructor passes the plugin manager's
 * global context, looked up from the given context, instead of the caller's context, while keeping
 * attributes and style unchanged.
 */
package com.syteria.qrcode.common;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.component.plugin.PluginManager;

public class AvatarImageView extends com.qzonex.widget.AvatarImageView
{

    public AvatarImageView(Context context)
    {
        super(PluginManager.getInstance(context).getGlobalContext());
    }

    public AvatarImageView(Context context, AttributeSet attrs)
    {
        super(PluginManager.getInstance(context).getGlobalContext(), attrs);
    }

    public AvatarImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(PluginManager.getInstance(context).getGlobalContext(), attrs, defStyle);
    }

}
