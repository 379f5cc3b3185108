package fr.prineno.graphik.cogui.edit.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Table model showing the rows of another model sorted on one column. A click on a column header
 * sorts on it ascending, then descending, then back to the model order. Values are compared with
 * the comparator given for the column class, else as Comparable, else by their text.
 * View rows are turned into model rows with modelIndex.
 */
public class TableSorter extends AbstractTableModel {

	protected TableModel tableModel;
	private JTableHeader tableHeader;
	private final MouseAdapter headerListener = new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {
			int column = tableHeader.getColumnModel().getColumnIndexAtX(e.getX());
			if (column < 0)
				return;
			column = tableHeader.getColumnModel().getColumn(column).getModelIndex();
			if (column != sortColumn) {
				sortColumn = column;
				direction = 1;
			} else if (direction == 1) {
				direction = -1;
			} else {
				sortColumn = -1;
			}
			sort();
			fireTableDataChanged();
		}
	};
	private final Map<Class<?>, Comparator> comparators = new HashMap<>();
	/** -1 keeps the model order. */
	private int sortColumn = -1;
	/** 1 ascending, -1 descending. */
	private int direction = 1;
	/** viewToModel[viewRow] is the model row shown there. */
	private Integer[] viewToModel = new Integer[0];

	public TableSorter(TableModel tableModel) {
		this.tableModel = tableModel;
		sort();
		tableModel.addTableModelListener(e -> {
			sort();
			if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
				fireTableStructureChanged();
			else
				fireTableDataChanged();
		});
	}

	/**
	 * The model being sorted; the callers' models extend AbstractTableModel and fire their
	 * changes through it.
	 */
	public AbstractTableModel getTableModel() {
		return (AbstractTableModel) tableModel;
	}

	public JTableHeader getTableHeader() {
		return tableHeader;
	}

	public void setTableHeader(JTableHeader tableHeader) {
		if (this.tableHeader != null)
			this.tableHeader.removeMouseListener(headerListener);
		this.tableHeader = tableHeader;
		if (tableHeader != null)
			tableHeader.addMouseListener(headerListener);
	}

	public void setColumnComparator(Class type, Comparator comparator) {
		comparators.put(type, comparator);
		sort();
	}

	/**
	 * The model row shown at the given view row.
	 */
	public int modelIndex(int viewIndex) {
		// The model may change its rows without an event (the individual dialog fills its list
		// after the sorter is built).
		if (viewToModel.length != tableModel.getRowCount())
			sort();
		return viewToModel[viewIndex];
	}

	@SuppressWarnings("unchecked")
	private int compare(int row1, int row2) {
		Object o1 = tableModel.getValueAt(row1, sortColumn);
		Object o2 = tableModel.getValueAt(row2, sortColumn);
		int result;
		if (o1 == null || o2 == null)
			result = o1 == o2 ? 0 : (o1 == null ? -1 : 1);
		else if (comparators.get(tableModel.getColumnClass(sortColumn)) != null)
			result = comparators.get(tableModel.getColumnClass(sortColumn)).compare(o1, o2);
		else if (o1 instanceof Comparable && o1.getClass() == o2.getClass())
			result = ((Comparable) o1).compareTo(o2);
		else
			result = o1.toString().compareTo(o2.toString());
		// Equal values keep the model order.
		return result != 0 ? direction * result : row1 - row2;
	}

	private void sort() {
		viewToModel = new Integer[tableModel.getRowCount()];
		for (int i = 0; i < viewToModel.length; i++)
			viewToModel[i] = i;
		if (sortColumn >= 0)
			Arrays.sort(viewToModel, (r1, r2) -> compare(r1, r2));
	}

	@Override
	public int getRowCount() {
		return tableModel.getRowCount();
	}

	@Override
	public int getColumnCount() {
		return tableModel.getColumnCount();
	}

	@Override
	public String getColumnName(int column) {
		return tableModel.getColumnName(column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return tableModel.getColumnClass(column);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return tableModel.isCellEditable(modelIndex(row), column);
	}

	@Override
	public Object getValueAt(int row, int column) {
		return tableModel.getValueAt(modelIndex(row), column);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		tableModel.setValueAt(value, modelIndex(row), column);
	}
}
