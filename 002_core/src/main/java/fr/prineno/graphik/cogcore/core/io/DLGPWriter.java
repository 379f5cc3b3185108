/*
 * Serializes a knowledge base's vocabulary, rules, facts, queries, negative constraints and
 * banned-type sets as DLGP text appended to a Writer. Every write method collects its atoms in a
 * ConjunctionWriter and then emits them. With two blocs the output is a head and a body joined by
 * ':-'; with one bloc it is a plain conjunction. Graph writers first reset the shared variable
 * counter and the reserved names, then wrap each concept in a PendingConcept, which fixes its
 * variable, IRI or literal label before relation atoms, coreference equalities and type atoms use
 * it. Predicate names come from buildPredicate, which URL-encodes the vocabulary label and then
 * picks a bare name, a prefixed name or a bracketed IRI.
 */
package fr.prineno.graphik.cogcore.core.io;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CREdge;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.Coreference;
import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogcore.core.model.KnowledgeBase;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Rule;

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

public class DLGPWriter
{

    /**
     * MINIMAL writes statements back to back; PRETTY also adds '%' comment lines before vocabulary
     * sections and a line break after each statement.
     */
    public enum DatalogFormat
    {

        MINIMAL,
        PRETTY
    };

    private DatalogFormat format;
    private KnowledgeBase kb;
    private Writer writer;
    /**
     * Language used to look up type labels in the vocabulary.
     */
    private String lang;

    /**
     * The instance buildPredicate uses this counter and map to give each type without a label one
     * numbered name, and reuses that name every time the same type appears again within this
     * writer.
     */
    private int unknown_label_counter = 0;
    private Map<String, String> unknown_labels = new HashMap<>();

    /**
     * Nothing is written here, and this class only appends to the writer; it never flushes or
     * closes it.
     */
    public DLGPWriter(Writer writer, DatalogFormat format, KnowledgeBase kb, String lang)
    {
        this.writer = writer;
        this.format = format;
        this.kb = kb;
        this.lang = lang;
    }

    /**
     * Names the variable at position numorder. For arity below 4 it uses the letters X, Y, Z from
     * character code 88 upward, otherwise X1, X2, and so on; e.g. (1, 2) gives 'Y' and (0, 5)
     * gives 'X1'. Callers that pass the same arity get the same names, which keeps head and body
     * atoms aligned.
     */
    private String getVariableName(int numorder, int arity)
    {
        String param_name; // nom de la variable courante
        if (arity < 4)
        {
            param_name = "" + (char) (88 + numorder); // 88 = 'X', puis 'Y', puis 'Z'
        } else // si arité trop grande...
        {
            param_name = "X" + (numorder + 1);
        }
        
        return param_name;
    }

    /**
     * Joins the names from getVariableName into an argument list, e.g. arity 2 gives '(X,Y)',
     * arity 4 gives '(X1,X2,X3,X4)' and arity 0 gives '()'.
     */
    private String buildSignature(String rtId, int arity)
    {
        String s = "(";
        for (int i = 0; i < arity; i++)
        {
            String param_name = getVariableName(i, arity);         
            if (i > 0)
            {
                s += ",";
            }
            s += param_name;
        }
        s += ")";
        return s;
    }

