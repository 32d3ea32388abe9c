/*
 * Lets a caller invoke a module's operations by method name, passing one argument.
 */
package beldetia.marvin.util;

public interface CallbackIface {
	public Object callback(String methodName, Object methodArg);
}
