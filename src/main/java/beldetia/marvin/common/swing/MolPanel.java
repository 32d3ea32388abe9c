/*
 * Loads a resource bundle by its base name, using the default locale.
 */
package beldetia.marvin.common.swing;

import java.util.ResourceBundle;

public class MolPanel {
	public static ResourceBundle getResourceBundle(String name) {
		return ResourceBundle.getBundle(name);
	}
}
