/*
 * Edits a rule as a single graph whose vertices are each flagged as hypothesis or conclusion, with
 * a script text area beside it. display builds jgraph cells through the recursive displayGraph,
 * which also records the extreme positions of placed hypothesis and conclusion vertices. display
 * then adds frontier and coreference edges, inserts everything in one call, and picks a split
 * orientation and coordinate from those extremes. It also shifts conclusion vertices past the
 * split where needed. save writes the jgraph tree back into the Rule, rebuilds its
 * hypothesis–conclusion couples from frontier edges and its coreferences from coref edges, and
 * copies the script text.
 */
package fr.prineno.graphik.cogui.edit.edition;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CREdge;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.GraphSet;
import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogui.edit.arrangement.IMoveValidator;
import fr.prineno.graphik.cogui.edit.edition.factory.ConceptFactory;
import fr.prineno.graphik.cogui.edit.edition.factory.ConceptRelationConnection;
import fr.prineno.graphik.cogui.edit.edition.factory.CorefConnection;
import fr.prineno.graphik.cogui.edit.edition.factory.FrontierConnection;
import fr.prineno.graphik.cogui.edit.edition.factory.LiteralFactory;
import fr.prineno.graphik.cogui.edit.edition.factory.NestedGraphFactory;
import fr.prineno.graphik.cogui.edit.edition.factory.RelationFactory;
import fr.prineno.graphik.cogui.edit.edition.gobject.ConceptVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.CorefEdge;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedCREdge;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedEdge;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.FrontierEdge;
import fr.prineno.graphik.cogui.edit.edition.gobject.LiteralVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.NestedGraphVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.RelationVertex;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.TextEditorHelper;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;
import javax.swing.tree.MutableTreeNode;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.ParentMap;
import org.jgraph.graph.Port;

public class RuleEdition extends CGraphEdition {

	/**
	 * Script editor; it stays null when the object is built through the four-argument constructor
	 * alone, which is why save and displayScript test it before use.
	 */
	protected JTextComponent codeEditor;
	/**
	 * Panel holding the decorated script editor, handed out by getEditorContainer; it is null
	 * under the same condition as codeEditor.
	 */
	JPanel scriptPanel;
	
	/**
	 * limit of the hypothesis right side
	 */
	private int rightHypothesisLimit = -1;
	
	/**
	 * limit of the conclusion left side
	 */
	private int leftConclusionLimit = -1;

	/**
	 * limit of the hypothesis bottom side
	 */
	private int bottomHypothesisLimit = -1;
	
	
	/**
	 * limit of the conclusion top side
	 */
	private int topConclusionLimit = -1;

	/**
	 * conclusion vertices with no stored position: they set no limit and go past the split
	 */
	private ArrayList<DisplayedVertex> unplacedConclusion = new ArrayList<DisplayedVertex>();

	/**
	 * Chains to the four-argument constructor with partial false, then builds the
	 * syntax-highlighting script area inside scriptPanel. Any insert, removal or attribute change
	 * in its document marks the edition dirty, so save, which returns early when not dirty, also
	 * picks up script-only edits.
	 */
	public RuleEdition(ICoguiProject prj, GraphSet container, Rule editedObject) {
		this(prj, container, editedObject, false);
		
		scriptPanel = new JPanel(new BorderLayout());
		RSyntaxTextArea textArea = new RSyntaxTextArea();
		TextEditorHelper.decorateEditor(textArea, scriptPanel);
		codeEditor = textArea;

		codeEditor.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				setDirty(true);
			}

			public void removeUpdate(DocumentEvent e) {
				setDirty(true);
			}

