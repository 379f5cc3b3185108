/*
 * Turns a DLGP document into conceptual graphs, rules, queries and negative constraints of a
 * knowledge base, and may extend its vocabulary along the way. parse hands this object to a
 * DLGP2Parser as both term factory and listener, and the grammar then calls startsObject,
 * createsAtom or createsEquality, and endsConjunction for each statement. startsObject picks a
 * builder with a free label, atoms pile up in it, and endsConjunction either switches a rule from
 * head to body or calls generate. generate turns the atoms into concepts and relations and adds
 * the result to kb. The prefixes and base recorded from directives shape IRI.toString, which gives
 * every term its symbol.
 */
package fr.prineno.graphik.cogui.core.io;

import fr.prineno.graphik.cogui.core.model.BannedTypes;
import fr.prineno.graphik.cogui.core.model.CGraph;
import fr.prineno.graphik.cogui.core.model.CREdge;
import fr.prineno.graphik.cogui.core.model.CgObject;
import fr.prineno.graphik.cogui.core.model.Concept;
import fr.prineno.graphik.cogui.core.model.IDatatype;
import fr.prineno.graphik.cogui.core.model.IEdge;
import fr.prineno.graphik.cogui.core.model.KnowledgeBase;
import fr.prineno.graphik.cogui.core.model.Relation;
import fr.prineno.graphik.cogui.core.model.Rule;
import fr.prineno.graphik.cogui.core.util.Hierarchy;
import fr.prineno.graphik.cogui.core.util.IDBuilder;
import fr.prineno.graphik.dlgp2.parser.DLGP2Parser;
import fr.prineno.graphik.dlgp2.parser.ParserListener;
import fr.prineno.graphik.dlgp2.parser.TermFactory;
import fr.prineno.graphik.dlgp2.sample.Utils;

