/*
 * Connects the application's conceptual-graph model to a native Cogitant environment held in one
 * field. Vocabularies, graph sets, graphs and rules are written as COGXML by CogxmlWriter and
 * loaded into Cogitant, either through a file in the system temp directory or through an in-memory
 * UTF-8 stream, as chosen by useTempFile. connect must run first. Most operations test the
 * connected flag and then do nothing, return null or throw. Queries find a graph by its model id,
 * committing it on demand, then run projection, irredundancy, sum, normalization or rule-closure
 * calls. Results come back as model objects: projections map source ids to target Concept or
 * Relation objects, and Cogitant graphs are rebuilt into CGraph instances.
 */
package fr.prineno.graphik.cogcore.core.solver;

import cogitant.base.Constraint;
import cogitant.base.Graph;
import cogitant.base.GraphEdge;
import cogitant.base.GraphObject;
import cogitant.base.IOHandler;
import cogitant.base.Observer;
import cogitant.base.ObserverMessage;
import cogitant.base.ObserverMessageGraph;
import cogitant.base.SupportObject;
import cogitant.jni.Environment;

import fr.prineno.graphik.cogcore.core.io.CogxmlWriter;
import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.DefaultProjection;
import fr.prineno.graphik.cogcore.core.model.GraphSet;
import fr.prineno.graphik.cogcore.core.model.Projection;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogcore.core.util.IDBuilder;

import java.io.ByteArrayInputStream;
import java.io.FileWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * One instance owns one Cogitant environment, so everything committed through it is shared by all
 * of that instance's later queries until disconnect.
 */
public class SolverCogitant {

    /**
     * Becomes true only after connect has created and configured the environment, and false again
     * after disconnect; most public operations check it before touching the environment.
     */
    private boolean connected = false;
    /**
     * Declared as Object and cast to cogitant.base.Environment at every use. It is null before
     * connect and after disconnect, and the methods that skip the connected check use it directly,
     * so connect must come first.
     */
    private Object environment;
    /**
     * Numbers the names of sum graphs built by this instance: it is pre-incremented, so the first
     * is named "sum graph (1)", the next "sum graph (2)", across both sumGraphs and
     * applyRulesAndQuery.
     */
    private int counter = 0;
    /**
     * Static, so every instance shares it. getProjections calls getProjectionsOld when it is true
     * and getProjectionsNew when it is false.
     */
    private static boolean oldModeProjection = false;
    /**
     * should we use a temp file to pass info to cogitant ? or
     * we prefer to pass in memory
     */
    private boolean useTempFile;

    private static long timeInMillis;

    /**
     * Only records how data will be passed to Cogitant; no native code is touched until connect.
     */
    public SolverCogitant(boolean useFile) {
        this.setUseTempFile(useFile);
    }

