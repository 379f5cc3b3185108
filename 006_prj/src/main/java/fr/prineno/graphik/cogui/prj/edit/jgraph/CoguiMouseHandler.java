/*
 * Turns mouse gestures on the graph editor into edits: dragging from one vertex port to another
 * connects them, dropping on empty space creates and connects a new neighbour, dragging the split
 * line moves or turns the split, a double click cycles a concept-relation edge's argument
 * position, and a right click opens the context menu. isForceMarqueeEvent decides which events
 * this handler takes and remembers the port under the pointer. mousePressed, mouseDragged and
 * mouseReleased then share the start, current, port, firstPort and barDragged state, which
 * mouseReleased always resets. Argument positions (numorders) are the 1-based indexes into the
 * relation type's signature from the project vocabulary.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph;

import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.factory.ConceptFactory;
import fr.prineno.graphik.cogui.prj.edit.jgraph.factory.IGObjectFactory;
import fr.prineno.graphik.cogui.prj.edit.jgraph.factory.LiteralFactory;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.ConceptVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedCREdge;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedEdge;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedObject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.LiteralVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.RelationVertex;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.jgraph.graph.BasicMarqueeHandler;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.Port;
import org.jgraph.graph.PortView;

/**
 * Mouse handler of the Cogui graph editor: draws connections between ports,
 * drags the split bar, inserts new neighbours and shows the popup menus.
 *
 */
public class CoguiMouseHandler extends BasicMarqueeHandler
{
	
	CoguiJGraph graph;
	
	/**
	 * start is the anchor in screen coordinates: the pressed port's location for a connection, or
	 * the snapped press point for a split-bar drag. current is the moving end, in screen
	 * coordinates for a connection but in graph coordinates during a bar drag.
	 */
	protected Point2D start, current;

	/**
	 * port is the port found under the pointer by isForceMarqueeEvent, then the current target
	 * while dragging; firstPort is the source port fixed by mousePressed. Both are reset to null
	 * on release.
	 */
	protected PortView port, firstPort;
    protected boolean barDragged = false;
    /**
     * Split orientation proposed during a bar drag, as a JSplitPane split constant; it is only
     * applied to the graph in mouseReleased.
     */
    protected int previousOrient;
    protected ICoguiProject project;
    /**
     * Vertices over whose port a highlight square was painted straight onto the screen; refreshDV
     * repaints them to remove it and then empties the set.
     */
    protected HashSet<DisplayedVertex> waitingCells = new HashSet<DisplayedVertex>();
	        
	public CoguiMouseHandler(ICoguiProject prj, CoguiJGraph graph)
	{
		super();
		this.graph = graph;
		this.project = prj;
	}
	
