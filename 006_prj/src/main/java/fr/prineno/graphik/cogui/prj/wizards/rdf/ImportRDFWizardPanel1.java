/*
 * Implements the first step of the RDF import wizard around a lazily built file-selection panel.
 * validate blocks Next or Finish until the entered path names an existing file. storeSettings
 * copies the file name, XML base and chosen parser format into the wizard properties that the
 * import action reads. Both methods use the component field directly, so getComponent must have
 * run first; the import action calls it for every panel before the wizard opens.
 */
package fr.prineno.graphik.cogui.prj.wizards.rdf;

import java.io.File;

import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;
import org.openide.util.HelpCtx;

public class ImportRDFWizardPanel1 implements WizardDescriptor.ValidatingPanel<WizardDescriptor> {

    private ImportRDFVisualPanel1 component;

    // The visual component is created lazily, on first request.
    public ImportRDFVisualPanel1 getComponent() {
        if (component == null) {
            component = new ImportRDFVisualPanel1();
        }
        return component;
    }

    public HelpCtx getHelp() {
        return HelpCtx.DEFAULT_HELP;
    }

    public boolean isValid() {
        // It is always OK to press Next or Finish
        return true;
    }

    public void addChangeListener(ChangeListener l) {}

    public void removeChangeListener(ChangeListener l) {}

    public void readSettings(WizardDescriptor wiz) {}

    /**
     * When automatic format is chosen, the format follows the end of the file name, compared in
     * lower case and without requiring a dot. For example, "Data.TTL" gives TURTLE and "data.nt"
     * gives N3. An unrecognised ending, or a file that does not exist, falls back to RDF/XML.
     */
    public void storeSettings(WizardDescriptor wiz) {
        wiz.putProperty("fileName", component.getFileNameField().getText());
        wiz.putProperty("XmlBaseName", component.getXmlBaseField().getText());
        if(component.getRbAutomaticFormat().isSelected()){
            String fileName = component.getFileNameField().getText();
            File iFile = new File(fileName);
            if (iFile.exists()) {
                if (iFile.getName().toLowerCase().endsWith("nt")
                    || iFile.getName().toLowerCase().endsWith("n3")
                    || iFile.getName().toLowerCase().endsWith("n-triple")
                    || iFile.getName().toLowerCase().endsWith("n-triples")) {
                    wiz.putProperty("fileFormat", "N3");
                }
                else if (iFile.getName().toLowerCase().endsWith("ttl")
                         || iFile.getName().toLowerCase().endsWith("turtle")) {
                    wiz.putProperty("fileFormat", "TURTLE");
                }
                else {
                    wiz.putProperty("fileFormat", "RDF/XML");
                } 
            }
			else {
                wiz.putProperty("fileFormat", "RDF/XML");
            }
        }
        else if(component.getRbN3Format().isSelected()){
            wiz.putProperty("fileFormat", "N3");
        }else if(component.getRbTurtleFormat().isSelected()){
            wiz.putProperty("fileFormat", "TURTLE");
        }else{
            wiz.putProperty("fileFormat", "RDF/XML");
        }
    }

    public void validate() throws WizardValidationException {
        String fileName = component.getFileNameField().getText();
        File iFile = new File(fileName);
        if (!iFile.exists()) {
            // The message is shown in the wizard, and the user stays on this step.
            throw new WizardValidationException(null, "Invalid File Name", null);
        }
    }

}
