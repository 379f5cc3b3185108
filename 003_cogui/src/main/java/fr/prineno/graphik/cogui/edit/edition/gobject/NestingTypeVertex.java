/*
 * Represents a nesting type as a vertex. Its shape comes from the nesting type shape preference,
 * with a plain cell editor, and its colours, border and sizing come from the nesting type
 * preferences. Its label is the type's label in the project language, with fallbacks when no such
 * label exists. The translated flag records whether the current language had a label.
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

/**
 * Vertex for a nesting type, whose id is the type string.
 */
public class NestingTypeVertex extends TypeVertex {

	public NestingTypeVertex(String type) {
		super(type);
	}

	public VertexView createVertexView(CoguiGraphCell cell) {
		// Ellipse or oval, compared ignoring case, gives an oval; rounded_rectangle gives a
		// rounded rectangle; any other value gives a rectangle.
		if (Preferences.shapeNestingType().equalsIgnoreCase("ellipse")
				|| Preferences.shapeNestingType().equalsIgnoreCase("oval"))
			return new OvalView(cell) {
				@Override
				public GraphCellEditor getEditor() {
					return new DefaultGraphCellEditor();
				}
			};
		if (Preferences.shapeNestingType().equalsIgnoreCase("rounded_rectangle"))
			return new RoundedRectangleView(cell) {
				@Override
				public GraphCellEditor getEditor() {
					return new DefaultGraphCellEditor();
				}
			};
		return new RectangleView(cell) {
			@Override
			public GraphCellEditor getEditor() {
				return new DefaultGraphCellEditor();
			}
		};
	}

	public Map createCellAttributes(ICoguiProject prj, CoguiGraphCell cell) {
		Map map = new Hashtable();

		gradient = Preferences.gradientNestingType();
		Color backgroundColor = Preferences.backgroundColorNestingType();
		// With a gradient, the preference colour is the gradient colour over white; otherwise it
		// is the flat background.
		if (gradient) {
			GraphConstants.setGradientColor(map, backgroundColor);
			GraphConstants.setBackground(map, Color.white);
		} else {
			GraphConstants.setBackground(map, backgroundColor);
		}
		GraphConstants.setBorderColor(map, Preferences.borderColorNestingType());
		GraphConstants.setForeground(map, Preferences.foregroundColorNestingType());
		GraphConstants.setOpaque(map, true);
		GraphConstants.setInset(map, 0);
		GraphConstants.setBorder(map, BorderFactory.createLineBorder(Preferences.borderColorNestingType(), 1));
		GraphConstants.setResize(map, true);
		GraphConstants.setAutoSize(map, true);

		cell.setUserObject(displayText(prj));

		return map;
	}

	public String displayText(ICoguiProject prj) {
		String txt = prj.getVocabulary().getNestingTypeLabel(type, prj.getLanguage());
		// The vertex is marked as translated only when the project's own language has a label.
		setTranslated(txt != null);
		if (txt == null) {
			// The fallback uses the first listed translation as the language, prefixed in
			// brackets; for example, a type with only an fr label shows [fr:] followed by that
			// label. With no translation at all, the text is "not translated".
			String[] translations = prj.getVocabulary().getNestingTypeTranslations(type);
			if (translations.length > 0)
				txt = "[" + translations[0] + ":]"
						+ prj.getVocabulary().getNestingTypeLabel(type, translations[0]);
			else
				txt = "not translated";

		}
		return txt;
	}
}
