/*
 * Turns a numeric result code from ResultCode into a localized message read from the app's string
 * resources through the given Context.
 */
package com.quasalin.carryon.net;

import android.content.Context;

import com.quasalin.carryon.R;

public class ErrCodeParseUnit
{

    /**
     * Every branch reads a string through the context, so it must not be null. Codes with no case
     * of their own, such as SUCCESS, DEVICE_FULL, STRUCT_FAIL or the -999 that getResultCode
     * returns on a parse failure, fall to err_default. TIME_OUT maps to the err_on_network text,
     * and DEVICE_RESET uses the device_reset string.
     */
    public static String parser(Context context, int errCode)
    {
        String retStr;
        switch (errCode)
        {
            case ResultCode.NETWORK_PAUSE:
                retStr = context.getString(R.string.err_not_network_pause);
                break;
            case ResultCode.NOT_INIT:
                retStr = context.getString(R.string.err_not_init);
                break;
            case ResultCode.NO_MEMORY:
                retStr = context.getString(R.string.err_no_memory);
                break;
            case ResultCode.NOT_EXIST:
                retStr = context.getString(R.string.err_not_exist);
                break;
            case ResultCode.TIME_OUT:
                retStr = context.getString(R.string.err_on_network);
                break;
            case ResultCode.NOT_SUPPORT:
                retStr = context.getString(R.string.err_not_support);
                break;
            case ResultCode.NOT_ACCESS:
                retStr = context.getString(R.string.err_not_access);
                break;
            case ResultCode.NOT_AUTH:
                retStr = context.getString(R.string.err_not_auth);
                break;
            case ResultCode.AUTH_FAIL:
                retStr = context.getString(R.string.err_auth_fail);
                break;
            case ResultCode.DEVICE_RESET:
                retStr = context.getString(R.string.device_reset);
                break;
            default:
                retStr = context.getString(R.string.err_default);
                break;
        }
        return retStr;
    }
}
