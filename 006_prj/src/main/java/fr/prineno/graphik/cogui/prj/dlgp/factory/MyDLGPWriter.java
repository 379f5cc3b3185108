/*
 * Serializes a vocabulary model and conceptual graphs as DLGP text on a Writer. Each public write
 * method fills one or more ConjunctionWriter objects with atom strings and has them emit a
 * sentence ending in a period; a writer with two blocs yields the first bloc, then ":-", then the
 * second. Type and individual names get their labels from the vocabulary in the configured
 * language, through buildPredicate or PendingConcept. Names that are not plain lowercase
 * identifiers are URL-encoded inside angle brackets. Generic concepts become variables X1, X2 and
 * so on, numbered by a static counter that writeRule and writeFact reset to 0 at the start of each
 * sentence. writeVocabulary writes the @rules header and sometimes an @facts header; the other
 * methods write no section headers.
 */
package fr.prineno.graphik.cogui.prj.dlgp.factory;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CREdge;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.Coreference;
import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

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
import java.util.logging.Level;
import java.util.logging.Logger;

// Writes vocabulary, rules, facts, queries and constraints in DLGP, one sentence at a time.
public class MyDLGPWriter {

    /**
     * Stores the output, layout style, vocabulary and label language; nothing is written until one
     * of the write methods is called.
     */
    public MyDLGPWriter(Writer writer, DatalogFormat format, VocModel vmodel, String lang) {
        this.writer = writer;
        this.format = format;
        this.vmodel = vmodel;
        this.lang = lang;

    }

    /**
     * MINIMAL writes sentences back to back; PRETTY adds comment headers in writeVocabulary and a
     * newline after each sentence.
     */
    public enum DatalogFormat {
        MINIMAL, PRETTY

    }

    /**
     * Read by ConjunctionWriter.write and writeVocabulary to decide whether to add newlines and
     * comment lines.
     */
    private DatalogFormat format;
    private java.io.Writer writer;
    /**
     * Language code passed to the vocabulary label lookups, so the same type can yield different
     * predicate names depending on the language.
     */
    private String lang;

    // count for decoding unknown tags
    private int unknown_label_counter = 0;
    // used for decoding unknown labels
    private Map<String, String> unknown_labels = new HashMap<>();  
    
    /**
     * Static, so every instance shares it. PendingConcept increments it before building each
     * variable name, so the first generic concept after a reset is X1.
     */
    static int graphNumVar=0;
    VocModel vmodel;

    /**
     * With arity below 4, the letter is computed from 'X': position 0 gives X, 1 gives Y, 2 gives
     * Z. With arity 4 or more, it gives X1, X2, ... so no character past 'Z' is ever produced.
     */
    private String getVariableName(int numorder, int arity) {
        String param_name;
        if (arity < 4) {
            param_name = "" + (char) ((int) 'X' + numorder);
        } else {
            param_name = "X" + (numorder + 1);
        }
        return param_name;
    }

    /**
     * Builds a parenthesized list of generic variable names for the given arity. For example,
     * arity 2 gives "(X,Y)", arity 4 gives "(X1,X2,X3,X4)", and arity 0 gives "()".
     */
    private String buildSignature(String rtId, int arity) {
        String s = "(";
        for (int i = 0; i < arity; i++) {
            String param_name = getVariableName(i, arity);
            if (i > 0) {
                s += ",";
            }
            s += param_name;
        }
        s += ")";
        return s;
    }

