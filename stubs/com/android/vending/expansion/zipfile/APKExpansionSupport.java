// Replacement for the APK expansion zip library's APKExpansionSupport: finds the app's main
// expansion file (main.<version>.<package>.obb in the OBB folder) and opens it as a zip.
package com.android.vending.expansion.zipfile;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public final class APKExpansionSupport {

    /** Returns null when there is no main expansion file; the patch file is not read. */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
            throws IOException {
        // It is looked up even for mainVersion 0, which the library skips.
        File mainFile = new File(ctx.getObbDir(), "main." + mainVersion + "." + ctx.getPackageName() + ".obb");
        if (!mainFile.isFile()) {
            return null;
        }
        return new ZipResourceFile(mainFile);
    }
}
