/*
 * Listener whose state can be read, tuned through timeout, count, duration and limit setters, and
 * reset.
 */
package unnamed;

public interface ValueListener {

    ListenerState getState();

    public void setTimeout(long timeout);

    public void setCount(int count);

    public void setDuration(long duration);

    public void setLimit(int limit);

    public void reset();
}
