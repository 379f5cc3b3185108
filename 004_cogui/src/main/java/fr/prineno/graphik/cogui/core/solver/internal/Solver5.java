package fr.prineno.graphik.cogui.core.solver.internal;

import fr.prineno.graphik.cogui.core.model.CGraph;
import fr.prineno.graphik.cogui.core.model.CREdge;
import fr.prineno.graphik.cogui.core.model.CgObject;
import fr.prineno.graphik.cogui.core.model.Concept;
import fr.prineno.graphik.cogui.core.model.DefaultProjection;
import fr.prineno.graphik.cogui.core.model.Projection;
import fr.prineno.graphik.cogui.core.model.Relation;
import fr.prineno.graphik.cogui.core.model.Rule;
import fr.prineno.graphik.cogui.core.model.Vocabulary;
import fr.prineno.graphik.cogui.core.solver.IRuleApplyer;
import fr.prineno.graphik.cogui.core.util.Utils;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;

import javax.swing.event.EventListenerList;

/**
 * Contains low-level functions
 *
 */
public class Solver5 {
	// -- instance variables

	protected BasicKB bkb;
	
	// -- constructors
	
	public Solver5(Vocabulary voc, CGraph graph) {
		this(new BasicKB(voc, graph));
	}
	
	public Solver5(BasicKB bkb) {
		this.bkb = bkb;
	}
	
	// -- description

	public String getName() {
		return "Cogui Solver5 (pure java)";
	}

	// -- manipulation
	
	/*
	 * Merge perfectly similar concepts.
	 * @param g the graph to normalize
	 */
	public void normalize(CGraph g) {
		Set<Concept> mergedConcepts = g.normalize();
		for(Concept mergedConcept: mergedConcepts) {
			// After merging, each merged concept's type is replaced by its normalized form from
			// the concept type hierarchy.
			mergedConcept.setType(bkb.getVocabulary().getConceptTypeHierarchy().normalize(mergedConcept.getType()));
		}
	}
	
	public CGraph sum(CGraph aGraph, boolean normalized) {
		// The fusion is done on a clone of the knowledge base graph.
		CGraph sumGraph = (CGraph) bkb.getGraph().clone();
		sumGraph.fusion(aGraph);
		if(normalized)
			normalize(sumGraph);
		return sumGraph;
	}

	// -- services	

	/**
	 * Iterates over the candidates of a query concept: only its fixed candidate
	 * if it has one, otherwise every concept of the knowledge base.
	 */
	public Iterator<Concept> getIterator(final BasicQuery bquery, String queryConceptId)
	{

		if (queryConceptId!=null)
		{

			final ConceptHandler2 ch = bquery.getHandler(queryConceptId);

			if (ch.fixed)
			{
				// A fixed concept has exactly one candidate, so this iterator yields it once.
				return new Iterator<Concept>() {
					boolean done = false;

					public boolean hasNext() {
						return !done;
					}

					public Concept next() {
						done = true;
						return ch.getCandidate();
					}

					public void remove() {
					}

				};

			}

		}

		return bkb.getGraph().getConcepts().iterator();
	}	
	
	/**
	 * Tests whether there is a homomorphism from a query graph to the knowledge base.
	 * @param agraph the query graph 
	 * @return true if a projection exists
	 * @throws Exception
	 */
	public boolean hasProjection(CGraph agraph) throws Exception {
		return hasProjection(agraph, null);
	}
	
	/**
	 * Tests whether there is a homomorphism from a query graph to the knowledge base. The homomorphism will be a partial map from the query concepts to the kb.
	 * @param agraph the query graph 
	 * @param firstConcept the knowledge base concept which should be the image of the first concept in the query graph. 
	 * @return true if a projection exists
	 * @throws Exception
	 */
	public boolean hasProjection(CGraph agraph, Concept firstConcept) throws Exception {
		// An empty query always has a projection.
		if (agraph.getVertexCount()==0) {
			return true;
		}		

		// Each connected component is tested on its own, and the answer is false as soon as one of
		// them has no projection. The same firstConcept is passed to every component.
		CGraph[] connected_components = agraph.split("x");
		for (int i = 0; i < connected_components.length; i++) {
			CGraph query_graph = connected_components[i];
			BasicQuery bquery=new BasicQuery(query_graph, bkb);

			if (!bquery.prepare(firstConcept))
			{

				return false;
			}		
			
			
			if (!hasProj(bquery))
			{
				return false;
			}	

		}

		return true;
	}		
	
	


