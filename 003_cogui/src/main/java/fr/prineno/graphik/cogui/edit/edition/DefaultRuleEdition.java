/*
 * Displays, edits and saves a rule graph whose vertices are coloured as hypothesis, conclusion or
 * a numbered justification. display builds JGraph cells for concepts, relations and
 * concept-relation edges through displayGraph, then adds frontier edges between hypothesis
 * concepts and their partner concepts, using the rule's stored couples. save writes the displayed
 * tree back through the inherited saveGraph, then rebuilds the rule's couples from the frontier
 * edges still on screen. The popup menu recolours a vertex, and everything linked to it by
 * concept-relation edges, through propagate. New concept-relation and frontier connections are
 * checked by the handlers registered in init.
 */
package fr.prineno.graphik.cogui.edit.edition;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CREdge;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.DefaultRule;
import fr.prineno.graphik.cogcore.core.model.GraphSet;
import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.util.IDBuilder;
import fr.prineno.graphik.cogui.edit.action.edit.DeleteEdgeAction;
import fr.prineno.graphik.cogui.edit.edition.factory.ConceptFactory;
import fr.prineno.graphik.cogui.edit.edition.factory.ConceptRelationConnection;
import fr.prineno.graphik.cogui.edit.edition.factory.FrontierConnection;
import fr.prineno.graphik.cogui.edit.edition.factory.RelationFactory;
import fr.prineno.graphik.cogui.edit.edition.gobject.ConceptVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.CorefEdge;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedCREdge;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedEdge;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedObject;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.FrontierEdge;
import fr.prineno.graphik.cogui.edit.edition.gobject.LiteralVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.NestedGraphVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.RelationVertex;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.MutableTreeNode;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.ParentMap;
import org.jgraph.graph.Port;

/**
 * Editor for a DefaultRule that tracks a colour per vertex and the hypothesis-to-concept frontier
 * couples between concepts.
 */
public class DefaultRuleEdition extends CGraphEdition {
   
    
    /**
     * Delegates with partial set to false and editable set to true.
     */
    public DefaultRuleEdition(ICoguiProject prj, GraphSet container, CGraph editedObject) {
        this(prj,container, editedObject,false,true);
    }

    public DefaultRuleEdition(ICoguiProject prj, GraphSet container, CGraph editedObject, 
            boolean partial, boolean editable) {
        super(prj, container, editedObject,partial,editable);
    }

    /**
     * Returns at once when nothing changed, so an unmodified rule keeps its couples untouched.
     */
    public void save() throws Exception {
        if(!isDirty())
            return;
        
        // Split vertices are updated before the tree nodes are read, so saveGraph sees the current
        // display state.
        jgraph.updateSplitVertices();
        ArrayList<DisplayedEdge> otherEdges = new ArrayList<DisplayedEdge>();
        MutableTreeNode[] roots = jgraph.getTreeNodes();
        HashSet<String> edited_vertices = new HashSet<String>();
        // The first edge list is thrown away; otherEdges is the one read below, where frontier
        // edges are picked out to rebuild the couples.
        saveGraph(roots, (CGraph) editedObject,new ArrayList<DisplayedEdge>(),otherEdges,edited_vertices);
        
        ((Rule)editedObject).clearCouples();
        
        // Couples were cleared just above, so after this loop the rule holds exactly the frontier
        // edges present on screen; a deleted frontier edge therefore disappears from the rule.
        for (DisplayedEdge edge : otherEdges) {
			if(edge instanceof FrontierEdge && edge.getSource() instanceof ConceptVertex && edge.getTarget() instanceof ConceptVertex) {
				ConceptVertex c1 = (ConceptVertex)edge.getSource();
				ConceptVertex c2 = (ConceptVertex)edge.getTarget();
				// An edge with no hypothesis end yields no couple. The connection handler in init
				// normally rejects such edges, but recolouring can create them afterwards.
				if(c1.getColor() != CgObject.HYPOTHESIS && c2.getColor()  != CgObject.HYPOTHESIS) {
					continue ;
				}
				// The couple is stored hypothesis-first whatever the drawing direction. For
				// example, source coloured conclusion with id c5 and target coloured hypothesis
				// with id c2 gives addCouple(c2, c5). If both ends are hypotheses, the source is
				// taken as the hypothesis side.
				String idHypt = (c1.getColor()  == CgObject.HYPOTHESIS) ? c1.getId() : c2.getId() ;
				String idConc = (c1.getColor()  == CgObject.HYPOTHESIS) ? c2.getId() : c1.getId() ;
				((DefaultRule)editedObject).addCouple(idHypt, idConc);
			}
		}
        
        // Runs only after the graph and couples are written, so type resolution sees the final
        // saved content.
        project.getVocabulary().resolveUndefTypes((CGraph) editedObject);
        
        // Reached only if nothing above threw, so a failed save leaves the edition dirty.
        setDirty(false);        
    }
        
