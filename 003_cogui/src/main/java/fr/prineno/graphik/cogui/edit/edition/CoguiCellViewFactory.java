/*
 * Builds the JGraph views for the editor's cells. Vertex and edge cells ask their DisplayedVertex
 * or DisplayedEdge for a view. Every port gets a view whose renderer paints nothing, so ports are
 * never drawn. The nested edge renderer prints any throwable raised by label placement or shape
 * building and returns null instead.
 */
package fr.prineno.graphik.cogui.edit.edition;

import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedEdge;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedVertex;

import java.awt.Graphics;
import java.io.Serializable;

import org.jgraph.JGraph;
import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.DefaultCellViewFactory;
import org.jgraph.graph.EdgeRenderer;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.PortRenderer;
import org.jgraph.graph.PortView;
import org.jgraph.graph.VertexView;

public class CoguiCellViewFactory 
extends DefaultCellViewFactory
{
	private static final MyEdgeRenderer myrenderer = new MyEdgeRenderer();

	protected PortView createPortView(Object v)
	{
		return new MyPortView(v);
	}

	@Override
	protected VertexView createVertexView(Object cell) 
	{
		if( cell instanceof CoguiGraphCell )
		{
			DisplayedVertex dobj = ((CoguiGraphCell)cell).getDisplayedVertex();
			// The displayed vertex picks the view class; any other cell gets JGraph's default
			// vertex view.
			return dobj.createVertexView((CoguiGraphCell)cell);
		}
		return super.createVertexView(cell);
	}

	protected EdgeView createEdgeView(Object cell) 
	{
		if( cell instanceof CoguiEdgeGraphCell )
		{
			DisplayedEdge de = ((CoguiEdgeGraphCell)cell).getEdge();
			return de.createEdgeView((CoguiEdgeGraphCell)cell);
		}
		// Any edge cell that is not a CoguiEdgeGraphCell gets no view at all.
		return null;
	}

	class MyPortView extends PortView 
	{
		public MyPortView(Object cell) {
			super(cell);
			// Replaces PortView's renderer with the one whose paint does nothing.
			this.renderer = new MyPortRenderer();
		}
	}
	
	private static class MyPortRenderer extends PortRenderer implements CellViewRenderer, Serializable
	{
		public MyPortRenderer() 
		{
			super();
		}
		public void paint( Graphics g ) 
		{
			// Do nothing
		}
	}
	
	private static class MyEdgeRenderer extends EdgeRenderer
	{
		public MyEdgeRenderer()
		{
			super();
		}
		
		@Override
		protected java.awt.geom.Point2D getLabelPosition(java.awt.geom.Point2D pos) 
		{
			try
			{
				return super.getLabelPosition(pos);
			} 
			catch (java.lang.Throwable t)
			{
				System.out.println("Exception occurs in EdgeRenderer.getLabelPosition: "+t);
				t.printStackTrace();
				return null;
			}
		}		
		@Override
		public java.awt.geom.Rectangle2D getLabelBounds(JGraph paintingContext, EdgeView view) 
		{
			try
			{
				return super.getLabelBounds(paintingContext, view);
			} 
			catch (java.lang.Throwable t)
			{
				System.out.println("Exception occurs in EdgeRenderer.getLabelBounds: "+t);
				t.printStackTrace();
				return null;
			}
		}
		@Override
		protected java.awt.Shape createShape() 
		{
			try
			{
				return super.createShape();
			} 
			catch (java.lang.Throwable t)
			{
				// Unlike the two label methods, this one prints only the message, without the
				// stack trace.
				System.out.println("Exception occurs in EdgeRenderer.createShape: "+t);
				return null;
			}
		}
	}
}
