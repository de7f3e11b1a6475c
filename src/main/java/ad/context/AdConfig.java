package ad.context;

import com.minovik.sdk.server.ServerConfigurations;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * The ad mediation's settings: the scheduler of its background work, the user's install age
 * and the rule set of the applied configuration.
 */
public final class AdConfig {
    private static final AdConfig INSTANCE = new AdConfig();

    public static AdConfig getInstance() {
        return INSTANCE;
    }

    public static final class SchedulerProvider {
        public Scheduler backgroundScheduler() {
            return Schedulers.io();
        }
    }

    public final SchedulerProvider schedulerProvider = new SchedulerProvider();

    /** Rule set of the last applied configuration (0 before any). */
    private volatile int ruleType;

    private AdConfig() {
    }

    /** 1 within 24 hours of the first start, else 0. */
    public int getNewUserState() {
        return MinovikManager.getInstance().checkInstallAge();
    }

    public int getRuleType() {
        return ruleType;
    }

    /** Builds the placements of the configuration; false (and errorCallback told why) when it cannot. */
    public boolean initWithConfig(ServerConfigurations configurations, AdConfigInit.InitErrorCallback errorCallback) {
        if (configurations == null) {
            if (errorCallback != null) {
                errorCallback.onError("configurations is null");
            }
            return false;
        }
        boolean applied = MinovikManager.getInstance().initBidding(configurations, errorCallback);
        if (applied) {
            ruleType = configurations.getData().getRuleType();
        }
        return applied;
    }
}
