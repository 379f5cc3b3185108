/*
 * Supplies relation vertices to the graph editor. New relations get a generated "r" identifier
 * and, when the vocabulary's relation type hierarchy has a root, that root as their type. A drop
 * either clones a relation vertex under a fresh identifier or turns a relation type vertex into a
 * new relation of that type. In-place editing takes a BusinessRelation, resolves its label to a
 * relation type through the vocabulary model, sets the variable name and then tells the edition
 * the graph changed.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph.factory;

import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.util.IDBuilder;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.CGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.RelationTypeVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.RelationVertex;

import java.awt.Image;

import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;

/**
 * This class manages relation production, drop and update
 */
public class RelationFactory extends DefaultGObjectFactory {

	/**
	 * Loaded once for the class and returned by getInsertIcon.
	 */
	private static final ImageIcon insertRelationIcon = ImageUtilities
	        .loadImageIcon("fr/prineno/graphik/cogui/prj/icons/relation.png",
	                false);

	protected ICoguiProject projectEnv;

	protected CGraphEdition edition;

	public RelationFactory(ICoguiProject pm, CGraphEdition edition) {
		projectEnv = pm;
		this.edition = edition;
	}

	public DisplayedVertex createGObject() {
		Relation relation = new Relation(IDBuilder.generate("r", false));

		/**
		 * The root of the relation type hierarchy, if any, is used as the
		 * default type
		 */
		String type = projectEnv.getVocabulary().getRelationTypeHierarchy()
		        .getRoot(false);

		// Without a root, no type is set here.
		if (type != null)
			relation.setType(type);

		return new RelationVertex(relation);
	}

	public DisplayedVertex updated(DisplayedVertex cog) {
		return cog;
	}

	public boolean acceptDropAction() {
		return true;
	}

	public boolean canDrop(DisplayedVertex cog) {
		// A relation type vertex is accepted only when the vocabulary model knows a relation type
		// under the vertex's id.
		return (cog instanceof RelationVertex || (cog instanceof RelationTypeVertex && projectEnv
		        .getVocModel().getRT(cog.getId()) != null));
	}

	public DisplayedVertex drop(DisplayedVertex cog) {
		if (cog instanceof RelationVertex) {

			RelationVertex new_relation = (RelationVertex) ((RelationVertex) cog)
			        .clone();

			new_relation.getRelation().setId(IDBuilder.generate("r", false));

			return new_relation;
		} else if (cog instanceof RelationTypeVertex) {
			// The project is flagged dirty, then a default relation is built through
			// createGObject, whose root type is immediately replaced by the dropped type vertex's
			// id.
			projectEnv.dirtyGraphSet();

			RelationVertex clone = (RelationVertex) createGObject();

			clone.getRelation().setType(((RelationTypeVertex) cog).getId());

			return clone;
		} else
			return null;
	}

	public boolean acceptEditInPlace(DisplayedVertex cog, Object newValue) {
		return cog instanceof RelationVertex
		        && newValue instanceof BusinessRelation;
	}

	public Object editInPlace(DisplayedVertex cog, Object newValue) {
		if (cog instanceof RelationVertex && !cog.isPointer()) {
			BusinessRelation bo = (BusinessRelation) newValue;
			String label = bo.getLabel();

			// The label is parsed as a one-element array and only the first resolved type is used;
			// when parsing gives null or nothing, the current type stays, while the variable name
			// is still updated.
			String[] types = projectEnv.getVocModel().parseRType(
			        new String[] { label });

			if (types != null && types.length > 0) {
				((RelationVertex) cog).getRelation().setType(types[0]);
			}

			((RelationVertex) cog).getRelation().setVariableName(
			        bo.getVariableName());

			edition.graphChanged(false);

			return (cog.displayText(projectEnv));
		}
		return newValue;
	}

	public String getInsertString() {
		return "Insert relation";
	}

	public boolean acceptInsertAction() {
		// Insertion is offered only when the vocabulary holds at least one relation type.
		return projectEnv.getVocabulary().getRelationTypeCount() > 0;
	}

	public boolean canUpdate(DisplayedVertex cgo) {
		return cgo instanceof RelationVertex;
	}

	/**
	 * Relations are not inserted next to other vertices
	 */
	public boolean acceptInsertionWith(DisplayedVertex neighbor) {
		return false;
	}

	public Image getInsertIcon() {
		return insertRelationIcon.getImage();
	}

	public static class BusinessRelation {
		String label;
		String variable;

		public BusinessRelation(String type, String variable) {
			label = type;
			if (variable != null && variable.trim().length() == 0)
				this.variable = null;
			else
				this.variable = variable;
		}

		public String getLabel() {
			return label;
		}

		public String getVariableName() {
			return variable;
		}

		/**
		 * An empty label prints as "?".
		 */
		public String toString() {
			return label.length() > 0 ? label : "?";
		}
	}
}
