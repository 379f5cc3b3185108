/*
 * Wizard step for choosing the concept types to draw in the vocabulary view. When relation
 * signature edges are shown and relations were chosen first, readSettings computes the concept
 * types used by the chosen relations' signatures as a fixed set. validate then refuses any
 * selection that is missing one of them. The panel listens to property changes of its component,
 * re-validating on each change and reporting the result on the wizard's notification line.
 */
package fr.prineno.graphik.cogui.prj.wizards.vocview;

import fr.prineno.graphik.cogui.prj.ICoguiProject;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;
import org.openide.util.HelpCtx;

public class VocViewWizardPanelConcept implements WizardDescriptor.ValidatingPanel<WizardDescriptor>, PropertyChangeListener {
	private final ICoguiProject prj;
	private WizardDescriptor model = null;
	/**
	 * Concept types the selection must contain; it is empty when no signature constraint applies,
	 * which lets validate pass.
	 */
	private Set<String> fixed_types;
	/**
	 * Makes sure the wizard's saved list is applied only on the first visit, so later visits keep
	 * the user's edits.
	 */
	private boolean firstUse = true;

	public VocViewWizardPanelConcept(ICoguiProject prj) {
		super();
		this.prj = prj;
	}

	@Override
	public VocViewVisualPanelConcept getComponent() {
		if (component == null) {
			component = new VocViewVisualPanelConcept();
		}
		return component;
	}

	@Override
	public HelpCtx getHelp() {
		return HelpCtx.DEFAULT_HELP;
	}

	@Override
	public void addChangeListener(ChangeListener l) {
	}

	@Override
	public void removeChangeListener(ChangeListener l) {
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void readSettings(WizardDescriptor wiz) {
		if (firstUse) {
			firstUse = false;
			List<String> conceptTypeList  = (List<String>) wiz.getProperty("ConceptTypeList");
			if (conceptTypeList != null)
				component.getTypeSelectorPanel().setSelected(conceptTypeList);
		}

        // Removing before adding keeps a single registration however often the step is re-entered.
        component.removePropertyChangeListener(this);
        component.addPropertyChangeListener(this);
		// Kept so validate and propertyChange can read wizard properties outside readSettings.
		model = wiz;
		boolean sign = (boolean) model.getProperty("VV_ShowSignatureEdges");
		if (sign && (boolean) model.getProperty("VV_RelationFirst")) {

			@SuppressWarnings("unchecked")
			List<String> relation_list = (List<String>) wiz.getProperty("RelationTypeList");
			// Example: relations r1 with signature [[A],[B]] and r2 with [[B,C]] give the fixed
			// set {A, B, C}.
			fixed_types = getFixedConcepts(relation_list);
			component.getTypeSelectorPanel().setFixed(fixed_types,false,false);
			component.getTypeSelectorPanel().setFixedButtonText("<html>Select concept types <br>involved in relation signatures</html>");
			component.getTypeSelectorPanel().setFixedButtonVisible(true);
		} else {
			fixed_types = new HashSet<String>();
			component.getTypeSelectorPanel().setFixed(fixed_types,false,false);
			component.getTypeSelectorPanel().setFixedButtonVisible(false);
		}
	}

	@Override
	public void storeSettings(WizardDescriptor wiz) {
		wiz.putProperty("ConceptTypeList", component.getConceptTypeList());
	}
	
	// Concept types appearing in the signatures of the given relation types
	protected Set<String> getFixedConcepts(List<String> relation_list) {
		// A set, so a concept type shared by several signatures or positions appears once.
		HashSet<String> fixedConceptTypes = new HashSet<>();
		
		for (String rtId : relation_list) {
			List<String[]> sign = prj.getVocabulary().getConjunctiveSignature(rtId);
			for (String[] signtype : sign)
				for (String basicsigntype : signtype) {
					fixedConceptTypes.add(basicsigntype);
				}
		}			
		return fixedConceptTypes;
	}


	@Override
	public void validate() throws WizardValidationException {
		if (!component.getConceptTypeList().containsAll(fixed_types)
				&& (boolean) model.getProperty("VV_ShowSignatureEdges")
				&& (boolean) model.getProperty("VV_RelationFirst")) {
			
			throw new WizardValidationException(null, "Relation signature cannot be shown: missing concept types involved in relation signatures.", null);
		}
	}

	private VocViewVisualPanelConcept component;

	@Override
	public void propertyChange(PropertyChangeEvent evt) {

		try {
			// Each component change re-runs validate; success shows how many concept types are
			// selected, and failure shows the exception message as an error.
			validate();
			model.getNotificationLineSupport()
	 		   .setInformationMessage("concepts selected: " + component.getConceptTypeList().size());
 	   } catch (WizardValidationException  e) {
 		  model.getNotificationLineSupport().setErrorMessage(e.getMessage());
 	    }		
	}
}
