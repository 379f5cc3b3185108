/*
 * Holds the path the OWL wizard step reads, either typed into the text field or filled in from a
 * file chooser opened by the browse button. The wizard step reads the field's text through
 * getFileNameField, stores it as the path and checks that it names a file.
 */
package fr.prineno.graphik.cogui.prj.wizards.owl;

import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import org.openide.filesystems.FileChooserBuilder;

/**
 * Input file panel of the OWL wizards: a path field and a browse button.
 */
public final class ImportOWLVisualPanel1 extends JPanel {

    private JTextField textField;

    public ImportOWLVisualPanel1() {
        setLayout(new VerticalFlowLayout(FlowLayout.LEFT, 5, 1, true, false));
        JPanel filePanel = new JPanel(new BorderLayout());
        filePanel.add(new JLabel("File:"), BorderLayout.WEST);
        textField = new JTextField();
        filePanel.add(textField, BorderLayout.CENTER);
        JButton browseButton = new JButton("Browse");
        browseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                File file = selectFile();
                // A cancelled dialog leaves whatever path was already typed in place.
                if (file != null) {
                    textField.setText(file.getPath());
                }
            }
        });
        filePanel.add(browseButton, BorderLayout.EAST);
        add(filePanel);
    }

    @Override
    public String getName() {
        return "Select OWL file";
    }

    /**
     * Returns null when the dialog is cancelled. The "import-dir" key is shared with the other
     * import choosers, so they reopen in the last directory used.
     */
    private File selectFile() {
        // The home directory is only the starting point when no directory has yet been remembered
        // under the chooser key.
        File home = new File(System.getProperty("user.home"));
        return new FileChooserBuilder("import-dir")
                .setTitle("Select OWL file to import")
                .setDefaultWorkingDirectory(home)
                .setFileFilter(new FileFilter() {
                    @Override
                    public boolean accept(File f) {
                        // The name is lowercased so that names such as "ONTO.OWL" pass the filter
                        // too.
                        String name = f.getName().toLowerCase();
                        // Directories are accepted so the user can still move through folders in
                        // the chooser.
                        return f.isDirectory() || name.endsWith(".owl") || name.endsWith(".owx")
                                || name.endsWith(".rdf") || name.endsWith(".ttl");
                    }

                    @Override
                    public String getDescription() {
                        return "OWL 2 file format";
                    }
                })
                .setApproveText("Import")
                .showOpenDialog();
    }

    /**
     * The field itself is returned, so callers see the text as it stands now and can mark the
     * field when validation fails.
     */
    public JTextField getFileNameField() {
        return textField;
    }
}
