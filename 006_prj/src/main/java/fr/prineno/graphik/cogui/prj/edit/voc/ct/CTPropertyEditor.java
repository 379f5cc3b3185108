/*
 * Property editor that shows a concept type by its label in the model and rejects text that the
 * model cannot turn into a type id.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.ct;

import fr.prineno.graphik.cogui.prj.voc.ConceptType;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.beans.PropertyEditorSupport;

/**
 * Custom property editor for concept type
 * 
 */

public class CTPropertyEditor extends PropertyEditorSupport {

	private VocModel vmodel;

	public CTPropertyEditor(VocModel vmodel) {
		super();
		this.vmodel = vmodel;
	}

	public String getAsText() {
		ConceptType d = (ConceptType) getValue();
		// A null value is shown as "No type".
		if (d == null) {
			return "No type";
		}
		return this.vmodel.getCTLabel(d.getId());
	}

	public void setAsText(String s) {
		try {
			// The id is not stored, and the editor's value stays as it was; this call only checks
			// that the label can be resolved without an exception.
			@SuppressWarnings("unused")
			String rid = vmodel.getCTId(s);
			return;
		} catch (Exception pe) {

		}

		// Any exception from the lookup is reported as this single argument error.
		IllegalArgumentException iae = new IllegalArgumentException("Could not find concept");
		throw iae;
	}
}
