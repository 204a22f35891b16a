// Stand-in for the host app's avatar view: where the host loads an account's avatar, this shows a
// plain placeholder of a colour of that account's.
package com.qzonex.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AvatarImageView extends ImageView
{
    public AvatarImageView(Context context)
    {
        super(context);
    }

    public AvatarImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AvatarImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void loadAvatar(long uin)
    {
        setImageDrawable(new ColorDrawable(Color.HSVToColor(new float[]{uin % 360, 0.6f, 0.8f})));
    }
}
