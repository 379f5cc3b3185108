package fr.prineno.graphik.cogui.prj.dialogs;

import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.TestProjects;

import java.awt.EventQueue;
import java.io.File;

import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Edit Namespaces on the sample project, its cells edited as a double click and a paste edit them.
 */
class NSPanelTest {

    @Test
    void aPastedPrefixWithAColonIsRefusedAndTheNamespaceCellThenOpensWithItsText(@TempDir File tmp) throws Exception {
        CoguiProject prj = TestProjects.open(TestProjects.fromTemplate("Sample1CoguiProject.zip", tmp, "ns"));
        NSPanel panel = new NSPanel(prj.getVocModel());
        EventQueue.invokeAndWait(() -> {
            panel.prefixes.add(0, "ex");
            panel.namespaces.add(0, "http://ex.example/voc#");
            ((AbstractTableModel) panel.jTable1.getModel()).fireTableDataChanged();
            // Prefix cell: "b:c" pasted after the text is refused, a plain name is kept.
            panel.jTable1.editCellAt(0, 0);
            JTextField field = (JTextField) panel.jTable1.getEditorComponent();
            field.setCaretPosition(2);
            field.replaceSelection("b:c");
            assertEquals("ex", field.getText());
            field.replaceSelection("a");
            panel.jTable1.getCellEditor().stopCellEditing();
            // Namespace cell of the same row, opened next by the same editor.
            panel.jTable1.editCellAt(0, 1);
            assertEquals("http://ex.example/voc#", field.getText());
            panel.jTable1.getCellEditor().stopCellEditing();
        });
        assertEquals("exa", panel.prefixes.get(0));
        assertEquals("http://ex.example/voc#", panel.namespaces.get(0));
    }
}