    /**
     * Static form, callable without a writer instance: a type with no label in lang becomes the
     * fixed name 'unknown_label'. Otherwise it follows the same encoding and naming rules as the
     * instance method.
     */
    public static String buildPredicate(KnowledgeBase kb, String rType, boolean relationType, String lang)
    {
        String label = (relationType) ? (kb.getVocabulary().getRelationTypeLabel(rType, lang)) : (kb.getVocabulary().getConceptTypeLabel(rType, lang));

        // get type namespace
        String prefix;
        if (relationType)
        {
            prefix = kb.getVocabulary().getRelationTypeNameSpace(rType);
        } else
        {
            prefix = kb.getVocabulary().getConceptTypeNameSpace(rType);
        }

        if (label == null) //si le type est inconnu
        {
            label="unknown_label";
        }
        // enleve les caractères interdits au nom du prédicat 
        // par exemple = -> %3D
        String new_label;
        try
        {
            // URLEncoder turns a space into '+' and every other character outside letters, digits
            // and . - * _ into %XX, so 'has part' becomes 'has+part'.
            new_label = URLEncoder.encode(label, "utf8");
        } catch (UnsupportedEncodingException ex)
        {
            Logger.getLogger(DLGPWriter.class.getName()).log(Level.SEVERE, null, ex);
            return "ERR";
        }
        
        // With the 'cogui' namespace a lower-case identifier such as 'person' is written bare,
        // while 'Person' or 'has+part' becomes '<Person>' or '<has+part>'. Any other namespace,
        // say prefix 'ex', gives 'ex:Person' when isPrefixable accepts the label, else the full
        // IRI from kb.getNS inside angle brackets.
        if ("cogui".equals(prefix))
        {
            if (isLIdent(new_label)) // est-ce un litéral accepté tel quel ?
            {
                return new_label;
            } else
            {
                return "<" + new_label + ">";
            }
        } else
        {
            // est-ce qu'on peut construire un nom préfixé ?
            if (isPrefixable(new_label))
            {
                return prefix + ":" + new_label;
            } else
            {
                String ns = kb.getNS(prefix);
                return "<" + ns + new_label + ">";
            }
        }
    }
    
        /**
         * Instance form used by the write methods; it differs from the static form only in how it
         * names label-less types. Example: unlabelled types t1, t2, then t1 again yield
         * unknown_label_1, unknown_label_2, unknown_label_1.
         */
        private String buildPredicate(String rType, boolean relationType)
    {
        String label = (relationType) ? (kb.getVocabulary().getRelationTypeLabel(rType, lang)) : (kb.getVocabulary().getConceptTypeLabel(rType, lang));

        // get type namespace
        String prefix;
        if (relationType)
        {
            prefix = kb.getVocabulary().getRelationTypeNameSpace(rType);
        } else
        {
            prefix = kb.getVocabulary().getConceptTypeNameSpace(rType);
        }

        if (label == null) //si le type est inconnu
        {
            label = unknown_labels.get(rType);
            if (label == null) //si le type n'a pas été rencontré auparavant
            {
                unknown_label_counter++;
                label = "unknown_label_" + unknown_label_counter;
                unknown_labels.put(rType, label);
            }
        }
        // enleve les caractères interdits au nom du prédicat 
        // par exemple = -> %3D
        String new_label;
        try
        {
            new_label = URLEncoder.encode(label, "utf8");
        } catch (UnsupportedEncodingException ex)
        {
            Logger.getLogger(DLGPWriter.class.getName()).log(Level.SEVERE, null, ex);
            return "ERR";
        }
        
        if ("cogui".equals(prefix))
        {
            if (isLIdent(new_label)) // est-ce un litéral accepté tel quel ?
            {
                return new_label;
            } else
            {
                return "<" + new_label + ">";
            }
        } else
        {
            // est-ce qu'on peut construire un nom préfixé ?
            if (isPrefixable(new_label))
            {
                return prefix + ":" + new_label;
            } else
            {
                String ns = kb.getNS(prefix);
                return "<" + ns + new_label + ">";
            }
        }
    }

