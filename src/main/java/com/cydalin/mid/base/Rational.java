/*
 * Mutable integer fraction with a conversion to double that guards against a zero denominator, a
 * JSON round-trip under "num" and "den", and field-by-field equality.
 */
package com.cydalin.mid.base;

import com.cydalin.mid.project.IDataSerializer;

import org.json.JSONObject;

/**
 * A fraction num/den, used for clip frame rates (fps/1) and speeds (100/100 = 1x).
 */
public class Rational implements ICopying<Rational>, IDataSerializer {
    public int num;
    public int den;

    public Rational() {
        this(1, 1);
    }

    public Rational(int num, int den) {
        this.num = num;
        this.den = den;
    }

    public double toDouble() {
        // A zero denominator gives 0 instead of infinity or NaN; 30/1 gives 30.0 and 150/100 gives
        // 1.5.
        return den == 0 ? 0 : (double) num / den;
    }

    @Override
    public Rational copy() {
        return new Rational(num, den);
    }

    @Override
    public JSONObject toSerializer() {
        JSONObject json = new JSONObject();
        try {
            json.put("num", num);
            json.put("den", den);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void deSerializer(JSONObject json) {
        if (json == null) return;
        num = json.optInt("num");
        den = json.optInt("den");
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Rational)) return false;
        // Compares raw fields, not values: 1/2 and 2/4 are unequal.
        return num == ((Rational) o).num && den == ((Rational) o).den;
    }

    @Override
    public int hashCode() {
        return 31 * num + den;
    }
}
