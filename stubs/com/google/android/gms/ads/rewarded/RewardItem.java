// Stand-in for AdMob's reward: the reward the game grants is the Joyple ad unit's own, so nothing is read here.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
