/*
 * Drives FindText through its callback against a visible 40-row, two-column table, then checks
 * where the table scrolls and what the dialog shows. Fruit cells hold "pear" except "apple" at
 * rows 5 and 8, "Apple" at 12, null at 14 and "mulberry" at 15. Helpers run each Swing action
 * through invokeAndWait, find the dialog's field and buttons by walking the frame's owned windows,
 * and poll for results that arrive later.
 */
package beldetia.marvin.view.swing.modules;

import static org.junit.Assert.*;

import beldetia.marvin.view.swing.ViewHandler;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FindTextTest {
	private JFrame frame;
	private JTable table;
	private ViewHandler viewHandler;
	private FindText find;

	@Before
	public void setUp() {
		String[][] records = new String[40][];
		for (int i = 0; i < records.length; i++) {
			records[i] = new String[] {"Record " + (i+1), "pear"};
		}
		records[5][1] = "apple";
		records[8][1] = "apple";
		records[12][1] = "Apple";
		// readTextFieldValues turns this null into an empty string, so a search has to pass over
		// it.
		records[14][1] = null;
		records[15][1] = "mulberry";
		table = new JTable(records, new String[] {"Name", "Fruit"});
		frame = new JFrame();
		frame.getContentPane().add(new JScrollPane(table));
		frame.setSize(300, 250);
		frame.setVisible(true);
		viewHandler = new ViewHandler(table);
		find = new FindText();
		find.callback("setViewHandler", viewHandler);
	}

	@After
	public void tearDown() {
		frame.dispose();
	}

	@Test
	public void showPutsTopRecordNumberThenLastWord() throws Exception {
		scrollTo(3);
		callback("show", frame);
		// A top record index of 3 is expected to show as record number 4, so numbers in the field
		// are one-based.
		assertEquals("4", field().getText());
		type("apple");
		click("Close");
		callback("show", frame);
		assertEquals("apple", field().getText());
	}

	@Test
	public void goToRecordNumber() throws Exception {
		callback("show", frame);
		type("abc");
		assertFalse(button("Go To").isEnabled());
		type("0");
		assertFalse(button("Go To").isEnabled());
		type("");
		assertFalse(button("Find Next").isEnabled());
		// Record number 21 is expected to scroll record index 20 to the top.
		type("21");
		assertTrue(button("Go To").isEnabled());
		click("Go To");
		assertEquals(20, topRow());
	}

	@Test
	public void findNextIgnoresCaseUnlessMatchCase() throws Exception {
		final List words = new ArrayList();
		callback("addPropertyChangeListener", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				words.add(e.getNewValue());
			}
		});
		callback("show", frame);
		type("APPLE");
		click("Find Next");
		// Without Match Case, "APPLE" is expected to find the lowercase "apple" at row 5.
		waitForTopRow(5);
		click("Match Case");
		type("Apple");
		click("Find Next");
		// With Match Case on, "Apple" must skip row 8's "apple" and stop at row 12.
		waitForTopRow(12);
		type("ul");
		click("Find Next");
		// The substring "ul" reaches "mulberry" at row 15, past the null cell at row 14.
		waitForTopRow(15);
		assertEquals(Arrays.asList(new Object[] {"APPLE", "Apple", "ul"}), words);
	}

	@Test
	public void endOfRecordsAsksWhetherToGoOn() throws Exception {
		callback("show", frame);
		scrollTo(20);
		type("apple");
		click("Find Next");
		// No "apple" lies below row 20, so a yes/no question is expected; answering yes wraps the
		// search to row 5.
		answer(JOptionPane.YES_OPTION);
		waitForTopRow(5);
		scrollTo(20);
		click("Find Next");
		answer(JOptionPane.NO_OPTION);
		// After no, the dialog is expected to close: this waits until no text field shows and then
		// gets null.
		assertNull(awaitShowing(JTextField.class, false));
	}

	@Test
	public void findAgainRepeatsLastSearch() throws Exception {
		callback("show", frame);
		type("apple");
		click("Find Next");
		waitForTopRow(5);
		click("Close");
		callback("findAgain", null);
		// Find Again after Close is expected to resume past row 5 and stop at row 8.
		waitForTopRow(8);
	}

	private int topRow() {
		return viewHandler.recordIndexFromCellIndex(viewHandler.getTopLeft());
	}

	private void waitForTopRow(int row) throws InterruptedException {
		// Polls up to 100 times at 50 ms, about five seconds, since a search may finish after the
		// click returns.
		for (int i = 0; i < 100 && topRow() != row; i++) {
			Thread.sleep(50);
		}
		assertEquals(row, topRow());
	}

	/* Swing calls run on the event thread, as the viewer's do. */
	private void callback(final String methodName, final Object methodArg)
			throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				find.callback(methodName, methodArg);
			}
		});
	}

	private void scrollTo(final int row) throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				viewHandler.setTopLeft(row*viewHandler.getColumnCount());
			}
		});
	}

	private void click(final String text) throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				button(text).doClick(0);
			}
		});
	}

	private void type(final String text) throws Exception {
		final JTextField field = field();
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				field.setText(text);
				// Setting the text fires no key event, so a synthetic key release goes straight to
				// keyReleased to let FindText react to the new text.
				find.keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED,
						0, 0, KeyEvent.VK_A, 'a'));
			}
		});
	}

	private void answer(int option) throws Exception {
		final JOptionPane question =
			(JOptionPane) awaitShowing(JOptionPane.class, true);
		final Integer value = new Integer(option);
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				// Setting the pane's value does what pressing one of its buttons does, and the
				// option pane's dialog closes on it.
				question.setValue(value);
			}
		});
	}

	private JTextField field() {
		return (JTextField) showing(JTextField.class);
	}

	private AbstractButton button(String text) {
		// Buttons are searched in the text field's window, so they come from the shown dialog and
		// not from the frame.
		return (AbstractButton) component(field().getTopLevelAncestor(),
				AbstractButton.class, text);
	}

	private Component awaitShowing(Class type, boolean shown)
			throws InterruptedException {
		for (int i = 0; i < 100 && (showing(type) != null) != shown; i++) {
			Thread.sleep(50);
		}
		return showing(type);
	}

	/* The component of that type in a shown window of the frame's. */
	private Component showing(Class type) {
		Window[] windows = frame.getOwnedWindows();
		for (int i = 0; i < windows.length; i++) {
			Component c = component(windows[i], type, null);
			if (windows[i].isShowing() && c != null) {
				return c;
			}
		}
		return null;
	}

	private static Component component(Container container, Class type,
			String text) {
		Component[] children = container.getComponents();
		for (int i = 0; i < children.length; i++) {
			// Text is only passed with button types, since a match is cast to AbstractButton; the
			// search is depth-first and returns the first match.
			if (type.isInstance(children[i]) && (text == null
					|| text.equals(((AbstractButton) children[i]).getText()))) {
				return children[i];
			}
			if (children[i] instanceof Container) {
				Component c = component((Container) children[i], type, text);
				if (c != null) {
					return c;
				}
			}
		}
		return null;
	}
}
