/*
 * Names three database error conditions, each bound to a fixed integer code that callers can match
 * against.
 */
package fip.utils.core.rtier;

public enum DBErrorCode {
    NO_SUCH_USER(20375),
    NO_SUCH_MESSAGE(20385),
    MESSAGE_HAS_BEEN_READ(20383);

    private final int id;

    private DBErrorCode(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * True only on an exact match, so 20383 matches MESSAGE_HAS_BEEN_READ alone.
     */
    public boolean hasCode(int id) {
        return this.id == id;
    }
}
