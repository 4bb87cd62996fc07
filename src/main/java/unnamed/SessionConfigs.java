/*
 * Immutable value object holding five nullable session settings. equals, hashCode and toString
 * each cover all five fields, so two instances built from equal values compare and hash alike.
 */
package unnamed;

/**
 * Model class for session configs.
 */
public final class SessionConfigs {
    public final Boolean sessionEnabled;

    public final Double sessionSamplingRate;

    public final Integer sessionRestartTimeout;

    public final Integer cacheDuration;

    public final Long cacheUpdatedTime;

    /**
     * Stores each argument as given; null is accepted for every field.
     */
    public SessionConfigs(Boolean sessionEnabled, Double sessionSamplingRate, Integer sessionRestartTimeout, Integer cacheDuration, Long cacheUpdatedTime) {
        this.sessionEnabled = sessionEnabled;
        this.sessionSamplingRate = sessionSamplingRate;
        this.sessionRestartTimeout = sessionRestartTimeout;
        this.cacheDuration = cacheDuration;
        this.cacheUpdatedTime = cacheUpdatedTime;
    }

    public final Integer getCacheDuration() {
        return cacheDuration;
    }

    public final Long getCacheUpdatedTime() {
        return cacheUpdatedTime;
    }

    public final Boolean getSessionEnabled() {
        return sessionEnabled;
    }

    public final Integer getSessionRestartTimeout() {
        return sessionRestartTimeout;
    }

    public final Double getSessionSamplingRate() {
        return sessionSamplingRate;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SessionConfigs)) {
            return false;
        }
        SessionConfigs that = (SessionConfigs) other;
        if (!Preconditions4.areEqual(this.sessionEnabled, that.sessionEnabled)) {
            return false;
        }
        if (!Preconditions4.areEqual(this.sessionSamplingRate, that.sessionSamplingRate)) {
            return false;
        }
        if (!Preconditions4.areEqual(this.sessionRestartTimeout, that.sessionRestartTimeout)) {
            return false;
        }
        if (!Preconditions4.areEqual(this.cacheDuration, that.cacheDuration)) {
            return false;
        }
        return Preconditions4.areEqual(this.cacheUpdatedTime, that.cacheUpdatedTime);
    }

    @Override
    public int hashCode() {
        int result = (this.sessionEnabled == null ? 0 : this.sessionEnabled.hashCode()) * 31;
        result = (result + (this.sessionSamplingRate == null ? 0 : this.sessionSamplingRate.hashCode())) * 31;
        result = (result + (this.sessionRestartTimeout == null ? 0 : this.sessionRestartTimeout.hashCode())) * 31;
        result = (result + (this.cacheDuration == null ? 0 : this.cacheDuration.hashCode())) * 31;
        Long updatedTime = this.cacheUpdatedTime;
        return result + (updatedTime != null ? updatedTime.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Lists every field by name; null fields print as "null".
        return "SessionConfigs(sessionEnabled=" + this.sessionEnabled + ", sessionSamplingRate=" + this.sessionSamplingRate + ", sessionRestartTimeout=" + this.sessionRestartTimeout + ", cacheDuration=" + this.cacheDuration + ", cacheUpdatedTime=" + this.cacheUpdatedTime + ")";
    }

}