    /**
     * Emits the vocabulary as rules, in order: one rule per concept type edge, one per relation
     * type edge, one signature rule per relation type, then a single fact. treatedCT collects
     * every concept type written so far, so the final fact only declares the concept types no
     * earlier rule mentioned.
     */
    public void writeVocabulary() throws Exception
    {
        // Root concept type, never written in signature rules; a null root is allowed by the check
        // below.
        String topCT = kb.getVocabulary().getConceptTypeHierarchy().getRoot(true);
        Set<String> treatedCT = new HashSet<>();
        Iterator<IEdge> it = kb.getVocabulary().getConceptTypeHierarchy().iteratorEdge();
        writer.append("@rules\n");

        if (format == DatalogFormat.PRETTY)
        {
            writer.append("\n% Concept type hierarchy rules\n");
        }

        while (it.hasNext())
        {
            IEdge edge = it.next();
            // Bloc 0 is written before ':-' and bloc 1 after it, so each edge gives
            // 'target(X):-source(X).'
            ConjunctionWriter conjWriter = new ConjunctionWriter(writer, 2);

            // head
            conjWriter.addAtom(buildPredicate(edge.getTarget(), false) + "(X)", 0);
            // body
            conjWriter.addAtom(buildPredicate(edge.getSource(), false) + "(X)", 1);

            conjWriter.write();
            treatedCT.add(edge.getSource());
            treatedCT.add(edge.getTarget());
        }

        it = kb.getVocabulary().getRelationTypeHierarchy().iteratorEdge();
        if (format == DatalogFormat.PRETTY)
        {
            writer.append("\n% Relation type hierarchy rules\n");
        }
        while (it.hasNext())
        {
            IEdge edge = it.next();
            ConjunctionWriter conjWriter = new ConjunctionWriter(writer, 2);
            // signature
            String s = buildSignature(edge.getSource(),kb.getVocabulary().getArity(edge.getSource()));
            
            // head
            conjWriter.addAtom(buildPredicate(edge.getTarget(), true) + s, 0);
            // body
            conjWriter.addAtom(buildPredicate(edge.getSource(), true) + s, 1);

            conjWriter.write();
        }

        // rules to declare relation type signatures
        if (format == DatalogFormat.PRETTY)
        {
            writer.append("\n% Relation type signatures rules\n");
        }
        Iterator<String> itRT = kb.getVocabulary().getRelationTypeHierarchy().iteratorVertex();
        while (itRT.hasNext())
        {
            String rtId = itRT.next();
            // get relation type signature
            List<String[]> sign = kb.getVocabulary().getConjunctiveSignature(rtId);
            ConjunctionWriter conjWriter = new ConjunctionWriter(writer, 2);
            for (int numorder = 0; numorder < sign.size(); numorder++)
            {
                // Passing sign.size() as arity yields the same names as buildSignature below
                // whenever the signature size equals the relation's arity.
                String variableName = getVariableName(numorder, sign.size());
                // body
                String[] types = sign.get(numorder);

                for (int i = 0; i < types.length; i++)
                {
                    // never add the top ct as a predicate (non needed)
                    if (topCT == null || !topCT.equals(types[i]))
                    {
                        treatedCT.add(types[i]);
                        conjWriter.addAtom(buildPredicate(types[i], false) + "(" + variableName + ")", 0);
                    }
                }
            }
            // head
            conjWriter.addAtom(buildPredicate(rtId, true) + buildSignature(rtId,kb.getVocabulary().getArity(rtId)), 1);
            // Written only when some argument has a type other than the root, e.g.
            // 't1(X),t2(Y):-r(X,Y).'; a relation whose arguments are all root-typed gets no rule.
            if (conjWriter.getAtomCount(0) > 0)
            {
                conjWriter.write();
            }
        }

        Iterator<String> itCT = kb.getVocabulary().getConceptTypeHierarchy().iteratorVertex();
        // One single-bloc writer gathers every untreated type, so they come out together as one
        // fact such as 'a(X),b(X).' under '@facts'.
        ConjunctionWriter conjWriter = new ConjunctionWriter(writer, 1);
        while (itCT.hasNext())
        {
            String ctId = itCT.next();
            if (!treatedCT.contains(ctId))
            {
                conjWriter.addAtom(buildPredicate(ctId, false) + "(X)", 0);
            }
        }
        if (conjWriter.getAtomCount() > 0)
        {
            if (format == DatalogFormat.PRETTY)
            {
                writer.append("\n% Just declare concept types that have not been used before.\n");
            }
            writer.append("@facts\n");
            conjWriter.write();
        }
    }
    /**
     * Static, so this counter is shared by every DLGPWriter. writeRule and writeFact reset it to 0
     * before labelling a graph's concepts, and PendingConcept advances it for each generic concept
     * without a variable name.
     */
    static int graphNumVar = 0;
    /**
     * Explicit variable names of the current graph's generic concepts, in the order the concepts
     * are labelled; writeFact uses them as a query's answer variables.
     */
    private ArrayList<String> varNames = new ArrayList<>();
    /**
     * Explicit variable names present in the current graph, which generated 'X<n>' labels must
     * avoid.
     */
    private Set<String> reservedVarNames = new HashSet<>();

