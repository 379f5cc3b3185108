/*
 * Shows a relation of a conceptual graph as a vertex whose position and colour code are copied
 * from the Relation at construction. createCellAttributes derives fill, text and border colours
 * from preferences, the scripted flag, the colour code and the pointer flag, then installs
 * displayText as the cell's user object. Editing goes through RelationCellEditor, whose inner
 * editor shows a RelationEditorComponent filled with the project and this vertex. The popup menu's
 * edit action opens that editor on the selected cell.
 */
package fr.prineno.graphik.cogui.edit.edition.gobject;

import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.edition.CoguiGraphCell;
import fr.prineno.graphik.cogui.edit.edition.CoguiJGraph;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.action.edit.ShowTypeInTreeAction;
import fr.prineno.graphik.cogui.edit.util.LabelUtils;
import fr.prineno.graphik.cogui.edit.util.Preferences;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;

import org.jgraph.JGraph;
import org.jgraph.graph.GraphCellEditor;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.VertexView;

public class RelationVertex extends DisplayedVertex {
	/**
	 * When true, the editor component is given the size of the edited cell's bounds instead of its
	 * own preferred size.
	 */
	public static boolean editorInsideCell = false;

	protected Relation relation;

	public RelationVertex(Relation relation) {
		this.relation = relation;
		setPosition(relation.getX(), relation.getY());
		// The copied colour code drives createCellAttributes, while displayText reads the code
		// from the relation each time.
		color = relation.getColor();
	}

	public VertexView createVertexView(CoguiGraphCell cell) {

		// Same shape choice as for relation types, but every view edits through a
		// RelationCellEditor.
		if (Preferences.shapeRelation().equalsIgnoreCase("ellipse")
				|| Preferences.shapeRelation().equalsIgnoreCase("oval"))
			return new OvalView(cell) {
				public GraphCellEditor getEditor() {
					return new RelationCellEditor();
				}
			};
		else if (Preferences.shapeRelation().equalsIgnoreCase("rounded_rectangle"))
			return new RoundedRectangleView(cell) {
				public GraphCellEditor getEditor() {
					return new RelationCellEditor();
				}
			};
		else
			return new RectangleView(cell) {
				public GraphCellEditor getEditor() {
					return new RelationCellEditor();
				}
			};
	}

	public String getId() {
		return relation.getId();
	}

	public Map createCellAttributes(ICoguiProject prj, CoguiGraphCell cell) {
		Map map = new Hashtable();

		gradient = Preferences.gradientRelation();
		Color backgroundColor = Preferences.backgroundColorRelation();

		// A scripted relation always gets a black-to-white fill, whatever the gradient preference.
		if (relation.isScripted()) {
			GraphConstants.setBackground(map, Color.black);
			GraphConstants.setGradientColor(map, Color.white);
		} else if (gradient) {
			GraphConstants.setGradientColor(map, backgroundColor);
			GraphConstants.setBackground(map, Color.white);
		} else {
			GraphConstants.setBackground(map, backgroundColor);
		}

		Color[] justifColor = { Color.BLUE, Color.CYAN, Color.ORANGE, Color.WHITE, Color.YELLOW };
		Color foregroundColor;
		Color borderColor;

		// Hypothesis and conclusion colours come from preferences; any other code picks one of
		// five colours cyclically on a black fill, e.g. code 7 gives 7 % 5 = 2, orange.
		if (color == CgObject.HYPOTHESIS) {
			foregroundColor = Preferences.foregroundColorRelation();
			borderColor = Preferences.borderColorRelation();
		} else if (color == CgObject.CONCLUSION) {
			foregroundColor = Preferences.getRuleColor();
			borderColor = Preferences.getRuleColor();
		} else {
			foregroundColor = justifColor[color % justifColor.length];
			borderColor = justifColor[color % justifColor.length];
			GraphConstants.setBackground(map, Color.BLACK);
		}

		GraphConstants.setForeground(map, foregroundColor);
		GraphConstants.setBorderColor(map, borderColor);
		GraphConstants.setOpaque(map, true);
		GraphConstants.setInset(map, 0);
		GraphConstants.setBorder(map, BorderFactory.createLineBorder(borderColor, 1));
		// The pointer case comes last so it overrides the fill with light grey and thickens the
		// border to 3 pixels.
		if (pointer) {
			GraphConstants.setBackground(map, Color.LIGHT_GRAY);
			GraphConstants.setBorder(map, BorderFactory.createLineBorder(borderColor, 3));
		}
		GraphConstants.setResize(map, true);
		GraphConstants.setAutoSize(map, true);

		cell.setUserObject(displayText(prj));

		return map;
	}

	public Relation getRelation() {
		return relation;
	}

	/**
	 * The relation model is updated before the inherited vertex state.
	 */
	public void setConclusion(boolean conclusion) {
		if (conclusion)
			relation.setConclusion();
		else
			relation.setHypothesis();
		super.setConclusion(conclusion);
	}

