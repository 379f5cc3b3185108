package fr.prineno.graphik.cogcore.core.io;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CREdge;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.Coreference;
import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * This class translates visual rules and vocabularies to Datalog rules.
 */
public class DatalogWriter {
	/**
	 * The choices for the generated format.
	 * MINIMAL will produce a compact text (can be used to serialize the items)
	 * PRETTY will produce a richer text (readable)
	 */
	public static enum DatalogFormat {MINIMAL, PRETTY};
	/** The format used for this writer.\see MINIMAL, \see PRETTY */
	private DatalogFormat format;
	private Vocabulary voc;
	/** The writer used by this instance. */
	private Writer writer;
	/** the language to use for labels */
	private String lang;

	/** is used to generate labels for unknown predicates */
	private int unknown_label_counter = 0;
	/** A set of generated labels indexed by unknown IDs encountered */
	private Map<String,String> unknown_labels = new HashMap<String,String>();

	/**
	 * creates a Datalog writer
	 * @param writer - the writer used to generate datalog instructions
	 * @param format - the format of this writer (see DatalogFormat)
	 * @param voc - a vocabulary used to replace Types and relations by meaningful labels
	 * @param lang - the language to use for labels
	 */
	public DatalogWriter(Writer writer, DatalogFormat format, Vocabulary voc, String lang) {
		this.writer = writer;
		this.format = format;
		this.voc = voc;
		this.lang = lang;
	}

	/**
	 * Static, so it is shared by every DatalogWriter. writeRule and writeFact reset it to 0, and
	 * each generic concept then takes the next number: X1, X2, ...
	 */
	static int graphNumVar = 0 ;

	private String getVariableName(int numorder, int arity){
		String param_name ;
		// Arities below 4 use the single letters X, Y, Z, because stepping past 'Z' would give
		// non-letters. Larger arities use X1, X2, ..., so arity 5 gives X1..X5.
		if(arity<4)
			param_name = (char)('X'+numorder)+"";			// compact
		else param_name = "X"+(numorder+1);	// verbose
		return param_name ;
	}

	/**
	 * <p>creates a variable signature for the specified number of parameters.<br>
	 * for exemple, it returns "(X,Y,Z)" for a ternary relation.
	 * @param rtId - the ID of the relation type to write
	 * @param arity - the arity of this kind of relation
	 * @return a signature (e.g. "(X,Y,Z)" )*/
	private String buildSignature(String rtId, int arity){
		String s = "(";
		String param_name ;
		for(int i=0; i<arity; i++) {
			param_name =getVariableName(i,arity);
			if(i>0) s +=",";
			s+=param_name;
		}
		s+=")";
		return s;
	}

	/**
	 * build a predicate name from a Type ID
	 * @param rType the Type ID
	 * @param relationType is this a relation type ?
	 * @return a predicate name
	 */
	private String buildPredicate(String rType, boolean relationType){
		String label;
		if(relationType)
			label = voc.getRelationTypeLabel(rType,lang); // get the relation type label, based on its ID
		else label = voc.getConceptTypeLabel(rType,lang); // get the concept type label, based on its ID
		if(label==null){
			// if there is no known label for this type
			label = unknown_labels.get(rType);
			// Generated labels are cached per type ID, so an unknown type always maps to the same
			// name in this writer, e.g. unknown_label_1.
			if(label==null){
				unknown_label_counter++;
				label = "unknown_label_"+unknown_label_counter; // generate an unknown label (if not yet generated)
				unknown_labels.put(rType, label);
			}
		}
		if(DatalogParser.isPredicateName(label)){
			return label;
		}else{
			// Double quotes inside the label become single quotes so they cannot close the quoted
			// name early.
			label=label.replace("\"", "'");
			return "\""+label+"\"";
		}
	}

