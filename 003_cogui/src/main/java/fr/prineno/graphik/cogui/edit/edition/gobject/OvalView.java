package fr.prineno.graphik.cogui.edit.edition.gobject;

import fr.prineno.graphik.cogui.edit.edition.CoguiGraphCell;
import fr.prineno.graphik.cogui.edit.edition.CoguiVertexRenderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.VertexView;

/**
 * Vertex drawn as an ellipse around its label; edges end on the ellipse, not on its bounds.
 */
public abstract class OvalView extends CoguiVertexView {

	/**
	 * One renderer is shared by every oval view.
	 */
	private static final OvalRenderer myrenderer = new OvalRenderer();

	public OvalView(CoguiGraphCell cell) {
		super(cell);
	}

	public CellViewRenderer getRenderer() {
		return myrenderer;
	}

	static class OvalRenderer extends CoguiVertexRenderer {

		/**
		 * An ellipse holds its label's box when each side is about sqrt(2) times longer: a 60 by
		 * 16 label gives 85 by 23, then the padding.
		 */
		public Dimension getPreferredSize() {
			Dimension d = super.getPreferredSize();
			d.setSize(d.getWidth() * 1.42 + 10, d.getHeight() * 1.42 + 6);
			return d;
		}

		/**
		 * The point where the line from the centre towards p leaves the ellipse inscribed in the
		 * view's bounds.
		 */
		public Point2D getPerimeterPoint(VertexView view, Point2D source, Point2D p) {
			Rectangle2D r = view.getBounds();
			double a = r.getWidth() / 2, b = r.getHeight() / 2;
			double cx = r.getX() + a, cy = r.getY() + b;
			double dx = p.getX() - cx, dy = p.getY() - cy;
			if ((dx == 0 && dy == 0) || a == 0 || b == 0)
				return new Point2D.Double(cx, cy);
			double t = 1 / Math.sqrt(dx * dx / (a * a) + dy * dy / (b * b));
			return new Point2D.Double(cx + t * dx, cy + t * dy);
		}

		public void paint(Graphics g) {
			Graphics2D g2 = (Graphics2D) g;
			boolean tmp = selected;
			int b = borderWidth;
			int w = getWidth() - b - 1, h = getHeight() - b - 1;
			if (isOpaque()) {
				g.setColor(getBackground());
				if (gradientColor != null && !preview) {
					setOpaque(false);
					g2.setPaint(new GradientPaint(0, 0, getBackground(), getWidth(), getHeight(), gradientColor, true));
				}
				g.fillOval(b / 2, b / 2, w, h);
			}
			// Only the label is painted by the superclass: its border, background and selection
			// mark are drawn here as an ellipse instead.
			try {
				setBorder(null);
				setOpaque(false);
				selected = false;
				super.paint(g);
			} finally {
				selected = tmp;
			}
			if (bordercolor != null) {
				g.setColor(bordercolor);
				g2.setStroke(new BasicStroke(b));
				g.drawOval(b / 2, b / 2, w, h);
			}
			if (selected) {
				g2.setStroke(GraphConstants.SELECTION_STROKE);
				g.setColor(Color.red);
				g.drawOval(b / 2, b / 2, w, h);
			}
			paintDecorations(g2);
		}
	}
}
