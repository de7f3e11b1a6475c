package ads;

/**
 * An ad listener that also hears of the reward, with the ad's revenue.
 */
public interface RewardAdCallback extends AdListener {
    void onRewarded(double revenue);
}
