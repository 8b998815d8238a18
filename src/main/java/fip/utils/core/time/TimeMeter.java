/*
 * Measures elapsed wall-clock milliseconds. lifeTime is fixed at construction and is used for
 * total age. time is a movable reference that computeDelta and refresh reset, so successive deltas
 * cover back-to-back intervals.
 */
package fip.utils.core.time;

public final class TimeMeter {
    private final long lifeTime;

    private long time;

    /**
     * The given time is used only as the first reference for computeDelta; the lifetime still
     * starts now.
     */
    public TimeMeter(long time) {
        this.time = time;
        lifeTime = System.currentTimeMillis();
    }

    public TimeMeter() {
        time = System.currentTimeMillis();
        lifeTime = time;
    }

    public long computeDelta() {
        long delta = System.currentTimeMillis() - time;
        time = System.currentTimeMillis();
        return delta;
    }

    public long compulteLifeTime() {
        return System.currentTimeMillis() - lifeTime;
    }

    public void refresh() {
        time = System.currentTimeMillis();
    }

    public long getStartLifeTime() {
        return lifeTime;
    }

    @Override
    public String toString() {
        return super.toString() + "[time=" + time + " lifeTime=" + lifeTime + ']';
    }
}
