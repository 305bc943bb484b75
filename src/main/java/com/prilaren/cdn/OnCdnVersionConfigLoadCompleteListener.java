/*
 * Reports whether a version config load succeeded, with the config or null.
 */
package com.prilaren.cdn;

import androidx.annotation.Nullable;

public interface OnCdnVersionConfigLoadCompleteListener {
    void onComplete(boolean result, @Nullable VersionConfig versionConfig);
}
