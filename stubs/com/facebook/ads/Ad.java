// Stand-in for Facebook Audience Network Ad: an ad object.
package com.facebook.ads;

public interface Ad {
    void destroy();
}
