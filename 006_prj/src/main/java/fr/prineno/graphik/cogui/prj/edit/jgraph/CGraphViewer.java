/*
 * Displays a conceptual graph for viewing. It builds on CGraphEdition and sets up its own
 * factories, toolbar and popup menu, while save does nothing. edit shows either the whole graph or
 * a subgraph of the chosen ids. It can apply a spring layout, then drops the undo history and, on
 * a later event-dispatch turn, zooms and scrolls so that all vertices are visible. set swaps in a
 * new graph and container and clears the display and the remove history.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit.RefreshAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit.ScrollToVisibleAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit.ShowHideNeighborsAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit.ShowTypeInTreeAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit.ZoomResetAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.factory.ConceptFactory;
import fr.prineno.graphik.cogui.prj.edit.jgraph.factory.ConceptRelationConnection;
import fr.prineno.graphik.cogui.prj.edit.jgraph.factory.CorefConnection;
import fr.prineno.graphik.cogui.prj.edit.jgraph.factory.LiteralFactory;
import fr.prineno.graphik.cogui.prj.edit.jgraph.factory.RelationFactory;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.ConceptVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedEdge;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.util.JGraphZoomSlider;
import fr.prineno.graphik.cogui.prj.edit.jgraph.util.SpringLayoutButton;
import fr.prineno.graphik.cogui.prj.util.Preferences;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.openide.filesystems.FileObject;

public class CGraphViewer extends CGraphEdition {
	
	public CGraphViewer(ICoguiProject prj, FileObject container, CGraph editedObject) {
		// partial defaults to false.
		this(prj,container, editedObject,false);
	}
	
	public CGraphViewer(ICoguiProject prj, FileObject container, CGraph editedObject, boolean partial) {
		super(prj, container, editedObject, partial,false);
	}
	
	public String getName() {
		return editedObject.getName();
	}
	
	/**
	 * Left empty, so the viewer never writes the graph back.
	 */
	public void save() {
	}

	/**
	 * Registers the concept, literal and relation vertex factories and two connection handlers,
	 * one for concept-relation links and one for coreference links.
	 */
	protected void init() {
		addFactory(new ConceptFactory(getProject(), this ));
		addFactory(new LiteralFactory(getProject(), this ));
		addFactory(new RelationFactory(getProject(), this ));
		addConnectionHandler(new ConceptRelationConnection(getProject()));
		addConnectionHandler(new CorefConnection(project));
	}
	

	
	public JToolBar createToolBar() {
		JToolBar toolbar = new JToolBar();	
		

   	    JToggleButton toggleButton = new SpringLayoutButton(project, this);
    	toolbar.add(toggleButton);
    	toolbar.addSeparator();
    	
		JGraphZoomSlider zoomSlider = new JGraphZoomSlider(project, this);
		toolbar.add(zoomSlider);
		toolbar.add(new ZoomResetAction(project, this));
		toolbar.add(new ScrollToVisibleAction(project, this));
		toolbar.add(new RefreshAction(project, this));

	   return toolbar;
	}
	

	/**
	 * A null selection shows the whole graph and clears reduced. Otherwise only the subgraph of
	 * the selected ids is shown, and refreshMissingEdges is called after it.
	 */
	public void edit(Set<String> selection,boolean showNeighbors) {
		reduced=(selection!=null);
		if (selection!=null) {
			CGraph reducedGraph = getEditedGraph().subGraph(selection);
			display(reducedGraph);
			refreshMissingEdges();
		} else {
			display(null);
		}
		// Only arrange when the first vertex has no valid position yet
		boolean arrange = Preferences.arrangeCGraph();
		if (arrange) {
			// display() puts a vertex without position at the origin, so the graph's first
			// concept is checked: only a negative coordinate triggers the layout.
			Iterator<Concept> v = getEditedGraph().iteratorConcept();
			Concept first = v.hasNext() ? v.next() : null;
			// Since && binds tighter than ||, arranging is cancelled when the edited graph has no
			// concept or its first concept has both coordinates at 0 or above. Only a negative x
			// or y on that concept leads to the spring layout.
			if ((first == null) || (first.getX()>=0) && (first.getY()>=0)) {
				arrange=false;
			}
		}
		if (arrange) {
			try {
				arrange("spring_layout");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The undo history is cleared after display and layout, so undo cannot step back into
		// them.
		getUndoManager().discardAllEdits();
		// The fit is deferred with invokeLater, so it runs on the event-dispatch thread after the
		// events already queued.
		SwingUtilities.invokeLater(new Runnable() {
	        public void run () {
	        	scrollToVisible(true);
	        }
		  });
	}

	/**
	 * Takes the union of all vertex bounds. With automaticZoom, the scale becomes the smaller of
	 * the height and width ratios, capped at 1.0. For example, at scale 1 with h=600 and w=800 and
	 * bounds 1200 tall and 400 wide, the ratios are 0.5 and 2, so the scale is 0.5.
	 */
	public void scrollToVisible(boolean automaticZoom) {
		Rectangle2D rect=null;
		for (DisplayedVertex dv : getAllVertices()) {
			Rectangle2D rect2 = getVertexPosition(dv);
			if (rect==null) {
				// The first rectangle is cloned because union writes its result into rect, which
				// would otherwise change the vertex's own rectangle.
				rect = (Rectangle2D) rect2.clone();
			} else {
					Rectangle2D.union(rect, rect2, rect);
			}
		}
		if (rect!=null) {
			if (automaticZoom) {
		    	Rectangle rVisible = getVisibleRect();
				int h = (new Double (rVisible.height/getScale())).intValue();
				int w = (new Double (rVisible.width/getScale())).intValue();
				rVisible.setSize(h,w);
				double scale = -1.0;
				scale = getScale()*h/rect.getHeight();
				double scale2 = getScale()*w/rect.getWidth();
				if (scale2<scale) scale=scale2;
				if (scale>1.0) scale=1.0;
				// A ratio of 0 or less is ignored, and the current scale is kept.
				if (scale>0) setScale(scale);
			}
			Rectangle r = rect.getBounds();
		    scrollRectToVisible(r);
		}
	}
   
	
	public void editorChanged(JGraphEdition edition, boolean selection, boolean move) {
	}

	
	/**
	 * ShowTypeInTree is added for any focused vertex, and ShowHideNeighbors only for a concept
	 * vertex. The project's edit menu for the clicked point is always added.
	 */
	public JPopupMenu createPopupMenu(DisplayedVertex focused_object, DisplayedEdge cnx, final Point pt) {
        JPopupMenu menu = new JPopupMenu();
        DisplayedVertex current_object = focused_object;
        if (current_object!=null) {
            menu.add(new ShowTypeInTreeAction(project, this, current_object));
            if (current_object instanceof ConceptVertex)
            	menu.add(new ShowHideNeighborsAction (project));
        }
        menu.add(project.getMenuEdition(pt));
        return menu;
	}
	

	/**
	 * Swaps the graph and its container without redisplaying: it only clears the jgraph model and
	 * the remove history.
	 */
	public void set(FileObject graphSet, CGraph graph) {
		container=graphSet;
		editedObject=graph;
		jgraph.clear();
		clearRemoveHistory();
	}
	
}
