/*
 * Turns a DLGP document into project content: facts, queries and negative constraints become
 * conceptual graphs, rules become rules, and where enabled the vocabulary gains concept types,
 * relation types, signatures, type orderings and banned types. parse hands this object to the
 * grammar as both term factory and listener. The grammar's callbacks then feed one builder at a
 * time: startsObject picks a builder and a free file name, createsAtom and createsEquality queue
 * atoms into it, and endsConjunction triggers generation and saving. Builders resolve predicates
 * through declareConceptType and declareRelationType, which read and may grow the shared VocModel.
 * Unary atoms become concept types, wider atoms become relations, and terms become concept nodes.
 */
package fr.prineno.graphik.cogui.prj.wizards.owl;

import fr.prineno.graphik.cogcore.core.io.DatalogWriter;
import fr.prineno.graphik.cogcore.core.io.ITerm;
import fr.prineno.graphik.cogcore.core.io.Term;
import fr.prineno.graphik.cogcore.core.model.BannedTypes;
import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CREdge;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.IDatatype;
import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.util.IDBuilder;
import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;
import fr.prineno.graphik.cogui.prj.voc.ConceptType;
import fr.prineno.graphik.cogui.prj.voc.RelationType;
import fr.prineno.graphik.cogui.prj.voc.VocModel;
import fr.prineno.graphik.dlgp2.parser.DLGP2Parser;
import fr.prineno.graphik.dlgp2.parser.ParserListener;
import fr.prineno.graphik.dlgp2.parser.TermFactory;

import java.awt.Point;
import java.io.File;
import java.io.Reader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

/**
 * Holds the parse state shared across callbacks, so each instance parses one document at a time;
 * the grammar calls back into it in document order.
 */
public class DlgpParser implements TermFactory, ParserListener {
    
    // //////////////////////////////////////////////////////////////////////////////
    //
    // Fields
    //
    // //////////////////////////////////////////////////////////////////////////////

    protected DLGP2Parser grammar;
    /**
     * Target project; its directory receives the generated files and its vocabulary model is
     * cached in vmodel.
     */
    protected CoguiProject prj;
    protected VocModel vmodel;
    /**
     * Language tag used for every label lookup and for labels given to new types and individuals.
     */
    protected String lang;
    /**
     * True while the first conjunction of the current object is being read; for rules that first
     * conjunction is the conclusion, since DLGP writes the head before ":-".
     */
    boolean firstConjunction = true;
    /**
     * Set while a query's answer term list is still expected; cleared by answerTermList and by the
     * next startsObject.
     */
    boolean waiting_for_var_list = false;
    /**
     * Object kind announced by startsObject, compared in endsConjunction to detect an object that
     * turned out to be of another kind.
     */
    protected OBJECT_TYPE currentType = null;
    /**
     * Builder receiving atoms for the object being parsed; replaced on every startsObject except
     * for unhandled kinds.
     */
    protected Builder currentBuilder;
    /**
     * defineSignatures can only be true when modifyVocabulary is, as enforced in the constructor;
     * defineBannedTypes lets single two-typed negative constraints become banned types.
     */
    private boolean defineSignatures, defineBannedTypes;
    /**
     * When false, unknown predicates make declareConceptType and declareRelationType throw instead
     * of extending the vocabulary.
     */
    private boolean modifyVocabulary;
    /**
     * When true, a rule fully absorbed into a relation signature is not saved.
     */
    private boolean removeUsedRules;
    /**
     * Id of the concept type used as parent of new concept types, as default type of untyped
     * concepts and as every position of new relation signatures; may be replaced by a top
     * directive.
     */
    private String topCTId;
    /**
     * Project-relative folder under which fact, nconstraint, query and rule subfolders are
     * written.
     */
    protected final String import_dir;

    // //////////////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    // //////////////////////////////////////////////////////////////////////////////

    public DlgpParser(CoguiProject prj, String import_dir, String lang,
            String topCTId,
            boolean modifyVocabulary, boolean defineSignatures,
            boolean defineBannedTypes,
            boolean removeUsedRules) {
        // Signature inference depends on changing the vocabulary, so it is switched off whenever
        // modifyVocabulary is false.
        this.prj = prj;
        this.import_dir = import_dir;
        this.vmodel = prj.getVocModel();
        this.lang = lang;
        this.modifyVocabulary = modifyVocabulary;
        this.defineSignatures = (modifyVocabulary && defineSignatures);
        this.defineBannedTypes = defineBannedTypes;
        this.removeUsedRules = removeUsedRules;
        this.topCTId = topCTId;
    }

    /**
     * The grammar calls back into this object for both terms and events while document() runs, so
     * all builders are generated and saved before parse returns; errors from the grammar propagate
     * to the caller.
     */
    public void parse(Reader reader) throws Throwable {
        grammar = new DLGP2Parser(this, reader);
        grammar.addParserListener(this);
        grammar.document();
    }

    // ////////////////////////////////////////////////////////////////////////////
    //
    // Methods of the TermFactory interface
    //
    // ////////////////////////////////////////////////////////////////////////////

    @Override
    public Object createIRI(String iri) {
        // IRIs become constant terms whose value is the IRI text, later used as the individual
        // label or the predicate name.
        return new Term(ITerm.TERM_TYPE.CONSTANT, iri);
    }

    /**
     * A language tag is folded into the value, so "chat" tagged "fr" becomes the string term
     * "chat@fr"; the datatype argument is not kept and every literal from here is typed STRING.
     */
    @Override
    public Object createLiteral(Object datatype, String stringValue,
            String langTag) {
        if (langTag != null) {
            stringValue = stringValue + "@" + langTag;
        }
        return new Term(ITerm.TERM_TYPE.STRING, stringValue);
    }

    @Override
    public Object createVariable(String varName) {
        // Variables keep their DLGP name as value, which is also the symbol that links atoms
        // sharing it.
        return new Term(ITerm.TERM_TYPE.VARIABLE, varName);
    }

