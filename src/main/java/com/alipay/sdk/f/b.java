/*
 * Lazily creates one shared instance under the class lock: a and b_3 come from an a_2 store keyed
 * by two strings from com.alipay.sdk.util.b, and all four values are written back.
 */
package com.alipay.sdk.f;

import android.content.Context;
import android.text.TextUtils;

public final class b
{

    private static b c;
    public String a;
    public String b_3;

    private b()
    {
    }

    public static synchronized b a()
    {
        if (c == null)
        {
            c = new b();
            Context context = com.alipay.sdk.e.a_2.a().a;
            a_2 store = new a_2(context);
            String s = com.alipay.sdk.util.b.a(context).a();
            String s1 = com.alipay.sdk.util.b.a(context).b();
            c.a = store.b(s, s1);
            c.b_3 = store.c(s, s1);
            if (TextUtils.isEmpty(c.b_3))
            {
                // Fall back to the last 10 hex digits of the current time
                String s2 = Long.toHexString(System.currentTimeMillis());
                b deviceidentity = c;
                String s3;
                // With no stored b_3, the hex time keeps only its last 10 characters, so an
                // 11-character string drops its first digit, while a shorter one is kept whole.
                if (s2.length() > 10)
                {
                    s3 = s2.substring(s2.length() - 10);
                } else
                {
                    s3 = s2;
                }
                deviceidentity.b_3 = s3;
            }
            store.a(s, s1, c.a, c.b_3);
        }
        return c;
    }
}
