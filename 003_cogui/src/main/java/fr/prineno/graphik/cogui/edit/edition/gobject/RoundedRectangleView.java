/*
 * Draws vertices as rounded rectangles. All views of this kind share one static renderer, which
 * pads the preferred size and paints the fill, border and selection outline itself around the text
 * painted by CoguiVertexRenderer.
 */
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

import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.GraphConstants;

public abstract class RoundedRectangleView extends CoguiVertexView {

	private static final RoundedRectangleRenderer myrenderer = new RoundedRectangleRenderer();

	public RoundedRectangleView(CoguiGraphCell cell) {
		super(cell);
		renderer = myrenderer;
	}

	public CellViewRenderer getRenderer() {
		return myrenderer;
	}

	public Point2D getPerimeterPoint(EdgeView edge, Point2D source, Point2D p) {
		return super.getPerimeterPoint(edge, source, p);
	}

	static class RoundedRectangleRenderer extends CoguiVertexRenderer {

		public Dimension getPreferredSize() {
			Dimension d = super.getPreferredSize();
			// Adds 15 pixels each way with minimums of 40 by 20, e.g. a 20 by 10 label gives 35 by
			// 25, raised to 40 by 25.
			double width = d.getWidth() + 15;
			if (width < 40)
				width = 40;
			double height = d.getHeight() + 15;
			if (height < 20)
				height = 20;
			d.setSize(width, height);

			return d;
		}

		protected int getArcSize(int width, int height) {
			int arcSize;
			// The arc is a fifth of the longer side, capped at half the shorter one, e.g. 100 by
			// 30 gives 20, capped to 15.
			if (width <= height) {
				arcSize = height / 5;
				if (arcSize > width / 2)
					arcSize = width / 2;
			} else {
				arcSize = width / 5;
				if (arcSize > height / 2)
					arcSize = height / 2;
			}

			return arcSize;
		}

		public void paint(Graphics g) {
			try {
				Graphics2D g2 = (Graphics2D) g;
				boolean tmp = selected;

				Dimension d = getSize();
				int b = borderWidth;
				int roundRectArc = getArcSize(d.width - b, d.height - b);
				if (isOpaque()) {
					g.setColor(getBackground());
					// A gradient runs corner to corner from the background to gradientColor, and
					// is skipped in preview.
					if ((gradientColor != null) && !preview) {
						setOpaque(false);
						g2.setPaint(new GradientPaint(0, 0, getBackground(), getWidth(), getHeight(), gradientColor,
								true));
					}
					// Shapes are inset by half the border width so a thick stroke stays inside the
					// component, e.g. with b = 2 the shape starts at 1 and is 3 pixels narrower.
					g2.fillRoundRect(b / 2, b / 2, getWidth() - (int) (b * 1.5), getHeight() - (int) (b * 1.5),
							roundRectArc, roundRectArc);
				}

				// The inherited paint runs with no border, no fill and no selection so it draws
				// only the text; selected is restored in finally even if that paint fails.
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
					g.drawRoundRect(b / 2, b / 2, getWidth() - (int) (b * 1.5), getHeight() - (int) (b * 1.5),
							roundRectArc, roundRectArc);
				}
				if (selected) {
					g2.setStroke(GraphConstants.SELECTION_STROKE);
					g.setColor(Color.red);
					g.drawRoundRect(b / 2, b / 2, getWidth() - (int) (b * 1.5), getHeight() - (int) (b * 1.5),
							roundRectArc, roundRectArc);
				}
				paintDecorations((Graphics2D) g);
			} catch (IllegalArgumentException x) {
			}
		}
	}
}
