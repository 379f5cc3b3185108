/*
 * Serializes a knowledge base's vocabulary, rules, facts, queries and negative constraints as DLGP
 * text to a Writer. Each public write method turns model objects into atom strings. PendingConcept
 * gives each concept a term: a fresh X-numbered variable, a literal or an individual constant.
 * buildPredicate gives each type a predicate name, and ConjunctionWriter collects atoms into
 * blocks and prints them as head :- body followed by a period. Variable numbering lives in the
 * static graphNumVar, which writeRule and writeFact reset to zero before building concepts, so
 * numbering restarts per rule or graph.
 */
package fr.prineno.graphik.cogui.core.io;

import fr.prineno.graphik.cogui.core.model.CGraph;
import fr.prineno.graphik.cogui.core.model.CREdge;
import fr.prineno.graphik.cogui.core.model.Concept;
import fr.prineno.graphik.cogui.core.model.Coreference;
import fr.prineno.graphik.cogui.core.model.IEdge;
import fr.prineno.graphik.cogui.core.model.KnowledgeBase;
import fr.prineno.graphik.cogui.core.model.Relation;
import fr.prineno.graphik.cogui.core.model.Rule;
import fr.prineno.graphik.dlgp2.sample.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class DLGPWriter {

	/**
	 * MINIMAL writes statements back to back; PRETTY adds % section comment lines and a newline
	 * after each statement's period.
	 */
	public static enum DatalogFormat {
		MINIMAL, PRETTY
	};

	private DatalogFormat format;
	private KnowledgeBase kb;
	private Writer writer;
	private String lang;

	public DLGPWriter(Writer writer, DatalogFormat format,
			KnowledgeBase kb, String lang) {
		this.writer = writer;
		this.format = format;
		this.kb = kb;
		this.lang = lang;
	}

	/**
	 * Counts invented names for types without a label; with unknown_labels it maps each such type
	 * id to the same unknown_label_N on every later call, e.g. the first two unlabelled ids get
	 * unknown_label_1 and unknown_label_2.
	 */
	private int unknown_label_counter = 0;
	private Map<String, String> unknown_labels = new HashMap<String, String>();
	/**
	 * Static, so it is shared by every DLGPWriter instance; each generic PendingConcept increments
	 * it, and writeRule and writeFact set it back to 0 first so a statement's variables run X1,
	 * X2, ...
	 */
	static int graphNumVar = 0;

	/**
	 * Up to arity 3 the names are single letters counted from 'X' (0→X, 1→Y, 2→Z); from arity 4
	 * they are numbered from one, e.g. position 3 of a 5-ary type gives X4, so no letter past Z is
	 * produced.
	 */
	private String getVariableName(int numorder, int arity) {
		String param_name;
		if (arity < 4)
			param_name = (char) ('X' + numorder) + "";
		else
			param_name = "X" + (numorder + 1);
		return param_name;
	}

	/**
	 * Builds the argument list for an atom, e.g. arity 2 gives "(X,Y)" and arity 0 gives "()".
	 */
	private String buildSignature(String rtId, int arity) {
		String param_name;
		String s = "(";
		for (int i = 0; i < arity; i++) {
			param_name = getVariableName(i, arity);
			if (i > 0)
				s += ",";
			s += param_name;
		}
		s += ")";
		return s;
	}

	/**
	 * The flag picks the relation-type or concept-type label table, looked up in the writer's
	 * language.
	 */
	private String buildPredicate(String rType, boolean relationType) {

		String label = relationType ? kb.getVocabulary()
				.getRelationTypeLabel(rType, lang) : kb.getVocabulary()
				.getConceptTypeLabel(rType, lang);

		String prefix = kb.getPrefixOf(rType);

		// Types without a label get an invented name, cached per type id so repeated uses agree.
		if (label == null) {

			label = unknown_labels.get(rType);

			if (label == null) {
				unknown_label_counter++;
				label = "unknown_label_" + unknown_label_counter;
				unknown_labels.put(rType, label);
			}

		}

		// URL-encoding replaces spaces and other special characters, e.g. "my type" becomes
		// "my+type".
		try {
			label = URLEncoder.encode(label, "utf8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// A prefixed label, or one Utils.isLIdent accepts, is written bare (as prefix:label when
		// prefixed); anything else is wrapped in angle brackets.
		if (Utils.isLIdent(label) || prefix != null)
			return prefix == null ? label : prefix + ":" + label;
		else
			return "<" + label + ">";
	}

	/**
	 * Writes four sections: concept-type subsumption rules, relation-type subsumption rules,
	 * signature rules from relations to their argument concept types, then facts for concept types
	 * none of those mentioned. treatedCT records each concept type already written so the last
	 * section can skip it.
	 */
	public void writeVocabulary() throws Exception {

		String topCT = kb.getVocabulary().getConceptTypeHierarchy()
				.getRoot(true);
		Set<String> treatedCT = new HashSet<String>();
		
		Iterator<IEdge> it = kb.getVocabulary().getConceptTypeHierarchy()
				.iteratorEdge();
		if (format == DatalogFormat.PRETTY)
			writer.append("\n% Concept type hierarchy rules\n");
		writer.append("@Rules\n");
		while (it.hasNext()) {
			IEdge edge = it.next();
			// Each edge becomes target(X) :- source(X): block 0 is the head and block 1 the body,
			// so every source instance is inferred to be of the target type.
			ConjunctionWriter conjWriter = new ConjunctionWriter(writer, 2);
			conjWriter.addAtom(buildPredicate(edge.getTarget(), false) + "(X)",
					0);
			conjWriter.addAtom(buildPredicate(edge.getSource(), false) + "(X)",
					1);
			conjWriter.write();
			
			treatedCT.add(edge.getSource());
			treatedCT.add(edge.getTarget());
		}

		it = kb.getVocabulary().getRelationTypeHierarchy().iteratorEdge();
		if (format == DatalogFormat.PRETTY)
			writer.append("\n% Relation type hierarchy rules\n");
		writer.append("@Rules\n");
		while (it.hasNext()) {
			IEdge edge = it.next();
			ConjunctionWriter conjWriter = new ConjunctionWriter(writer, 2);
			// Both atoms use the source type's arity for their argument list, e.g. t(X,Y) :-
			// s(X,Y) for a binary relation edge.
			String s = buildSignature(edge.getSource(), kb.getVocabulary()
					.getArity(edge.getSource()));
			conjWriter.addAtom(buildPredicate(edge.getTarget(), true) + s, 0);
			conjWriter.addAtom(buildPredicate(edge.getSource(), true) + s, 1);
			conjWriter.write();
		}

		if (format == DatalogFormat.PRETTY)
			writer.append("\n% Relation type signatures rules\n");
		writer.append("@Rules\n");
		Iterator<String> itRT = kb.getVocabulary().getRelationTypeHierarchy()
				.iteratorVertex();
		while (itRT.hasNext()) {
			String rtId = itRT.next();
			List<String[]> sign = kb.getVocabulary()
					.getConjunctiveSignature(rtId);
			ConjunctionWriter conjWriter = new ConjunctionWriter(writer, 2);

			// Each signature position adds one head atom per concept type on that argument's
			// variable; the top concept type is left out. The relation atom itself is the body.
			for (int numorder = 0; numorder < sign.size(); numorder++) {
				String variableName = getVariableName(numorder, sign.size());

				String[] types = sign.get(numorder);
				for (int i = 0; i < types.length; i++) {
					if (topCT != null && topCT.equals(types[i]))
						continue;
					treatedCT.add(types[i]);
					conjWriter.addAtom(buildPredicate(types[i], false) + "("
							+ variableName + ")", 0);
				}
			}
			conjWriter.addAtom(buildPredicate(rtId, true)
					+ buildSignature(rtId,
							kb.getVocabulary().getArity(rtId)), 1);
			// A relation whose signature yields no head atom, e.g. only the top type, is not
			// written at all.
			if (conjWriter.getAtomCount(0) > 0)
				conjWriter.write();
		}

		// writing just one atom for unreferenced concept types
		Iterator<String> itCT = kb.getVocabulary().getConceptTypeHierarchy()
				.iteratorVertex();

		// One block collects a c(X) atom per untreated concept type, so they come out as a single
		// conjunctive fact sharing the variable X.
		ConjunctionWriter conjWriter = new ConjunctionWriter(writer, 1);
		while (itCT.hasNext()) {
			String ctId = itCT.next();
			if (treatedCT.contains(ctId)){
				continue;
			}	
			conjWriter.addAtom(buildPredicate(ctId, false) + "(X)", 0);
		}
		// The section header is written only when at least one type is left over.
		if(conjWriter.getAtomCount()>0){
		if (format == DatalogFormat.PRETTY)
			writer.append("\n% Just declare concept types that have not been used before.\n");
		writer.append("@Facts\n");
		conjWriter.write();
		}
	}

	/**
	 * Writes a rule as conclusion :- hypothesis; block 0 holds conclusion atoms and equalities,
	 * block 1 hypothesis atoms.
	 */
	public void writeRule(Rule rule) throws Exception {

		ConjunctionWriter conjWriter = new ConjunctionWriter(writer, 2);

		graphNumVar = 0;

		Map<String, PendingConcept> conceptMap = new HashMap<String, PendingConcept>();
		Iterator<Concept> itC = rule.iteratorConcept();
		while (itC.hasNext()) {
			Concept c = itC.next();
			conceptMap.put(c.getId(), new PendingConcept(c));
		}

		Iterator<String> itH = rule.iteratorHypothesisFrontier();

		while (itH.hasNext()) {
			String hypFrontier = itH.next();
			String concFrontier = rule.getConclusionOf(hypFrontier);

			PendingConcept pcH = conceptMap.get(hypFrontier);
			PendingConcept pcC = conceptMap.get(concFrontier);

			// When both frontier concepts are variables the conclusion concept reuses the
			// hypothesis variable name; otherwise an equality atom such as X1=a goes into the
			// head.
			if (pcH.concept.isGeneric() && pcC.concept.isGeneric()) {
				pcC.label = pcH.label;
			} else {
				conjWriter.addAtom(pcH.label + "=" + pcC.label, 0);
			}
		}
		
		Coreference coreference = rule.getCoreferences();
		for (IEdge edge : coreference.edgeSet()) {
			conjWriter.addAtom(
					conceptMap.get(edge.getSource()).label + "="
							+ conceptMap.get(edge.getTarget()).label, 0);
		}

		// Index 0 (conclusion) feeds the head block and index 1 (hypothesis) the body, so numbloc
		// doubles as the block number.
		CGraph[] graphs = new CGraph[] { rule.getConclusion(),
				rule.getHypothesis() };

		for (int numbloc = 0; numbloc < graphs.length; numbloc++) {

			Iterator<Relation> itR = graphs[numbloc].iteratorRelation();
			while (itR.hasNext()) {
				Relation rel = itR.next();

				Set<CREdge> edges = graphs[numbloc].getEdges(rel.getId());

				PendingConcept[] pcs = new PendingConcept[edges.size()];
				for (CREdge edge : edges) {
					PendingConcept pc = conceptMap.get(graphs[numbloc]
							.getConcept(edge).getId());
					pc.setUsed(true);
					// Edge numOrder is 1-based, so numOrder n fills slot n-1 and arguments come
					// out in relation order whatever order the edge set iterates in.
					pcs[edge.getNumOrder() - 1] = pc;
				}
				String s = buildPredicate(rel.getType()[0], true) + "(";
				for (int i = 0; i < pcs.length; i++) {
					if (i > 0)
						s += ',';
					s += pcs[i].label;
				}
				s += ')';
				conjWriter.addAtom(s, numbloc);
			}

			String[] rootTypes = kb.getVocabulary().getConceptTypeHierarchy()
					.getRoots();
			// With exactly one root type, its atom is dropped for concepts already used in a
			// relation; with zero or several roots rootType stays null and no type atom is
			// skipped.
			String rootType = rootTypes.length == 1 ? rootTypes[0] : null;

			for (PendingConcept pc : conceptMap.values()) {
				// The conclusion pass skips hypothesis concepts and vice versa, so each concept's
				// type atoms land on its own side.
				if ((numbloc == 0 && pc.concept.isHypothesis())
						|| (numbloc == 1 && pc.concept.isConclusion()))
					continue;
				for (String type : pc.concept.getType()) {
					if (type.equals(rootType) && pc.used)
						continue;
					conjWriter.addAtom(buildPredicate(type, false) + "("
							+ pc.label + ")", numbloc);
				}
			}

		}
		conjWriter.simplify();

		if (conjWriter.getAtomCount() > 0) {
			// The name is added only after counting, so a rule with no atoms writes nothing.
			conjWriter.addName("[" + toObjectName(rule.getName()) + "]");
			conjWriter.write();
		}
	}

	/**
	 * Negative constraint, written as [name]!:- followed by the atoms.
	 */
	public void writeNegConstraint(CGraph graph) throws Exception {
		writeFact(graph, "!:-");
	}

	public void writeFact(CGraph graph) throws Exception {
		writeFact(graph, "");
	}

	/**
	 * Query, written as [name]?:- followed by the atoms.
	 */
	public void writeQuery(CGraph graph) throws Exception {
		writeFact(graph, "?:-");
	}

	/**
	 * Emits one conjunction after the name and prefix: relation atoms, then coreference
	 * equalities, then concept type atoms; data types get no type atom, and the single root type
	 * is omitted for concepts used in a relation.
	 */
	private void writeFact(CGraph graph, String prefix) throws Exception {

		ConjunctionWriter conjWriter = new ConjunctionWriter(writer, 1);

		conjWriter.addName("[" + toObjectName(graph.getName()) + "]" + prefix);

		graphNumVar = 0;

		Map<String, PendingConcept> conceptMap = new HashMap<String, PendingConcept>();
		Iterator<Concept> itC = graph.iteratorConcept();
		while (itC.hasNext()) {
			Concept c = itC.next();
			conceptMap.put(c.getId(), new PendingConcept(c));
		}

		Iterator<Relation> itR = graph.iteratorRelation();
		while (itR.hasNext()) {
			Relation rel = itR.next();

			Set<CREdge> edges = graph.getEdges(rel.getId());

			PendingConcept[] pcs = new PendingConcept[edges.size()];
			for (CREdge edge : edges) {
				PendingConcept pc = conceptMap.get(graph.getConcept(edge)
						.getId());
				pc.setUsed(true);
				pcs[edge.getNumOrder() - 1] = pc;
			}
			String s = buildPredicate(rel.getType()[0], true) + "(";
			for (int i = 0; i < pcs.length; i++) {
				if (i > 0)
					s += ',';
				s += pcs[i].label;
			}
			s += ')';
			conjWriter.addAtom(s, 0);
		}

		Coreference coreference = graph.getCoreferences();
		for (IEdge edge : coreference.edgeSet()) {
			conjWriter.addAtom(
					conceptMap.get(edge.getSource()).label + "="
							+ conceptMap.get(edge.getTarget()).label, 0);
		}

		String[] rootTypes = kb.getVocabulary().getConceptTypeHierarchy()
				.getRoots();
		String rootType = rootTypes.length == 1 ? rootTypes[0] : null;

		for (PendingConcept pc : conceptMap.values()) {
			for (String type : pc.concept.getType()) {
				if (type.equals(rootType) && pc.used)
					continue;
				if(kb.getVocabulary().isDataType(type))
					continue;
				conjWriter.addAtom(buildPredicate(type, false) + "("
						+ pc.label + ")", 0);
			}
		}

		// A graph with no atoms writes neither its name nor a period.
		if (conjWriter.getAtomCount() > 0)
			conjWriter.write();

	}

	/**
	 * Pairs a concept with its DLGP term and a flag set once the concept is an argument of a
	 * relation, which lets the root type atom be omitted.
	 */
	private class PendingConcept {

		String label;
		Concept concept;
		boolean used = false;

		PendingConcept(Concept concept) {
			this.concept = concept;
			if (concept.isGeneric()) {
				graphNumVar++;
				label = "X" + graphNumVar;
			} else if (concept.isLiteral()) {
				String datatype = concept.getDataType();
				// Literals of datatype int or float (case-insensitive) are written unquoted;
				// others are quoted with backslashes and double quotes escaped, e.g. the value a"b
				// is written as "a\"b".
				if( "int".equalsIgnoreCase(datatype)){
					label = concept.getValue() + "";	
				} else if ( "float".equalsIgnoreCase(datatype)){
					label = concept.getValue() + "";
				}else{
					label = "\"" + (concept.getValue() + "").replace("\\", "\\\\").replace("\"", "\\\"") + "\"";	
				}
				
			} else {
				label = kb.getVocabulary().getIndividualLabel(
						concept.getIndividual());
				// Individual labels that Utils.isLIdent rejects are URL-encoded and put in angle
				// brackets.
				if (!Utils.isLIdent(label))
					try {
						label = "<" + URLEncoder.encode(label, "utf8") + ">";
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
			}
		}

		void setUsed(boolean b) {
			this.used = b;
		}

	}

	/**
	 * Buffers atoms in numbered blocks and prints them as block0 :- block1, atoms comma-separated,
	 * with the optional name first and a period last.
	 */
	private class ConjunctionWriter {
		Writer writer;
		ArrayList<String>[] blocs;
		String name = null;

		@SuppressWarnings("unchecked")
		ConjunctionWriter(Writer writer, int nb_blocs) {
			this.writer = writer;

			blocs = new ArrayList[nb_blocs];
			for (int i = 0; i < nb_blocs; i++) {
				blocs[i] = new ArrayList<String>();
			}
		}

		/**
		 * Removes head atoms that also appear exactly in the body, e.g. head [a(X1),b(X1)] with
		 * body [a(X1)] leaves head [b(X1)]. If every head atom would go, the head is kept whole so
		 * it never becomes empty. Indices are collected ascending and removed from the highest
		 * down so earlier indices stay valid.
		 */
		void simplify() {
			if (blocs.length > 1) {
				ArrayList<Integer> toRemove = new ArrayList<Integer>();
				for (int i = 0; i < blocs[0].size(); i++) {
					for (int j = 0; j < blocs[1].size(); j++) {
						if (blocs[0].get(i).equals(blocs[1].get(j))) {
							toRemove.add(i);
							break;
						}
					}
				}
				if (toRemove.size() < blocs[0].size()) {
					for (int i = toRemove.size() - 1; i >= 0; i--) {
						blocs[0].remove((int) toRemove.get(i));
					}
				}
			}
		}

		void addName(String name) {
			this.name = name;
		}

		void addAtom(String atom, int num_bloc) {
			blocs[num_bloc].add(atom);
		}


		void write() throws IOException {

			int nbAtoms = getAtomCount();
			// Nothing, not even the name, is written for an empty conjunction.
			if (nbAtoms == 0)
				return;

			if (name != null)
				writer.append(name);
			int atom_counter = 0;
			for (int i = 0; i < blocs.length; i++) {

				if (i > 0)
					writer.append(":-");
				for (int j = 0; j < blocs[i].size(); j++) {
					if (j > 0)
						writer.append(',');
					writer.append(blocs[i].get(j));
				}
				atom_counter++;
				if (format == DatalogFormat.PRETTY && atom_counter % 5 == 0)
					writer.append("\n");
			}
			writer.append('.');
			if (format == DatalogFormat.PRETTY)
				writer.append("\n");
		}

		int getAtomCount(int numbloc) {
			return blocs[numbloc].size();
		}

		int getAtomCount() {
			int count = 0;
			for (List<String> bloc : blocs)
				count += bloc.size();
			return count;
		}
	}

	/**
	 * Accepts letters and digits as Character defines them, plus underscore, but rejects the
	 * accented Latin letters listed in the switch; other non-ASCII letters still pass.
	 */
	public static boolean isAllowedAsConstantOrPredicate(char c) {
		if (Character.isLetterOrDigit(c) || c == '_'
				|| (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
				|| (c >= '0' && c <= '9')) {
			switch (c) {
			case 'à':
			case 'â':
			case 'ä':
			case 'é':
			case 'è':
			case 'ê':
			case 'ë':
			case 'î':
			case 'ï':
			case 'ò':
			case 'ó':
			case 'ô':
			case 'ö':
			case 'ù':
			case 'û':
			case 'ü':
			case 'ç':
			case 'À':
			case 'Á':
			case 'Â':
			case 'É':
			case 'È':
			case 'Ê':
			case 'Ë':
			case 'Ç':
				return false;

			default:
				return true;
			}
		}
		return false;

	}

	/**
	 * True when the first character is lowercase and every character passes
	 * isAllowedAsConstantOrPredicate; null gives false, while the empty string gives true since
	 * the loop never runs.
	 */
	public static boolean isPredicateName(String label) {
		if (label == null) {
			return false;
		}

		for (int i = 0; i < label.length(); i++) {
			if (i == 0 && !Character.isLowerCase(label.charAt(0))) {
				return false;
			}
			if (!isAllowedAsConstantOrPredicate(label.charAt(i))) {
				return false;
			}

		}
		return true;
	}

	/**
	 * Null or empty gives null; a non-letter first character is replaced by x and each later
	 * disallowed character becomes _, e.g. "2 rules" becomes "x_rules".
	 */
	public static String toObjectName(String label) {
		if (label == null || label.length() == 0) {
			return null;
		}
		String result = "";
		for (int i = 0; i < label.length(); i++) {
			if (i == 0) {
				if (Character.isLetter(label.charAt(i))) {
					result += label.charAt(i);
				} else {
					result += "x";
				}
			} else {
				if (isAllowedAsConstantOrPredicate(label.charAt(i))) {
					result += label.charAt(i);

				} else {
					result += "_";
				}
			}
		}
		return result;
	}

	
	
	/**
	 * Writes one negative constraint per unordered pair of types, in the TreeSet's sorted order,
	 * forbidding an X of both types. Names after the first get a counter suffix, e.g. types a, b,
	 * c under name n give [n] for a,b, [n_1] for a,c and [n_2] for b,c; fewer than two types write
	 * nothing.
	 */
	public void writeBannedTypes(TreeSet<String> bTypes, String name) throws Exception{
		int count = 0;
		String[] arrayTypes = bTypes.toArray(new String[bTypes.size()]);
		for(int i=0; i< arrayTypes.length-1 ;i++){
			for(int j=i+1; j< arrayTypes.length; j++){
				ConjunctionWriter conjWriter = new ConjunctionWriter(writer, 1);
				conjWriter.addName("[" + toObjectName(name) + (count == 0 ? "" : "_" + count ) + "]"+ "!:-");
				conjWriter.addAtom(buildPredicate(arrayTypes[i], false) + "(X)", 0);
				conjWriter.addAtom(buildPredicate(arrayTypes[j], false) + "(X)", 0);
				conjWriter.write();
				count++;
			}
		}
	}
}