	protected DefaultProjection buildProjection(BasicQuery bquery, boolean notify) {
		HashMap<String, CgObject> map = bquery.createMap();
		DefaultProjection proj = bkb.createProjection(bquery.getGraph(), map);
		if(notify)
			fireProjectionFound(proj);
		return proj;
	}


	
	private long startTime;

	protected class FoundException extends Exception 
	{
	
	}

	/**
	 * Runs the relation handlers depth first: a handler that finds a match takes the next one from
	 * the waiting stack, and one that fails is reset and moved back to the waiting stack so an
	 * earlier handler tries its next match. Ends when the running stack is empty or the listener
	 * returns false.
	 */
	public void backtrack(Stack<RelationHandler2> waitingStack, ProjectionFoundListener action) throws Exception {

		boolean fireProgress = (getProgressListeners().length > 0);
		Stack<RelationHandler2> runningStack = new Stack<RelationHandler2> ();

		int nb = 0;
		
		// With no relation handlers, the candidates already set form a projection, so the listener
		// is called once.
		if (waitingStack.isEmpty()) {
			action.projectionFound();
			return;
		} 
		
		RelationHandler2 newExplo=waitingStack.pop();
		runningStack.push(newExplo);
		
		do 
		{
			
			if (fireProgress) {
				// Progress is checked every 100 steps and sent at most once every 150 ms; moving
				// startTime forward starts the next interval. The value is the share of handlers
				// running, e.g. 3 running and 1 waiting gives 75.0.
				if (nb++ % 100 == 0) {
					long duree = System.currentTimeMillis()-startTime;
					if(duree > 150) {
						startTime += duree;
						fireProgressEvent(100.0*runningStack.size()/(runningStack.size()+waitingStack.size()));
					}
				}
			}

			// Thread.interrupted clears the flag, so an interrupted search ends here with an
			// InterruptedException.
			if(Thread.interrupted())
				throw new InterruptedException();			

			if  (runningStack.peek().run()) 
			{
				if (waitingStack.isEmpty()) 
				{
					if(!action.projectionFound())
						return;
				} 
				else 
				{
					RelationHandler2 newExplo2=waitingStack.pop();
					runningStack.push(newExplo2);
				}
			} 
			else
			{
				RelationHandler2 failedRelationHandler = runningStack.pop();
				waitingStack.push(failedRelationHandler);
				failedRelationHandler.reset();

				// After a failure at a cut point, the handlers above its discoverer are reset and
				// put back as well, so the search resumes at the discoverer instead of one step
				// back.
				if (failedRelationHandler.getOwner().isCutPoint() ) {
					// jump back to the handler that discovered the cut point
					RelationHandler2 nextValidRelationHandler = failedRelationHandler.getOwner().getDiscoverer();
					if (nextValidRelationHandler != null)
						while ((!runningStack.isEmpty()) && (runningStack.peek() != nextValidRelationHandler)) {
							RelationHandler2 rh2 = runningStack.pop();
							rh2.reset();
							waitingStack.push(rh2);
						}
				}
			}

		} while (!runningStack.isEmpty());
		
	} 	
	
	/**
	 * Tries each candidate for the first query concept and stops at the first projection.
	 * FoundException carries that result out of backtrack, because backtrack ends only when the
	 * listener returns false or the search space is used up.
	 */
	private boolean hasProj(BasicQuery bquery) throws Exception
	{
			ConceptHandler2 firstHandler = bquery.getHandler(0);
			Iterator<Concept> itc = getIterator(bquery,firstHandler.getQueryConcept().getId());
			
		
		
		   startTime = System.currentTimeMillis();

			while (itc.hasNext()) 
			{
				Concept curc = itc.next();
				if (firstHandler.setCandidate(curc)) {					
					try 
					{
						Stack<RelationHandler2> waitingStack = new Stack<RelationHandler2> ();				
						waitingStack.addAll(bquery.getStack());
						// stop at the first projection found
						backtrack(waitingStack, new ProjectionFoundListener() {
							public boolean projectionFound() throws FoundException {								
								throw new FoundException();
						} });		
					}
					catch (FoundException e)
					{
						return true;
					}
				} 
			}
			return false;
					
		} 	
	
	
	
