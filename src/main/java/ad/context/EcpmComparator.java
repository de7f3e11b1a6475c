package ad.context;

import com.minovik.sdk.server.EcpmValue;

import java.util.Comparator;

/**
 * Orders EcpmValue entries by descending eCPM.
 */
public class EcpmComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        EcpmValue EO1 = (EcpmValue) o1;
        EcpmValue EO2 = (EcpmValue) o2;
        // Equal values return 1, never 0, so compare(a, b) and compare(b, a) both return 1 for
        // ties.
        if (EO1.getEcpm() > EO2.getEcpm()) {
            return -1;
        } else {
            return 1;
        }

    }

    public EcpmComparator(AbstractBidAds bidAds) {
    }
}
