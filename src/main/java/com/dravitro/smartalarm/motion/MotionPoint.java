/*
 * Immutable three-axis vector for fused sensor readings; each arithmetic method works axis by axis
 * and returns a new point, leaving both operands unchanged.
 */
package com.dravitro.smartalarm.motion;

public class MotionPoint {
    public final float x;
    public final float y;
    public final float z;

    public MotionPoint() {
        this(0, 0, 0);
    }

    public MotionPoint(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Reads only the first three elements; a shorter array throws.
     */
    public MotionPoint(float[] values) {
        this(values[0], values[1], values[2]);
    }

    // Per axis, takes the first point's value above the threshold and the second's otherwise.
    public MotionPoint select(double threshold, MotionPoint above, MotionPoint below) {
        // The comparison is strict: with threshold 0.5 and this = (1, 0.5, 0), x takes above.x,
        // while y and z take below.y and below.z.
        return new MotionPoint(
                x > threshold ? above.x : below.x,
                y > threshold ? above.y : below.y,
                z > threshold ? above.z : below.z
        );
    }

    public MotionPoint scale(float s) {
        return new MotionPoint(x * s, y * s, z * s);
    }

    public MotionPoint add(MotionPoint o) {
        return new MotionPoint(x + o.x, y + o.y, z + o.z);
    }

    public MotionPoint subtract(MotionPoint o) {
        return new MotionPoint(x - o.x, y - o.y, z - o.z);
    }

    /**
     * Axis-wise, so the result may match neither input: (1, 5, 0).min((3, 2, 0)) gives (1, 2, 0).
     */
    public MotionPoint min(MotionPoint o) {
        return new MotionPoint(Math.min(x, o.x), Math.min(y, o.y), Math.min(z, o.z));
    }

    public MotionPoint max(MotionPoint o) {
        return new MotionPoint(Math.max(x, o.x), Math.max(y, o.y), Math.max(z, o.z));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MotionPoint)) return false;

        MotionPoint that = (MotionPoint) o;

        // Float.compare makes NaN equal to NaN and tells 0.0 apart from -0.0.
        if (Float.compare(that.x, x) != 0) return false;
        if (Float.compare(that.y, y) != 0) return false;
        if (Float.compare(that.z, z) != 0) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // -0.0f compares == to +0.0f, so both zeros hash to 0; points that equals separates by
        // zero sign still share a hash, which the hashCode contract allows.
        int result = (x != +0.0f ? Float.floatToIntBits(x) : 0);
        result = 31 * result + (y != +0.0f ? Float.floatToIntBits(y) : 0);
        result = 31 * result + (z != +0.0f ? Float.floatToIntBits(z) : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("MotionPoint{");
        sb.append("x=").append(x);
        sb.append(", y=").append(y);
        sb.append(", z=").append(z);
        sb.append('}');
        return sb.toString();
    }
}
