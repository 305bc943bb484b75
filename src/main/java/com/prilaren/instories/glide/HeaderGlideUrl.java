/*
 * GlideUrl whose equality and hash leave out the User-Agent header, so two URLs with the same
 * cache key that differ only in user agent compare as the same model. equals pairs the cache-key
 * check with headersEqual, which returns true when the headers differ. hashCode folds in every
 * other non-null header value and keeps the result.
 */
package com.prilaren.instories.glide;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;

import java.net.URL;
import java.util.Map;
import java.util.Set;

/**
 * 比较缓存键时忽略 User-Agent 头的 GlideUrl
 */
public class HeaderGlideUrl extends GlideUrl {
    public HeaderGlideUrl(String url) {
        super(url);
    }

    public HeaderGlideUrl(String url, Headers headers) {
        super(url, headers);
    }

    public HeaderGlideUrl(URL url) {
        super(url);
    }

    public HeaderGlideUrl(URL url, Headers headers) {
        super(url, headers);
    }

    // 返回 true 表示除 User-Agent 外的头信息不同
    private boolean headersEqual(Map<String, String> headers1, Map<String, String> headers2) {
        // Both null counts as no difference; exactly one null counts as different.
        if ((headers1 == null) || (headers2 == null)) {
            return headers1 != null || headers2 != null;
        }
        if (headers1.size() != headers2.size()) {
            return false;
        } else {
            Set<Map.Entry<String, String>> headers1EntrySet = headers1.entrySet();
            for (Map.Entry<String, String> entry : headers1EntrySet) {
                // Only the exact, case-sensitive key "User-Agent" is skipped.
                if (entry.getKey().equals("User-Agent")) {
                    continue;
                }
                // A null value and a key absent from headers2 both become "", so they compare as
                // equal.
                String headers1Value = entry.getValue() == null ? "" : entry.getValue();
                String headers2Value = headers2.get(entry.getKey()) == null ? "" : headers2.get(entry.getKey());
                if (!headers1Value.equals(headers2Value)) {
                    return true;
                }
            }
            return false;
        }
    }
    //重写 hashCode 和 equals，这是缓存的时候检查原件是否已经在缓存中的依据
    @Override
    public boolean equals(Object o) {
        // Any GlideUrl is accepted, not only this subclass. The result is true when the cache keys
        // match and headersEqual reports no difference.
        if (o instanceof GlideUrl) {
            GlideUrl other = (GlideUrl) o;
            return getCacheKey().equals(other.getCacheKey()) && !headersEqual(getHeaders(),
                    other.getHeaders());
        }
        return false;
    }


    /**
     * Zero means not yet computed, so a hash that really works out to zero is recomputed on every
     * call.
     */
    private int cachedHash;

    @Override
    public int hashCode() {
        if (cachedHash == 0) {
            cachedHash = getCacheKey().hashCode();
            if (getHeaders() != null) {
                Set keys = getHeaders().keySet();
                for (Object key :keys) {
                    if (getHeaders().get(key) != null && !"User-Agent".equals(key)) {
                        // Each non-null value except User-Agent's is folded in as hash * 31 + value
                        // hash, in map iteration order; keys do not contribute.
                        cachedHash *= 31;
                        cachedHash += (getHeaders().get(key)).hashCode();
                    }
                }
            }
        }
        return cachedHash;
    }
}
