package res;

public abstract class AdUnitIds {
    // String resource ids holding the ad unit ids
    public static int interstitialId = 2131623964;
    public static int rewardedId = 2131623965;

}
