/*
 * Lays out two labelled rows, the project name and its location, stacked from top to bottom. The
 * location can be typed, or picked with a directory chooser that writes the chosen path into the
 * field. The fields themselves are handed out, so callers read whatever the user has entered at
 * that moment.
 */
package fr.prineno.graphik.cogui.prj.templates2;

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

import org.openide.filesystems.FileChooserBuilder;

/**
 * Project name and location fields of the new project step.
 */
public final class CoguiProjectVisualPanel extends JPanel {

    /**
     * The name starts as "CoguiProject"; the location starts empty.
     */
    private final JTextField nameField = new JTextField("CoguiProject");
    private final JTextField locationField = new JTextField();

    public CoguiProjectVisualPanel() {
        setLayout(new VerticalFlowLayout(FlowLayout.LEFT, 5, 1, true, false));
        JPanel namePanel = new JPanel(new BorderLayout(5, 0));
        namePanel.add(new JLabel("Project name:"), BorderLayout.WEST);
        namePanel.add(nameField, BorderLayout.CENTER);
        add(namePanel);
        JPanel locationPanel = new JPanel(new BorderLayout(5, 0));
        locationPanel.add(new JLabel("Project location:"), BorderLayout.WEST);
        locationPanel.add(locationField, BorderLayout.CENTER);
        JButton browseButton = new JButton("Browse");
        // A cancelled chooser returns null, and the field then keeps its text.
        browseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Keying the builder by this class lets the chooser reopen in the folder used
                // last.
                File dir = new FileChooserBuilder(CoguiProjectVisualPanel.class)
                        .setTitle("Select project location")
                        .setDirectoriesOnly(true)
                        .showOpenDialog();
                if (dir != null) {
                    locationField.setText(dir.getPath());
                }
            }
        });
        locationPanel.add(browseButton, BorderLayout.EAST);
        add(locationPanel);
    }

    /**
     * Fixed title of this step, whatever setName is given.
     */
    @Override
    public String getName() {
        return "Name and location";
    }

    /**
     * The live field is returned, so its text is read when it is needed.
     */
    public JTextField getNameField() {
        return nameField;
    }

    public JTextField getLocationField() {
        return locationField;
    }
}
