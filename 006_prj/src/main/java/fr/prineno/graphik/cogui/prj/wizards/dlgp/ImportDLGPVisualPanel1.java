package fr.prineno.graphik.cogui.prj.wizards.dlgp;

import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import org.openide.filesystems.FileChooserBuilder;

/**
 * Panel for the first wizard step. Select a file for importing.
 */
public final class ImportDLGPVisualPanel1 extends JPanel {

  /**
   * Text field for showing the fileName.
   */
  private JTextField textField;

  /**
   * Creates new form.
   */
  public ImportDLGPVisualPanel1() {
    initComponents();
    // Replaces the GroupLayout set by initComponents; the file row is placed by this layout.
    setLayout(new VerticalFlowLayout(0, 5, 1, true, false));
    // create a panel containing a label, a textfield and a browse button.
    JPanel filePanel = new javax.swing.JPanel(new java.awt.BorderLayout());
    filePanel.add(new javax.swing.JLabel("File:"), java.awt.BorderLayout.WEST);
    // add textfield for fileName
    textField = new JTextField();
    filePanel.add(textField, java.awt.BorderLayout.CENTER);
    // add a BROWSE button
    JButton browseButton = new javax.swing.JButton("Browse");
    // add action
    browseButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // user should select a file
        File file = selectFile();
        if (file != null) {
          textField.setText(file.getPath());
        }
      }
    });
    filePanel.add(browseButton, java.awt.BorderLayout.EAST);
    add(filePanel);
  }

  @Override
  public String getName() {
    return "Select file to import";
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  private void initComponents() {

    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE));
    layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE));
  }

  /**
   * Select the file for import.
   *
   * @return The selected file if exist and is accepted. Else null.
   */
  private File selectFile() {
    File home = new File(System.getProperty("user.home"));

    // The "import-dir" key lets the chooser reopen in the last directory used with it; the home
    // directory is the start otherwise.
    FileChooserBuilder fb = new FileChooserBuilder("import-dir")
            .setTitle("Import Datalog+")
            .setDefaultWorkingDirectory(home);

    fb.setFileFilter(new FileFilter() {
      @Override
      public boolean accept(File f) {
        // Directories are accepted so the user can browse into them; extensions match in any case,
        // e.g. "Rules.DLGP".
        return f.isDirectory()
                || f.getName().toLowerCase().endsWith(".datalog")
                || f.getName().toLowerCase().endsWith(".dlp")
                || f.getName().toLowerCase().endsWith(".dlg")
                || f.getName().toLowerCase().endsWith(".dlgp");
      }

      @Override
      public String getDescription() {
        return "Datalog+ file format";
      }
    });

    // This title replaces the one set above. Returns null when the dialog is cancelled.
    return fb.setTitle("Select datalog file to import").setApproveText("Import").showOpenDialog();
  }

  /**
   * Returns the fileName field.
   *
   * @return JTextField for showing the selected fileName.
   */
  public JTextField getFileNameField() {
    return textField;
  }
}