    /**
     * Turns a relation or concept type id into a DLGP predicate, using its label and namespace
     * from the vocabulary. If the type has no label in this language, it gets a generated name
     * such as unknown_label_1. That name is kept in unknown_labels, so later calls for the same id
     * give the same name.
     */
    private String buildPredicate(String rType, boolean relationType) {
        String label = relationType? vmodel.getVoc().getRelationTypeLabel(rType, lang) : vmodel.getVoc().getConceptTypeLabel(rType, lang);
        String prefix = relationType? vmodel.getVoc().getRelationTypeNameSpace(rType) : vmodel.getVoc().getConceptTypeNameSpace(rType);

        if (label == null) {
            // for unknown labels we build a label of the form unknown_label_nn
            label = unknown_labels.get(rType);
            if (label == null) {
                unknown_label_counter++;
                label = "unknown_label_" + unknown_label_counter;
                unknown_labels.put(rType, label);
            }
        }
        String new_label = null;
        // URL encoding with UTF-8 turns characters DLGP cannot take bare into escapes; a space,
        // for example, becomes '+'.
        try {
            new_label = URLEncoder.encode(label, "utf8");
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(MyDLGPWriter.class.getName()).log(Level.SEVERE, null, ex);
            return "ERR";
        }

        String s;
        // The label is written bare only when encoding left it unchanged and it passes isLIdent.
        // The "cogui" namespace adds no prefix, so "person" gives person, and the namespace "ex"
        // with "cat" gives ex:cat. Otherwise the name is bracketed: "Person" gives <Person>, and
        // "my type" gives <my+type>.
        if(label.equals(new_label) && isLIdent(label)){
            s = "cogui".equals(prefix)? label : (prefix+":"+label);
        }else{
            s = "<"+("cogui".equals(prefix)? new_label : (prefix+":"+new_label))+">";
        }  
        return s;
    }

    public void writeVocabulary() throws Exception {
        String topCT = vmodel.getVoc().getConceptTypeHierarchy().getRoot(true);
        // Collects the concept types already mentioned by some rule, so the final fact conjunction
        // declares only the others.
        Set<String> treatedCT = new HashSet<>();

        Iterator<IEdge> it = vmodel.getVoc().getConceptTypeHierarchy().iteratorEdge();
        writer.append("@rules\n");
        if (format == DatalogFormat.PRETTY) {
            writer.append("\n% Concept type hierarchy rules\n");
        }

        while (it.hasNext()) {
            IEdge edge = it.next();
            ConjunctionWriter conjWriter = new ConjunctionWriter(writer, 2);
            conjWriter.addAtom(buildPredicate(edge.getTarget(), false) + "(X)", 0);
            conjWriter.addAtom(buildPredicate(edge.getSource(), false) + "(X)", 1);
            conjWriter.write();
            treatedCT.add(edge.getSource());
            treatedCT.add(edge.getTarget());
        }

        it = vmodel.getVoc().getRelationTypeHierarchy().iteratorEdge();
        if (format == DatalogFormat.PRETTY) {
            writer.append("\n% Relation type hierarchy rules\n");
        }

        while (it.hasNext()) {
            IEdge edge = it.next();
            ConjunctionWriter conjWriter = new ConjunctionWriter(writer, 2);

            String s = buildSignature(edge.getSource(),
                    vmodel.getVoc().getArity(edge.getSource()));
            conjWriter.addAtom(buildPredicate(edge.getTarget(), true) + s, 0);
            conjWriter.addAtom(buildPredicate(edge.getSource(), true) + s, 1);
            conjWriter.write();
        }

        if (format == DatalogFormat.PRETTY) {
            writer.append("\n% Relation type signatures rules\n");
        }

        
        Iterator<String> itRT = vmodel.getVoc().getRelationTypeHierarchy().iteratorVertex();
        while (itRT.hasNext()) {
            String rtId = itRT.next();
            List<String[]> sign = vmodel.getVoc().getConjunctiveSignature(rtId);
            ConjunctionWriter conjWriter = new ConjunctionWriter(writer, 2);

            for (int numorder = 0; numorder < sign.size(); numorder++) {
                // The variable naming depends on the signature length, so argument positions match
                // the names buildSignature produces when that length equals the relation's arity.
                String variableName = getVariableName(numorder, sign.size());
                String[] types = sign.get(numorder);
                for (int i = 0; i < types.length; i++) {
                    // The top concept type holds for everything, so it adds no restriction and is
                    // left out of the rule. It is also not added to treatedCT here.
                    if (topCT != null && topCT.equals(types[i])) {
                    } else {
                        treatedCT.add(types[i]);
                        conjWriter.addAtom(buildPredicate(types[i], false) + "(" + variableName + ")", 0);
                    }
                }
            }
            conjWriter.addAtom(buildPredicate(rtId, true) + buildSignature(rtId, vmodel.getVoc().getArity(rtId)), 1);
            // If every argument type was the top type, the head would be empty, so no rule is
            // written for that relation.
            if (conjWriter.getAtomCount(0) > 0) {
                conjWriter.write();
            }
        }

        Iterator<String> itCT = vmodel.getVoc().getConceptTypeHierarchy().iteratorVertex();
        // A single one-bloc writer gathers the remaining types as atoms on the same variable, for
        // example "c(X),d(X).". It is written only when at least one type remains.
        ConjunctionWriter conjWriter = new ConjunctionWriter(writer, 1);
        while (itCT.hasNext()) {
            String ctId = itCT.next();
            if(treatedCT.contains(ctId) ){
            }else{
                conjWriter.addAtom(buildPredicate(ctId, false) + "(X)", 0);
            }
        }
        if (conjWriter.getAtomCount() > 0) {
            if (format == DatalogFormat.PRETTY) {
                writer.append("\n% Just declare concept types that have not been used before.\n");
            }
            writer.append("@facts\n");
            conjWriter.write();
        }
    }

