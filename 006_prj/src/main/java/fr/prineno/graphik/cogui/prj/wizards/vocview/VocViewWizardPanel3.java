/*
 * Final vocabulary-view wizard step that collects the output .dot path, the layout direction and
 * several display flags. readSettings fills the controls from module preferences, using defaults
 * when none are stored, and enables the data-type controls from the "VV_ShowDataProperties" wizard
 * property. validate checks the path, and storeSettings writes each value both back to preferences
 * and into wizard properties for later steps. The visual component is built lazily by
 * getComponent, while readSettings, validate and storeSettings use the field directly, so
 * getComponent has to run before them.
 */
package fr.prineno.graphik.cogui.prj.wizards.vocview;

import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;

import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.NbPreferences;

public class VocViewWizardPanel3 implements WizardDescriptor.ValidatingPanel<WizardDescriptor> {
	ICoguiProject prj;
	private VocViewVisualPanel3 component;
	
	public VocViewWizardPanel3(ICoguiProject prj) {
		this.prj = prj;
	}

	@Override
	public VocViewVisualPanel3 getComponent() {
		if (component == null) {
			component = new VocViewVisualPanel3(prj);
		}
		return component;
	}

	@Override
	public HelpCtx getHelp() {
		return HelpCtx.DEFAULT_HELP;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public void validate() throws WizardValidationException {
		String filePath=component.getOutputFileNameField().getText();
		
		try {
			// Relative names resolve against the project directory; an absolute name replaces it,
			// since Path.resolve returns an absolute argument unchanged.
			Path path=Paths.get(FileUtil.toFile(prj.getProjectDirectory()).getPath()).resolve(filePath);
			// The extension test ignores case, so "view.DOT" passes while "view.txt" or an empty
			// field fails.
			if(!path.toString().toLowerCase().endsWith(".dot") || !CoguiUtilities.isValidPath(path.toString()) ) {
				throw new Exception("Invalid File Name for .DOT file");
			}
			
	       } catch (Exception e) {
	           // Any failure, including a malformed path thrown by Paths.get or resolve, reaches
	           // the user as a validation message.
	           throw new WizardValidationException(null,e.getMessage(),null);
	       }
	}
	
	@Override
	public void addChangeListener(ChangeListener l) {
	}

	@Override
	public void removeChangeListener(ChangeListener l) {
	}

	@Override
	public void readSettings(WizardDescriptor wiz) {

		// The stored value is the absolute path written by storeSettings, or "my_voc_view.dot" on
		// first use.
		String filePath=NbPreferences.forModule(VocViewWizardPanel3.class).get("VV_dotfilename","my_voc_view.dot");
		
		try {
			// On failure the stack trace is logged and the field keeps whatever text it already
			// had.
			Path path=CoguiUtilities.getRelativePath(filePath,prj);
			component.getOutputFileNameField().setText(path.toString());
		} catch (Exception e) {
			Exceptions.printStackTrace(e);
		}
		
		// Every check box defaults to selected when no preference is stored.
		component.getCbOpenDOTFile().setSelected(
				NbPreferences.forModule(VocViewWizardPanel3.class).getBoolean("openDotFile",true)
		);
		component.getCbAlignSiblingRelations().setSelected(
				NbPreferences.forModule(VocViewWizardPanel3.class).getBoolean("alignSiblingRelations",true)
		);
		component.getCbAlignSiblingConcepts().setSelected(
				NbPreferences.forModule(VocViewWizardPanel3.class).getBoolean("alignSiblingConcepts", true)
		);
		component.getCbHideInherited().setSelected(
				NbPreferences.forModule(VocViewWizardPanel3.class).getBoolean("hideInherited",true)
		);
		component.getCbDisplayDatatype().setSelected(
				NbPreferences.forModule(VocViewWizardPanel3.class).getBoolean("displayDatatype",true)
		);
		String sense=NbPreferences.forModule(VocViewWizardPanel3.class).get("senseLayout","LR");
		// A stored value other than these four codes leaves no direction button selected.
		component.getRbLR().setSelected(sense.equals("LR"));
		component.getRbRL().setSelected(sense.equals("RL"));
		component.getRbTB().setSelected(sense.equals("TB"));
		component.getRbBT().setSelected(sense.equals("BT"));
            
		// Set by an earlier wizard step; the cast unboxes the property, so it has to be present as
		// a Boolean.
		boolean showDT = (boolean) wiz.getProperty("VV_ShowDataProperties");
        // These controls are only editable when data properties are shown, but storeSettings still
        // saves their current values.
        component.getCbHideInherited().setEnabled(showDT);
        component.getCbDisplayDatatype().setEnabled(showDT);
        component.getDtPanel().setEnabled(showDT);
		
		
	}

	@Override
	public void storeSettings(WizardDescriptor wiz) {
		String fileName=component.getOutputFileNameField().getText();
		// Example: a project at /p and the field "out/v.dot" give /p/out/v.dot, which is stored as
		// an absolute path so readSettings can restore it.
		Path path=Paths.get(FileUtil.toFile(prj.getProjectDirectory()).getPath()).resolve(fileName);
		
		NbPreferences.forModule(VocViewWizardPanel3.class).put("VV_dotfilename", path.toString());
		wiz.putProperty("outputFile",path.toString());
		NbPreferences.forModule(VocViewWizardPanel3.class).putBoolean("openDotFile", component.getCbOpenDOTFile().isSelected());
		wiz.putProperty("openDotFile", component.getCbOpenDOTFile().isSelected());

		// Falls back to "LR" when no direction button is selected.
		String sense="LR";
		if(component.getRbLR().isSelected()) sense="LR"; 
		else if(component.getRbRL().isSelected()) sense="RL"; 
		else if(component.getRbTB().isSelected()) sense="TB"; 
		else if(component.getRbBT().isSelected()) sense="BT"; 

		NbPreferences.forModule(VocViewWizardPanel3.class).put("senseLayout",sense);
		wiz.putProperty("senseLayout", sense);

		NbPreferences.forModule(VocViewWizardPanel3.class).putBoolean("alignSiblingRelations", component.getCbAlignSiblingRelations().isSelected());
		wiz.putProperty("alignSiblingRelations", component.getCbAlignSiblingRelations().isSelected());

		NbPreferences.forModule(VocViewWizardPanel3.class).putBoolean("alignSiblingConcepts", component.getCbAlignSiblingConcepts().isSelected());
		wiz.putProperty("alignSiblingConcepts", component.getCbAlignSiblingConcepts().isSelected());

		NbPreferences.forModule(VocViewWizardPanel3.class).putBoolean("hideInherited", component.getCbHideInherited().isSelected());
		wiz.putProperty("hideInherited", component.getCbHideInherited().isSelected());
		
		NbPreferences.forModule(VocViewWizardPanel3.class).putBoolean("displayDatatype", component.getCbDisplayDatatype().isSelected());
		wiz.putProperty("displayDatatype", component.getCbDisplayDatatype().isSelected());
	}
	
}
