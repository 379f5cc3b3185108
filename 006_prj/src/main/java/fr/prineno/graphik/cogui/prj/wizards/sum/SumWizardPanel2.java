package fr.prineno.graphik.cogui.prj.wizards.sum;

import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;
import org.openide.util.HelpCtx;
import org.openide.util.NbPreferences;

/**
 * Output options page. validate() is the only check, because isValid() never blocks.
 */
public class SumWizardPanel2 implements WizardDescriptor.ValidatingPanel<WizardDescriptor>
{

	private SumVisualPanel2 component;

	// Get the visual component for the panel. In this template, the component
	// is kept separate. This can be more efficient: if the wizard is created
	// but never displayed, or not all panels are displayed, it is better to
	// create only those which really need to be visible.
	@Override
	public SumVisualPanel2 getComponent()
	{
		if (component == null) {
			component = new SumVisualPanel2();
		}
		return component;
	}

	@Override
	public HelpCtx getHelp()
	{
		// Show no Help button for this panel:
		return HelpCtx.DEFAULT_HELP;
	}

	@Override
	public boolean isValid()
	{
		// Always true, so no change listeners need to be kept.
		return true;
	}

	@Override
	public void addChangeListener(ChangeListener l)
	{
	}

	@Override
	public void removeChangeListener(ChangeListener l)
	{
	}

	/**
	 * Uses component directly. It exists because SumWizardAction calls getComponent on every panel
	 * before showing the wizard.
	 */
	@Override
	public void readSettings(WizardDescriptor wiz)
	{
		// restore the previous choices from the module preferences
		component.getFolderField().setText(NbPreferences.forModule(SumWizardPanel2.class).get("TargetFolder", ""));
		component.getGraphNameField().setText(NbPreferences.forModule(SumWizardPanel2.class).get("GraphName", ""));
		component.getCbRemoveConceptsAlone().setSelected(NbPreferences.forModule(SumWizardPanel2.class).getBoolean("RemoveConceptsAlone", false));
		component.getCbSplitGraph().setSelected(NbPreferences.forModule(SumWizardPanel2.class).getBoolean("SplitGraph", true));
		component.getCbNormalize().setSelected(NbPreferences.forModule(SumWizardPanel2.class).getBoolean("Normalized", true));
	}

	@Override
	public void storeSettings(WizardDescriptor wiz)
	{
		// use wiz.putProperty to remember current panel state
		wiz.putProperty("RemoveConceptsAlone", getComponent().getCbRemoveConceptsAlone().isSelected());
		wiz.putProperty("Normalized", getComponent().getCbNormalize().isSelected());
		wiz.putProperty("SplitGraph", getComponent().getCbSplitGraph().isSelected());
		wiz.putProperty("GraphName", component.getGraphNameField().getText());
		wiz.putProperty("TargetFolder", component.getFolderField().getText());
		
		// Also saved as module preferences, so the next readSettings starts from these choices.
		NbPreferences.forModule(SumWizardPanel2.class).put("TargetFolder",  component.getFolderField().getText());
		NbPreferences.forModule(SumWizardPanel2.class).put("GraphName",  component.getGraphNameField().getText());
		NbPreferences.forModule(SumWizardPanel2.class).putBoolean("RemoveConceptsAlone",  component.getCbRemoveConceptsAlone().isSelected());
		NbPreferences.forModule(SumWizardPanel2.class).putBoolean("SplitGraph",  component.getCbSplitGraph().isSelected());
		NbPreferences.forModule(SumWizardPanel2.class).putBoolean("Normalized",  component.getCbNormalize().isSelected());
	}

	@Override
	public void validate() throws WizardValidationException
	{
		// A name made only of spaces is rejected, but the untrimmed text is what gets stored. The
		// folder field is not checked.
		String graph_name = component.getGraphNameField().getText().trim();
		if (graph_name.length() == 0)
			throw new WizardValidationException(null, "unable to import: need a graph name for output", null);
	}
}