    /**
     * Writes one rule, with the conclusion atoms first and the hypothesis atoms after ":-".
     * Hypothesis and conclusion concepts share a single map keyed by concept id. Frontier links
     * and coreferences are expressed either by sharing a variable label or by equality atoms in
     * the head. Nothing is written if, after simplify, no atoms remain.
     */
    public void writeRule(Rule rule) throws Exception {
        ConjunctionWriter conjWriter = new ConjunctionWriter(writer, 2);
        // Resetting the counter before the PendingConcepts are created makes the variable
        // numbering of each rule start at X1.
        graphNumVar=0;
        Map<String, PendingConcept> conceptMap = new HashMap<>();
        Iterator<Concept> itC = rule.iteratorConcept();
        while (itC.hasNext()) {
            Concept c = itC.next();
            conceptMap.put(c.getId(), new PendingConcept(c));
        }

        //equality due to frontier
        Iterator<String> itH = rule.iteratorHypothesisFrontier();
        while (itH.hasNext()) {
            String hypFrontier = itH.next();
            String concFrontier = rule.getConclusionOf(hypFrontier);
            PendingConcept pcH = conceptMap.get(hypFrontier);
            PendingConcept pcC = conceptMap.get(concFrontier);

            // When both frontier concepts are generic, the conclusion concept simply reuses the
            // hypothesis variable name, so no equality atom is needed. Any other combination, such
            // as an individual on one side, is stated as "label=label" in the head.
            if (pcH.concept.isGeneric() && pcC.concept.isGeneric()) {
                pcC.label = pcH.label;
                continue;
            }

            conjWriter.addAtom(pcH.label + "=" + pcC.label, 0);
        }

        // Equality due to coreferences
        Coreference coreference = rule.getCoreferences(); 
        for (IEdge edge : coreference.edgeSet()) {
            conjWriter.addAtom(conceptMap.get(edge.getSource()).label + "="
                + conceptMap.get(edge.getTarget()).label, 0);
        }
        
        // Index 0 is the conclusion, which fills bloc 0 (the head). Index 1 is the hypothesis,
        // which fills bloc 1 (the body).
        CGraph[] graphs = new CGraph[]{rule.getConclusion(), rule.getHypothesis()};
        for (int numbloc=0; numbloc<2; numbloc++) {
            Iterator<Relation> itR = graphs[numbloc].iteratorRelation();
            while (itR.hasNext()) {
                Relation rel = itR.next();
                Set<CREdge> edges = graphs[numbloc].getEdges(rel.getId());
                // The arguments are placed by numOrder minus 1, so the numOrder values of a
                // relation's edges must be 1 to n with no gaps. Marking a concept as used lets its
                // root-type atom be left out later.
                PendingConcept[] pcs = new PendingConcept[edges.size()];
                for (CREdge edge : edges) {
                    PendingConcept pc = conceptMap.get(graphs[numbloc].getConcept(edge).getId());
                    pc.setUsed(true);
                    pcs[edge.getNumOrder() - 1] = pc;
                }
                String s = buildPredicate(rel.getType()[0], true) + "(";
                for (int i = 0; i < pcs.length; i++) {
                    if (i > 0) {
                        s += ',';
                    }
                    s += pcs[i].label;
                }
                s += ')';
                conjWriter.addAtom(s, numbloc);
            } 
            
            String[] rootTypes = vmodel.getVoc().getConceptTypeHierarchy().getRoots();
            // A root type can be skipped only when the hierarchy has exactly one root. With
            // several roots, rootType is null, and every type atom is written.
            String rootType = (rootTypes.length == 1)  ?  rootTypes[0] : null ;
                
            for (PendingConcept pc : conceptMap.values()) { 
                // Every concept in the map is visited for both blocs. Hypothesis concepts are
                // skipped for the conclusion and conclusion concepts for the hypothesis, so each
                // concept's type atoms go only to its own side.
                if ((numbloc == 0 && pc.concept.isHypothesis()) || (numbloc == 1 && pc.concept.isConclusion())) {
                    continue;
                }
                String[] types = pc.concept.getType();
                for (String type : types) {
                    if (type.equals(rootType) && pc.used) {
                        continue; //don't write if used && type is root
                    }
                    conjWriter.addAtom(buildPredicate(type, false) + "(" + pc.label + ")", numbloc);
                }
            }
            
        }
        // Removes type atoms that the body already states, for example for a frontier variable
        // shared by both sides. It keeps the head as it is if simplifying would empty it.
        conjWriter.simplify();
        if (conjWriter.getAtomCount() > 0) {
            // The label becomes "[name]" via toObjectName. A null or empty rule name makes
            // toObjectName return null, which gives "[null]".
            conjWriter.addName("[" + toObjectName(rule.getName()) + "]");
            conjWriter.write();
        }
    }

