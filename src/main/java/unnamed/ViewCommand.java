/*
 * A command performed on a View, taking one of several empty argument types that extend
 * CommandArguments; each implementation decides the boolean result of perform.
 */
package unnamed;

import android.view.View;

public interface ViewCommand {

    public abstract class CollapseArguments extends CommandArguments {
    }

    public abstract class CommandArguments {
    }

    public abstract class DismissArguments extends CommandArguments {
    }

    public abstract class ExpandArguments extends CommandArguments {
    }

    public abstract class FocusArguments extends CommandArguments {
    }

    public abstract class MoveArguments extends CommandArguments {
    }

    public abstract class ScrollArguments extends CommandArguments {
    }

    public abstract class SelectionArguments extends CommandArguments {
    }

    boolean perform(View view, CommandArguments commandArguments);
}