    // ////////////////////////////////////////////////////////////////////////////
    //
    // Methods of the ParserListener interface
    //
    // ////////////////////////////////////////////////////////////////////////////
    @Override
    public void startsObject(OBJECT_TYPE objectType, String name) {
        // Resetting these flags here keeps one object's state from leaking into the next.
        waiting_for_var_list = false;
        currentType = objectType;
        firstConjunction = true;

        // Numbering starts at 1: the loops pre-increment i before each existence check, so the
        // first free generated name is used.
        int i = 0;
        switch (objectType) {
            case FACT:
                // An absent name, or one whose file already exists, falls back to a generated
                // name; for example if fact1.fact and fact2.fact exist in the fact folder, the
                // builder is named fact3.
                if (name == null
                        || CoguiUtilities.existFile(prj, import_dir + "/fact/"
                                + name + ".fact")) {
                    while (CoguiUtilities
                            .existFile(prj, import_dir + "/fact/fact"
                                    + (++i) + ".fact"));
                    // Plain facts keep equalities as coreference links rather than merging
                    // concepts.
                    this.currentBuilder = new FactBuilder("fact" + i, false);
                }
                else {
                    this.currentBuilder = new FactBuilder(name, false);
                }
                break;
            // Same naming scheme as facts, with nconst<i> in the nconstraint folder; the builder
            // merges equal terms into one concept.
            case NEG_CONSTRAINT:
                if (name == null
                        || CoguiUtilities.existFile(prj, import_dir
                                + "/nconstraint/" + name + ".nconstraint")) {
                    while (CoguiUtilities.existFile(prj,
                            import_dir + "/nconstraint/nconst"
                                    + (++i) + ".nconstraint"))
                        ;
                    this.currentBuilder = new NegConstraintBuilder(
                            "nconst" + i);
                }
                else {
                    this.currentBuilder = new NegConstraintBuilder(name);
                }
                break;
            // Queries are named query<i> when needed, and the answer term list is awaited after
            // the object starts.
            case QUERY:
                if (name == null
                        || CoguiUtilities.existFile(prj, import_dir
                                + "/query/" + name + ".query")) {
                    while (CoguiUtilities.existFile(prj,
                            import_dir + "/query/query"
                                    + (++i) + ".query"))
                        ;
                    this.currentBuilder = new QueryBuilder("query" + i);
                }
                else {
                    this.currentBuilder = new QueryBuilder(name);
                }
                waiting_for_var_list = true;
                break;
            // Rules are named rule<i> when needed; the file checked here is the one
            // RuleBuilder.generate later writes.
            case RULE:
                if (name == null
                        || CoguiUtilities.existFile(prj, import_dir
                                + "/rule/" + name + ".rule")) {
                    while (CoguiUtilities.existFile(prj,
                            import_dir + "/rule/rule"
                                    + (++i) + ".rule"))
                        ;
                    this.currentBuilder = new RuleBuilder("rule" + i);
                }
                else {
                    this.currentBuilder = new RuleBuilder(name);
                }
                break;
            // Other kinds leave currentBuilder unchanged, so their atoms go to the previous
            // builder.
            default:
                break;
        }
    }

    @Override
    public void createsAtom(Object predicateTerm, Object[] terms) {
        // The grammar builds predicates through createIRI, so the term value is the predicate
        // string.
        String predicate = (String) ((Term) predicateTerm).getValue();
        Atom atom = new StandardAtom(predicate, terms);
        // Rule atoms are split by conjunction: the first goes to the conclusion, later ones to the
        // hypothesis; every other builder extends FactBuilder, so the cast holds for facts,
        // queries and constraints.
        if (this.currentBuilder instanceof RuleBuilder) {
            if (this.firstConjunction) {
                ((RuleBuilder) this.currentBuilder).addAtomConclusion(atom);
            }
            else {
                ((RuleBuilder) this.currentBuilder).addAtomHypothesis(atom);
            }
        }
        else {
            ((FactBuilder) this.currentBuilder).addAtom(atom);
        }
    }

    @Override
    public void createsEquality(Object term1, Object term2) {
        // Equalities follow the same routing as ordinary atoms and are handled later by the
        // builder's generate.
        Object terms[] = { term1, term2 };
        Atom atom = new EqualityAtom(terms);
        if (this.currentBuilder instanceof RuleBuilder) {
            if (this.firstConjunction) {
                ((RuleBuilder) this.currentBuilder).addAtomConclusion(atom);
            }
            else {
                ((RuleBuilder) this.currentBuilder).addAtomHypothesis(atom);
            }
        }
        else {
            ((FactBuilder) this.currentBuilder).addAtom(atom);
        }
    }

    @Override
    public void answerTermList(Object[] terms) {
        // Only the flag is cleared; the answer terms themselves are not recorded here.
        this.waiting_for_var_list = false;
    }

