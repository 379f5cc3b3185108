/*
 * Supplies the children of the Vocabulary node as three fixed actions, in order: concept types,
 * relation types and individuals. Each action becomes a leaf node through createNodeForKey. On
 * click, an action finds the project's VocModel through the project lookup and opens the matching
 * editor with EditUtils.
 */
package fr.prineno.graphik.cogui.prj;

import fr.prineno.graphik.cogui.prj.util.EditUtils;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.openide.nodes.ChildFactory;
import org.openide.nodes.Node;
import org.openide.util.ImageUtilities;

/*
 * <p>Une createur d'enfants pour le noeud du vocabulaire permettant d'ouvrir
 * des divers éditeurs du vocabulaire.</p>
 */
public class VocabularyChildFactory extends ChildFactory<Action> {
	
	// le projet auquel est associé ce factory
	CoguiProject prj;
	
	VocabularyChildFactory(CoguiProject prj) {
		this.prj = prj;
	}

	@Override
	protected boolean createKeys(List<Action> toPopulate) {
		// enfants du noeud "Vocabulary"
		AbstractAction gotoCT = new AbstractAction("Concept types hierarchy", ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/concept_type.png", false)) {
			@Override
			public void actionPerformed(ActionEvent e) {

				// The model is looked up at click time, so the action uses the project's current
				// VocModel, and the click does nothing if none is registered.
				VocModel vmodel = prj.getLookup().lookup(VocModel.class);
				if(vmodel != null) 
					EditUtils.showConceptTypesTree(vmodel);
			}
		};
		AbstractAction gotoRT = new AbstractAction("Relation types hierarchy", ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/relation_type.png", false)) {
			@Override
			public void actionPerformed(ActionEvent e) {

				VocModel vmodel = prj.getLookup().lookup(VocModel.class);
				if(vmodel != null) 
					EditUtils.showRelationTypesTree(vmodel);
			}
		};
		AbstractAction gotoIndividuals = new AbstractAction("Individuals", ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/users.png", false)) {
			@Override
			public void actionPerformed(ActionEvent e) {
				VocModel vmodel = prj.getLookup().lookup(VocModel.class);
				if(vmodel != null) 
					EditUtils.showIndividualsTable(vmodel);
			}
		};

		toPopulate.add(gotoCT);
		toPopulate.add(gotoRT);
		toPopulate.add(gotoIndividuals);
		// Returning true tells ChildFactory the key list is complete, so createKeys is not called
		// again for more keys.
		return true;
	}

	@Override
	protected Node createNodeForKey(Action key) {
		return new VocLeafNode(key);
	}

}
