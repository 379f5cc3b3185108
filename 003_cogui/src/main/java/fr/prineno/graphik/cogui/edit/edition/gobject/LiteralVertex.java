/*
 * Represents a literal concept as a graph vertex. It picks the vertex shape from the literal shape
 * preference, sets colour and sizing attributes from the literal preferences, and builds the label
 * from the concept's datatype and value. Each view it creates returns a LiteralCellEditor, whose
 * inner RealCellEditor hands the cell's vertex and the graph's project to a
 * LiteralEditorComponent. The editor then returns that component's result as the edited value.
 */
package fr.prineno.graphik.cogui.edit.edition.gobject;

import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.IDatatype;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.edition.CoguiGraphCell;
import fr.prineno.graphik.cogui.edit.edition.CoguiJGraph;
import fr.prineno.graphik.cogui.edit.util.Preferences;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphCellEditor;
import org.jgraph.graph.GraphCellEditor;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.VertexView;

/**
 * Vertex class knowing how to paint itself over a JGraph (using a JGraph foundation).
 */
public class LiteralVertex extends ConceptVertex {

	public LiteralVertex(Concept c) {
		super(c);
	}

	public VertexView createVertexView(CoguiGraphCell cell) {
		// The shape preference is compared ignoring case: ellipse or oval gives an oval,
		// rounded_rectangle a rounded rectangle, and any other value a plain rectangle.
		if (Preferences.shapeLiteral().equalsIgnoreCase("ellipse") || Preferences.shapeLiteral().equalsIgnoreCase("oval")) {
			return new OvalView(cell) {
				public GraphCellEditor getEditor()  {
					return new LiteralCellEditor();
				}
			};
		} else if (Preferences.shapeLiteral().equalsIgnoreCase("rounded_rectangle")) {
			return new RoundedRectangleView(cell) {
				public GraphCellEditor getEditor()  {
					return new LiteralCellEditor();
				}
			};
		} else {
			return new RectangleView(cell) {
				public GraphCellEditor getEditor()  {
					return new LiteralCellEditor();
				}
			};
		}
	}

	public Map createCellAttributes(ICoguiProject prj, CoguiGraphCell cell) {
		Map map = new Hashtable();
		gradient = Preferences.gradientLiteral();
		Color backgroundColor = Preferences.backgroundColorLiteral();
		// With a gradient, the literal colour becomes the gradient colour over a white background;
		// otherwise it is the flat background.
		if (gradient) {
			GraphConstants.setGradientColor(map, backgroundColor);
			GraphConstants.setBackground(map, Color.white);
		} else {
			GraphConstants.setBackground(map, backgroundColor);
		}
		// color 0 uses the rule color
		Color foregroundColor = (color==CgObject.CONCLUSION)?Preferences.getRuleColor():Preferences.foregroundColorLiteral();
		GraphConstants.setForeground(map, foregroundColor);
		Color borderColor = (color==CgObject.CONCLUSION)?Preferences.getRuleColor():Preferences.borderColorLiteral();
		GraphConstants.setBorderColor(map, borderColor);
		GraphConstants.setOpaque(map, true);
		GraphConstants.setInset(map, 0);
		GraphConstants.setBorder(map, BorderFactory.createLineBorder(borderColor, 1));
		GraphConstants.setResize(map, true);
		GraphConstants.setAutoSize(map, true);
		cell.setUserObject(displayText(prj));
		return map;
	}

	public Concept getConcept() {
		return concept;
	}

	public String displayText(ICoguiProject prj) {
		IDatatype dt = prj.getVocabulary().getDataTypes().get(concept.getDataType());
		// An unknown or missing datatype id falls back to the vocabulary's default datatype, so
		// the label is still built.
		if (dt==null) dt = prj.getVocabulary().getDataTypes().getDefault();
		// A null value is shown as *; for example, a literal of a type named int with no value
		// reads int[ * ].
		String strValue = concept.getValue()==null?"*":dt.unparse(concept.getValue());
		String txt = dt.getName() + "[ " + strValue + " ]";
		Color fgColor;
		if (concept.getColor()==CgObject.HYPOTHESIS) {
			fgColor = Preferences.foregroundColorConcept();
		} else if (concept.getColor()==CgObject.CONCLUSION) {
			fgColor = Preferences.getRuleColor();
		} else {
			// Any other colour value picks a justification colour, wrapping around the array by
			// taking the remainder.
			fgColor = justifColor[concept.getColor() % justifColor.length];
		}
		// OR-ing in 0x1000000 forces seven hex digits, so substring(1) keeps exactly six with
		// their leading zeros: pure blue, 0x0000ff, becomes 10000ff and then 0000ff.
		String strColor = Integer.toHexString((fgColor.getRGB() & 0xffffff) | 0x1000000).substring(1);

		// With a variable, the label becomes HTML: the type and value in bold in the colour
		// computed above, then a black cell holding the variable name in yellow. Without a
		// variable, the plain text is returned and the colour goes unused.
		if (concept.getVariableName()!=null) {
			txt = "<html><center><strong><p style=\"color: #"+strColor+"\">"+txt+"</p></strong><table><tr><td style=\"color: yellow\" bgcolor=\"black\"><strong>Var: "+concept.getVariableName()+"</strong></td></tr></table></center></html>";
		}
		return txt;
	}

	public class LiteralCellEditor extends DefaultGraphCellEditor {
		protected GraphCellEditor createGraphCellEditor() {
			return new RealCellEditor();
		}
		class RealCellEditor extends AbstractCellEditor implements GraphCellEditor {
			/**
			 * Each RealCellEditor owns its own component and passes itself in, so OK, Cancel and
			 * Enter stop this editor.
			 */
			LiteralEditorComponent editorComponent =
				new LiteralEditorComponent(this);
			public Component getGraphCellEditorComponent(
				JGraph graph, Object value, boolean isSelected) {
				// When the editor is drawn inside the cell, it takes the size of the cell's
				// current bounds.
				if (editorInsideCell) {
					Rectangle2D tmp = graph.getGraphLayoutCache().getMapping(value, false).getBounds();
					editorComponent.setPreferredSize(new Dimension((int)tmp.getWidth(), (int)tmp.getHeight()));
				}
				// Values are installed only for a CoguiGraphCell; the casts require its vertex to
				// be a LiteralVertex and the graph to be a CoguiJGraph.
				if (value instanceof CoguiGraphCell) {
					ConceptVertex cv = (ConceptVertex)((CoguiGraphCell)value).getDisplayedVertex();
					editorComponent.installValue(((CoguiJGraph)graph).getEdition().getProject(), (LiteralVertex)cv);
				}
				Border aBorder = UIManager.getBorder("Tree.editorBorder");
				editorComponent.setBorder(aBorder);
				return editorComponent;
			}
			public Object getCellEditorValue() {
				return editorComponent.getValue();
			}
		} //end of RealCellEditor class
	} // end of class LiteralCellEditor

	/**
	 * The concept is cloned too, so editing the copy's concept leaves the original's concept
	 * untouched.
	 */
	public Object clone() {
		Object o = super.clone();
		if (o!=null) {
			((LiteralVertex)o).concept = (Concept)((LiteralVertex)o).concept.clone();
		}
		return o;
	}


}
