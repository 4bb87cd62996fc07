package unnamed;

/**
 * Abstract implementation of TransitionListener that provides default implementations for all
 * methods in that interface. Subclasses of this class can override only those Transition events that
 * they need to respond to. This is an easier approach than implementing TransitionListener
 * directly whenever it is not necessary to implement all methods of that interface.
 */
public abstract class AbstractTransitionListener implements Transition.TransitionListener {
    /**
     * Every callback does nothing, so subclasses override only the events they need and have no
     * abstract methods to fill in.
     */
    @Override
    public void onTransitionCancel(Transition transition) {}

    @Override
    public void onTransitionEnd(Transition transition) {}

    @Override
    public void onTransitionPause(Transition transition) {}

    @Override
    public void onTransitionResume(Transition transition) {}

    @Override
    public void onTransitionStart(Transition transition) {}
}