	/**
     * A double click on a concept-relation edge cycles through its possible numorders.
     */
    public boolean isForceMarqueeEvent(MouseEvent e)
    {
    	
    	// With Shift held the event is left to the default graph handling.
    	if(e.isShiftDown())
    	{
    		return false;
    	}
    	    	  	
    	// Right clicks are taken so that mouseReleased can open the popup menu.
    	if (
            SwingUtilities.isRightMouseButton(e) ||
            e.isPopupTrigger())
        {
            return true;
        }
        else
        {
        	// On a double click over a concept-relation edge, the edge's numorder moves to the
        	// next argument position the linked concept can fill.
        	if (e.getClickCount() == 2 &&
        		graph.getFirstCellForLocation(e.getX(),e.getY()) instanceof CoguiEdgeGraphCell	) {
        		
        		Object cell = 
                    graph.getFirstCellForLocation(e.getX(),e.getY());
        		if (cell instanceof CoguiEdgeGraphCell) {
        			// on recupere le numorder
        			DisplayedEdge cnx = ((CoguiEdgeGraphCell) cell).getEdge();
        			if (cnx != null  && cnx instanceof DisplayedCREdge ) {
        				
        				DisplayedCREdge crEdge = (DisplayedCREdge) cnx;
	               		int numorder = crEdge.getNumorder();
	               		ConceptVertex cVertex = crEdge.getConceptVertex();
	               		RelationVertex rVertex = crEdge.getRelationVertex();
	               		if (rVertex == null || cVertex == null) {
	               			return false;
	               		}
	               		Relation r = rVertex.getRelation();
	               		
	               		String[] rtypes = r.getType();
	               		
	               		// Only a relation with exactly one type known to the vocabulary has a
	               		// signature to cycle through.
	               		if (rtypes.length != 1 ||
	            			!project.getVocabulary().relationTypeIdExist(rtypes[0])	) {
	               			return false;
	               		}	               			               		
	               		   // si le concept associé est très général (Top, =, top(1) ou top(n)
	               		   // etc.), on peut lui donner tous les numorders possibles
	               		
	               		Concept c = cVertex.getConcept();
	               		String[] ctypes = c.getType();
	               		if (ctypes.length == 0){
	               			return false;
	               		}
	               		
	               		// The signature holds one array of concept types per argument position.
	               		// pretenders collects the 1-based positions whose types the concept
	               		// matches, either exactly when both sides have one type or through the
	               		// hierarchy's isKindOf.
	               		List<String[]> signature = project.getVocabulary().getConjunctiveSignature(rtypes[0]);
	               		
	               		ArrayList<Integer> pretenders = new ArrayList<Integer>();
	               		
	               		for (int i=0;i<signature.size();i++) {
	               			
	               			if (ctypes.length == 1 && signature.get(i).length == 1
	               				&& ctypes[0].equals(signature.get(i)[0]	)) {
	                   	                pretenders.add(i+1);
	               			}
	               			else {
	               				if (project.getVocabulary().getConceptTypeHierarchy().isKindOf(ctypes,signature.get(i) )){
	               							pretenders.add(i+1);
	               				}
	               			}
	               		}
               			
	               		// If no position fits, the edge is marked with numorder -1 and the edition
	               		// is notified.
	               		if (pretenders.size() == 0) {
               				// ce n'est pas grave si la liste est vide
	               			crEdge.setNumorder(-1);	// la relation a un numorder inconsistent
               				graph.getEdition().updatedCnx(cnx);
               				graph.getEdition().refresh(cnx);
               				graph.getEdition().graphChanged(false);
               				return false;
	                    }  		
               			
               			// With a single candidate, or a numorder not yet set (below 1), the first
               			// candidate is taken.
               			if (pretenders.size() == 1 ||
               				(pretenders.size() > 1 &&
               					numorder < 1)){
               				
               				crEdge.setNumorder(pretenders.get(0));
               				graph.getEdition().updatedCnx(cnx);
               				graph.getEdition().refresh(cnx);
               				graph.getEdition().graphChanged(false);
               				return false;
               			  			
               			}
               			else {
              				// Sinon, on passe au numorder possible suivant,
                            // en revenant au premier apres le dernier
                        	int	new_num_order = -1;
                        	// Takes the first candidate above the current value and wraps around
                        	// otherwise: with candidates [1, 3], numorder 1 becomes 3 and numorder
                        	// 3 becomes 1. This branch does not return, so the port lookup below
                        	// still runs.
                        	for (int j=0;j<pretenders.size();j++){
                        		if (pretenders.get(j) > numorder){
                        			new_num_order = pretenders.get(j);	
                        			break;
                        		}
                        	}
                        	if (new_num_order == -1){
                        		new_num_order = pretenders.get(0);
                        	}
                        	crEdge.setNumorder(new_num_order);
            				graph.getEdition().updatedCnx(cnx);
            				graph.getEdition().refresh(cnx);	                                   				
            				graph.getEdition().graphChanged(false);
                        }        	              			
        			}
        		}
              }
        	
        	// Find and remember Port under mousepointer
        	port = getSourcePortAt(e.getPoint());
            // Returning true routes the following press, drag and release to this handler's
            // methods.
            if(port != null && graph.isPortsVisible())
                return true;
            else
                return super.isForceMarqueeEvent(e);
        }
    }

    
        
	/**
	 * Starts a connection from a port or a drag of the split bar.
	 */
    public void mousePressed(MouseEvent e) {
		// port was stored by isForceMarqueeEvent for this same press, so a press on a visible port
		// starts a connection.
		if (port != null && graph.isPortsVisible()) {
			start = graph.toScreen(port.getLocation(null));
			firstPort = port;
		}
		else {
            // Not over Port
			if (graph.splitOn() && mouseInSplitBar(e)) {
                // Mouse inside the split bar
				start = graph.snap(e.getPoint());
				current = graph.snap(graph.fromScreen(e.getPoint()));
				barDragged = true;
                // Remember Cursor
				previousCursor = graph.getCursor();
				// The drag starts from the graph's current orientation; proposeOrientation may
				// switch it later.
				previousOrient = graph.getSplitOrientation();
                // Set Cursor to Move
				graph.setCursor(new Cursor(Cursor.MOVE_CURSOR));
			}
			else
				super.mousePressed(e);
		}
	}

