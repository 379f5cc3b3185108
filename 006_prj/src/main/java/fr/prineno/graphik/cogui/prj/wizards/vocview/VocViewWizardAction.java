/*
 * Shows a wizard for picking part of a project's vocabulary, then writes that part as a GraphViz
 * DOT file. actionPerformed rejects vocabularies whose concept or relation hierarchy has a cycle.
 * It seeds the wizard with the type lists cached for the project, and on Finish saves the chosen
 * lists back and calls createDotFile inside a progress dialog. createDotFile reads the output path
 * and display options from wizard properties and hands them to encodeVocView. encodeVocView prints
 * nodes, rank groups and edges through the draw helpers. Each helper maps vocabulary ids to short
 * node names through mapIds, so an id keeps one name for the life of this action.
 */
package fr.prineno.graphik.cogui.prj.wizards.vocview;

import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogcore.core.util.Hierarchy;
import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.util.Preferences;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.netbeans.api.progress.BaseProgressUtils;
import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.WizardDescriptor;
import org.openide.cookies.EditorCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;

public final class VocViewWizardAction extends AbstractAction {

    /**
     * Static caches keyed by project, holding the last concept and relation type lists chosen on
     * Finish, shared by every instance of this action; actionPerformed prunes the cached lists in
     * place.
     */
    private static HashMap<CoguiProject, List<String>> relationTypeListCache = new HashMap<CoguiProject, List<String>>();
    private static HashMap<CoguiProject, List<String>> conceptTypeListCache = new HashMap<CoguiProject, List<String>>();
    private final CoguiProject pEnv;
    private ProgressHandle progr = null;
    /**
     * Filled on demand by getGraphVizId and never cleared, so numbers keep growing across
     * successive runs of the same action instance.
     */
    private HashMap<String, Integer> mapIds = new HashMap<String, Integer>(); // map real id to short id
    // (GraphViz
    // variable for any id)

