// The Minovik mediation SDK (the project's own mediation): the configuration server's answer (code, data: placements and A/B group).
package com.minovik.sdk.server;

import java.util.List;

public class ServerConfigurations {
    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private AbTestInfo abTestInfo;
        private List<Placement> placementList;
        private int ruleType;

        public AbTestInfo getAbTestInfo() {
            return abTestInfo;
        }

        public List<Placement> getPlacementList() {
            return placementList;
        }

        /** The rule set the server chose for this device. */
        public int getRuleType() {
            return ruleType;
        }
    }
}
