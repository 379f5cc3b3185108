/*
 * Shows a read-only JGraph view of a hierarchy of graph ids. display() looks up each vertex's
 * graph in the project and wraps it as a GraphVertex on a zigzag column. It then adds a KindOfEdge
 * for each hierarchy edge between the matching vertices. edit() calls display(), lays the cells
 * out with a spring layout when the hierarchy has a cycle and a horizontal Sugiyama layout
 * otherwise, then fits the view. The toolbar's refresh button runs the Action given to the
 * constructor, and save() does nothing.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogcore.core.util.Hierarchy;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit.RefreshAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit.ScrollToVisibleAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit.ZoomResetAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.factory.KindOfConnection;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedEdge;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.GraphVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.KindOfEdge;
import fr.prineno.graphik.cogui.prj.edit.jgraph.util.JGraphZoomSlider;
import fr.prineno.graphik.cogui.prj.edit.jgraph.util.SpringLayoutButton;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class ClassificationEdition extends JGraphEdition {

	/**
	 * Run by the toolbar's refresh button in place of RefreshAction's own behaviour, so the caller
	 * decides what refreshing this view does.
	 */
	protected Action action;

	public ClassificationEdition( ICoguiProject project, Hierarchy graph_hierarchy,
			Action action)
	{
		super( project, null, graph_hierarchy, false);
		// Nothing is meant to be edited here: save() is empty, so changes would not be stored.
		setEditable(false);
		this.action = action;
	}
	
	protected Hierarchy getGraphHierarchy()
	{
		// Throws ClassCastException if the edited object is anything other than a Hierarchy.
		return (Hierarchy)getEditedObject();
	}
	
	public void setGraphHierarchy(Hierarchy hierarchy)
	{
		// No redraw happens here; display() reads the new hierarchy on the next edit().
		editedObject = hierarchy;
	}
	
	@Override
	public String getName()
	{
		return "graph classification";
	}
	
	@Override
	public String getTitle() 
	{
		return getName();
	}

	@Override
	public JToolBar createToolBar() 
	{
		JToolBar toolbar = new JToolBar();
		JToggleButton toggleButton = new SpringLayoutButton(project,this);
		toolbar.add(toggleButton);
		toolbar.addSeparator();
		
		JGraphZoomSlider zoomSlider = new JGraphZoomSlider(project,this);
		
		toolbar.add(zoomSlider);
		toolbar.add(new ZoomResetAction(project,this));
		toolbar.add(new ScrollToVisibleAction(project,this));
		toolbar.add(new RefreshAction(project,this){
			@Override
			public void actionPerformed(ActionEvent evt) 
			{
				ClassificationEdition.this.action.actionPerformed(evt);
			}
		});
		return toolbar;
	}


	@Override
    protected void init() {
    	addConnectionHandler(new KindOfConnection(project));
    }


	@Override
	public void edit() 
	{
		display();
        // detach UndoManager during the Layout process
		jgraph.getModel().removeUndoableEditListener(this.undoManager);
		try {
			// The layered Sugiyama layout is chosen only for acyclic hierarchies; a cyclic one
			// gets the spring layout.
			if( getGraphHierarchy().cycleDetected() )
					arrange("spring_layout");
			else
					arrange("sugiyama_horizontal");				
		} catch (Exception e) {
			// A failed layout is only printed; vertices keep their display() positions and the
			// undo listener is still reattached.
			e.printStackTrace();
		}		
		getUndoManager().discardAllEdits();
		// reattach UndoManager once the Layout process is over
		jgraph.getModel().addUndoableEditListener(this.undoManager);
		// Queued on the Swing event thread so the fit runs after events already pending, including
		// those from the layout.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{	
				scrollToVisible(true);
			}
		});
	}

	@Override
	public void save() 
	{	
	}
	
	@Override
	protected void display()
	{
		Map<String,DisplayedVertex> vertices = new HashMap<String,DisplayedVertex>();
		ArrayList<DisplayedEdge> edges = new ArrayList<DisplayedEdge>();
		Iterator<String> iv = getGraphHierarchy().iteratorVertex();
		// Every later vertex goes 41 pixels lower than the one before.
		int x = 100;
		int y = 10;
		while( iv.hasNext() )
		{
			String graphId = iv.next();
			
			CGraph g = CoguiUtilities.getGraph( project, graphId );
			GraphVertex gv = new GraphVertex(g);
			gv.setPosition(x,y);
			
			// TODO: chercher un algo d'affichage plus sympa !
			y += 41;
			// Because 41 is odd, y alternates between odd and even, so x zigzags: vertices land at
			// (100,10), (80,51), (100,92), (80,133).
			x += (y%2 == 0 ? 20 : -20);
			
			// Edges below find their ends in this map by the hierarchy's source and target ids; an
			// id with no entry gives a null end.
			vertices.put(gv.getId(), gv);
			updated(gv);
		}
		// Values come out in HashMap order, not in the hierarchy's iteration order.
		insertVertices(new ArrayList<DisplayedVertex>(vertices.values()));
		
		Iterator<IEdge> ie = getGraphHierarchy().iteratorEdge();
		while( ie.hasNext() )
		{
			IEdge iedge = ie.next();
			KindOfEdge koe = new KindOfEdge( vertices.get(iedge.getSource()), vertices.get(iedge.getTarget()) );
			edges.add( koe );
			updatedCnx(koe);
		}
		// Inserted after the vertices, so both ends are already in the graph.
		insertEdges(edges,null);
	}
	
	@Override
	public JPopupMenu createPopupMenu(
			DisplayedVertex focused_object,
			DisplayedEdge cnx, 
			Point pt)
	{
		JPopupMenu menu = new JPopupMenu();
		// The edge argument is ignored. Only a focused vertex adds its own actions; otherwise the
		// menu is empty.
		DisplayedVertex current_object = null;
		if( focused_object != null )
			current_object = focused_object;
		if( current_object != null )
		{
			current_object.createActions(project,this,menu,pt);
		}
		return menu;
	}

	/**
	 * Scrolls the graph so that the bounds of all vertices are visible
	 * @param automaticZoom if active, the zoom is automatically adjusted to the visible rectangle
	 */
	public void scrollToVisible( boolean automaticZoom )
	{
		Rectangle2D rect = null;
		// Builds the union of all vertex bounds. The first rectangle is cloned because union
		// writes its result into rect, which would otherwise alter that vertex's own rectangle.
		for( DisplayedVertex dv : getAllVertices() )
		{
			Rectangle2D rect2 = getVertexPosition(dv);
			if (rect == null)
			{
				rect = (Rectangle2D) rect2.clone();
			}
			else
			{
				Rectangle2D.union(rect, rect2,rect );
			}					
		}
		// nothing displayed, nothing to scroll to
		if (rect == null)
			return;

		if( automaticZoom )
		{

			Rectangle rVisible = getVisibleRect();
			// Converts the visible area to model units; 800 pixels at scale 2 gives 400.
			int h = new Double(rVisible.height / getScale()).intValue();
			int w = new Double(rVisible.width / getScale()).intValue();
			rVisible.setSize(h,w);

			// -1 means no shrink is needed. When both sides are too big, the smaller scale wins so
			// both fit. At scale 1, h 400 against height 800 gives 0.5 and w 600 against width
			// 1000 gives 0.6, so 0.5 is kept. A graph that already fits is never enlarged.
			double scale = -1;
			if ( h < rect.getHeight() )
				scale = getScale() * h / rect.getHeight();

			if ( w < rect.getWidth() )
			{
				double scale2 = getScale() * w / rect.getWidth();
				if (scale < 0)
					scale = scale2;
				else if (scale2 < scale)
					scale = scale2;
			}

			if ( scale > 0)
				setScale ( scale );				
		}
		// Scrolls after any rescale so the rectangle is judged at the new zoom.
		Rectangle r = rect.getBounds();
		scrollRectToVisible(r);
	}
}