	/**
	 * Paints the split bar or the connector being dragged.
	 */
	public void mouseDragged(MouseEvent e) {
        // If remembered Port and Start Point
		if (start != null) {
            // Fetch Graphics from Graph
	        Graphics g = graph.getGraphics();
            // Each bar move first redraws the old line with the colours swapped to erase it, then
            // draws the line at the new position. Orientation 0 (JSplitPane.VERTICAL_SPLIT) means
            // a line at the current Y, otherwise a line at the current X.
            if (barDragged) {
                if (current != null)
                	graph.paintSplitLine(graph.getBackground(),
							graph.getForeground(), g,
							previousOrient, 
							(previousOrient == 0) ? (int) current.getY() : (int) current.getX(), 2);
            	current = graph.fromScreen(e.getPoint());
 				int orient = proposeOrientation(e); 
				// When the orientation flips, start is reset to this point, so a further flip
				// needs another 20-pixel move measured from here.
				if (orient != previousOrient) {
					previousOrient = orient;
					start = graph.snap(e.getPoint());
				}
 				graph.paintSplitLine(graph.getForeground(),
							graph.getBackground(), g,
							orient, 
							(orient == 0) ? (int) current.getY() : (int) current.getX(), 2);
            }
            else {
				// Tries a port under the point first, then the port of the cell under the point.
				PortView newPort = getTargetPortAt(e.getPoint());
                // Ignore ports that do not accept the connection
				if (newPort != null && newPort != firstPort 
									&& !graph.acceptsConnection(firstPort, newPort)) {
					// A rejected port is treated as no port, so the connector follows the mouse
					// instead of snapping to it.
					newPort = null;
				}
                // Repaint the connector when the target port changes
				if (newPort == null || newPort != port) {
                    // Erase the previous connector
                    paintConnector(Color.black, graph.getBackground(), g);
                    // Update Current Port
                    port = newPort;
                    if (port != null) 
                        current = graph.toScreen(port.getLocation(null));
                    else 
                        current = graph.snap(e.getPoint());
                    // paintConnector draws in XOR mode, so drawing the same line twice restores
                    // the pixels. The erase above and this draw therefore move the rubber-band
                    // line without a full repaint.
                    paintConnector(graph.getBackground(), Color.black, g);
                }
            }
        }
        // The superclass is always called so that its own marquee drag handling still runs.
        super.mouseDragged(e);
	} 

    /**
     * Disables the jump to the default port during the search
     */

    public PortView getSourcePortAt(Point2D point) 
    {
        // Disable jumping
        graph.setJumpToDefaultPort(false);
        // The flag is restored in finally, so a failure in getPortViewAt cannot leave the graph
        // with default-port jumping turned off.
        PortView result;
        try
        {
            // Find a Port View in Model Coordinates and Remember
            result = graph.getPortViewAt(point.getX(), point.getY());
        }
        finally
        {
            graph.setJumpToDefaultPort(true);
        }
        return result;
    }

    /**
     * returns any available port in the cell view
     * for target port
     */
    protected PortView getTargetPortAt(Point2D point) 
    {
        PortView portView = 
            graph.getPortViewAt(point.getX(), point.getY());
        // Falls back to the cell's port when no port view lies under the point; the result is cast
        // to PortView.
        if(portView == null )
           portView = 
                (PortView)graph.getPortForLocation(point.getX(), point.getY());
        return portView;
    }
    
    /*
     * Allows to turn the orientation from horizontal to vertical and 
     * vice-versa
     */
    protected int proposeOrientation(MouseEvent e) {
    	int orient = previousOrient;
        int deltaX = Math.abs(e.getX() - (int) start.getX());
        int deltaY = Math.abs(e.getY() - (int) start.getY());

		// Switches only when the dominant axis has moved more than 20 pixels: from start (100,
		// 100) to (130, 105), deltaX 30 beats deltaY 5, so a vertical split becomes horizontal.
		if (deltaX > deltaY && orient == JSplitPane.VERTICAL_SPLIT && deltaX > 20)
			return JSplitPane.HORIZONTAL_SPLIT;
		if (deltaY > deltaX && orient == JSplitPane.HORIZONTAL_SPLIT
				&& deltaY > 20)
			return JSplitPane.VERTICAL_SPLIT;

    	return orient;
    }
    
