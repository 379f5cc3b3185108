/*
 * Builds and edits relation vertices, each wrapping a Relation with a generated "r" id typed at
 * the root of the relation-type hierarchy. A drop either clones a relation vertex under a new id
 * or turns a dropped relation-type vertex into a new relation of that type. In-place edits receive
 * a BusinessRelation carrying a type label and an optional variable name. The label is resolved
 * through the vocabulary in the free mode set in the preferences, and both the type and the
 * variable are applied to the relation. Insertion is offered only once the vocabulary holds a
 * relation type.
 */
package fr.prineno.graphik.cogui.edit.edition.factory;

import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogcore.core.util.IDBuilder;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.RelationTypeVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.RelationVertex;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.util.LabelUtils;
import fr.prineno.graphik.cogui.edit.util.Preferences;

import java.awt.Image;

import javax.swing.ImageIcon;

public class RelationFactory extends DefaultGObjectFactory {

	private static final ImageIcon insertRelationIcon = IconFactory
			.getImageIcon("relation.png");

	protected ICoguiProject projectEnv;

	public RelationFactory(ICoguiProject pm) {
		super();

		this.projectEnv = pm;
	}

	@Override
	public DisplayedVertex createGObject() {
		Relation r = new Relation(IDBuilder.generate("r", false));

		// Assign the root type of the relation type hierarchy
		String type = projectEnv.getVocabulary().getRelationTypeHierarchy()
				.getRoot(false);
		// When the hierarchy reports no root, the relation is left without a type.
		if (type != null) {
			r.setType(type);
		}

		return new RelationVertex(r);
	}

	@Override
	public DisplayedVertex updated(DisplayedVertex cog) {
		return cog;
	}

	@Override
	public boolean acceptDropAction() {
		return true;
	}

	@Override
	public boolean canDrop(DisplayedVertex cog) {
		if (cog instanceof RelationVertex || cog instanceof RelationTypeVertex)
			return true;
		return false;
	}

	@Override
	public DisplayedVertex drop(DisplayedVertex cog) {
		if (cog instanceof RelationVertex) {
			// The clone's relation receives a new id so it does not keep the source relation's id.
			RelationVertex new_relation = (RelationVertex) cog.clone();
			new_relation.getRelation().setId(IDBuilder.generate("r", false));
			return new_relation;

		}

		if (cog instanceof RelationTypeVertex) {
			// createGObject first assigns the root type, which is then overwritten with the
			// dropped relation type's id.
			RelationVertex clone = (RelationVertex) this.createGObject();
			clone.getRelation().setType(((RelationTypeVertex) cog).getId());
			return clone;
		}

		return null;
	}

	@Override
	public boolean acceptEditInPlace(DisplayedVertex cog, Object newValue) {
		// Only a BusinessRelation value is accepted, matching the cast editInPlace performs.
		if (cog instanceof RelationVertex
				&& newValue instanceof BusinessRelation)
			return true;
		return false;
	}

	@Override
	public Object editInPlace(DisplayedVertex cog, Object newValue) {
		// Pointer vertices are skipped, and the value is returned as given.
		if (cog instanceof RelationVertex && !cog.isPointer()) {
			BusinessRelation bo = (BusinessRelation) newValue;
			String label = bo.getLabel();
			// resolve the relation type from the label, free mode as set in
			// the preferences
			String[] types = LabelUtils.parseType(projectEnv,
					Vocabulary.RELATION_TYPE, new String[] { label },
					projectEnv.getLanguage(), Preferences.freeMode());
			// Only the first resolved type is applied; the variable name is set even when no type
			// resolves, so a null variable clears it.
			if (types != null && types.length > 0) {
				((RelationVertex) cog).getRelation().setType(types[0]);
			}
			((RelationVertex) cog).getRelation().setVariableName(
					bo.getVariableName());

			return cog.displayText(projectEnv);
		}
		return newValue;
	}

	@Override
	public String getInsertString() {
		return "Insert relation";
	}

	@Override
	public boolean acceptInsertAction() {
		// Relations can be inserted only after at least one relation type exists in the
		// vocabulary.
		if (projectEnv.getVocabulary().getRelationTypeCount() > 0)
			return true;
		return false;
	}

	@Override
	public boolean canUpdate(DisplayedVertex cgo) {
		return cgo instanceof RelationVertex;
	}

	@Override
	public boolean acceptInsertionWith(DisplayedVertex neighbor) {
		// A relation is never inserted together with a neighbouring vertex.
		return false;
	}

	@Override
	public Image getInsertIcon() {
		return insertRelationIcon.getImage();
	}

	/**
	 * Value passed from the editor to editInPlace: a raw type label, which may not match any type
	 * yet, and an optional variable name.
	 */
	public static class BusinessRelation {
		String label;

		String variable;

		public BusinessRelation(String type, String variable) {
			super();

			this.label = type;

			// a blank variable name means no variable
			if (null != variable && variable.trim().length() == 0)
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

		@Override
		public String toString() {
			// An empty label prints as "?".
			return (label.length() > 0) ? label : "?";
		}
	}
}
