package com.prilaren.cdn;

import java.util.Objects;

/**
 * One CDN as listed in the bundled ad.json or the downloaded backup list: its name, the base URL
 * of its dispatch (config) host and of its resource host.
 */
public class CdnUrl {

    public static final CdnUrl ALIYUN = new CdnUrl("aliyun", "https://dispatch-aliyun.example/", "https://res-aliyun.example/");
    public static final CdnUrl AWS = new CdnUrl("aws", "https://dispatch-aws.example/", "https://res-aws.example/");

    public String cdnName;
    public String dispatchUrl;
    public String resourceUrl;

    public CdnUrl() {
    }

    public CdnUrl(String cdnName, String dispatchUrl, String resourceUrl) {
        this.cdnName = cdnName;
        this.dispatchUrl = dispatchUrl;
        this.resourceUrl = resourceUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CdnUrl)) return false;
        CdnUrl other = (CdnUrl) o;
        return Objects.equals(cdnName, other.cdnName) && Objects.equals(dispatchUrl, other.dispatchUrl)
                && Objects.equals(resourceUrl, other.resourceUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cdnName, dispatchUrl, resourceUrl);
    }
}
