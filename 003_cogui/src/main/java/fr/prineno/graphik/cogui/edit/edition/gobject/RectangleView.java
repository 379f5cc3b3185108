package fr.prineno.graphik.cogui.edit.edition.gobject;

import fr.prineno.graphik.cogui.edit.edition.CoguiGraphCell;
import fr.prineno.graphik.cogui.edit.edition.CoguiVertexRenderer;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import org.jgraph.graph.CellViewRenderer;

/**
 * Vertex drawn as a plain rectangle around its label.
 */
public abstract class RectangleView extends CoguiVertexView {

	/**
	 * One renderer is shared by every rectangle view.
	 */
	private static final RectangleRenderer myrenderer = new RectangleRenderer();

	public RectangleView(CoguiGraphCell cell) {
		super(cell);
	}

	public CellViewRenderer getRenderer() {
		return myrenderer;
	}

	static class RectangleRenderer extends CoguiVertexRenderer {

		/**
		 * 10 pixels of padding around the label, so the text does not touch the border.
		 */
		public Dimension getPreferredSize() {
			Dimension d = super.getPreferredSize();
			d.setSize(d.getWidth() + 10, d.getHeight() + 10);
			return d;
		}

		public void paint(Graphics g) {
			super.paint(g);
			paintDecorations((Graphics2D) g);
		}
	}
}
