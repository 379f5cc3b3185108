/*
 * Last step of the RDF import wizard: it collects the name of the output graph and three check
 * boxes, restores them from module preferences on entry, and saves them to both the wizard
 * descriptor and preferences on exit. validate refuses to go on while the name is blank.
 */
package fr.prineno.graphik.cogui.prj.wizards.rdf;

import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;
import org.openide.util.HelpCtx;
import org.openide.util.NbPreferences;

public class ImportRDFWizardPanel3 implements WizardDescriptor.ValidatingPanel<WizardDescriptor> {
	private ImportRDFVisualPanel3 component;

	@Override
	public ImportRDFVisualPanel3 getComponent() {
		if (component == null) {
			component = new ImportRDFVisualPanel3();
		}
		return component;
	}

	public HelpCtx getHelp() {
		return HelpCtx.DEFAULT_HELP;
	}

	public boolean isValid() {
		return true;
	}

	public void addChangeListener(ChangeListener l) {
	}

	public void removeChangeListener(ChangeListener l) {
	}

	/**
	 * Uses the field directly, so getComponent must have run first; the stored name falls back to
	 * an empty string, which validate rejects until the user types one.
	 */
	public void readSettings(WizardDescriptor wiz) {
		component.getGraphNameField().setText(
				NbPreferences.forModule(ImportRDFWizardPanel3.class).get(
						"GraphName", ""));
		component.getCbRemoveConceptsAlone()
				.setSelected(
						NbPreferences.forModule(ImportRDFWizardPanel3.class)
								.getBoolean("RemoveConceptsAlone", false));
		component.getCbRemoveTypeAsIndividual().setSelected(
				NbPreferences.forModule(ImportRDFWizardPanel3.class)
						.getBoolean("RemoveTypeAsIndividual", true));
		component.getCbSplitGraph().setSelected(
				NbPreferences.forModule(ImportRDFWizardPanel3.class)
						.getBoolean("SplitGraph", true));
	}

	public void storeSettings(WizardDescriptor wiz) {
		wiz.putProperty("RemoveConceptsAlone", getComponent()
				.getCbRemoveConceptsAlone().isSelected());
		wiz.putProperty("RemoveTypeAsIndividual", getComponent()
				.getCbRemoveTypeAsIndividual().isSelected());
		wiz.putProperty("SplitGraph", getComponent().getCbSplitGraph()
				.isSelected());
		// The name is stored as typed, without trimming; only validate trims it to test for
		// content.
		wiz.putProperty("GraphName", component.getGraphNameField().getText());

		NbPreferences.forModule(ImportRDFWizardPanel3.class).put("GraphName",
				component.getGraphNameField().getText());
		NbPreferences.forModule(ImportRDFWizardPanel3.class).putBoolean(
				"RemoveConceptsAlone",
				component.getCbRemoveConceptsAlone().isSelected());
		NbPreferences.forModule(ImportRDFWizardPanel3.class).putBoolean(
				"RemoveTypeAsIndividual",
				component.getCbRemoveTypeAsIndividual().isSelected());
		NbPreferences.forModule(ImportRDFWizardPanel3.class).putBoolean(
				"SplitGraph", component.getCbSplitGraph().isSelected());
	}

	public void validate() throws WizardValidationException {
		// Whitespace-only input such as "   " trims to length 0 and is rejected like an empty
		// field, so the wizard stays on this step and shows the message.
		String graph_name = component.getGraphNameField().getText().trim();
		if (graph_name.length() == 0) {
			throw new WizardValidationException(null,
					"unable to import: need a graph name for output", null);
		}
	}
}
