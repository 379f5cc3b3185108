/*
 * Exposes a project's knowledge base through the KnowledgeBase API, splitting its work between the
 * project directory on disk and the in-memory collections held by the base class. Added graphs,
 * rules and constraints are written as files through CoguiUtilities. Reads go back to the project,
 * either by id or by lazily walking files of one MIME type. Failures on both paths are logged
 * through Exceptions and never rethrown. Deletion, clearing, script storage and the two vocabulary
 * clean-ups work on in-memory state, namespace methods forward to the project's VocModel, and
 * lookups by set or label throw UnsupportedOperationException.
 */
package fr.prineno.graphik.cogui.prj;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.GraphSet;
import fr.prineno.graphik.cogcore.core.model.KnowledgeBase;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.model.RuleSet;
import fr.prineno.graphik.cogcore.core.model.Script;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;

public class KB3 extends KnowledgeBase {
	/**
	 * Source of the directory used for saves, of id lookups and file iteration, and of the
	 * VocModel behind the namespace methods.
	 */
	protected CoguiProject prj;

	public KB3(CoguiProject prj) {
		// The vocabulary is read from the project once, at construction, and handed to the base
		// class.
		super(prj.getVocabulary());
		this.prj = prj;
	}

	private File getProjectDir() {
		// Converts the project's FileObject directory into a java.io.File, the form the
		// CoguiUtilities save helpers take.
		return FileUtil.toFile(prj.getProjectDirectory());
	}

	/**
	 * Empties the in-memory collections only; no project file is touched.
	 */
	public void clear() {
		factGraphs.clear();
		queryGraphs.clear();
		rules.clear();
		default_rules.clear();
		prototypicGraphs.clear();
		patternGraphs.clear();
		positiveConstraints.clear();
		negativeConstraints.clear();
		individualGraphs.clear();
		otherGraphs.clear();
		scripts.clear();
		scriptsRT.clear();

	}

	/**
	 * Writes the graph into the project directory under its own set name, as addRule does for
	 * rules; failures are logged, not rethrown.
	 */
	public void addGraph(CGraph graph) {
		try {
			// The target location comes from graph.getSet(), and nothing is added to the in-memory
			// collections here.
			CoguiUtilities.saveGraph(getProjectDir(), graph.getSet(), graph);
		} catch (Exception ex) {
			Exceptions.printStackTrace(ex);
		}
	}

	/**
	 * This method and the other set or label lookups below all throw, so retrieval works only by
	 * id through the getters or by the file iterators.
	 */
	public GraphSet getGraphSetOf(CGraph graph) {
		throw new UnsupportedOperationException(
				"Not supported operation after 2.0");
	}

	public Rule searchRuleByLabel(String ruleLabel) {
		throw new UnsupportedOperationException(
				"Not supported operation after 2.0");
	}

	public Rule searchDefaultRuleByLabel(String ruleLabel) {
		throw new UnsupportedOperationException(
				"Not supported operation after 2.0");
	}

	public Script searchScriptByLabel(String name) {
		throw new UnsupportedOperationException(
				"Not supported operation after 2.0");
	}

	public Script searchScriptByLabel(String name, String setName) {
		throw new UnsupportedOperationException(
				"Not supported operation after 2.0");
	}

	public GraphSet searchGraphSetOf(String graphId) {
		throw new UnsupportedOperationException(
				"Not supported operation after 2.0");
	}

	public GraphSet searchGraphSetByLabel(String graphLabel) {
		throw new UnsupportedOperationException(
				"Not supported operation after 2.0");
	}

	public void addRule( Rule rule) {
		try {
			// Plain rules, default rules and positive constraints all go through this same
			// saveRule call, so the three add methods behave identically for the same argument.
			CoguiUtilities.saveRule(getProjectDir(), rule.getSet(), rule);
		} catch (Exception ex) {
			Exceptions.printStackTrace(ex);
		}

	}

	public void addDefaultRule( Rule rule) {
		try {
			CoguiUtilities.saveRule(getProjectDir(), rule.getSet(), rule);
		} catch (Exception ex) {
			Exceptions.printStackTrace(ex);
		}

	}

	
	public void addPConstraint( Rule pconst) {
		try {
			CoguiUtilities.saveRule(getProjectDir(), pconst.getSet(), pconst);
		} catch (Exception ex) {
			Exceptions.printStackTrace(ex);
		}

	}

	public CGraph getFactGraph(String idg) {
		// Every typed getter resolves the id through the same project-wide lookup, so the kind in
		// the method name is not checked: asking getFactGraph for a query's id returns that query.
		return CoguiUtilities.getGraph(prj, idg);
	}

