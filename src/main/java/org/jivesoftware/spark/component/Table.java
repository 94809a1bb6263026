/*
 * A JTable on its own non-editable DefaultTableModel, with a fixed column order, plus a way to
 * read the selected row's cells.
 */
package org.jivesoftware.spark.component;

import java.awt.Color;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * A read-only table with the given column headers.
 */
public class Table extends JTable {
	public static final Color SELECTION_COLOR = new Color(166, 202, 240);

	private final DefaultTableModel tableModel;

	public Table(String[] headers) {
		tableModel = new DefaultTableModel(headers, 0) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		setModel(tableModel);
		// Columns cannot be dragged to other positions.
		getTableHeader().setReorderingAllowed(false);
	}

	public DefaultTableModel getTableModel() {
		return tableModel;
	}

	/** The cells of the selected row, or null when no row is selected. */
	public Object[] getSelectedRowObject() {
		int row = getSelectedRow();
		if (row < 0) {
			return null;
		}
		// The view row is mapped to the model row, so sorting or filtering does not return the
		// wrong row; cells are read in model column order.
		int model = convertRowIndexToModel(row);
		Object[] cells = new Object[tableModel.getColumnCount()];
		for (int i = 0; i < cells.length; i++) {
			cells[i] = tableModel.getValueAt(model, i);
		}
		return cells;
	}
}