    /**
     * Builds the native environment and turns on two IO options. Keeping graph object identifiers
     * is what lets later code find Cogitant nodes by the model's concept and relation ids through
     * findByIdentifier. Any Throwable, including a native-library link error, leaves connected
     * false and is rethrown wrapped in a checked Exception. Returns true on success.
     */
    public boolean connect() throws Exception {
        try {
            environment = new Environment();
            ((cogitant.base.Environment) environment).setIOConfig(IOHandler.ConfigPropertyBool.AUTOCREATEINDIVIDUALS,
                    true);
            ((cogitant.base.Environment) environment).setIOConfig(IOHandler.ConfigPropertyBool.KEEPGRAPHOBJECTIDENTIFIERS,
                    true);
            // Set only after both configuration calls succeed, so a half-configured environment is
            // never reported as connected.
            connected = true;
        } catch (Throwable t) {
            connected = false;
            System.out.println("native cogitant library can't be used");
            // The original Throwable is kept as the cause.
            throw new Exception(t);
        }
        return connected;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Drops the environment reference, so the loaded support, graphs and rules can no longer be
     * reached. A later connect starts from a fresh, empty environment that needs everything
     * committed again.
     */
    public void disconnect() {
        environment = null;
        connected = false;
    }

    /**
     * Serializes the vocabulary as COGXML with language "en" and loads it as the Cogitant support.
     * When not connected it returns without doing anything.
     */
    public void commitVocabulary(Vocabulary vocabulary) throws Exception {
        if (this.connected) {

            // init vocabulary
            if (this.useTempFile) {
                // The temp directory path gets a trailing slash when it lacks one, so the file
                // name can be appended directly.
                String tmpDir = System.getProperty("java.io.tmpdir");
                if (!tmpDir.endsWith("/"))
                    tmpDir += "/";
                // Every commit method writes to this same file name, so each commit overwrites
                // what the previous one wrote there.
                String filename = tmpDir + "fromCogui.cogxml";
                FileWriter fileWriter = new FileWriter(filename);
                CogxmlWriter.writeVocabulary(fileWriter, vocabulary, true, "en", false, false);

                ((cogitant.base.Environment) environment).loadSupport(filename);
            } else {
                // In-memory path: the COGXML text is encoded as UTF-8 and the format is given
                // explicitly, because a stream has no file extension to infer it from.
                StringWriter stringWriter = new StringWriter();
                CogxmlWriter.writeVocabulary(stringWriter, vocabulary, true, "en", false, false);

                ((cogitant.base.Environment) environment).loadSupport(
                        new ByteArrayInputStream(stringWriter.toString().getBytes("UTF-8")),
                        IOHandler.Format.COGXML);
            }
        }
    }

    /**
     * Same two transport paths as commitVocabulary, but the COGXML holds graphs and goes through
     * loadObjects rather than loadSupport. When not connected it does nothing.
     */
    public void commitGraphSet(GraphSet graphSet) throws Exception {
        if (this.connected) {

            // init graphSet
            if (this.useTempFile) {
                String tmpDir = System.getProperty("java.io.tmpdir");
                if (!tmpDir.endsWith("/"))
                    tmpDir += "/";
                String filename = tmpDir + "fromCogui.cogxml";
                FileWriter fileWriter = new FileWriter(filename);
                CogxmlWriter.writeGraphSet(fileWriter, graphSet, true, "en", false);

                ((cogitant.base.Environment) environment).loadObjects(filename);
            } else {
                StringWriter stringWriter = new StringWriter();
                CogxmlWriter.writeGraphSet(stringWriter, graphSet, true, "en", false);

                ((cogitant.base.Environment) environment).loadObjects(
                        new ByteArrayInputStream(stringWriter.toString().getBytes("UTF-8")),
                        IOHandler.Format.COGXML);
            }
        }
    }

    /**
     * Recommits the graph, which replaces any earlier Cogitant copy, then lets Cogitant make that
     * copy irredundant in place. Every concept or relation id of the model graph that can no
     * longer be found in the reduced copy is reported. For example, with concepts c1 and c2 where
     * c2 duplicates c1, the result is {c2}. Afterwards the Cogitant copy stored under this id is
     * the reduced graph.
     */
    public Set<String> computeRedundancies(CGraph graph) throws Exception {
        HashSet<String> redundancies = new HashSet<String>();
        commitGraph(graph);
        Graph g = ((cogitant.base.Environment) environment).findGraph(graph.getId());
        ((cogitant.base.Environment) environment).graphIrredundant(g);
        // iterate on concept
        for (Concept c : graph.getAllConcepts()) {
            // Finding objects by model id depends on the KEEPGRAPHOBJECTIDENTIFIERS option set in
            // connect.
            if (g.findByIdentifier(c.getId()) == null)
                redundancies.add(c.getId());
        }
        // iterate on relations
        for (Relation r : graph.getAllRelations()) {
            if (g.findByIdentifier(r.getId()) == null)
                redundancies.add(r.getId());
        }
        return redundancies;
    }

    /**
     * Commits the graph only when Cogitant has none under its id, so an already loaded copy is
     * tested as it stands, even if the model graph has changed since. Throws when not connected or
     * when the graph still can't be found after committing.
     */
    public boolean isIrredundant(CGraph graph) throws Exception {
        if (this.connected) {
            Graph q = ((cogitant.base.Environment) environment).findGraph(graph.getId());
            if (q == null) {
                commitGraph(graph);
                q = ((cogitant.base.Environment) environment).findGraph(graph.getId());
            }
            if (q != null) {
                return ((cogitant.base.Environment) environment).graphVerifyIrredundant(q);
            } else {
                throw new Exception("cannot commit graph");
            }
        } else {
            throw new Exception("not connected");
        }

    }

    /**
     * Adds up the number of projections from the graph into every other graph loaded in the
     * environment. For example, counts of 2, 0 and 3 give 5. Graphs are skipped by name, not by
     * identity, so any loaded graph named like the query is left out. Returns 0 when not connected
     * or when the query can't be found.
     */
    public int nbProjection(CGraph graph, boolean useFile) throws Exception {
        int nb_proj = 0;
        if (this.connected) {
            Graph q = ((cogitant.base.Environment) environment).findGraph(graph.getId());
            if (q == null) {
                commitGraph(graph);
            }
            // Looked up again whether or not a commit happened, so q is always the current copy.
            q = ((cogitant.base.Environment) environment).findGraph(graph.getId());
            if (q != null) {
                for (Graph g : ((cogitant.base.Environment) environment).graphs()) {
                    if (!q.name().equals(g.name())) {
                        int n = ((cogitant.base.Environment) environment).projectionNum(q, g);
                        nb_proj += n;
                    }
                }
            }
        }
        return nb_proj;
    }

    /**
     * Commits either graph when it is missing from the environment, then asks Cogitant only
     * whether at least one projection from g1 into g2 exists. Throws when not connected.
     */
    public boolean hasProjection(CGraph g1, CGraph g2) throws Exception {
        if (this.connected) {
            Graph cogitant_g1 = ((cogitant.base.Environment) environment).findGraph(g1.getId());
            if (cogitant_g1 == null) {
                commitGraph(g1);
                cogitant_g1 = ((cogitant.base.Environment) environment).findGraph(g1.getId());
            }

            Graph cogitant_g2 = ((cogitant.base.Environment) environment).findGraph(g2.getId());
            if (cogitant_g2 == null) {
                commitGraph(g2);
                cogitant_g2 = ((cogitant.base.Environment) environment).findGraph(g2.getId());
            }

            return ((cogitant.base.Environment) environment).projectionHas(cogitant_g1, cogitant_g2);
        } else
            throw new Exception("Cogitant is not connected");
    }

    /**
     * Any graph already stored under the same id is deleted first, so a recommit replaces the
     * earlier copy instead of adding a second graph with that id. The graph is written with
     * writeGraphForCogitant and loaded through the chosen transport.
     */
    public void commitGraph(CGraph graph) throws Exception {
        if (this.connected) {

            // init graph
            Graph g = ((cogitant.base.Environment) environment).findGraph(graph.getId());
            if (g != null) {
                ((cogitant.base.Environment) environment).deleteGraph(g);
            }
            if (this.useTempFile) {
                String tmpDir = System.getProperty("java.io.tmpdir");
                if (!tmpDir.endsWith("/"))
                    tmpDir += "/";
                String filename = tmpDir + "fromCogui.cogxml";
                FileWriter fileWriter = new FileWriter(filename);
                CogxmlWriter.writeGraphForCogitant(fileWriter, graph);
                ((cogitant.base.Environment) environment).loadObjects(filename);
            } else {
                StringWriter stringWriter = new StringWriter();
                CogxmlWriter.writeGraphForCogitant(stringWriter, graph);
                ((cogitant.base.Environment) environment).loadObjects(
                        new ByteArrayInputStream(stringWriter.toString().getBytes("UTF-8")),
                        IOHandler.Format.COGXML);
            }
        }
    }

    public void commitConstraint(CGraph constraint) throws Exception {
        if (this.connected) {

            // Any constraint already registered under this id is deleted before loading.
            Constraint r = ((cogitant.base.Environment) environment).findConstraint(constraint.getId());
            if (r != null) {
                ((cogitant.base.Environment) environment).deleteConstraint(r);
            }
            if (this.useTempFile) {
                String tmpDir = System.getProperty("java.io.tmpdir");
                if (!tmpDir.endsWith("/"))
                    tmpDir += "/";
                String filename = tmpDir + "fromCogui.cogxml";
                new FileWriter(filename);
                ((cogitant.base.Environment) environment).loadObjects(filename);
            } else {
                StringWriter stringWriter = new StringWriter();
                ((cogitant.base.Environment) environment).loadObjects(
                        new ByteArrayInputStream(stringWriter.toString().getBytes("UTF-8")),
                        IOHandler.Format.COGXML);
            }
        }
    }

    /**
     * Same replace-then-load pattern as commitGraph, applied to rules: an existing rule with this
     * id is deleted, then the rule is written as COGXML and loaded.
     */
    public void commitRule(Rule rule) throws Exception {
        if (this.connected) {

            // init rule
            cogitant.base.Rule r = ((cogitant.base.Environment) environment).findRule(rule.getId());
            if (r != null) {
                ((cogitant.base.Environment) environment).deleteRule(r);
            }
            if (this.useTempFile) {
                String tmpDir = System.getProperty("java.io.tmpdir");
                if (!tmpDir.endsWith("/"))
                    tmpDir += "/";
                String filename = tmpDir + "fromCogui.cogxml";
                FileWriter fileWriter = new FileWriter(filename);
                CogxmlWriter.writeRule(fileWriter, rule);
                ((cogitant.base.Environment) environment).loadObjects(filename);
            } else {
                StringWriter stringWriter = new StringWriter();
                CogxmlWriter.writeRule(stringWriter, rule);

                ((cogitant.base.Environment) environment).loadObjects(
                        new ByteArrayInputStream(stringWriter.toString().getBytes("UTF-8")),
                        IOHandler.Format.COGXML);
            }
        }
    }

    /**
     * Does nothing when not connected or when Cogitant holds no graph with this id.
     */
    public void removeGraph(CGraph graph) throws Exception {
        if (this.connected) {

            Graph g = ((cogitant.base.Environment) environment).findGraph(graph.getId());
            if (g != null) {
                ((cogitant.base.Environment) environment).deleteGraph(g);
            }
        }
    }

    /**
     * Deletes every graph in the environment without checking connected. Vocabulary and rules stay
     * loaded.
     */
    public void resetCommitedGraphs() throws Exception {
        for (Graph g : ((cogitant.base.Environment) environment).graphs())
            ((cogitant.base.Environment) environment).deleteGraph(g);
    }

    /**
     * Deletes every rule in the environment without checking connected. Graphs and vocabulary stay
     * loaded.
     */
    public void resetCommitedRules() throws Exception {
        for (cogitant.base.Rule r : ((cogitant.base.Environment) environment).rules())
            ((cogitant.base.Environment) environment).deleteRule(r);
    }

    /**
     * Picks the projection algorithm from the shared static flag. Both return one
     * DefaultProjection per Cogitant projection.
     */
    public ArrayList<Projection> getProjections(CGraph g1, CGraph g2) throws Exception {
        ArrayList<Projection> projs;
        if (oldModeProjection)
            projs = getProjectionsOld(g1, g2);
        else
            projs = getProjectionsNew(g1, g2);
        return projs;
    }

    /**
     * Commits either graph when missing, asks Cogitant for all projections from g1 into g2, then
     * rebuilds each one by walking the model graph g1. Every concept and then every relation is
     * found in Cogitant by id, its image is taken and resolved back to the g2 model object with
     * the same id. An empty list means no projection exists. Throws when not connected.
     */
    public ArrayList<Projection> getProjectionsOld(CGraph g1, CGraph g2) throws Exception {
        if (this.connected) {
            ArrayList<Projection> result = new ArrayList<Projection>();

            // init graph g1
            Graph cogitant_g1 = ((cogitant.base.Environment) environment).findGraph(g1.getId());
            if (cogitant_g1 == null) {
                commitGraph(g1);
                cogitant_g1 = ((cogitant.base.Environment) environment).findGraph(g1.getId());
            }

            // init graph g2
            Graph cogitant_g2 = ((cogitant.base.Environment) environment).findGraph(g2.getId());
            if (cogitant_g2 == null) {
                commitGraph(g2);
                cogitant_g2 = ((cogitant.base.Environment) environment).findGraph(g2.getId());
            }

            Collection<cogitant.base.Projection> projs = ((cogitant.base.Environment) environment).projectionFind(
                    cogitant_g1, cogitant_g2);
            Iterator<cogitant.base.Projection> proj_it = projs.iterator();
            cogitant.base.Projection proj;
            while (proj_it.hasNext()) {
                proj = proj_it.next();
                // One map per projection, keyed by the g1 object's identifier and holding the g2
                // concept or relation it maps to.
                HashMap<String, CgObject> sourceIndex = new HashMap<String, CgObject>();
                Iterator<Concept> ic1 = g1.iteratorConcept(true);
                while (ic1.hasNext()) {
                    Concept concept = ic1.next();
                    GraphObject o1 = cogitant_g1.findByIdentifier(concept.getId());
                    // graph must be reloaded into cogitant, something go wrong
                    if (o1 == null) {
                        System.out.println("can't find " + concept.getId()
                                + " graph MUST be reloaded in cogitant");
                        // Objects missing from the Cogitant copy are left out of this projection's
                        // map, not treated as an error.
                        continue;
                    }
                    GraphObject o2 = proj.imageOf(o1);
                    // Objects with no image are left out of the map.
                    if (o2 != null) {
                        Concept targetConcept = g2.getConcept(o2.identifier(), true);
                        sourceIndex.put(o1.identifier(), targetConcept);
                    }
                }

                // Relations are handled the same way as concepts, in a second pass, in the same
                // map.
                Iterator<Relation> ir1 = g1.iteratorRelation(true);
                while (ir1.hasNext()) {
                    Relation relation = ir1.next();
                    GraphObject o1 = cogitant_g1.findByIdentifier(relation.getId());
                    // graph must be reloaded into cogitant, something go wrong
                    if (o1 == null) {
                        System.out.println("can't find " + relation.getId()
                                + " graph MUST be reloaded in cogitant");
                        continue;
                    }
                    GraphObject o2 = proj.imageOf(o1);
                    if (o2 != null) {
                        Relation targetRelation = g2.getRelation(o2.identifier(), true);
                        sourceIndex.put(o1.identifier(), targetRelation);
                    }
                }

                result.add(new DefaultProjection(g1, g2, sourceIndex));

            }

            return result;
        } else
            throw new Exception("Cogitant is not connected");
    }

    /**
     * Uses Cogitant's own node list for the projection's source graph instead of walking the model
     * graph, so no per-object lookup by id is done. Each image is resolved in g2 by its Cogitant
     * identifier, which must match the model id for the lookup to succeed. Throws when not
     * connected.
     */
    public ArrayList<Projection> getProjectionsNew(CGraph g1, CGraph g2) throws Exception {
        if (this.connected) {
            ArrayList<Projection> result = new ArrayList<Projection>();

            // init graph g1
            Graph cogitant_g1 = ((cogitant.base.Environment) environment).findGraph(g1.getId());
            if (cogitant_g1 == null) {
                commitGraph(g1);
                cogitant_g1 = ((cogitant.base.Environment) environment).findGraph(g1.getId());
            }

            // init graph g2
            Graph cogitant_g2 = ((cogitant.base.Environment) environment).findGraph(g2.getId());
            if (cogitant_g2 == null) {
                commitGraph(g2);
                cogitant_g2 = ((cogitant.base.Environment) environment).findGraph(g2.getId());
            }
            Collection<cogitant.base.Projection> projs = ((cogitant.base.Environment) environment).projectionFind(
                    cogitant_g1, cogitant_g2);
            Iterator<cogitant.base.Projection> proj_it = projs.iterator();
            cogitant_g1.nodes();

            while (proj_it.hasNext()) {
                cogitant.base.Projection proj = proj_it.next();
                HashMap<String, CgObject> sourceIndex = new HashMap<String, CgObject>();
                Collection<GraphObject> source = proj.graphFrom().nodes();
                Iterator<GraphObject> it = source.iterator();
                while (it.hasNext()) {
                    GraphObject o1 = it.next();
                    GraphObject o2 = proj.imageOf(o1);
                    // Only concept and relation images are recorded; nodes of any other type add
                    // nothing to the map.
                    if (o2.objectType() == GraphObject.Type.CONCEPT) {
                        Concept c = g2.getConcept(o2.identifier());
                        sourceIndex.put(o1.identifier(), c);
                    } else if (o2.objectType() == GraphObject.Type.RELATION) {
                        Relation r = g2.getRelation(o2.identifier());
                        sourceIndex.put(o1.identifier(), r);
                    }
                }
                result.add(new DefaultProjection(g1, g2, sourceIndex));
            }

            return result;
        } else
            throw new Exception("Cogitant is not connected");
    }

    /**
     * Computes the same thing as getProjectionsOld: every projection of g1 into g2, rebuilt by
     * walking g1's concepts and relations by id. Each result is a DefaultProjection from g1 to g2.
     * Throws when not connected.
     */
    public ArrayList<Projection> getConstraintViolation(CGraph g1, CGraph g2) throws Exception {
        if (this.connected) {
            ArrayList<Projection> result = new ArrayList<Projection>();

            // init graph g1
            Graph cogitant_g1 = ((cogitant.base.Environment) environment).findGraph(g1.getId());
            if (cogitant_g1 == null) {
                commitGraph(g1);
                cogitant_g1 = ((cogitant.base.Environment) environment).findGraph(g1.getId());
            }

            // init graph g2
            Graph cogitant_g2 = ((cogitant.base.Environment) environment).findGraph(g2.getId());
            if (cogitant_g2 == null) {
                commitGraph(g2);
                cogitant_g2 = ((cogitant.base.Environment) environment).findGraph(g2.getId());
            }

            Collection<cogitant.base.Projection> projs = ((cogitant.base.Environment) environment).projectionFind(
                    cogitant_g1, cogitant_g2);
            Iterator<cogitant.base.Projection> proj_it = projs.iterator();
            cogitant.base.Projection proj;
            while (proj_it.hasNext()) {
                proj = proj_it.next();
                HashMap<String, CgObject> sourceIndex = new HashMap<String, CgObject>();
                Iterator<Concept> ic1 = g1.iteratorConcept(true);
                while (ic1.hasNext()) {
                    Concept concept = ic1.next();
                    GraphObject o1 = cogitant_g1.findByIdentifier(concept.getId());
                    // graph must be reloaded into cogitant, something go wrong
                    if (o1 == null) {
                        System.out.println("can't find " + concept.getId()
                                + " graph MUST be reloaded in cogitant");
                        continue;
                    }
                    GraphObject o2 = proj.imageOf(o1);
                    if (o2 != null) {
                        Concept targetConcept = g2.getConcept(o2.identifier(), true);
                        sourceIndex.put(o1.identifier(), targetConcept);
                    }
                }

                Iterator<Relation> ir1 = g1.iteratorRelation(true);
                while (ir1.hasNext()) {
                    Relation relation = ir1.next();
                    GraphObject o1 = cogitant_g1.findByIdentifier(relation.getId());
                    // graph must be reloaded into cogitant, something go wrong
                    if (o1 == null) {
                        System.out.println("can't find " + relation.getId()
                                + " graph MUST be reloaded in cogitant");
                        continue;
                    }
                    GraphObject o2 = proj.imageOf(o1);
                    if (o2 != null) {
                        Relation targetRelation = g2.getRelation(o2.identifier(), true);
                        sourceIndex.put(o1.identifier(), targetRelation);
                    }
                }

                result.add(new DefaultProjection(g1, g2, sourceIndex));

            }

            return result;
        } else
            throw new Exception("Cogitant is not connected");
    }

    /**
     * Public entry point that gives the converter fresh, throwaway id maps.
     */
    public static CGraph createGraphFromCogitant(Vocabulary voc, Object cogitant_graph,
            String graphName) {
        return createGraphFromCogitant(voc, cogitant_graph, graphName, new HashMap<String, Concept>(),
                new HashMap<String, Relation>());
    }

    /**
     * Converts a Cogitant graph into a new CGraph in two passes. The first creates one vertex per
     * concept or relation node, taking types and individual names from the support. The second
     * adds edges from each relation's saved neighbourhood. The maps passed in are filled, keyed by
     * each node's toString(), so callers can relate Cogitant nodes to the created model objects.
     * Returns null when the argument is not a Graph.
     */
    protected static CGraph createGraphFromCogitant(Vocabulary voc, Object cogitant_graph,
            String graphName, Map<String, Concept> map_concepts, Map<String, Relation> map_relations) {
        if (!(cogitant_graph instanceof Graph))
            return null;
        Graph g = (Graph) cogitant_graph;
        CGraph cogui_graph = createGraph(graphName);
        SupportObject atype;
        String id;
        HashMap<String, Collection<GraphEdge>> neighbours = new HashMap<String, Collection<GraphEdge>>();
        // Nodes that are neither concepts nor relations are skipped.
        for (GraphObject node : g.nodes()) {

            if (node.objectType() == GraphObject.Type.CONCEPT) {
                Concept concept;
                // Nodes without an identifier get a freshly generated id with prefix "c", so they
                // still have a unique vertex id in the model.
                if (node.identifier() == null)
                    concept = new Concept(IDBuilder.generate("c", false));
                else
                    concept = new Concept(node.identifier());
                Collection<SupportObject> types = node.conjunctiveType();
                // Each type of the conjunction is added by identifier, or by label when the
                // support object has no identifier.
                for (SupportObject so : types) {
                    id = so.identifier();
                    if (id == null) {
                        id = so.label();
                    }
                    concept.addType(id);
                }
                // Only individual referents are copied; generic concepts keep no individual.
                if (node.referentType() == GraphObject.ReferentType.INDIVIDUAL) {
                    SupportObject indiv = node.individual();
                    concept.setIndividual(indiv.label());
                }
                cogui_graph.addVertex(concept);
                // Keyed by toString() rather than identifier, because identifiers may be null and
                // generated ids no longer match Cogitant's.
                map_concepts.put(node.toString(), concept);
            } else if (node.objectType() == GraphObject.Type.RELATION) {
                Relation relation;
                if (node.identifier() == null)
                    relation = new Relation(IDBuilder.generate("r", false));
                else
                    relation = new Relation(node.identifier());
                atype = node.type();
                id = atype.identifier();
                if (id == null) {
                    id = atype.label();
                }
                relation.addType(id);
                cogui_graph.addVertex(relation);
                map_relations.put(node.toString(), relation);
                // save neigbourhood for later use
                neighbours.put(node.toString(), node.neighbourhood());
            }
        }

        // create edges
        for (String r : map_relations.keySet()) {
            Relation relation = map_relations.get(r);
            Collection<GraphEdge> edges = neighbours.get(r);
            // Each edge whose end is a concept becomes a model edge between that concept and the
            // relation, labelled with the edge label. Null ends and ends that aren't concepts add
            // nothing.
            for (GraphEdge edge : edges) {
                GraphObject c = edge.end();
                if (c != null && c.objectType() == GraphObject.Type.CONCEPT) {
                    // Found by the same toString() key used in the first pass.
                    Concept concept = map_concepts.get(c.toString());
                    cogui_graph.addEdge(concept.getId(), relation.getId(), edge.label());
                }
            }

        }

        return cogui_graph;
    }

    /**
     * create an empty graph : no mapping to cogitant
     */
    protected static CGraph createGraph(String label) {
        // A null or empty label falls back to the generated id, so the graph always has a label.
        String idg = IDBuilder.generate("g", false);
        if (label == null || label.length() < 1)
            label = idg;
        // The set name "set1" and the kind "fact" are fixed for every graph built here.
        return new CGraph(idg, label, "set1", "fact");
    }

    /**
     * Creates a new empty Cogitant graph and disjointly adds every graph into it, committing any
     * that are missing. Next it applies the individual-graph closure when individual graphs are
     * given, and it normalizes when asked. The result is converted into a CGraph named "sum graph
     * (n)". Returns null when not connected.
     */
    public CGraph sumGraphs(Vocabulary voc, ArrayList<CGraph> graphs,
            ArrayList<CGraph> individual_graphs, boolean normalize, TreeSet<String> mergedVertices)
            throws Exception {
        if (this.connected) {
            Graph sum_graph = null;
            sum_graph = ((cogitant.base.Environment) environment).newGraph();
            Graph g;
            ArrayList<Graph> igraphList = new ArrayList<Graph>();
            // Individual graphs are committed when missing and gathered first, because the closure
            // step needs them all at once.
            if (individual_graphs != null) {
                // iterate over individual graph list
                for (CGraph igraph : individual_graphs) {
                    Graph ig = ((cogitant.base.Environment) environment).findGraph(igraph.getId());
                    if (ig == null) {
                        commitGraph(igraph);
                        ig = ((cogitant.base.Environment) environment).findGraph(igraph.getId());
                    }
                    igraphList.add(ig);
                }
            }
            // iterate
            for (CGraph graph : graphs) {
                // find cogitant's graph
                g = ((cogitant.base.Environment) environment).findGraph(graph.getId());
                if (g == null) {
                    commitGraph(graph);
                    g = ((cogitant.base.Environment) environment).findGraph(graph.getId());
                }
                ((cogitant.base.Environment) environment).graphDisjointSum(sum_graph, g);
            }
            // The closure runs only when at least one individual graph was given; null and empty
            // lists both skip it.
            if (igraphList.size() > 0) {
                ((cogitant.base.Environment) environment).individualGraphsClosure(sum_graph, igraphList);
            }
            if (normalize) {
                // Receives only GRAPH_NODE_MERGE_BEFORE messages and adds the identifier of the
                // node about to be merged to mergedVertices. Any exception while reading the
                // message is swallowed, so normalization goes on and that node is simply not
                // recorded.
                Observer o = new Observer() {
                    public void messageAttached() {
                    }

                    public void messageDetached() {
                    }

                    public void message(ObserverMessage msg) {
                        try {
                            // The cast goes through Object because the message is received as the
                            // general ObserverMessage type.
                            mergedVertices.add(((ObserverMessageGraph) (Object) msg).node().identifier());
                        } catch (Exception e) {
                        }
                    }

                    public boolean wantsMessage(ObserverMessage.Type mt) {
                        return mt.equals(ObserverMessage.Type.GRAPH_NODE_MERGE_BEFORE);
                    }
                };
                // The observer is attached only when a set was given to collect ids; with null,
                // normalization runs without it.
                if (mergedVertices != null)
                    sum_graph.attachObserver(o);
                ((cogitant.base.Environment) environment).graphNormalize(sum_graph);
                // Detached right after normalizing, so later changes to the sum graph don't reach
                // the caller's set.
                if (mergedVertices != null)
                    sum_graph.detachObserver(o);
            }

            return createGraphFromCogitant(voc, sum_graph, "sum graph (" + (++counter) + ")");
        }
        return null;
    }

    /**
     * With bigGraph, the graphs are summed and normalized into one new Cogitant graph, the rules
     * are saturated on it, and the query is projected into the converted sum. Without it, the
     * rules are saturated on each committed graph in place and the projections from every graph
     * are joined. Missing rules and graphs are committed first, and the query is always
     * recommitted. Returns null when not connected.
     */
    public ArrayList<Projection> applyRulesAndQuery(Vocabulary voc, CGraph query,
            ArrayList<CGraph> graphs, ArrayList<Rule> rules, boolean bigGraph) throws Exception {
        if (this.connected) {
            Graph sum_graph = null;
            if (bigGraph) {
                // create sum graph
                sum_graph = ((cogitant.base.Environment) environment).newGraph();
                for (CGraph graph : graphs) {
                    // find cogitant's graph
                    Graph g = ((cogitant.base.Environment) environment).findGraph(graph.getId());
                    if (g == null) {
                        commitGraph(graph);
                        g = ((cogitant.base.Environment) environment).findGraph(graph.getId());
                    }
                    ((cogitant.base.Environment) environment).graphDisjointSum(sum_graph, g);
                }

                // normalize the sum graph
                ((cogitant.base.Environment) environment).graphNormalize(sum_graph);
            }

            // commit rule to cogitant
            ArrayList<cogitant.base.Rule> ruleList = new ArrayList<cogitant.base.Rule>();
            // Rules already in Cogitant are reused as loaded; only missing ones are committed.
            for (Rule rule : rules) {
                cogitant.base.Rule r = ((cogitant.base.Environment) environment).findRule(rule.getId());
                if (r == null) {
                    commitRule(rule);
                    r = ((cogitant.base.Environment) environment).findRule(rule.getId());
                }
                ruleList.add(r);
            }

            // commit query to cogitant
            commitGraph(query);
            ((cogitant.base.Environment) environment).findGraph(query.getId());

            // apply rule/query
            final int STEP_RULE_APPLY = 1;
            int new_applications;
            Graph sum_graph2 = sum_graph, g;
            ArrayList<cogitant.base.Rule> ruleList2 = ruleList;

            // STEP_RULE_APPLY is passed to each closure call. The loop continues while the last
            // call reported at least that many applications. For example, counts 3, 1, 0 make
            // three calls and add up to 4.
            if (bigGraph) {
                int rule_applications = 0;
                do {
                    new_applications = ((cogitant.base.Environment) environment).rulesClosureNormalize(sum_graph2,
                            ruleList2, STEP_RULE_APPLY, 0);
                    rule_applications += new_applications;
                } while (new_applications >= STEP_RULE_APPLY);

                // create cogui sum_graph
                CGraph sum_graph_cogui = createGraphFromCogitant(voc, sum_graph, "sum graph ("
                        + (++counter) + ")");
                // compute projections from query to described sum_graph
                return getProjections(query, sum_graph_cogui);
            } else {
                // apply rules on each graph before answering query
                ArrayList<Projection> results = new ArrayList<Projection>();
                int rule_applications = 0;

                // Each graph's Cogitant copy is changed in place, so later queries on these ids
                // see the graph with the rules already applied.
                for (CGraph graph : graphs) {
                    // find cogitant's graph
                    g = ((cogitant.base.Environment) environment).findGraph(graph.getId());
                    if (g == null) {
                        commitGraph(graph);
                        g = ((cogitant.base.Environment) environment).findGraph(graph.getId());
                    }

                    // apply the rules and repeat until there is no more changes to do
                    int count = 0;
                    // Repeats until a call applies no rule. For example, counts 2, 1, 0 mean three
                    // calls.
                    do {
                        count = ((cogitant.base.Environment) environment).rulesClosureNormalize(g, ruleList,
                                STEP_RULE_APPLY, 0);
                        rule_applications += count;
                    } while (count > 0);

                    // create cogui modified graph
                    CGraph g_cogui = createGraphFromCogitant(voc, g, "modified graph "
                            + graph.getName());
                    // compute projections from query to modified graph
                    results.addAll(getProjections(query, g_cogui));
                }
                return results;
            }
        }
        return null;
    }

    /**
     * Commits any missing rules and the graph, then hands the environment, both graph views, both
     * rule lists and limit_level to a new AnotherCogitantRuleApplyer. Returns null when not
     * connected.
     */
    public IRuleApplyer getRuleApplyer(Vocabulary voc, CGraph graph, String modified_graph_name,
            ArrayList<Rule> rules, int limit_level) throws Exception {
        if (this.connected) {

            // commit rule to cogitant
            ArrayList<cogitant.base.Rule> ruleList = new ArrayList<cogitant.base.Rule>();
            for (Rule rule : rules) {
                cogitant.base.Rule r = ((cogitant.base.Environment) environment).findRule(rule.getId());
                if (r == null) {
                    commitRule(rule);
                    r = ((cogitant.base.Environment) environment).findRule(rule.getId());
                }
                ruleList.add(r);
            }

            // Like the rules, an already loaded graph is reused as it stands and committed only
            // when absent.
            Graph g = ((cogitant.base.Environment) environment).findGraph(graph.getId());
            if (g == null) {
                commitGraph(graph);
                // try to get the graph from cogitant again
                g = ((cogitant.base.Environment) environment).findGraph(graph.getId());
            }

            return new AnotherCogitantRuleApplyer((cogitant.base.Environment) environment, voc, g, graph,
                    modified_graph_name, ruleList, rules, limit_level);
        }
        return null;
    }

    public boolean useTempFile() {
        return useTempFile;
    }

    /**
     * Takes effect on the next commit; anything already loaded stays as it is.
     */
    public void setUseTempFile(boolean useTempFile) {
        this.useTempFile = useTempFile;
    }

    /**
     * Delegated straight to the environment with no connected check, so it needs an environment
     * created by connect.
     */
    public void projectionStop() {
        ((cogitant.base.Environment) environment).projectionStop();
    }

}