	public CGraph getQueryGraph(String idg) {
		return CoguiUtilities.getGraph(prj, idg);
	}

	public CGraph getPrototypicGraph(String idg) {
		return CoguiUtilities.getGraph(prj, idg);
	}

	public CGraph getNegativeConstraint(String idg) {
		return CoguiUtilities.getGraph(prj, idg);
	}

	public Rule getPositiveConstraint(String idg) {
		// The cast throws ClassCastException when the id names a graph that is not a Rule, and the
		// same holds for getRule and getDefaultRule.
		return (Rule)CoguiUtilities.getGraph(prj, idg);
	}

	public Rule getRule(String idr) {
		return (Rule)CoguiUtilities.getGraph(prj, idr);
	}

	public Rule getDefaultRule(String idr) {
		return (Rule)CoguiUtilities.getGraph(prj, idr);
	}

	public Iterator<CGraph> iteratorFacts() {
		// Files are read lazily, one per next() call, from the project files of MIME type
		// text/cogui-fact+xml. The other five iterators repeat this pattern, each with its own
		// type.
		final Iterator<FileObject> fIterator = prj
				.iteratorFile("text/cogui-fact+xml");
		return new Iterator<CGraph>() {

			public boolean hasNext() {
				return fIterator.hasNext();
			}

			public CGraph next() {
				try {
					return CoguiUtilities.readGraph(fIterator.next());

				} catch (Exception ex) {
					// A file that fails to read is logged and yields null rather than ending the
					// iteration, so callers must skip null elements.
					Exceptions.printStackTrace(ex);
				}
				return null;
			}
		};
	}

	public Iterator<CGraph> iteratorQueries() {
		final Iterator<FileObject> fIterator = prj
				.iteratorFile("text/cogui-query+xml");
		return new Iterator<CGraph>() {

			public boolean hasNext() {
				return fIterator.hasNext();
			}

			public CGraph next() {
				try {
					return CoguiUtilities.readGraph(fIterator.next());

				} catch (Exception ex) {
					Exceptions.printStackTrace(ex);
				}
				return null;
			}
		};
	}

 	public Iterator<CGraph> IteratorRules() {
		final Iterator<FileObject> fIterator = prj
				.iteratorFile("text/cogui-rule+xml");
		return new Iterator<CGraph>() {

			public boolean hasNext() {
				return fIterator.hasNext();
			}

			public CGraph next() {
				try {
					return CoguiUtilities.readGraph(fIterator.next());

				} catch (Exception ex) {
					Exceptions.printStackTrace(ex);
				}
				return null;
			}
		};
	}

	public Iterator<CGraph> IteratorDefaultRules() {
		final Iterator<FileObject> fIterator = prj
				.iteratorFile("text/cogui-drule+xml");
		return new Iterator<CGraph>() {

			public boolean hasNext() {
				return fIterator.hasNext();
			}

			public CGraph next() {
				try {
					return CoguiUtilities.readGraph(fIterator.next());

				} catch (Exception ex) {
					Exceptions.printStackTrace(ex);
				}
				return null;
			}
		};
	}

	public Iterator<CGraph> IteratorPConstraints() {
		final Iterator<FileObject> fIterator = prj
				.iteratorFile("text/cogui-pconst+xml");
		return new Iterator<CGraph>() {

			public boolean hasNext() {
				return fIterator.hasNext();
			}

			public CGraph next() {
				try {
					return CoguiUtilities.readGraph(fIterator.next());

				} catch (Exception ex) {
					Exceptions.printStackTrace(ex);
				}
				return null;
			}
		};
	}

	public Iterator<CGraph> IteratorNConstraints() {
		final Iterator<FileObject> fIterator = prj
				.iteratorFile("text/cogui-nconst+xml");
		return new Iterator<CGraph>() {

			public boolean hasNext() {
				return fIterator.hasNext();
			}

			public CGraph next() {
				try {
					return CoguiUtilities.readGraph(fIterator.next());

				} catch (Exception ex) {
					Exceptions.printStackTrace(ex);
				}
				return null;
			}
		};
	}

	/**
	 * The inherited whole-set accessors are overridden to throw, so any caller that expects the
	 * base class to hand back a complete set fails here.
	 */
	@Override
	public GraphSet getFactGraphSet() {
		throw new UnsupportedOperationException(
				"Not supported operation after 2.0");
	}

	@Override
	public GraphSet getQueryGraphSet() {
		throw new UnsupportedOperationException(
				"Not supported operation after 2.0");
	}

