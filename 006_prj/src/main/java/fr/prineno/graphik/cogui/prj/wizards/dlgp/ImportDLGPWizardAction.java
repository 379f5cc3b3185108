/*
 * Opens a two-step wizard to pick a Datalog+ file and import options, then imports that file into
 * the project. After Finish, a request processor task posts importFile back to the Swing event
 * thread. There the file is parsed by a DlgpParser configured from the properties the panels
 * stored in the wizard. A failing statement is reported on its own, while failures of the whole
 * import and the final success message go to a DebugImportDisplayer.
 */
package fr.prineno.graphik.cogui.prj.wizards.dlgp;

import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.debug.DebugImportDisplayer;
import fr.prineno.graphik.cogui.prj.debug.ErrorMessage;
import fr.prineno.graphik.cogui.prj.wizards.owl.DlgpParser;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;
import org.openide.util.ImageUtilities;
import org.openide.util.RequestProcessor;

public final class ImportDLGPWizardAction implements ActionListener {

  /**
   * associated CoguiProject instance.
   */
  private final CoguiProject pEnv;

  public ImportDLGPWizardAction(CoguiProject prj) {
    pEnv = prj;
  }

  @Override
  public void actionPerformed(ActionEvent e) {

    // The second panel gets the vocabulary model so it can list the root concept types.
    List<WizardDescriptor.Panel<WizardDescriptor>> panels = new ArrayList();
    panels.add(new ImportDLGPWizardPanel1());
    panels.add(new ImportDLGPWizardPanel2(pEnv.getVocModel()));

    String[] steps = new String[panels.size()];
    for (int i = 0; i < panels.size(); i++) {
      Component c = panels.get(i).getComponent();
      // Default step name to component name of panel.
      steps[i] = c.getName();
      if (c instanceof JComponent) { // assume Swing components
        JComponent jc = (JComponent) c;
        jc.putClientProperty("WizardPanel_contentSelectedIndex", i);
        jc.putClientProperty("WizardPanel_contentData", steps);
        jc.putClientProperty("WizardPanel_autoWizardStyle", true);
        jc.putClientProperty("WizardPanel_contentDisplayed", true);
        jc.putClientProperty("WizardPanel_contentNumbered", true);
      }
    }
    WizardDescriptor wiz = new WizardDescriptor(new WizardDescriptor.ArrayIterator<WizardDescriptor>(panels));
    // {0} will be replaced by WizardDescriptor.Panel.getComponent().getName()
    wiz.setTitleFormat(new MessageFormat("{0}"));
    wiz.setTitle("Import Datalog+");
    wiz.putProperty("WizardPanel_image", ImageUtilities.loadImage("fr/prineno/graphik/cogui/prj/icons/datalog_plus.png", true));

    // show the wizard
    if (DialogDisplayer.getDefault().notify(wiz) == WizardDescriptor.FINISH_OPTION) {
      //start a thread to import the file
      RequestProcessor reqProcessor = new RequestProcessor("run datalog+ import", 2, true);

      // The background task only hands importFile to invokeLater, so the parsing itself runs on
      // the Swing event thread.
      reqProcessor.post(new Runnable() {
        @Override
        public void run() {
          SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
              // wiz is captured from the enclosing method; the panels stored its properties before
              // Finish returned.
              importFile(wiz, pEnv);
            }
          });
        }
      });
    }
  }

  /**
   * Analyse the datalog+ file and import it.
   *
   * @param wiz WizardDescriptor of the wizard
   * @param pEnv CoguiProject instance.
   */
  protected void importFile(WizardDescriptor wiz, CoguiProject pEnv) {
    // Old import messages are cleared, and a single displayer collects every message of this
    // import.
    DebugImportDisplayer.clear();
    final DebugImportDisplayer controller = new DebugImportDisplayer();
    // get attributes to import.
    String fileName = (String) wiz.getProperty("fileName");
    File iFile = new File(fileName);

    // import the datalog+ file
    try (Reader reader = new FileReader(iFile)) {

      // These are unboxing casts. A missing property yields null and a NullPointerException, which
      // the Throwable handler reports.
      boolean deduceBannedTypes = (Boolean) wiz.getProperty("DeduceBannedTypes");
      boolean modifyVocabulary = (Boolean) wiz.getProperty("ModifyVocabulary");
      boolean deduceSignatures = (Boolean) wiz.getProperty("DeduceSignatures");
      boolean removeUsedRules = (Boolean) wiz.getProperty("RemoveUsedRules");
      // Id of the root concept type chosen in the options panel, or null when no root was listed.
      String topCTId = (String) wiz.getProperty("Top");

      //does the parsing
      DlgpParser parser = new DlgpParser(
              pEnv,
              "import-dlgp",
              pEnv.getLanguage(),
              topCTId,
              modifyVocabulary,
              deduceSignatures,
              deduceBannedTypes,
              removeUsedRules) {
        // A statement that throws anything is reported as an error and yields null instead of
        // propagating out of the parse.
        @Override
        protected CgObject endOfStatement() throws Exception {
          try {
            return super.endOfStatement();
          } catch (Throwable t) {
            controller.message(pEnv, ErrorMessage.MSG_TYPE.ERROR, t.toString(), null);
          }
          return null;
        }
      };
      // The reader is closed by try-with-resources after parsing, even when parsing fails.
      parser.parse(reader);

      // Reached only when parse returns without throwing.
      controller.message(pEnv, ErrorMessage.MSG_TYPE.INFO, "Import " + fileName + " done", null);

    } catch (Error e) {
      // any time an error is thrown we'll print the error
      controller.message(pEnv, ErrorMessage.MSG_TYPE.ERROR, "Parsing error: " + e + "\nCause: " + e.getCause(), null);
    } catch (Throwable t) {
      // this catches anything else that could arise (empty or missing files, etc.)
      controller.message(pEnv, ErrorMessage.MSG_TYPE.ERROR, "Unexpected error: " + t + "\nCause: " + t.getCause(), null);
    }
  }

}
