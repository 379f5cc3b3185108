/*
 * Supplies literal vertices to the graph editor. A new literal gets a generated "l" identifier and
 * the string datatype, and dropping a literal vertex yields a clone with a fresh identifier.
 * In-place editing takes a BusinessLiteral (datatype, lexical value, variable) and writes it into
 * the vertex's concept through the project vocabulary's datatype. After a successful edit the
 * edition is told the graph changed, and the vertex's display text is returned as the cell's
 * value.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph.factory;

import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.IDatatype;
import fr.prineno.graphik.cogcore.core.util.IDBuilder;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.CGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.ConceptVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedObject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.LiteralVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.RelationVertex;

import java.awt.Image;
import java.util.ArrayList;

import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;

/**
 * This class manage literal semantic
 * 
 * 
 */
public class LiteralFactory extends DefaultGObjectFactory {

	/**
	 * Loaded once for the class and handed out by getInsertIcon.
	 */
	private static final ImageIcon insertConceptIcon = ImageUtilities
	        .loadImageIcon("fr/prineno/graphik/cogui/prj/icons/literal.png",
	                false);

	protected ICoguiProject projectEnv;

	protected CGraphEdition edition;

	public LiteralFactory(ICoguiProject pm, CGraphEdition edition) {
		projectEnv = pm;
		this.edition = edition;
	}

	public boolean acceptGroupingAction() {
		return true; // you can accept this or update in destination
	}

	public DisplayedVertex createGObject() {
		// Each new literal gets an identifier generated with the "l" prefix and starts with the
		// "cogui.string" datatype until an edit sets another.
		Concept concept = new Concept(IDBuilder.generate("l", false));
		concept.setDataType("cogui.string");
		return new LiteralVertex(concept);
	}

	public DisplayedVertex updated(DisplayedVertex cog) {
		return cog;
	}

	public boolean canGroup(ArrayList<DisplayedObject> grouped_objects) {
		int nb_nested_graph = 0;
		int nb_concept = 0;
		int nb_other = 0;
		for (DisplayedObject dv : grouped_objects) {
			if (dv instanceof ConceptVertex)
				nb_concept++;
			else
				nb_other++;
		}
		return nb_other == 0 && nb_concept <= 1 && nb_nested_graph > 0;
	}

	/**
	 * The first concept vertex in the selection becomes the container and is returned as is; only
	 * when the selection holds none is a fresh literal vertex created to serve as container.
	 */
	public DisplayedVertex group(ArrayList<DisplayedObject> grouped_objects) {
		for (DisplayedObject dv : grouped_objects)
			if (dv instanceof ConceptVertex) {
				((ConceptVertex) dv).setContainer(true);
				return ((ConceptVertex) dv);
			}
		DisplayedVertex cgo = createGObject();
		cgo.setContainer(true);
		return cgo;
	}

	public boolean acceptDropAction() {
		return true; // you can accept this or update in destination
	}

	public boolean canDrop(DisplayedVertex cog) {
		return cog instanceof LiteralVertex;
	}

	public DisplayedVertex drop(DisplayedVertex cog) {
		// do a clone and a change of concept identifier
		if (cog instanceof LiteralVertex) {
			// The dropped vertex is cloned, and the concept reached through the clone is given a
			// newly generated "l" identifier; anything other than a literal vertex yields null.
			LiteralVertex new_concept = (LiteralVertex) ((LiteralVertex) cog)
			        .clone();
			new_concept.getConcept().setId(
			        IDBuilder.generate("l", false));

			return new_concept;
		} else
			return null;

	}

	public boolean canContain(DisplayedVertex parent, DisplayedObject child) {
		return false;
	}

	public boolean acceptEditInPlace(DisplayedVertex cog, Object newValue) {
		return cog instanceof ConceptVertex
		        && newValue instanceof BusinessLiteral;
	}

	public Object editInPlace(DisplayedVertex cog, Object newValue) {
		// Pointer vertices and non-concept vertices are left untouched, and newValue is handed
		// back unchanged.
		if (cog instanceof ConceptVertex && !cog.isPointer()) {
			BusinessLiteral bo = (BusinessLiteral) newValue;
			String datatype = bo.getDataType();

			// Without a datatype nothing is written and the current display text is returned.
			if (datatype == null)
				return (cog.displayText(projectEnv));
			
			// The datatype name is resolved in the project vocabulary, and its parse method turns
			// the lexical value into the stored value.
			IDatatype dt = projectEnv.getVocabulary().getDataType(datatype);

			String val = bo.getValue();
			
			// An empty, blank or "*" value clears the literal's value, and anything else is parsed
			// by the vocabulary's datatype. On a parse failure nothing is changed and the current
			// display text is returned.
			try {
	            if (val == null || val.trim().length() == 0
	                    || val.trim().equals("*"))
	                ((LiteralVertex) cog).getConcept().setValue(null);
	            else
	                ((LiteralVertex) cog).getConcept().setValue(dt.parse(val)); 
	            ((LiteralVertex) cog).getConcept().setDataType(datatype);
            } catch (Exception e) {
	            e.printStackTrace();
	            return (cog.displayText(projectEnv));
            }
            
			((ConceptVertex) cog).getConcept()
			        .setVariableName(bo.getVariableName());

			// Reached only when the value and datatype were stored and the variable name was set
			// just above; the edition is notified before the refreshed display text is returned
			// for the cell.
			edition.graphChanged(false);

			return (cog.displayText(projectEnv));
		}
		return newValue;
	}

	public String getInsertString() {
		return "Insert literal";
	}

	public boolean acceptInsertAction() {
		return true;
	}

	public boolean canUpdate(DisplayedVertex cgo) {
		return cgo instanceof LiteralVertex;
	}

	/**
	 * literals are only inserted next to relations
	 */
	public boolean acceptInsertionWith(DisplayedVertex neighbor) {
		return neighbor instanceof RelationVertex;
	}

	public Image getInsertIcon() {
		return insertConceptIcon.getImage();
	}

	/**
	 * Carries the editor's input to editInPlace. The constructor normalizes it: a lexical value of
	 * "*" after trimming becomes null, meaning no value, and a blank variable name becomes null,
	 * meaning no variable.
	 */
	public static class BusinessLiteral {
		String datatype;
		String lexicalFormValue;
		String variable;

		public BusinessLiteral(String datatype, String lexicalFormValue,
		        String variable) {
			this.datatype = datatype;
			if (lexicalFormValue != null
			        && lexicalFormValue.trim().equals("*"))
				lexicalFormValue = null;

			this.lexicalFormValue = lexicalFormValue;

			if (variable != null && variable.trim().length() == 0)
				this.variable = null;
			else
				this.variable = variable;
		}

		public String getVariableName() {
			return variable;
		}

		public String getDataType() {
			return datatype;
		}

		public String getValue() {
			return lexicalFormValue;
		}

		/**
		 * A null value prints as "*", so "cogui.string" with value "abc" gives
		 * "cogui.string:[abc]" and with no value gives "cogui.string:[*]".
		 */
		public String toString() {
			if (lexicalFormValue == null)
				return datatype + ":[*]";
			else
				return datatype + ":[" + lexicalFormValue + "]";
		}

	}
}