    /**
     * Recolours dv in both the model object and the displayed vertex, rebuilds its cell
     * attributes, then recurses into every neighbour reached through a concept-relation edge. The
     * done set stops revisiting on cycles. Frontier edges are not followed, so a hypothesis and a
     * conclusion joined only by a frontier edge keep separate colours.
     */
    protected void propagate(int color,DisplayedVertex dv, Set<DisplayedObject> done) {
    	if(dv instanceof ConceptVertex)
			((ConceptVertex)dv).getConcept().setColor(color);
		else if(dv instanceof RelationVertex)
			((RelationVertex)dv).getRelation().setColor(color);
    	
    	dv.setColor(color);
    	CoguiJGraph jgraph = (CoguiJGraph) getComponent() ;
		CoguiGraphCell cell = jgraph.getGraphCell(dv);
		// Cell attributes are recreated after the colour change so the cell's displayed appearance
		// reflects the new colour.
		dv.createCellAttributes(project, cell);
		this.refresh(cell);
		done.add(dv);
		
		// Every edge is scanned on every call. Recolouring a component of V vertices therefore
		// costs about V times the edge count.
		for(DisplayedEdge edge : this.getAllEdges()) {
			if(edge instanceof DisplayedCREdge) {
				DisplayedVertex dv2 = null;
				if(edge.getSource() == dv) dv2 = edge.getTarget();
				else if(edge.getTarget() == dv) dv2 = edge.getSource();
				else continue ;
				if(!done.contains(dv2)) {
					propagate(color,dv2, done);
				}		
			}
		}		
	}
    
    /**
     * Collects each colour other than conclusion and hypothesis in ascending order. The popup menu
     * lists justifications in this order and derives the next free justification number from it.
     */
    protected TreeSet<Integer> getJustificationSet() {
    	TreeSet<Integer> colors = new TreeSet<Integer>() ;
    	for(DisplayedVertex dv : ((CoguiJGraph) getComponent()).getAllVertices()) {
    		if( dv.getColor() != CgObject.CONCLUSION && dv.getColor() != CgObject.HYPOTHESIS ) {
    			colors.add(dv.getColor()) ;
    		}
    	}
    	return colors ;
    }
      