    @Override
    public void endsConjunction(OBJECT_TYPE objectType) {
        // When the kind reported at the end of a conjunction differs from the one announced, the
        // builder is converted: a fact builder becomes a rule whose conclusion holds its atoms, a
        // rule builder becomes its hypothesis builder; a still-mismatching type is only reported.
        if (objectType != currentType) {
            currentType = objectType;
            currentBuilder = currentBuilder.transform();
            if (objectType != currentBuilder.getType()) {
                System.err.println("# Annotation problem");
            }
        }
        // For a rule the first conjunction only flips the flag so later atoms go to the
        // hypothesis; generation waits for the end of the second conjunction.
        if (objectType == OBJECT_TYPE.RULE && firstConjunction) {
            firstConjunction = false;
        }
        else {
            try {
                // Generation errors are printed and swallowed, so one bad statement does not stop
                // the rest of the document.
                endOfStatement();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Generates and saves the current object; callers may override this to use the returned graph
     * or rule.
     */
    protected CgObject endOfStatement() throws Exception {
        return currentBuilder.generate(true);
    }

    // ///////////////////////////////////////////////////////////////////////////////
    //
    // Private methods.
    //
    // ///////////////////////////////////////////////////////////////////////////////
    protected String declareConceptType(String predicate) throws Exception {
        // The label used for lookup is the predicate stripped of its namespace, so one type can be
        // found whatever form its IRI takes in the document.
        String predicate_label = null;
        // When the predicate starts with a registered namespace, the label is the remainder after
        // that namespace's text.
        String prefix = vmodel.getPrefixOf2(predicate);
        if (prefix != null) {
            predicate_label = predicate.substring(vmodel.getNS(prefix)
                    .length());
        }
        else {
            // Otherwise a "prefix:local" form with a declared prefix gives the local part,
            // URL-decoded as UTF-8; for example with prefix ex declared, "ex:My%20Type" gives
            // label "My Type".
            int index = predicate.indexOf(':');
            if (index >= 0) {
                String prefix2 = predicate.substring(0, index);
                if (vmodel.getNS(prefix2) != null) {
                    predicate_label = predicate.substring(prefix2.length() + 1);
                    predicate_label = URLDecoder
                            .decode(predicate_label, "utf8");
                    prefix = prefix2;
                }
            }
        }
        // With no recognised namespace the whole predicate is the label.
        if (predicate_label == null) {
            predicate_label = predicate;
        }
        String ctId = vmodel.getCTId(predicate_label, lang);
        // Unknown labels either abort, with a cause explaining the vocabulary is locked, or create
        // a type under topCTId whose id is the full predicate and whose label is the stripped form
        // in lang.
        if (ctId == null) {
            if (!this.modifyVocabulary) {
                throw new Exception("Concept type " + predicate
                        + " doesn't exist.",
                        new Throwable("Vocabulary cannot be modified"));
            }
            ConceptType parent = vmodel.getCT(topCTId);
            ConceptType newCT = vmodel.addCT(predicate, parent, null);
            vmodel.setCTLabel(newCT.getId(), predicate_label,
                    lang);
            // The namespace is recorded only when a prefix was recognised, so the type can be
            // written back with it.
            if (prefix != null) {
                vmodel.setCTNamespace(newCT.getId(), prefix);
            }
            ctId = newCT.getId();
        }
        return ctId;
    }

    /**
     * Resolves labels exactly as declareConceptType does, then also checks or sets the arity.
     */
    protected String declareRelationType(String predicate, int arity) throws Exception {
        String predicate_label = null;
        String prefix = vmodel.getPrefixOf2(predicate);
        if (prefix != null) {
            predicate_label = predicate.substring(vmodel.getNS(prefix)
                    .length());
        }
        else {
            int index = predicate.indexOf(':');
            if (index >= 0) {
                String prefix2 = predicate.substring(0, index);
                if (vmodel.getNS(prefix2) != null) {
                    predicate_label = predicate.substring(prefix2.length() + 1);
                    predicate_label = URLDecoder
                            .decode(predicate_label, "utf8");
                    prefix = prefix2;
                }
            }
        }
        if (predicate_label == null) {
            predicate_label = predicate;
        }
        String rtId = vmodel.getRTId(predicate_label, lang);
        if (rtId == null) {
            if (!this.modifyVocabulary) {
                throw new Exception("Relation type " + predicate
                        + " doesn't exist.",
                        new Throwable("Vocabulary cannot be modified"));
            }
            // A new relation type gets no parents and a signature of arity copies of the top type;
            // for example arity 2 gives [[top], [top]].
            RelationType newRT = vmodel.addRT(predicate, null, null);
            rtId = newRT.getId();
            vmodel.setRTLabel(newRT.getId(), predicate_label, lang);
            if (prefix != null) {
                vmodel.setRTNamespace(newRT.getId(), prefix);
            }
            ArrayList<String[]> listSign = new ArrayList<String[]>();
            String[] sign = { topCTId };
            for (int i = 0; i < arity; i++) {
                // Each position gets its own array copy, so later edits of one position do not
                // touch the others.
                listSign.add(sign.clone());
            }
            vmodel.setSignature(rtId, listSign);
        }
        else {
            // An existing relation type used with a different number of arguments is rejected, as
            // signatures hold one entry per argument.
            if (arity != vmodel.getVoc().getConjunctiveSignature(rtId).size()) {
                throw new Exception("Problem with signature of predicate "+predicate_label, new Throwable("multiple arity"));
            }
        }
        return rtId;
    }

    @Override
    public void declarePrefix(String prefix, String ns) {
        // DLGP prefixes may arrive with their trailing colon; "ex:" is stored as "ex" so
        // declareConceptType can match the text before ':'.
        if (prefix.endsWith(":")) {
            prefix = prefix.substring(0, prefix.length() - 1);
        }
        prj.getVocModel().setNameSpace(prefix, ns);
    }

    /**
     * Base IRIs are not applied; predicates keep the form the grammar gives them.
     */
    @Override
    public void declareBase(String base) {
        // Nothing to be done at this level
    }

    /**
     * Later new types and default concept types use this id instead of the one given to the
     * constructor.
     */
    @Override
    public void declareTop(String top) {
        this.topCTId = top;
    }
    
    /**
     * Nothing is recorded; PendingConcept.getTerm already rejects two distinct constants for one
     * concept.
     */
    @Override
    public void declareUNA() {
        
    }

    /**
     * Directives are ignored.
     */
    @Override
    public void directive(String directive) {

    }

    // ///////////////////////////////////////////////////////////////
    //
    // Internal classes to build on the fly the whole model
    //
    // ///////////////////////////////////////////////////////////////
    interface Builder {
        /**
         * Kind of object this builder produces, compared with the parser's reported kind in
         * endsConjunction.
         */
        public OBJECT_TYPE getType();

        /**
         * Returns a builder of another kind holding this builder's atoms, used when an object
         * turns out to be of another kind.
         */
        public Builder transform();

        /**
         * Builds the object, saving it in the project when add2KB is true; may return null when
         * relations cannot be attached.
         */
        public CgObject generate(boolean add2KB) throws Exception;
    }

    /**
     * Collects every term known to denote one concept, keyed by term text, together with the
     * concept types it must carry; conceptId is filled the first time the node is generated, which
     * makes generation happen at most once.
     */
    class PendingConcept {
        Map<String, Term> terms;
        Set<String> types;
        String conceptId;

        /**
         * Every pending concept starts with the term whose symbol created it.
         */
        PendingConcept(Term firstTerm) {
            terms = new HashMap<String, Term>();
            types = new HashSet<String>();
            conceptId = null;
            this.add(firstTerm);
        }

        void addType(String type) {
            types.add(type);
        }

        void add(Term term) {
            terms.put(term.getValue().toString(), term);
        }

        /**
         * Untyped concepts fall back to the top type, so generate always has at least one type to
         * normalise.
         */
        String[] getTypes() {
            if (types.size() == 0) {
                return new String[] { topCTId };
            }
            return types.toArray(new String[types.size()]);
        }

        /**
         * Picks the term that represents the merged group: a constant wins over variables, two
         * different constants fail the unique name check, and a non-variable literal must equal
         * the chosen term. For example terms {X, a} give a whatever the map order; {a, b} throws.
         */
        Term getTerm() throws Exception {
            Term chosenTerm = null;

            for (Term term : terms.values()) {
                if (chosenTerm == null) {
                    chosenTerm = term;
                }
                else {
                    // Later variables never replace the choice, so a variable is returned only
                    // when the group holds nothing else.
                    if (term.getType() == ITerm.TERM_TYPE.CONSTANT) {
                        switch (chosenTerm.getType()) {
                            case CONSTANT:
                                // Unique Name Assumption
                                if (!term.equals(chosenTerm)) {
                                    throw new Exception(
                                            "UNA (Unique Name Assumption) is not respected: "
                                                    + term.getValue().toString()
                                                    + "="
                                                    + chosenTerm.getValue()
                                                            .toString());
                                }
                                break;
                            case VARIABLE:
                                chosenTerm = term;
                                break;
                            // A constant cannot merge with a literal already chosen.
                            default:
                                throw new Exception("Not compatible "
                                        + ITerm.TERM_TYPE.CONSTANT + " with "
                                        + chosenTerm.getType());
                        }
                    }
                    else if (term.getType() != ITerm.TERM_TYPE.VARIABLE) {
                        if (!term.equals(chosenTerm)) {
                            throw new Exception("Problem with literal: "
                                    + term.getValue().toString() + "="
                                    + chosenTerm.getValue().toString());
                        }
                    }
                }
            }
            return chosenTerm;
        }

        /**
         * Creates the node only once, so every relation and coreference using this group points to
         * the same concept id.
         */
        protected String generate(CGraph newGraph) throws Exception {
            if (conceptId == null) {
                Term term = this.getTerm();
                Concept concept;
                IDatatype dt;
                switch (term.getType()) {
                    // Constants become individual concepts; the individual is looked up by label
                    // in lang and created if missing, with the first normalised type as its
                    // privileged type.
                    case CONSTANT:
                        concept = new Concept(IDBuilder.generate("c_", false));
                        concept.setType(vmodel.getVoc()
                                .getConceptTypeHierarchy()
                                .normalize(getTypes()));

                        String indivId = vmodel.getVoc().getIndividualId(
                                term.getValue().toString(), lang);
                        if (indivId == null) {
                            indivId = createIndividual(term.getValue()
                                    .toString(), concept.getType()[0]);
                        }
                        concept.setIndividual(indivId);
                        break;
                    // Variables become generic concepts carrying the normalised type set.
                    case VARIABLE:
                        concept = new Concept(IDBuilder.generate("c_", false));
                        concept.setType(vmodel.getVoc()
                                .getConceptTypeHierarchy().normalize(getTypes()));
                        break;
                    // Literals become value nodes with an "l_" id, a datatype from the vocabulary
                    // and the raw term value; their collected concept types are not applied.
                    case STRING:
                        concept = new Concept(IDBuilder.generate("l_", false));
                        dt = vmodel.getVoc().getDataType("cogui.string");
                        concept.setDataType(dt.getId());
                        concept.setValue(term.getValue());
                        break;
                    case INTEGER:
                        concept = new Concept(IDBuilder.generate("l_", false));
                        dt = vmodel.getVoc().getDataType("cogui.integer");
                        concept.setDataType(dt.getId());
                        concept.setValue(term.getValue());
                        break;
                    case FLOAT:
                        concept = new Concept(IDBuilder.generate("l_", false));
                        dt = vmodel.getVoc().getDataType("cogui.float");
                        concept.setDataType(dt.getId());
                        concept.setValue(term.getValue());
                        break;
                    default:
                        throw new Exception("Unkown object type: "
                                + term.getType());
                }
                conceptId = concept.getId();
                newGraph.addVertex(concept);
            }
            return conceptId;
        }

        /**
         * Tests membership by term text, the same key used by add.
         */
        boolean contains(String symbol) {
            return terms.get(symbol) != null;
        }

        /**
         * Moves the other group's terms and types into this one; the caller must repoint the other
         * group's symbols, as declareEquality does.
         */
        void fusion(PendingConcept toFusion) {
            terms.putAll(toFusion.terms);
            types.addAll(toFusion.types);
        }
    }

    /**
     * Records a relation node already placed in the graph and the symbols of its arguments, so
     * edges can be drawn once every concept's types are known.
     */
    class PendingRelation {
        String relationId; // Relation Id
        String rType; // Relation Type Id
        String symbols[];

        /**
         * Symbols are kept in argument order, which becomes the edge order.
         */
        PendingRelation(String relationId, String rtId, List<Term> terms) {
            this.relationId = relationId;
            this.rType = rtId;
            symbols = new String[terms.size()];
            for (int i = 0; i < terms.size(); i++) {
                Term term = terms.get(i);
                symbols[i] = term.getValue().toString();
            }
        }

        /**
         * For each argument, the concept gains the signature's expected types when it is not
         * already of that kind, then is generated and linked with a 1-based order. For example
         * p(X, Y) with signature [[A], [B]] and X typed C, not of kind A, leaves X typed {C, A}.
         */
        void generate(CGraph newGraph, HashMap<String, PendingConcept> pendingConcepts)
                throws Exception {
            List<String[]> signature = vmodel.getVoc().getConjunctiveSignature(
                    this.rType);
            int numorder = 0;
            for (String symbol : this.symbols) {
                PendingConcept pc = pendingConcepts.get(symbol);
                // The signature must have an entry for each argument; declareRelationType checks
                // that the arity matches.
                String[] expectedTypes = signature.get(numorder);
                if (!vmodel.getVoc().getConceptTypeHierarchy()
                        .isKindOf(pc.getTypes(), expectedTypes)) {
                    for (String type : expectedTypes) {
                        pc.addType(type);
                    }
                }
                // Types have to be added before this call because the concept node freezes its
                // types when first generated.
                String conceptId = pc.generate(newGraph);
                newGraph.addEdge(conceptId, this.relationId, ++numorder);
            }
        }
    }

    /**
     * Builds one graph from a list of atoms: unary atoms type concepts, equalities merge or link
     * concepts, other atoms become relations, and concept nodes are created last so they carry
     * every type gathered.
     */
    class FactBuilder implements Builder {
        protected String name;
        protected ArrayList<Atom> listAtom;
        protected HashMap<String, PendingConcept> symbolMap;
        /**
         * True merges equal terms into one concept; false keeps two concepts joined by a
         * coreference link.
         */
        protected boolean resolveCoreferents;

        protected FactBuilder(String name, boolean resolveCoreferents) {
            this.listAtom = new ArrayList<Atom>();
            this.symbolMap = new HashMap<String, PendingConcept>();
            this.name = name;
            this.resolveCoreferents = resolveCoreferents;
        }

        public OBJECT_TYPE getType() {
            return OBJECT_TYPE.FACT;
        }

        /**
         * Atoms are only queued here; all vocabulary work happens in generate.
         */
        void addAtom(Atom atom) {
            this.listAtom.add(atom);
        }

        /**
         * Only the first term seen for a symbol creates a pending concept; later ones reuse it.
         */
        protected void declareTerm(Term term) {
            String symbol = term.getValue().toString();
            if (this.symbolMap.get(symbol) == null) {
                PendingConcept pendingConcept = new PendingConcept(term);
                this.symbolMap.put(symbol, pendingConcept);
            }
        }

        /**
         * Types for unknown symbols are ignored; a null type is reported with a stack trace but
         * still added.
         */
        protected void addType(String symbol, String type) {
            PendingConcept pc = this.symbolMap.get(symbol);
            if (pc != null) {
                if (type == null) {
                    new Exception().printStackTrace();
                }
                pc.addType(type);
            }
        }

        /**
         * Merges the second symbol's group into the first and repoints all its symbols, so later
         * lookups of either symbol reach the same concept; both symbols must already be declared.
         */
        protected void declareEquality(String symbol1, String symbol2) {
            if (this.resolveCoreferents) {
                PendingConcept pc1 = this.symbolMap.get(symbol1);
                PendingConcept pc2 = this.symbolMap.get(symbol2);
                pc1.fusion(pc2);
                for (String symbol : pc2.terms.keySet()) {
                    this.symbolMap.put(symbol, pc1);
                }
            }
        }

        /**
         * Walks the atoms in two passes: the first fills symbolMap with types and places relation
         * nodes, the second draws edges and then adds the remaining concepts, so concept types are
         * complete when nodes are made.
         */
        public CGraph generate(boolean add2KB) throws Exception {
            ArrayList<PendingRelation> pendingRelations = new ArrayList<PendingRelation>();
            CGraph newGraph = createGraph();

            for (Atom atom : this.listAtom) {
                // Nullary atoms have no terms to map onto the graph and are skipped.
                if (atom.getArity() == 0) {
                    continue;
                }
                // A unary atom is tried as a concept type; if declareConceptType throws, for
                // example because the type is unknown and the vocabulary is locked, the atom falls
                // back to a one-place relation.
                boolean treatedAsCT = (atom.getArity() == 1);
                if (treatedAsCT) {
                    try {
                        String ctId = declareConceptType(
                                ((StandardAtom) atom).getPredicate());
                        declareTerm(atom.getTerm(0));
                        addType(atom.getTerm(0).getValue().toString(), ctId);
                    }
                    catch (Exception e) {
                        treatedAsCT = false;
                    }
                }
                if (!treatedAsCT) {
                    for (int i = 0; i < atom.getArity(); i++) {
                        declareTerm(atom.getTerm(i));
                    }
                    // Both terms of an equality are declared first, so either path can look them
                    // up.
                    if (atom instanceof EqualityAtom) {
                        if (this.resolveCoreferents) {
                            declareEquality(
                                    ((EqualityAtom) atom).getTerm(0)
                                            .getValue().toString(),
                                    ((EqualityAtom) atom).getTerm(1)
                                            .getValue().toString());
                        }
                        else {
                            // Without merging, both concepts are generated right away and joined
                            // by one coreference edge; types added to them by later atoms no
                            // longer reach these nodes.
                            final PendingConcept pc1 = symbolMap
                                    .get(((EqualityAtom) atom)
                                            .getTerm(0).getValue()
                                            .toString());
                            final PendingConcept pc2 = symbolMap
                                    .get(((EqualityAtom) atom)
                                            .getTerm(1).getValue()
                                            .toString());
                            final String c1Id = pc1.generate(newGraph);
                            final String c2Id = pc2.generate(newGraph);
                            Set<String> concepts = new HashSet<String>();
                            concepts.add(c1Id);
                            concepts.add(c2Id);
                            ArrayList<IEdge> edgeList = new ArrayList<IEdge>();
                            edgeList.add(new IEdge() {
                                @Override
                                public String getSource() {
                                    return c1Id;
                                }

                                @Override
                                public String getTarget() {
                                    return c2Id;
                                }
                            });
                            newGraph
                                    .getCoreferences()
                                    .update(concepts, null, edgeList);
                        }
                    }
                    else {
                        String rtId = declareRelationType(
                                ((StandardAtom) atom).getPredicate(),
                                atom.getArity());
                        // When the vocabulary can change, positions holding string, integer or
                        // float literals take that datatype in the signature and other positions
                        // keep their current entry; for example p(X, "abc") with signature [[A],
                        // [top]] becomes [[A], [cogui.string]].
                        if (modifyVocabulary) {
                            List<String[]> signature = vmodel.getVoc().
                                    getConjunctiveSignature(rtId);
                            assert (signature != null && signature.size() >= 1);
                            List<String[]> new_signature 
                                    = new ArrayList<String[]>();
                            if(signature.size() == atom.terms.size()){
                                for (int i = 0; i < atom.terms.size(); i++) {                            
                                    Term term = atom.terms.get(i);
                                    if (null != term.getType()) {
                                        switch (term.getType()) {
                                            case STRING:
                                                new_signature.add(i, new String[]{"cogui.string"});
                                                break;
                                            case INTEGER:
                                                new_signature.add(i, new String[]{"cogui.integer"});
                                                break;
                                            case FLOAT:
                                                new_signature.add(i, new String[]{"cogui.float"});
                                                break;
                                            default:
                                                new_signature.add(signature.get(i));
                                                break;
                                        }
                                    }
                                }
                            }
                            vmodel.setSignature(rtId, new_signature);
                        }
                        // The relation node is placed now with a fresh "r_" id; its edges wait in
                        // pendingRelations for the second pass.
                        Relation r = new Relation(IDBuilder.generate("r_",
                                false));
                        r.setType(rtId);
                        newGraph.addVertex(r);
                        pendingRelations.add(new PendingRelation(r.getId(),
                                rtId, atom.terms));
                    }
                }
            }
            // A failing relation aborts the graph: the error is printed and null is returned
            // without saving.
            for (PendingRelation pr : pendingRelations) {
                try {
                    pr.generate(newGraph, this.symbolMap);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            // Concepts not reached by any relation, such as those from unary atoms only, are added
            // as isolated nodes.
            for (PendingConcept pc : this.symbolMap.values()) {
                if (pc.conceptId == null) {
                    pc.generate(newGraph);
                }
            }
            // Empty graphs are not written; otherwise the folder named after the graph's nature is
            // created under import_dir before saving.
            if (add2KB) {
                if (newGraph.getVertexCount() > 0) {
                    File projectDir = FileUtil.toFile(prj.getProjectDirectory());
                    File folder = new File(new File(projectDir, import_dir), newGraph.getNature());
                    folder.mkdir();
                    CoguiUtilities.saveGraph(projectDir, import_dir + "/"
                            + newGraph.getNature(), newGraph);
                }
            }
            return newGraph;
        }

        /**
         * The graph id is its relative path; subclasses override this to change folder and nature.
         */
        protected CGraph createGraph() {
            return new CGraph(import_dir + "/fact/" + this.name + ".fact",
                    this.name, import_dir + "/fact", "fact");
        }

        /**
         * Used when a fact-announced object ends as a rule: all queued atoms become the
         * conclusion, so later atoms fill the hypothesis.
         */
        @Override
        public Builder transform() {
            RuleBuilder ruleBuilder = new RuleBuilder(this.name);
            for (Atom atom : this.listAtom) {
                ruleBuilder.addAtomConclusion(atom);
            }
            return ruleBuilder;
        }
    }

    /**
     * Negative constraint builder; it merges equal terms and may turn a constraint into a banned
     * type pair.
     */
    protected class NegConstraintBuilder extends DlgpParser.FactBuilder {
        NegConstraintBuilder(String name) {
            // Merging means equalities fuse concepts instead of adding coreference links.
            super(name, true);
        }

        @Override
        public OBJECT_TYPE getType() {
            return OBJECT_TYPE.NEG_CONSTRAINT;
        }

        /**
         * After normal generation and saving, a constraint that is exactly one concept with two
         * types records that pair as banned and deletes the saved file. For example "! :- a(X),
         * b(X)." gives one concept typed {a, b}, so the pair (a, b) is banned.
         */
        @Override
        public CGraph generate(boolean add2KB) throws Exception {
            CGraph g = super.generate(add2KB);
            if ((g != null) && (add2KB) && defineBannedTypes) {
                ArrayList<Concept> concepts = g.getAllConcepts();
                // Both checks are needed: a lone concept with no relation is the only shape that
                // maps to a banned pair.
                if (concepts.size() == 1 && g.getVertexCount() == 1) {
                    Concept c = concepts.get(0);
                    String[] bType = c.getType();
                    if (bType.length == 2) {
                        BannedTypes bt = vmodel.getVoc().getBannedTypes();
                        ArrayList<String> btList = new ArrayList<String>();
                        btList.add(bType[0]);
                        btList.add(bType[1]);
                        bt.addBannedType(btList);
                        // the constraint is kept as a banned type, so the
                        // saved graph file is deleted
                        FileObject toDelete = CoguiUtilities.getFile(prj, g);
                        toDelete.delete();
                    }
                }
            }
            return g;
        }

        /**
         * Constraints live in the nconstraint folder with nature "nconstraint".
         */
        @Override
        protected CGraph createGraph() {
            return new CGraph(import_dir + "/nconstraint/" + this.name + ".nconstraint",
                    this.name, import_dir + "/nconstraint", "nconstraint");
        }
    }

    /**
     * Query builder; generates like a fact but into the query folder.
     */
    protected class QueryBuilder extends DlgpParser.FactBuilder {
        /**
         * Answer terms added through addAnswerVariable; generate does not read them.
         */
        ArrayList<Term> varList;

        QueryBuilder(String name) {
            super(name, false);
            varList = new ArrayList<Term>();
        }

        @Override
        public OBJECT_TYPE getType() {
            return OBJECT_TYPE.QUERY;
        }

        void addAnswerVariable(Term term) {
            this.varList.add(term);
        }

        @Override
        public CGraph generate(boolean add2KB) throws Exception {
            return super.generate(add2KB);
        }

        /**
         * Queries live in the query folder with nature "query".
         */
        @Override
        protected CGraph createGraph() {
            return new CGraph(import_dir + "/query/" + this.name + ".query",
                    this.name, import_dir + "/query", "query");
        }
    }

    /**
     * Holds two fact builders, one per side of the rule, and combines their graphs into a rule;
     * where the vocabulary can change, simple rules are turned into type orderings or signatures
     * instead of being saved.
     */
    protected class RuleBuilder implements Builder {
        private String name;
        FactBuilder hypothesisBuilder;
        FactBuilder conclusionBuilder;

        RuleBuilder(String name) {
            this.name = name;
            // Side builders get distinct names, but neither saves itself because generate passes
            // false.
            hypothesisBuilder = new FactBuilder("hyp_" + name, false);
            conclusionBuilder = new FactBuilder("conc_" + name, false);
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

        /**
         * Used when a rule-announced object ends as another kind: the hypothesis builder takes the
         * rule's name so it saves under it.
         */
        @Override
        public Builder transform() {
            hypothesisBuilder.name = this.name;
            return hypothesisBuilder;
        }

        /**
         * Builds both sides, pairs concepts sharing a symbol, then tries to absorb the rule into
         * the vocabulary before saving what remains.
         */
        @Override
        public CGraph generate(boolean add2KB) throws Exception {
            CGraph hypGraph = hypothesisBuilder.generate(false);
            CGraph concGraph = conclusionBuilder.generate(false);
            // If either side failed on a relation, no rule is created.
            if (hypGraph == null || concGraph == null) {
                return null;
            }
            String rule_id = import_dir + "/rule/" + name + ".rule";
            Rule rule = Rule.createRule(rule_id, name, hypGraph, concGraph,
                    null);
            rule.setSet(import_dir + "/rule");
            Iterator<Concept> itc = concGraph.iteratorConcept();
            // Conclusion concepts, then relations, are stacked in a column at x 200 from y 50 in
            // steps of 50, so they do not overlap when displayed.
            int decal = 50;
            while (itc.hasNext()) {
                Concept c = itc.next();
                c.setPosition(new Point(200, decal));
                decal += 50;
            }
            Iterator<Relation> itr = concGraph.iteratorRelation();
            decal = 50;
            while (itr.hasNext()) {
                Relation r = itr.next();
                r.setPosition(new Point(200, decal));
                decal += 50;
            }
            // Symbols present on both sides are frontier terms; their hypothesis and conclusion
            // concepts are coupled so the rule knows they denote the same thing.
            for (String symbol : hypothesisBuilder.symbolMap.keySet()) {
                PendingConcept pcConclusion = conclusionBuilder.symbolMap
                        .get(symbol);
                PendingConcept pcHypothesis = hypothesisBuilder.symbolMap
                        .get(symbol);
                if (pcConclusion != null && pcHypothesis != null) {
                    rule.addCouple(pcHypothesis.conceptId, pcConclusion.conceptId);
                }
            }
            // update rule
            rule.normalize();
            // a rule whose hypothesis is a single generic concept defines
            // super types of that concept type
            if (modifyVocabulary) {
                // Case "B(X) :- A(X).": a lone generic hypothesis concept with one type gets each
                // other type of its generic conclusion counterpart as a parent, so here A gets B
                // as supertype.
                if (hypGraph.getVertexCount() == 1) {
                    Concept c = hypGraph.getAllConcepts().get(0);
                    String[] hypTypes = c.getType();
                    if (c.isGeneric() && hypTypes.length == 1) {
                        String concId = rule.getConclusionOf(c.getId());
                        if (concId != null) {
                            Concept concConcept = rule.getConcept(concId);
                            if (concConcept.isGeneric()) {
                                String[] concTypes = concConcept.getType();
                                for (String moreGeneralType : concTypes) {
                                    if (!(hypTypes[0].equals(moreGeneralType))) {
                                        vmodel.getVoc().getConceptTypeHierarchy()
                                                .addEdge(hypTypes[0],
                                                        moreGeneralType);
                                    }
                                }
                                // the rule is not saved if its conclusion is only this concept
                                if (concGraph.getVertexCount() == 1) {
                                    add2KB = false;
                                }
                                else {
                                    concConcept.setType(hypTypes[0]);
                                }
                            }
                        }
                    }
                }
            }
            boolean ok;
            List<String[]> signature;
            String[] hypTypes;
            if (modifyVocabulary) {
                // Case of a hypothesis with exactly one relation; the hypothesis concepts are
                // keyed by edge order for matching.
                if (hypGraph.getAllRelations().size() == 1) {
                    Relation r = hypGraph.getAllRelations().get(0);
                    boolean hypRelIsGeneric = true;
                    Map<Integer, Concept> hypConcepts = new HashMap<Integer, Concept>();
                    // we check if all adjacent concepts in the hypothesis of
                    // the relation are generic ones
                    for (CREdge edge : hypGraph.getEdges(r.getId())) {
                        Concept c = hypGraph.getConcept(edge);
                        if (c.isGeneric()) {
                            hypConcepts.put(edge.getNumOrder(), c);
                        }
                        else {
                            hypRelIsGeneric = false;
                        }
                    }
                    // A conclusion relation matches when each of its edges reaches the hypothesis
                    // concept at the same position; for example "q(X, Y) :- p(X, Y)." makes q a
                    // supertype of p and removes q from the conclusion.
                    if (hypRelIsGeneric) {// we have to find the rconc matching
                                          // all hyp generic concepts
                        ArrayList<Relation> toRemove = new ArrayList<Relation>();
                        for (Relation rconc : concGraph.getRelations()) {
                            int nb_match = 0;
                            for (CREdge edge : concGraph.getEdges(rconc.getId())) {
                                int numorder = edge.getNumOrder();
                                Concept c = concGraph.getConcept(edge);
                                for (int i = 0; i < hypConcepts.size(); i++) {
                                    Concept hypC = hypConcepts.get(i + 1);
                                    if (hypC.isGeneric()
                                            && hypC.getId()
                                                    .equals(rule.getHypothesisOf(c.getId()))
                                            && numorder == i + 1) {
                                        // the adjacent concept is one
                                        // of the hypothesis concepts
                                        nb_match++;
                                        break;
                                    }
                                }
                            }
                            if (nb_match == hypConcepts.size()) { // rconc match
                                                                  // the
                                // generic concepts
                                vmodel.getVoc()
                                        .getRelationTypeHierarchy()
                                        .addEdge(r.getType()[0], rconc.getType()[0]);
                                toRemove.add(rconc);
                            }
                        }
                        for (Relation rConc : toRemove) {
                            rule.removeVertex(rConc.getId());
                        }
                        // Conclusion concepts left without neighbours or coreferents are removed
                        // when their hypothesis counterpart is already of their types, as they add
                        // nothing.
                        ArrayList<Concept> cToRemove = new ArrayList<Concept>();
                        for (Concept c : rule.getConclusion().getAllConcepts()) {
                            if (rule.getAdjacents(c.getId()).size() == 0
                                    && rule.getCoreferents(c.getId()).length == 0) {
                                String hypC = rule.getHypothesisOf(c.getId());
                                if (hypC != null) {
                                    hypTypes = rule.getConcept(hypC).getType();
                                    String[] concTypes = c.getType();
                                    if (vmodel.getVoc().getConceptTypeHierarchy()
                                            .isKindOf(hypTypes, concTypes)) {
                                        cToRemove.add(c);
                                    }
                                }
                            }
                        }
                        for (int i = 0; i < cToRemove.size(); i++) {
                            rule.removeVertex(cToRemove.get(i).getId());
                        }
                    }
                    // An emptied conclusion means the rule was absorbed entirely, so it is not
                    // saved.
                    if (rule.getConclusion().getVertexCount() == 0) {
                        add2KB = false;
                    }
                    else {
                        // Otherwise signature inference: each conclusion concept coupled to a
                        // hypothesis concept may narrow the relation's signature at that concept's
                        // positions. For example "A(X) :- p(X, Y)." with X at the top type and A
                        // of kind top sets p's first position to [A].
                        if (defineSignatures) {
                            ok = true;
                            signature = vmodel.getVoc()
                                    .getConjunctiveSignature(r.getType()[0]);
                            // The signature is edited on a copy and written back only if every
                            // coupled concept passed the check.
                            ArrayList<String[]> newSignature = new ArrayList<String[]>();
                            for (String[] conjType2 : signature) {
                                newSignature.add(conjType2.clone());
                            }
                            for (Concept c : rule.getConclusion()
                                    .getAllConcepts()) {
                                String hypC = rule.getHypothesisOf(c.getId());
                                if (hypC != null) {//otherwise it is an new node of the conclusion that was added in the
                                                   // source
                                    hypTypes = rule.getConcept(hypC).getType();
                                    // isKindOf is called with the top type first, the same
                                    // argument order as in PendingRelation.generate; when this
                                    // fails the whole inference is dropped.
                                    String[] rootType = { topCTId };
                                    if (vmodel
                                            .getVoc()
                                            .getConceptTypeHierarchy()
                                            .isKindOf(rootType, hypTypes)) {
                                        // we have to check is hypTypes is not
                                        // the
                                        // root for modifying signatures
                                        String[] concTypes = c.getType();
                                        if (vmodel
                                                .getVoc()
                                                .getConceptTypeHierarchy()
                                                .isKindOf(concTypes, hypTypes)) {
                                            for (CREdge edge : rule
                                                    .getHypothesis()
                                                    .getEdges(hypC)) {
                                                // Every position where the hypothesis concept
                                                // attaches takes the conclusion types; edge orders
                                                // are 1-based, list indexes 0-based.
                                                newSignature.set(
                                                        edge.getNumOrder() - 1,
                                                        concTypes.clone());
                                            }
                                        }
                                    }
                                    else {
                                        ok = false;
                                        break;
                                    }
                                }
                            }
                            if (ok) {
                                vmodel.getVoc().setConjunctiveSignature(
                                        r.getType()[0], newSignature);
                                // The rule is dropped only when the signature says it all: no
                                // conclusion relation, no conclusion concept without a hypothesis
                                // counterpart and no coreference.
                                if (removeUsedRules) {
                                    boolean canRemove = true;
                                    for (Relation rel : rule.getAllRelations()) {// check
                                                                                 // every
                                                                                 // edge
                                        // of the conclusion
                                        if (rel.isConclusion()) {
                                            canRemove = false;
                                            break;
                                        }
                                    }
                                    for (Concept con : rule.getAllConcepts()) {// check
                                                                               // every
                                        // node of the
                                        // conclusion
                                        if (con.isConclusion()
                                                && rule.getHypothesisOf(con.getId()) == null) {
                                            canRemove = false;
                                            break;
                                        }
                                    }
                                    if (rule.getCoreferences().edgeSet().size() > 0) {// look
                                        // for
                                        // coreferent
                                        // in
                                        // the
                                        // rule
                                        canRemove = false;
                                    }
                                    if (canRemove) {
                                        add2KB = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // save the rule in the knowledge base unless it was turned into
            // vocabulary
            if (add2KB) {
                // The rule folder is created before saving because saveRule is given a path under
                // it.
                File projectDir = FileUtil.toFile(prj.getProjectDirectory());
                File parentFolder = new File(projectDir, import_dir);
                File folder = new File(parentFolder, rule.getNature());
                folder.mkdir();
                CoguiUtilities.saveRule(projectDir, import_dir + "/rule", rule);
            }
            return rule;
        }
    }

    /**
     * An atom is an ordered list of terms; all terms come from this class's term factory, so the
     * casts to Term hold.
     */
    abstract class Atom {
        protected ArrayList<Term> terms;

        Atom(Object[] terms) {
            this.terms = new ArrayList<Term>();
            for (Object term : terms) {
                this.terms.add((Term) term);
            }
        }

        /**
         * Arity is the term count; 0 and 1 trigger special handling in FactBuilder.generate.
         */
        int getArity() {
            return terms.size();
        }

        Term getTerm(int index) {
            return terms.get(index);
        }
    }

    /**
     * Atom with a predicate string, resolved later to a concept or relation type depending on
     * arity.
     */
    protected class StandardAtom extends DlgpParser.Atom {
        String predicate;

        StandardAtom(String predicate, Object[] terms) {
            super(terms);
            this.predicate = predicate;
        }

        String getPredicate() {
            return predicate;
        }
    }

    /**
     * Equality between exactly two terms, built by createsEquality.
     */
    protected class EqualityAtom extends DlgpParser.Atom {
        EqualityAtom(Object[] terms) {
            super(terms);
        }

    }

    /**
     * Individuals get a generated id, and the label, privileged type and language are stored in
     * the vocabulary.
     */
    protected String createIndividual(String label, String privilegedType) {
        String indivId = IDBuilder.generate("", false);
        vmodel.addIndividual(indivId, label, privilegedType, lang);
        return indivId;
    }

    // Decodes the "_<code>_" sequences of a constant name into the
    // characters they stand for
    //
    protected String fromConstantName(String constantName) {
        // Outside a code, '_' starts decoding; digits accumulate until the next '_', which appends
        // the char with that code. "__" yields '_', a non-digit ends decoding keeping the digits
        // read, and digits left at the end are appended as text. For example "a_1x" gives "a1x",
        // "a__b" gives "a_b"; Integer.decode reads a leading 0 as octal, so "_010_" gives the char
        // with code 8.
        String result = "";
        String intString = "";
        boolean decoding = false;
        for (int i = 0; i < constantName.length(); i++) {
            if (decoding) {
                if (Character.isDigit(constantName.charAt(i))) {
                    intString += constantName.charAt(i);
                }
                else if (constantName.charAt(i) == '_') {
                    if (intString.length() > 0) {
                        int code;
                        code = Integer.decode(intString);
                        result += (char) code;
                        intString = "";
                        decoding = false;
                    }
                    else {
                        result += '_';
                    }
                }
                else {
                    result += intString + constantName.charAt(i);
                    intString = "";
                    decoding = false;
                }
            }
            else if (constantName.charAt(i) == '_') {
                decoding = true;
            }
            else {
                result += constantName.charAt(i);
            }
        }
        result += intString;
        return result;
    }

    /**
     * A predicate name must start with a lowercase letter, and every character must be allowed by
     * DatalogWriter; null is never a predicate name.
     */
    public static boolean isPredicateName(String label) {
        if (label == null) {
            return false;
        }
        for (int i = 0; i < label.length(); i++) {
            if (i == 0 && !Character.isLowerCase(label.charAt(0))) {
                return false;
            }
            if (!DatalogWriter.isAllowedAsConstantOrPredicate(label.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
