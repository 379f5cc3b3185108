package fr.prineno.graphik.cogui.edit.edition;

import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedVertex;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
import org.jgraph.graph.VertexRenderer;

/**
 * The default renderer used by the CogUI jgraph editor
 *
 */
public class CoguiVertexRenderer extends VertexRenderer
{
	
	/** The handle for the size of the component. */
	public static Rectangle handle =
		new Rectangle(0, 10, 7, 7);

	/**
	 * Hit tests compare the point directly with these fixed rectangles, so the point must be
	 * relative to the vertex's top-left corner.
	 */
	public static Rectangle editorButton =
		new Rectangle(0, 0, 7, 7);
	
	/**
	 * Whether or not group view should be painted.
	 */
	protected boolean isGroup=false;
	
	/**
	 * Caches the graph's handle color.
	 */
	protected Color handleColor=java.awt.Color.white;
	
	/**
	 * Caches the graph's foreground
	 */
	protected Color graphForeground=java.awt.Color.black;

	public CoguiVertexRenderer()
	{
		super();
	}
	
	/**
	 * 
	 * @see org.jgraph.graph.VertexRenderer#getRendererComponent(org.jgraph.JGraph, org.jgraph.graph.CellView, boolean, boolean, boolean)
	 */
	public Component getRendererComponent(JGraph graph, CellView view,
			boolean sel, boolean focus, boolean preview)
	{
		 // These values are cached on each call because the same renderer paints every vertex.
		 handleColor=graph.getHandleColor();
		 graphForeground=graph.getForeground();
		 // The view's cell must be a CoguiGraphCell, or this cast fails.
		 isGroup=((CoguiGraphCell) view.getCell()).getDisplayedVertex().isNestedGraph();
		return super.getRendererComponent(graph, view, sel, focus, preview);
	}
	

	public boolean isEditAsked(Point2D pt, Rectangle2D rectBounds) {
		return editorButton.contains(pt.getX(), pt.getY());
	}
	
	/**
	 * Returns true if the specified point is inside the handle.
	 */
	public boolean inHitRegion(Point2D pt)
	{
		return handle.contains(pt.getX(), pt.getY()); 
	}

	
	protected void paintDecorations(Graphics2D g) {
		DisplayedVertex dobj = ((CoguiGraphCell) view.getCell()).getDisplayedVertex();
		
		int h = getHeight();
		int w = getWidth();

		// Draw the pin when pinned
		if (dobj.pinned()) {
			markPinnedVertex(g, h, w);
		}
		
		// Orange badge with the number of missing edges
		int p = w - 15;
		int nb_missing_edges = dobj.missingEdges();
		if (nb_missing_edges > 0) {
			if (nb_missing_edges < 10 && nb_missing_edges > 0) {
				p = p + 5;
			}
			g.setColor(java.awt.Color.orange);
			g.fillRect(p, 0, 15, 10);
			g.setColor(java.awt.Color.black);
			g.drawString("" + nb_missing_edges, p, 9);
		}
		
		if (! dobj.translated()) {
			markNotTranslatedVertex(g, h, w);
		}
		
	}

	private void markPinnedVertex(Graphics2D g, int h, int w) {
		// a darker head
		int hr = 3;
		g.setColor(java.awt.Color.black);
		g.fillOval(1, 1, 8, hr+1);
		g.drawLine(6, 5, 9, 9);
		// The needle runs from x = (3h+9)/4 at the bottom edge up 7 pixels. For h = 40, it goes
		// from (32,40) to (27,33).
		g.drawLine((3*h +9) /4 , h, (3*(h - 7) +9) / 4, h - 7);
		g.setColor(java.awt.Color.red);
	
		// The red head is filled inside the black oval, leaving a dark outline.
		g.fillOval(2, 2, 7, hr);
	}

	private void markNotTranslatedVertex(Graphics2D g, int h, int w) {
		g.setColor(java.awt.Color.red);
		// A red strip 9 pixels high along the bottom edge, with the text baseline 2 pixels above
		// the bottom.
		g.fillRect(0, h - 10, w - 1, 9);
		g.setColor(java.awt.Color.white);
		g.drawString("not translated", 1, h - 2);
	}
}
