/*
 * Checks the graphs of a Cogui project against its vocabulary and reports each problem as an error
 * or warning through DebugGraphsDisplayer. controlGraphs(mimeType) reads each project file of one
 * kind into a CGraph and passes it to controlGraph. controlGraph checks concept types, banned
 * types (also pooled across coreferent concepts) and then each relation through controlRelation.
 * Rules that pass are then checked by controlRule for colour partitions and frontier links. Checks
 * record a failure and carry on so several problems are listed at once, except where
 * controlRelation returns early.
 */
package fr.prineno.graphik.cogui.prj.debug;

import fr.prineno.graphik.cogcore.core.model.BannedTypes;
import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CREdge;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.CGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.openide.filesystems.FileObject;
import org.openide.util.Exceptions;

public class DebugGraphs {

	/**
	 * Project environment that supplies the vocabulary, the display language, the vocabulary model
	 * used for labels, and the files to check.
	 */
	private ICoguiProject pEnv;
	/**
	 * Only controlRule goes through this instance; the other checks call the static message
	 * methods directly.
	 */
	private DebugGraphsDisplayer controller;

	public DebugGraphs(ICoguiProject pEnv) {
		this.pEnv = pEnv;
		this.controller = new DebugGraphsDisplayer();
	}

	/**
	 * Fetched from the project on each call rather than cached in a field.
	 */
	private Vocabulary getVoc() {
		return pEnv.getVocabulary();
	}

	/**
	 * Controls the graphs of the project kind by kind, stopping at the first
	 * kind which contains an invalid graph.
	 * 
	 * @return true if all the controlled graphs are valid.
	 */
	public boolean controlGraphs() {
		// flags to determine if objects are valid or not
		boolean ctrlOK = true;

		// Each kind runs only if every earlier kind passed, in the order fact, query, rule,
		// prototypic, nconst, pconst. For example, one invalid fact graph means no query or rule
		// file is read at all.
		if (ctrlOK) {
			ctrlOK = this.controlGraphs("text/cogui-fact+xml");
		}

		if (ctrlOK) {
			ctrlOK = this.controlGraphs("text/cogui-query+xml");
		}

		if (ctrlOK) {
			ctrlOK = this.controlGraphs("text/cogui-rule+xml");
		}

		if (ctrlOK) {
			ctrlOK = this.controlGraphs("text/cogui-prototypic+xml");
		}

		if (ctrlOK) {
			ctrlOK = this.controlGraphs("text/cogui-nconst+xml");
		}

		if (ctrlOK) {
			ctrlOK = this.controlGraphs("text/cogui-pconst+xml");
		}

		return ctrlOK;
	}

