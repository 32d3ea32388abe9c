/*
 * Runs a Find/Go-to dialog over the records shown by a ViewHandler. Callers configure it through
 * callback by method name, and the view handler must be set before "show", because building the
 * dialog reads the view's top-left position. Text that parses as a positive integer enables
 * jumping to that record. Any other text is searched for in each record's text fields, starting at
 * the row after the current top-left row. The scan runs on the view handler's scheduler, and any
 * scrolling or prompting is posted back to the AWT event queue. Changes to the search word are
 * announced as "word" property events.
 */
package beldetia.marvin.view.swing.modules;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.util.CallbackIface;
import beldetia.marvin.util.SwingUtil;
import beldetia.marvin.view.swing.ViewHandler;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class FindText implements CallbackIface, FindInfo, KeyListener {
	/**
	 * The bundle and both end-of-data strings are loaded once, when the class initializes.
	 */
	private static final ResourceBundle resourceBundle =
			MolPanel.getResourceBundle(FindText.class.getName());
	private static final String eofReachedTitle =
			resourceBundle.getString("eofReachedTitle");
	private static final String eofReachedMessage =
			resourceBundle.getString("eofReachedMessage");
	
	private ViewHandler viewHandler;

	/**
	 * An empty string means no search is pending; closing after a go-to resets it to empty.
	 */
	private String word = "";
	/**
	 * Zero-based record to jump to, or -1 while the field does not hold a positive integer.
	 */
	private int gotoRecordIndex = -1;
	/**
	 * Copied from the checkbox only in applySearch and closeDialog, so it holds the last applied
	 * state rather than the live checkbox.
	 */
	private boolean matchCase = false;

	private JTextField searchField;
	private JDialog findDialog;
	private JButton gotoButton;
	private JButton findNextButton;
	private JCheckBox matchCaseBox;
	private JButton closeButton;
	private Window parentWindow;

	private Action gotoAction;
	private Action findNextAction;
	private Action closeAction;

	/* PROPERTY-CHANGE SUPPORT */
	private PropertyChangeSupport propertyChangeSupport =
		new PropertyChangeSupport(this);

	
	/**
	 * Listeners receive the "word" events fired by setWord.
	 */
	public void addPropertyChangeListener(PropertyChangeListener l) {
		propertyChangeSupport.addPropertyChangeListener(l);
	}

	/* CALLBACK */
	public Object callback(String methodName, Object methodArg) {
		// Unknown method names are ignored, and every branch returns null. "show" expects a Window
		// argument, which becomes the dialog's owner.
		if (methodName.equals("setViewHandler")) {
			setViewHandler((ViewHandler) methodArg);
		} else if (methodName.equals("addPropertyChangeListener")) {
			addPropertyChangeListener((PropertyChangeListener) methodArg);
		} else if (methodName.equals("show")) {
			setParent((Window) methodArg);
			show();
		} else if (methodName.equals("findAgain")) {
			findNextRow();
		}
		return null;
	}		
	
	/* SETTERS, GETTERS */
	public String getWord() {
		return word;
	}
	
	public void setWord(String word) {
		String old = this.word;
		this.word = word;
		// PropertyChangeSupport does not fire when the old and new values are equal and non-null.
		propertyChangeSupport.firePropertyChange("word", old, word);
	}

	public boolean getMatchCase() {
		return matchCase;
	}

	public void setViewHandler(ViewHandler viewHandler) {
		this.viewHandler = viewHandler;
	}
	
	public void setParent(Window parentWindow) {
		this.parentWindow = parentWindow;
	}
	
	/* INITIALIZATION */
	public void show() {
		// The dialog's owner is chosen by the parent's type, so it stays tied to the window that
		// opened it.
		if (parentWindow instanceof Dialog) {
			findDialog = new JDialog((Dialog) parentWindow);
		}
		if (parentWindow instanceof Frame) {
			findDialog = new JDialog((Frame) parentWindow);
		}

		gotoAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				gotoRecord();
			}
		};
		SwingUtil.initAction(gotoAction, resourceBundle, "goto", null);
		// Go-to starts disabled; keyReleased enables it once the field holds a positive integer.
		gotoAction.setEnabled(false);

		findNextAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				applySearch();
			}
		};
		SwingUtil.initAction(findNextAction, resourceBundle, "findNext", null);

		closeAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				closeDialog();
			}
		};
		SwingUtil.initAction(closeAction, resourceBundle, "close", null);

		// Must come after the actions are created, because the buttons are built from them.
		buildDialog();

		findDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		findDialog.setVisible(true);
	}
	
	private void buildDialog() {
		findDialog.setTitle("Find");
		findDialog.setResizable(false);
		Container contentPane = findDialog.getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(createSearchPanel(), BorderLayout.CENTER);
		contentPane.add(createButtonPanel(), BorderLayout.SOUTH);
		// Packing first gives the dialog its size, so the centring on the next line uses the real
		// dimensions.
		findDialog.pack();
		findDialog.setLocationRelativeTo(parentWindow);
	}		

	/* KEY LISTENER SUPPORT */
	public void keyPressed(KeyEvent e) {
		// Applies to the buttons and the checkbox. VK_ESCAPE and VK_ENTER match the Escape and
		// newline characters, so comparing them with getKeyChar works.
		if (e.getSource() instanceof AbstractButton) {
			char k = e.getKeyChar();
			if (k == KeyEvent.VK_ESCAPE) {
				closeDialog();
			} else if (k == KeyEvent.VK_ENTER) {
				applySearch();
			}
		}
	}

	public void keyReleased(KeyEvent e) {
		// Re-evaluated on every key release. "12" sets gotoRecordIndex to 11, enables go-to and
		// clears word. "0" or "abc" resets it to -1 and disables go-to.
		if (e.getSource() instanceof JTextComponent) {
			String s = searchField.getText();
			int recordNumber = -1;
			try {
				recordNumber = Integer.parseInt(s);
			}
			catch (NumberFormatException ex) {}
			if (recordNumber >= 1) {
				setWord("");
				gotoAction.setEnabled(true);
				gotoRecordIndex = recordNumber-1;
			} else {
				gotoRecordIndex = -1;
				gotoAction.setEnabled(false);
			}
			// Find Next is enabled whenever the field is non-empty, even if the text is numeric.
			findNextAction.setEnabled(s.length() != 0);
		}
	}

	public void keyTyped(KeyEvent e) {
		if (e.getSource() instanceof JTextComponent) {
			char k = e.getKeyChar();
			if (k == KeyEvent.VK_ESCAPE) {
				closeDialog();
			}
		}
	}

	/* UI CREATION */
	private JPanel createSearchPanel() {
		searchField = new JTextField(40);
		// Prefills the last word, or else the 1-based number of the top-left record. For example,
		// record index 0 shows "1".
		if (!word.equals("")) {
			searchField.setText(word);
		} else {
			int topLeft = viewHandler.getTopLeft();
			int topLeftRecordIndex =
				viewHandler.recordIndexFromCellIndex(topLeft);
			searchField.setText(String.valueOf(topLeftRecordIndex+1));
		}
		// Selecting the whole text lets the first keystroke replace it.
		searchField.select(0, searchField.getText().length());
		searchField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Pressing Enter in the field goes to the record if the text is a valid number,
				// otherwise it searches; either way the dialog then closes.
				if (gotoRecordIndex >= 0) {
					gotoRecord();
				} else {
					applySearch();
				}
				closeDialog();
			}
		});
		searchField.addKeyListener(this);
		JPanel panel = new JPanel();
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		panel.setLayout(gridbag);
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		gridbag.setConstraints(panel.add(searchField), c);
		return panel;
	}
	
	private JPanel createButtonPanel() {
		gotoButton = new JButton(gotoAction);
		findNextButton = new JButton(findNextAction);
		matchCaseBox = new JCheckBox("Match Case");
		matchCaseBox.setSelected(matchCase);
		closeButton = new JButton(closeAction);
		JPanel panel = new JPanel();
		panel.add(gotoButton);
		panel.add(findNextButton);
		panel.add(matchCaseBox);
		panel.add(closeButton);
		// Each component in the button panel shares the same key handling.
		for (int i = 0; i < panel.getComponentCount(); i++) {
			panel.getComponent(i).addKeyListener(this);
		}
		return panel;
	}			
	
	private void applySearch() {
		// An empty word is stored but not searched for.
		setWord(searchField.getText());
		matchCase = matchCaseBox.isSelected();
		if (!word.equals("")) {
			findNextRow();
		}
	}

	private void gotoRecord() {		
		int ncols = viewHandler.getColumnCount();
		int nrpr = viewHandler.getNumRecordsInARow();
		// Multiplying before the integer division keeps precision. With 8 columns, 4 records per
		// row and index 10, the result is 80/4 = 20.
		viewHandler.setTopLeft(gotoRecordIndex*ncols/nrpr);
	}

	private void findNextRow() {
		int topLeftCellIndex = viewHandler.getTopLeft();
		int topLeftRecordIndex =
			viewHandler.recordIndexFromCellIndex(topLeftCellIndex);
		int topLeftRow =
			viewHandler.rowFromRecordIndex(topLeftRecordIndex);
		int index = topLeftRecordIndex;
		// Advances past every record in the top-left row, so a match already at the top is not
		// found again.
		do {
			index++;
		} while (viewHandler.rowFromRecordIndex(index) == topLeftRow);
		searchFrom(index);
	}

	private void searchFrom(final int start) {
		Runnable r = new Runnable() {
			public void run() {
			int nrpr = viewHandler.getNumRecordsInARow();
			int visrows = viewHandler.getVisibleRows();
			// nv is the number of records that fit on screen.
			int nv = nrpr*visrows;
			int ns = viewHandler.getNumRecords();
			int i = start;
			// With 4 records per row, 5 visible rows and 100 records, nv is 20 and maxi is 84.
			// With 1 record per row, maxi is 95.
			int maxi = (nrpr == 1) ? (ns-nv) : (ns-nv+nrpr);
			String[] tuple = null;
			for (; i < maxi; i++) {
				// The previous tuple is passed back in, and a null result ends the scan.
				tuple = viewHandler.readTextFieldValues(i, tuple);
				if (tuple == null) {
					break;
				}
				if (containsText(tuple, word, matchCase)) {
					// Scrolls to the first cell of the matching record's row. The row index times
					// the column count gives that cell.
					final int cellIndex =
						viewHandler.rowFromRecordIndex(i)*
						viewHandler.getColumnCount();
					Runnable r = new Runnable() {
						public void run() {
							viewHandler.setTopLeft(cellIndex);
						}
					};
					// Posted to the event queue so that the Swing update runs on the event
					// dispatch thread.
					EventQueue.invokeLater(r);
					return;
				}
			}
			// Prompts only when the scan reached the end limit without a match. A null tuple
			// earlier ends the search silently. Answering Yes wraps the search to record 0;
			// answering No closes the dialog.
			if (i >= ns-nv) {
				Runnable r = new Runnable() {
					public void run() {
						int choice = JOptionPane.showConfirmDialog(parentWindow,
								eofReachedMessage, eofReachedTitle,
								JOptionPane.YES_NO_OPTION,
								JOptionPane.INFORMATION_MESSAGE);
						if (choice == JOptionPane.YES_OPTION) {
							searchFrom(0);
						} else {
							closeDialog();
						}
					}
				};
				EventQueue.invokeLater(r);
			}
			}
		};
		// The start index is passed to the scheduler along with the task.
		viewHandler.getScheduler().invokeLater(r, start);
	}		
	
	/**
	 * Matches a substring in any field. An empty text matches any non-empty array, because
	 * indexOf("") returns 0.
	 */
	private static boolean containsText(String[] strings,
			String text, boolean caseSensitive) {
		if (caseSensitive) {
			for (int i = 0; i < strings.length; i++) {
				if (strings[i].indexOf(text) >= 0) {
					return true;
				}
			}
		} else {
			String lowercased = text.toLowerCase();
			for (int i = 0; i < strings.length; i++) {
				if (strings[i].toLowerCase().indexOf(lowercased) >= 0) {
					return true;
				}
			}
		}
		return false;
	}		

	private void closeDialog() {
		// Does nothing when there is no dialog or it is hidden, so repeated closes have no effect.
		if (findDialog == null || !findDialog.isVisible()) return;
		// After a go-to the word is cleared, so the next show prefills the record number again.
		setWord(gotoRecordIndex >= 0 ? "" : searchField.getText());
		matchCase = matchCaseBox.isSelected();
		findDialog.setVisible(false);
		findDialog.dispose();
		// Dropping the reference makes the next show build a new dialog.
		findDialog = null;
	}		

}
