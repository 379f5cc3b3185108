/*
 * First wizard panel of the vocabulary view, holding the display options. readSettings restores
 * the checkboxes, radio buttons and combo from module preferences, with defaults. storeSettings
 * writes each choice both into wizard properties, which VocViewWizardAction.createDotFile reads,
 * and back into preferences for the next run. validate blocks Next or Finish when custom datatypes
 * are used with data properties shown but the combo names no concept type. The component is
 * created lazily in getComponent, and the other methods use the field directly, so they need
 * getComponent to have run first.
 */
package fr.prineno.graphik.cogui.prj.wizards.vocview;

import fr.prineno.graphik.cogui.prj.ICoguiProject;

import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;
import org.openide.util.HelpCtx;
import org.openide.util.NbPreferences;

public class VocViewWizardPanel0 implements WizardDescriptor.ValidatingPanel<WizardDescriptor> {

    /**
     * Passed to the visual panel and used by validate to resolve the combo label to a concept type
     * id.
     */
    ICoguiProject prj;

    public VocViewWizardPanel0(ICoguiProject prj) {
        this.prj = prj;
    }
    /**
     * The visual component that displays this panel.
     */
    private VocViewVisualPanel0 component;

    // Get the visual component for the panel. The component is created
    // lazily, only when it really needs to be visible.
    @Override
    public VocViewVisualPanel0 getComponent() {
        if (component == null) {
            component = new VocViewVisualPanel0(prj);
        }
        return component;
    }

    public HelpCtx getHelp() {
        // Show no Help button for this panel:
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * Never blocks the buttons; the one real check happens in validate, which the wizard calls
     * when Next or Finish is pressed.
     */
    public boolean isValid() {

        // It is always OK to press Next or Finish
        return true;
    }

    public void validate() throws WizardValidationException {
        // The datatype choice only matters when data properties are shown with a custom datatype,
        // so any other combination passes.
        if (component.getCbShowDataProperties().isSelected() && component.getRbCustomDataType().isSelected()) {
            String ctLabel = (String) component.getjComboBox().getSelectedItem();
            // getCTId returning null means the typed or selected label is not a concept type of
            // the vocabulary.
            if (ctLabel == null || prj.getVocModel().getCTId(ctLabel) == null) {
                throw new WizardValidationException(component.getjComboBox(), "Select the top of the DataTypes hierarchy.", null);
            }
        }

    }

    /**
     * No listeners are kept because isValid never changes.
     */
    public void addChangeListener(ChangeListener l) {
    }

    public void removeChangeListener(ChangeListener l) {
    }

    @Override
    public void readSettings(WizardDescriptor wiz) {

        // Defaults when no preference exists: all show options on, custom datatypes and
        // concept-first selected, built-in and relation-first not.
        component.getCbShowCTypeHierarchyEdges().setSelected(NbPreferences.forModule(VocViewWizardPanel0.class).getBoolean("VV_ShowCTypeHierarchyEdges", true));
        component.getCbShowDataProperties().setSelected(NbPreferences.forModule(VocViewWizardPanel0.class).getBoolean("VV_ShowDataProperties", true));
        component.getCbShowRTypeHierarchyEdges().setSelected(NbPreferences.forModule(VocViewWizardPanel0.class).getBoolean("VV_ShowRTypeHierarchyEdges", true));
        component.getCbShowSignatureEdges().setSelected(NbPreferences.forModule(VocViewWizardPanel0.class).getBoolean("VV_ShowSignatureEdges", true));

        component.getRbBuiltInDataType().setSelected(NbPreferences.forModule(VocViewWizardPanel0.class).getBoolean("VV_BuiltInDataType", false));
        component.getRbConceptFirst().setSelected(NbPreferences.forModule(VocViewWizardPanel0.class).getBoolean("VV_ConceptFirst", true));
        component.getRbCustomDataType().setSelected(NbPreferences.forModule(VocViewWizardPanel0.class).getBoolean("VV_CustomDataType", true));
        component.getRbRelationFirst().setSelected(NbPreferences.forModule(VocViewWizardPanel0.class).getBoolean("VV_RelationFirst", false));

        // The combo falls back to the label "DataType" when no choice has been saved.
        component.getjComboBox().setSelectedItem(NbPreferences.forModule(VocViewWizardPanel0.class).get("VV_DataType", "DataType"));
    }

    @Override
    public void storeSettings(WizardDescriptor wiz) {

        wiz.putProperty("VV_ShowCTypeHierarchyEdges", component.getCbShowCTypeHierarchyEdges().isSelected());
        NbPreferences.forModule(VocViewWizardPanel0.class).putBoolean("VV_ShowCTypeHierarchyEdges", component.getCbShowCTypeHierarchyEdges().isSelected());

        wiz.putProperty("VV_ShowDataProperties", component.getCbShowDataProperties().isSelected());
        NbPreferences.forModule(VocViewWizardPanel0.class).putBoolean("VV_ShowDataProperties", component.getCbShowDataProperties().isSelected());

        wiz.putProperty("VV_ShowRTypeHierarchyEdges", component.getCbShowRTypeHierarchyEdges().isSelected());
        NbPreferences.forModule(VocViewWizardPanel0.class).putBoolean("VV_ShowRTypeHierarchyEdges", component.getCbShowRTypeHierarchyEdges().isSelected());

        wiz.putProperty("VV_ShowSignatureEdges", component.getCbShowSignatureEdges().isSelected());
        NbPreferences.forModule(VocViewWizardPanel0.class).putBoolean("VV_ShowSignatureEdges", component.getCbShowSignatureEdges().isSelected());

        wiz.putProperty("VV_BuiltInDataType", component.getRbBuiltInDataType().isSelected());
        NbPreferences.forModule(VocViewWizardPanel0.class).putBoolean("VV_BuiltInDataType", component.getRbBuiltInDataType().isSelected());

        // The stored concept-first value comes from conceptFirst(), not straight from the radio
        // button, and relation-first is stored as its negation, so the two always disagree.
        wiz.putProperty("VV_ConceptFirst", conceptFirst());
        NbPreferences.forModule(VocViewWizardPanel0.class).putBoolean("VV_ConceptFirst", conceptFirst());

        wiz.putProperty("VV_CustomDataType", component.getRbCustomDataType().isSelected());
        NbPreferences.forModule(VocViewWizardPanel0.class).putBoolean("VV_CustomDataType", component.getRbCustomDataType().isSelected());

        wiz.putProperty("VV_RelationFirst", !conceptFirst());
        NbPreferences.forModule(VocViewWizardPanel0.class).putBoolean("VV_RelationFirst", !conceptFirst());

        // A null selection is still put into the wizard as null, but the previously saved
        // preference is kept.
        String datatype = (String) component.getjComboBox().getSelectedItem();
        wiz.putProperty("VV_DataType", datatype);
        if (datatype != null) {
            NbPreferences.forModule(VocViewWizardPanel0.class).put("VV_DataType", datatype);

        }

    }

    /**
     * True unless signature edges are shown and relation-first is chosen; with signature edges off
     * it is true even if the relation-first button is selected.
     */
    boolean conceptFirst() {

        return !component.getCbShowSignatureEdges().isSelected() || !component.getRbRelationFirst().isSelected() ? true : false;
    }
}
