package fr.prineno.graphik.cogui.edit.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseEvent;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.Test;

/**
 * Sorting of the result and factory tables by clicks on their headers.
 */
class TableSorterTest {

    private static void click(JTableHeader header, int x) {
        header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, x, 5, 1, false));
    }

    private static List<Object> column(TableSorter sorter, int column) {
        return List.of(sorter.getValueAt(0, column), sorter.getValueAt(1, column), sorter.getValueAt(2, column));
    }

    @Test
    void headerClicksSortUpThenDownThenBackToTheModelOrder() {
        DefaultTableModel model = new DefaultTableModel(new Object[][] {{"b", 20}, {"a", 3}, {"c", 100}}, new Object[] {"name", "size"});
        TableSorter sorter = new TableSorter(model);
        JTable table = new JTable(sorter);
        sorter.setTableHeader(table.getTableHeader());
        click(table.getTableHeader(), 10);
        assertEquals(List.of("a", "b", "c"), column(sorter, 0));
        assertEquals(1, sorter.modelIndex(0));
        click(table.getTableHeader(), 10);
        assertEquals(List.of("c", "b", "a"), column(sorter, 0));
        click(table.getTableHeader(), 10);
        assertEquals(List.of("b", "a", "c"), column(sorter, 0));
        // values of one type are compared as Comparable, so 3 < 20 < 100
        click(table.getTableHeader(), 100);
        assertEquals(List.of(3, 20, 100), column(sorter, 1));
        // a comparator given for the column class wins, and a model change is sorted again
        sorter.setColumnComparator(Object.class, Comparator.comparing(o -> o.toString()));
        assertEquals(List.of(100, 20, 3), column(sorter, 1));
        model.setValueAt(1, 0, 1);
        assertEquals(List.of(1, 100, 3), column(sorter, 1));
        assertEquals("b", sorter.getValueAt(0, 0));
    }

    @Test
    void rowsAddedWithoutAnEventAreShown() {
        DefaultTableModel model = new DefaultTableModel(new Object[] {"name"}, 0);
        TableSorter sorter = new TableSorter(model);
        // the individual dialog fills its rows after the sorter is built, firing nothing
        model.getDataVector().add(new java.util.Vector<Object>(List.of("a")));
        assertEquals("a", sorter.getValueAt(0, 0));
    }
}