	public String displayText(ICoguiProject prj) {
		// Only the first type of the relation is labelled; no type at all gives "untyped
		// relation".
		if (relation.getType().length == 0)
			return "untyped relation";
		String txt = prj.rtLabel(relation.getType()[0]);

		// Translation status is judged on all the types, not only the labelled first one.
		setTranslated(LabelUtils.isTranslated(prj, relation.getType(), Vocabulary.RELATION_TYPE));

		if (txt == null) {
			String[] translations = prj.getVocabulary().getRelationTypeTranslations(relation.getType()[0]);
			// Fallback: the first available language in brackets before its label, or "?" when the
			// type has no translation.
			if (translations.length > 0)
				txt = "[" + translations[0] + ":]"
						+ prj.getVocabulary().getRelationTypeLabel(relation.getType()[0], translations[0]);
			else
				txt = "?";

		}

		Color fgColor;
		if (relation.getColor() == CgObject.HYPOTHESIS) {
			fgColor = Preferences.foregroundColorRelation();
		} else if (relation.getColor() == CgObject.CONCLUSION) {
			fgColor = Preferences.getRuleColor();
		} else {
			fgColor = justifColor[relation.getColor() % justifColor.length];
		}

		// Forces six hex digits: OR-ing in bit 24 keeps leading zeros, e.g. blue 0x0000FF becomes
		// "10000ff" and cutting the first character leaves "0000ff".
		String strColor = Integer.toHexString((fgColor.getRGB() & 0xffffff) | 0x1000000).substring(1);

		// Only relations with a variable name get HTML text: the label in its foreground colour
		// above a yellow-on-black variable line.
		if (relation.getVariableName() != null) {
			txt = "<html><center><strong><p style=\"color: #" + strColor + "\">" + txt
					+ "</p></strong><table><tr><td style=\"color: yellow\" bgcolor=\"black\"><strong>Var: "
					+ relation.getVariableName() + "</strong></td></tr></table></center></html>";
		}

		return txt;
	}

	/**
	 * Editor returned by every view of this vertex; DefaultGraphCellEditor hands the actual
	 * editing to the editor made in createGraphCellEditor.
	 */
	public class RelationCellEditor extends org.jgraph.graph.DefaultGraphCellEditor {

		protected GraphCellEditor createGraphCellEditor() {
			return new RealCellEditor();
		}

		/**
		 * Cell editor that shows a RelationEditorComponent for the edited relation.
		 */
		class RealCellEditor extends javax.swing.AbstractCellEditor implements org.jgraph.graph.GraphCellEditor {

			/**
			 * One component per editor, reused for each edit and refilled in
			 * getGraphCellEditorComponent.
			 */
			RelationEditorComponent editorComponent = new RelationEditorComponent(this);

			public Component getGraphCellEditorComponent(JGraph graph, Object value, boolean isSelected) {
				if (editorInsideCell) {
					Rectangle2D tmp = graph.getGraphLayoutCache().getMapping(value, false).getBounds();
					editorComponent.setPreferredSize(new Dimension((int) tmp.getWidth(), (int) tmp.getHeight()));
				}
				// A value that is not a CoguiGraphCell leaves the component showing its previous
				// content.
				if (value instanceof CoguiGraphCell)
					editorComponent.installValue(((CoguiJGraph) graph).getEdition().getProject(),
							(RelationVertex) ((CoguiGraphCell) value).getDisplayedVertex());
				javax.swing.border.Border aBorder = javax.swing.UIManager.getBorder("Tree.editorBorder");
				editorComponent.setBorder(aBorder);
				return editorComponent;
			}

			public Object getCellEditorValue() {
				// The edited value is whatever the component reports, handed back to JGraph when
				// editing stops.
				return editorComponent.getValue();
			}

		}

	}

	public Object clone() {
		Object o = super.clone();
		// The clone gets its own Relation from Relation.clone instead of sharing the original's
		// reference.
		if (o != null) {
			((RelationVertex) o).relation = (Relation) ((RelationVertex) o).relation.clone();
		}
		return o;
	}

	public void createActions(ICoguiProject prj, JGraphEdition edition, JPopupMenu menu, Point pt) {

		// Editing in place is offered only in editable views and never for pointers.
		if (edition.isEditable() && !isPointer()) {
			menu.add(new AbstractAction("Edit relation") {
				public void actionPerformed(ActionEvent e) {
					CoguiJGraph jgraph = (CoguiJGraph) edition.getComponent();
					// Editing starts on the graph's current selection cell; with nothing selected
					// the action does nothing.
					Object cell = jgraph.getSelectionCell();
					if (cell != null)
						jgraph.startEditingAtCell(cell);
				}
			});
		}
		add(menu, new ShowTypeInTreeAction(prj, edition, this));
		super.createActions(prj, edition, menu, pt);
	}
}
