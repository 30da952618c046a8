/*
 * Reads package facts through PackageManager: whether a given package is present, and for the host
 * app its signing-certificate digest, display label, version name and version code. Each method
 * queries PackageManager on its own and no state is kept between calls. Apart from
 * getPackageInfo2, which lets the lookup exception through, the methods turn a missing package
 * into a fallback value such as false, an empty string, null or -1.
 */
package com.lorrivia.host.drm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class PackageHelper {

    /**
     * Reports whether the package com.lorrivia.xgen is present on the device.
     */
    protected static boolean isXgenInstalled(Context context)
    {
        return isPackageInstalled(context, "com.lorrivia.xgen");
    }

    /**
     * Presence is judged by getPackageInfo succeeding; NameNotFoundException means absent, while
     * any other exception propagates to the caller.
     */
    protected static boolean isPackageInstalled(Context context, String packageName)
    {
        PackageManager packageManager = context.getPackageManager();
        boolean isAppInstalled = false;
        try
        {
            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            isAppInstalled = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            isAppInstalled = false;
        }
        return isAppInstalled;
    }

    /**
     * Digests the first signing certificate with the "SHA" algorithm (SHA-1 in standard Java
     * providers) and Base64-encodes it with flags 0, the default mode, so the 20-byte digest
     * becomes 28 characters followed by a line break. Returns an empty string when there is no
     * signature or any step throws, including a null signature array.
     */
    protected static String getAppSignatureHash(Context context)
    {
        StringBuilder appSigHash = new StringBuilder();
        try
        {
            String appPackageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(appPackageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            if (signatures.length != 0)
            {
                // Only the first certificate counts; any further certificates of a multiply-signed
                // package are ignored.
                Signature sig = signatures[0];
                MessageDigest digest = MessageDigest.getInstance("SHA");
                digest.update(sig.toByteArray());
                appSigHash.append(Base64.encodeToString(digest.digest(), 0));
            }
        }
        catch (PackageManager.NameNotFoundException e)          {}
        catch (NoSuchAlgorithmException e)	    {}
        catch (Exception e)	                    {}

        return appSigHash.toString();
    }

    /**
     * Prefers the application's name field when non-empty, otherwise the label loaded through
     * PackageManager; yields an empty string when package or application info is missing or the
     * label is null.
     */
    protected static String getAppLabel(Context context)
    {
        String appLabel = "";

        try
        {
            final PackageInfo packageInfo = getPackageInfo2(context);
            if (packageInfo != null && packageInfo.applicationInfo != null)
            {
                if (packageInfo.applicationInfo.name != null && packageInfo.applicationInfo.name.length() != 0)
                    appLabel = packageInfo.applicationInfo.name;
                else
                {
                    CharSequence label = packageInfo.applicationInfo.loadLabel(context.getPackageManager());
                    appLabel = (label == null) ? "" : label.toString();
                }
            }
        }
        catch(PackageManager.NameNotFoundException e)
        {
            Logger.printStackTrace(e);
        }

        return appLabel;
    }

    /**
     * Flags 0 requests only the basic package info; unlike the other getters this one lets
     * NameNotFoundException reach the caller.
     */
    protected static PackageInfo getPackageInfo2(Context context) throws PackageManager.NameNotFoundException
    {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    /**
     * Null when the package cannot be found, as well as when no version name is declared.
     */
    protected static String getVersionName(Context context)
    {
        String versionName = null;

        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            Logger.printStackTrace(e);
        }

        return versionName;
    }

    /**
     * -1 marks a lookup failure, so getVersionCodeString yields "-1" in that case.
     */
    protected static int getVersionCode(Context context)
    {
        int versionCode = -1;

        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            Logger.printStackTrace(e);
        }

        return versionCode;
    }

    protected static String getVersionCodeString(Context context)
    {
        return Integer.toString(getVersionCode(context));
    }
}
