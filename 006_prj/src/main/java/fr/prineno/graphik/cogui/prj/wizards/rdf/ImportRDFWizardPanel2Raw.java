/*
 * A NetBeans wizard step holding three import options as checkboxes: rule generation, RDF axioms
 * and RDFS axioms. readSettings fills the checkboxes from module preferences, and storeSettings
 * copies their state into the wizard descriptor and writes it back to those preferences, so the
 * last choice comes back on the next run. The panel reports itself valid at all times and keeps no
 * listeners.
 */
package fr.prineno.graphik.cogui.prj.wizards.rdf;

import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;
import org.openide.util.HelpCtx;
import org.openide.util.NbPreferences;

public class ImportRDFWizardPanel2Raw implements org.openide.WizardDescriptor.ValidatingPanel<WizardDescriptor> {

    /**
     * Built lazily on the first getComponent call and reused afterwards.
     */
    private ImportRDFVisualPanel2Raw component;

    @Override
    public ImportRDFVisualPanel2Raw getComponent() {
        if (component == null) {
            component = new ImportRDFVisualPanel2Raw();
        }
        return component;
    }

    public HelpCtx getHelp() {
        // Show no Help button for this panel:
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * Always true, because every combination of the three checkboxes is acceptable.
     */
    public boolean isValid() {
        return true;
    }

    /**
     * No listeners are kept, since validity never changes.
     */
    public void addChangeListener(ChangeListener l) {
    }

    public void removeChangeListener(ChangeListener l) {
    }

    // You can use a settings object to keep track of state. Normally the
    // settings object will be the WizardDescriptor, so you can use
    // WizardDescriptor.getProperty & putProperty to store information entered
    // by the user.
    @Override
    public void readSettings(WizardDescriptor wiz) {
        
		// Uses the field directly, so getComponent must have run before this; a missing key yields
		// true.
		component.getCbGenerateRules().setSelected(
				NbPreferences.forModule(ImportRDFWizardPanel2Raw.class).getBoolean("GenerateRules", true));

		component.getCbAddRDFaxioms().setSelected(
				NbPreferences.forModule(ImportRDFWizardPanel2Raw.class).getBoolean("AddRDFaxioms", true));
		component.getCbAddRDFSaxioms().setSelected(
				NbPreferences.forModule(ImportRDFWizardPanel2Raw.class).getBoolean("AddRDFSaxioms", true));
		
    }

    @Override
    public void storeSettings(WizardDescriptor wiz) {
       
        // Stored as Boolean properties under the same key names used in the preferences.
        wiz.putProperty("GenerateRules", getComponent().getCbGenerateRules().isSelected());
        wiz.putProperty("AddRDFaxioms", getComponent().getCbAddRDFaxioms().isSelected());
        wiz.putProperty("AddRDFSaxioms", getComponent().getCbAddRDFSaxioms().isSelected());
       
		NbPreferences.forModule(ImportRDFWizardPanel2Raw.class).putBoolean("GenerateRules", component.getCbGenerateRules().isSelected());
		NbPreferences.forModule(ImportRDFWizardPanel2Raw.class).putBoolean("AddRDFaxioms", component.getCbAddRDFaxioms().isSelected());
        NbPreferences.forModule(ImportRDFWizardPanel2Raw.class).putBoolean("AddRDFSaxioms", component.getCbAddRDFSaxioms().isSelected());
    }

	/**
	 * No extra check, so this never throws.
	 */
	@Override
	public void validate() throws WizardValidationException {
	}
}