    /**
     * Applies the same filter as getJustificationSet but returns only the number of distinct
     * justification colours; with no justification-coloured vertex it returns 0.
     */
    protected int nbJustification() {
    	HashSet<Integer> colors = new HashSet<Integer>() ;
    	for(DisplayedVertex dv : ((CoguiJGraph) getComponent()).getAllVertices()) {
    		if( dv.getColor() != CgObject.CONCLUSION && dv.getColor() != CgObject.HYPOTHESIS ) {
    			colors.add(dv.getColor()) ;
    		}
    	}
    	return colors.size() ;
    }
    
    
    /**
     * Registers two vertex factories and two connection handlers for this editor.
     */
    protected void init() {
        this.addFactory(new ConceptFactory(this.getProject()){
            
            public DisplayedVertex createGObject() {
                // A new concept gets an id generated with prefix "c" and, when the hierarchy
                // reports a root, that root as its type; otherwise its type is left unset.
                Concept concept = new Concept(IDBuilder.generate("c",false));
                String type = projectEnv.getVocabulary().getConceptTypeHierarchy().getRoot(false);
                if(type != null) concept.setType(type);
                return new ConceptVertex(concept);
            }
            
        });
        this.addFactory(new RelationFactory(this.getProject()){
            
            public DisplayedVertex createGObject() {
                // Relations follow the same rule as concepts, with prefix "r" and the relation
                // type hierarchy.
                Relation relation = new Relation(IDBuilder.generate("r",false));
                String type = projectEnv.getVocabulary().getRelationTypeHierarchy().getRoot(false);
                if(type != null) relation.setType(type);
                return new RelationVertex(relation);
            }
            
        });
        this.addConnectionHandler(new ConceptRelationConnection(this.getProject()));     
        this.addConnectionHandler(new FrontierConnection(this.getProject() ){
        	public boolean acceptConnection( DisplayedVertex cog1, DisplayedVertex cog2){
        		// A frontier connection is accepted only between two distinct concept vertices of
        		// different colours where at least one is a hypothesis. For example, hypothesis to
        		// justification 2 is accepted; conclusion to justification 2, or hypothesis to
        		// hypothesis, is rejected.
        		if(cog1 == cog2 || !(cog1 instanceof ConceptVertex) || !(cog2 instanceof ConceptVertex) 
        				|| cog1.getColor() == cog2.getColor() || (cog1.getColor() != CgObject.HYPOTHESIS && cog2.getColor() != CgObject.HYPOTHESIS)) {
        			return false;
        		}
        		
        		return true;   		
        	}   
        }
        );

    }
    
