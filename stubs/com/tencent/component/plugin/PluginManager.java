// Stand-in for the host app's plug-in manager: the host's global context and an inflater for the
// host's own layouts, of which plug-ins ask only for the title bar, built here in code.
package com.tencent.component.plugin;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PluginManager
{
    private static final int LAYOUT_TITLE_BAR = 2131296256;
    private static final int ID_TITLE = 0x7f020001;
    private static final int ID_LEFT_BUTTON = 0x7f020002;
    private static final int ID_RIGHT_BUTTON = 0x7f020004;

    private final Context mContext;

    private PluginManager(Context context)
    {
        mContext = context.getApplicationContext();
    }

    public static PluginManager getInstance(Context context)
    {
        return new PluginManager(context);
    }

    public Context getGlobalContext()
    {
        return mContext;
    }

    public LayoutInflater getGlobalLayoutInflater()
    {
        return new LayoutInflater(mContext)
        {
            // Ignores newContext and returns this inflater, whereas Android's cloneInContext gives
            // one bound to the new context.
            @Override
            public LayoutInflater cloneInContext(Context newContext)
            {
                return this;
            }

            // Never adds the bar to root, whereas Android's inflate(int, ViewGroup) attaches to a
            // non-null root.
            @Override
            public View inflate(int resource, ViewGroup root)
            {
                if (resource != LAYOUT_TITLE_BAR)
                {
                    throw new IllegalArgumentException("not a host layout: " + resource);
                }
                LinearLayout bar = new LinearLayout(mContext);
                bar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                bar.setBackgroundColor(0xff1f6fd1);
                bar.addView(button(ID_LEFT_BUTTON));
                TextView title = new TextView(mContext);
                title.setId(ID_TITLE);
                title.setTextColor(0xffffffff);
                title.setGravity(Gravity.CENTER);
                bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                bar.addView(button(ID_RIGHT_BUTTON));
                return bar;
            }
        };
    }

    private Button button(int id)
    {
        Button button = new Button(mContext);
        button.setId(id);
        button.setVisibility(View.GONE);
        return button;
    }
}