	/**
	 * This class allows to combine a set of atoms in a given order (facility), then to write them as Datalog.
	 * The <strong>atom's order matters</strong> when simplifying instructions intended to be read by Prolog rules
	 */
	private class ConjunctionWriter{
		/** a Writer used to generate atoms. */
		Writer writer;
		/** a set of lists of strings, where a string represents the text of a Datalog atom (e.g. "type(X,Y)")
		 *  each bloc keeps its atoms in insertion order.
		 *  a ":-" is written between two consecutive blocs */
		ArrayList<String>[] blocs;
		/** the name of the instruction being generated */
		String name=null;
		/**
		 * create a writer for the given number of blocs
		 * @param writer - a Writer used to generate atoms
		 * @param nb_blocs - the number of blocs to delimit
		 */
		@SuppressWarnings("unchecked")
		ConjunctionWriter(Writer writer, int nb_blocs){
			this.writer = writer;
			blocs = new ArrayList[nb_blocs];
			for(int i=0; i<nb_blocs; i++)
				blocs[i] = new ArrayList<String>();
		}
		/** removes the common atoms contained in the first and second blocs (only when rules have 2 blocs) */
		void simplify() {
			// Only two-block writers (rules) are simplified: block 0 is the head and block 1 the
			// body.
			if(blocs.length>1){
				ArrayList<Integer> toRemove = new ArrayList<Integer>();
				for(int i=0; i<blocs[0].size(); i++){
					for (int j=0; j<blocs[1].size(); j++){
						if(blocs[0].get(i).equals(blocs[1].get(j))){
							toRemove.add(i);
							break;
						}
					}
				}
				if(toRemove.size()<blocs[0].size()){// the first bloc is not emptied entirely
					// Indices are removed from highest to lowest so that each removal leaves the
					// positions still to be removed unchanged.
					for(int i=toRemove.size()-1;i>=0;i--){
						blocs[0].remove((int)toRemove.get(i));
					}
				}
			}
		}
		/**
		 * adds an instruction name to be written (optional)
		 * @param name a name (e.g. rule's name)
		 */
		void addName(String name){this.name = name;}

		/**
		 * <b>adds an atoms to the specified bloc</b>.<br>
		 * <b>The order of calls to addAtom determines the order of atoms in the generated Datalog</b>
		 * @param atom - a String representing an atom (e.g. "type(X)")
		 * @param num_bloc - an integer less than to blocs.length
		 */
		void addAtom(String atom, int num_bloc){
			blocs[num_bloc].add(atom);
		}

		/** Writes the Datalog rule to the specified writer.
		 * @throws IOException */
		void write() throws IOException{
			// An empty instruction is skipped entirely, name included.
			if(getAtomCount()==0) return; // do not write empty instructions
			if(name!=null) writer.append(name);//write name
			int atom_counter = 0;
			for (int i=0; i<blocs.length; i++) {
				if(i>0)writer.append(":-"); // write each bloc separated by ":-"
				for(int j = 0; j<blocs[i].size(); j++){
					if(j>0)writer.append(',');
					writer.append(blocs[i].get(j));
				}
				atom_counter++;
				if((DatalogWriter.this.format==DatalogFormat.PRETTY)&&(atom_counter % 5 ==0))
					writer.append("\n");
			}
			writer.append('.');             // write end of rule
			if(DatalogWriter.this.format==DatalogFormat.PRETTY)
				writer.append("\n"); // with new line
		}
		/**
		 * count atoms of one bloc
		 * @param numbloc bloc index
		 * @return the number of atoms present in this bloc
		 */
		int getAtomCount(int numbloc){
			return blocs[numbloc].size();
		}
		/**
		 * count atoms of all blocs
		 * @return the total number of atoms present in this rule
		 */
		int getAtomCount(){
			int count = 0;
			for (List<String> bloc : blocs) {
				count += bloc.size();
			}
			return count;
		}
	}

