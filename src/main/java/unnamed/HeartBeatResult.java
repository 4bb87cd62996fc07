/*
 * Holds a user agent string together with a list, and rejects null for either with a
 * NullPointerException when constructed, so the getters never return null. equals and hashCode
 * both use the two fields, so equal values hash alike.
 */
package unnamed;

import java.util.List;

/**
 * Immutable value holding a user agent and the dates it was used.
 */
public final class HeartBeatResult extends HeartBeatResultBase {
  public final String userAgent;
  public final List usedDates;

  public HeartBeatResult(String userAgent, List usedDates) {
    if (userAgent == null) {
      throw new NullPointerException("Null userAgent");
    }
    this.userAgent = userAgent;
    if (usedDates == null) {
      throw new NullPointerException("Null usedDates");
    }
    this.usedDates = usedDates;
  }

  @Override
  public List getUsedDates() {
    return usedDates;
  }

  @Override
  public String getUserAgent() {
    return userAgent;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any HeartBeatResultBase is compared through its getters, not just this class.
    if (o instanceof HeartBeatResultBase) {
      HeartBeatResultBase other = (HeartBeatResultBase) o;
      if (userAgent.equals(other.getUserAgent()) && usedDates.equals(other.getUsedDates())) {
        return true;
      }
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Both fields are mixed, matching the fields compared in equals.
    return (userAgent.hashCode() ^ 0xf4243) * 1000003 ^ usedDates.hashCode();
  }

  @Override
  public String toString() {
    return "HeartBeatResult{userAgent=" + userAgent + ", usedDates=" + usedDates + "}";
  }
}
