// Stand-in for the host app's scheme router UI interface.
package com.qzonex.proxy.scheme;

public interface ISchemeUI
{
    /** The extra that asks the router to have the user confirm before it opens a link. */
    String getInputConfirmString();
}