    /**
     * Must run before any PendingConcept is built for the same graph, since the constructor reads
     * reservedVarNames while generating labels.
     */
    private void reserveVarNames(Iterator<Concept> it)
    {
        reservedVarNames.clear();
        while (it.hasNext())
        {
            Concept c = it.next();
            if (c.isGeneric() && c.getVariableName() != null)
            {
                reservedVarNames.add(c.getVariableName());
            }
        }
    }

    /**
     * Writes one rule as '[name]head:-body.', with the conclusion in bloc 0 and the hypothesis in
     * bloc 1. Concept labels are fixed first, and frontier and coreference equalities go into the
     * head. Each graph then contributes its relation atoms and its concepts' type atoms. Finally,
     * atoms shared by head and body are dropped from the head.
     */
    public void writeRule(Rule rule) throws Exception
    {
        ConjunctionWriter conjWriter = new ConjunctionWriter(writer, 2);

        // Resetting here restarts generated names at X1 for each rule.
        graphNumVar = 0;
        varNames.clear();
        reserveVarNames(rule.iteratorConcept());
        Map<String, PendingConcept> conceptMap = new HashMap<>();
        // build concept labels for writer

        Iterator<Concept> itC = rule.iteratorConcept();
        while (itC.hasNext())
        {
            Concept c = itC.next();
            conceptMap.put(c.getId(), new PendingConcept(c));
        }

        Iterator<String> itH = rule.iteratorHypothesisFrontier();
        while (itH.hasNext())
        {
            String hypFrontier = itH.next();
            String concFrontier = rule.getConclusionOf(hypFrontier);
            PendingConcept pcH = conceptMap.get(hypFrontier);
            PendingConcept pcC = conceptMap.get(concFrontier);

            // When both frontier concepts are generic, the conclusion concept takes the hypothesis
            // label, so both sides share one variable, e.g. X1 rather than X1 and X2. Otherwise
            // the two labels stay distinct and an equality such as 'X1=a' goes into the head.
            if (pcH.concept.isGeneric() && pcC.concept.isGeneric()) // 2 frontier generic
            {
                // les deux concepts de frontiere sont proprement fusionnes
                pcC.label = pcH.label;
            } 
            else // on cree une egalite
            {
                conjWriter.addAtom(pcH.label + "=" + pcC.label, 0);
            }
        }

           Coreference coreference = rule.getCoreferences();
        //adding coreferences
        for (IEdge edge : coreference.edgeSet()) {
            // Each coreference edge becomes an equality between the labels of its two concepts,
            // placed in the head.
            conjWriter.addAtom(conceptMap.get(edge.getSource()).label + "=" + conceptMap.get(edge.getTarget()).label, 0);
        }

        // The array index matches the bloc number: conclusion atoms go to bloc 0 (head),
        // hypothesis atoms to bloc 1 (body).
        CGraph[] graphs =
        {
            rule.getConclusion(), rule.getHypothesis()
        };
        // build relations for writer
        for (int numbloc = 0; numbloc < 2; numbloc++)
        {
            Iterator<Relation> itR = graphs[numbloc].iteratorRelation();
            while (itR.hasNext())
            {
                Relation rel = itR.next();
                Set<CREdge> edges = graphs[numbloc].getEdges(rel.getId());
                // Edge numOrder is 1-based, so numOrder - 1 places each concept at its argument
                // position. E.g. edges numbered 2 and 1 fill pcs[1] and pcs[0], so arguments come
                // out in argument order rather than iteration order.
                PendingConcept[] pcs = new PendingConcept[edges.size()];
                for (CREdge edge : edges)
                {
                    PendingConcept pc = conceptMap.get(graphs[numbloc].getConcept(edge).getId());
                    // used marks concepts reached through a relation, so their root-type atom is
                    // left out below.
                    pc.setUsed(true);
                    pcs[edge.getNumOrder() - 1] = pc;
                }
                String s = buildPredicate(rel.getType()[0], true) + "(";
                for (int i = 0; i < pcs.length; i++)
                {
                    if (i > 0)
                    {
                        s += ',';
                    }
                    s += pcs[i].label;
                }
                s += ')';
                conjWriter.addAtom(s, numbloc);
            }
            String[] rootTypes = kb.getVocabulary().getConceptTypeHierarchy().getRoots();
            // The root type is only recognised when the hierarchy has exactly one root; with
            // several roots every type atom is written.
            String rootType = rootTypes.length == 1 ? rootTypes[0] : null;
            for (PendingConcept pc : conceptMap.values())
            {
                // Hypothesis concepts are skipped while filling the head, and conclusion concepts
                // while filling the body.
                if ((numbloc == 0 && pc.concept.isHypothesis()) || (numbloc == 1 && pc.concept.isConclusion()))
                {
                    continue;
                }
                String[] types = pc.concept.getType();
                for (String type : types)
                {
                    // the root type is only written for concepts not used by a relation
                    if (!type.equals(rootType) || !pc.used)
                    {
                        conjWriter.addAtom(buildPredicate(type, false) + "(" + pc.label + ")", numbloc);
                    }
                }
            }
        }
        // Must follow all addAtom calls, since it compares the finished head and body.
        conjWriter.simplify();
        if (conjWriter.getAtomCount() > 0)
        {
            // The name is set only when there is something to write; e.g. a rule named 'my rule'
            // is labelled '[my_rule]'.
            conjWriter.addName("[" + toObjectName(rule.getName()) + "]");
            conjWriter.write();
        }
    }

