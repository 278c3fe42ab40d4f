// Stand-in for an AppLovin MAX ad as its listeners receive it.
package com.applovin.mediation;

public interface MaxAd {
}