    /**
     * Builds every cell in memory first and inserts them all in a single layout-cache call,
     * together with their attributes, connections and parent links.
     */
    protected void display(CGraph initialGraph) {
                
        // A null argument means the edited graph itself. Partial mode is set only when that graph
        // is shown and it is nested inside a parent graph.
        if(initialGraph == null) initialGraph = this.getEditedGraph();
        this.setPartial(getEditedGraph() == initialGraph && getEditedGraph().getParent() != null);
        
        
        // displayGraph fills these maps. Only concepts registered in edited_frontier_concepts can
        // receive a frontier edge below.
        Map<String,ConceptVertex> edited_coref_concepts = new HashMap<String,ConceptVertex>(); 
        Map<String, ConceptVertex> edited_frontier_concepts = new HashMap<String, ConceptVertex>() ;
                
        ConnectionSet connectionSet = new ConnectionSet();
        AttributeMap nested = new AttributeMap();
        ParentMap parentMap = new ParentMap();      
        List<DefaultGraphCell> cells = new ArrayList<DefaultGraphCell>();
        this.displayGraph(initialGraph, null, edited_frontier_concepts, edited_coref_concepts, cells, nested, connectionSet, parentMap);

		ArrayList<CoguiEdgeGraphCell> edgeCellToAdd = new ArrayList<CoguiEdgeGraphCell>();

        // Add frontier edges
        DefaultRule dRule = (DefaultRule)initialGraph ;
        // Hypothesis ids are read from initialGraph, while their frontier sets are read from
        // editedObject.
        Iterator<String> it = dRule.iteratorHypothesisFrontier() ;
        while(it.hasNext()) {
            String idHypt = it.next();
            
            Set<String> frontierIds = ((DefaultRule)editedObject).getFrontierOf(idHypt) ;
        	
			for (String idConc : frontierIds) {
				// Null ids in a couple are skipped instead of producing an edge with a missing
				// end.
				if(idConc == null || idHypt == null) {
					continue ;
				}

                ConceptVertex cvHypt = edited_frontier_concepts.get(idHypt) ;
                ConceptVertex cvConc = edited_frontier_concepts.get(idConc) ;
                // A couple whose concept was not registered as a frontier concept by displayGraph
                // gets no edge.
                if(cvHypt == null || cvConc == null) {
					continue ;
                }
                FrontierEdge frontierEdge = new FrontierEdge(cvHypt, cvConc);
                CoguiEdgeGraphCell edgeCell = new CoguiEdgeGraphCell(frontierEdge);   
                Object source = null, target = null ;
               
                // Scans the built cells to find the ports of both endpoints. The edge is recorded
                // once, at the cell where the second port is found, and the scan stops. If one
                // port is never found, the edge is silently dropped.
                for(DefaultGraphCell cell : cells) {
                    
                    if(cell instanceof CoguiGraphCell) {
                        if(((CoguiGraphCell)cell).getDisplayedVertex() == cvHypt) {
                            source =  jgraph.getPortForCell(cell);
                        } else if(((CoguiGraphCell)cell).getDisplayedVertex() == cvConc) {
                            target =  jgraph.getPortForCell(cell);
                        }
                        if(source == null || target == null) {
                            continue ;
                        }
                        java.util.Map map = frontierEdge.createEdgeCellAttributes( project, edgeCell);
                        GraphConstants.setResize(map, true);
                                                
                        nested.put(edgeCell, map);

						// Edge cells are collected in a separate list, because adding to cells
						// while iterating over it here would throw
						// ConcurrentModificationException.
						edgeCellToAdd.add(edgeCell);
                        connectionSet.connect(edgeCell, source, target);
                        break ;
                    }
                    
                }                
            }            
        }

		// Frontier edges are appended after all vertex and concept-relation cells, so they come
		// last in the inserted array.
		cells.addAll(edgeCellToAdd);        
        
        jgraph.getGraphLayoutCache().insert( cells.toArray(), nested, connectionSet, parentMap  );    

        // After insertion, cells whose vertex is a nested graph are gathered and collapsed.
        List groups = new ArrayList();
        Iterator iter = cells.iterator();
        while(iter.hasNext()) {
            Object node = iter.next();
            if(node instanceof CoguiGraphCell && ((CoguiGraphCell)node).getDisplayedVertex().isNestedGraph())
                groups.add(node);
        }
        jgraph.getGraphLayoutCache().collapse(groups.toArray());           
        
    }
    
