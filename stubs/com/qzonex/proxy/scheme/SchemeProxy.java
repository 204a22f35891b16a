// Stand-in for the host app's scheme proxy, which hands out the scheme router's UI interface.
package com.qzonex.proxy.scheme;

public class SchemeProxy
{
    public static final SchemeProxy g = new SchemeProxy();

    public Object getUiInterface()
    {
        return new ISchemeUI()
        {
            @Override
            public String getInputConfirmString()
            {
                return "input_confirm";
            }
        };
    }
}
