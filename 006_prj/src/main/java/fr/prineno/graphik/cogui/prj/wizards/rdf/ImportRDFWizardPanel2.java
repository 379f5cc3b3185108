/*
 * Wizard step for the RDF import options: it creates its visual panel lazily, fills a radio button
 * and eight check boxes from stored module preferences when the step is shown, and on leaving
 * copies each state into the wizard descriptor under a named key and back into preferences, so the
 * next import starts from the same choices. The step always reports itself valid and keeps no
 * change listeners, so the wizard is never held on it.
 */
package fr.prineno.graphik.cogui.prj.wizards.rdf;

import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;
import org.openide.util.HelpCtx;
import org.openide.util.NbPreferences;

public class ImportRDFWizardPanel2 implements WizardDescriptor.ValidatingPanel<WizardDescriptor> {
	/**
	 * Created on the first getComponent call and reused afterwards; it stays null until then.
	 */
	private ImportRDFVisualPanel2 component;

	public ImportRDFVisualPanel2 getComponent() {
		if (component == null) {
			component = new ImportRDFVisualPanel2();
		}
		return component;
	}

	public HelpCtx getHelp() {
		return HelpCtx.DEFAULT_HELP;
	}

	/**
	 * Fixed at true and never changes, which is why the listener methods below can ignore their
	 * arguments: there is no state change to report.
	 */
	public boolean isValid() {
		return true;
	}

	public void addChangeListener(ChangeListener l) {
	}

	public void removeChangeListener(ChangeListener l) {
	}

	/**
	 * Reads the field directly, so getComponent must already have run, as the wizard does when it
	 * builds its list of steps. Each key has a fallback used when no preference is stored yet:
	 * AllValuesFrom and KeepAnonymousClasses start unchecked and the others start checked.
	 */
	public void readSettings(WizardDescriptor wiz) {
		component.getRbModifySignature().setSelected(
				NbPreferences.forModule(ImportRDFWizardPanel3.class).
				getBoolean("ModifySignature", true));
		
		component.getCbAllValuesFrom().setSelected(
				NbPreferences.forModule(ImportRDFWizardPanel3.class).
				getBoolean("AllValuesFrom", false));
		
		component.getCbDisjointWith().setSelected(
				NbPreferences.forModule(ImportRDFWizardPanel3.class).
				getBoolean("DisjointWith", true));
		
		component.getCbInverseOf().setSelected(
				NbPreferences.forModule(ImportRDFWizardPanel3.class).
				getBoolean("InverseOf", true));
		
		component.getCbKeepAnonymousClasses().setSelected(
				NbPreferences.forModule(ImportRDFWizardPanel3.class).
				getBoolean("KeepAnonymousClasses", false));

		
		component.getCbOwl().setSelected(
				NbPreferences.forModule(ImportRDFWizardPanel3.class).
				getBoolean("Owl", true));
		
		component.getCbSupportCompletion().setSelected(
				NbPreferences.forModule(ImportRDFWizardPanel3.class).
				getBoolean("SupportCompletion", true));
		
		component.getCbSymmetry().setSelected(
				NbPreferences.forModule(ImportRDFWizardPanel3.class).
				getBoolean("Symmetry", true));
		
		component.getCbTransitivity().setSelected(
				NbPreferences.forModule(ImportRDFWizardPanel3.class).
				getBoolean("Transitivity", true));
		
	}

	/**
	 * Each descriptor property is a Boolean that the import code reads after Finish.
	 * SpecializingRule goes only into the descriptor and not into preferences, so readSettings
	 * leaves that button as the panel creates it.
	 */
	public void storeSettings(WizardDescriptor wiz) {
		wiz.putProperty("ModifySignature", getComponent().getRbModifySignature().isSelected());
		wiz.putProperty("SpecializingRule", getComponent().getRbSpecializingRule().isSelected());
		wiz.putProperty("AllValuesFrom", getComponent().getCbAllValuesFrom().isSelected());
		wiz.putProperty("DisjointWith", getComponent().getCbDisjointWith().isSelected());
		wiz.putProperty("InverseOf", getComponent().getCbInverseOf().isSelected());
		wiz.putProperty("KeepAnonymousClasses", getComponent().getCbKeepAnonymousClasses().isSelected());
		wiz.putProperty("Owl", getComponent().getCbOwl().isSelected());
		wiz.putProperty("SupportCompletion", getComponent().getCbSupportCompletion().isSelected());
		wiz.putProperty("Symmetry", getComponent().getCbSymmetry().isSelected());
		wiz.putProperty("Transitivity", getComponent().getCbTransitivity().isSelected());
		
		// Preferences use the same key names as the descriptor properties, one boolean per option.
		NbPreferences.forModule(ImportRDFWizardPanel2.class).
				putBoolean("ModifySignature", component.getRbModifySignature().isSelected());
		NbPreferences.forModule(ImportRDFWizardPanel2.class).
				putBoolean("AllValuesFrom", component.getCbAllValuesFrom().isSelected());
		NbPreferences.forModule(ImportRDFWizardPanel2.class).
				putBoolean("DisjointWith", component.getCbDisjointWith().isSelected());
		NbPreferences.forModule(ImportRDFWizardPanel2.class).
				putBoolean("InverseOf", component.getCbInverseOf().isSelected());
		NbPreferences.forModule(ImportRDFWizardPanel2.class).
				putBoolean("KeepAnonymousClasses", component.getCbKeepAnonymousClasses().isSelected());
		NbPreferences.forModule(ImportRDFWizardPanel2.class).
				putBoolean("Owl", component.getCbOwl().isSelected());
		NbPreferences.forModule(ImportRDFWizardPanel2.class).
				putBoolean("SupportCompletion", component.getCbSupportCompletion().isSelected());
		NbPreferences.forModule(ImportRDFWizardPanel2.class).
				putBoolean("Symmetry", component.getCbSymmetry().isSelected());
		NbPreferences.forModule(ImportRDFWizardPanel2.class).
				putBoolean("Transitivity", component.getCbTransitivity().isSelected());
		
	}
	
	/**
	 * No checks are made here, so leaving this step is never refused.
	 */
	public void validate() throws WizardValidationException {
	}
}
