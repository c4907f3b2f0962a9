package oracle.retail.stores.commext.message.filter;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import oracle.retail.stores.commext.message.MessageIfc;

import org.apache.log4j.Logger;

/**
 * This is a message filter used to determine the disposition of a message.
 * It is based on the results of methods of a message. If all of the methods
 * succeed, the configured boolean acceptable will be returned.
 * If some method returns a value the does not match that method's expected
 * return value, the filter will return the opposite of the configured
 * acceptable value.
 * <P>
 * If a method name by the configured name does not exist, the method in
 * question will match.
 */
public class MethodResultFilter implements FilterIfc {

	/**
	 * Standard logger used to output information.
	 */
	private static final Logger logger = Logger.getLogger(MethodResultFilter.class);

	/**
	 * The name of the methods used to determine acceptance.
	 */
	private String[] methodNames;

	/**
	 * The expected results of the methods.
	 */
	private String[] methodResults;

	/**
	 * Flag indicating if this message is an acceptable message.
	 */
	private boolean accept;

	/*
	 * (non-Javadoc)
	 * @see oracle.retail.stores.commext.message.filter.FilterIfc#accept(oracle.retail.stores.commext.message.MessageIfc)
	 */
	@Override
	public boolean accept(MessageIfc message) {
		Serializable data = message.getMessageData();
		boolean allResultsMatched = true;

		// Null data runs no methods and counts as all matched, so the result is isAccept().
		if (data != null) {
			// Method names must be set before use or this throws NullPointerException. Results
			// must also be set once any named method is found.
			for (int i = 0; i < getMethodNames().length; i++) {
				String methodName = getMethodNames()[i];
				try {
					Class<?>[] parameters = new Class[] {};
					// Only public no-argument methods are found, including inherited ones.
					Method method = data.getClass().getMethod(methodName, parameters);
					if (method != null) {
						Object result = method.invoke(data, (Object[]) null);
						if (logger.isDebugEnabled()) {
							logger.debug("Result of method is " + result);
						}
						// Results pair with names by index. A name past the end of the results is
						// compared with null, so it matches only when its method returns null.
						// Example: names "a,b,c" with results "x,y" require c() to return null.
						String compareTo = i < getMethodResults().length ? getMethodResults()[i] : null;
						if (result != null) {
							// Matching compares the toString() form exactly, so a Boolean true
							// matches "true" but not " true" or "TRUE".
							String stringResult = result.toString();
							if (!stringResult.equals(compareTo)) {
								allResultsMatched = false;
								// The first mismatch ends the loop, and later methods are not
								// invoked.
								break;
							}
						} else if (compareTo != null) {
							allResultsMatched = false;
							break;
					    }
				    }
			    } catch (SecurityException e) {
				    logger.error("Access breaches security for method " + methodName, e);
			    } catch (IllegalArgumentException e) {
				    logger.error("Arguments are required for method " + methodName, e);
			    } catch (NoSuchMethodException e) {
				    // A missing method leaves allResultsMatched unchanged, so it counts as a
				    // match. So do the other reflection failures, including an exception thrown by
				    // the method itself.
				    logger.debug("The method " + methodName + " did not exist for " + data);
			    } catch (IllegalAccessException e) {
				    logger.error("Access is not available to method " + methodName, e);
			    } catch (InvocationTargetException e) {
				    logger.error("An error occurred invoking method " + methodName, e);
			    }

		    }
	    }

		// Example: with accept false, all matches return false and any mismatch returns true.
		return allResultsMatched ? isAccept() : !isAccept();

    }

	/**
	 * Fetch the method names to be used when reflect on a message.
	 * @return the methodNames
	 */
	public String[] getMethodNames() {
		return methodNames;
	}

	/**
	 * Sets the single method name to be used for checking this message.
	 *
	 * @param methodName the name of the method to set.
	 */
	public void setMethodName(String methodName) {
		this.methodNames = new String[] { methodName };
	}

	/**
	 * Sets the methods using a comma delimited list.
	 * @param methodNames the methodNames to set
	 */
	public void setMethodNames(String methodNames) {
		// No trimming is done, so "a, b" looks up " b". That name is never found and therefore
		// counts as a match.
		this.methodNames = methodNames.split(",");
	}

	/**
	 * Fetches the expected method results to be compared. These values
	 * will be compared with the result String value of the method.
	 *
	 * @return the methodResult
	 */
	public String[] getMethodResults() {
		return methodResults;
	}

	/**
	 * Sets the method result. This value will be compared with the
	 * String form of the result of the method.
	 *
	 * @param methodResult the methodResult to set
	 */
	public void setMethodResult(String methodResult) {
		this.methodResults = new String[] { methodResult };
	}

	/**
	 * Sets the expected results of each of the methods (if necessary).
	 *
	 * @param methodResults the methodResults to set
	 */
	public void setMethodResults(String methodResults) {
		// Values are not trimmed either, so an entry with surrounding spaces only matches a
		// toString() with the same spaces.
		this.methodResults = methodResults.split(",");
	}

	/**
	 * Fetches the flag indicating that this message should be acceptable
	 * if the method returns as expected. If false, accepted messages
	 * should be the opposite.
	 *
	 * @return the accept
	 */
	public boolean isAccept() {
		return accept;
	}

	/**
	 * Sets the flag indicating that the data should be accepted when all
	 * method results match. If this field is false, messages whose results
	 * do not match are accepted instead.
	 *
	 * @param accept the accept to set
	 */
	public void setAccept(boolean accept) {
		this.accept = accept;
	}

}