    /**
     * Creates a cell with one port for each concept and relation of graph, then a cell for each
     * concept-relation edge, wired to those ports. Every created cell is added to cells,
     * nestedAttr and parentMap under parentCell, which display passes as null for top-level cells.
     */
    protected void displayGraph(CGraph graph, CoguiGraphCell parentCell, Map<String,ConceptVertex> edited_frontier_concepts,
        Map<String,ConceptVertex> edited_coref_concepts,
        List cells, AttributeMap nestedAttr, ConnectionSet cnxSet, ParentMap parentMap) {
        
        // Maps model ids to their new cells, so edge endpoints, which are stored as ids, can be
        // resolved below.
        Hashtable<String,CoguiGraphCell> newCells = new Hashtable<String,CoguiGraphCell>();
        
        for(Concept concept :  graph.getConcepts()) {
            // Literal concepts get their own vertex subclass; everything else in this method
            // treats them as ordinary concept vertices.
            ConceptVertex cv = concept.isLiteral() ?  new LiteralVertex(concept) : new ConceptVertex(concept);

            CoguiGraphCell cvertex = new CoguiGraphCell(cv);
            newCells.put(concept.getId(), cvertex);
            DefaultPort port = new DefaultPort();
            cvertex.add(port);
            // A missing or negative position is reset to the origin before the position is written
            // into the cell attributes.
            if(cv.getPosition() == null || cv.getX() < 0 || cv.getY() < 0) {
                cv.setPosition(0,0);
            }
            
            DefaultRule dRule = (DefaultRule)graph;
            // A concept is registered as a frontier concept in two cases: it is not a hypothesis
            // but has a hypothesis partner, or it is a hypothesis whose frontier set is non-empty.
            // A hypothesis with an empty frontier set is not registered.
            if(		(cv.getColor() != CgObject.HYPOTHESIS && dRule.getHypothesisOf(cv.getId()) != null) 
            	||  (cv.getColor()  == CgObject.HYPOTHESIS && dRule.getFrontierOf(cv.getId()) != null && dRule.getFrontierOf(cv.getId()).size() > 0) )
            {
                edited_frontier_concepts.put(cv.getId(),cv);
            }
            // Concepts with at least one coreferent are recorded so callers can draw coreference
            // links for them.
            String[] coreferents = graph.getCoreferents(concept.getId());
            if(coreferents.length > 0) {
                edited_coref_concepts.put(cv.getId(),cv);                
            }
                
            updated(cv);
            cells.add(cvertex);
            Map map = cv.createCellAttributes( project, cvertex);
            
            this.setVertexPosition(map, cv.getX(),cv.getY());
            
            nestedAttr.put(cvertex, map);
            
            parentMap.addEntry(cvertex, parentCell);
        }

        for(Relation relation :  graph.getRelations()) {
            RelationVertex rv = new RelationVertex(relation);
            CoguiGraphCell rvertex = new CoguiGraphCell(rv);
            newCells.put(relation.getId(), rvertex);            
            DefaultPort port = new DefaultPort();
            rvertex.add(port);
            if(rv.getPosition() == null || rv.getX() < 0 || rv.getY() < 0) {
                rv.setPosition(0,0);
            } 
            updated(rv);
            cells.add(rvertex);
            Map map = rv.createCellAttributes( project, rvertex);
            this.setVertexPosition(map, rv.getX(),rv.getY());
                       
            nestedAttr.put(rvertex, map);
            parentMap.addEntry(rvertex, parentCell);
        }
        
        //Create new CREs
        Iterator<CREdge> i = graph.iteratorEdge();
        while(i.hasNext()) {
            CREdge cnx =  i.next();

            // Both endpoint ids must be among this graph's concepts or relations; an id found in
            // neither leaves the cell lookup null.
            CoguiGraphCell cell1 = newCells.get(cnx.getSource());
            CoguiGraphCell cell2 = newCells.get(cnx.getTarget());
            Port port1 = jgraph.getPortForCell(cell1);
            Port port2 = jgraph.getPortForCell(cell2);
            
            // The edge keeps the model edge's order number, which the popup's "Change edge order"
            // menu can later modify.
            DisplayedCREdge de = new DisplayedCREdge(cell1.getDisplayedVertex(),cell2.getDisplayedVertex(),
															cnx.getNumOrder());
            
            CoguiEdgeGraphCell edgeCell = new CoguiEdgeGraphCell(de);
            Map map = de.createEdgeCellAttributes( project, edgeCell);
            GraphConstants.setResize(map, true);
            nestedAttr.put(edgeCell, map);
            cells.add(edgeCell);
            cnxSet.connect(edgeCell, port1, port2);
            parentMap.addEntry(edgeCell, parentCell);                
        }
                
    }

    
    /**
     * Builds the context menu. Edge items come first and only when editable, then the colour
     * submenu for a focused vertex, then insertion items, vertex actions and general edit items.
     * "Edit root graph" is offered only when the graph is nested in a parent.
     */
    public JPopupMenu createPopupMenu(DisplayedVertex focused_object, NestedGraphVertex nested_graph,
		DisplayedEdge cnx, Point pt)
	{
		JPopupMenu menu = new JPopupMenu();
		 // The first level menu
		
		final DisplayedVertex current_object = focused_object;
		
		if (isEditable()) {
			
			// Order items exist only for concept-relation edges, and the submenu is added only
			// when items are returned; deletion is offered for any edge.
			if(cnx instanceof DisplayedCREdge) {
				JMenu changeOrderMenu = new JMenu("Change edge order");
				 JMenuItem items[] = this.createNumOrderMenuItems((DisplayedCREdge) cnx);
					 if(items != null) {
					 for(int i=0;i<items.length;i++) {
						 changeOrderMenu.add(items[i]);
					 }
					 
					 menu.add(changeOrderMenu);
				 }
			}
	    	if(cnx != null) {
                menu.add(new DeleteEdgeAction(project));
            }
		}
		
		if (isEditable() && (current_object != null) ) {
			
												
			JMenu categ = new JMenu("Select category");
			categ.setMnemonic('c');
			
			// Each category choice recolours the focused vertex's whole concept-relation component
			// through propagate, with a fresh visited set per click. The current category is shown
			// in bold.
			JMenuItem menuItem = categ.add(new AbstractAction("Hypothesis")
				{
					public void actionPerformed(ActionEvent e)
					{
						propagate(CgObject.HYPOTHESIS,current_object, new HashSet<DisplayedObject>()) ;
					}
				});
			if(current_object.getColor() == CgObject.HYPOTHESIS) menuItem.setFont(menuItem.getFont().deriveFont(Font.BOLD));
			menuItem = categ.add(new AbstractAction("Conclusion")
				{
					public void actionPerformed(ActionEvent e)
					{
						propagate(CgObject.CONCLUSION,current_object,new HashSet<DisplayedObject>()) ;
					}
				});
			if(current_object.getColor() == CgObject.CONCLUSION) menuItem.setFont(menuItem.getFont().deriveFont(Font.BOLD));
			
													
			TreeSet<Integer> sset = getJustificationSet() ;
			
			Iterator<Integer> it = sset.iterator() ;
			// One item per justification colour in use, in ascending order. Its icon colour is
			// picked by taking the number modulo the palette size, so numbers beyond the palette
			// reuse earlier colours.
			while(it.hasNext()) {
				final int jn = it.next().intValue() ;
				menuItem = categ.add(new AbstractAction("Justification "+(jn))
					{
						public void actionPerformed(ActionEvent e)
						{
							propagate(jn,focused_object,new HashSet<DisplayedObject>()) ;
						}
					});
				menuItem.setIcon(IconFactory.createIcon(DisplayedVertex.justifColor[jn%DisplayedVertex.justifColor.length], false, false));
				if(focused_object.getColor() == jn) menuItem.setFont(menuItem.getFont().deriveFont(Font.BOLD));
			}
			
			
			// The new justification number is the smallest positive integer not already used. For
			// example, with justifications {1, 2, 4} in use, 1 and 2 are skipped and 3 is chosen.
			int newJustifNumber = 1 ;
			
			while(sset.contains(newJustifNumber)) newJustifNumber++ ;
			
			
			final int nJustif = newJustifNumber ;
			
			menuItem = categ.add(new AbstractAction("New justification")
				{
					public void actionPerformed(ActionEvent e)
					{
						propagate(nJustif, focused_object,new HashSet<DisplayedObject>()) ;
					}
				});
			menuItem.setIcon(IconFactory.createIcon(DisplayedVertex.justifColor[nJustif%DisplayedVertex.justifColor.length], false, false));
			
			menu.add(categ);
			
			menu.addSeparator() ;
		}

		JMenuItem items[] = this.createInsertionMenuItems(project,pt);
		for(int i=0;i<items.length;i++) {
			menu.add(items[i]);
		}
		
		menu.addSeparator();
		
				
		if(current_object != null) {
					
			current_object.createActions( project, this, menu, pt);
					
		}
		menu.add(project.getMenuEdition(pt));
		
		if(this.isEditable()) {
            ArrayList<CGraph> patterns = null;
            if(current_object == null && this.getEditedGraph().getParent() != null) {
				patterns = project.getKnowledgeBase().getPatterns(this.getEditedGraph().getType()[0] );
            }
        }
		
		if(this.getEditedGraph().getParent() != null ) {
			menu.add(new AbstractAction("Edit root graph") {
				public void actionPerformed(ActionEvent e) {
				    project.getEditionHandler().zoomOutGraph(getEditedGraph(),true);
				}
			});		
		}
		
		return menu;
	}