	private ArrayList<Projection> getProj(final BasicQuery bquery, final int limit, final boolean notify) throws Exception 
	{
		final ArrayList<Projection> projections = new ArrayList<Projection> ();

		ConceptHandler2 firstHandler = bquery.getHandler(0);		
		
		System.out.println("premier concept="+Utils.stringify(bkb.getVocabulary(), firstHandler.getQueryConcept()));
			Iterator<Concept> itc = getIterator(bquery,firstHandler.getQueryConcept().getId());
			startTime = System.currentTimeMillis();

		while (itc.hasNext()) 
		{
			Concept curc = itc.next();
			if (firstHandler.setCandidate(curc)) 
			{					
				Stack<RelationHandler2> waitingStack = new Stack<RelationHandler2> ();				
				waitingStack.addAll(bquery.getStack());
				backtrack(waitingStack, new ProjectionFoundListener() {
					public boolean projectionFound() {
						projections.add(buildProjection(bquery, notify));
						// With a negative limit the listener always returns true, so every
						// projection is collected.
						if ((limit>=0)&&(limit>=projections.size()))
							return false;
						else 
							return true;
					}});

			} 
		}
		return projections;
		
	} 	
	
	/**
	 * Compute all homomorphism between a query graph and the knowledge base, and store them in a list. The homomorphism will be partial maps from the query concepts to the kb.
	 * @param query_graph the query graph.
	 * @return the list of all projections, empty if none has been found.
	 * @throws Exception if the query graph is empty 
	 */
	public ArrayList<Projection> getProjections(CGraph query_graph) throws Exception {
		
		// An empty query throws, while hasProjection returns true for it.
		if (query_graph.getVertexCount()==0) 
			throw new Exception("query graph is empty !");

		final CGraph[] connected_components = query_graph.split("x");
		
		BasicQuery bquery = new BasicQuery(connected_components[0], bkb);
	
		if (!bquery.prepare())
		{
			return new ArrayList<Projection>();
		}
		
		// With one component, listeners hear of each projection as it is found. With more, they
		// hear only of the combined projections, after every component has matched.
		boolean immediate_notify = (connected_components.length == 1);
		
		ArrayList<Projection> projs = getProj(bquery,-1,immediate_notify);
		
		// If the first component has no projection the loop is skipped and the empty list is
		// returned. Any later component with no projection also gives an empty result.
		if ((connected_components.length > 1) && (projs.size()>0))
		{
			for (int i = 1 ; i < connected_components.length ; i++)
			{				
				CGraph g = connected_components[i];

				BasicQuery bquery2 = new BasicQuery(connected_components[i], bkb);

				if (!bquery2.prepare())
				{
					return new ArrayList<Projection>();
				}

				// get all, do not notify
				ArrayList<Projection> projs2 = getProj(bquery2,-1,false);

				if (projs2.size()==0)
				{
					return new ArrayList<Projection>();
				}
				
				// The combined list is the cross product, so 2 and 3 projections give 6.
				projs = crossProjections(projs, projs2);
			}
			
			if (!immediate_notify)				
				for (Projection proj : projs) fireProjectionFound(proj);

		} 
		
		return projs;			
	}	

	// return all hypothesis projections that do not yet have a conclusion
	public ArrayList<Projection> getNotConcludedHypothesisProjections(Rule rule) throws Exception
	{
		ArrayList<Projection> ruleApplications = new ArrayList<Projection> ();
		

		CGraph hypothesis = rule.getHypothesis();
		CGraph conclusion = rule.getConclusion();

		ArrayList<Projection> projs = getProjections(hypothesis);
		
		CGraph[] components = conclusion.split("conc");
		
		for (Projection proj : projs) {
			for (int i = 0; i < components.length; i++) {
				CGraph component = components[i];
				// Conclusion concepts linked to a hypothesis concept are fixed to that concept's
				// image under the current projection.
				HashMap<String, Concept> fixedC = new HashMap<String, Concept> ();
				for(Concept c: component.getConcepts()) {
					String hCid = rule.getHypothesisOf(c.getId());
					if (hCid != null) {
						fixedC.put(c.getId(), (Concept) proj.getTarget(hCid));
					}
				}
				BasicQuery bquery = new BasicQuery(component, bkb);
				// The projection is added once for each component that cannot be matched, so it
				// can appear more than once.
				if (!bquery.prepare(null, fixedC) || !hasProj(bquery))
					ruleApplications.add(proj);
			}
		}		

		return ruleApplications;
	}
	