	/**
	 * Returns false if any concept or relation check raised an error; the redundant-type warning
	 * alone leaves the result true.
	 */
	public boolean controlGraph(CGraph graph) {
		boolean avail = true;
		Iterator<Concept> itc = graph.iteratorConcept(false);
		// Ids of coreferent concepts already reported together, so a banned coreference group
		// gives one error rather than one per member.
		Set<String> doneCorefConcepts = new HashSet<String>();

		while (itc.hasNext()) {
			final Concept concept = itc.next();
			// Literal concepts skip every type check below.
			if (!concept.isLiteral()) {
				for (final String type : concept.getType()) {
					// Each undefined type gives its own error, labelled through the vocabulary's
					// undefined-type table in the project language.
					if (!getVoc().conceptTypeIdExist(type)) {
						String label = getVoc().getUndefined().getConceptTypeLabel(type, pEnv.getLanguage());
						Set<String> set = new HashSet<>();
						set.add(concept.getId());
						DebugGraphsDisplayer.message(pEnv, ErrorMessage.MSG_TYPE.ERROR, graph.getRootGraph(), set,
								"concept type " + label + " is not defined in vocabulary", null);
						avail = false;
					}
				}

				// Only a warning, so avail is not changed. The attached action replaces the type
				// with its normalized form when the user runs it, and refreshes the vertex if the
				// graph is open in an editor.
				if (getVoc().getConceptTypeHierarchy().isRedundant(concept.getType())) {
					Set<String> set = new HashSet<>();
					set.add(concept.getId());
					ArrayList<Action> listAction = new ArrayList<Action>();
					listAction.add(new AbstractAction("Normalize conjunctive type") {

						@Override
						public void actionPerformed(ActionEvent e) {
							concept.setType(pEnv.getVocabulary().getConceptTypeHierarchy()
									.normalize(concept.getType()));
							CGraphEdition edition = CoguiUtilities
									.getEdition(graph);
							// With no editor open, the normalized type is set on the model only.
							if (edition != null) {
								DisplayedVertex dv = edition
										.getVertex(concept.getId());
								if (dv != null)
									edition.refresh(dv);
							}
						}
					});
					// repair only by hand
					DebugGraphsDisplayer.message(pEnv, ErrorMessage.MSG_TYPE.WARNING, graph.getRootGraph(), set,
							"type "
									+ CoguiUtilities.ctLabel(pEnv.getVocModel(),
											concept.getType(), ";")
									+ " is redundant", listAction);
				}
				final BannedTypes bt = getVoc().getBannedTypes();
				// When all of the concept's own types are banned it is an error. The coreference
				// check below runs only when the concept itself passes this test.
				if (bt.isAllBanned(Arrays.asList(concept.getType()))) {

					Set<String> set = new HashSet<>();
					set.add(concept.getId());
					DebugGraphsDisplayer
							.message(pEnv, ErrorMessage.MSG_TYPE.ERROR, graph.getRootGraph(), set,

									CoguiUtilities.ctLabel(pEnv.getVocModel(),
											concept.getType(), ";")
											+ " is a banned type", null);
					avail = false;
				} else {
					if (!doneCorefConcepts.contains(concept.getId())) {
						final ArrayList<String> corefTypes = new ArrayList<String>();
						// The types of every coreferent, looked up in the root graph, are pooled
						// with duplicates kept. An error is raised only if the pool has more than
						// one entry and isAllBanned holds for the whole list.
						final String[] coreferents = graph
								.getCoreferents(concept.getId());
						for (final String cId : coreferents) {
							final Concept con = graph.getRootGraph().getConcept(
									cId, true);
							// Coreferents not found in the root graph add no types.
							if (con != null) {
								for (final String t : con.getType()) {
									corefTypes.add(t);
								}
							}
						}
						final String[] corefType = corefTypes
								.toArray(new String[corefTypes.size()]);
						if (corefTypes.size() > 1
								&& bt.isAllBanned(Arrays.asList(corefType))) {
							// Marking every member as done keeps the other members of the group
							// from reporting the same error again.
							for (final String cf : coreferents) {
								doneCorefConcepts.add(cf);
							}
							Set<String> set = new HashSet<>();
							set.addAll(Arrays.asList(coreferents));
							// Only coreference edges whose source is in the group are highlighted
							// with the error.
							final Set<IEdge> concernedEdges = new HashSet<IEdge>();
							for (final IEdge edge : graph.getCoreferences()
									.edgeSet()) {
								if (set.contains(edge.getSource())) {
									concernedEdges.add(edge);
								}
							}
							DebugGraphsDisplayer.message(pEnv, ErrorMessage.MSG_TYPE.ERROR, graph.getRootGraph(), set,
									concernedEdges, CoguiUtilities.ctLabel(pEnv.getVocModel(),
											corefType, ";")
											+ " is a banned type introduced by coreferent concept(s)", null);
							avail = false;
						}
					}
				}
			}
		}

		// Relations are checked after all concepts, and every relation is checked even after an
		// earlier one fails.
		Iterator<Relation> itr = graph.iteratorRelation(false);
		while (itr.hasNext()) {
			if (!controlRelation(graph, itr.next())) {
				avail = false;
			}
		}

		return avail;
	}

