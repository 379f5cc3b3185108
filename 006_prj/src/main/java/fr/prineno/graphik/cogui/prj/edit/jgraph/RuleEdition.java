/*
 * Shows a rule as one graph editor, hypothesis and conclusion split by a line, with a script pane
 * beside it, and writes edits back into the rule. display() resets the four limit fields and calls
 * displayGraph, which builds cells for concepts, relations and their edges and records how far the
 * hypothesis reaches right and down and where the conclusion starts left and top. display() then
 * adds frontier and coreference edges, inserts everything in one call, and places the split from
 * those limits, shifting conclusion vertices past it when the two sides overlap. save() reads the
 * cells back, rebuilds the rule's hypothesis–conclusion couples from frontier edges, updates
 * coreferences and stores the script text.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CREdge;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.arrangement.IMoveValidator;
import fr.prineno.graphik.cogui.prj.edit.jgraph.factory.ConceptFactory;
import fr.prineno.graphik.cogui.prj.edit.jgraph.factory.ConceptRelationConnection;
import fr.prineno.graphik.cogui.prj.edit.jgraph.factory.CorefConnection;
import fr.prineno.graphik.cogui.prj.edit.jgraph.factory.FrontierConnection;
import fr.prineno.graphik.cogui.prj.edit.jgraph.factory.LiteralFactory;
import fr.prineno.graphik.cogui.prj.edit.jgraph.factory.RelationFactory;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.ConceptVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.CorefEdge;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedCREdge;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedEdge;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.FrontierEdge;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.LiteralVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.RelationVertex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JEditorPane;
import javax.swing.text.EditorKit;
import javax.swing.tree.MutableTreeNode;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.ParentMap;
import org.jgraph.graph.Port;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.text.CloneableEditorSupport;

public class RuleEdition extends CGraphEdition {
    /**
     * Holds the rule's script text; save copies it into the rule's script. Only the three-argument
     * constructor installs an editor kit on it.
     */
    protected final JEditorPane codeEditor = new JEditorPane();

    /**
     * Largest x over hypothesis vertices, including those reset to (0, 0); -1 while none has been
     * seen. Set by displayGraph, reset by display.
     */
    private int rightHypothesisLimit = -1;
    /**
     * Smallest x over conclusion vertices that had a stored position; -1 while none. Always set
     * together with topConclusionLimit.
     */
    private int leftConclusionLimit = -1;
    /**
     * Largest y over hypothesis vertices; set together with rightHypothesisLimit, so both are -1
     * or both are not.
     */
    private int bottomHypothesisLimit = -1;
    /**
     * Smallest y over positioned conclusion vertices; -1 while none.
     */
    private int topConclusionLimit = -1;

    /**
     * Conclusion vertices with no stored position: they set no limit and go past the split.
     */
    private ArrayList<DisplayedVertex> unplacedConclusion = new ArrayList<DisplayedVertex>();
    
	private DataObject dbo = null;
	


    /**
     * Delegates with partial set to false, then gives the script pane the editor kit registered
     * for text/x-beanshell.
     */
    public RuleEdition(ICoguiProject prj, FileObject container, Rule editedObject) {
        this(prj, container, editedObject, false);

        EditorKit kit = CloneableEditorSupport.getEditorKit("text/x-beanshell");
        System.out.println("kit=" + kit.getContentType());
        codeEditor.setEditorKit(kit);
    }

    /**
     * Installs no editor kit on codeEditor, so the script pane keeps its default kit.
     */
    public RuleEdition(ICoguiProject prj, FileObject container, Rule editedObject, boolean partial) {
        super(prj, container, editedObject, partial, true);
    }
        
	@Override
	protected void init() {
        this.addFactory(new ConceptFactory(this.getProject(), this));
        this.addFactory(new LiteralFactory(this.getProject(), this));
        this.addFactory(new RelationFactory(this.getProject(), this));

        // A concept-relation link is accepted only when the parent handler accepts it and both
        // ends lie on the same side, both hypothesis or both conclusion; links across the split
        // come only from the frontier and coreference handlers.
        this.addConnectionHandler(new ConceptRelationConnection(this.getProject()) {

            @Override
            public boolean acceptConnection(DisplayedVertex cog1, DisplayedVertex cog2) {
                return super.acceptConnection(cog1, cog2)
                        && cog1.isConclusion() == cog2.isConclusion();
            }
            
        });
        this.addConnectionHandler(new FrontierConnection(this.project));
        this.addConnectionHandler(new CorefConnection(this.project));
            
	}
	
	
    @Override
    public void save() {
        // Nothing is written when the editor is not dirty.
        if (!isDirty()) {
            return;
        }
        
        jgraph.updateSplitVertices();
        ArrayList<DisplayedEdge> otherEdges = new ArrayList<DisplayedEdge>();
        MutableTreeNode[] roots = jgraph.getTreeNodes();
        HashSet<String> edited_vertices = new HashSet<String>();

        // saveGraph fills otherEdges and edited_vertices, both read below; the fresh list passed
        // third is not kept.
        saveGraph(roots, (CGraph)editedObject, new ArrayList<DisplayedEdge>(), otherEdges, edited_vertices);

        // Ids from the removed history, passed to the coreference update so links to deleted
        // concepts can be dropped.
        ArrayList<String> removed = new ArrayList<String>();
        for (String s : getRemovedHistory(true).keySet()) {
        	removed.add(s);
        }
        ((Rule)editedObject).clearCouples();
        final ArrayList<IEdge> corefEdges = new ArrayList<IEdge>();
        
        for (final DisplayedEdge edge : otherEdges) {
            if (edge instanceof FrontierEdge) {
	            if (edge.getSource() instanceof ConceptVertex
	                    && edge.getTarget() instanceof ConceptVertex) {
	                    ConceptVertex c1 = (ConceptVertex) edge.getSource();
	                    ConceptVertex c2 = (ConceptVertex) edge.getTarget();
	                    // Whichever end is a conclusion vertex becomes the conclusion id. Example:
	                    // source "c" in the conclusion, target "h" in the hypothesis gives
	                    // addCouple("h", "c"); with neither end in the conclusion the source
	                    // counts as hypothesis.
	                    String idHypt = c1.isConclusion() ? c2.getId() : c1.getId();
	                    String idConc = c1.isConclusion() ? c1.getId() : c2.getId();
	                    ((Rule) editedObject).addCouple(idHypt, idConc);
	            }
            }
            if (edge instanceof CorefEdge) {
            	// Adapter that exposes only the ids of the edge ends, read from the displayed edge
            	// each time a getter is called; both ends are cast to ConceptVertex.
            	corefEdges.add(new IEdge() {
					@Override
					public String getSource() {
						return ((ConceptVertex)edge.getSource()).getId();
					}
					@Override
					public String getTarget() {
						return ((ConceptVertex)edge.getTarget()).getId();
					}
				});
            }
        }

        
        ((CGraph)editedObject).getCoreferences().update(edited_vertices, removed, corefEdges);
        
        // Runs after the graph and coreferences are written, over the whole edited graph.
        project.getVocabulary().resolveUndefTypes((CGraph)editedObject);
            
        ((Rule)editedObject).getScript().setText(codeEditor.getText());

        // Cleared only after graph, couples, coreferences and script are all stored.
        setDirty(false);
    }
        
	@Override
	public void edit(Set<String> selection, boolean showNeighbors) {
		display();
	}
    
    public JEditorPane getEditorPane() {
        return this.codeEditor;
    }
    
	@Override
	protected void display() {
        // Limits and the unplaced list are reset so values from an earlier display cannot affect
        // this split.
        rightHypothesisLimit = -1;
        leftConclusionLimit = -1;
        bottomHypothesisLimit = -1;
        topConclusionLimit = -1;
        unplacedConclusion.clear();
        // Filled by displayGraph: concepts in the frontier and concepts with coreferents, both
        // keyed by id, used below to draw the edges between them.
        Map<String, ConceptVertex> edited_frontier_concepts = new HashMap<String, ConceptVertex>();
        Map<String, ConceptVertex> edited_coref_concepts = new HashMap<String, ConceptVertex>();
        
        // Cells, attributes, connections and parents are gathered here and inserted by the single
        // insert call further down.
        ConnectionSet connectionSet = new ConnectionSet();
        AttributeMap nested = new AttributeMap();
        ParentMap parentMap = new ParentMap();
        List<DefaultGraphCell> cells = new ArrayList<DefaultGraphCell>();

        displayGraph((CGraph)editedObject, null, edited_coref_concepts, edited_frontier_concepts,
        		cells, nested, connectionSet, parentMap);
        
		// frontier and coreference edges

		ArrayList<CoguiEdgeGraphCell> edgeCellToAdd = new ArrayList<CoguiEdgeGraphCell>();
		// For each hypothesis frontier id the paired conclusion id is looked up; an edge is drawn
		// only when both vertices were displayed.
		Iterator<String> itHyptFrontier = ((Rule) editedObject).iteratorHypothesisFrontier();
		while (itHyptFrontier.hasNext()) {
			String idHypt = itHyptFrontier.next();
			String idConc = ((Rule) editedObject).getConclusionOf(idHypt);
			if (idConc != null && idHypt != null) {
				ConceptVertex cvHypt = edited_frontier_concepts.get(idHypt);
				ConceptVertex cvConc = edited_frontier_concepts.get(idConc);
				if(cvHypt!= null && cvConc!=null){
					FrontierEdge frontierEdge = new FrontierEdge(cvHypt, cvConc);
		            CoguiEdgeGraphCell edgeCell = new CoguiEdgeGraphCell(
		                    frontierEdge);
		            Object source = null;
		            Object target = null;
		            // Finds each end's port by scanning the cells for the identical vertex; an end
		            // that is not found stays null.
		            for (DefaultGraphCell cell : cells) {
		                if (cell instanceof CoguiGraphCell) {
		                	if(((CoguiGraphCell)cell).getDisplayedVertex()==cvHypt){
		                		source = jgraph.getPortForCell(cell);
	                		} else if(((CoguiGraphCell)cell).getDisplayedVertex()==cvConc){
	                			target = jgraph.getPortForCell(cell);
	                		}
		                }
		            }
				            Map map = frontierEdge.createEdgeCellAttributes(
				                    project, edgeCell);
				            GraphConstants.setResize(map, true);
				            nested.put(edgeCell, map);
				            edgeCellToAdd.add(edgeCell);
				            connectionSet.connect(edgeCell, source, target);
				}
			}
		}
			
		// Coreference edges follow the same pattern, drawn only between concepts that displayGraph
		// recorded as having coreferents.
		for (IEdge edge: getEditedGraph().getCoreferences().edgeSet()) {
			ConceptVertex cv1 = edited_coref_concepts.get(edge.getSource()); 
			ConceptVertex cv2 = edited_coref_concepts.get(edge.getTarget());
			if (cv1 != null && cv2 != null){
				CorefEdge corefEdge = new CorefEdge(cv1, cv2);
	            CoguiEdgeGraphCell edgeCell = new CoguiEdgeGraphCell(
	            		corefEdge);
	            Object source = null;
	            Object target = null;
	            for (DefaultGraphCell cell : cells) {
	                if (cell instanceof CoguiGraphCell) {
	                	if(((CoguiGraphCell)cell).getDisplayedVertex()==cv1){
	                		source = jgraph.getPortForCell(cell);
                		} else if(((CoguiGraphCell)cell).getDisplayedVertex()==cv2){
                			target = jgraph.getPortForCell(cell);
                		}
	                }
	            }
			            Map map = corefEdge.createEdgeCellAttributes(
			                    project, edgeCell);
			            GraphConstants.setResize(map, true);
			            nested.put(edgeCell, map);
			            edgeCellToAdd.add(edgeCell);
			            connectionSet.connect(edgeCell, source, target);
			}
		}
			
		cells.addAll(edgeCellToAdd);
		// One insert for all vertices and edges, so attributes, connections and parent entries
		// apply together.
		jgraph.getGraphLayoutCache().insert(cells.toArray(), nested, connectionSet, parentMap);
		
		// Cells whose vertex is a nested graph are collected and collapsed after insertion.
		List<Object> groups = new ArrayList<Object>();
		for (Object node : cells) {
            if (node instanceof CoguiGraphCell
                    && ((CoguiGraphCell)node).getDisplayedVertex().isNestedGraph()) {
                groups.add(node);
            }
        }
		jgraph.getGraphLayoutCache().collapse(groups.toArray()); 
		
        // set split

		int coord = -1;
		int orientation = -1;
        boolean move_conclusion = false;

		// Enters when the conclusion has a positioned vertex or the hypothesis is empty. Otherwise
		// only the hypothesis has vertices, possibly with conclusion vertices that are all
		// unplaced, and the split goes past the hypothesis.
		if ((topConclusionLimit >= 0 && leftConclusionLimit >= 0)|| (rightHypothesisLimit < 0 && bottomHypothesisLimit < 0)) {

			// Only the conclusion has positioned vertices, not both at 0. Example: top 100, left
			// 60 gives a split to top at 80; a result under 5 is raised to 5.
			if ((topConclusionLimit > 0 || leftConclusionLimit > 0) && !(rightHypothesisLimit >= 0 && bottomHypothesisLimit >= 0)) {
				if (topConclusionLimit > leftConclusionLimit) {
					// split to top
					coord = topConclusionLimit - 20;
					if (coord < 5) {
						coord = 5;
					}
					orientation = CoguiJGraph.TOP;
				} else {
					// split to left
					coord = leftConclusionLimit - 20;
					if (coord < 5) {
						coord = 5;
					}
					orientation = CoguiJGraph.RIGHT;
				}

			} else if (( topConclusionLimit >= 0 && leftConclusionLimit >= 0) || (rightHypothesisLimit >= 0 && bottomHypothesisLimit >= 0)) {

				orientation = -1;

				// Hypothesis reaches past the conclusion's start on both axes; the split goes on
				// the axis with the smaller overlap, and conclusion vertices will be moved past
				// it.
				if (rightHypothesisLimit >= leftConclusionLimit && bottomHypothesisLimit >= topConclusionLimit) {

					if (Math.abs(rightHypothesisLimit - leftConclusionLimit) <= Math.abs(bottomHypothesisLimit - topConclusionLimit)) {
						// vertical
						orientation = CoguiJGraph.RIGHT;
						coord = rightHypothesisLimit;
					} else {
						// horizontal
						orientation = CoguiJGraph.TOP;
						coord = bottomHypothesisLimit;
					}

					move_conclusion = true;
				} else if (rightHypothesisLimit < leftConclusionLimit && bottomHypothesisLimit < topConclusionLimit) {

					if ((leftConclusionLimit - rightHypothesisLimit) < (topConclusionLimit - bottomHypothesisLimit)) {
						// horizontal
						orientation = CoguiJGraph.TOP;
						coord = bottomHypothesisLimit;
					} else {
						// vertical
						orientation = CoguiJGraph.RIGHT;
						coord = rightHypothesisLimit;
					}

				} else {
					// Separated on one axis only, so that axis is used.
					if (rightHypothesisLimit < leftConclusionLimit) {
						orientation = CoguiJGraph.RIGHT;
						coord = rightHypothesisLimit;
					} else if (bottomHypothesisLimit < topConclusionLimit) {
						orientation = CoguiJGraph.TOP;
						coord = bottomHypothesisLimit;
					}
				}

				// Moves the split by half the distance between the two limits, then raises it to
				// at least 20 before the conclusion edge. Example: right 300, left 250 gives 300 +
				// 25 = 325; right 200, left 400 gives 300, raised to 380.
				if (orientation == CoguiJGraph.RIGHT) {
					coord += (Math.abs(rightHypothesisLimit - leftConclusionLimit) / 2);
					if (coord < leftConclusionLimit - 20) {
						coord = leftConclusionLimit - 20;
					}
				} else {
					coord += (Math.abs(bottomHypothesisLimit - topConclusionLimit) / 2);
					if (coord < topConclusionLimit - 20) {
						coord = topConclusionLimit - 20;
					}

				}
			} else {

				// No positioned vertex on either side: vertical split at -1.
				coord = -1;
				orientation = CoguiJGraph.RIGHT;
			}

			
		} else {// Conclusion is Empty
			// Example: right 300, bottom 200 gives a split to top at 250; right 100, bottom 200
			// gives a vertical split at 180.
			if (rightHypothesisLimit > bottomHypothesisLimit) {
				// split to top
				coord = bottomHypothesisLimit + 50;
				orientation = CoguiJGraph.TOP;
			} else {
				// split to left
				coord = rightHypothesisLimit + 80;
				orientation = CoguiJGraph.RIGHT;
			}
		}

        // TOP is a horizontal split and RIGHT a vertical one, matching the comments above.
        jgraph.setSplitOn(orientation, coord);

        // Conclusion vertices with no position, at (0, 0), go 10 past the split.
        if (orientation == CoguiJGraph.RIGHT) {
            move(unplacedConclusion, coord + 10, 0);
        } else {
            move(unplacedConclusion, 0, coord + 10);
        }
        
        // Set only when the two sides overlapped on both axes.
        if (move_conclusion) {
            // conclusion can move
            ArrayList<DisplayedVertex> conclusion_vertices = new ArrayList<DisplayedVertex>();
            for (DefaultGraphCell cell : cells) {
                if (cell instanceof CoguiGraphCell) {
                    DisplayedVertex dv = ((CoguiGraphCell)cell).getDisplayedVertex();
                    if (dv.isConclusion()) {
                        conclusion_vertices.add(dv);
                    }
                }
            }

            if (orientation == CoguiJGraph.RIGHT) {
                // Shifts conclusion vertices so the leftmost lands 10 past the split. Example:
                // split 325, left 250 moves them by 85, so that edge lands at 335.
                move(conclusion_vertices, coord - leftConclusionLimit + 10, 0);
            } else {
                move(conclusion_vertices, 0, coord - topConclusionLimit + 10);
            }
        }
    }
	

    /**
     * Builds cells for the concepts, relations and concept-relation edges of graph, each given
     * parentCell as parent (null at top level), and widens the limit fields; graph is cast to Rule
     * for frontier checks.
     */
    protected void displayGraph(CGraph graph, CoguiGraphCell parentCell, 
            Map<String, ConceptVertex> edited_coref_concepts,
            Map<String, ConceptVertex> edited_frontier_concepts,
            List cells, AttributeMap nestedAttr, ConnectionSet cnxSet, ParentMap parentMap)  {
        // new concept vertex
        Hashtable<String, CoguiGraphCell> newCells = new Hashtable<String, CoguiGraphCell>();
        for (Concept concept : graph.getConcepts()) {
            ConceptVertex cv = concept.isLiteral()?
                    new LiteralVertex(concept) : 
                    new ConceptVertex(concept);
            CoguiGraphCell cvertex = new CoguiGraphCell(cv);
            newCells.put(concept.getId(), cvertex);

            // One port per cell; edges later reach it through getPortForCell.
            cvertex.add(new DefaultPort());


            // A missing or negative position is reset to (0, 0). Such conclusion vertices go to
            // the unplaced list and set no limit, while such hypothesis vertices still count at 0.
            if (cv.getPosition() == null || cv.getX() < 0 || cv.getY() < 0) {
                cv.setPosition(0, 0);
                if (cv.isConclusion()) {
                    unplacedConclusion.add(cv);
                }
            }

            // Conclusion limits keep minima, hypothesis limits maxima, measured on the vertex
            // position. Example: conclusion vertices at (400, 50) and (350, 120) give left 350 and
            // top 50.
            if (cv.isConclusion() && !unplacedConclusion.contains(cv)) {

                if (topConclusionLimit < 0 || topConclusionLimit > cv.getY()) {
                    topConclusionLimit = cv.getY();
                }
                if (leftConclusionLimit < 0 || leftConclusionLimit > cv.getX()) {
                    leftConclusionLimit = cv.getX();
                }
            } else if (!cv.isConclusion()) {
                if (bottomHypothesisLimit < 0 || bottomHypothesisLimit < cv.getY()) {
                    bottomHypothesisLimit = cv.getY();
                }
                if (rightHypothesisLimit < 0 || rightHypothesisLimit < cv.getX()) {
                    rightHypothesisLimit = cv.getX();
                }
            }

            // A conclusion vertex with a hypothesis partner, or a hypothesis vertex with a
            // conclusion partner, is in the frontier.
            if ((cv.isConclusion() && ((Rule) graph).getHypothesisOf(cv.getId()) != null)
                    || (!cv.isConclusion() && ((Rule) graph).getConclusionOf(cv.getId()) != null)) {
                // edited vertex (cv) is in the frontier
                edited_frontier_concepts.put(cv.getId(), cv);
            }


            String[] coreferents = graph.getCoreferents(concept.getId());

            // Only concepts with at least one coreferent are recorded.
            if (coreferents.length > 0) {
                edited_coref_concepts.put(cv.getId(), cv);
            }
            
            updated(cv);
            cells.add(cvertex);

            Map map = cv.createCellAttributes(project, cvertex);
            setVertexPosition(map, cv.getX(), cv.getY());
            nestedAttr.put(cvertex, map);
            parentMap.addEntry(cvertex, parentCell);
        }

        // Relations get the same position and limit handling as concepts but are never recorded
        // for frontier or coreference edges.
        for (Relation relation : graph.getRelations()) {
            RelationVertex rv = new RelationVertex(relation);
            CoguiGraphCell rvertex = new CoguiGraphCell(rv);
            newCells.put(relation.getId(), rvertex);
            
            rvertex.add(new DefaultPort());

            if (rv.getPosition() == null || rv.getX() < 0 || rv.getY() < 0) {
                rv.setPosition(0, 0);
                if (rv.isConclusion()) {
                    unplacedConclusion.add(rv);
                }
            }

            if (rv.isConclusion() && !unplacedConclusion.contains(rv)) {

                if (topConclusionLimit < 0 || topConclusionLimit > rv.getY()) {
                    topConclusionLimit = rv.getY();
                }
                if (leftConclusionLimit < 0 || leftConclusionLimit > rv.getX()) {
                    leftConclusionLimit = rv.getX();
                }
            } else if (!rv.isConclusion()) {
                if (bottomHypothesisLimit < 0 || bottomHypothesisLimit < rv.getY()) {
                    bottomHypothesisLimit = rv.getY();
                }
                if (rightHypothesisLimit < 0 || rightHypothesisLimit < rv.getX()) {
                    rightHypothesisLimit = rv.getX();
                }
            }
            updated(rv);
            cells.add(rvertex);
            Map map = rv.createCellAttributes(project, rvertex);
            setVertexPosition(map, rv.getX(), rv.getY());
            nestedAttr.put(rvertex, map);
            parentMap.addEntry(rvertex, parentCell);
        }

        Iterator<CREdge> i = graph.iteratorEdge();
        while (i.hasNext()) {
            CREdge cnx = i.next();
            // Both ends must be among the cells built in this call, since the port is fetched from
            // the looked-up cell.
            CoguiGraphCell cell1 = newCells.get(cnx.getSource());
            CoguiGraphCell cell2 = newCells.get(cnx.getTarget());
            
            Port port1 = jgraph.getPortForCell(cell1);
            Port port2 = jgraph.getPortForCell(cell2);
            
            DisplayedCREdge de = new DisplayedCREdge(
                    cell1.getDisplayedVertex(),
                    cell2.getDisplayedVertex(),
                            cnx.getNumOrder());
            CoguiEdgeGraphCell edgeCell = new CoguiEdgeGraphCell(de);
            Map map = de.createEdgeCellAttributes(project, edgeCell);
            GraphConstants.setResize(map, true);
            nestedAttr.put(edgeCell, map);
            cells.add(edgeCell);

            cnxSet.connect(edgeCell, port1, port2);
            parentMap.addEntry(edgeCell, parentCell);
        }
    }


	@Override
	public IMoveValidator getMoveValidator() {
		// Every move is accepted, so vertices may be dragged across the split; save then reads
		// their sides back after updateSplitVertices.
		return new IMoveValidator() {
            @Override
            public boolean canMove(CoguiGraphCell cell, double dx, double dy) {
                return true;
            }
        };
	}
}
