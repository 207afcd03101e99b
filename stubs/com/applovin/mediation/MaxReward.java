/* Stand-in for AppLovin MAX (ad service, not served here): the reward a rewarded ad grants. No
 * reward is configured for the stand-in's ad units, so it has an empty label and amount 0. */
package com.applovin.mediation;

public class MaxReward {
    private final String label;
    private final int amount;

    public MaxReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    @Override
    public String toString() {
        return "MaxReward{label=" + label + ", amount=" + amount + "}";
    }
}