	/**
	 * Checks a relation's types, its arity against the signature of its first type, and each
	 * edge's number and adjacent concept type. Returns false if an error was reported.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected boolean controlRelation(CGraph g, Relation r) {
		boolean typeUndefined = false;
		boolean avail = true;
		for (String type : r.getType()) {
			if (!getVoc().relationTypeIdExist(type)) {
				String label = getVoc().getUndefined().getRelationTypeLabel(type, pEnv.getLanguage());
				Set<String> set = new HashSet<>();
				set.add(r.getId());
				DebugGraphsDisplayer.message(pEnv, ErrorMessage.MSG_TYPE.ERROR, g.getRootGraph(), set,
						"relation type " + label + " is not defined in vocabulary", null);
				avail = false;
				typeUndefined = true;
			}
		}
		// With an undefined type the signature cannot be looked up, so the remaining checks are
		// skipped.
		if (typeUndefined)
			return false;

		// Only the first type's signature is used. Entry i holds the types accepted for the edge
		// numbered i+1.
		List<String[]> signature = getVoc().getConjunctiveSignature(r.getType()[0]);
		Set<CREdge> edges = g.getEdges(r.getId());
		// For example, a signature of 3 with 4 edges gives diff -1, reported as "suppress 1
		// edge(s)". With 2 edges it gives diff 1, reported as "complete relation neighbourhood".
		int diff = signature.size() - edges.size();
		if (diff != 0) {
			String s = "The arity of the relation type "
					+ CoguiUtilities.rtLabel(pEnv.getVocModel(), r.getType()[0]) + " is "
					+ signature.size() + " : ";
			if (diff < 0) {
				s += "suppress " + (-diff) + " edge(s)";
			} else {
				s += "complete relation neighbourhood";
			}
			Set<String> set = new HashSet<>();
			set.add(r.getId());
			DebugGraphsDisplayer.message(pEnv, ErrorMessage.MSG_TYPE.ERROR, g.getRootGraph(), set, s, null);
			avail = false;
		} else {
			// Edge numbers already seen, stored as strings. A second edge with the same number is
			// reported instead of being type-checked.
			Set<String> numorders = new HashSet<String>();
			for (CREdge edge : edges) {
				Concept c = g.getConcept(edge);
				String[] ctypes = c.getType();

				// an adjacent concept without type or with an undefined type
				// stops the signature checks
				boolean untyped_adjacent = false;

				if (ctypes.length != 0) {
					for (String type : ctypes) {
						if (!getVoc().conceptTypeIdExist(type)) {
							untyped_adjacent = true;
							break;
						}
					}

				} else {
					untyped_adjacent = true;
				}
				// Returning here leaves the relation's remaining edges unchecked but keeps any
				// errors already found for earlier edges.
				if (untyped_adjacent)
					return avail;

				// Edge numbers are 1-based. With a signature of size 2, number 2 is checked
				// against signature.get(1), while 0 or 3 is reported as out of range.
				if (edge.getNumOrder() <= signature.size() && edge.getNumOrder() >= 1) {
					if (numorders.contains("" + edge.getNumOrder())) {
						Set<String> set = new HashSet<>();
						set.add(r.getId());
						set.add(c.getId());
						Set<IEdge> edgeSet = new HashSet<IEdge>();
						((Set) edgeSet).add(edge);
						DebugGraphsDisplayer.message(pEnv, ErrorMessage.MSG_TYPE.ERROR, g.getRootGraph(), set, edgeSet,
								"contains duplicated edge labels", null);
						avail = false;
					} else {
						numorders.add("" + edge.getNumOrder());

						// The concept's whole conjunctive type is compared with the expected types
						// for that position.
						if (!getVoc().getConceptTypeHierarchy().isKindOf(c.getType(),
								signature.get(edge.getNumOrder() - 1))) {
							Set<String> set = new HashSet<>();
							set.add(r.getId());
							set.add(c.getId());
							Set<IEdge> edgeSet = new HashSet<IEdge>();
							((Set) edgeSet).add(edge);
							String s = "signature of "
									+ CoguiUtilities.rtLabel(pEnv.getVocModel(), r.getType()[0])
									+ " violation: "
									+ CoguiUtilities.ctLabel(pEnv.getVocModel(), c.getType(), ";")
									+ " is not a kind of "
									+ CoguiUtilities.ctLabel(pEnv.getVocModel(),
											signature.get(edge.getNumOrder() - 1), ";");
							DebugGraphsDisplayer.message(pEnv, ErrorMessage.MSG_TYPE.ERROR, g.getRootGraph(), set, edgeSet,
									s, null);
							avail = false;
						}
					}
				} else {
					Set<String> set = new HashSet<>();
					set.add(r.getId());
					set.add(c.getId());
					Set<IEdge> edgeSet = new HashSet<IEdge>();
					((Set) edgeSet).add(edge);
					DebugGraphsDisplayer.message(pEnv, ErrorMessage.MSG_TYPE.ERROR, g.getRootGraph(), set, edgeSet,
							"edge label is out of range. It must be >0 and <=" + signature.size(), null);
					avail = false;
				}
			}
		}

		return avail;
	}

	/**
	 * Controls every graph of the project having the given mime type and
	 * displays the errors found.
	 * 
	 * @param mimeType
	 *            : mime type of the graph files to control
	 * @return true if all the controlled graphs are valid.
	 */
	protected boolean controlGraphs(String mimeType) {
		// Every file of the type is checked even after a failure. A file that throws is logged and
		// counts as invalid.
		Iterator<FileObject> fIterator = pEnv.iteratorFile(mimeType);
		boolean avail = true;
		// Reading happens inside the try, so a file that fails to read is logged, counted invalid,
		// and the loop moves on to the next file.
		while (fIterator.hasNext()) {
			try {
				final CGraph graph = CoguiUtilities.readGraph(fIterator
						.next());
				if (!controlGraph(graph)) {
					avail = false;
				} else {
					// Rule constraints are checked only when the graph passed controlGraph, and
					// their result is ANDed into avail.
					if (graph instanceof Rule) {
						avail &= controlRule((Rule) graph);
					}
				}

			} catch (Exception ex) {
				Exceptions.printStackTrace(ex);
				avail = false;
			}
		}
		return avail;
	}

