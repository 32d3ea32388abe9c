/*
 * Labels an action from a bundle key and sets its small icon; a missing key throws
 * MissingResourceException.
 */
package beldetia.marvin.util;

import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.Icon;

public class SwingUtil {
	public static void initAction(Action action, ResourceBundle bundle,
			String key, Icon icon) {
		action.putValue(Action.NAME, bundle.getString(key));
		action.putValue(Action.SMALL_ICON, icon);
	}
}
