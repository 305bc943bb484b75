/*
 * Reports whether the local version config loaded, with the config or null.
 */
package com.prilaren.cdn;

import androidx.annotation.Nullable;

public interface OnCdnLocalVersionConfigLoadCompleteListener {
    void onLocalVersionConfigLoadComplete(boolean result, @Nullable VersionConfig versionConfig);
}