    public void mouseReleased(MouseEvent e) {
    	// A null event is a gesture cancelled with Escape.
    	if (e != null && graph.splitOn() && barDragged) {
    		// A vertical split is placed at the snapped Y of the release point, a horizontal one
    		// at its X; the split vertices are then recomputed.
    		int orientation = previousOrient;
    		Point2D p = graph.snap(graph.fromScreen(e.getPoint()));
    		
    		int coord;
    		if (orientation == JSplitPane.VERTICAL_SPLIT)
    			coord = (int)p.getY();
    		else
				coord = (int)p.getX();
    		
    		graph.setSplitCoord(coord);
    		graph.setSplitOrientation(orientation);
    		graph.updateSplitVertices();
    		
    	}
    	
    	// If over Port (in the way)
    	if (e != null && port != null 
    				&& firstPort != null 
    				&& firstPort != port) {
    		
    		// Dropping on a second port connects the two ports. For a concept-relation edge, the
    		// first argument position the concept can fill is then set as its numorder.
    		CoguiEdgeGraphCell edge = graph.connect((Port) firstPort.getCell(), (Port) port.getCell());
    		if (edge != null && edge.getEdge() instanceof DisplayedCREdge) {
//    			making implicit the calcul of the numorder
    			
    			int numorder = proposeNumOrder(
    				edge,
    				firstPort.getParentView().getCell(), 
    				port.getParentView().getCell());
    			
    			if (numorder > 0) {
    				DisplayedCREdge dedge = (DisplayedCREdge) edge.getEdge();
    				dedge.setNumorder(numorder);
        			graph.getEdition().updatedCnx(dedge);
    				graph.getEdition().refresh(dedge);
    			}
    		}
    	}
    	else {
    		// a port was pressed but the drag&drop ended in an empty area
    		// consequently, we insert a new neighbor there
    		if (e != null && port == null 
    				&& firstPort != null) 
    		{
    			// firstPort's parent in the model is the source vertex cell; the edition's
    			// factories list which vertex kinds may be inserted next to it.
    			CoguiGraphCell cell1 = (CoguiGraphCell) 
    				graph.getModel().getParent(((Port) firstPort.getCell()));
    			List<IGObjectFactory> factories = graph.getEdition().acceptInsertWith(cell1.getDisplayedVertex());
    			if (factories.size()>0) {
    				boolean canBeInserted = true;
    				// The drop point is moved back 10 pixels and converted to graph units, then
    				// clamped at 0: a release at x 50 with scale 2 gives x 20.
    				double x = (e.getX()-10) / graph.getScale();
    				double y = (e.getY()-10) / graph.getScale();
    				if ( x < 0) { x = 0;}
    				if ( y < 0) { y = 0;}
    				
    				// With the split on, the new vertex must fall on the same side of the split
    				// line as the source. The source side is judged from the top-left corner of
    				// its bounds.
    				if (graph.splitOn()) {
    					Rectangle2D rect = (Rectangle2D) cell1.getAttributes().get("bounds");
    					boolean isCell1Top = 
    						(graph.getSplitOrientation() == JSplitPane.VERTICAL_SPLIT && rect.getY() < graph.getSplitCoord()) ||
    						(graph.getSplitOrientation() == JSplitPane.HORIZONTAL_SPLIT && rect.getX() < graph.getSplitCoord());
    					boolean isCell2Top =
    						(graph.getSplitOrientation() == JSplitPane.VERTICAL_SPLIT && y < graph.getSplitCoord()) ||
    						(graph.getSplitOrientation() == JSplitPane.HORIZONTAL_SPLIT && x < graph.getSplitCoord());
    					if(isCell1Top != isCell2Top) {
    	    				canBeInserted = false;
    	    			}
    	    		}
    				if (canBeInserted) {
	    				insertNeighbor(x, y, cell1, factories);
    				}
    			}
    		}
   			// This branch runs whenever no port-to-port connection was made, including a drop on
   			// the start port and a null event, so the split vertices are refreshed and the graph
   			// repainted after every such gesture.
   			graph.updateSplitVertices();
    		graph.repaint();
    	}
 		
    	// The gesture state is cleared before the popup logic, so the next press starts fresh.
    	port = null;
        firstPort = null;
        current = null;
        start = null;
        barDragged = false;
    	
    	super.mouseReleased(e);

    	// The popup is prepared after the state reset, using the last cell and the last edge under
    	// the pointer; menu may be null, in which case nothing is shown.
    	if (e != null && (
            SwingUtilities.isRightMouseButton(e) ||
            e.isPopupTrigger()))
        {
            // Locate Cell under Mousepointer
            Object cell = graph.getLastCellForLocation(e.getX(),e.getY());
            
            Object edgecell = graph.getLastEdgeForLocation(e.getX(), e.getY());
            
            // memorize the event's location
            graph.getUI().setInsertionLocation(new Point(e.getPoint()));
            Point2D pp = graph.fromScreen(e.getPoint());
            pp = graph.snap(pp);
            
            
            JPopupMenu menu = graph.getEdition().
            	preparePopupMenu(e.getPoint(),edgecell,cell);
            
            if (menu != null) {
            	menu.show(graph,e.getX(),e.getY());
            }
        }
    }
    
