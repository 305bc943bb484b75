package com.prilaren.ad.admob.banner;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of screens that may carry a banner ad. No ad network can be reached in this build (the
 * ad SDKs are stand-ins that serve nothing), so no banner is ever added to the screen.
 */
public class BannerAdActivity extends AppCompatActivity {
}