			public void changedUpdate(DocumentEvent e) {
				setDirty(true);
			}
		});
	}
	
	/**
	 * Passes the project, container, rule and partial flag to CGraphEdition together with true; no
	 * script editor is created on this path.
	 */
	public RuleEdition(ICoguiProject prj, GraphSet container, Rule editedObject, boolean partial) {
		super(prj, container, editedObject, partial, true);
	}


	/**
	 * Registers factories for concepts, literals, relations and nested graphs, then connection
	 * handlers for concept–relation, frontier and coreference edges.
	 */
	@Override
	protected void init() {
		this.addFactory(new ConceptFactory(getProject()));
		this.addFactory(new LiteralFactory(getProject()));
		this.addFactory(new RelationFactory(getProject()));
		this.addFactory(new NestedGraphFactory(getProject()));

		this.addConnectionHandler(new ConceptRelationConnection(getProject()) {

			@Override
			public boolean acceptConnection(DisplayedVertex cog1, DisplayedVertex cog2) {
				// A concept–relation link is accepted only when the base handler accepts it and
				// both ends are on the same side of the rule; a hypothesis concept and a
				// conclusion relation, for example, are refused.
				if(super.acceptConnection(cog1, cog2)) {
					if(cog1.isConclusion() == cog2.isConclusion())
						return true;
				}
				return false;
			}
		});
		this.addConnectionHandler(new FrontierConnection(project));
		this.addConnectionHandler(new CorefConnection(project));

	}
	
	/**
	 * Does nothing unless dirty; otherwise writes cells back into the rule, rebuilds couples and
	 * coreferences, stores the script text, and clears the dirty flag last.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void save() throws Exception {
		if(!isDirty())
			return;
		
		jgraph.updateSplitVertices();
		
		ArrayList<DisplayedEdge> otherEdges = new ArrayList<DisplayedEdge>();
		MutableTreeNode[] roots = jgraph.getTreeNodes();
		HashSet<String> edited_vertices = new HashSet<String>();
		// The first edge list is discarded after the call; otherEdges and edited_vertices are
		// filled by saveGraph and read below for couples and coreferences.
		saveGraph(roots, (CGraph) editedObject, new ArrayList<DisplayedEdge>(), otherEdges, edited_vertices);
		
		// Ids from the removal history are copied into a list that is passed to the coreference
		// update together with the edited ids.
		ArrayList<String> removed = new ArrayList<String>();
		for(String s : getRemovedHistory(true).keySet())
			removed.add(s);
		((Rule) editedObject).clearCouples();
		
		// The rule's couples have just been cleared, so they are rebuilt entirely from the
		// frontier edges now in the jgraph, and a frontier edge deleted on screen no longer
		// appears in the rule.
		ArrayList<IEdge> corefEdges = new ArrayList<IEdge>();
		
		for(final DisplayedEdge edge : otherEdges)
		{
			if(edge instanceof FrontierEdge)
			{
				// Frontier edges whose ends are not both concept vertices are skipped.
				if(!(edge.getSource() instanceof ConceptVertex) || !(edge.getTarget() instanceof ConceptVertex))
					continue;
				
				ConceptVertex c1 = (ConceptVertex) edge.getSource();
				ConceptVertex c2 = (ConceptVertex) edge.getTarget();
				
				// The end flagged as conclusion gives idConc and the other end gives idHypt,
				// whatever the drawing direction. If neither end is a conclusion, c1 gives idHypt
				// and c2 gives idConc; if both are, c1 gives idConc.
				String idHypt = c1.isConclusion()? c2.getId() : c1.getId();
				String idConc = c1.isConclusion()? c1.getId() : c2.getId();
				((Rule) editedObject).addCouple(idHypt, idConc);
			}
			if(edge instanceof CorefEdge) {
				// This IEdge reads the vertex ids each time it is asked, rather than storing them,
				// and casts both ends to ConceptVertex.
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

		((CGraph) editedObject).getCoreferences().update(edited_vertices, removed, corefEdges);
	
		// Undefined types left in the written rule are resolved against the project vocabulary.
		this.project.getVocabulary().resolveUndefTypes((CGraph) editedObject);
		
		if(codeEditor != null)
			((Rule) editedObject).getScript().setText(codeEditor.getText());

		setDirty(false);
	}

	/**
	 * Selection and showNeighbors are ignored: the whole rule is redrawn and the script reloaded.
	 */
	@Override
	public void edit(Set<String> selection, boolean showNeighbors) {
		display();
		displayScript();
	}
	
	protected void displayScript() {
		if(codeEditor == null)
			return;
		// setText fires the document listener, which would set the dirty flag; the earlier value
		// is restored so that loading the script alone changes nothing.
		boolean wasDirty = isDirty();
		codeEditor.setText(((Rule) editedObject).getScript().getText());
		setDirty(wasDirty);
	}

	// ===========================================================================================
	//
	// TAB PANELS
	//
	// ===========================================================================================

	public JComponent getEditorContainer() {
		return scriptPanel;
	}

	public JTextComponent getEditorPane() {
		return codeEditor;
	}
	
	// ===========================================================================================
	//
	// DISPLAY OF THE RULE
	//
	// ===========================================================================================

	@SuppressWarnings("unchecked")
	protected void display() {

		// displayGraph fills these maps with id-to-vertex entries for concepts in a frontier
		// couple or with coreferents; the edges built below only link vertices found in them.
		Map<String, ConceptVertex> edited_frontier_concepts = new HashMap<String, ConceptVertex>();
		Map<String, ConceptVertex> edited_coref_concepts = new HashMap<String, ConceptVertex>();

		// All vertices, edges, attributes, connections and parent links are collected here and
		// inserted in one call further down.
		ConnectionSet connectionSet = new ConnectionSet();
		AttributeMap nested = new AttributeMap();
		ParentMap parentMap = new ParentMap();
				
		List<DefaultGraphCell> cells = new ArrayList<DefaultGraphCell>();
		displayGraph((CGraph)editedObject, null, edited_coref_concepts, edited_frontier_concepts, cells, nested, connectionSet, parentMap);

		ArrayList<CoguiEdgeGraphCell> edgeCellToAdd = new ArrayList<CoguiEdgeGraphCell>();
		
		// For each hypothesis id in a couple, a frontier edge is drawn to its conclusion when both
		// ids map to displayed vertices.
		Iterator<String> itHyptFrontier = ((Rule)editedObject).iteratorHypothesisFrontier();
		while(itHyptFrontier.hasNext()){
			String idHypt = itHyptFrontier.next();
			String idConc = ((Rule)editedObject).getConclusionOf(idHypt);
					
			if(idConc != null && idHypt != null)
			{
				ConceptVertex cvHypt = edited_frontier_concepts.get(idHypt);
				ConceptVertex cvConc = edited_frontier_concepts.get(idConc);
				
				if(cvHypt != null && cvConc != null){
						
					FrontierEdge frontierEdge =  new FrontierEdge(cvHypt, cvConc);
					CoguiEdgeGraphCell edgeCell = new CoguiEdgeGraphCell(frontierEdge);
					
					Object source = null;
					Object target = null;
					// Ports are found by scanning the cells for the same vertex object (compared
					// by identity); source and target stay null until their cells have been
					// passed.
					for (DefaultGraphCell cell : cells) {
						if (cell instanceof CoguiGraphCell) {
							if (((CoguiGraphCell) cell).getDisplayedVertex() == cvHypt) {
								source = jgraph.getPortForCell(cell);
							} else if (((CoguiGraphCell) cell).getDisplayedVertex() == cvConc) {
								target = jgraph.getPortForCell(cell);
							}
							
							Map map = frontierEdge.createEdgeCellAttributes(project, edgeCell);
							GraphConstants.setResize(map, true);
							nested.put(edgeCell, map);
	
							edgeCellToAdd.add(edgeCell);
							connectionSet.connect(edgeCell, source, target);
						}
					}
				}
			}
		}
		
		// Coreference edges follow the same pattern, using the coreference map and the graph's
		// coreference edge set.
		for(IEdge edge : getEditedGraph().getCoreferences().edgeSet()) {
		
			ConceptVertex cv1 = edited_coref_concepts.get(edge.getSource());
			ConceptVertex cv2 = edited_coref_concepts.get(edge.getTarget());
		
			if(cv1 != null && cv2 != null){
				
				CorefEdge corefEdge =  new CorefEdge(cv1, cv2);
				CoguiEdgeGraphCell edgeCell = new CoguiEdgeGraphCell(corefEdge);
				
				Object source = null;
				Object target = null;
				for (DefaultGraphCell cell : cells) {
					if (cell instanceof CoguiGraphCell) {
						if (((CoguiGraphCell) cell).getDisplayedVertex() == cv1) {
							source = jgraph.getPortForCell(cell);
						} else if (((CoguiGraphCell) cell).getDisplayedVertex() == cv2) {
							target = jgraph.getPortForCell(cell);
						}
						
						Map map = corefEdge.createEdgeCellAttributes(project, edgeCell);
						GraphConstants.setResize(map, true);
						nested.put(edgeCell, map);

						edgeCellToAdd.add(edgeCell);
						connectionSet.connect(edgeCell, source, target);
					}
				}
			}
		}
		// Edge cells go after the vertex cells so a single insert carries vertices, edges,
		// attributes, connections and parents together.
		// an edge cell was listed once per vertex cell met while its ports were looked for
		cells.addAll(new LinkedHashSet<CoguiEdgeGraphCell>(edgeCellToAdd));

		jgraph.getGraphLayoutCache().insert(cells.toArray(), nested, connectionSet, parentMap);

		// Cells of nested-graph vertices are gathered after insertion so that they can be
		// collapsed in one call.
		List groups = new ArrayList();
		for (Object node : cells) {
			if (node instanceof CoguiGraphCell
					&& ((CoguiGraphCell) node).getDisplayedVertex().isNestedGraph())
				groups.add(node);
		}

		jgraph.getGraphLayoutCache().collapse(groups.toArray());
		 
		// move_conclusion becomes true only when placed conclusion vertices overlap the hypothesis
		// area; coord and orientation end up as the split passed to setSplitOn.
		boolean move_conclusion = false;
		int coord = -1;

		int orientation = -1;
		
		// Taken when the conclusion has both limits set, or the hypothesis has neither. Otherwise
		// only hypothesis limits exist, and the last two branches place the split from them.
		if( (topConclusionLimit >= 0 && leftConclusionLimit >= 0) ||
			(rightHypothesisLimit < 0 && bottomHypothesisLimit < 0)
		) {
			
			// Entered when both sides have limits, or when no conclusion limit is above zero.
			// Otherwise only conclusion limits exist, and the split goes 20 before the
			// conclusion's top or left edge, whichever is larger, with a minimum of 5.
			if( (topConclusionLimit <= 0 && leftConclusionLimit <= 0) ||
				(rightHypothesisLimit >= 0 && bottomHypothesisLimit >= 0)
			) {
			
				// check the closest position to move conclusion to.
				if( (topConclusionLimit >= 0 && leftConclusionLimit >= 0) ||
					(rightHypothesisLimit >= 0 && bottomHypothesisLimit >= 0)
				)
				{
					
					orientation = -1;
					
					// conclusion overlaps the hypothesis: it has to be moved.
					if(rightHypothesisLimit >= leftConclusionLimit && bottomHypothesisLimit >= topConclusionLimit) {
						if(Math.abs(rightHypothesisLimit - leftConclusionLimit) <= Math.abs(bottomHypothesisLimit - topConclusionLimit)) {
							orientation = JSplitPane.HORIZONTAL_SPLIT;
							coord = rightHypothesisLimit;
						}
						else {
							orientation = JSplitPane.VERTICAL_SPLIT;
							coord = bottomHypothesisLimit;
						}
						move_conclusion = true;
					}
					else {
					
						// check position horizontal or vertical
						if(rightHypothesisLimit < leftConclusionLimit && bottomHypothesisLimit < topConclusionLimit) {
							if(leftConclusionLimit-rightHypothesisLimit < topConclusionLimit-bottomHypothesisLimit) {
								orientation = JSplitPane.VERTICAL_SPLIT;
								coord = bottomHypothesisLimit;
							}
							else {
								orientation = JSplitPane.HORIZONTAL_SPLIT;
								coord = rightHypothesisLimit;
							}
						}
						else if(rightHypothesisLimit < leftConclusionLimit) {
							orientation = JSplitPane.HORIZONTAL_SPLIT;
							coord = rightHypothesisLimit;
						}
						else if(bottomHypothesisLimit < topConclusionLimit) {
							orientation = JSplitPane.VERTICAL_SPLIT;
							coord = bottomHypothesisLimit;
						}
					}
					// The split moves half the gap or overlap past the hypothesis edge, but is
					// raised to at least 20 before the conclusion edge. For example, right 200 and
					// left 300 give 200 + 50 = 250, which is raised to 280; the overlap example
					// gives 400 + 25 = 425.
					if(orientation == JSplitPane.HORIZONTAL_SPLIT){
						coord += Math.abs(rightHypothesisLimit - leftConclusionLimit) / 2;
						if(coord < leftConclusionLimit - 20)
							coord = leftConclusionLimit - 20;
					}
					else {
						coord += Math.abs(bottomHypothesisLimit - topConclusionLimit) / 2;
						if(coord < topConclusionLimit - 20)
							coord = topConclusionLimit - 20;
					}
				}
				// limits not defined.
				else {
					coord = -1;
					orientation = JSplitPane.HORIZONTAL_SPLIT;
				}
			}
			else if(topConclusionLimit > leftConclusionLimit) {
				coord = topConclusionLimit - 20;
				if(coord < 5)
					coord = 5;
				orientation = JSplitPane.VERTICAL_SPLIT;
			}
			else {
				coord = leftConclusionLimit - 20;
				if(coord < 5)
					coord = 5;
				orientation = JSplitPane.HORIZONTAL_SPLIT;
			}
		}
		// no conclusion, just define plausible position for the slider.
		else if(rightHypothesisLimit > bottomHypothesisLimit) {
					coord = bottomHypothesisLimit + 50;
						orientation = JSplitPane.VERTICAL_SPLIT;
		}
		else {
			coord = rightHypothesisLimit + 80;
			orientation = JSplitPane.HORIZONTAL_SPLIT;
		}

		jgraph.setSplitOn(orientation, coord);

		// Conclusion vertices with no position, at (0, 0), go 10 past the split.
		if(orientation == JSplitPane.HORIZONTAL_SPLIT)
			move(unplacedConclusion, coord + 10, 0);
		else
			move(unplacedConclusion, 0, coord + 10);

		// Overlapping conclusion vertices are shifted along the split axis so that their near edge
		// lands 10 past coord; with the overlap example, (425 - 350) + 10 = 85.
		if(move_conclusion) {
			ArrayList<DisplayedVertex> conclusion_vertices = new ArrayList<DisplayedVertex>();
			// All conclusion vertices are collected, including those inside nested graphs, since
			// cells holds every level.
			for(DefaultGraphCell cell: cells) {
				if (cell instanceof CoguiGraphCell)   {
					DisplayedVertex dv = ((CoguiGraphCell)cell).getDisplayedVertex();
					if(dv.isConclusion())
						conclusion_vertices.add(dv);
				}
			}
			if(orientation == JSplitPane.HORIZONTAL_SPLIT) {
				move(conclusion_vertices, (coord - leftConclusionLimit)+10, 0);
			}
			else {
				move(conclusion_vertices, 0, (coord - topConclusionLimit)+10);
			}
		}
	}
	
	/**
	 * Recursively turns a graph into cells, each concept and relation getting one cell with one
	 * port, and links every cell to parentCell, which is null for the top graph. Nested graphs of
	 * a concept become child cells whose contents are displayed under them. Along the way it
	 * resets invalid positions, widens the split limits, and fills the frontier and coreference
	 * maps.
	 */
	protected void displayGraph(CGraph graph, CoguiGraphCell parentCell, Map<String, ConceptVertex> edited_coref_concepts, 
			Map<String, ConceptVertex> edited_frontier_concepts, List cells, AttributeMap nestedAttr, ConnectionSet cnxSet, ParentMap parentMap) {

			// Cells of this level by model id, used only to find the ends of this graph's
			// concept–relation edges.
			Hashtable<String, CoguiGraphCell> newCells = new Hashtable<String, CoguiGraphCell>();
	
			for (Concept concept : graph.getConcepts()) {
				ConceptVertex cv = concept.isLiteral()? 
						new LiteralVertex(concept) : 
							new ConceptVertex(concept);
				
				CoguiGraphCell cvertex = new CoguiGraphCell(cv);			
				newCells.put(concept.getId(), cvertex);
				
				cvertex.add(new DefaultPort());
				
				// A missing or negative coordinate puts the vertex at (0, 0); such conclusion
				// vertices go to unplacedConclusion and are kept out of the limits so that display
				// can move them past the split.
				if (cv.getPosition() == null || cv.getX() < 0 || cv.getY() < 0) {
					cv.setPosition(0, 0);
					if(cv.isConclusion())
						unplacedConclusion.add(cv);
				}
			
				// Conclusion limits keep the smallest y and x seen, and hypothesis limits keep the
				// largest; -1 means unset, so the first vertex seen sets them. Each axis is
				// tracked separately, so top and left can come from different vertices.
				if(cv.isConclusion() && !unplacedConclusion.contains(cv)) {
					if(topConclusionLimit < 0 || topConclusionLimit > cv.getY())
						topConclusionLimit = cv.getY();
					if(leftConclusionLimit < 0 || leftConclusionLimit > cv.getX())
						leftConclusionLimit = cv.getX();
				}
				else if(!cv.isConclusion()) {
					if(bottomHypothesisLimit < 0 || bottomHypothesisLimit < cv.getY())
						bottomHypothesisLimit = cv.getY();
					if(rightHypothesisLimit < 0 || rightHypothesisLimit < cv.getX())
						rightHypothesisLimit = cv.getX();
				}
				
				// concept of edited graph for which frontier edge can be defined
				if(graph instanceof Rule && ((cv.isConclusion() && ((Rule) graph).getHypothesisOf(cv.getId()) != null) || 
					(!cv.isConclusion() && ((Rule) graph).getConclusionOf(cv.getId()) != null))
				) {
					edited_frontier_concepts.put(cv.getId(), cv);
				}
				
				String ents[] = graph.getCoreferents(concept.getId());
				if(ents.length > 0) {
					edited_coref_concepts.put(cv.getId(), cv);
				}
				
				
				Iterator<CGraph> ing = concept.iteratorNestedGraphs();
				// isContainer is read before the loop consumes the iterator.
				boolean isContainer = ing.hasNext();
				while (ing.hasNext()) {
		
					CGraph ng = ing.next();
		
					NestedGraphVertex ngv = new NestedGraphVertex(ng);
					CoguiGraphCell ngvertex = new CoguiGraphCell(ngv);
					
					updated(ngv);
					
					ngvertex.add(new DefaultPort());
		
					cells.add(ngvertex);
					Map map = ngv.createCellAttributes(project, ngvertex);
					
					// Each nested-graph cell starts at its owner concept's position and is
					// parented to the concept cell, whose nested contents are then displayed with
					// this cell as parent.
					setVertexPosition(map, cv.getX(), cv.getY());
					
					nestedAttr.put(ngvertex, map);
					parentMap.addEntry(ngvertex, cvertex);
		
					displayGraph(ng, ngvertex, edited_coref_concepts, edited_frontier_concepts, 
							cells, nestedAttr, cnxSet, parentMap);
					
				}
				
				updated(cv);
				
				if(isContainer)
					cv.setContainer(true);
	
				// The concept cell is added after the cells of its nested graphs.
				cells.add(cvertex);
				Map map = cv.createCellAttributes(project, cvertex);
				
				setVertexPosition(map, cv.getX(), cv.getY());
				
				nestedAttr.put(cvertex, map);
				parentMap.addEntry(cvertex, parentCell);
			}
	
			// Relations follow the same position and limit rules as concepts, but have no nested
			// graphs and never enter the frontier or coreference maps.
			for (Relation relation : graph.getRelations()) {
	
				RelationVertex rv = new  RelationVertex(relation);
				CoguiGraphCell rvertex = new CoguiGraphCell(rv);
				
				newCells.put(relation.getId(), rvertex);
	
				rvertex.add(new DefaultPort());
				
				if (rv.getPosition() == null || rv.getX() < 0 || rv.getY() < 0) {
					rv.setPosition(0, 0);
					if(rv.isConclusion())
						unplacedConclusion.add(rv);
				}
				
				if(rv.isConclusion() && !unplacedConclusion.contains(rv)) {
					if(topConclusionLimit < 0 || topConclusionLimit > rv.getY())
						topConclusionLimit = rv.getY();
					if(leftConclusionLimit < 0 || leftConclusionLimit > rv.getX())
						leftConclusionLimit = rv.getX();
				}
				else if(!rv.isConclusion()) {
					if(bottomHypothesisLimit < 0 || bottomHypothesisLimit < rv.getY())
						bottomHypothesisLimit = rv.getY();
					if(rightHypothesisLimit < 0 || rightHypothesisLimit < rv.getX())
						rightHypothesisLimit = rv.getX();
				}
				
				updated(rv);
				
				cells.add(rvertex);
				Map map = rv.createCellAttributes(project, rvertex);
			
				setVertexPosition(map, rv.getX(), rv.getY());
				
				nestedAttr.put(rvertex, map);
				parentMap.addEntry(rvertex, parentCell);
			}
		
			// Display Edges
			Iterator<CREdge> i = graph.iteratorEdge();
			while (i.hasNext()) {
				CREdge cnx = i.next();
			
				// Edge ends are looked up among this level's cells only; the displayed edge
				// carries the model edge's order number.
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
				// Each edge is parented like the vertices of its graph level.
				parentMap.addEntry(edgeCell, parentCell);
			}
	}
	
	@Override
	public IMoveValidator getMoveValidator() {
		// Any move of any cell by any offset is accepted.
		return new IMoveValidator()  {
			
			@Override
			public boolean canMove(CoguiGraphCell cell, double dx, double dy) {				
				return true;
			}
		};
	}
}
