package fr.prineno.graphik.cogui.prj.wizards.dlgp;

import java.io.File;

import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;
import org.openide.util.HelpCtx;

/**
 * First step of the Datalog+ import: the file to import, stored as "fileName" (a String path).
 */
public class ImportDLGPWizardPanel1 implements WizardDescriptor.ValidatingPanel<WizardDescriptor> {

    private ImportDLGPVisualPanel1 component;

    @Override
    public ImportDLGPVisualPanel1 getComponent() {
        if (component == null) {
            component = new ImportDLGPVisualPanel1();
        }
        return component;
    }

    @Override
    public HelpCtx getHelp() {
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * Always true; the file is checked by validate when the user leaves the step.
     */
    @Override
    public boolean isValid() {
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
        wiz.putProperty("fileName", getComponent().getFileNameField().getText());
    }

    @Override
    public void validate() throws WizardValidationException {
        if (!new File(getComponent().getFileNameField().getText()).isFile()) {
            throw new WizardValidationException(getComponent().getFileNameField(), "Invalid File Name", null);
        }
    }
}