	@Override
	public GraphSet getPrototypicGraphSet() {
		throw new UnsupportedOperationException(
				"Not supported operation after 2.0");
	}

	@Override
	public GraphSet getNConstraintGraphSet() {
		throw new UnsupportedOperationException(
				"Not supported operation after 2.0");
	}

	@Override
	public RuleSet getPConstraintGraphSet() {
		throw new UnsupportedOperationException(
				"Not supported operation after 2.0");
	}

	public GraphSet getOtherGraphSet() {
		throw new UnsupportedOperationException(
				"Not supported operation after 2.0");
	}

	@Override
	public RuleSet getRuleSet() {
		throw new UnsupportedOperationException(
				"Not supported operation after 2.0");
	}

	public RuleSet getDefaultRuleSet() {
		throw new UnsupportedOperationException(
				"Not supported operation after 2.0");
	}

	/**
	 * Removes only from the in-memory collection chosen by the object's nature string, compared
	 * case-insensitively, and deletes no file. Rules are tested first, so a Rule whose nature is
	 * neither pconstraint nor default_rule goes to rules. The result is true when that
	 * collection's delete returns non-null, and false for an object that is not a Rule, Script or
	 * CGraph.
	 */
	public boolean delete(CgObject cog) {
		if (cog instanceof Rule) {
			if (((Rule) cog).getNature().equalsIgnoreCase("pconstraint")) {
				return positiveConstraints.delete(cog.getId()) != null;
			} else if (((Rule) cog).getNature().equalsIgnoreCase("default_rule")) {
				return default_rules.delete(cog.getId()) != null;
			} else {
				return rules.delete(cog.getId()) != null;
			}
		}
                // Scripts are removed from the ordinary script map only, and true is returned
                // whether or not the id was present.
                if ((Object) cog instanceof Script){
                    scripts.remove(cog.getId());
                    return true;
                }
		if (cog instanceof CGraph) {
			if (((CGraph) cog).getNature().equalsIgnoreCase("fact")) {
				return factGraphs.delete(cog.getId()) != null;
			} else if (((CGraph) cog).getNature().equalsIgnoreCase("query")) {
				return queryGraphs.delete(cog.getId()) != null;
			} else if (((CGraph) cog).getNature().equalsIgnoreCase(
					"prototypic")) {
				return prototypicGraphs.delete(cog.getId()) != null;
			} else if (((CGraph) cog).getNature()
					.equalsIgnoreCase("pattern")) {
				return patternGraphs.delete(cog.getId()) != null;
			} else if (((CGraph) cog).getNature().equalsIgnoreCase(
					"nconstraint")) {
				return negativeConstraints.delete(cog.getId()) != null;
			} else if (((CGraph) cog).getNature().equalsIgnoreCase(
					"pconstraint")) {
				return positiveConstraints.delete(cog.getId()) != null;
			} else if (((CGraph) cog).getNature().equalsIgnoreCase(
					"default_rule")) {
				return default_rules.delete(cog.getId()) != null;
			} else if (((CGraph) cog).getNature().equalsIgnoreCase(
					"individual")) {
				return individualGraphs.delete(cog.getId()) != null;
			} else {
				// Any nature not matched above, including an unrecognised one, is deleted from
				// otherGraphs.
				return otherGraphs.delete(cog.getId()) != null;
			}

		}

		return false;
	}

	/**
	 * Enlève de la base de connaissance les individus qui ne sont utilisés
	 * dans aucun graphe.
	 * 
	 * @return le nombre d'individus supprimés
	 */
	
	public int removeUnusedIndividuals(){
		// Example: if the vocabulary holds individuals a, b and c and the graphs' concepts
		// reference only a, then b and c are removed and 2 is returned.
		HashSet<String> usedIndividuals = new HashSet<String>();
		
		// All graph-set iterators are gathered before any graph is read. Concepts are then visited
		// with iteratorConcept(true).
		ArrayList<Iterator<CGraph>> listItGraph = new ArrayList<Iterator<CGraph>>();
		Iterator<GraphSet> graphSetIterator = iteratorGraphSet();
		while(graphSetIterator.hasNext()){
			listItGraph.add(graphSetIterator.next().iteratorGraphs());
		}
		int cpt=0;
		for(Iterator<CGraph> itg: listItGraph){
			while(itg.hasNext()){
				CGraph g = itg.next();
				Iterator<Concept> iteratorConcept = g.iteratorConcept(true);
				while(iteratorConcept.hasNext()){
					Concept c = iteratorConcept.next();
					String idIndiv = c.getIndividual();
					// Concepts with no individual add nothing, so an individual counts as used
					// only if some concept names it.
					if(idIndiv != null){
						usedIndividuals.add(idIndiv);
					}
				}
			}
		}
		
		// Only individuals absent from the used set are removed, and cpt grows by one per removal.
		for(String individual: vocabulary.getIndividuals()){
			if(!usedIndividuals.contains(individual)){
				vocabulary.removeIndividual(individual);
				cpt++;
			}
		} 
		return cpt;
		
	}
	
