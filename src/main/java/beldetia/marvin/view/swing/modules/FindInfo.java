/*
 * Exposes the current search word and whether matching is case sensitive.
 */
package beldetia.marvin.view.swing.modules;

public interface FindInfo {
	public String getWord();
	public boolean getMatchCase();
}