	/**
	 * Controls if current rule is conform {@link Rule} hypothesis.
	 * 
	 * @param rule
	 */
	public boolean controlRule(Rule rule) {
		// Every edge must join a concept and a relation of the same colour. Each mismatch reports
		// the edge's source and target ids, and all edges are checked.
		boolean avail = true;
		for (CREdge edge : rule.getEdges()) {
			if (rule.getConcept(edge).getColor() != rule.getRelation(edge).getColor()) {
				/*
				 * TODO make the edge error massage bcz VErtex is a Concept or a
				 * Relation.
				 */
				Set<String> concerned_objs = new HashSet<String>();
				concerned_objs.add(edge.getSource());
				concerned_objs.add(edge.getTarget());
				controller.message(pEnv, ErrorMessage.MSG_TYPE.ERROR, rule, concerned_objs,
						"Connections between concept and relation are forbidden throw colored partitions (hypothesis, conclusion, justifications).",
						null);
				avail = false;
			}
		}
		// frontier conditions
		for (Concept c : rule.getConcepts()) {
			// A concept linked by getConclusionOf to another concept must have a different colour
			// from it. Equal colours are an error naming both ids.
			if (rule.getConclusionOf(c.getId()) != null
					&& c.getColor() == rule.getConcept(rule.getConclusionOf(c.getId())).getColor()) {
				Set<String> concerned_objs = new HashSet<String>();
				concerned_objs.add(c.getId());
				concerned_objs.add(rule.getConclusionOf(c.getId()));
				controller.message(pEnv, ErrorMessage.MSG_TYPE.ERROR, rule, concerned_objs,
						"Frontier link is only allowed"
								+ " between concepts of different colors. One must be in hypothesis part and other"
								+ " in conclusion (or justification).",
						null);
				avail = false;
			}
		}
		return avail;
	}

	/**
	 * Every non-generic concept in graph is an error. Errors are attached to to_level_graph, so
	 * "Show it on graph" opens that graph. Returns false if any such concept is found.
	 */
	protected boolean controlWithoutMarkers(CGraph graph, CGraph to_level_graph) {
		boolean correct = true;
		Iterator<Concept> cIt = graph.iteratorConcept();

		while (cIt.hasNext()) {
			Concept concept = cIt.next();
			if (!concept.isGeneric()) {
				Set<String> errorElement = new HashSet<>();
				errorElement.add(concept.getId());
				DebugGraphsDisplayer.message(pEnv, ErrorMessage.MSG_TYPE.ERROR, to_level_graph, errorElement,
						"Individual markers don't allowed in this graph", null);
				correct = false;
			}
		}
		return correct;
	}
}