        /**
         * Nettoie les types non définis du vocabulaire.
         */
	public void cleanUndefTypes(){
		// resolveUndefTypes fills these maps, keyed by undefined concept type and undefined
		// relation type, and the removal rule below reads them back.
		HashMap<String, String> resolutionsCT = new HashMap<String, String>();
                HashMap<String, String> resolutionsRT = new HashMap<String, String>();
               
                 ArrayList<Iterator<CGraph>> listItGraph = new ArrayList<Iterator<CGraph>>();
		Iterator<GraphSet> graphSetIterator = iteratorGraphSet();
		while(graphSetIterator.hasNext()){
			listItGraph.add(graphSetIterator.next().iteratorGraphs());
		}
		for(Iterator<CGraph> itg: listItGraph){
			while(itg.hasNext()){
				// Every graph of every graph set is passed in turn, with the same two maps shared
				// across all calls so that resolutions accumulate.
				vocabulary.resolveUndefTypes(itg.next(), resolutionsCT, resolutionsRT);
			}
		} 
		for(String rt:vocabulary.getRelationTypeHierarchy().vertexSet()){
				for(String[] ss: (List<String[]>) (List) vocabulary.getConjunctiveSignature(rt)){
				}
				
			}
		// An undefined type is kept only when it has an entry mapped to null, and a type with no
		// entry or a non-null entry is removed. Example: with {T1→null, T2→Person}, T1 stays while
		// T2 and an unseen T3 are removed.
		ArrayList<String> to_remove = new ArrayList<String>();
                for(String ct:vocabulary.getUndefined().getConceptTypeHierarchy().vertexSet()){
                        if(!resolutionsCT.containsKey(ct) || resolutionsCT.get(ct) !=null){
                              to_remove.add(ct);
                        }
                }
                // Removal runs after the scan so that the hierarchy's vertex set is not changed
                // while it is being iterated.
                for(String s:to_remove)
                    vocabulary.getUndefined().removeConceptType(s);
                // The list is reused for relation types, which follow the same rule using
                // resolutionsRT.
                to_remove.clear();
                for(String ct:vocabulary.getUndefined().getRelationTypeHierarchy().vertexSet()){
                        if(!resolutionsRT.containsKey(ct) || resolutionsRT.get(ct) !=null){
                            to_remove.add(ct);
                        }
                }
                for(String s:to_remove)
                    vocabulary.getUndefined().removeRelationType(s);
                
                
	}
        
        
     public Collection<Script> getScripts() {
		// Ordinary scripts and RT scripts live in two separate maps keyed by script id, and each
		// get, add or remove method touches only its own map.
		return scripts.values();
	}
  
     public Collection<Script> getRTScripts() {
         return scriptsRT.values();
     }  
  
    public Map<String,Script> getRTScriptMap() {
         // Returns the scriptsRT field itself, so changes the caller makes to it change this
         // knowledge base's RT scripts.
         return scriptsRT;
     }
     
     
    public Script getScript(String id) {
         return scripts.get(id);
     }
    public Script getRTScript(String id) {
         return scriptsRT.get(id);
     }
    
    public void addScript(Script script) {
		// A script already stored under the same id is replaced.
		scripts.put(script.getId(), script);
	}
  public void removeScript(String id) {
    
		  scripts.remove(id);
	}
  public void removeRTScript(String id) {
    
		  scriptsRT.remove(id);
	}
  public void addRTScript(Script script) {
		scriptsRT.put(script.getId(), script);
	}

     public String getNS(String prefix) {
         // Namespace prefixes are held by prj.getVocModel(), which is fetched anew on each call.
         return prj.getVocModel().getNS(prefix);
     }
   
     
     public void setNameSpace(String prefix, String ns) {
        prj.getVocModel().setNameSpace(prefix, ns);
     } 
     
     public Iterator<String> iteratorNSPrefix() {
        return prj.getVocModel().iteratorNSPrefix();
     }
     public void removeNS( String prefix) {
         prj.getVocModel().removeNS(prefix);
     }
     public void removeAllNS() {
         prj.getVocModel().removeAllNS();
     }
     
}
