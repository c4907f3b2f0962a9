package oracle.retail.stores.commext.message.rule;

/**
 * Used by routing rules to specify next action.
 *
 * This class implements the type safe enumeration pattern.
 */
public class RoutingActionEnum  {
	/**
	 * Message processing is stopped normally.
	 */
	public static final RoutingActionEnum ACTION_COMPLETE = new RoutingActionEnum(
			"ActionComplete");

	/**
	 * Message processing continues to next router or terminates normally if no
	 * other routers are available.
	 */
	public static final RoutingActionEnum ACTION_CONTINUE = new RoutingActionEnum(
			"ActionContinue");

	/**
	 * Message processing is retried.
	 */
	public static final RoutingActionEnum ACTION_RETRY = new RoutingActionEnum(
			"ActionRetry");

	/**
	 * Message processing is stopped with MessageException thrown back to caller.
	 */
	public static final RoutingActionEnum ACTION_THROW_EXCEPTION = new RoutingActionEnum(
			"ActionException");

	/*
	 * String used for display
	 */
	protected String action;

	/**
	 * A protected constructor prevents unrelated outside classes from
	 * instantiating. Subclasses are allowed.
	 * 
	 * @param dispAction
	 *            <P>
	 *            US English description used for user display.
	 */
	protected RoutingActionEnum(String dispAction) {
		// The name is both the display text and the toString result. equals is not overridden, so
		// constants compare by reference, and two instances with the same name stay unequal.
		action = dispAction;
	}

	/**
	 * Returns display action name.
	 * <P>
	 * 
	 * @return action name
	 */
	public String getAction() {
		return (action);
	}

	// --------------------------------------------------------------------------
	/**
	 * Returns string representation of object.
	 * <P>
	 * 
	 * @return String representation of object.
	 */
	// --------------------------------------------------------------------------
	@Override
	public String toString() {
		// Same text as getAction, so logging an action prints e.g. ActionRetry.
		return (action);
	}

}
