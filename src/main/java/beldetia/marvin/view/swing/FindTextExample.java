/* Stands in for the viewer that loads the Find module: shows a tab-separated
 * file of records in a table and talks to FindText only through its callback. */
package beldetia.marvin.view.swing;

import beldetia.marvin.util.CallbackIface;
import beldetia.marvin.view.swing.modules.FindText;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;

public class FindTextExample {
	public static void main(String[] args) throws IOException {
		// The file named by the first argument must start with a header line; its tab-separated
		// fields become the column names, and each later line becomes one row.
		BufferedReader in = new BufferedReader(new FileReader(args[0]));
		DefaultTableModel model =
			new DefaultTableModel(in.readLine().split("\t"), 0);
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			model.addRow(line.split("\t"));
		}
		in.close();
		final JFrame frame = new JFrame(args[0]);
		JTable table = new JTable(model);
		frame.getContentPane().add(new JScrollPane(table));

		// FindText is reached only through callback with a method name; the view handler goes in
		// before any menu exists, so no Find action can run without it.
		final CallbackIface find = new FindText();
		find.callback("setViewHandler", new ViewHandler(table));

		Action findAction = new AbstractAction("Find...") {
			public void actionPerformed(ActionEvent e) {
				find.callback("show", frame);
			}
		};
		findAction.putValue(Action.ACCELERATOR_KEY,
			KeyStroke.getKeyStroke("ctrl F"));
		final Action findAgainAction = new AbstractAction("Find Again") {
			public void actionPerformed(ActionEvent e) {
				find.callback("findAgain", null);
			}
		};
		findAgainAction.putValue(Action.ACCELERATOR_KEY,
			KeyStroke.getKeyStroke("F3"));
		// Find Again starts disabled and then follows the module's property changes: a new value
		// of "apple" enables it, an empty string disables it, and a null value also enables it.
		findAgainAction.setEnabled(false);
		find.callback("addPropertyChangeListener", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				findAgainAction.setEnabled(!"".equals(e.getNewValue()));
			}
		});

		JMenu menu = new JMenu("Edit");
		menu.add(findAction);
		menu.add(findAgainAction);
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(menu);
		frame.setJMenuBar(menuBar);
		// Executors' worker threads are not daemons, so exiting on close ends the program even
		// after a task has gone to the view handler's scheduler.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(600, 400);
		frame.setVisible(true);
	}
}
