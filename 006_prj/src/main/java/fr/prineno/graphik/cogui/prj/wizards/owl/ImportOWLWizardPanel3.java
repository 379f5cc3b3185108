package fr.prineno.graphik.cogui.prj.wizards.owl;

import java.io.File;

import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;
import org.openide.util.HelpCtx;

/**
 * Output file panel of the OWL to Datalog+ conversion wizard.
 */

public class ImportOWLWizardPanel3 implements WizardDescriptor.ValidatingPanel<WizardDescriptor> {

    private ImportOWLVisualPanel3 component;

    // Get the visual component for the panel. In this template, the component
    // is kept separate. This can be more efficient: if the wizard is created
    // but never displayed, or not all panels are displayed, it is better to
    // create only those which really need to be visible.
    @Override
    public ImportOWLVisualPanel3 getComponent() {
        if (component == null) {
            component = new ImportOWLVisualPanel3();
        }
        return component;
    }

    @Override
    public HelpCtx getHelp() {
        // Show no Help button for this panel:
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public boolean isValid() {
        // If it is always OK to press Next or Finish, then:
        return true;
    }

    @Override
    public void addChangeListener(ChangeListener l) {}

    @Override
    public void removeChangeListener(ChangeListener l) {}

    @Override
    public void readSettings(WizardDescriptor wiz) {}

    @Override
    public void storeSettings(WizardDescriptor wiz) {
        // Keys read by ImportOWL2DLGPWizardAction.importFile.
        wiz.putProperty("outputFileName",component.getOutputFileNameField().getText());
        wiz.putProperty("openDlgpFile",component.getCbOpenDlgpFile().isSelected());
    }

    /**
     * Runs when the user leaves the panel. The name must end in "dlp", "dlgp" or "dlg", and the
     * check is case-sensitive, so "rules.dlgp" passes and "rules.DLGP" does not. A missing file is
     * created here. Any failure, including a failed creation, becomes "Invalid File Name" and
     * keeps the wizard on this panel.
     */
    @Override
    public void validate() throws WizardValidationException {
        
        String fileName = component.getOutputFileNameField().getText();
        File iFile = new File(fileName);
        try {
            if (!(fileName.endsWith("dlp") || fileName.endsWith("dlgp") || fileName.endsWith("dlg"))) {
                throw new Exception();
            } else {            
                if (!iFile.exists()) {
                    iFile.createNewFile();
                }
            }
        } catch (Exception e) {
            throw new WizardValidationException(null, "Invalid File Name", null);
        }
    }
    
    
}