    /**
     * Produces a statement of the form '[name]!:-atoms.'
     */
    public void writeNegConstraint(CGraph graph) throws Exception
    {
        writeFact(graph, "!:-");
    }

    public void writeFact(CGraph graph) throws Exception
    {
        writeFact(graph, "");
    }

    /**
     * Starts from '?:-'; writeFact turns it into '?(A,B):-' when the graph has named variables.
     */
    public void writeQuery(CGraph graph) throws Exception
    {
        writeFact(graph, "?:-");
    }

    /**
     * Writes one graph as a single-bloc statement '[name]prefix atoms.'. Relation atoms come
     * first, then coreference equalities, then concept type atoms. Relation strings are collected
     * in toWrite and added after the name has been built.
     */
    private void writeFact(CGraph graph, String prefix) throws Exception
    {
        ConjunctionWriter conjWriter = new ConjunctionWriter(writer, 1);
        graphNumVar = 0;
        varNames.clear();
        reserveVarNames(graph.iteratorConcept());

        Map<String, PendingConcept> conceptMap = new HashMap<>();
        // CONCEPTS
        // build concept labels for writer
        Iterator<Concept> itC = graph.iteratorConcept();
        while (itC.hasNext())
        {
            Concept c = itC.next();
            PendingConcept pc = new PendingConcept(c);
            conceptMap.put(c.getId(), pc);
        }

        // RELATIONS
        // build relations for writer
        ArrayList<String> toWrite = new ArrayList<>();
        Iterator<Relation> itR = graph.iteratorRelation();
        while (itR.hasNext())
        {
            Relation rel = itR.next();
            Set<CREdge> edges = graph.getEdges(rel.getId());
            PendingConcept[] pcs = new PendingConcept[edges.size()];
            for (CREdge edge : edges)
            {
                PendingConcept pc = conceptMap.get(graph.getConcept(edge).getId());
                pc.setUsed(true);
                pcs[edge.getNumOrder() - 1] = pc;
            }
            String s = buildPredicate(rel.getType()[0], true) + "(";
            for (int i = 0; i < pcs.length; i++)
            {
                if (i > 0)
                {
                    s += ',';
                }
                s += pcs[i].label;
            }
            s += ')';
            toWrite.add(s);
        }

        // Only queries with explicitly named variables get an answer tuple. For named variables A
        // and B the prefix becomes '?(A,B):-'; generated X<n> labels are not listed, and with no
        // named variable the prefix stays '?:-'.
        if (prefix.contains("?") && !varNames.isEmpty())
        {
            String s = "?(";
            for (int i = 0; i < varNames.size(); i++)
            {
                if (i > 0)
                {
                    s += ",";
                }
                s += varNames.get(i);
            }
            prefix = s + "):-";
        }
        conjWriter.addName("[" + toObjectName(graph.getName()) + "]" + prefix);

        // WRITE RELATIONS
        for (String s : toWrite)
        {
            conjWriter.addAtom(s, 0);
        }
        
        Coreference coreference = graph.getCoreferences();
        //adding coreferences
        for (IEdge edge : coreference.edgeSet()) {
            conjWriter.addAtom(conceptMap.get(edge.getSource()).label + "=" + conceptMap.get(edge.getTarget()).label, 0);
        }

        // WRITE CONCEPTS
        String[] rootTypes = kb.getVocabulary().getConceptTypeHierarchy().getRoots();
        String rootType = rootTypes.length == 1 ? rootTypes[0] : null;
        for (PendingConcept pc : conceptMap.values())
        {
            String[] types = pc.concept.getType();
            for (String type : types)
            {
                // Datatype types are never written as predicates, so literal concepts appear only
                // inside the relations that use them. The root type is skipped for concepts used
                // in a relation when the hierarchy has a single root.
                if ((!type.equals(rootType) || !pc.used) && !kb.getVocabulary().isDataType(type))
                {
                    conjWriter.addAtom(buildPredicate(type, false) + "(" + pc.label + ")", 0);
                }
            }
        }

        if (conjWriter.getAtomCount() > 0)
        {
            conjWriter.write();
        }
    }

