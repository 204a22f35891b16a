// Stand-in for the host app's intents: the plug-in asks it for the host's photo picker and
// scheme router screens.
package com.qzonex.app;

import android.content.Context;
import android.content.Intent;

public class QzoneIntent
{
    /** The most photos the picker lets the user choose. */
    public static final String EXTRA_SELECT_PHOTO_IN_MAX = "select_photo_in_max";
    /** The picker's result: the chosen photos' paths, as a String ArrayList. */
    public static final String EXTRA_SELECT_PHOTO_OUT_IMAGES = "select_photo_out_images";

    /** 1 opens the photo picker, 4 the scheme router; the host has no other screen for plug-ins. */
    public static Intent newIntent(Context context, int which)
    {
        switch (which)
        {
            case 1:
                return new Intent("com.qzonex.action.SELECT_PHOTO");
            case 4:
                return new Intent("com.qzonex.action.SCHEME");
            default:
                return null;
        }
    }
}
