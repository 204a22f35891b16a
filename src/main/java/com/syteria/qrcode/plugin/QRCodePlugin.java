/*
 * Registers the QR scanner as a plugin: the host receives the capture fragment's class name to
 * show, and no data-access object.
 */
package com.syteria.qrcode.plugin;

import com.syteria.qrcode.ui.QRCodeCaptureFragment;
import com.tencent.component.plugin.Plugin;
import com.tencent.component.plugin.PluginDAO;

public class QRCodePlugin extends Plugin
{
    @Override
    public String getFragment()
    {
        return QRCodeCaptureFragment.class.getName();
    }

    @Override
    public PluginDAO getDAO()
    {
        return null;
    }


}