    public VocViewWizardAction(CoguiProject prj) {
        pEnv = prj;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Stops before the wizard opens if either hierarchy reports a cycle, showing an error
        // dialog instead.
        if (pEnv.getVocabulary().getConceptTypeHierarchy().cycleDetected() || pEnv.getVocabulary().getRelationTypeHierarchy().cycleDetected()) {
            NotifyDescriptor.Message msg = new NotifyDescriptor.Message("This wizard doesn't work with vocabularies containing cycles.", NotifyDescriptor.ERROR_MESSAGE);
            DialogDisplayer.getDefault().notify(msg);
            return;
        }

        final WizardDescriptor wiz = new WizardDescriptor(new VocViewWizardIterator(pEnv));

        // {0} will be replaced by WizardDesriptor.Panel.getComponent().getName()
        // {1} will be replaced by WizardDesriptor.Iterator.name()
        wiz.setTitleFormat(new MessageFormat("{0}"));
        wiz.setTitle("Vocabulary View");

        // Null until a first Finish has stored a list for this project.
        List<String> conceptTypeList = conceptTypeListCache.get(pEnv);

        if (conceptTypeList != null) {
            // Ids are gathered first and removed afterwards, because removing from the list while
            // iterating it with for-each would throw ConcurrentModificationException.
            HashSet<String> toDelete = new HashSet<String>();
            for (String ctId : conceptTypeList) {
                if (!pEnv.getVocabulary().conceptTypeIdExist(ctId)) {
                    toDelete.add(ctId); // remove a concept from the ConceptTypeList if it has been deleted.
                }
            }
            conceptTypeList.removeAll(toDelete);

            // An emptied list is not passed on, so the wizard sees no ConceptTypeList property at
            // all.
            if (!conceptTypeList.isEmpty()) {
                wiz.putProperty("ConceptTypeList", conceptTypeList);
            }
        }
        // Same pruning as for concept types, checked against the relation type ids that still
        // exist.
        List<String> relationTypeList = relationTypeListCache.get(pEnv);

        if (relationTypeList != null) {
            HashSet<String> toDelete = new HashSet<String>();
            for (String rtId : relationTypeList) {
                if (!pEnv.getVocabulary().relationTypeIdExist(rtId)) {
                    toDelete.add(rtId); // remove a relation from the RelationTypeList if it has been deleted.
                }
            }
            relationTypeList.removeAll(toDelete);

            if (!relationTypeList.isEmpty()) {
                wiz.putProperty("RelationTypeList", relationTypeList);
            }
        }

        wiz.putProperty("WizardPanel_image", ImageUtilities.loadImage("fr/prineno/graphik/cogui/prj/icons/logo_cogui3.png", true));

        // Nothing is built unless the wizard ends with Finish; Cancel or closing the dialog leaves
        // the caches untouched.
        if (DialogDisplayer.getDefault().notify(wiz) == WizardDescriptor.FINISH_OPTION) {
            progr = ProgressHandleFactory.createHandle("Building view...", null, (Action) null);

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // Whatever lists the wizard holds at Finish replace the cached ones, so the
                    // next run starts from this selection.
                    conceptTypeListCache.put(pEnv, (List<String>) wiz.getProperty("ConceptTypeList"));
                    relationTypeListCache.put(pEnv, (List<String>) wiz.getProperty("RelationTypeList"));
                    createDotFile(wiz);
                }
            };
            // Runs the runnable while a progress dialog tied to progr is shown.
            BaseProgressUtils.showProgressDialogAndRun(r, progr, true);
        }
    }

    /**
     * Opens the output file (PrintStream creates or truncates it), writes the DOT text, closes it,
     * and optionally opens it in an editor. An IOException, such as the file not being creatable,
     * is only reported through Exceptions.printStackTrace. The finally block closes the stream
     * again, which PrintStream ignores once it is closed.
     */
    protected void createDotFile(WizardDescriptor wiz) {
        PrintStream os = null;
        try {
            String dotFileName = (String) wiz.getProperty("outputFile");
            File dotFile = new File(dotFileName);

            Boolean openDotFile = (Boolean) wiz.getProperty("openDotFile");

            os = new PrintStream(dotFile);

            // Property names must match the keys the wizard panels store, e.g. the VV_ keys
            // written by VocViewWizardPanel0.storeSettings; each Boolean is unboxed into a
            // primitive parameter.
            encodeVocView((List<String>) wiz.getProperty("ConceptTypeList"), (List<String>) wiz.getProperty("RelationTypeList"), (Boolean) wiz.getProperty("VV_ShowSignatureEdges"), (Boolean) wiz.getProperty("VV_ShowCTypeHierarchyEdges"), (Boolean) wiz.getProperty("VV_ShowRTypeHierarchyEdges"), (Boolean) wiz.getProperty("VV_ShowDataProperties"), (Boolean) wiz.getProperty("VV_CustomDataType"), (String) wiz.getProperty("VV_DataType"), (String) wiz.getProperty("senseLayout"), (Boolean) wiz.getProperty("alignSiblingRelations"), (Boolean) wiz.getProperty("alignSiblingConcepts"), (Boolean) wiz.getProperty("hideInherited"), (Boolean) wiz.getProperty("displayDatatype"), os);

            // Closed before the editor opens so the written text is flushed to disk first.
            os.close();

            if (openDotFile) {
                // open the file in the editor
                FileObject fo = FileUtil.toFileObject(dotFile);
                // Resolves the file to its data object and asks for its EditorCookie to open it in
                // the editor.
                DataObject d = DataObject.find(fo);
                EditorCookie ec = d.getCookie(EditorCookie.class);
                ec.open();
                ec.openDocument();

            }

        }
        catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        finally {
            if (os != null) {
                os.close();
            }
        }
    }

    /**
     * Prints in this order: graph header and rankdir, concept sibling groups, relation nodes,
     * relation sibling groups, concept nodes, concept hierarchy edges, relation hierarchy edges,
     * signature edges, closing brace. Node names come from getGraphVizId in order of first use, so
     * whichever helper sees an id first gives it its number.
     */
    protected void encodeVocView(List<String> concepts, List<String> relations, boolean showSignatureEdges, boolean showCTypeHierarchyEdges, boolean showRTypeHierarchyEdges, boolean showDataProperties, boolean customDataTypes, String dataType, String senseLayout, boolean alignSiblingRelations, boolean alignSiblingConcepts, boolean hideInherited, boolean displayDatatype, PrintStream os) {

        os.println("\n\ndigraph G {");
        // senseLayout is inserted verbatim as the rankdir value.
        os.println("rankdir=" + senseLayout + ";");

        Hierarchy hierarchyC = new Hierarchy("concepts");
		// Both Hierarchy objects are local graphs over the selected ids only, filled with kind-of
		// edges and reduced before printing.
		Hierarchy hierarchyR = new Hierarchy("relations");// used to reduce edge number, i.e. not printing transitive
        // edges

        String dataTypeId = null;
        // With custom datatypes the chosen label is resolved to a concept type id; otherwise
        // dataTypeId stays null and getDataPropertyList falls back to built-in datatypes.
        if (customDataTypes) {
            dataTypeId = pEnv.getVocModel().getCTId(dataType);
        }

		// ConceptType
        // vertices
        for (String ctId : concepts) {
            // Every selected concept becomes a vertex even when hierarchy edges are hidden, so
            // with no edges each concept is a root for hideInherited.
            hierarchyC.addVertex(ctId);
        }

        if (alignSiblingConcepts) {
            // Siblings are found in the full vocabulary hierarchy, not in hierarchyC, so a shared
            // parent need not be among the selected types.
            os.println(drawSiblings(pEnv.getVocabulary().getConceptTypeHierarchy(), concepts));
        }

		// RelationType
        // vertices
        for (String rtId : relations) {
            hierarchyR.addVertex(rtId);
            os.println(drawRelation(rtId));
        }

        if (alignSiblingRelations) {
            os.println(drawSiblings(pEnv.getVocabulary().getRelationTypeHierarchy(), relations));
        }

		// ConceptType edges
        // check every pair i, j from ConceptTypeList and add an edge if i is a kind of j
        if (showCTypeHierarchyEdges) {
            // Tests every ordered pair: with A kind of B, B kind of C and A kind of C all
            // selected, edges A->B, B->C and A->C are added, and removeTransitiveEdges then leaves
            // A->B and B->C.
            for (String ctId : concepts) {
                for (String ctId2 : concepts) {
                    if (!ctId.equals(ctId2) && pEnv.getVocabulary().getConceptTypeHierarchy().isKindOf(ctId, ctId2)) {
                        hierarchyC.addEdge(ctId, ctId2);
                    }
                }
            }
        }

        // Runs even when showCTypeHierarchyEdges is false, in which case the graph has no edges to
        // reduce.
        hierarchyC.removeTransitiveEdges(); // reduce the number of edges we print

        // get list of DataProperty, used in drawConcept
        HashMap<String, Set<String>> datatypeSets = new HashMap<String, Set<String>>();
        // One alphabetically ordered set per concept; exploreCTNodes below removes entries from
        // these sets in place before drawConcept reads them.
        for (String ctId : concepts) {
            Set<String> dataProperties = getDataPropertyList(ctId, dataTypeId);
            datatypeSets.put(ctId, dataProperties);
        }

        // Edges run from subtype to supertype, so the walk from each root reaches subtypes.
        // Example: Person {name} and Student kind of Person {name, school} leave Student showing
        // only school. Without hierarchy edges nothing is hidden.
        if (hideInherited) { // this needs to be recursive, starting from the top of the graph
            for (String root : hierarchyC.getRoots()) {
                exploreCTNodes(root, hierarchyC, datatypeSets, new HashSet<String>());
            }
        }

        for (String ctId : concepts) {

            os.println(drawConcept(ctId, showDataProperties, datatypeSets.get(ctId), displayDatatype));
        }

        for (IEdge edge : hierarchyC.edgeSet()) {
            // Concept hierarchy edges are light gray when signature edges are also drawn and dark
            // gray otherwise; signature edges are always dark gray.
            os.println(drawEdge(edge.getSource(), edge.getTarget(), true, null, showSignatureEdges ? Color.lightGray : Color.darkGray));
        }

        if (showRTypeHierarchyEdges) {
			// RelationType edges
            // check every pair i, j from RelationTypeList and add an edge if i is a kind of j
            for (String rtId : relations) {
                for (String rtId2 : relations) {
                    if (!rtId.equals(rtId2) && pEnv.getVocabulary().getRelationTypeHierarchy().isKindOf(rtId, rtId2)) {
                        hierarchyR.addEdge(rtId, rtId2);
                    }
                }
            }

            hierarchyR.removeTransitiveEdges(); // reduce the number of edges we print

            for (IEdge edge : hierarchyR.edgeSet()) {
                // Relation hierarchy edges follow the same pair test, reduction and coloring as
                // the concept edges.
                os.println(drawEdge(edge.getSource(), edge.getTarget(), true, null, showSignatureEdges ? Color.lightGray : Color.darkGray));
            }
        }

        if (showSignatureEdges) {
            for (String rtId : relations) {
                List<String[]> signature = pEnv.getVocabulary().getConjunctiveSignature(rtId);

                // Position numbers start at 1 and index the signature at numorder - 1. For
                // r(Person, City), Person -> r is labelled 1 and r -> City is labelled 2, so
                // argument 1 points into the relation and the others point out. Each labelled edge
                // loses its arrowhead in drawEdge.
                for (int numorder = 1; numorder <= signature.size(); numorder++) { // for any edge number
                    String[] sign = signature.get(numorder - 1);
                    // A conjunctive signature may list several concept types at one position; each
                    // gets its own edge with the same number.
                    for (String ctId : sign) { // for any concept type at edge number
                        if (numorder == 1) { // be sure that it is well oriented
                            os.println(drawEdge(ctId, rtId, true, "" + numorder, Color.darkGray));
                        } else {
                            os.println(drawEdge(rtId, ctId, true, "" + numorder, Color.darkGray));
                        }
                    }
                }
            }
        }

        os.print("}\n");
    }

    /**
     * Depth-first walk from a concept to its subtypes, carrying the data properties already shown
     * on the path above. Each child gets a fresh copy of that set, so siblings do not affect each
     * other. A concept reachable through several parents is visited once per path, and its set
     * only shrinks each time.
     */
    private void exploreCTNodes(String ctId, Hierarchy hierarchy, HashMap<String, Set<String>> datatypeSets, Set<String> toRemove) {
        //datatypes of the concept
        Set<String> dataProperties = datatypeSets.get(ctId);

        //remove from this concept all datatypes that have been already shown
        dataProperties.removeAll(toRemove);
        // Incoming edges are those from subtypes, since hierarchy edges point from subtype to
        // supertype; edge.getSource() is the child.
        Set<IEdge> children = hierarchy.incomingEdgeSet(ctId);

        for (IEdge edge : children) {
            HashSet<String> toRemove2 = new HashSet<String>();
            //include the datatypes that toRemove contains
            toRemove2.addAll(toRemove);

            //include the datatypes that this concept has , to remove from the subconcepts.
            toRemove2.addAll(dataProperties);

            //go for the next level
            exploreCTNodes(edge.getSource(), hierarchy, datatypeSets, toRemove2);
        }

    }

    /**
     * Groups types that have exactly one parent in the given hierarchy by that parent. Each group
     * of two or more becomes a rank=same line. Types with no parent or several parents are left
     * out. The result is an empty string when no group qualifies.
     */
    private String drawSiblings(Hierarchy hierarchy, List<String> types) {
        // HashMap<ParentType, ChildrenType>
        HashMap<String, List<String>> siblings = new HashMap<String, List<String>>();

        for (String rtId : types) {
            Set<IEdge> edges = hierarchy.outgoingEdgeSet(rtId);

            if (edges.size() == 1) {
                // one parent
                String parent = edges.iterator().next().getTarget();

                List<String> sibling = siblings.get(parent);
                if (sibling == null) {
                    sibling = new ArrayList<String>();
                    siblings.put(parent, sibling);
                }

                sibling.add(rtId);
            }

        }

        String s = "";
        for (List<String> sibling : siblings.values()) {
            if (sibling.size() > 1) {
                s += drawRankSame(sibling) + "\n";
            }
        }

        return s;
    }

    /**
     * Builds a box node whose fill is the concept type's own color, falling back to the preference
     * default when it has none. The label is a GraphViz HTML-like table when properties are shown
     * and the set is non-empty; otherwise it is a quoted string with inner double quotes escaped.
     */
    private String drawConcept(String ctId, boolean showDataProperties, Set<String> dataProperties, boolean displayDatatype) {

        // get label
        String label = pEnv.getVocModel().getCTLabel(ctId);
        String shape = "box";
        String fontName = "Helvetica";
        String foregroundColor = "\"" + getHSBColorString(Preferences.foregroundColorConceptType()) + "\"";
        String borderColor = "\"" + getHSBColorString(Preferences.borderColorConceptType()) + "\"";
        Color ctColor = pEnv.getVocabulary().getConceptTypeColor(ctId);
        if (ctColor == null) {
            ctColor = Preferences.backgroundColorConceptType();
        }
        String backgroundColor = "\"" + getHSBColorString(ctColor) + "\"";

        if (showDataProperties) { // get dataProperties
            if (dataProperties.size() > 0) { // build HTML label
                label = "<<table border=\"0\" cellborder=\"0\" cellspacing=\"0\" port=\"p\"><tr><td><b>" + label + "</b></td></tr>";
                for (String dt : dataProperties) {
                    if (displayDatatype) {
                        // Maps the property label back to a relation id and shows the label of the
                        // first concept type at its second argument; "?" is shown when no relation
                        // id is found for the label.
                        String rtId = pEnv.getVocModel().getRTId(dt);
                        String dttype = "?";
                        if (rtId != null) {
                            dttype = pEnv.getVocModel().getCTLabel(pEnv.getVocabulary().getConjunctiveSignature(rtId).get(1)[0]);
                        }

                        label += "<tr><td align=\"left\">" + dt + "<i> " + dttype + "</i></td></tr>";
                    } else {
                        label += "<tr><td align=\"left\">" + dt + "</td></tr>";
                    }
                }
                label += "</table>>";
            } else {
                label = "\"" + label.replace("\"", "\\\"") + "\"";
            }
        } else {
            label = "\"" + label.replace("\"", "\\\"") + "\"";
        }

        return "\n\t" + getGraphVizId(ctId) + " [label=" + label + ", shape=\"" + shape + "\", fontname=" + fontName + ", fontcolor=" + foregroundColor + ", color=" + borderColor + ", style=filled, fillcolor=" + backgroundColor + "];";
    }

    /**
     * Scans every relation type in the vocabulary and keeps the labels of binary ones whose first
     * argument ctId is a kind of. Their second argument must be a built-in datatype when dataType
     * is null, or a kind of dataType otherwise. Properties of supertypes therefore also appear on
     * subtypes, which is what hideInherited later trims. The TreeSet sorts labels and drops
     * duplicate labels.
     */
    private Set<String> getDataPropertyList(String ctId, String dataType) {

        //we construct this ordered set of datatypes, in order to show them in alphabetical order
        Set<String> dtSet = new TreeSet<String>();
        Iterator<String> it = pEnv.getVocabulary().getRelationTypeHierarchy().iteratorVertex();
        while (it.hasNext()) {
            String rtId = it.next();
            List<String[]> sign = pEnv.getVocabulary().getConjunctiveSignature(rtId);

            //signature <ct1,datatype>
            if (sign.size() == 2) {
                if (pEnv.getVocabulary().getConceptTypeHierarchy().isKindOf(ctId, sign.get(0))) { // right concept
                    //built-in datatypes
                    if (dataType == null) {
                        if (pEnv.getVocabulary().isDataType(sign.get(1)[0])) { // datatype
                            dtSet.add(pEnv.getVocModel().getRTLabel(rtId));
                        }
                        //user-defined datatypes
                    } else {
                        if (pEnv.getVocabulary().getConceptTypeHierarchy().isKindOf(sign.get(1)[0], dataType)) { // datatype
                            dtSet.add(pEnv.getVocModel().getRTLabel(rtId));
                        }
                    }
                }
            }
        }

        return dtSet;
    }

    /**
     * Same as drawConcept but as an ellipse with relation type colors and always a quoted, escaped
     * label.
     */
    private String drawRelation(String rtId) {

        // get label
        String label = pEnv.getVocModel().getRTLabel(rtId);
        String shape = "ellipse";
        String fontName = "Helvetica";
        String foregroundColor = "\"" + getHSBColorString(Preferences.foregroundColorRelationType()) + "\"";
        String borderColor = "\"" + getHSBColorString(Preferences.borderColorRelationType()) + "\"";
        Color rtColor = pEnv.getVocabulary().getRelationTypeColor(rtId);
        if (rtColor == null) {
            rtColor = Preferences.backgroundColorRelationType();
        }
        String backgroundColor = "\"" + getHSBColorString(rtColor) + "\"";

        return "\n\t" + getGraphVizId(rtId) + " [label=\"" + label.replace("\"", "\\\"") + "\", shape=\"" + shape + "\", fontname=" + fontName + ", fontcolor=" + foregroundColor + ", color=" + borderColor + ", style=filled, fillcolor=" + backgroundColor + "];";
    }

    /**
     * Example: drawEdge(x, y, true, "2", c) gives s3 ->
     * s1[label="2",arrowhead=none,color="h,s,b"]; with a null label only the color attribute is
     * written.
     */
    private String drawEdge(String source, String target, boolean directed, String label, Color color) {

        String type_edge = directed ? " -> " : " -- ";
        String s = "\n\t" + getGraphVizId(source) + type_edge + getGraphVizId(target) + "[";

        // label => deactivate arrow (if digraph)
        if (label != null) {
            s += "label=\"" + label + "\",arrowhead=none,";
        }

        return s + "color=\"" + getHSBColorString(color) + "\"];";
    }

    private String drawRankSame(List<String> listType) {
        String s = "{ rank=same ";
        for (String id : listType) {
            s += getGraphVizId(id) + " ";
        }
        s += "}";

        return s;
    }

    /**
     * GraphViz accepts a color as three numbers from 0 to 1 for hue, saturation and brightness;
     * Color.red (255,0,0) becomes "0.0,1.0,1.0".
     */
    private String getHSBColorString(Color c) {
        float[] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);

        return "" + hsb[0] + "," + hsb[1] + "," + hsb[2];
    }

    /**
     * The first unseen id gets map size + 1: ids a, b, a give s1, s2, s1.
     */
    private String getGraphVizId(String realId) {

        Integer num = mapIds.get(realId);
        if (num == null) {
            num = mapIds.size() + 1;
            mapIds.put(realId, num);
        }

        return "s" + num;
    }
}
