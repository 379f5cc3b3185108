/*
 * Wizard step for choosing the relation types to draw. When signature edges are shown and
 * relations do not come first, readSettings fixes the set of relation types whose signatures use
 * only the concept types already chosen. validate rejects any selected relation outside that set
 * when the "VV_ConceptFirst" property is also true. As in the concept step, the saved relation
 * list is preselected on the first visit only. Every component property change re-runs validate
 * and reports either the selected count or the error on the notification line.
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

public class VocViewWizardPanelRelation implements WizardDescriptor.ValidatingPanel<WizardDescriptor>, PropertyChangeListener {
	private final ICoguiProject prj;
	private WizardDescriptor model = null;
	/**
	 * Relation types allowed by the chosen concepts; it is empty when no constraint applies.
	 */
	private Set<String> fixed_types;
	private boolean firstUse = true;


	public VocViewWizardPanelRelation(ICoguiProject prj) {
		super();
		this.prj = prj;
	}

	@Override
	public VocViewVisualPanelRelation getComponent() {
		if (component == null) {
			component = new VocViewVisualPanelRelation();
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
	public void addChangeListener(ChangeListener l) {
	}

	@Override
	public void removeChangeListener(ChangeListener l) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void readSettings(WizardDescriptor wiz) {
		if (firstUse) {
			firstUse = false;
			List<String> relationTypeList  = (List<String>) wiz.getProperty("RelationTypeList");
			if (relationTypeList != null) component.getTypeSelectorPanel().setSelected(relationTypeList);
		}
		
		// The listener is detached while the selection and fixed set are reset and attached again
		// at the end, which leaves one registration per panel.
		component.removePropertyChangeListener(this);
		model = wiz;
		boolean sign = (boolean) model.getProperty("VV_ShowSignatureEdges");
		if (sign) {
			// Relation-first mode leaves this step unconstrained; the concept step then derives
			// its fixed set from this step's list.
			if ((boolean) model.getProperty("VV_RelationFirst")) {
				fixed_types = new HashSet<String>();
				component.getTypeSelectorPanel().setFixed(fixed_types,false,false);
				component.getTypeSelectorPanel().setFixedButtonVisible(false);
			} else {
				// Read from the "ConceptTypeList" property that the concept step's storeSettings
				// writes.
				List<String> concept_list = (List<String>) wiz.getProperty("ConceptTypeList");
				fixed_types = getFixedRelations(concept_list);
				component.getTypeSelectorPanel().setFixed(fixed_types,false,true);
				component.getTypeSelectorPanel().setFixedButtonText("<html>Select relation types <br>matching with selected concepts</html>");
				component.getTypeSelectorPanel().setFixedButtonVisible(true);
			}
		} else {
			fixed_types = new HashSet<String>();
			component.getTypeSelectorPanel().setFixed(fixed_types,false,false);
			component.getTypeSelectorPanel().setFixedButtonVisible(false);
		}
		getComponent().addPropertyChangeListener(this);
	}

	@Override
	public void storeSettings(WizardDescriptor wiz) {
		wiz.putProperty("RelationTypeList", component.getRelationTypeList());
	}
	
	// Relation types whose signature only uses the given concept types
	protected Set<String> getFixedRelations(List<String> concept_list) {
		HashSet<String> fixedRelationTypes = new HashSet<>();
		
		// Every vertex of the relation type hierarchy is tested, not only the selected ones.
		for (String rtId : prj.getVocabulary().getRelationTypeHierarchy().vertexSet()) {
			List<String[]> sign = prj.getVocabulary().getConjunctiveSignature(rtId);
			// Collects each concept type that appears in any conjunct of the signature.
			HashSet<String> allTypes = new HashSet<>();
			for (String[] signtype : sign)
				for (String ctId : signtype) {
					allTypes.add(ctId);
				}

			// Example: with concepts [A, B], the signature [[A],[B]] qualifies and [[A],[C]] does
			// not; a relation with an empty signature always qualifies.
			if (concept_list.containsAll(allTypes)) {
				fixedRelationTypes.add(rtId);
			}
		}			
		return fixedRelationTypes;
	}

	@Override
	public void validate() throws WizardValidationException {
		// Failing means a selected relation needs a concept type that was not chosen.
		if (
				!fixed_types.containsAll(component.getRelationTypeList())
				&& (boolean) model.getProperty("VV_ShowSignatureEdges")
				&& (boolean) model.getProperty("VV_ConceptFirst") 
				) {
			throw new WizardValidationException(null, "Relation signature cannot be shown: missing concept types involved in relation signatures", null);
		}
	}
	
    private VocViewVisualPanelRelation component;

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
	   try {
	     validate();
	     model.getNotificationLineSupport()
			  	  .setInformationMessage("relations selected: " + component.getRelationTypeList().size());
	           } catch (WizardValidationException  e) {
	           	model.getNotificationLineSupport().setErrorMessage(e.getMessage());
	    }
	
    }
}
