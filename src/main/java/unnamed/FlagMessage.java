/*
 * Abstract protocol message base holding one mutable boolean flag. getSelf returns the instance,
 * and subclasses read themselves through a ProtoVisitor.
 */
package unnamed;

import java.io.IOException;

public abstract class FlagMessage implements ProtoMessage {
    public boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public FlagMessage getSelf() {
        return this;
    }

    public abstract Object readFrom(ProtoVisitor visitor) throws IOException;
}