	/*
	 *Apply the Conclusion of a rule to the knowledge base.
	 * @return A set of vertices identifiers which have been added to the knowledge base. 
	 * @throws Exception
	 */
	public Set<String> applyConclusion(Projection HypothesisProj, Rule rule) throws Exception {
        Set<String> conclusionVertices = new HashSet<String>();
        
		for (CGraph piece : rule.getConclusionPieces()) {
			

			// test if all conclusion piece has been realized by hypothesis
			
			HashMap<String, Concept> fixedC = new HashMap<String, Concept> ();
 			for(Concept c: piece.getConcepts()) 
			{
					String hCid = rule.getHypothesisOf(c.getId());
					if (hCid != null) 
					{
						fixedC.put(c.getId(), (Concept) HypothesisProj.getTarget(hCid));
					}
			}
			BasicQuery bquery = new BasicQuery(piece, bkb);			

			// Only pieces that no projection already satisfies are added to the knowledge base.
			if(!bquery.prepare(null, fixedC) || !hasProj(bquery))
			{        
				HashMap<String, String> h = new HashMap<String, String>();
				for (Concept c: piece.getConcepts()) {
					Concept fixedCandidate = bquery.fixedCandidates.get(c.getId());
					Concept new_concept;
					// A concept with a fixed candidate reuses that knowledge base concept. Any
					// other concept is cloned, and indexed when it has an individual.
					if (fixedCandidate == null) {
							new_concept = (Concept) c.clone(); // cree un nouveau concept vierge
							new_concept.setConclusion(false);
							if (new_concept.getIndividual() != null) bkb.addToIndex(new_concept);
					} else
							new_concept = fixedCandidate;

					// The returned set also holds the ids of reused concepts, not only new ones.
					conclusionVertices.add(new_concept.getId());
					new_concept.setConclusion(false);
					
					bkb.getGraph().addVertex(new_concept);
					
					// h maps each piece concept id to its knowledge base id, so the new relations
					// are attached to the right concepts.
					h.put(c.getId(), new_concept.getId());
				}

				for (Relation r: piece.getRelations()) {
					Relation new_relation = (Relation) r.clone();
					new_relation.setConclusion(false);
					
					bkb.getGraph().addVertex(new_relation);
					
					Set<CREdge> edges = piece.getEdges(r.getId());
					Concept[] concepts = new Concept[edges.size()];
					for (CREdge edge : edges) {
						// Edge orders start at 1. The concepts are put in argument order and the
						// edges are added again with the same numbers.
						concepts[edge.getNumOrder()-1] = piece.getConcept(edge);
					}
					for (int i = 0; i < concepts.length; ++i) {
						
						bkb.getGraph().addEdge(h.get(concepts[i].getId()), new_relation.getId(), i+1);
					}
					conclusionVertices.add(new_relation.getId());
				}
			}
        }
		
		return conclusionVertices;
	}
	
	
	/**
	 * Each result is a clone of a list1 projection extended with one list2 projection.
	 */
	protected static ArrayList<Projection> crossProjections(ArrayList<Projection> list1, ArrayList<Projection> list2) {
		ArrayList<Projection> list = new ArrayList<Projection> ();
		for (Projection proj1 : list1) {
			for (Projection proj2 : list2) {
				DefaultProjection newProj = (DefaultProjection) ((DefaultProjection) proj1).clone();
				newProj.addProjection((DefaultProjection) proj2);
				list.add(newProj);
			}
		}
		return list;
	}
		
	
	public IRuleApplyer getRuleApplyer(ArrayList<Rule> rules) {
		return new CoguiRuleApplyer(this, rules);
	}

	

	
	
	public interface ProgressListener extends EventListener {
		public void progress(Solver5 s, double percentage);
	}
	
	protected interface ProjectionFoundListener {
		public boolean projectionFound() throws FoundException;
	}

	public interface ProjectionListener extends EventListener {
		public void projectionFound(Solver5 s, Projection proj);
	}

	protected EventListenerList myListenerList = new EventListenerList();

	public void addProgressListener(ProgressListener l) {
		myListenerList.add(ProgressListener.class, l);
	}

	public void addProjectionListener(ProjectionListener l) {
		myListenerList.add(ProjectionListener.class, l);
	}

	public void removeProjectionListener(ProjectionListener l) {
		myListenerList.remove(ProjectionListener.class, l);
	}

	public void removeProgressListener(ProgressListener l) {
		myListenerList.remove(ProgressListener.class, l);
	}

	public ProjectionListener[] getProjectionListeners() {
		return myListenerList.getListeners(ProjectionListener.class);
	}

	public ProgressListener[] getProgressListeners() {
		return myListenerList.getListeners(ProgressListener.class);
	}

	protected void fireProgressEvent(double progess) {
		// Guaranteed to return a non-null array
		Object[] listeners = myListenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i]==ProgressListener.class) {
				((ProgressListener)listeners[i+1]).progress(this, progess);
			}
		}	 
	}

	protected void fireProjectionFound(Projection proj) {
		// Guaranteed to return a non-null array
		Object[] listeners = myListenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i]==ProjectionListener.class) {
				((ProjectionListener)listeners[i+1]).projectionFound(this, proj);
			}
		}	 
	}
	
}