    protected boolean mouseInSplitBar(MouseEvent e) {
        // Get Location in JGraph
    	Point2D p = graph.fromScreen(e.getPoint());

    	// The bar is hit when the pointer lies within 2 graph units of the split coordinate along
    	// the split's axis.
    	return (graph.getSplitOrientation() == JSplitPane.VERTICAL_SPLIT 
    				&& Math.abs(p.getY() - graph.getSplitCoord()) <= 2) ||
    		(graph.getSplitOrientation() == JSplitPane.HORIZONTAL_SPLIT 
            	&& Math.abs(p.getX() - graph.getSplitCoord()) <= 2);
    }
    
    /**
	 * Highlights the port under the mouse and updates the cursor
	 */
	public void mouseMoved(MouseEvent e) {
		// Any Throwable thrown while handling the move is swallowed, and the superclass's
		// mouseMoved still runs afterwards.
		try {
		if (e != null && graph.isEditable()) {
			Object cell = graph.getFirstCellForLocation(e.getX(),e.getY());
			DisplayedVertex dv = null;
			// needed in order to check that we are inside a Displayed vertex
			
			if ( cell instanceof CoguiGraphCell ) {
				dv = ((CoguiGraphCell) cell).getDisplayedVertex();
			}
			// The port returned by getTargetPortAt is cast to the editor's own MyPortView.
			CoguiCellViewFactory.MyPortView portView = (CoguiCellViewFactory.MyPortView) getTargetPortAt(e.getPoint()); 
			if (portView != null 
				&& dv != null 
				&& graph.isPortsVisible()) {
				Point2D rect = portView.getLocation();

				Graphics g = graph.getGraphics();
				g.setColor(java.awt.Color.yellow);
				// The port location is in graph units, so it is scaled to screen pixels and a 10
				// by 10 yellow square with a 4 by 4 inner mark is centred on it.
				double dx = rect.getX()*graph.getScale();
				double dy = rect.getY() *graph.getScale();
				g.fillRect((int) dx - 5,(int) dy - 5,10,10);
				g.setColor(java.awt.Color.black);
				g.drawRect((int) dx - 5,(int) dy - 5,
						10,10);
				g.drawRect((int) dx - 2,(int) dy - 2,4,4);
				// The square is painted directly on the screen, so the vertex is remembered for a
				// later repaint that removes it.
				waitingCells.add(dv);
				
			} else {
				// Once the pointer is off a port, every highlighted vertex is repainted.
				refreshDV();
			}
			
			// A hand cursor over a source port signals that a connection can start there; the
			// event is consumed so the superclass does not reset the cursor.
			if (getSourcePortAt(e.getPoint()) != null && 
					graph.isPortsVisible()) {
				graph.setCursor(new Cursor(Cursor.HAND_CURSOR));
				e.consume();
				return;
			}
			
        }
		// Over the split bar the move cursor is shown, matching the test that mousePressed uses to
		// start a bar drag.
		if (graph.splitOn() && mouseInSplitBar(e)) {
			graph.setCursor(new Cursor(Cursor.MOVE_CURSOR));
			e.consume();
			return;
		}	
		} catch (Throwable ignore) {}
  		super.mouseMoved(e);
    }

