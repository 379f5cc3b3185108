package fr.prineno.graphik.cogui.prj.wizards.owl;

import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.util.HelpCtx;

/**
 * Stores the option flags and the chosen top concept type under the property keys that importFile
 * reads.
 */
public class ImportOWLWizardPanel2 implements WizardDescriptor.Panel<WizardDescriptor> {

	private VocModel vmodel;
	/**
	 * The visual component that displays this panel. If you need to access the
	 * component from this class, just use getComponent().
	 */
	private ImportOWLVisualPanel2 component;

	public ImportOWLWizardPanel2(VocModel vmodel) {
		this.vmodel = vmodel;
	}

	// The visual component is created lazily, on first request.
	@Override
	public ImportOWLVisualPanel2 getComponent() {
		if (component == null) {
			String[] ctRoots = vmodel.getCTHierarchy().getRoots();
			String[] ctLabels = new String[ctRoots.length];
			// Label i is built from root i, so a combo index also indexes the roots.
			for (int i = 0; i < ctRoots.length; i++)
				ctLabels[i] = CoguiUtilities.ctLabel(vmodel, new String[]{ctRoots[i]}, "");
			component = new ImportOWLVisualPanel2(ctLabels);
		}
		return component;
	}

	@Override
	public HelpCtx getHelp() {
		return HelpCtx.DEFAULT_HELP;
	}

	@Override
	public boolean isValid() {
		// Always valid, so this page never blocks Finish.
		return true;
	}

	@Override
	public void readSettings(WizardDescriptor wiz) {
	}

	@Override
	public void storeSettings(WizardDescriptor wiz) {
		// use wiz.putProperty to remember current panel state
		wiz.putProperty("DeduceBannedTypes", component.getCbDeduceBannedTypes().isSelected());
		wiz.putProperty("DeduceSignatures", component.getCbDeduceSignatures().isSelected());
		wiz.putProperty("ModifyVocabulary", component.getCbModifyVocabulary().isSelected());
		wiz.putProperty("RemoveUsedRules", component.getCbRemoveUsedRules().isSelected());

		int chosenTop = component.getComboTop().getSelectedIndex();
		// The roots are fetched again here. This requires them to match the order and count used
		// to build the combo; with no selection the index is -1 and no top is stored.
		wiz.putProperty("Top", chosenTop >= 0 ? vmodel.getCTHierarchy().getRoots()[chosenTop] : null);
	}
		
	/**
	 * Listeners are ignored because validity never changes.
	 */
	public void addChangeListener(ChangeListener l) {}
	public void removeChangeListener(ChangeListener l) {}
}
