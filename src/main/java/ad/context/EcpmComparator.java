/*
 * Orders EcpmValue entries by descending eCPM for distributeChannels; e.g. 3.0 sorts before 1.5,
 * and equal values keep their input order because Collections.sort is stable.
 */
package ad.context;

import com.minovik.sdk.server.EcpmValue;

import java.util.Comparator;

public class EcpmComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        EcpmValue EO1 = (EcpmValue) o1;
        EcpmValue EO2 = (EcpmValue) o2;
        // Equal values return 0.
        if (EO1.getEcpm() > EO2.getEcpm()) {
            return -1;
        } else if (EO1.getEcpm() < EO2.getEcpm()) {
            return 1;
        } else {
            return 0;
        }

    }

    public EcpmComparator(AbstractBidAds bidAds) {
    }
}