	/**
	 * Shows the given model ids as new vertices and draws the model's concept-relation edges that
	 * touch them. Returns the vertices created.
	 */
	protected ArrayList<DisplayedVertex> insertNewVertices(Set<String> selection)
	{
		ArrayList<IEdge> edges_to_add = new ArrayList<IEdge>();
		Iterator<CREdge> it = getEditedGraph().iteratorEdge();
		while (it.hasNext()) {
			CREdge cnx = it.next();
									
			String source = cnx.getSource();
			String target = cnx.getTarget();
									
			if (source == null || target == null)
				continue;
						
			// Each endpoint is classified as being in the selection or already displayed, checked
			// before anything is inserted. An edge is kept only when both ends are new, or one end
			// is new and the other is already displayed. Edges between two already displayed
			// vertices, or with an end that is neither, are skipped.
			boolean sourceInNew = selection.contains(source);
			boolean targetInNew = selection.contains(target);
			boolean sourceInOld = getVertex(source) != null;
			boolean targetInOld = getVertex(target) != null;
			if (
            (sourceInNew && targetInNew) ||
            (sourceInNew && targetInOld) ||
            (sourceInOld && targetInNew)
            ) {
				edges_to_add.add(cnx);
			}
		}
				
		// Update and insert the new vertices
		
		HashMap<String , DisplayedVertex> vertices_to_add = new HashMap<String, DisplayedVertex>();
        // Placement starts at the centre of the component and moves each id 20 pixels right and 10
        // down. For example, the third id lands at (w/2+40, h/2+20). Ids that match neither a
        // concept nor a relation still advance the offset.
        int x_pos = ((int) getComponent().getSize().getWidth() )/2;
        int y_pos = ((int) getComponent().getSize().getHeight() )/2;
		for (String id: selection) {
            Concept c = getEditedGraph().getConcept(id);
            if(c!= null) {
                ConceptVertex cv = c.isLiteral() ? new LiteralVertex(c) : new ConceptVertex(c);
                updated(cv);
                cv.setPosition(x_pos,y_pos);
                vertices_to_add.put(cv.getId(), cv);
            } else {
                // An id is tried first as a concept and then as a relation; an id matching neither
                // gets no vertex.
                Relation r = getEditedGraph().getRelation(id);
                if(r != null) {
                    RelationVertex rv = new RelationVertex(r);
                    updated(rv);
                    rv.setPosition(x_pos,y_pos);
                    vertices_to_add.put(rv.getId(), rv);
                }
            }
            x_pos += 20;
            y_pos += 10;
		}

        // The list is built from a HashMap, so insertion order does not follow the selection
        // order.
        ArrayList<DisplayedVertex> newVertices = new ArrayList<DisplayedVertex>(vertices_to_add.values());
		insertVertices(newVertices);
				
		ArrayList<DisplayedEdge> de2add = new ArrayList<DisplayedEdge>();
		for (IEdge edge : edges_to_add) {
										
			// The lookups run after insertVertices, so endpoints that are in the selection now
			// resolve to the vertices just inserted.
			DisplayedVertex dv1 = getVertex(edge.getSource());
			DisplayedVertex dv2 = getVertex(edge.getTarget());
					
			if(edge instanceof CREdge) {
				de2add.add(new DisplayedCREdge(dv1, dv2, ((CREdge) edge).getNumOrder()));
			} else if(edge instanceof CorefEdge) {
				de2add.add(new CorefEdge(dv1, dv2));		
			}
			
		}
				
		// All edges are inserted in one call once every endpoint is displayed.
		insertEdges(de2add,null);
				
		return newVertices;
	}
	
}
