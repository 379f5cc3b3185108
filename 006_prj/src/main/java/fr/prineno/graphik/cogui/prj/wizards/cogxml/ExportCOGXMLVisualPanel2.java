/*
 * Shows the output-file step of the export wizard: a "File:" label, a text field and a Browse
 * button in one row. Browse opens a save dialog that lists directories and ".cogxml" files and
 * copies the chosen path into the field. Every insert, removal or attribute change in the field's
 * document becomes an "outputFile" property change fired from this panel carrying the current
 * text. The wizard panel listens to that event to re-validate. getFileNameField exposes the same
 * field so the wizard panel can pre-fill it and read it back.
 */
package fr.prineno.graphik.cogui.prj.wizards.cogxml;

import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

import org.openide.filesystems.FileChooserBuilder;

public final class ExportCOGXMLVisualPanel2 extends JPanel implements PropertyChangeListener {

    /**
     * Holds the output path; the panel keeps no other state, so the field text is the path the
     * wizard reads.
     */
    private JTextField textField;
    public ExportCOGXMLVisualPanel2() {
        initComponents();
        // Replaces the GroupLayout set in initComponents with a vertical flow layout for the
        // single file row.
        setLayout(new VerticalFlowLayout(0, 5, 1, true, false));
        JPanel p = new JPanel(new BorderLayout());
        p.add(new JLabel("File:"), BorderLayout.WEST);
        textField = new JTextField();
        p.add(textField, BorderLayout.CENTER);
        JButton button = new JButton("Browse");
        // A chosen path is written into the field, which fires the document listener and so
        // re-validation; on cancel selectFile returns null and the text is left as it was.
        button.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                File f = selectFile();
                if (f != null) {
                    textField.setText(f.getPath());
                }
            }
        });
        p.add(button, BorderLayout.EAST);
        add(p);
        // All three callbacks build the same event, with "" as the old value and the full current
        // text as the new one, and pass it to propertyChange, which re-fires it with this panel as
        // the source.
        textField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                propertyChange(new PropertyChangeEvent(this, "outputFile", "", textField.getText()));
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                propertyChange(new PropertyChangeEvent(this, "outputFile", "", textField.getText()));

            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                propertyChange(new PropertyChangeEvent(this, "outputFile", "", textField.getText()));
            }
        });

    }

    @Override
    public String getName() {
        return "Select file to import";
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 400, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 300, Short.MAX_VALUE));
    }// </editor-fold>

    /**
     * Opens a save dialog starting in the user's home directory; "export-dir" is the
     * FileChooserBuilder key under which the dialog's directory is remembered. Returns null when
     * the dialog is cancelled.
     */
    private File selectFile() {

        File defaultPath = new File(System.getProperty("user.home"));
        return new FileChooserBuilder("export-dir").setTitle("Export COGXML")
            .setDefaultWorkingDirectory(defaultPath).setFileFilter(new FileFilter() {

                @Override
                public boolean accept(File f) {
                    // Directories must pass so the user can navigate; files match ".cogxml"
                    // ignoring case, for example "Base.COGXML" is listed.
                    return f.isDirectory() || f.getName().toLowerCase().endsWith(".cogxml");
                }

                @Override
                public String getDescription() {
                    return "COGXML file format";
                }
            }).showSaveDialog();
    }

    /**
     * Returns the live field rather than its text, so callers can both set and read the path.
     */
    public JTextField getFileNameField() {
        return textField;
    }

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Component.firePropertyChange skips the event when old and new values are equal and
		// non-null.
		firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
		
	}
}
