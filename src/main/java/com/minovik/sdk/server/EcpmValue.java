// The Minovik mediation SDK (the project's own mediation): a price entry traced back to its channel (x) and entry (y).
package com.minovik.sdk.server;

public class EcpmValue {
    private final int x;
    private final int y;
    private final double ecpm;

    public EcpmValue(int x, int y, double ecpm) {
        this.x = x;
        this.y = y;
        this.ecpm = ecpm;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public double getEcpm() {
        return ecpm;
    }
}
