/*
 * Sends one analytics event, "package_signature4", describing this app's own signing certificates,
 * its debuggable flag and a package detail string; nothing is sent if no signatures are found.
 */
package com.kk.formula.service;

import android.content.Context;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.kk.formula.stats.ErrorLogger;
import com.kk.formula.util.DebugGuard;
import com.kk.formula.util.SignatureUtil;
import com.lib.pkg.info.PackageInspector;

public class PackageSignatureReporter {

    public static void reportSignature(Context context) {
        // report signature info
        String packageName = context.getPackageName();
        Signature[] sigs = SignatureUtil.getSignatures(context, packageName);
        if (sigs != null && sigs.length != 0) {
            String detail = PackageInspector.getPackageDetail(context, packageName);
            String info = packageName + "(Debug: " + DebugGuard.isDebuggable() + ")";
            // Each signature with a non-empty hash appends its own bracket carrying the same
            // detail, so two certificates give "pkg(Debug: false) [h1: d] [h2: d]".
            for (int i = 0; i < sigs.length; ++i) {
                String sha1 = SignatureUtil.getSignatureHash(sigs[i].toByteArray());
                if (!TextUtils.isEmpty(sha1)) {
                    info += " [" + sha1 + ": " + detail + "]";
                }
            }
            ErrorLogger.reportEventValue(context, "package_signature4", "package_info", info);
        }
    }
}
