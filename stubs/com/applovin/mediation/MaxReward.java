// Stand-in for an AppLovin MAX reward: the reward the game grants is the Joyple ad unit's own, so nothing is read here.
package com.applovin.mediation;

public interface MaxReward {
}