	/**
	 * collects data needed to generate atoms contained in rules and queries.
	 * This class is needed to associate a label with each concept written.
	 */
	private class PendingConcept{
		String label; //the label used to resume this concept (e.g. X23)
		Concept concept; // the object linked to this label
		boolean used = false;
		/**
		 * Creates a labeled instance of the given concept
		 * @param concept a Concept instance (if is generic, gets a numerical variable).
		 * if not, gets the value or the individual's label
		 */
		PendingConcept(Concept concept){
			this.concept = concept;
			if(concept.isGeneric()){              // this label must be unique in the current instruction (for concrete concept, it does not matter;
				graphNumVar++;                    // only the label is displayed so the replacement by this label should not entail semantic drift)
				this.label= "X"+DatalogWriter.graphNumVar;
			}
			else if(concept.isLiteral()){
				String datatype = voc.getDatatypeName(concept.getDataType());
				// Int and float literals are written bare; any other datatype is written between
				// double quotes.
				if("int".equalsIgnoreCase(datatype)){
					this.label = ""+concept.getValue();
				}else if("float".equalsIgnoreCase(datatype)){
					this.label = ""+concept.getValue();
				}else{
					this.label = "\""+String.valueOf(concept.getValue()).replace("\\", "\\\\").replace("\"", "\\\"")+"\"";
				}
			}else{
				// get the individual's label, turned into a constant name when it is not a valid predicate name
				this.label = voc.getIndividualLabel(concept.getIndividual());
				if(!DatalogParser.isPredicateName(label)){
					this.label = DatalogWriter.toConstantName(label);
				}
			}
		}
		void setUsed(boolean b) {
			used = b;
		}
	}

