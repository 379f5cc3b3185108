/*
 * Concept type vertex of a type hierarchy, whose shape and colours come from the preferences and
 * whose label comes from the project's vocabulary. createVertexView picks the view shape.
 * createCellAttributes fills the cell's attribute map and sets its user object to displayText,
 * which also records whether the type has a label in the current language.
 */
package fr.prineno.graphik.cogui.edit.edition.gobject;

import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.edition.CoguiGraphCell;
import fr.prineno.graphik.cogui.edit.util.Preferences;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.BorderFactory;

import org.jgraph.graph.DefaultGraphCellEditor;
import org.jgraph.graph.GraphCellEditor;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.VertexView;

public class ConceptTypeVertex extends TypeVertex {

	public ConceptTypeVertex(String type) {
		super(type);
	}

	public VertexView createVertexView(CoguiGraphCell cell) {
		// The shape preference is compared ignoring case. "ellipse" or "oval" gives an oval,
		// "rounded_rectangle" a rounded rectangle, and any other value a rectangle. Each view
		// returns a default cell editor.
		if (Preferences.shapeConceptType()
				.equalsIgnoreCase("ellipse")||Preferences.shapeConceptType().equalsIgnoreCase("oval")) {
			return new OvalView(cell) {
				public GraphCellEditor getEditor() {
					return new DefaultGraphCellEditor();
				}

			};
		} else if (Preferences.shapeConceptType().equalsIgnoreCase(
				"rounded_rectangle")) {
			return new RoundedRectangleView(cell) {
				public GraphCellEditor getEditor() {
					return new DefaultGraphCellEditor();
				}
			};
		} else
			return new RectangleView(cell) {
				public GraphCellEditor getEditor() {
					return new DefaultGraphCellEditor();
				}
			};
	}

	public Map createCellAttributes(ICoguiProject prj, CoguiGraphCell cell) {

		Map map = new Hashtable();
		// The inherited gradient flag is refreshed from the preferences on every call. With a
		// gradient, the configured colour becomes the gradient colour over a white background.
		gradient = Preferences.gradientConceptType();

		Color backgroundColor = Preferences.backgroundColorConceptType();

		if (gradient) {
			GraphConstants.setGradientColor(map,backgroundColor);
			GraphConstants.setBackground(map,Color.white);
		} else
			GraphConstants.setBackground(map, backgroundColor);

		GraphConstants.setBorderColor(map, Preferences.borderColorConceptType());
		GraphConstants.setForeground(map,Preferences.foregroundColorConceptType());
		GraphConstants.setOpaque(map, true);
		GraphConstants.setInset( map, 0 );
		GraphConstants.setBorder(map, BorderFactory.createLineBorder(Preferences
				.borderColorConceptType(),1));

		GraphConstants.setResize(map, true);
		
		GraphConstants.setAutoSize(map,true);

		cell.setUserObject(displayText(prj));

		return map;
	}

	public String displayText(ICoguiProject prj) {
		String txt = prj.getVocabulary().getConceptTypeLabel(type,
				prj.getLanguage());

		// The translated flag depends only on the current language, so a fallback label still
		// counts as untranslated.
		setTranslated(txt != null);

		if (txt == null) {
			// The first listed translation language is used as a fallback. For example, with only
			// an "en" label this gives "[en:]" followed by that label, and with no translations at
			// all it gives "not translated".
			String[] translations = prj.getVocabulary()
					.getConceptTypeTranslations(type);
			if (translations.length > 0)
				txt = "[" + translations[0] + ":]"
						+ prj.getVocabulary().getConceptTypeLabel(type,
								translations[0]);
			else
				txt = "not translated";
		}
		return txt;
	}

}
