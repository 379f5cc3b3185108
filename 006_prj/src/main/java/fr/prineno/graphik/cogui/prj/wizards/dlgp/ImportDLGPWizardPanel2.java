package fr.prineno.graphik.cogui.prj.wizards.dlgp;

import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.util.HelpCtx;

/**
 * Wizard panel for the datalog+ import options.
 */
public class ImportDLGPWizardPanel2 implements WizardDescriptor.Panel<WizardDescriptor> {

  /**
   * The visual component that displays this panel.
   */
  private ImportDLGPVisualPanel2 component;
  private VocModel vmodel;

  public ImportDLGPWizardPanel2(VocModel vmodel) {
    this.vmodel = vmodel;
  }

  // Get the visual component for the panel. The component is created lazily,
  // listing the labels of the concept type hierarchy roots.
  @Override
  public ImportDLGPVisualPanel2 getComponent() {
    if (component == null) {
      // Labels are built in the order of getRoots(), so combo index i stands for root i.
      String[] ctRoots = vmodel.getCTHierarchy().getRoots();
      String[] ctLabels = new String[ctRoots.length];
      for (int i = 0; i < ctRoots.length; i++) {
        ctLabels[i] = CoguiUtilities.ctLabel(vmodel, new String[]{ctRoots[i]}, "");
      }
      component = new ImportDLGPVisualPanel2(ctLabels);
    }
    return component;
  }

  @Override
  public HelpCtx getHelp() {
    return HelpCtx.DEFAULT_HELP;
  }

  /**
   * Validity never changes, which is why the listener methods below keep no listeners.
   */
  @Override
  public boolean isValid() {
    // It is always OK to press Next or Finish.
    return true;
  }

  @Override
  public void addChangeListener(ChangeListener l) {
  }

  @Override
  public void removeChangeListener(ChangeListener l) {
  }

  @Override
  public void readSettings(WizardDescriptor wiz) {
  }

  @Override
  public void storeSettings(WizardDescriptor wiz) {
    wiz.putProperty("DeduceBannedTypes", component.getCbDeduceBannedTypes().isSelected());
    wiz.putProperty("DeduceSignatures", component.getCbDeduceSignatures().isSelected());
    wiz.putProperty("ModifyVocabulary", component.getCbModifyVocabulary().isSelected());
    wiz.putProperty("RemoveUsedRules", component.getCbRemoveUsedRules().isSelected());
    // Relies on getRoots() giving the same order as when the labels were built. With no roots the
    // index is -1 and no top is stored.
    int chosenTop = component.getComboTop().getSelectedIndex();
    wiz.putProperty("Top", chosenTop >= 0 ? vmodel.getCTHierarchy().getRoots()[chosenTop] : null);
  }
}