	/**
	 * Repainting each remembered vertex through the edition redraws its area and removes the
	 * yellow port square; the set is then cleared so each vertex is refreshed once.
	 */
	private void refreshDV() {
		Iterator<DisplayedVertex> it = waitingCells.iterator();
		
		while (it.hasNext()) {
			graph.edition.refresh(it.next());
		}
		
		waitingCells.clear();
	}
   
    
    /**
     * Redefines the default colors
     */
    protected void paintConnector(Color fg, Color bg, Graphics g) {
			
		// XOR mode with fg and bg flips the pixels between those two colours, so a second call
		// with the same pair erases the first line.
		g.setColor(fg);
		// Xor-Paint the old connector
		g.setXORMode(bg);
		// The port highlight is drawn on a Graphics obtained from the graph, not on the XOR-mode
		// g.
		paintPort(graph.getGraphics());
        if (firstPort != null && start != null && current != null)
    		g.drawLine((int) start.getX(), (int) start.getY(),
    				(int) current.getX(), (int) current.getY());	
    }
    
    
    /**
     * Highlights the current port.
     *
     */
    protected void paintPort(Graphics g) {
        // Obtains correct Bounds
    	if (port != null) {
    		// A port with an offset has its own bounds; otherwise the whole parent vertex is
    		// highlighted.
    		boolean hasOffset = GraphConstants.getOffset(port.getAttributes()) != null;
    		Rectangle2D r = (hasOffset) ? port.getBounds() : port.getParentView()
    				.getBounds();
    		// The bounds are cloned before the screen conversion, and the rectangle is grown by 3
    		// pixels on every side.
    		r = graph.toScreen((Rectangle2D) r.clone());
    		r.setFrame(r.getX() - 3, r.getY() - 3, r.getWidth() + 6, r.getHeight() + 6);
    		graph.getUI().paintCell(g, port, r, true);
    	}
    }
    
    /*
     * Inserts a new vertex at (x, y) and connects it to the first port
     */
    protected void insertNeighbor(double x, double y, CoguiGraphCell cell,
    		List<IGObjectFactory> factories	) {
    	
    	int numorder = -1;
    	DisplayedVertex newVertex = null;
    	
    	// Only a relation source creates a new vertex here; for any other source, null is passed
    	// to insert below.
    	if (cell.getDisplayedVertex() instanceof RelationVertex) {
    		RelationVertex rVertex = (RelationVertex) cell.getDisplayedVertex(); 
    		
    		HashSet<String> numorders = new HashSet<String>();
    		// Collects the numorders already used by the relation's concept-relation edges, as
    		// strings.
    		Iterator edgeIt = graph.getModel().edges(graph.getPortForCell(cell));

			while (edgeIt.hasNext()) {
				DisplayedEdge cnx =((CoguiEdgeGraphCell)edgeIt.next()).getEdge(); 
				if (cnx instanceof DisplayedCREdge) {
					numorders.add(""+((DisplayedCREdge) cnx).getNumorder()); 
				}
			}
    		if (rVertex.getRelation().getType().length > 0) {
    			LiteralFactory literalFactory = null;
    			ConceptFactory conceptFactory = null;
    			// look for the literal and concept factories
        		for (IGObjectFactory factory : factories) {
        			if (factory instanceof LiteralFactory) {
        				literalFactory = (LiteralFactory) factory;
        			}
        			if (factory instanceof ConceptFactory) {
        				conceptFactory = (ConceptFactory) factory;
        			}
        		}

        		// detect the first numorder available
        		List<String[]> signature = project.getVocabulary().getConjunctiveSignature(rVertex.getRelation().getType()[0]);
        		// The first unused position decides the new vertex: a single data type gives a
        		// literal with that data type, anything else a concept typed with that position's
        		// types. With 3 positions and {1, 3} used, position 2 is chosen and numorder is 2.
        		for (int i=0;i<signature.size();i++) {
        			if (!numorders.contains("" + (i+1))) {
        				numorder = i+1;
        				boolean literal = signature.get(i).length == 1 && 
        					project.getVocabulary().isDataType(signature.get(i)[0]);
        				
        				if (literal ) {
        					// Without the needed factory the method returns, and nothing is
        					// inserted or connected.
        					if (literalFactory == null) {	
        						// assert
        						return;
        				    }
        					newVertex = literalFactory.createGObject();
        					((LiteralVertex) newVertex).getConcept().setDataType(signature.get(i)[0]);
        				}
        				else {
        					if (conceptFactory == null) {
        						// assert
        						return;
        					}
        					newVertex = conceptFactory.createGObject();
        					((ConceptVertex) newVertex).getConcept().setType(signature.get(i));
        				}
        				break;
        			}
        		}
        		// When every position is already used, a plain concept is created and numorder
        		// stays -1.
        		if (newVertex == null) {
        			if (conceptFactory == null) {
						// assert
						return;
					}
        			newVertex = conceptFactory.createGObject();
        		}
    		}
    	} else {
    		// A concept source makes the new edge's numorder 1.
    		if (cell.getDisplayedVertex() instanceof ConceptVertex) {
    			numorder = 1;
    		}
    	}
    	
    	// The new vertex is inserted at the drop point and connected from the port where the drag
    	// began, so firstPort must still be set when this runs.
    	CoguiGraphCell cell2 =  graph.getEdition().insert(x,y,newVertex);
    	CoguiEdgeGraphCell edge = graph.connect((Port)firstPort.getCell(),graph.getPortForCell(cell2));
    	
    	ArrayList<DisplayedObject> to_refresh = new ArrayList<DisplayedObject>();
		to_refresh.add(newVertex);
    	// The numorder is set only on a concept-relation edge, but the edition is notified of the
    	// edge whenever numorder is positive.
    	if (numorder >0) {
    		DisplayedEdge cnx = edge.getEdge(); 
			
			if (cnx instanceof DisplayedCREdge) {
				((DisplayedCREdge) cnx).setNumorder(numorder);
			}
			graph.getEdition().updatedCnx(cnx);
    		to_refresh.add(cnx);
		}
		  
		graph.getEdition().refresh(to_refresh);
    }
    