import java.awt.Point;
import java.io.Reader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DLGPParser implements TermFactory, ParserListener {

	protected DLGP2Parser grammar;

	protected KnowledgeBase kb;
	protected String lang;
	/**
	 * True while the first conjunction of the current statement is being read; startsObject sets
	 * it on each statement and endsConjunction clears it after a rule's head, so createsAtom can
	 * route atoms to the conclusion or the hypothesis.
	 */
	boolean first = true;
	/**
	 * Set for queries by startsObject and cleared by answerTermList or the next startsObject.
	 */
	boolean waiting_for_var_list = false;
	protected OBJECT_TYPE currentType = null;
	/**
	 * The builder that receives every atom of the statement being read; it is replaced by
	 * startsObject and possibly by endsConjunction through transform.
	 */
	protected Builder currentBuilder;
	private boolean defineSignatures;
	private boolean defineBannedTypes;
	private boolean modifyVocabulary;
	private boolean removeUsedRules;
	private String topCTId;

	/**
	 * Keyed by namespace IRI with the prefix as value, the reverse of how directives declare them,
	 * so IRI.toString can find the prefix from a namespace.
	 */
	protected HashMap<String, String> prefixes = new HashMap<String, String>();
	protected String base = DLGP2Parser.DEFAULT_BASE;

	public DLGPParser(KnowledgeBase kb, String lang, String topCTId, 
			boolean modifyVocabulary, boolean defineSignatures, 
			boolean defineBannedTypes, boolean removeUsedRules) {
		this.kb = kb;
		this.lang = lang;
		this.modifyVocabulary = modifyVocabulary;
		// Signatures are only rewritten when the vocabulary may change, so defineSignatures is
		// forced to false otherwise.
		this.defineSignatures = modifyVocabulary && defineSignatures;
		this.defineBannedTypes = defineBannedTypes;
		this.removeUsedRules = removeUsedRules;
		this.topCTId = topCTId;
	}

	/**
	 * Each statement's errors inside endsConjunction are printed rather than thrown, so only
	 * failures raised by the grammar itself leave this method.
	 */
	public void parse(java.io.Reader reader) throws Throwable {
		grammar = new DLGP2Parser(this, reader);
		grammar.addParserListener(this);
		grammar.document();
	}

	/**
	 * Creates the builder for a new statement and resets the per-statement flags. A missing or
	 * already used label is replaced by the first free numbered one: with fact1 and fact2 taken,
	 * the loop tests 1 and 2 and settles on "fact3".
	 */
	@Override
	public void startsObject(OBJECT_TYPE type, String name) {
		waiting_for_var_list = false;
		currentType = type;
		first = true;
		int i = 0;
		switch (type) {
		case FACT:
			if (name != null && !kb.getFactGraphSet().labelExist(name))
				currentBuilder = new FactBuilder(name, false);
			else {
				while (kb.getFactGraphSet().labelExist("fact" + (++i)));
				currentBuilder = new FactBuilder("fact" + i, false);
			}
			break;
		case RULE:
			if (name != null && !kb.getRuleSet().labelExist(name))
				currentBuilder = new RuleBuilder(name);
			else {
				while (kb.getRuleSet().labelExist("rule" + (++i)));
				currentBuilder = new RuleBuilder("rule" + i);
			}
			break;
		case QUERY:
			// The condition is written the other way round from the other cases, but it picks the
			// same free label.
			if (name == null || kb.getQueryGraphSet().labelExist(name)) {
				while (kb.getQueryGraphSet().labelExist("query" + (++i)));
				currentBuilder = new QueryBuilder("query" + i);
			}
			else
				currentBuilder = new QueryBuilder(name);
			waiting_for_var_list = true;
			break;
		case NEG_CONSTRAINT:
			if (name != null && !kb.getNConstraintGraphSet().labelExist(name))
				currentBuilder = new NegConstraintBuilder(name);
			else {
				while (kb.getNConstraintGraphSet().labelExist("negConstraint" + (++i)));
				currentBuilder = new NegConstraintBuilder("negConstraint" + i);
			}
			break;
		// Any other type keeps the previous builder, so later atoms would go into it.
		default:
			break;
		}
	}

	@Override
	public void createsAtom(Object predicate, Object[] terms) {
		Atom atom = new StandardAtom(predicate, terms);
		if (currentBuilder instanceof RuleBuilder) {
			if (first) {
				((RuleBuilder) currentBuilder).addAtomConclusion(atom);
			} else {
				((RuleBuilder) currentBuilder).addAtomHypothesis(atom);
			}
		} else {
			((FactBuilder) currentBuilder).addAtom(atom);
		}
	}
	
	@Override
	public void createsEquality(Object term1, Object term2) {
		// The casts hold because this class, as the term factory, only ever creates Variable, IRI
		// and Literal terms.
		MyTerm[] terms = new MyTerm[]{(MyTerm) term1, (MyTerm) term2};
		Atom atom = new EqualityAtom(terms);
		if (currentBuilder instanceof RuleBuilder) {
			if (first) {
				((RuleBuilder) currentBuilder).addAtomConclusion(atom);
			} else {
				((RuleBuilder) currentBuilder).addAtomHypothesis(atom);
			}
		} else {
			((FactBuilder) currentBuilder).addAtom(atom);
		}
	}

	@Override
	public void endsConjunction(OBJECT_TYPE type) {
		if (type != currentType) {
			currentType = type;
			currentBuilder = currentBuilder.transform();
			if (type != currentBuilder.getType()) {
				System.err.println("# Annotation problem");
			}
		}
		// the first conjunction of a rule is its head (conclusion)
		if (type == OBJECT_TYPE.RULE && first) {
			first = false;
		} else {
			try {
				endOfStatement();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Inserts the generated object into kb; subclasses can override this to change what happens at
	 * the end of each statement.
	 */
	protected CgObject endOfStatement() throws Exception {
		return currentBuilder.generate(true);
	}

	/**
	 * Finds the concept type whose label in lang matches the predicate's text. Otherwise it
	 * creates a type with a fresh id and puts it directly under topCTId. With a locked vocabulary
	 * it throws instead, which FactBuilder.generate catches to treat the unary atom as a relation.
	 */
	protected String declareConceptType(Object concept_type) throws Exception {
		String predicate_label = concept_type.toString();
		String ctId = kb.getVocabulary().getConceptTypeId(predicate_label, lang);
		if (ctId == null) {
			if (!modifyVocabulary)
				throw new Exception("Concept type "+concept_type+" doesn't exist.", new Throwable(
						"Vocabulary cannot be modified"));

			Hierarchy h = kb.getVocabulary().getConceptTypeHierarchy();
			ctId = IDBuilder.generate("", false);
			kb.getVocabulary().addConceptType(ctId, predicate_label, "", lang);
			if(!topCTId.equals(ctId)) {
				h.addEdge(ctId, topCTId);
			}
		}
		return ctId;
	}

	/**
	 * First tries the full IRI as a relation type id and then checks the arity against the stored
	 * signature. Failing that, it looks the suffix up as a label in lang, with no arity check.
	 * Only then does it create a type whose id is the full IRI. The new signature has one
	 * {topCTId} entry per argument, so arity 2 gives [[top],[top]].
	 */
	protected String declareRelationType(Object relation_type, int arity) throws Exception {
		IRI iriPredicate = (IRI) relation_type;
		String rtId = iriPredicate.toIdString();
		if(kb.getVocabulary().relationTypeIdExist(rtId)){
			if (arity != kb.getVocabulary().getConjunctiveSignature(rtId).size()) {
				throw new Exception("Problem with signature of predicate "+iriPredicate.getSuffix(),
						new Throwable("multiple arity"));
			}
		} else {
			rtId = kb.getVocabulary().getRelationTypeId(iriPredicate.getSuffix(), lang);
			if (rtId == null) {
				if (!modifyVocabulary) 
					throw new Exception("Relation type "+relation_type+" doesn't exist.", 
							new Throwable("Vocabulary cannot be modified"));
				rtId = iriPredicate.toIdString();
				kb.getVocabulary().addRelationType(rtId, iriPredicate.getSuffix(), "", lang);
				ArrayList<String[]> listSign = new ArrayList<String[]>();
				String[] sign = new String[]{topCTId};
				for(int i=0; i<arity; i++){
					// Each position gets its own array, so replacing one position's types later
					// leaves the others untouched.
					listSign.add(sign.clone());
				}
				kb.getVocabulary().setConjunctiveSignature(rtId, listSign);
			}	
		}
		return rtId;
	}

	@Override
	public void directive(String text) {
		System.out.println("%% " + text);
	}

	@Override
	public void declarePrefix(String prefix, String iri) {
		System.out.println("@prefix " + prefix + " " + iri);
		prefixes.put(iri, prefix);
	}

	@Override
	public void declareBase(String iri) {
		this.base = iri;
		System.out.println("@base <" + iri + ">");
	}

	@Override
	public void declareUNA() {
		System.out.println("@una");
	}

	@Override
	public void declareTop(String iri) {
		System.out.println("@top <" + iri + ">");
	}

	@Override
	public Object createIRI(String stringValue) {
		String ns = Utils.getNameSpace(stringValue);
		IRI iri = new IRI(ns, stringValue.substring(ns.length()));
		return iri;
	}

	@Override
	public Object createLiteral(Object dt, String stringValue, String langTag) {
		Literal lit = new Literal((IRI) dt, stringValue, langTag);
		return lit;
	}

	@Override
	public Object createVariable(String stringValue) {
		return new Variable(stringValue);
	}

	@Override
	public void answerTermList(Object[] listTerms) {
		System.out.print("(");
		for (int i = 0; i < listTerms.length; i++) {
			if (i == 0) {
				System.out.print(listTerms[i]);
			} else {
				System.out.print("," + listTerms[i]);
			}
		}
		System.out.print("):-");
		waiting_for_var_list = false;
	}

	/**
	 * Common supertype of every term this factory creates; Atom and PendingRelation rely on that
	 * cast.
	 */
	abstract class MyTerm {
	}

	class Variable extends MyTerm {
		String name;

		Variable(String s) {
			this.name = s;
		}

		public String toString() {
			return name;
		}
	}

	public class IRI extends MyTerm {
		String ns;
		String suffix;

		public IRI(String ns, String suffix) {
			this.ns = ns;
			this.suffix = suffix;
		}

		public String getNameSpace() {
			return ns;
		}

		public String getSuffix() {
			return suffix;
		}

		/**
		 * The result is the symbol under which terms are matched in symbolMap and PendingRelation,
		 * so it depends on the current base and prefixes. Under the base, the rest of the
		 * namespace is glued to the suffix and wrapped in angle brackets unless Utils.isLIdent
		 * accepts it; otherwise a known prefix is glued to the suffix, or the full IRI is
		 * bracketed.
		 */
		public String toString() {
			if (ns.startsWith(base)) {
				String suffix2 = ns.substring(base.length()) + suffix;
				if (Utils.isLIdent(suffix2)) {
					return suffix2;
				} else {
					return "<" + suffix2 + ">";
				}
			} else {
				String pref = prefixes.get(ns);
				if (pref != null) {
					return pref  +  suffix;
				} else {
					return "<" + ns + suffix + ">";
				}
			}
		}

		/**
		 * The full IRI is used as the id of relation types created here and of new individuals.
		 */
		public String toIdString() {
			return ns+suffix;
		}
	}

	class Literal extends MyTerm {
		IRI datatype;
		String value;
		String langTag;

		/**
		 * An rdf langString without an explicit tag takes its tag from the text after the last
		 * '@': "chat@fr" gives the value "chat" and tag "fr", while "chat" gives an empty tag.
		 */
		Literal(IRI dt, String value, String tag) {
			this.datatype = dt;
			this.value = value;
			this.langTag = tag;
			if (datatype.ns.equals("http://www.w3.org/1999/02/22-rdf-syntax-ns#")) {
				// a language string without explicit tag may carry it after the last '@'
				if ("langString".equals(datatype.suffix) && tag == null) {
					int i = value.lastIndexOf("@");
					if (i == -1) {
						this.langTag = "";
					} else {
						this.value = value.substring(0, i);
						this.langTag = value.substring(i + 1);
					}
				}
			}
		}

		/**
		 * Maps an XML Schema datatype to a cogui datatype name, parsing the value to make sure it
		 * fits. "3.5" typed as integer makes parseInt throw and ends up as "cogui.string".
		 * Boolean.parseBoolean never throws, so bool and boolean always map to "cogui.boolean".
		 */
		String getCoguiType() {
			try {
				if (datatype.ns.equals("http://www.w3.org/2001/XMLSchema#")) {
					if ("double".equals(datatype.suffix)	|| "decimal".equals(datatype.suffix) || "float".equals(datatype.suffix)) {
						Double.parseDouble(value);
						return "cogui.float";
					} 
					if ("int".equals(datatype.suffix) || "integer".equals(datatype.suffix)) {
						Integer.parseInt(value);
						return "cogui.integer";
					} 
					if ("bool".equals(datatype.suffix) || "boolean".equals(datatype.suffix)) {
						Boolean.parseBoolean(value);
						return "cogui.boolean";
					}
				}
				return "cogui.string"; 
			} catch (Exception e) {
				return "cogui.string"; 
			}
		}

		/**
		 * Doubles are printed in %e form, so "2.5" becomes "2.500000e+00". Other XML Schema values
		 * except strings are printed raw, and any other datatype, including rdf datatypes other
		 * than langString, falls through to the typed-literal form at the end.
		 */
		public String toString() {
			if (datatype.ns.equals("http://www.w3.org/1999/02/22-rdf-syntax-ns#")) {
				if ("langString".equals(datatype.suffix)) {
					return "\"" + value + "\"" + (langTag == null ? "" : "@"+langTag);
				}
			} else if (datatype.ns.equals("http://www.w3.org/2001/XMLSchema#")) {
				if ("string".equals(datatype.suffix)) {
					return "\"" + value + "\"";
				} else if ("double".equals(datatype.suffix)) {
					return String.format("%e", Double.parseDouble(value));
				} else {
					return value;
				}
			}
			return "\"" + value + "\"^^"+datatype;
		}
	}

	/**
	 * Holds the terms in argument order; the arity is simply their count, and position i becomes
	 * edge number i+1 later.
	 */
	abstract class Atom {
		protected ArrayList<MyTerm> terms = new ArrayList<MyTerm>();

		Atom(Object[] terms) {
			for (Object term : terms) {
				this.terms.add((MyTerm) term);
			}
		}

		int getArity() {
			return terms.size();
		}

		MyTerm getTerm(int i) {
			return terms.get(i);
		}
	}

	protected class StandardAtom extends Atom{
		Object predicate;
		StandardAtom(Object predicate, Object[] terms) {
			super(terms);
			this.predicate = predicate;
		}
		
		Object getPredicate() {
			return predicate;
		}
	}
	
	protected class EqualityAtom extends Atom {
		EqualityAtom(MyTerm[] terms) {
			super(terms);
		}
	}

	/**
	 * getType and transform serve endsConjunction when the grammar reports a type change; generate
	 * builds the object and adds it to kb only when insert is true.
	 */
	interface Builder {
		OBJECT_TYPE getType();

		Builder transform();

		CgObject generate(boolean insert) throws Exception;
	}

	/**
	 * Collects a conjunction's atoms and turns them into one CGraph. symbolMap maps each term
	 * symbol to one PendingConcept, so each distinct term yields a single concept within this
	 * builder.
	 */
	class FactBuilder implements Builder {

		protected String name;
		protected ArrayList<Atom> listAtom = new ArrayList<Atom>();
		protected HashMap<String, PendingConcept> symbolMap = new HashMap<String, PendingConcept>();
		protected boolean resolveCoreferents;
		
		protected FactBuilder(String name, boolean resolveCoreferents) {
			this.name = name;
			this.resolveCoreferents = resolveCoreferents;
		}

		@Override
		public OBJECT_TYPE getType() {
			return OBJECT_TYPE.FACT;
		}

		void addAtom(Atom atom) {
			listAtom.add(atom);
		}

		/**
		 * The first occurrence of a symbol creates its PendingConcept; later occurrences reuse it.
		 */
		protected void declareTerm(Object term) {
			String symbol = term.toString();
			if (symbolMap.get(symbol) == null) {
				PendingConcept pendingConcept = new PendingConcept(term);
				symbolMap.put(symbol, pendingConcept);
			}
		}

		/**
		 * Does nothing for a symbol that has not been declared, so declareTerm must come first.
		 */
		protected void addType(String symbol, String type) {
			PendingConcept pc = symbolMap.get(symbol);
			if (pc != null) {
				pc.addType(type);
			}
		}

		/**
		 * Merges the second symbol's pending concept into the first and points all of its symbols
		 * at the merged one, so they produce a single concept; without resolveCoreferents nothing
		 * happens.
		 */
		protected void declareEquality(String symbol1, String symbol2) {
			if(resolveCoreferents){
				PendingConcept pc1 = symbolMap.get(symbol1);
				PendingConcept pc2 = symbolMap.get(symbol2);
				pc1.fusion(pc2);
				for(String symbol : pc2.terms.keySet()) {
					symbolMap.put(symbol, pc1);
				}
			}
		}

		/**
		 * Works in three passes. The first records concept types from unary atoms and creates
		 * relation vertices, leaving their edges pending, since a later unary atom may still add
		 * types to the same term. The second creates the concepts and edges of each pending
		 * relation. The third creates concepts that no relation touched. The graph is added to kb
		 * only if insert is set and it is not empty.
		 */
		public CGraph generate(boolean insert) throws Exception {
			
			ArrayList<PendingRelation> pendingRelations = new ArrayList<PendingRelation>();
			CGraph newGraph = createGraph();

			for (Atom atom : listAtom) {
				// unary atoms are concept types when the vocabulary allows it
				boolean treatedAsCT = (atom.getArity() == 1)? true : false;
				if (treatedAsCT) {
					try {
						String ctId = declareConceptType(((StandardAtom) atom).getPredicate());
						declareTerm(atom.getTerm(0));
						addType(atom.getTerm(0).toString(), ctId);
					} catch (Exception e) {
						// A concept type that cannot be found or created makes the unary atom fall
						// back to a one-argument relation.
						treatedAsCT = false;
					}
				}
				if (!treatedAsCT) {
					for (int i = 0; i < atom.getArity(); i++)
						declareTerm(atom.getTerm(i));
					if(atom instanceof EqualityAtom){
						if(resolveCoreferents) {
							declareEquality(((EqualityAtom)atom).getTerm(0).toString(), ((EqualityAtom)atom).getTerm(1).toString());
						} else {
							// Without coreferent resolution, each side of the equality becomes its
							// own concept right away, and a coreference edge between the two ids
							// records that they are equal.
							PendingConcept pc1 = symbolMap.get(((EqualityAtom)atom).getTerm(0).toString());
							PendingConcept pc2 = symbolMap.get(((EqualityAtom)atom).getTerm(1).toString());
							String c1Id = pc1.generate(newGraph);
							String c2Id = pc2.generate(newGraph);
							Set<String> concepts = new HashSet<String>();
							concepts.add(c1Id);
							concepts.add(c2Id);
							ArrayList<IEdge> edgeList = new ArrayList<IEdge>();
							edgeList.add(new IEdge(){
								public String getSource(){
									return c1Id;
								} 
								public String getTarget() {
									return c2Id;
								}
							});
							newGraph.getCoreferences().update(concepts, null, edgeList);
						}
					} else {	
						String rtId = declareRelationType(((StandardAtom) atom).getPredicate(), atom.getArity());
						// Positions holding a literal get the literal's cogui datatype in the
						// signature; the others keep their types. With signature [[top],[top]],
						// p(a, "3"^^xsd:int) stores [[top],["cogui.integer"]]. Nothing changes
						// when the lengths differ.
						if(modifyVocabulary) {
							List<String[]> signature = kb.getVocabulary().getConjunctiveSignature(rtId);
							List<String[]> new_signature = new ArrayList<String[]>();
							if (signature.size() == atom.terms.size()) {							
								for(int j=0; j<atom.terms.size(); j++) {
									Object term = atom.terms.get(j);
									if (term instanceof Literal) {
										Literal lit = (Literal) term;
										new_signature.add(j, new String[]{lit.getCoguiType()});
									} else {
										String[] typeBase = signature.get(j);
										new_signature.add(typeBase);
									}
								}
								kb.getVocabulary().setConjunctiveSignature(rtId, new_signature);
							}
						}
						Relation r = new Relation(IDBuilder.generate("r_", false));
						r.setType(rtId);
						newGraph.addVertex(r);
						pendingRelations.add(new PendingRelation(r.getId(), rtId, atom.terms));
					}
				}
			}
			// The first relation that fails aborts the whole graph: the error is printed, and null
			// is returned without inserting anything.
			for (PendingRelation pr : pendingRelations) {
				try {
					pr.generate(newGraph, symbolMap);
				} catch (Exception e) {
					System.err.println(e);
				e.printStackTrace();
					return null;
				}
			}
			// Concepts that only appear in unary atoms or equalities are created here; those
			// already made in the second pass have a conceptId and are skipped.
			for (PendingConcept pc : symbolMap.values()) {
				if (pc.conceptId == null) {
					pc.generate(newGraph);
				}
			}
			if(insert && newGraph.getVertexCount() > 0){
				kb.addGraph(newGraph);
			}
			return newGraph;
		}

		/**
		 * The set name and the "fact" kind are fixed here; the query and negative-constraint
		 * builders override this to change the kind.
		 */
		protected CGraph createGraph() {
			return new CGraph(IDBuilder.generate("", false), name, "set1", "fact");
		}

		@Override
		public Builder transform() {
			RuleBuilder ruleBuilder = new RuleBuilder(name);
			for (Atom atom : listAtom) {
				ruleBuilder.addAtomConclusion(atom);
			}
			return ruleBuilder;
		}
	}

	/**
	 * Builds a rule from two FactBuilders whose graphs are never inserted on their own. transform
	 * hands the hypothesis builder, renamed to the rule's name, back to endsConjunction.
	 */
	protected class RuleBuilder implements Builder {

		private String name;
		protected FactBuilder hypothesisBuilder;
		protected FactBuilder conclusionBuilder;

		RuleBuilder(String n) {
			this.name = n;
			hypothesisBuilder = new FactBuilder("hyp_" + n, false);
			conclusionBuilder = new FactBuilder("conc_" + n, false);
		}

		@Override
		public OBJECT_TYPE getType() {
			return OBJECT_TYPE.RULE;
		}

		void addAtomHypothesis(Atom atom) {
			hypothesisBuilder.addAtom(atom);
		}

		void addAtomConclusion(Atom atom) {
			conclusionBuilder.addAtom(atom);
		}

		@Override
		public Builder transform() {
			hypothesisBuilder.name = name;
			return hypothesisBuilder;
		}

		@Override
		public CGraph generate(boolean insert) throws Exception {
			CGraph hypGraph = hypothesisBuilder.generate(false);
			CGraph concGraph = conclusionBuilder.generate(false);

			Rule rule = Rule.createRule(IDBuilder.generate("", false), name, hypGraph, concGraph, null);
			rule.setSet("set1");
			Iterator<Concept> itc = concGraph.iteratorConcept();
			// Conclusion concepts and then conclusion relations are stacked in a column at x 200,
			// starting at y 50 and 50 apart: the first at (200,50), the second at (200,100).
			int decal = 50;
			while (itc.hasNext()){
				Concept c = itc.next();
				c.setPosition(new Point(200, decal));
				decal += 50;
			}
			Iterator<Relation> itr = concGraph.iteratorRelation();
			decal = 50;
			while (itr.hasNext()){
				Relation r = itr.next();
				r.setPosition(new Point(200, decal));
				decal += 50;
			}			

			// A variable such as X that appears in both body and head becomes a couple of the two
			// concepts generated for it.
			for (String symbol : hypothesisBuilder.symbolMap.keySet()) {
				PendingConcept pcConclusion = conclusionBuilder.symbolMap.get(symbol);
				PendingConcept pcHypothesis = hypothesisBuilder.symbolMap.get(symbol);
				if (pcConclusion != null && pcHypothesis != null) {
					rule.addCouple(pcHypothesis.conceptId, pcConclusion.conceptId);
				}
			}
			
			rule.normalize();
				
			// a rule with a single generic concept as hypothesis defines concept type subsumptions
			if(modifyVocabulary && hypGraph.getVertexCount() == 1) {
				Concept c = hypGraph.getAllConcepts().get(0);
				String[] hypTypes = c.getType();
				if(c.isGeneric() && hypTypes.length == 1) {
					String concId = rule.getConclusionOf(c.getId());
					if(concId != null) {
						Concept concConcept = rule.getConcept(concId);
						if(concConcept.isGeneric()) {
							String[] concTypes = concConcept.getType();
							for(String moreGeneralType : concTypes){
								if(!hypTypes[0].equals(moreGeneralType)) {
									kb.getVocabulary().getConceptTypeHierarchy().addEdge(hypTypes[0], moreGeneralType);
								}
							}
							if(concGraph.getVertexCount() == 1) {
								insert = false;
							} else {
								concConcept.setType(hypTypes[0]);
							}
						}
					}
				}
			}
			// a rule with a single relation as hypothesis may define relation type subsumptions and signatures
			if(modifyVocabulary && hypGraph.getAllRelations().size() == 1) {
				Relation r = hypGraph.getAllRelations().get(0);
				boolean hypRelIsGeneric = true;
				Map<Integer, Concept> hypConcepts = new HashMap<Integer, Concept>();
				for(CREdge edge : hypGraph.getEdges(r.getId())) {
					Concept c = hypGraph.getConcept(edge);
					if(c.isGeneric()) {
						hypConcepts.put(edge.getNumOrder(), c);						
					} else {
						hypRelIsGeneric = false;
					}
				}

				if(hypRelIsGeneric) {
					ArrayList<Relation> toRemove = new ArrayList<Relation>();
					for(Relation rconc : concGraph.getRelations()) {
						int nb_match = 0;
						for(CREdge edge : concGraph.getEdges(rconc.getId())) {
							int numorder = edge.getNumOrder();
							Concept c = concGraph.getConcept(edge);
							for(int i=0; i<hypConcepts.size(); i++) {
								Concept hypC = hypConcepts.get(i+1);
								if(hypC.isGeneric() && hypC.getId().equals(rule.getHypothesisOf(c.getId())) && numorder == i+1) {
									nb_match++;
									break;
								}
							}
						}
						// nb_match counts edges whose position and hypothesis counterpart agree; a
						// relation matching every argument of r is the one being subsumed.
						if(nb_match == hypConcepts.size()) {
							kb.getVocabulary().getRelationTypeHierarchy().addEdge(r.getType()[0], rconc.getType()[0]);
							toRemove.add(rconc);
						}
					}
					for(Relation rConc : toRemove) {
						rule.removeVertex(rConc.getId());
					}
					// Conclusion concepts left with no neighbours and no coreferents add nothing
					// when their hypothesis counterpart's types are a kind of theirs, so they are
					// dropped too.
					ArrayList<Concept> cToRemove = new ArrayList<Concept>();
					for(Concept c : rule.getConclusion().getAllConcepts()) {
						if(rule.getAdjacents(c.getId()).size() == 0) {							
							if(rule.getCoreferents(c.getId()).length == 0) {
								String hypC = rule.getHypothesisOf(c.getId());
								if(hypC != null) {
									String[] hypTypes = rule.getConcept(hypC).getType();
									String[] concTypes = c.getType();
									if(kb.getVocabulary().getConceptTypeHierarchy().isKindOf(hypTypes, concTypes)) {
										cToRemove.add(c);
									}
								}
							}
						}
					}
					for(int i=0; i<cToRemove.size(); i++) {
						rule.removeVertex(cToRemove.get(i).getId());
					}
				}
				// Nothing left in the conclusion means the rule was fully turned into vocabulary
				// and is not stored.
				if(rule.getConclusion().getVertexCount() == 0) {
					insert = false;
				} else {
					// Each remaining conclusion concept with a hypothesis counterpart may narrow
					// the signature of r at every position where that counterpart is attached,
					// provided isKindOf accepts its types against the counterpart's. The whole
					// update is abandoned as soon as a counterpart fails the check against
					// topCTId.
					if(defineSignatures){
						boolean ok = true;
						List<String[]> signature = kb.getVocabulary().getConjunctiveSignature(r.getType()[0]);
						ArrayList<String[]> newSignature = new ArrayList<String[]>();
						for(String[] conjType : signature){
							newSignature.add(conjType.clone());
						}
						for(Concept c : rule.getConclusion().getAllConcepts()) {
							String hypC = rule.getHypothesisOf(c.getId());
							if(hypC == null){
								continue;
							}
							String[] hypTypes = rule.getConcept(hypC).getType();
							String[] rootType = new String[]{topCTId};
							if(!kb.getVocabulary().getConceptTypeHierarchy().isKindOf(rootType, hypTypes)) {
								ok = false;
								break;
							}
							String[] concTypes = c.getType();
							if(kb.getVocabulary().getConceptTypeHierarchy().isKindOf(concTypes, hypTypes)) {
								for(CREdge edge : rule.getHypothesis().getEdges(hypC)){
									newSignature.set(edge.getNumOrder()-1, concTypes.clone());
								}
							}
						}
						if(ok){
							kb.getVocabulary().setConjunctiveSignature(r.getType()[0], newSignature);
							// A rule whose conclusion has no relations, only concepts tied to
							// hypothesis concepts, and no coreferences is fully captured by the
							// new signature and is not inserted.
							if(removeUsedRules) {
								boolean canRemove = true;
								for(Relation rel : rule.getAllRelations()) {
									if(rel.isConclusion()){
										canRemove = false;
										break;
									}
								}
								for(Concept con : rule.getAllConcepts()) {
									if(con.isConclusion() && rule.getHypothesisOf(con.getId()) == null){
										canRemove = false;
										break;
									}
								}
								if(rule.getCoreferences().edgeSet().size() > 0){
									canRemove = false;
								}
								if(canRemove){
									insert = false;
								}
							}
						}
					}
				}
			}
			if(insert){
				kb.addRule(rule);
			}
			return rule;
		}
	}

	/**
	 * Same graph building as facts, but the graph is created as a query.
	 */
	protected class QueryBuilder extends FactBuilder {
		ArrayList<Term> varList = new ArrayList<Term>();

		QueryBuilder(String name) {
			super(name, false);
		}

		@Override
		public OBJECT_TYPE getType() {
			return OBJECT_TYPE.QUERY;
		}

		void addAnswerVariable(Term term) {
			varList.add( term);
		}
		
		public CGraph generate(boolean insert) throws Exception {
			CGraph g = super.generate(insert);
			return g;
		}

		@Override
		protected CGraph createGraph() {
			return new CGraph(IDBuilder.generate("", false), name, "set1", "query");
		}
	}
	
	/**
	 * Same graph building as facts, but the graph is created as a negative constraint, which may
	 * afterwards be turned into a banned type pair.
	 */
	protected class NegConstraintBuilder extends FactBuilder {
		NegConstraintBuilder(String n) {
			super(n, false);
		}

		@Override
		public OBJECT_TYPE getType() {
			return OBJECT_TYPE.NEG_CONSTRAINT;
		}

		public CGraph generate(boolean insert) throws Exception {
			CGraph g = super.generate(insert);
			// A constraint whose only concept has exactly two types bans that pair of types, and
			// the constraint graph is then deleted from the set.
			if(insert && defineBannedTypes){
				ArrayList<Concept> concepts = g.getAllConcepts();
				// The vertex count check makes sure the single concept is the whole graph, with no
				// relations.
				if(concepts.size() == 1 && g.getVertexCount() == 1){
					Concept c = concepts.get(0);
					String[] bType = c.getType();
					if(bType.length == 2){
						BannedTypes bt = kb.getVocabulary().getBannedTypes();
						ArrayList<String> btList = new ArrayList<String>();
						btList.add(bType[0]);
						btList.add(bType[1]);
						bt.addBannedType(btList);
						kb.getNConstraintGraphSet().delete(g.getId());
					}
				}
			} 
			return g;
		}

		@Override
		protected CGraph createGraph() {
			return new CGraph(IDBuilder.generate("", false), name, "set1", "nconstraint");
		}
	}
	
	/**
	 * One future concept: every symbol merged into it, the union of their types, and conceptId,
	 * set once the concept is created so that later generate calls return the same id.
	 */
	class PendingConcept {

		Map<String, Object> terms = new HashMap<String, Object>();
		Set<String> types = new HashSet<String>();
		String conceptId = null;

		PendingConcept(Object firstTerm) {
			this.add(firstTerm);
		}
		
		void addType(String type) {
			types.add(type);
		}

		void add(Object term) {
			terms.put(term.toString(), term);
		}

		/**
		 * A term with no known type defaults to the top type.
		 */
		String[] getTypes() {
			if (types.size() == 0) {
				return new String[] { topCTId } ;
			}
				
			return types.toArray(new String[types.size()]);
		}

		/**
		 * Picks the term that the concept will stand for. An IRI replaces a variable. Two distinct
		 * IRIs break the unique name assumption and throw. A literal must equal the chosen term.
		 * With a single term, that term is returned.
		 */
		Object getTerm() throws Exception {
			Object chosenTerm = null;
			for (Object term : terms.values()) {
				if (chosenTerm == null) {
					chosenTerm = term;
				}
				else if (term instanceof IRI) {
					if (chosenTerm instanceof IRI) {
						if (!term.equals(chosenTerm))
							throw new Exception("UNA (Unique Name Assumption) is not respected: " + term.toString() + "="+ chosenTerm.toString());
					}
					else if (chosenTerm instanceof Variable) {
						chosenTerm = term;
					}
					else
						throw new Exception("IRI not compatible with " + chosenTerm.getClass().getName());
				} else if (term instanceof Literal) {
					if (!term.equals(chosenTerm))
						throw new Exception("Problem with literal: " + term.toString() + "=" + chosenTerm.toString());
				}
			}
			return chosenTerm;
		}

		/**
		 * An IRI becomes an individual concept. Its individual is looked up by full IRI, then by
		 * its URL-decoded suffix as a label, and is otherwise created from both, so "New%20York"
		 * gets the label "New York". A variable becomes a concept carrying only types. A literal
		 * becomes an "l_" concept with a parsed value and datatype, and a parse failure propagates
		 * to the caller.
		 */
		protected String generate(CGraph newGraph) throws Exception {
			if (conceptId == null) {
				Object term = getTerm();
				Concept concept;
				if (term instanceof IRI) {
					IRI iri = (IRI) term;
					concept = new Concept(IDBuilder.generate("c_", false));
					concept.setType(kb.getVocabulary().getConceptTypeHierarchy().normalize(getTypes() ));

					String indivId = kb.getVocabulary().getIndividualId(iri.toIdString(), lang);
					if (indivId == null) {
						String label = URLDecoder.decode( iri.getSuffix(), "utf8");
						indivId = kb.getVocabulary().getIndividualId(label, lang);
						if (indivId == null) {
							indivId = iri.toIdString();
							// The new individual is filed under the first of the concept's
							// normalized types.
							kb.getVocabulary().addIndividual(indivId, label, concept.getType()[0], lang);
						}
					}
					concept.setIndividual(indivId);
				} else if (term instanceof Variable) {
					concept = new Concept(IDBuilder.generate("c_", false));
					concept.setType(kb.getVocabulary().getConceptTypeHierarchy().normalize(getTypes()));
				} else if (term instanceof Literal) {
					Literal lit = (Literal) term;
					concept = new Concept(IDBuilder.generate("l_", false));
					Object value = null;
					if (lit.datatype.ns.equals("http://www.w3.org/2001/XMLSchema#")) {
						if ("double".equals(lit.datatype.suffix) || "decimal".equals(lit.datatype.suffix) || "float".equals(lit.datatype.suffix)) {
							value = Double.parseDouble(lit.value);
							IDatatype dt = kb.getVocabulary().getDataType("cogui.float");
							concept.setDataType(dt.getId());
						} else if ("int".equals(lit.datatype.suffix) || "integer".equals(lit.datatype.suffix)) {
							value = Integer.parseInt(lit.value);
							IDatatype dt = kb.getVocabulary().getDataType("cogui.integer");
							concept.setDataType(dt.getId());
						} else if ("bool".equals(lit.datatype.suffix) || "boolean".equals(lit.datatype.suffix)) {
							value = Boolean.parseBoolean(lit.value);
							IDatatype dt = kb.getVocabulary().getDataType("cogui.boolean");
							concept.setDataType(dt.getId());
						}
					}
					if (value == null) {
						value = lit.value;
						IDatatype dt = kb.getVocabulary().getDataType("cogui.string");
						concept.setDataType(dt.getId());
					}
					concept.setValue(value);
				} else {
					throw new Exception("Unkown object type: "+term);
				}
				conceptId = concept.getId();
				newGraph.addVertex(concept);
			}
			return conceptId;
		}

		/**
		 * True when the symbol is among the terms merged into this concept.
		 */
		boolean contains(String symbol) {
			if(terms.get(symbol) != null){ 
				return true;
			}
			return false;
		}

		/**
		 * Absorbs the other concept's terms and types; the caller must repoint the other's
		 * symbols, as declareEquality does.
		 */
		void fusion(PendingConcept pendingConcept) {
			terms.putAll(pendingConcept.terms);
			types.addAll(pendingConcept.types);
		}
	}

	/**
	 * A relation vertex already in the graph whose edges wait for their concepts; symbols are
	 * taken from term toString in argument order, matching the keys of symbolMap.
	 */
	class PendingRelation {

		String relationId;
		String rType;
		String[] symbols;

		PendingRelation(String relationId, String rType2, List<MyTerm> listTerms) {
			this.relationId = relationId;
			this.rType = rType2;
			symbols = new String[listTerms.size()];
			for (int i = 0; i < listTerms.size(); i++) {
				MyTerm term = listTerms.get(i);
				symbols[i] = term.toString();
			}
		}

		/**
		 * For each argument, any expected signature types that the concept's current types do not
		 * satisfy according to isKindOf are added, and then the concept is created and linked by
		 * an edge numbered from 1. p(X,X) gives one concept with edges 1 and 2 to the same
		 * relation.
		 */
		void generate(CGraph newGraph, HashMap<String, PendingConcept> pendingConcepts) throws Exception {
			List<String[]> signature = kb.getVocabulary().getConjunctiveSignature(rType);
			int numorder = 0;
			for (String symbol : symbols) {
				PendingConcept pc = pendingConcepts.get(symbol);
				String[] expectedTypes = signature.get(numorder);				
				if (!kb.getVocabulary().getConceptTypeHierarchy().isKindOf(pc.getTypes(), expectedTypes)) {
					for(String type : expectedTypes)
						pc.addType(type);
				}
				
				String conceptId = pc.generate(newGraph);
				newGraph.addEdge(conceptId, relationId, ++numorder);
			}
		}
	}
}