	public static boolean isAllowedAsConstantOrPredicate(char c){
		// The accented letters listed here are refused even though isLetterOrDigit accepts them.
		// Other letters, digits and '_' pass.
		switch (c) {
			case ',': return false;

			case 'â': return false;
			case 'ä': return false;
			case 'à': return false;
			case 'é': return false;
			case 'è': return false;
			case 'ê': return false;
			case 'ë': return false;
			case 'î': return false;
			case 'ï': return false;
			case 'ò': return false;
			case 'ó': return false;
			case 'ô': return false;
			case 'ö': return false;
			case 'ù': return false;
			case 'û': return false;
			case 'ü': return false;
			case 'ç': return false;

			case 'Â': return false;
			case 'À': return false;
			case 'Á': return false;
			case 'É': return false;
			case 'È': return false;
			case 'Ê': return false;
			case 'Ë': return false;
			case 'Ç': return false;
		}
		if(Character.isLetterOrDigit(c)||c=='_'){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * replaces every character which is not allowed by "_code_", and prefixes the result with "cst_"
	 * when it does not start with a lower case letter or when a character was replaced
	 * @param label
	 * @return a valid name
	 */
	public static String toConstantName(String label){
		// Null or empty input gives null.
		if(label == null || label.length()==0) return null;
		boolean prefixed = false;
		char c = label.charAt(0);
		// A name that does not start with a lower case letter gets the prefix, e.g. "Paris" ->
		// "cst_Paris". Replacing a character also forces it: "a b" -> "cst_a_32_b".
		if(!Character.isLowerCase(c)){
			prefixed = true;
		}

		String result = "";
		for(int i = 0; i<label.length(); i++){
			c = label.charAt(i);
			if(isAllowedAsConstantOrPredicate(c)){
				result += c;
			}else{
				prefixed=true;
				result += "_"+ (int) c+"_";
			}
		}
		if(prefixed) result = "cst_"+result;
		return result;
	}

	/**
	 * replaces every character which is not allowed by "_" (and a first character which is not a letter by "x")
	 * @param label
	 * @return a valid name
	 */
	public static String toObjectName(String label){
		if(label == null || label.length()==0) return null;

		String result = "";
		for(int i = 0; i<label.length(); i++){
			// The first character is replaced rather than dropped, so "1 rule" -> "x_rule".
			if(i==0){
				if(Character.isLetter(label.charAt(i))){
					result += label.charAt(i);
				}else{
					result += "x";
				}
			}else if(isAllowedAsConstantOrPredicate(label.charAt(i))){
				result += label.charAt(i);
			}else{
				result += "_";
			}
		}
		return result;
	}
	/**
	 * Transcribes a complete vocabulary as Datalog
	 * @throws Exception
	 */
	public void writeVocabulary() throws Exception{
		Iterator<IEdge> it;
		Iterator<String> itRT;
		// gather root
		String topCT=voc.getConceptTypeHierarchy().getRoot(true);

		// concept types already written
		Set<String> treatedCT = new HashSet<String>();

		// add concept types specialization rules
		it = voc.getConceptTypeHierarchy().iteratorEdge();
		if(format == DatalogFormat.PRETTY){
			this.writer.append("\n% Concept type hierarchy rules\n");
		}
		// The section header is written even when no rule follows it.
		this.writer.append("@Rules\n") ;
		while(it.hasNext()){
			IEdge edge = it.next();
			ConjunctionWriter rw = new ConjunctionWriter(this.writer, 2);
			// An edge from source to target becomes target(X):-source(X), so every instance of the
			// source type is one of the target type. treatedCT records the types that already
			// appear in some rule.
			rw.addAtom(buildPredicate(edge.getTarget(), false)+"(X)",0);
			// replace source and target by labels
			rw.addAtom(buildPredicate(edge.getSource(), false)+"(X)",1);
			rw.write();
			treatedCT.add(edge.getSource());
			treatedCT.add(edge.getTarget());
		}
		// add relation type specialization rules
		it = voc.getRelationTypeHierarchy().iteratorEdge();
		if(format == DatalogFormat.PRETTY){
			this.writer.append("\n% Relation type hierarchy rules\n");
		}
		this.writer.append("@Rules\n") ;
		while(it.hasNext()){
			IEdge edge = it.next();
			ConjunctionWriter rw = new ConjunctionWriter(this.writer, 2);
			// Both atoms use the source's arity, so the source and target relation types are
			// expected to share it.
			String s=buildSignature(edge.getSource(), voc.getArity(edge.getSource()));
			rw.addAtom(buildPredicate(edge.getTarget(), true)+s,0);
			// replace source and target by labels
			rw.addAtom(buildPredicate(edge.getSource(),true)+s,1);
			rw.write();
		}
		if(format == DatalogFormat.PRETTY){
			this.writer.append("\n% Relation type signatures rules\n") ;
		}
		this.writer.append("@Rules\n") ;
		itRT = voc.getRelationTypeHierarchy().iteratorVertex();
		while(itRT.hasNext()){
			String rtId = itRT.next();
			List<String[]> sign;
			sign = voc.getConjunctiveSignature(rtId);
			ConjunctionWriter rw = new ConjunctionWriter(this.writer, 2);
			for(int numorder = 0; numorder<sign.size(); numorder++){
				String variableName = getVariableName(numorder, sign.size());
				String[] types = sign.get(numorder);
				for(int i = 0; i<types.length; i++){
					// Constraints on the top type add nothing and are left out. For example, a
					// binary r with signature [[Person],[top]] yields Person(X):-r(X,Y).
					if((topCT==null)||!topCT.equals(types[i])){
						treatedCT.add(types[i]);
						rw.addAtom(buildPredicate(types[i], false)+"("+variableName+")",0);
					}
				}
			}
			rw.addAtom(buildPredicate(rtId, true)+buildSignature(rtId, voc.getArity(rtId)),1);
			// A signature that constrains only the top type produces no rule at all.
			if(rw.getAtomCount(0)>0) rw.write();
		}

		Iterator<String> itCT = voc.getConceptTypeHierarchy().iteratorVertex();
		ConjunctionWriter ctw = new ConjunctionWriter(this.writer, 1);
		while(itCT.hasNext()){
			String ctId = itCT.next();
			// Concept types that no rule mentions are declared together in one fact instruction,
			// as type(X) atoms, so every type still appears in the output.
			if(!treatedCT.contains(ctId)){
				ctw.addAtom(buildPredicate(ctId, false)+"(X)",0);
			}
		}
		if(ctw.getAtomCount()>0){
			if(format == DatalogFormat.PRETTY){
				this.writer.append("\n% Just declare concept types that have not been used before.\n");
			}
			this.writer.append("@Facts\n");
			ctw.write();
		}
	}

	/**
	 * Transcribes a visual rule as a Datalog rule: <br>
	 * [rule_name] conclusion atoms :- hypothesis atoms.
	 * @param rule - the rule to write
	 * @throws Exception
	 */
	public void writeRule(Rule rule) throws Exception{
		ConjunctionWriter rw = new ConjunctionWriter(writer, 2);
		graphNumVar = 0; // the first variable will be (X1) (increments at each PendingConcept creation, which is accessible from each piece of graph)

		Map<String,PendingConcept> conceptMap = new HashMap<String,DatalogWriter.PendingConcept>();
		Iterator<Concept> itC = rule.iteratorConcept();
		while(itC.hasNext()){
			Concept c = itC.next();
			conceptMap.put(c.getId(), new PendingConcept(c));
		}

		Iterator<String> itH = rule.iteratorHypothesisFrontier();
		while(itH.hasNext()){
			String hypFrontier = itH.next();
			String concFrontier = rule.getConclusionOf(hypFrontier);
			PendingConcept pcH = conceptMap.get(hypFrontier);
			PendingConcept pcC = conceptMap.get(concFrontier);
			// A hypothesis frontier concept and its conclusion counterpart must denote the same
			// term. Two variables are merged by sharing one label; otherwise an equality atom is
			// added to the head.
			if(pcH.concept.isGeneric() && pcC.concept.isGeneric()){ // both are generic : rename the conclusion variable with the hypothesis name
				pcC.label = pcH.label;
			}
			else rw.addAtom(pcH.label+"="+pcC.label, 0);		// add equality label if necessary
		}

		Coreference coreference = rule.getCoreferences();
		for(IEdge edge:coreference.edgeSet()){
			rw.addAtom(conceptMap.get(edge.getSource()).label
					+"="
					+conceptMap.get(edge.getTarget()).label
					, 0);
		}


		// The conclusion comes first because block 0 is written before ":-" and becomes the rule
		// head; the hypothesis becomes the body.
		CGraph graphs[] = new CGraph[]{rule.getConclusion(),rule.getHypothesis()};
		for(int numbloc=0;numbloc<2;numbloc++){
			Iterator<Relation> itR = graphs[numbloc].iteratorRelation();
			while(itR.hasNext()){ // for each relation
				Relation rel = itR.next();
				Set<CREdge> edges = graphs[numbloc].getEdges(rel.getId());
				PendingConcept[] pcs = new PendingConcept[edges.size()];
				Iterator<CREdge> it = edges.iterator();
				while(it.hasNext()){
					CREdge edge = it.next();
					PendingConcept pc = conceptMap.get(graphs[numbloc].getConcept(edge).getId());
					pc.setUsed(true);
					// getNumOrder is 1-based and must cover 1..arity exactly once. A gap leaves a
					// null slot, and building the atom then fails.
					pcs[edge.getNumOrder()-1]=pc;
				}
				String s = buildPredicate(rel.getType()[0],true);
				s+="(";
				for(int i=0;i<pcs.length;i++){
					if(i>0) s+=',';
					s+=pcs[i].label;
				}
				s+=")";
				rw.addAtom(s, numbloc);
			}
			String[] rootTypes = voc.getConceptTypeHierarchy().getRoots();
			String rootType =((rootTypes.length==1)?rootTypes[0]:null);
			for (PendingConcept pc : conceptMap.values()) {
				// Concepts that belong only to the hypothesis get no type atoms in the head, and
				// concepts that belong only to the conclusion get none in the body.
				if(((numbloc==0)&&pc.concept.isHypothesis())||((numbloc==1)&&pc.concept.isConclusion()));
				else{
					for(String type:pc.concept.getType()){
						// used reflects only the relations of this block and earlier ones. When
						// the hierarchy has several roots, rootType is null and no type is
						// skipped.
						if(type.equals(rootType)&&pc.used){ // do not use unary types on linked nodes (the type is implied by the relation domain constraints)
						} else{
							rw.addAtom(buildPredicate(type, false)+"("+pc.label+")",numbloc);
						}
					}
				}
			}
		}
		// Block 0 is the head, so this drops conclusion atoms that also appear in the hypothesis,
		// unless that would leave the head empty.
		rw.simplify(); // called because only for rules there are 2 blocs : it allows to remove common atoms
		if(rw.getAtomCount()>0){ // if there is atoms declared, write the rule
			// The name is added after simplify and is written only when atoms remain; a rule with
			// no atoms produces no output.
			rw.addName("["+toObjectName(rule.getName())+"]");
			rw.write();
		}
	}

	/**
	 * writes an instruction that describes an "impossible" situation
	 * @param graph
	 * @throws Exception
	 */
	public void writeNegConstraint(CGraph graph) throws Exception{
		writeFact(graph,"!:-");
	}

	/**
	 * writes a graph whose name describes an existentially-quantified possible fact
	 * @param graph the graph to write as a fact
	 * @throws Exception
	 */
	public void writeFact(CGraph graph) throws Exception{
		writeFact(graph,"");
	}

	/**
	 * writes an instruction that describes an question to ask to the inference engine
	 * @param graph
	 * @throws Exception
	 */
	public void writeQuery(CGraph graph) throws Exception{
		writeFact(graph,"?:-");
	}

	/**
	 * Writes a graph as a set of propositional relations (e.g. [graph]p(a,b), type(a), type2(b))
	 * @param graph the graph to write
	 * @param prefix the prefix to use (e.g. "?:-" for queries, or "!:-" for negative constraints)
	 * @throws Exception
	 */
	private void writeFact(CGraph graph, String prefix) throws Exception{
		ConjunctionWriter rw = new ConjunctionWriter(writer, 1);
		// The name and prefix, e.g. "[g]?:-", are written only if the graph yields at least one
		// atom.
		rw.addName("["+toObjectName(graph.getName())+"]"+prefix);

		graphNumVar = 0; // the first variable will be (X1) (increments at each PendingConcept creation, which is accessible from each piece of graph)
		Map<String,PendingConcept> conceptMap = new HashMap<String,DatalogWriter.PendingConcept>();
		Iterator<Concept> itC = graph.iteratorConcept();
		while(itC.hasNext()){
			Concept c = itC.next();
			conceptMap.put(c.getId(), new PendingConcept(c));
		}
		Iterator<Relation> itR = graph.iteratorRelation();
		while(itR.hasNext()){ // for each relation
			Relation rel = itR.next();
			Set<CREdge> edges = graph.getEdges(rel.getId());
			PendingConcept[] pcs = new PendingConcept[edges.size()];
			Iterator<CREdge> it = edges.iterator();
			while(it.hasNext()){
				CREdge edge = it.next();
				PendingConcept pc = conceptMap.get(graph.getConcept(edge).getId());
				pc.setUsed(true);
				// getNumOrder is 1-based and must cover 1..arity exactly once, or a slot stays
				// null.
				pcs[edge.getNumOrder()-1]=pc;
			}
			String s = buildPredicate(rel.getType()[0],true);
			s+="(";
			for(int i=0;i<pcs.length;i++){
				if(i>0) s+=',';
				s+=pcs[i].label;
			}
			s+=")";
			rw.addAtom(s, 0);
		}
		Coreference coreference = graph.getCoreferences();
		for(IEdge edge:coreference.edgeSet()){
			rw.addAtom(conceptMap.get(edge.getSource()).label
					+"="
					+conceptMap.get(edge.getTarget()).label
					, 0);
		}

		String[] rootTypes = voc.getConceptTypeHierarchy().getRoots();
		String rootType =((rootTypes.length==1)?rootTypes[0]:null);
		for (PendingConcept pc : conceptMap.values()) {
			for(String type:pc.concept.getType()){
				if(type.equals(rootType)&&pc.used); // do not use unary types on linked nodes (the type is implied by the relation domain constraints)
				else if(voc.isDataType(type)){ // do not declare raw data types
				}
				else{
					rw.addAtom(buildPredicate(type, false)+"("+pc.label+")",0);
				}
			}
		}
		if(rw.getAtomCount()>0){
			rw.write();
		}
	}
	public void writeBannedTypes(TreeSet<String> bTypes, String name) throws Exception{
		int count = 0 ;
		String[] arrayTypes = bTypes.toArray(new String[bTypes.size()]);
		// One negative constraint is written for each unordered pair, in the sorted order of the
		// TreeSet. For a, b, c: "[n]!:-a(X),b(X)." then [n_1] for a,c and [n_2] for b,c. Fewer
		// than two types write nothing.
		for(int i = 0; i<arrayTypes.length-1; i++){
			for(int j = i+1; j<arrayTypes.length; j++){
				ConjunctionWriter rw = new ConjunctionWriter(writer, 1);
				rw.addName("["+DatalogWriter.toObjectName(name) + ((count==0)?"":("_" + count)) + "]" + "!:-");
				rw.addAtom(buildPredicate(arrayTypes[i],false)+"(X)", 0);
				rw.addAtom(buildPredicate(arrayTypes[j],false)+"(X)", 0);
				rw.write();
				count++;
			}
		}
	}
}