    /**
     * Collects atoms into numbered blocs and writes them as one statement: the optional name, then
     * the blocs joined by ':-' with atoms inside a bloc joined by commas, ending with '.'.
     */
    private class ConjunctionWriter
    {

        Writer writer;
        ArrayList<String>[] blocs;
        String name = null;

        ConjunctionWriter(Writer output, int nb_blocs)
        {
            this.writer = output;
            // Java does not allow generic array creation, so a raw ArrayList array is created and
            // each slot gets its own list.
            this.blocs = new ArrayList[nb_blocs];
            for (int i = 0; i < nb_blocs; i++)
            {
                blocs[i] = new ArrayList<>();
            }
        }

        /**
         * Removes from bloc 0 every atom that also appears in bloc 1, unless that would empty bloc
         * 0. Example: head [p(X), q(X)] with body [p(X)] leaves head [q(X)], while head [p(X)]
         * with the same body stays unchanged. Indices are removed from last to first so that
         * earlier indices stay valid.
         */
        void simplify()
        {
            if (blocs.length > 1)
            {
                ArrayList<Integer> toRemove = new ArrayList<>();
                for (int i = 0; i < blocs[0].size(); i++)
                {
                    for (int j = 0; j < blocs[1].size(); j++)
                    {
                        if (blocs[0].get(i).equals(blocs[1].get(j)))
                        {
                            toRemove.add(i);
                            break;
                        }
                    }
                }
                if (toRemove.size() < blocs[0].size())
                {
                    for (int i = toRemove.size() - 1; i >= 0; i--)
                    {
                        blocs[0].remove(toRemove.get(i).intValue());
                    }
                }
            }
        }

        void addName(String name)
        {
            this.name = name;
        }

        void addAtom(String atom, int num_bloc)
        {
            blocs[num_bloc].add(atom);
        }

        /**
         * Writes nothing, not even the name, when all blocs are empty. atom_counter rises once per
         * bloc, so in PRETTY mode a line break follows every fifth bloc.
         */
        void write() throws IOException
        {
            int nbAtoms = getAtomCount();
            if (nbAtoms == 0)
            {
                return;
            }
            if (name != null)
            {
                writer.append(name);
            }
            int atom_counter = 0;
            for (int i = 0; i < blocs.length; i++)
            {
                if (i > 0)
                {
                    writer.append(":-");
                }
                for (int j = 0; j < blocs[i].size(); j++)
                {
                    if (j > 0)
                    {
                        writer.append(',');
                    }
                    writer.append(blocs[i].get(j));
                }
                atom_counter++;
                if (format == DatalogFormat.PRETTY && (atom_counter % 5 == 0))
                {
                    writer.append("\n");
                }
            }
            writer.append('.');
            if (format == DatalogFormat.PRETTY)
            {
                writer.append("\n");
            }
        }

