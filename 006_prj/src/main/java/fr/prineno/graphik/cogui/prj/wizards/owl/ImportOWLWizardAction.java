/*
 * Runs the OWL import for a project. It opens a two-step wizard, first the file choice and then
 * the import options. On Finish it closes this vocabulary's open type hierarchy views. It then
 * runs the import inside a progress dialog. The import converts the OWL file to DLGP text in
 * memory and parses that text into the project. Data passes between the steps only through
 * WizardDescriptor properties such as "fileName", "Top" and the four option flags, which the
 * panels' storeSettings fill in. Failures are reported through DebugImportDisplayer and never
 * propagate to the caller.
 */
package fr.prineno.graphik.cogui.prj.wizards.owl;

import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.debug.DebugImportDisplayer;
import fr.prineno.graphik.cogui.prj.debug.ErrorMessage;
import fr.prineno.graphik.cogui.prj.edit.voc.ct.visual.CTHierarchyScene;
import fr.prineno.graphik.cogui.prj.edit.voc.rt.visual.RTHierarchyScene;
import fr.prineno.graphik.cogui.prj.voc.VocModel;
import fr.prineno.graphik.graal.io.dlp.DlgpWriter;
import fr.prineno.graphik.graal.io.owl.OWL2Parser;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;

import org.netbeans.api.progress.BaseProgressUtils;
import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;
import org.openide.util.ImageUtilities;
import org.openide.windows.TopComponent;

public final class ImportOWLWizardAction implements ActionListener {

	private final CoguiProject pEnv;
	/**
	 * A new handle is created on each Finish and handed to the progress dialog that runs
	 * importFile.
	 */
	private ProgressHandle progr = null;
	
	
	public ImportOWLWizardAction(CoguiProject prj) {
		pEnv = prj;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		List<WizardDescriptor.Panel<WizardDescriptor>> panels = new ArrayList<WizardDescriptor.Panel<WizardDescriptor>>();
		panels.add(new ImportOWLWizardPanel1());
		panels.add(new ImportOWLWizardPanel2(pEnv.getVocModel()));

		String[] steps = new String[panels.size()];
		// Display sequence numbers in Wizard
		for (int i = 0; i < panels.size(); i++) {
			// For the options panel this call builds the visual component lazily, so the combo of
			// root concept types is filled here, before the wizard opens.
			Component c = panels.get(i).getComponent();
			steps[i] = c.getName();
			if (c instanceof JComponent) { // assume Swing components
				JComponent jc = (JComponent) c;
				// Sets step number of a component
				jc.putClientProperty("WizardPanel_contentSelectedIndex", i);
				// Sets steps names for a panel
				jc.putClientProperty("WizardPanel_contentData", steps);
				// Turn on subtitle creation on each step
				jc.putClientProperty("WizardPanel_autoWizardStyle", true);
				// Show steps on the left side with the image on the background
				jc.putClientProperty("WizardPanel_contentDisplayed", true);
				// Turn on numbering of all steps
				jc.putClientProperty("WizardPanel_contentNumbered", true);
			}
		}

		final WizardDescriptor wiz = new WizardDescriptor(new WizardDescriptor.ArrayIterator<WizardDescriptor>(panels));
		// The pattern "{0}" shows only the wizard title, without any extra step text.
		wiz.setTitleFormat(new MessageFormat("{0}"));
		wiz.setTitle("Import OWL");
		wiz.putProperty("WizardPanel_image", ImageUtilities.loadImage(
				"fr/prineno/graphik/cogui/prj/icons/logo_cogui3.png", true));

		// On cancel or close nothing is imported and no views are closed.
		if (DialogDisplayer.getDefault().notify(wiz) == WizardDescriptor.FINISH_OPTION) {
			// Close the open type hierarchy views of this vocabulary
			for (TopComponent tc : TopComponent.getRegistry().getOpened()) {
				// Views are matched by identity with this project's VocModel. Only concept type or
				// relation type hierarchy views are closed, because the import may rewrite that
				// vocabulary.
				if (pEnv.getVocModel() == tc.getLookup().lookup(
						VocModel.class)
						&& (tc.getLookup().lookup(CTHierarchyScene.class) != null || tc
								.getLookup().lookup(RTHierarchyScene.class) != null))
					tc.close();
			}
			progr = ProgressHandleFactory.createHandle(
					"Importing", null, (Action) null);
			BaseProgressUtils.showProgressDialogAndRun(new Runnable() {
				@Override
				public void run() {
					ImportOWLWizardAction.this.importFile(wiz, pEnv);
				}
			}, progr, true);
		}
	}
	
	protected void importFile(WizardDescriptor wiz, final CoguiProject pEnv) {
		
		// Clears earlier import messages so the displayer shows only this run's errors.
		DebugImportDisplayer.clear();
		final DebugImportDisplayer controller = new DebugImportDisplayer();
		
		String fileName = (String) wiz.getProperty("fileName");
		File iFile = new File(fileName);

		try {
			// The conversion happens in two stages: OWL2Parser objects are written as DLGP into a
			// StringWriter, and that text is then parsed with the project's DlgpParser.
			StringWriter dlgpVersion = new StringWriter();
			DlgpWriter writer = new DlgpWriter(dlgpVersion);
			OWL2Parser owlParser = new OWL2Parser(iFile);
			try {
				while (owlParser.hasNext()) {
					writer.write(owlParser.next());
					writer.flush();
				}
			} finally {
				// The OWL parser is closed even if reading or writing fails; the writer is closed
				// only on success.
				owlParser.close();
			}
			writer.close();
			String dlgpString = dlgpVersion.getBuffer().toString();
			System.out.println(dlgpString);
			Reader reader = new StringReader(dlgpString);

			// These casts unbox values stored by the options panel. A missing property causes a
			// NullPointerException, which the final catch reports as an unexpected error.
			boolean deduceBannedTypes = (Boolean) wiz.getProperty("DeduceBannedTypes");
			boolean modifyVocabulary = (Boolean) wiz.getProperty("ModifyVocabulary");
			boolean deduceSignatures = (Boolean) wiz.getProperty("DeduceSignatures");
			boolean removeUsedRules = (Boolean) wiz.getProperty("RemoveUsedRules");
			// This value is null when no root was selected in the combo.
			String topCTId = (String) wiz.getProperty("Top");
			
			DlgpParser parser = new DlgpParser(pEnv, "import-owl", pEnv.getLanguage(), topCTId, modifyVocabulary, deduceSignatures, deduceBannedTypes, removeUsedRules) {
				
				@Override
				protected CgObject endOfStatement() throws Exception {
					try {
						// A failure in one statement is reported and null is returned instead of
						// the exception, so it does not abort the whole parse call.
						return super.endOfStatement();
					}
					catch (Throwable t) {
						controller.message(pEnv, ErrorMessage.MSG_TYPE.ERROR, t.toString(), null);
						return null;
					}
				}
			};
			parser.parse(reader);
		} catch (Error e) {
			// This catch must come before the Throwable catch, which would otherwise absorb it.
			// JVM Errors are labelled as parsing errors and every other failure as unexpected.
			controller.message(pEnv, ErrorMessage.MSG_TYPE.ERROR, "Parsing error: " + e + "\nCause: " + e.getCause(), null);
		}
        catch (Throwable t) {
        	controller.message(pEnv, ErrorMessage.MSG_TYPE.ERROR, "Unexpected error: " + t.getMessage() + "\nCause: " + t.getCause(), null);
        }
	}

}