    /*
     * We have to propose a number order
     */
    protected int proposeNumOrder(CoguiEdgeGraphCell edge, Object cell1, Object cell2) {
    	
    	// Returns -1 unless both ends are vertex cells and the edge is a concept-relation edge.
    	if (! (cell1 instanceof CoguiGraphCell
    			&& cell2 instanceof CoguiGraphCell
    			&& edge.getEdge() instanceof DisplayedCREdge
    			)){ return -1;	} 
    	    	
    	CoguiGraphCell relCell = null;
    	CoguiGraphCell conCell = null;
    	
    	// If cell1 does not hold a relation, cell2 is taken as the relation and cell1 as the
    	// concept.
    	if (((CoguiGraphCell) cell1).getDisplayedVertex() instanceof RelationVertex){
    		relCell = (CoguiGraphCell) cell1;
    		conCell = (CoguiGraphCell) cell2;
    	} else {
    		relCell = (CoguiGraphCell) cell2;
    		conCell = (CoguiGraphCell) cell1;    		
    	}
		
    	HashSet<String> numorders = new HashSet<String>();
		// Gathers the numorders already used on the relation's port, including the edge just
		// connected.
		Iterator edgeIt = graph.getModel().edges(graph.getPortForCell(relCell));

		while (edgeIt.hasNext()) {
			DisplayedEdge cnx =((CoguiEdgeGraphCell)edgeIt.next()).getEdge(); 
			if (cnx instanceof DisplayedCREdge) {
				numorders.add(""+((DisplayedCREdge) cnx).getNumorder()); 
			}
		}
		
    	RelationVertex rVertex = (RelationVertex) relCell.getDisplayedVertex(); 
		ConceptVertex cVertex = (ConceptVertex) conCell.getDisplayedVertex();
				
		if (rVertex.getRelation().getType().length > 0) {	// assertion
			List<String[]> signature = project.getVocabulary().getConjunctiveSignature(rVertex.getRelation().getType()[0]);
			// Returns the first unused position the concept fits: with signature [A, B], used {1}
			// and a concept of a kind of B, the result is 2.
			for (int i=0;i<signature.size();i++) {
				if (!numorders.contains("" + (i+1))) {
					
					// A data-type position matches when the concept's data type names that type.
					// If it does not match, the type hierarchy test below is still tried.
					if (signature.get(i).length == 1 && 
        					project.getVocabulary().isDataType(signature.get(i)[0])) {
						
						String dt = cVertex.getConcept().getDataType();
						if (dt != null && dt.equals(signature.get(i)[0])) {
							return i+1;
						}
					}
					String[] ctypes = cVertex.getConcept().getType();
					if (project.getVocabulary().getConceptTypeHierarchy().isKindOf(ctypes, signature.get(i))) {
						return i+1;
					}
				}
			}
		}
    	
    	// -1 tells mouseReleased to leave the numorder unset.
    	return -1;
    }
}