        /**
         * Counts the atoms in one bloc; writeVocabulary uses bloc 0 to skip signature rules that
         * have no type atoms.
         */
        int getAtomCount(int numbloc)
        {
            return blocs[numbloc].size();
        }

        int getAtomCount()
        {
            int count = 0;
            for (List<String> bloc : blocs)
            {
                count += bloc.size();
            }
            return count;
        }
    }

    /**
     * Pairs a concept with its DLGP label, computed once in the constructor from the writer's
     * current variable state, and records whether a relation uses the concept.
     */
    private class PendingConcept
    {

        String label; // label du concept sous format dlgp
        Concept concept;
        /**
         * Set by the relation loops; it suppresses the root-type atom for this concept.
         */
        boolean used = false;

        PendingConcept(Concept concept)
        {
            this.concept = concept;

            // A generic concept keeps its explicit variable name, which is also appended to
            // varNames, or else takes the next free generated name. E.g. with X1 reserved and the
            // counter at 0, the loop moves to 1, finds X1 taken, moves to 2 and yields X2.
            if (concept.isGeneric()) // elément générique
            {
                if (concept.getVariableName() != null) {
                    label = concept.getVariableName();
                    varNames.add(label);
                } else {
                    // Generated names skip any "X<n>" taken by a named variable of the graph.
                    do {
                    graphNumVar++;
                }
                while (reservedVarNames.contains("X" + graphNumVar));
                    label = "X" + graphNumVar;
                }
            } else // elément individualisé
            {
                if (!concept.isLiteral())
                { // si le concept n'est pas un litéral
                    label = kb.getVocabulary().getIndividualLabel(concept.getIndividual());
                    // get prefix 
                    // find a namespace in KB with a URL that forms the begginning of the individual.
                    String prefix = "cogui";
                    Iterator<String> it = kb.iteratorNSPrefix();
                    while (it.hasNext())
                    {
                        String p = it.next();
                        if (label.startsWith(kb.getNS(p)))
                        {
                            prefix = p;
                            // label = display form
                            label = label.substring(kb.getNS(p).length());
                            break;
                        }
                    }

                    // word encoding
                    String new_label;
                    // Unlike buildPredicate, an encoding failure here falls back to the raw label
                    // instead of returning 'ERR'.
                    try
                    {
                        new_label = URLEncoder.encode(label, "utf8");
                    } catch (UnsupportedEncodingException ex)
                    {
                        Logger.getLogger(DLGPWriter.class.getName()).log(Level.SEVERE, null, ex);
                        new_label = label;
                    }

                    //prefix encoding
                    if ("cogui".equals(prefix))
                    {
                        if (isLIdent(new_label)) // est-ce un litéral accepté tel quel ?
                        {
                            label = new_label;
                        } else 
                        {
                            label = "<" + new_label + ">";
                        }
                    } else
                    { 
                        // est-ce qu'on peut construire un nom préfixé ?
                        if (isPrefixable(new_label))
                        {
                            label = prefix + ":" + new_label;
                        } else
                        {
                            String ns = kb.getNS(prefix);
                            label = "<" + ns + new_label + ">";
                        }
                    } 
                } else // si le concept est un litéral
                {
                    String datatype = kb.getVocabulary().getDatatypeName(concept.getDataType());
                    // Only 'int' and 'float' (case-insensitive) are written unquoted. Every other
                    // value is quoted, with backslashes and double quotes escaped, so the value
                    // ab"c becomes "ab\"c".
                    if ("int".equalsIgnoreCase(datatype))
                    {
                        label = "" + concept.getValue();
                    } else if ("float".equalsIgnoreCase(datatype))
                    {
                        label = "" + concept.getValue();
                    } else // on suppose que toutes les autres données sont des "string"
                    {
                        label = "\"" + String.valueOf(concept.getValue()).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
                    }

                }
            }
        }