    /**
     * The "!:-" after the label marks the conjunction as a negative constraint.
     */
    public void writeNegConstraint(CGraph graph) throws Exception {
        writeFact(graph, "!:-");
    }

    public void writeFact(CGraph graph) throws Exception {
        writeFact(graph, "");
    }

    /**
     * The "?:-" after the label makes the conjunction a query, so its generic concepts act as
     * query variables.
     */
    public void writeQuery(CGraph graph) throws Exception {
        writeFact(graph, "?:-");
    }

    /**
     * Shared body of writeFact, writeQuery and writeNegConstraint; only the text placed between
     * the label and the atoms differs. It writes, in order, the relation atoms, the coreference
     * equalities and the concept type atoms, all in one bloc. Concept types that the vocabulary
     * reports as datatypes get no atom.
     */
    private void writeFact(CGraph graph, String prefix) throws Exception {
        ConjunctionWriter conjWriter = new ConjunctionWriter(writer, 1);
        conjWriter.addName("[" + toObjectName(graph.getName()) + "]" + prefix);
        
        // Resetting the counter gives each graph its own numbering starting at X1, like writeRule
        // does.
        graphNumVar=0;

        Map<String, PendingConcept> conceptMap = new HashMap<>();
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
                PendingConcept pc = conceptMap.get(graph.getConcept(edge).getId());
                pc.setUsed(true);
                pcs[edge.getNumOrder() - 1] = pc;
            }
            String s = buildPredicate(rel.getType()[0], true) + "(";
            for (int i = 0; i < pcs.length; i++) {
                if (i > 0) {
                    s += ',';
                }
                s += pcs[i].label;
            }
            s += ')';
            conjWriter.addAtom(s, 0);
        }
        
        // Equality due to coreferences
        Coreference coreference = graph.getCoreferences(); 
        for (IEdge edge : coreference.edgeSet()) {
            conjWriter.addAtom(conceptMap.get(edge.getSource()).label + "="
                + conceptMap.get(edge.getTarget()).label, 0);
        }
        String[] rootTypes = vmodel.getVoc().getConceptTypeHierarchy().getRoots();
        String rootType = (rootTypes.length == 1)  ?  rootTypes[0] : null ;
        for (PendingConcept pc : conceptMap.values()) {
            String[] types = pc.concept.getType();
            for (String type : types) {
                // A concept whose only type is the unique root and which has no relation gets its
                // root atom anyway, so it still appears in the sentence.
                if (type.equals(rootType) && pc.used) {
                    continue; //don't write if used && type is root
                }
                if (!vmodel.getVoc().isDataType(type)) {
                    conjWriter.addAtom(buildPredicate(type, false) + "(" + pc.label + ")", 0);
                }
            }
        }
        if (conjWriter.getAtomCount() > 0) {
            conjWriter.write();
        }
    }

    /**
     * Buffers atom strings in numbered blocs and writes them as one DLGP sentence: the optional
     * name, the blocs joined by ":-", the atoms inside a bloc joined by commas, then a period.
     */
    private class ConjunctionWriter {

        Writer writer;
        ArrayList<String>[] blocs; //blocs.length = Nb of conjunction blocs: generally one for conclusion and premise    
        String name = null;

        ConjunctionWriter(Writer out, int nb_blocs) {
            this.writer = out;
            blocs = new ArrayList[nb_blocs];
            for (int i = 0; i < nb_blocs; i++) {
                blocs[i] = new ArrayList<>();
            }
        }

        // removes from the first bloc the atoms also present in the second one,
        // unless that would empty the first bloc
        void simplify() {
            if (blocs.length <= 1) {
                return;
            }
            ArrayList<Integer> toRemove = new ArrayList<>();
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

        /**
         * Text written before the first atom. It holds the bracketed label and, if present, the
         * "?:-" or "!:-" marker.
         */
        void addName(String name) {
            this.name = name;
        }

        void addAtom(String atom, int num_bloc) {
            blocs[num_bloc].add(atom);
        }

        /**
         * If there are no atoms at all, nothing is written, not even the name. A writer with two
         * blocs and an empty first bloc would start its output with ":-".
         */
        void write() throws IOException {
            int nbAtoms = this.getAtomCount();
            if(nbAtoms==0){
                return;
            }
            if (name != null) {
                writer.append(name);
            }
            int atom_counter = 0;
            for (int i = 0; i < blocs.length; i++) {
                if (i > 0) {
                    writer.append(":-");
                }
                for (int j = 0; j < blocs[i].size(); j++) {
                    if (j > 0) {
                        writer.append(',');
                    }
                    writer.append(blocs[i].get(j));
                }
                atom_counter++;
                if (format == DatalogFormat.PRETTY && ((atom_counter % 5) == 0)) {
                    writer.append("\n");
                }
            }
            writer.append('.');
            if (format == DatalogFormat.PRETTY) {
                writer.append("\n");
            }
        }

        int getAtomCount(int numbloc) {
            return blocs[numbloc].size();
        }

        int getAtomCount() {
            int count = 0;
            for (List<String> bloc : blocs) {
                count += bloc.size();
            }
            return count;
        }
    }

    /**
     * Holds the DLGP term for one concept, plus a flag recording whether some relation refers to
     * it. The term is fixed in the constructor: a fresh variable for a generic concept, a number
     * or quoted string for a literal, and the individual's label otherwise.
     */
    private class PendingConcept {

        String label;
        Concept concept;
        boolean used = false;

        PendingConcept(Concept concept) {
            this.concept = concept;
            if (concept.isGeneric()) {
                MyDLGPWriter.graphNumVar++;
                label = "X" + MyDLGPWriter.graphNumVar;
            } 
            else if (concept.isLiteral()) {
                String datatype = concept.getDataType();
                // Int and float values are written as Java prints them. Any other datatype becomes
                // a double-quoted string with backslashes and quotes escaped, so He said "hi"
                // becomes "He said \"hi\"".
                if ("int".equalsIgnoreCase(datatype)) {
                    label = concept.getValue() + "";
                } else if ("float".equalsIgnoreCase(datatype)) {
                    label = concept.getValue() + "";
                } else {
                    label = "\"" + String.valueOf(concept.getValue()).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
                }
            }
            else {
                label = vmodel.getVoc().getIndividualLabel(concept.getIndividual());
                // An individual label that is not a lowercase identifier is URL-encoded inside
                // angle brackets, like predicates are. If encoding fails, the raw label is kept.
                if (!isLIdent(label)) {
                    try {
                        label = "<" + URLEncoder.encode(label, "utf8") + ">";
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        void setUsed(boolean b) {
            this.used = b;
        }
    }

    /**
     * Test if a string is a lowercase identifier (lident)
     *
     * lident ::= [a-z]([A-Z]|[a-z]|[0-9]|[.]|[+]|[-])*
     *
     * @param s
     * @return true if it is a lowercase identifier
     *
     */
    public static boolean isLIdent(String s) {
        // The rule is checked with Character methods, so any Unicode lowercase letter can start
        // the string. Letters of any case, digits, '.', '+' and '-' may follow, but '_' may not.
        // For example, "a.b-1" passes and "my_type" fails. A null or empty string fails.
        if (s == null || s.length() < 1) {
            return false;
        }
        if (!Character.isLowerCase(s.charAt(0))) { // first letter must be a lowercase
            return false;
        }
        char ch;
        for (int i = 1; i < s.length(); i++) {
            ch = s.charAt(i);
            if (Character.isLetterOrDigit(ch) || ch == '.' || ch == '+' || ch == '-') {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * Test if a char is allowed in a constant or predicate (without quotes)
     * 
     * @param c
     * @return true if it is allowed, false otherwise
     *
     */
    public static boolean isAllowedAsConstantOrPredicate(char c) {
        // Only the accented code points listed here are rejected. Any other character passes if
        // Character.isLetterOrDigit accepts it or it is '_'.
        switch (c) {
            // accented characters are not allowed
            case '\u00c0':
            case '\u00c1':
            case '\u00c2':
            case '\u00c7':
            case '\u00c8':
            case '\u00c9':
            case '\u00ca':
            case '\u00cb':
            case '\u00e0':
            case '\u00e2':
            case '\u00e4':
            case '\u00e7':
            case '\u00e8':
            case '\u00e9':
            case '\u00ea':
            case '\u00eb':
            case '\u00ee':
            case '\u00ef':
            case '\u00f2':
            case '\u00f3':
            case '\u00f4':
            case '\u00f6':
            case '\u00f9':
            case '\u00fb':
            case '\u00fc':
                return false;
            
        }
        return Character.isLetterOrDigit(c) || c == '_'; // legal chars in constant names
    }

    /**
     * Test if a string is allowed as a predicate name
     *
     * lident ::= [a-z]([A-Z]|[a-z]|[0-9]|[_])*
     *
     * @param label
     * @return true if it is a predicate name
     *
     */
    public static boolean isPredicateName(String label) {
        // The string must start with a lowercase letter, and every character, the first included,
        // must pass isAllowedAsConstantOrPredicate. An empty string returns true because the loop
        // never runs.
        if (label == null) {
            return false;
        }
        for (int i = 0; i < label.length(); i++) {
            if (i == 0 && !Character.isLowerCase(label.charAt(0))) { // first letter must be a lowercase
                return false;
            }
            if (!isAllowedAsConstantOrPredicate(label.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a label for use inside square brackets. The first character is kept if it is a letter
     * and replaced by 'x' otherwise; each later disallowed character becomes '_'. For example, "1
     * rule" gives "x_rule". A null or empty label returns null.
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
     * Writes one negative constraint for each unordered pair of types in the set's sorted order,
     * stating that no X has both types. The count suffix keeps labels distinct. For the types a, b
     * and c named n, the labels are [n] for (a,b), [n_1] for (a,c) and [n_2] for (b,c). With fewer
     * than two types, nothing is written.
     */
    public void writeBannedTypes(TreeSet<String> bTypes, String name) throws Exception {
          
            int count=0;
            String [] arrayTypes = bTypes.toArray(new String[bTypes.size()]);
            // one negative constraint per pair of banned types
            for(int i=0; i<arrayTypes.length-1; i++){
                for(int j=i+1; j<arrayTypes.length; j++){
                    ConjunctionWriter conjWriter = new ConjunctionWriter(writer, 1);
                    conjWriter.addName("[" + toObjectName(name) + (count==0? "" : ("_"+count)) + "]" + "!:-");
                    conjWriter.addAtom(buildPredicate(arrayTypes[i], false) + "(X)",0);
                    conjWriter.addAtom(buildPredicate(arrayTypes[j], false) + "(X)",0);
                    conjWriter.write();
                    count++;
                }
            }
    }
}
