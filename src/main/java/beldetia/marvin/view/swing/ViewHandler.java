/*
 * Gives the Find module a cell-index view of a JTable, where a cell index is the row times the
 * column count, so converting back divides by the column count. It also reads one record's cells
 * as strings and supplies a single-thread scheduler.
 */
package beldetia.marvin.view.swing;

import beldetia.marvin.util.Scheduler;

import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/* Handles the viewer's record table: one record a row, cells numbered row by row. */
public class ViewHandler {
	private final JTable table;
	private final Scheduler scheduler = new Scheduler();

	public ViewHandler(JTable table) {
		this.table = table;
	}

	public int getNumRecords() {
		return table.getRowCount();
	}

	public int getColumnCount() {
		return table.getColumnCount();
	}

	public int getNumRecordsInARow() {
		return 1;
	}

	public int getVisibleRows() {
		// Counts whole rows only: a 250-pixel view with 16-pixel rows gives 15.
		return table.getVisibleRect().height / table.getRowHeight();
	}

	public int getTopLeft() {
		return table.rowAtPoint(table.getVisibleRect().getLocation())
			* getColumnCount();
	}

	public void setTopLeft(int cellIndex) {
		Rectangle rect = table.getCellRect(cellIndex / getColumnCount(), 0, true);
		// Stretching the target to the view's height brings that row to the top instead of just
		// into view.
		rect.height = table.getVisibleRect().height;
		table.scrollRectToVisible(rect);
	}

	public int recordIndexFromCellIndex(int cellIndex) {
		return cellIndex / getColumnCount();
	}

	public int rowFromRecordIndex(int recordIndex) {
		return recordIndex;
	}

	public String[] readTextFieldValues(int recordIndex, String[] tuple) {
		TableModel model = table.getModel();
		// An index past the last row gives null; when a tuple is passed in, its length sets how
		// many columns are read.
		if (recordIndex >= model.getRowCount()) {
			return null;
		}
		if (tuple == null) {
			tuple = new String[model.getColumnCount()];
		}
		for (int i = 0; i < tuple.length; i++) {
			Object value = model.getValueAt(recordIndex, i);
			tuple[i] = (value == null) ? "" : value.toString();
		}
		return tuple;
	}

	public Scheduler getScheduler() {
		return scheduler;
	}
}