        void setUsed(boolean b)
        {
            this.used = b;
        }
    }

    
/**
 * True for a non-empty string whose characters after the first are letters, digits or '_'; the
 * first character is not checked. E.g. 'Person' and '1abc' pass, while 'has+part' and 'a%3D' fail.
 */
public static boolean isPrefixable(String s)
{
	if (s==null || s.length()<1) return false;
	int i =1;
	while (i<s.length())
	{
		char ch=s.charAt(i);
		if (!Character.isLetterOrDigit(ch) && '_'!=ch) return false;
		i++;
	}
	return true;
}

/**
 * Like isPrefixable, but also requires a lower-case first character: 'person' passes, 'Person'
 * fails.
 */
public static boolean isLIdent(String s) {
	if (s==null || s.length()<1) return false;
	if (!Character.isLowerCase(s.charAt(0))) return false;
	int i =1;
	while (i<s.length())
	{
		char ch=s.charAt(i);
		if (!Character.isLetterOrDigit(ch) && '_'!=ch ) return false;
		i++;
	}
	return true;
    }

    /**
     * Accepts letters, digits and '_' except the listed accented letters, so 'é' is refused while
     * 'e' and 'ñ' are accepted.
     */
    public static boolean isAllowedAsConstantOrPredicate(char c)
    {
        switch (c)
        {
            case 'é':
            case 'è':
            case 'ê':
            case 'ë':
 	    case 'ç':
            case 'à':
            case 'â':
            case 'û':
            case 'ù':
            case 'ü':
            case 'ö':
            case 'ô':
            case 'ò':
            case 'ó':
            case 'ï':
            case 'î':
            case 'ä':
            case 'À':
            case 'Á':
            case 'Â':
            case 'É':
            case 'È':
            case 'Ê':
            case 'Ë':
            case 'Ç':
                return false;
        }
	return (Character.isLetterOrDigit(c) || '_' == c);
    }

    /**
     * True when the first character is lower-case and every character passes
     * isAllowedAsConstantOrPredicate. Null gives false, while an empty string gives true because
     * the loop never runs.
     */
    public static boolean isPredicateName(String label)
    {
        if (label == null)
        {
            return false;
        }
        for (int i = 0; i < label.length(); i++)
        {
            if (i == 0)
            {
                if (!Character.isLowerCase(label.charAt(0)))
                {
                    return false;
                }
            }
            if (!isAllowedAsConstantOrPredicate(label.charAt(i)))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a statement name: null or empty input gives null. A first character that is not a
     * letter becomes 'x', and later disallowed characters become '_'. E.g. '3 règles' gives
     * 'x_r_gles'.
     */
    public static String toObjectName(String label)
    {
        if (label == null || label.length() == 0)
        {
            return null;
        }
        String result = "";
        for (int i = 0; i < label.length(); i++)
        {
            if (i == 0)
            {
                if (Character.isLetter(label.charAt(i)))
                {
                    result += label.charAt(i);
                } else
                {
                    result += "x";
                }
            } else
            {
                if (isAllowedAsConstantOrPredicate(label.charAt(i)))
                {
                    result += label.charAt(i);
                } else
                {
                    result += "_";
                }
            }
        }
        return result;
    }

    /**
     * Writes one negative constraint per unordered pair of types, taken in the TreeSet's sorted
     * order, and numbers every name after the first. For types whose predicates are a, b and c and
     * the name 'bt', it writes '[bt]!:-a(X),b(X).', '[bt_1]!:-a(X),c(X).' and
     * '[bt_2]!:-b(X),c(X).'. Fewer than two types write nothing.
     */
    public void writeBannedTypes(TreeSet<String> bTypes, String name) throws Exception
    {
        int count = 0;
        String arrayTypes[] = bTypes.toArray(new String[bTypes.size()]);

        for (int i = 0; i < arrayTypes.length - 1; i++)
        {
            for (int j = i + 1; j < arrayTypes.length; j++)
            {
                ConjunctionWriter conjWriter = new ConjunctionWriter(writer, 1);
                conjWriter.addName("[" + toObjectName(name) + (count == 0 ? "" : "_" + count) + "]!:-");
                conjWriter.addAtom(buildPredicate(arrayTypes[i], false) + "(X)", 0);
                conjWriter.addAtom(buildPredicate(arrayTypes[j], false) + "(X)", 0);
                conjWriter.write();
                count++;
            }
        }
    }
}
