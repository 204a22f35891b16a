// Stand-in for the host app's API and its login server: the account the host is signed in to, and
// the answers to login QR codes, sent as "QRCode" events through the EventCenter.
package com.qzonex.app;

import android.os.Handler;
import android.os.Looper;

import com.tencent.component.utils.event.EventCenter;

import java.util.HashSet;
import java.util.Set;

public class QzoneApi
{
    public static class AccountInfo
    {
        public long uin;
        public String nickName;

        public AccountInfo(long uin, String nickName)
        {
            this.uin = uin;
            this.nickName = nickName;
        }
    }

    private static final long ROUND_TRIP_MS = 300;

    private static AccountInfo sAccount;
    private static final Set<String> sVerified = new HashSet<String>();
    private static final Set<String> sUsed = new HashSet<String>();

    /** The host signs in to an account, or out with null. */
    public static void setAccount(AccountInfo account)
    {
        sAccount = account;
    }

    public static long getUin()
    {
        return sAccount == null ? 0 : sAccount.uin;
    }

    public static AccountInfo getAccountInfo()
    {
        return sAccount;
    }

    /** Answers 1 for a login code not used yet, else 2 with an error code and a message. */
    public static synchronized void verifyQRCode(String uin, boolean confirm, String code)
    {
        if (sUsed.contains(code))
        {
            post(2, new Object[]{code, -1, "二维码已失效"});
        }
        else
        {
            sVerified.add(code);
            post(1, new Object[]{code});
        }
    }

    /** Answers 3 with the account for a verified code not used yet, and uses it up; else 4 with an error code. */
    public static synchronized void closeQRCode(String uin, String code)
    {
        if (sVerified.contains(code) && sUsed.add(code))
        {
            post(3, new Object[]{uin});
        }
        else
        {
            post(4, new Object[]{code, -2});
        }
    }

    /** The answer arrives after the round trip to the server. */
    private static void post(final int what, final Object[] params)
    {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                EventCenter.getInstance().post("QRCode", what, params);
            }
        }, ROUND_TRIP_MS);
    }
}
