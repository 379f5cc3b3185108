/*
 * Supplies the graph editor with concept vertices and decides how they are inserted, grouped,
 * dropped and edited in place. A new vertex gets a generated "c" identifier and, when the
 * vocabulary has one, the root concept type. A dropped concept vertex is cloned under a fresh
 * identifier, and a dropped concept type yields a new concept of that type. In-place edits arrive
 * as BusinessConcept values; they are parsed against the project vocabulary, written into the
 * vertex's Concept and reported to the edition. The project and the edition are both kept from
 * construction and shared by these steps.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph.factory;

import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.util.IDBuilder;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.CGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.ConceptTypeVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.ConceptVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedObject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.RelationVertex;

import java.awt.Image;
import java.util.ArrayList;

import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;

// #####################################################################################
// ############################ ATTENTION JE M'OCCUPE DE CREER LES OBJETS !!!
// #############################
// #####################################################################################
public class ConceptFactory extends DefaultGObjectFactory {
	private static final ImageIcon insertConceptIcon = ImageUtilities
			.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/concept.png", false);

	/**
	 * Source of the vocabulary, the vocabulary model and the dirty flag used by createGObject,
	 * drop and editInPlace.
	 */
	protected ICoguiProject projectEnv;
	/**
	 * Told through graphChanged(false) after each in-place edit that changes the concept.
	 */
	protected CGraphEdition edition;

	public ConceptFactory(ICoguiProject pm, CGraphEdition edition) {
		projectEnv = pm;
		this.edition = edition;
	}// ctor

	// --------------------------------------------------------------------------
	// ---------------------- IGObjectFactory Interface
	// -----------------------
	// --------------------------------------------------------------------------

	@Override
	public boolean acceptGroupingAction() {
		return true;
	}// acceptGroupingAction

	@Override
	public DisplayedVertex createGObject() {
		Concept concept = new Concept(IDBuilder.generate("c", false));
		// When getRoot yields null, the concept keeps whatever type its constructor gave it.
		String type = projectEnv.getVocabulary().getConceptTypeHierarchy().getRoot(false);
		if (type != null)
			concept.setType(type);
		return new ConceptVertex(concept);
	}// createGObject

	@Override
	public DisplayedVertex updated(DisplayedVertex cog) {
		return cog;
	}// updated

	// - - - - - - - - - - - - GROUPAGE - - - - - - - - - - - - - - - - - - - - - - - -
	// - - - - -
	@Override
	public boolean canGroup(ArrayList<DisplayedObject> grouped_objects) {
		// contient au plus 1 sommet concept et des graphes imbriqués
		int nb_nested_graph = 0;
		int nb_concept = 0;
		int nb_other = 0;
		// Counts concept vertices separately from every other kind of object in the selection.
		for (DisplayedObject dv : grouped_objects) {
			if (dv instanceof ConceptVertex)
				++nb_concept;
			else
				++nb_other;
		}
		// a revoir !!!!!
		return nb_other == 0 && nb_concept <= 1 && nb_nested_graph > 0;
	}// canGroup

	@Override
	public DisplayedVertex group(ArrayList<DisplayedObject> grouped_objects) {
		// The first concept vertex in list order is reused as the container; any later concept
		// vertices are left as they are.
		for (DisplayedObject dv : grouped_objects) {
			if (dv instanceof ConceptVertex) {
				((ConceptVertex) dv).setContainer(true);
				return (ConceptVertex) dv;
			}
		}
		// When the list has no concept vertex, including when it is empty, a freshly created
		// concept becomes the container.
		DisplayedVertex cgo = createGObject();
		cgo.setContainer(true);
		return cgo;
	}// group

	// - - - - - - - - - - - - DRAG/DROP POUR ABSTRACTION - - - - - - - - - - - -
	// - - - - -
	@SuppressWarnings("deprecation")
	@Override
	public boolean acceptDropAction() {
		return true;
	}// acceptDrop

	@SuppressWarnings("deprecation")
	@Override
	public boolean canDrop(DisplayedVertex cog) {
		// peut déposer un sommet concept ou un type de concept
		return (cog instanceof ConceptVertex) || (cog instanceof ConceptTypeVertex);
	}// canDrop gestion

	@SuppressWarnings("deprecation")
	@Override
	public DisplayedVertex drop(DisplayedVertex cog) {
		if (cog instanceof ConceptVertex) {
			// duplication du sommet existant avec un nouvel identifiant
			ConceptVertex new_concept = (ConceptVertex) ((ConceptVertex) cog).clone();
			// The copy gets a new "c" identifier so that it does not share the id of the vertex it
			// was cloned from.
			new_concept.getConcept().setId(IDBuilder.generate("c", false));
			return new_concept;
		}

		// A dragged concept type becomes a new concept vertex whose type is the type vertex's id,
		// and the project's graph set is marked dirty.
		if (cog instanceof ConceptTypeVertex) {
			ConceptVertex newct = (ConceptVertex) createGObject();
			newct.getConcept().setType(((ConceptTypeVertex) cog).getId());
			projectEnv.dirtyGraphSet();
			return newct;
		}

		// Any other vertex kind yields null, matching canDrop.
		return null;
	}// drop

	@Override
	public boolean canContain(DisplayedVertex parent, DisplayedObject child) {
		// This factory lets no child be placed inside a concept vertex.
		return false;
	}

	// - - - - - - - - - - - - - - - - - EDITION EN PLACE - - - - - - - - - - - - - -
	// - - - - -
	@Override
	public boolean acceptEditInPlace(DisplayedVertex cog, Object newValue) {
		// BO représentant un concept
		return (cog instanceof ConceptVertex) && (newValue instanceof ConceptFactory.BusinessConcept);
	}// acceptEdit

	@Override
	public Object editInPlace(DisplayedVertex cog, Object newValue) {
		// Non-concept vertices and pointer vertices are left untouched, and the proposed value is
		// handed back as is.
		if (!(cog instanceof ConceptVertex) || cog.isPointer())
			return newValue;

		// The cast assumes acceptEditInPlace has already accepted the value; anything other than a
		// BusinessConcept throws ClassCastException here.
		BusinessConcept bo = (BusinessConcept) newValue;
		String[] types = projectEnv.getVocModel().parseCType(bo.getLabels());
		// When the labels parse to no type, nothing on the concept changes and the vertex's
		// current text is returned, so the edit has no effect.
		if (types == null || types.length == 0)
			return cog.displayText(projectEnv);

		((ConceptVertex) cog).getConcept().setType(types);
		// A null or empty individual clears the concept's individual. This includes "*", which the
		// BusinessConcept constructor maps to null.
		if (bo.getIndiv() == null || bo.getIndiv().length() == 0)
			((ConceptVertex) cog).getConcept().setIndividual(null);

		else { // cherche individu...
			String id = projectEnv.getVocabulary().getIndividualId(bo.getIndiv(), "def");
			// An individual the vocabulary does not know is created with a fresh "i" identifier
			// and registered under the first parsed type, so with types {A, B} it is added as an
			// individual of A.
			if (id == null) { // sinon je l'ajoute...
				id = IDBuilder.generate("i", false);
				projectEnv.getVocModel().addIndividual(id, bo.getIndiv(), types[0], "def");
			}
			((ConceptVertex) cog).getConcept().setIndividual(id);
		}
		((ConceptVertex) cog).getConcept().setVariableName(bo.getVariableName());
		// The edition is told only after the types, the individual and the variable name have all
		// been written.
		edition.graphChanged(false);
		// The returned text is rebuilt from the updated concept rather than echoing the user's
		// input.
		return cog.displayText(projectEnv);
	}// editInPlace

	// //----------------------- INSERTION DE NOUVEAUX OBJETS AVEC L'OUTIL "INSERT"
	// -----
	@Override
	public String getInsertString() {
		return "Insert concept";
	}// getInsertString

	@Override
	public boolean acceptInsertAction() {
		return true;
	}// acceptInsertAction

	@Override
	public boolean canUpdate(DisplayedVertex cgo) {
		// Only concept vertices can be updated by this factory.
		return cgo instanceof ConceptVertex;
	}// canUpdate

	@Override
	public boolean acceptInsertionWith(DisplayedVertex neighbor) {
		// rajout immédiat autorisé seulement pour des relations
		return neighbor instanceof RelationVertex;
	}// acceptInsertionWith

	@Override
	public Image getInsertIcon() {
		return insertConceptIcon.getImage();
	}// getInsertIcon

	// --------------------------------------------------------------------------
	// ---------------------- BusinessObject to abstract Concept
	// ----------------------
	// --------------------------------------------------------------------------
	public static class BusinessConcept {
		/**
		 * Type labels as the user typed them; editInPlace parses them into type ids.
		 */
		String[] labels;
		String indiv;
		String variable;

		public BusinessConcept(String[] types, String indiv, String variable) {
			this.labels = types;
			// A lone "*", even with spaces around it, means no individual and is stored as null.
			if (indiv != null && indiv.trim().equals("*"))
				indiv = null;

			this.indiv = indiv;
			// A blank variable name is stored as null, and a null stays null.
			if (variable != null && variable.trim().length() == 0)
				this.variable = null;
			else
				this.variable = variable;
		}// ctor

		public String[] getLabels() {
			return labels;
		}// getLabels

		public String getIndiv() {
			return indiv;
		}// getIndiv

		public String getVariableName() {
			return variable;
		}// getVariableName

		@Override
		public String toString() {
			// Joins the labels with commas and appends the individual or "*". For example, labels
			// {"A","B"} with individual "x" give "A,B : x", while no labels and no individual give
			// "? : *".
			String s = labels.length > 0 ? labels[0] : "?";
			for (int i = 1; i < labels.length; i++)
				s += "," + labels[i];
			if (indiv == null || indiv.trim().length() == 0)
				s += " : *";
			else
				s += " : " + indiv;
			return s;
		}// toString
	}// BusinessConcept
}// ConceptFactory
