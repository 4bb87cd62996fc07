/*
 * Immutable snapshot of four network flags, with equals, hashCode and toString covering all of
 * them, so two states are equal only when every flag matches.
 */
package unnamed;

public final class NetworkState {
    public final boolean connected;
    public final boolean metered;
    public final boolean notRoaming;
    public final boolean validated;

    /**
     * The parameters come in the order connected, validated, metered, notRoaming, which differs
     * from the field order, and positional callers must follow this one.
     */
    public NetworkState(boolean isConnected, boolean isValidated, boolean isMetered, boolean isNotRoaming) {
        this.connected = isConnected;
        this.validated = isValidated;
        this.metered = isMetered;
        this.notRoaming = isNotRoaming;
    }

    public final boolean isConnected() {
        return this.connected;
    }

    public final boolean isMetered() {
        return this.metered;
    }

    public final boolean isNotRoaming() {
        return this.notRoaming;
    }

    public final boolean isValidated() {
        return this.validated;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof NetworkState)) {
            return false;
        }
        NetworkState state = (NetworkState) other;
        if (this.connected != state.connected) {
            return false;
        }
        if (this.validated != state.validated) {
            return false;
        }
        if (this.metered != state.metered) {
            return false;
        }
        return this.notRoaming == state.notRoaming;
    }

    @Override
    public int hashCode() {
        // Each flag is a base-31 digit, so all 16 combinations hash differently. All true gives
        // ((1*31+1)*31+1)*31+1 = 30784, and only notRoaming gives 1.
        int result = this.connected ? 1 : 0;
        result = result * 31 + (this.validated ? 1 : 0);
        result = result * 31 + (this.metered ? 1 : 0);
        result = result * 31 + (this.notRoaming ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "NetworkState(isConnected=" + this.connected + ", isValidated=" + this.validated + ", isMetered=" + this.metered + ", isNotRoaming=" + this.notRoaming + ")";
    }
}
