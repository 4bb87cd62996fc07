/*
 * A sharing strategy whose command flow is built from the single START command via
 * FlowBuilders.flowOf, ignoring the subscription count it receives; toString reports it as
 * SharingStarted.Eagerly.
 */
package unnamed;

import kotlinx.coroutines.flow.SharingCommand;
import kotlinx.coroutines.flow.SharingStarted;

public final class EagerSharingStrategy implements SharingStarted {
    @Override
    public CommandFlow a(SubscriptionCountFlow subscriptionCount) {
        return FlowBuilders.flowOf((SharingCommand.START));
    }

    @Override
    public String toString() {
        return "SharingStarted.Eagerly";
    }
}
