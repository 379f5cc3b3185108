package fr.prineno.graphik.cogui.core.solver.internal.garbage;

import fr.prineno.graphik.cogui.core.model.CGraph;
import fr.prineno.graphik.cogui.core.model.CREdge;
import fr.prineno.graphik.cogui.core.model.CgObject;
import fr.prineno.graphik.cogui.core.model.Concept;
import fr.prineno.graphik.cogui.core.model.DefaultProjection;
import fr.prineno.graphik.cogui.core.model.Relation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Execution plan of a query graph against a fact source.
 * <p>
 * The plan is made of one concept handler per query concept, of validators
 * attached to the handlers and of a stack of explorers. The only access to
 * the fact graph goes through the suggest() method.
 */
public class PreparedQuery  {
    class Validator implements IValidator {

        @Override
        public Relation getQueryRelation() {
            return query_relation;
        }
        SearchAction[] actions;
        Relation query_relation;
        HashSet<Relation> candidates = new HashSet<Relation>();

        Validator(Relation query_relation, SearchAction[] actions) {
            this.query_relation = query_relation;
            this.actions = actions;
        }

        @Override
        public HashSet<Relation> getCandidates() {
            return candidates;
        }

        @Override
        public void reset() {
            candidates.clear();
        }

        @Override
        public boolean validate(Relation r) {
            // The fact relation type must be a kind of the query relation type, and each argument
            // must pass its action. Accepted relations are kept in a set, so offering one twice
            // does not duplicate it.
            if (factSource.getVocabulary().getRelationTypeHierarchy().isKindOf(r.getType(), query_relation.getType())) {
                Concept[] concepts = factSource.getConceptArray(r.getId());

                // il va falloir vérifier que l'on ne valide pas des
                // concepts qui ont été fixé.

                for (int i = 0; i < concepts.length; i++) {
                    if (!actions[i].validate(concepts[i])) {
                        return false;
                    }
                }
                candidates.add(r);

                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean hasCandidates() {
            if (candidates.size() > 0) {
                return true;
            }
            return false;
        }

        String trace() {
            String msg = "Validator on query relation " + query_relation.getId() + "("
                    + factSource.getVocabulary().getRelationTypeLabel(query_relation.getType()[0], "en") + ") proposal="
                    + candidates.size() + "\n";

            return msg;
        }
    }

    class Explorer implements IExplorer {
        protected SearchAction[] actions;

        /**
         * Constructor of the Explorer class.
         *
         * @param ch, the concept handler the exploration starts from.
         * @param r, the query relation.
         * @param actions, the actions on each concept of the relation.
         */
        Explorer(ConceptHandler ch, Relation r, SearchAction[] actions) {
            this.ch = ch;
            this.query_relation = r;
            this.actions = actions;
        }

        /**
         * Get the actions on each concept of the relation.
         *
         * @return an array of actions.
         */
        public SearchAction[] getActions() {
            return actions;
        }

        @Override
        public Relation getQueryRelation() {
            return query_relation;
        }

        @Override
        public Relation getCandidate() {
            return candidat;
        }

        protected ConceptHandler ch;

        protected Relation query_relation;
        protected Iterator<Relation> itr = null;
        protected Relation candidat = null;

        public void reset() {
            itr = ch.getRelationIterator();
        }

        /**
         * Find the next fact relation around the handler's candidate that
         * matches the query relation.
         *
         * @return
         *    <ul>
         *       <li> true if a candidat was found,
         *       <li> false otherwise.
         *    <ul>
         */
        public boolean find() throws Exception {
            // Resumes from where the previous call stopped. reset() must run before the first
            // call, since itr starts null.
            while (itr.hasNext()) {
                Relation r = itr.next();

                if (suggest(r)) {
                    return true;
                }
            }
            return false;
        }

        public boolean suggest(Relation r) {
            if (factSource.getVocabulary().getRelationTypeHierarchy().isKindOf(r.getType(), query_relation.getType())) {
                Concept[] concepts = factSource.getConceptArray(r.getId());

                // The candidate is set before the argument checks, so getCandidate() returns the
                // last relation tried even when it was rejected.
                candidat = r;

                // For each argument, validate() must run before suggest(). A Suggestion stores the
                // concept in validate() and hands it to its handler in suggest(); a Validation
                // checks the candidate and suggest() always succeeds.
                for (int i = 0; i < actions.length; i++) {
                    if (!actions[i].validate(concepts[i])) {
                        return false;
                    }
                    if (!actions[i].suggest()) {
                        return false;
                    }

                }

                return true;
            } else {
                return false;
            }
        }

    }

    // Action applied to one concept of a query relation.
    // TODO ajouter ici une méthode setCandidate qui permet de fixer le candidat pour
    // un concept.
    protected abstract class SearchAction {
        String conceptId;

        SearchAction(String conceptId) {
            this.conceptId = conceptId;
        }

        /** Propose the remembered concept to the associated query concept.
         *
         * @return
         * <ul>
         *    <li>true if the concept was accepted,</li>
         *    <li> false otherwise.</li>
         * <ul>
         */
        abstract boolean suggest();

        /** Allows to know if the concept is acceptable or not by validate
         *
         * @return true if the concept is acceptable
         */
        abstract boolean validate(Concept cdt);
    }

    protected class Validation extends SearchAction {
        Validation(String conceptId) {
            super(conceptId);
        }

        @Override
        boolean suggest() {
            return true;
        }

        @Override
        boolean validate(Concept cdt) {
            // la suggestion doit déjà avoir eu lieu à ce stade.
            return cHandlers.get(conceptId).validate(cdt);
        }

    }

    protected class Suggestion extends SearchAction {
        Concept cdt;

        Suggestion(String conceptId) {
            super(conceptId);
        }

        @Override
        boolean suggest() {
            return cHandlers.get(conceptId).suggest(cdt);
        }

        @Override
        boolean validate(Concept cdt) {
            // on mémorise simplement le pseudo-candidat à suggérer ultérieurement
            this.cdt = cdt;
            return true;
        }

    }

    protected class ConceptHandler {
        /* Concept de la requête */
        protected Concept query_concept;
        protected ArrayList<IValidator> validators = new ArrayList<IValidator>();

        /**
         * Create a concept handler for the given query concept.
         *
         * @param query_concept, the query concept.
         */
        public ConceptHandler(Concept query_concept) {
            this.query_concept = query_concept;
        }

        /**
         * Get the query concept.
         *
         * @return the concept of the query.
         */
        public Concept getQueryConcept() {
            return query_concept;
        }

        /* Le candidat dans la base de faits */
        protected Concept candidat = null;

        // dans le cadre de requêtes avec paramètres les candidats sont connus en avance.
        // On réduit l'itérateur en conséquence
        protected Concept fixedCandidate = null;

        /**
         * Set the concept candidat in the fact base.
         *
         * @param fixedCandidate, the concept fixed in the fact base .
         */
        public void fixCandidate(Concept fixedCandidate) {
            this.fixedCandidate = fixedCandidate;
        }

        void addValidator(IValidator validator) {
            validators.add(validator);
        }

        /* la liste des relations de la base de faits en contact avec le candidat */
        private ArrayList<Relation> neighborhood = new ArrayList<Relation>();

        public void reset() {
            for (IValidator ctrl : validators) {
                ctrl.reset();
            }
            candidat = null;
            neighborhood.clear();
        }

        /**
         * Check whether the given concept is the current candidate.
         *
         * @param cdt a concept of the fact base
         * @return true if cdt is the current candidate
         */
        public boolean validate(Concept cdt) {
            // Identity comparison; with no current candidate nothing validates.
            if (candidat != null && candidat == cdt) {
                return true;
            }
            return false;
        }

        public Iterator<Relation> getRelationIterator() {
            return neighborhood.iterator();
        }

        public boolean suggest(Concept cdt) {
            if (match(cdt)) {
                // reset() clears every validator and the neighbourhood before the new candidate is
                // taken, so nothing from a previous candidate survives.
                reset();
                candidat = cdt;
                neighborhood = factSource.getRelationList(candidat.getId());

                // tenter sur tous les validators
                for (Relation r : neighborhood) {
                    for (IValidator ctrl : validators) {
                        ctrl.validate(r);
                    }
                }
                // every validator needs at least one candidate relation
                for (IValidator ctrl : validators) {
                    // One validator with no candidate relation is enough to reject the concept.
                    if (!ctrl.hasCandidates()) {
                        return false;
                    }
                }
                return true;
            } else {
                return false;
            }
        }

        public boolean match(Concept c) {

            // A fixed candidate is compared by identity, so only that exact fact concept object
            // passes.
            if (fixedCandidate != null && c != fixedCandidate) {
                return false;
            }

            // A generic query concept matches by type subsumption, a literal by value equality,
            // and an individual by individual equality.
            if (query_concept.isGeneric()) {
                return factSource.getVocabulary().getConceptTypeHierarchy().isKindOf(c.getType(), query_concept.getType());
            } else if (query_concept.isLiteral()) {
                return query_concept.getValue().equals(c.getValue());
            } else // c'est un individu
            {
                return query_concept.getIndividual().equals(c.getIndividual());
            }
        }

    }

    protected LinkedHashMap<String, ConceptHandler> cHandlers = new LinkedHashMap<String, ConceptHandler>();

    protected Stack<IExplorer> stackExplo = new Stack<IExplorer>();

    protected Concept startingConcept = null;

    /**
     * Create a prepared query for the given query graph and the given fact
     * base.
     *
     * @param query_graph, the query graph.
     * @param factSource, the fact base.
     */
    public PreparedQuery(CGraph query_graph, FactSource factSource) {
        this.query_graph = query_graph;
        this.factSource = factSource;
    }

    protected CGraph query_graph;
    protected FactSource factSource;

    public Stack<IExplorer> getStackExplo() {
        return stackExplo;
    }

    /**
     * Compile the concept handlers and the query relations.
     *
     * @param firstConcept the query concept to start from, or null to choose one
     * @param fixedCandidates fact concepts fixed in advance, by query concept id
     * @param deepFirst true for a depth-first initialization, false for a
     *            breadth-first one.
     */
    public void prepare(Concept firstConcept, Map<String, Concept> fixedCandidates, boolean deepFirst) {

        long timeInMillis = Calendar.getInstance().getTime().getTime();
        query_graph.splitBiConnectedComponents("bi_");

        long t = Calendar.getInstance().getTime().getTime();
        long duree = t - timeInMillis;
        System.out.println("durée biconnected decomposition=" + duree + " ms");

        cHandlers.clear();
        stackExplo.clear();
        // The start is firstConcept if given, otherwise the first key in fixedCandidates'
        // iteration order, otherwise the first query concept. fixedCandidates must not be null,
        // and the query graph must hold a concept when neither is given.
        if (firstConcept == null) {
            if (!fixedCandidates.isEmpty()) {
                startingConcept = query_graph.getConcept(fixedCandidates.keySet().iterator().next());
            } else {
                startingConcept = query_graph.getConcepts().iterator().next();
            }
        } else {
            startingConcept = firstConcept;
        }

        ConceptHandler start_ch = new ConceptHandler(startingConcept);
        // The start handler is registered first, so relations leading back to it become
        // validators.
        cHandlers.put(startingConcept.getId(), start_ch);
        if (deepFirst) {
            initDeepFirst(start_ch, new HashSet<String>(), stackExplo);
        } else {
            initBreadthFirst(start_ch, new HashSet<String>(), stackExplo);
        }

        // fixer les candidats si fixés au quel cas l'itérateur va se comporter un peu
        // comme un getCandidats unique dont
        // le candidat est connu en avance de phase.
        for (ConceptHandler ch : cHandlers.values()) {
            Concept candidateToFix = fixedCandidates.get(ch.getQueryConcept().getId());
            if (candidateToFix != null) {
                ch.fixCandidate(candidateToFix);
            }

        }
    }

    protected ArrayList<Relation> getOrderedQueryRelationList(String conceptId, HashSet<String> qrel_done) {
        ArrayList<Relation> list = new ArrayList<Relation>();
        ArrayList<Relation> listRel = new ArrayList<Relation>();
        for (CREdge edge : query_graph.getEdges(conceptId)) {
            Relation r = query_graph.getRelation(edge);
            // filtrer en fonction des relations déjà vues
            if (qrel_done != null && qrel_done.contains(r.getId())) {
                continue;
            }

            int voisinage = 0;

            Set<CREdge> edgeSet = query_graph.getEdges(r.getId());
            for (CREdge edge3 : edgeSet) {
                Concept c2 = query_graph.getConcept(edge3);
                if (c2.getId().equals(conceptId)) {
                    continue;
                }
                // relations towards generic concepts come first
                if (c2.getIndividual() == null) {
                    // Relations towards generic concepts are inserted at the front, so among
                    // themselves they come out in reverse order of discovery.
                    listRel.add(0, r);
                } else {
                    listRel.add(r);
                }
            }

        }

        return listRel;
    }

    protected ArrayList<Relation> getOrderedFactRelationList(String individual) {

        ArrayList<Relation> listRel = new ArrayList<Relation>();
        for (Relation r : this.factSource.getRelationList(individual)) {

            for (Concept c2 : this.factSource.getConceptArray(r.getId())) {
                if (c2.getId().equals(individual)) {
                    continue;
                }

                // relations towards individual concepts come first
                if (c2.getIndividual() != null) {
                    // Unlike the query list, relations towards individual concepts come first
                    // here.
                    listRel.add(0, r);
                } else {
                    listRel.add(r);
                }
            }

        }

        return listRel;
    }

    /**
     * Initialization in depth of the search plan. A branch is saturated before
     * another is treated.
     *
     * @param ch, the current concept handler.
     * @param qrel_done, the relations already performed.
     * @param stackExplo, stack of explorers.
     * @return the current concept handler.
     */
    protected ConceptHandler initDeepFirst(ConceptHandler ch, HashSet<String> qrel_done, Stack<IExplorer> stackExplo) {
        ArrayList<Relation> relations = getOrderedQueryRelationList(ch.getQueryConcept().getId(), qrel_done);
        for (Relation r : relations) {

            // The list can hold a relation once per other concept it links, and a recursive call
            // may already have placed it.
            if (qrel_done.contains(r.getId())) {
                continue;
            }

            Set<CREdge> edgeSet = query_graph.getEdges(r.getId());
            SearchAction[] actions = new SearchAction[edgeSet.size()];
            ArrayList<ConceptHandler> exploredConcepts = new ArrayList<ConceptHandler>();

            boolean isSuggester = false;

            // then fill the actions
            for (CREdge edge3 : edgeSet) {
                Concept c2 = query_graph.getConcept(edge3);

                if (cHandlers.get(c2.getId()) == null) {
                    // Une suggestion donnera lieu à un déploiement (explorateur)
                    isSuggester = true;
                    // Actions are indexed by the edge's 1-based argument order, so actions[i]
                    // pairs with concepts[i] from getConceptArray() when the relation is checked.
                    // A concept without a handler yet gets a Suggestion; registering its handler
                    // here turns every later relation reaching it into a Validation.
                    actions[edge3.getNumOrder() - 1] = new Suggestion(c2.getId());
                    ConceptHandler new_ch = new ConceptHandler(c2);
                    cHandlers.put(c2.getId(), new_ch);
                    exploredConcepts.add(new_ch);
                } else {
                    // Sinon il s'agit d'une validation (un simple validateur)
                    actions[edge3.getNumOrder() - 1] = new Validation(c2.getId());
                }
            }

            qrel_done.add(r.getId());
            if (isSuggester) {
                Explorer explo = new Explorer(ch, r, actions);
                // Each new explorer goes to the bottom of the stack, so the first one created ends
                // on top. Explorers A, B, C created in that order give [C, B, A], and pop() yields
                // A first.
                stackExplo.insertElementAt(explo, 0);
                // initialise les nouveaux ConceptHandlers avant de passer à la relation suivante
                for (ConceptHandler new_ch : exploredConcepts) {
                    initDeepFirst(new_ch, qrel_done, stackExplo);
                }
            } else {
                // A validator is made only when every concept of the relation already has a
                // handler, so all its actions are Validation. It then only checks that the fact
                // relation links the handlers' current candidates.
                ch.addValidator(new Validator(r, actions));
            }

        }
        return ch;
    }

    /**
     * Initialization in depth of the search plan, creating the concept handlers
     * of a relation only once its explorer is stacked.
     *
     * @param ch, the current concept handler.
     * @param qrel_done, the relations already performed.
     * @param stackExplo, stack of explorers.
     * @return the current concept handler.
     */
    protected ConceptHandler initDeepFirstOld(ConceptHandler ch, HashSet<String> qrel_done, Stack<IExplorer> stackExplo) {
        ArrayList<Relation> relations = getOrderedQueryRelationList(ch.getQueryConcept().getId(), qrel_done);
        for (Relation r : relations) {

            if (qrel_done.contains(r.getId())) {
                continue;
            }

            Set<CREdge> edgeSet = query_graph.getEdges(r.getId());
            SearchAction[] actions = new SearchAction[edgeSet.size()];
            ArrayList<Concept> exploredConcepts = new ArrayList<Concept>();

            boolean isSuggester = false;

            // then fill the actions
            for (CREdge edge3 : edgeSet) {
                Concept c2 = query_graph.getConcept(edge3);

                if (cHandlers.get(c2.getId()) == null) {
                    // Une suggestion donnera lieu à un déploiement (explorateur)
                    isSuggester = true;
                    actions[edge3.getNumOrder() - 1] = new Suggestion(c2.getId());
                    exploredConcepts.add(c2);
                } else {
                    // Sinon il s'agit d'une validation (un simple validateur)
                    actions[edge3.getNumOrder() - 1] = new Validation(c2.getId());
                }
            }

            qrel_done.add(r.getId());
            if (isSuggester) {
                Explorer explo = new Explorer(ch, r, actions);
                stackExplo.insertElementAt(explo, 0);
                // Handlers are registered one at a time, just before recursing into each, so the
                // recursion does not yet see the later concepts of this relation as handled.
                for (Concept exploredConcept : exploredConcepts) {
                    ConceptHandler new_ch = new ConceptHandler(exploredConcept);
                    cHandlers.put(exploredConcept.getId(), new_ch);
                    initDeepFirst(new_ch, qrel_done, stackExplo);
                }
            } else {
                ch.addValidator(new Validator(r, actions));
            }

        }
        return ch;
    }

    /**
     * Initialization in breadth of the search plan. All branches are treated in
     * parallel.
     *
     * @param ch, the current concept handler.
     * @param qrel_done, the relations already performed.
     * @param stackExplo, stack of explorers.
     * @return the current concept handler.
     */
    @SuppressWarnings("unused")
    protected ConceptHandler initBreadthFirst(ConceptHandler ch, HashSet<String> qrel_done, Stack<IExplorer> stackExplo) {
        ArrayList<ConceptHandler> discoveredConceptHandlers = new ArrayList<ConceptHandler>();
        ArrayList<Relation> relations = getOrderedQueryRelationList(ch.getQueryConcept().getId(), qrel_done);
        for (Relation r : relations) {

            if (qrel_done.contains(r.getId())) {
                continue;
            }

            Set<CREdge> edgeSet = query_graph.getEdges(r.getId());
            SearchAction[] actions = new SearchAction[edgeSet.size()];

            boolean isSuggester = false;

            // then fill the actions
            for (CREdge edge3 : edgeSet) {
                Concept c2 = query_graph.getConcept(edge3);

                if (cHandlers.get(c2.getId()) == null) {
                    // Une suggestion donnera lieu à un déploiement (explorateur)
                    isSuggester = true;
                    actions[edge3.getNumOrder() - 1] = new Suggestion(c2.getId());
                    ConceptHandler new_ch = new ConceptHandler(c2);
                    cHandlers.put(c2.getId(), new_ch);
                    discoveredConceptHandlers.add(new_ch);
                } else {
                    // Sinon il s'agit d'une validation (un simple validateur)
                    actions[edge3.getNumOrder() - 1] = new Validation(c2.getId());
                }
            }

            qrel_done.add(r.getId());
            if (isSuggester) {
                Explorer explo = new Explorer(ch, r, actions);
                stackExplo.insertElementAt(explo, 0);
            } else {
                ch.addValidator(new Validator(r, actions));
            }
        }
        // initialise the discovered concept handlers once all relations of this one are done
        for (ConceptHandler new_ch : discoveredConceptHandlers) {
            initBreadthFirst(new_ch, qrel_done, stackExplo);
        }
        return ch;
    }

    /**
     * Get a iterator on the candidate concepts of the fact base: the fixed
     * candidate of the starting concept if there is one, all the concepts of
     * the fact graph otherwise.
     *
     * @return an iterator of the concepts of the fact base.
     */
    public Iterator<Concept> getIterator() {

        if (startingConcept != null) {
            // With a fixed root candidate, only that one concept is enumerated. prepare() must
            // have run so the root handler exists.
            if (cHandlers.get(startingConcept.getId()).fixedCandidate != null) {
                // single element iterator over the fixed candidate
                return new Iterator<Concept>() {
                    boolean done = false;

                    public boolean hasNext() {
                        return !done;
                    }

                    // Calling next() again does not throw; it returns the same fixed candidate.
                    public Concept next() {
                        done = true;
                        return cHandlers.get(startingConcept.getId()).fixedCandidate;
                    }

                    // Removal is ignored.
                    public void remove() {
                    }
                };
            }
        }
        return this.factSource.getGraph().getConcepts().iterator();
    }

    /**
     * Suggest a fact concept to the concept handler of the starting concept.
     *
     * @param c, a concept.
     * @return
     *     <ul>
     *       <li>true if the concept was accepted,</li>
     *       <li>false otherwise.</li>
     *  </ul>
     */
    public boolean suggest(Concept c) {
        // Nothing to match before prepare() has built the plan.
        if (cHandlers.size() == 0) {
            return false;
        }

        // Le filtrage n'a de sens que sur la racine
        if (startingConcept != null) {
            // Only the root gets a concept from outside; the other handlers receive theirs through
            // explorers.
            return cHandlers.get(startingConcept.getId()).suggest(c);
        } else {
            return cHandlers.values().iterator().next().suggest(c);
        }
    }

    /**
     * Create the projections in the fact base in response to the query.
     *
     * @param stack, a stack of explorers.
     * @return the projections created in the fact base.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<DefaultProjection> getProjections(Stack<IExplorer> stack) {

        // on met chaque paire gestionnaire,relation dans une table de hash
        // ainsi il est aisé d'obtenir tous les candidats d'une projection

        HashMap<String, CgObject> h = new HashMap<String, CgObject>();
        ArrayList<IValidator> listValidators = new ArrayList<IValidator>();
        // The base map sends each query concept id to its handler's current candidate and each
        // explorer's query relation id to its current fact relation.
        for (ConceptHandler ch : cHandlers.values()) {
            h.put(ch.query_concept.getId(), ch.candidat);
            for (IExplorer explo : stack) {
                h.put(explo.getQueryRelation().getId(), explo.getCandidate());
            }
            listValidators.addAll(ch.validators);
        }

        // calcul du produit cartésien

        ArrayList<HashMap<String, CgObject>> list = new ArrayList<HashMap<String, CgObject>>();
        list.add(h);
        // Cartesian product over the validators' candidate sets. Validators holding 2 and 3
        // relations turn one base map into 6. A validator with no candidate empties the list, so
        // no projection is made.
        for (IValidator validator : listValidators) {

            ArrayList<HashMap<String, CgObject>> newlist = new ArrayList<HashMap<String, CgObject>>();
            for (Relation r : validator.getCandidates()) {
                for (HashMap<String, CgObject> h2 : list) {
                    // The clone is shallow: the maps share the same fact objects, and only the
                    // extra key differs.
                    HashMap<String, CgObject> h3 = (HashMap<String, CgObject>) h2.clone();
                    h3.put(validator.getQueryRelation().getId(), r);
                    newlist.add(h3);
                }
            }
            list = newlist;
        }

        // ici, nous avons suffisamment d'informations pour identifier les candidats par
        // noeud
        // on en déduit la projection

        ArrayList<DefaultProjection> projections = new ArrayList<DefaultProjection>();
        for (HashMap<String, CgObject> map : list) {

            DefaultProjection proj = factSource.createProjection(query_graph, map);

            projections.add(proj);
        }
        return projections;
    }

    protected void clearCandidates() {
        // Resets every handler, which also clears its validators.
        for (ConceptHandler ch : cHandlers.values()) {
            ch.reset();
        }
    }

}
