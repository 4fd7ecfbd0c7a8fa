/*
 * Declares a class whose only constructor accepts a context and keeps nothing.
 */
package com.misatra.ghostphoto;

import android.content.Context;

public class SFun
{
    public SFun(Context context)
    {
    }
}
