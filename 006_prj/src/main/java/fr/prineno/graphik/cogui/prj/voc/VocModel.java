/*
 * Loads a vocabulary file into a Vocabulary and wraps it in an editing model for the project. The
 * constructor first collects the "namespace" prefixes, because buildVocabulary is given that
 * prefix map. It then builds the vocabulary from the first "support" element, creates one
 * ConceptType or RelationType wrapper per hierarchy vertex, and picks the display language. Each
 * mutator changes the Vocabulary, keeps the two wrapper maps in step where types are added,
 * removed or renamed by id, and then fires a named property change event (such as "ADD_CT" or
 * "RENAME_RT") to registered listeners. Label reads and writes without an explicit language use
 * current_language.
 */
package fr.prineno.graphik.cogui.prj.voc;

import fr.prineno.graphik.cogcore.core.io.CogxmlReader;
import fr.prineno.graphik.cogcore.core.model.CoguiConstants;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogcore.core.util.Hierarchy;
import fr.prineno.graphik.cogcore.core.util.IDBuilder;
import fr.prineno.graphik.cogcore.core.util.Translator;
import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;

import java.awt.Color;
import java.awt.Point;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VocModel {

    /**
     * Language used by every label lookup or label write that takes no explicit language. It is
     * set by chooseCurrentLanguage during construction and later by setLanguage.
     */
    protected String current_language;
    /**
     * Carries the string-named events fired by the mutators. PropertyChangeSupport skips an event
     * when old and new values are equal and non-null, but fires it when either value is null.
     */
    private final transient PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    /**
     * Wrapper objects keyed by concept type id, one per vertex of the concept type hierarchy at
     * load time. addCT, importCT, removeCT and updateConceptTypeId keep this map in step with voc.
     * getCT returns null for an id that has no entry.
     */
    protected HashMap<String, ConceptType> conceptTypes = new HashMap<String, ConceptType>();
    /**
     * Relation type counterpart of conceptTypes, kept in step by addRT, importRT, removeRT and
     * updateRelationTypeId.
     */
    protected HashMap<String, RelationType> relationTypes = new HashMap<String, RelationType>();
    protected CoguiProject project;
    protected Vocabulary voc;
    protected FileObject vocFile;
    /**
     * Maps a namespace prefix to its namespace name. It is filled before the vocabulary is built,
     * because buildVocabulary receives it. getPrefixMapping hands out this same map, so callers
     * that change it change the model.
     */
    protected HashMap<String, String> prefixMapping = new HashMap<String, String>();

    public VocModel(CoguiProject project, FileObject fo) throws Exception {
        this.project = project;
        this.vocFile = fo;
        File f = FileUtil.toFile(fo);

        Document doc;
        try {
            // On a read failure the path is printed and the same exception is rethrown, so the
            // caller still gets the original cause.
            doc = CogxmlReader.read(f);
        } catch (Exception e) {
            System.out.println("probleme fichier:" + f.getAbsolutePath());
            throw e;
        }
        // Namespaces must be registered before buildVocabulary runs, since that call receives
        // prefixMapping. A repeated prefix keeps the last namespace read.
        NodeList nsList = doc.getElementsByTagName("namespace");
        for (int i = 0; i < nsList.getLength(); i++) {
            String prefix = ((Element) nsList.item(i)).getAttribute("prefix");
            String ns = ((Element) nsList.item(i)).getAttribute("name");
            setNameSpace(prefix, ns);
        }
        NodeList supportList = doc.getElementsByTagName("support");

        // Only the first support element is used. A document without one fails construction.
        if (supportList.getLength() == 0) {
            throw new Exception("vocabulary is not define in document");
        }
        Element support_elem = ((Element) supportList.item(0));
        // The "lang" preference falls back to "fr" here. chooseCurrentLanguage reads the same key
        // with "en" as its fallback.
        String lang = CoguiUtilities.getPreferences().get("lang", "fr");
        voc = CogxmlReader.buildVocabulary(support_elem, true, lang, prefixMapping);

        // Each vertex id of the concept type hierarchy gets a fresh wrapper, so getCT works for
        // every type that was loaded.
        Iterator<String> itc = getCTHierarchy().iteratorVertex();
        while (itc.hasNext()) {
            String id = itc.next();
            conceptTypes.put(id, new ConceptType(id));
        }

        Iterator<String> itr = getRTHierarchy().iteratorVertex();
        while (itr.hasNext()) {
            String id = itr.next();
            relationTypes.put(id, new RelationType(id));
        }

        // This must run last, because it inspects the concept type translator of the vocabulary
        // built above.
        chooseCurrentLanguage();
    }

    public Vocabulary getVoc() {
        return voc;
    }

    public Color getColor() {
        // Returns whatever Color the project's lookup holds. That is null when the lookup holds
        // none.
        return project.getLookup().lookup(Color.class);
    }

    public CoguiProject getProject() {
        return project;
    }

    public ConceptType getCT(String id) {
        return conceptTypes.get(id);
    }

    public java.util.Collection<ConceptType> getConceptTypes() {
        return conceptTypes.values();
    }

    public RelationType getRT(String id) {
        return relationTypes.get(id);
    }

    public java.util.Collection<RelationType> getRelationTypes() {
        return relationTypes.values();
    }

    /**
     * Gives the ids of getCTRoots in the same order. An entry throws if that root id has no
     * wrapper in conceptTypes.
     */
    public String[] getPreferredCTRoot() {
        ConceptType[] roots = getCTRoots();
        String[] sRoots = new String[roots.length];
        for (int i = 0; i < roots.length; i++) {
            sRoots[i] = roots[i].getId();
        }
        return sRoots;
    }

    /**
     * Without a cycle, the roots come from the hierarchy's own getRoots. With a cycle, the
     * children of the hierarchy's root node are used instead, each identified by its cog field. An
     * entry is null when the id has no wrapper.
     */
    public ConceptType[] getCTRoots() {
        if (!getCTHierarchy().cycleDetected()) {
            String[] roots = getCTHierarchy().getRoots();
            ConceptType[] ctRoots = new ConceptType[roots.length];
            for (int i = 0; i < roots.length; i++) {
                ctRoots[i] = getCT(roots[i]);
            }
            return ctRoots;
        } else {
            Hierarchy.HNode hRoot = getCTHierarchy().getRoot();
            ConceptType[] ctRoots = new ConceptType[hRoot.getChildCount()];
            Enumeration<Hierarchy.HNode> roots = hRoot.children();
            int counter = 0;
            while (roots.hasMoreElements()) {
                ctRoots[counter++] = getCT(roots.nextElement().cog);
            }
            return ctRoots;
        }
    }

    /**
     * Prefers the first root whose arity is 2. A non-positive arity passes no root through the
     * filter in getPreferredRTRoot(int), so the fallback call returns an empty array. The result
     * is therefore the first binary root, or null.
     */
    public String getPreferredRTRoot() {
        String[] roots = getPreferredRTRoot(2);
        if (roots.length > 0) {
            return roots[0];
        } else {
            roots = getPreferredRTRoot(-1);
            if (roots.length > 0) {
                return roots[0];
            }
            return null;
        }
    }

    /**
     * Keeps the ids of the roots whose arity equals the given positive arity, in getRTRoots order.
     * For example, roots r1 (arity 2) and r2 (arity 3) with arity 2 give [r1].
     */
    public String[] getPreferredRTRoot(int arity) {
        RelationType[] roots = getRTRoots();
        ArrayList<String> sRoots = new ArrayList<String>();
        for (int i = 0; i < roots.length; i++) {
            if (arity > 0) {
                if (arity == getVoc().getArity(roots[i].getId())) {
                    sRoots.add(roots[i].getId());
                }
            }
        }
        return sRoots.toArray(new String[sRoots.size()]);
    }

    /**
     * Same root selection as getCTRoots, applied to the relation type hierarchy and the
     * relationTypes map.
     */
    public RelationType[] getRTRoots() {
        if (!getRTHierarchy().cycleDetected()) {
            String[] roots = getRTHierarchy().getRoots();
            RelationType[] rtRoots = new RelationType[roots.length];
            for (int i = 0; i < roots.length; i++) {
                rtRoots[i] = getRT(roots[i]);
            }
            return rtRoots;
        } else {
            Hierarchy.HNode hRoot = getRTHierarchy().getRoot();
            RelationType[] rtRoots = new RelationType[hRoot.getChildCount()];
            Enumeration<Hierarchy.HNode> roots = hRoot.children();
            int counter = 0;
            while (roots.hasMoreElements()) {
                rtRoots[counter++] = getRT(roots.nextElement().cog);
            }
            return rtRoots;
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        pcs.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        pcs.removePropertyChangeListener(l);
    }

    /**
     * If the preferred language has no concept type labels, this picks the language with the most
     * concept type labels. Because the comparison is strict, a tie keeps the first such language
     * met. For example, with preference "de", "fr" having 10 labels and "en" having 4, the result
     * is "fr". If the translator knows no language at all, the preference stays.
     */
    private void chooseCurrentLanguage() {
        this.current_language = CoguiUtilities.getPreferences().get("lang", "en");
        Translator t = voc.getConceptTypeTranslator();
        int max = 0;
        if (!t.getLanguages().contains(current_language)) {
            for (String lang : t.getLanguages()) {
                if (t.getLabels(lang).size() > max) {
                    max = t.getLabels(lang).size();
                    current_language = lang;
                }
            }
        }
    }

    /**
     * Reads the preference on each call, so a changed setting takes effect without reloading the
     * model.
     */
    public boolean allowCycles() {
        return CoguiUtilities.getPreferences().getBoolean("allow_cycle", true);
    }

    public boolean warnCycles() {
        return CoguiUtilities.getPreferences().getBoolean("warn_cycle", true);
    }

    public String getLanguage() {
        return this.current_language;
    }

    public Hierarchy getCTHierarchy() {
        return voc.getConceptTypeHierarchy();
    }

    public Hierarchy getRTHierarchy() {
        return voc.getRelationTypeHierarchy();
    }

    public String getLabel(ConceptType ct) {
        return this.getCTLabel(ct.getId());
    }

    public String getLabel(RelationType rt) {
        return this.getRTLabel(rt.getId());
    }

    /**
     * Returns the labels of the current language only, so the result changes after setLanguage.
     */
    public Set<String> getCTLabels() {
        return voc.getConceptTypeTranslator().getLabels(this.current_language);
    }

    public Set<String> getRTLabels() {
        return voc.getRelationTypeTranslator().getLabels(this.current_language);
    }

    /**
     * Get the label of a concept type with respect to the current language
     * selected, return "?" if the concept type has no label in the current
     * language
     *
     * @param idType
     * @return
     */
    public String getCTLabel(String idType) {
        String label = voc.getConceptTypeLabel(idType, current_language);
        if (label == null) {
            label = "?";
        }
        return label;
    }

    /**
     * Get the id of a concept type with respect to the current language
     *
     * @param label
     * @return
     */
    public String getCTId(String label) {
        return getCTId(label, current_language);
    }

    /**
     * Get the id of a concept type with respect to a given language
     *
     * @param label
     * @param lang
     * @return
     */
    public String getCTId(String label, String lang) {
        return voc.getConceptTypeId(label, lang);
    }

    /**
     * Get the label of a relation type with respect to the current language
     * selected, return "?" if the relation type has no label in the current
     * language
     *
     * @param idType
     * @return
     */
    public String getRTLabel(String idType) {
        String label = voc.getRelationTypeLabel(idType, current_language);
        if (label == null) {
            label = "?";
        }
        return label;
    }

    /**
     * Get the id of a relation type with respect to the current language
     *
     * @param label
     * @return
     */
    public String getRTId(String label) {
        return getRTId(label, current_language);
    }

    /**
     * Get the id of a relation type with respect to a given language
     *
     * @param label
     * @param lang
     * @return
     */
    public String getRTId(String label, String lang) {
        return voc.getRelationTypeId(label, lang);
    }

    /**
     * "?" stands in for an individual that has no label, so display code never receives null.
     */
    public String getIndividualLabel(String idIndiv) {
        String label = voc.getIndividualLabel(idIndiv);
        if (label == null) {
            label = "?";
        }
        return label;
    }

    public String getIndividualType(String indivId) {
        return voc.getIndividualType(indivId);
    }

    /**
     * Gives an individual a new label, unless another individual has it. Listeners get
     * RENAME_INDIV with the old and new labels.
     */
    public void setIndivLabel(String indivId, String label) {
        // The old label is read before renaming, so the event carries the previous and new labels.
        // Nothing fires when renameIndividual returns false.
        String oldLabel = voc.getIndividualLabel(indivId);
        if (voc.renameIndividual(indivId, label)) {
            pcs.firePropertyChange("RENAME_INDIV", oldLabel, label);
        }
    }

    /**
     * Returns the previous type so a caller can restore it. The event is fired unconditionally,
     * but PropertyChangeSupport drops it when the old and new types are equal and non-null.
     */
    public String setPrivilegedType(String indivId, String ctId) {
        String oldType = voc.getIndividualType(indivId);
        voc.setIndividualType(indivId, ctId);
        pcs.firePropertyChange("UPD_INDIV_TYPE", oldType, ctId);
        return oldType;
    }

    /**
     * Set a label to a concept type with respect to the current language
     * selected
     *
     * @param keyType
     * @param s
     * @return
     */
    public String setCTLabel(String keyType, String s) {
        return setCTLabel(keyType, s, this.current_language);
    }

    /**
     * Set a label to a concept type with respect to a specified language
     *
     * @param keyType
     * @param s
     * @param lang
     * @return
     */
    public String setCTLabel(String keyType, String s, String lang) {
        // The old label must be read before addLabel replaces it. It is both returned and sent as
        // the event's old value.
        String oldlabel = voc.getConceptTypeTranslator().getLabel(keyType, lang);
        voc.getConceptTypeTranslator().addLabel(keyType, s, lang);
        pcs.firePropertyChange("RENAME_CT", oldlabel, s);
        return oldlabel;
    }

    /**
     * Set a label to a relation type with respect to the current language
     * selected
     *
     * @param keyType
     * @param s
     * @return
     */
    public String setRTLabel(String keyType, String s) {
        return setRTLabel(keyType, s, this.current_language);
    }

    /**
     * Set a label to a relation type with respect to a specified language
     *
     * @param keyType
     * @param s
     * @param lang
     * @return
     */
    public String setRTLabel(String keyType, String s, String lang) {
        // Same ordering as setCTLabel: the old label is read before addLabel, then returned and
        // sent with "RENAME_RT".
        String oldlabel = voc.getRelationTypeTranslator().getLabel(keyType, lang);
        voc.getRelationTypeTranslator().addLabel(keyType, s, lang);
        pcs.firePropertyChange("RENAME_RT", oldlabel, s);
        return oldlabel;
    }

    /**
     * The type is removed from the vocabulary and then from the wrapper map. The removed wrapper
     * is the event's old value, so listeners can tell which node to drop.
     */
    public void removeCT(ConceptType keyType) {
        voc.removeConceptType(keyType.getId());
        conceptTypes.remove(keyType.getId());
        pcs.firePropertyChange("REMOVE_CT", keyType, null);
    }

    public void removeRT(RelationType keyType) {
        voc.removeRelationType(keyType.getId());
        relationTypes.remove(keyType.getId());
        pcs.firePropertyChange("REMOVE_RT", keyType, null);
    }

    /**
     * The edge runs from source to target. addCT uses the new child as source and the parent as
     * target.
     */
    public Edge addCTEdge(String source, String target) {
        this.getCTHierarchy().addEdge(source, target);
        Edge edge = new Edge(source, target);
        pcs.firePropertyChange("ADD_CT_EDGE", null, edge);
        return edge;
    }

    public void removeCTEdge(String source, String target) {
        // A fresh Edge with the same ends is sent as the old value, so listeners must match edges
        // by their ends.
        this.getCTHierarchy().removeEdge(source, target);
        Edge edge = new Edge(source, target);
        pcs.firePropertyChange("REMOVE_CT_EDGE", edge, null);
    }

    public Edge addRTEdge(String source, String target) {
        this.getRTHierarchy().addEdge(source, target);
        Edge edge = new Edge(source, target);
        pcs.firePropertyChange("ADD_RT_EDGE", null, edge);
        return edge;
    }

    public void removeRTEdge(String source, String target) {
        this.getRTHierarchy().removeEdge(source, target);
        Edge edge = new Edge(source, target);
        pcs.firePropertyChange("REMOVE_RT_EDGE", edge, null);
    }

    /**
     * Delegates with a null position, which makes addCT create the type without coordinates.
     */
    public ConceptType addCT(ConceptType parent) {
        return addCT(parent, null);
    }

    public ConceptType importCT(VocModel fromModel, String ctId, Point position) {
        // Returns null and changes nothing when the id is already a vertex here.
        if (this.voc.getConceptTypeHierarchy().containsVertex(ctId)) {
            return null;
        }
        Vocabulary other_voc = fromModel.voc;
        boolean beg = true;
        // Copies one label and description per language known for the type in the source model.
        for (String lang : other_voc.getConceptTypeTranslator().getLanguages(ctId)) {
            String label = other_voc.getConceptTypeLabel(ctId, lang);
            // A label already used in that language gets the smallest counter suffix n for which
            // conceptTypeLabelExist(label + n) is false. For example, with "Person" and "Person1"
            // taken, the label becomes "Person2".
            if (voc.getConceptTypeId(label, lang) != null) {
                int cpt = 1;
                while (this.voc.conceptTypeLabelExist(label + cpt)) {
                    cpt++;
                }
                label = label + cpt;
            }

            String description = other_voc.getConceptTypeDescription(ctId, lang);
            if (description == null) {
                description = "";
            }

            // The first language creates the type with its position; position.x is read here, so
            // position must be non-null. Each later language only adds its label and description
            // to the existing type.
            if (beg) {
                beg = false;
                this.voc.addConceptType(ctId, label, description, lang, position.x, position.y);
            } else {
                this.voc.getConceptTypeTranslator().addLabel(ctId, label, lang);
                this.voc.getConceptTypeDescriptionTranslator().addLabel(ctId, description, lang);
            }
        }
        // The source model's namespace for this prefix is copied only when this model has no
        // mapping for the prefix yet, so an existing mapping is kept.
        String prefix = fromModel.getCTNamespace(ctId);
        if (this.prefixMapping.get(prefix) == null) {
            this.setNameSpace(prefix, fromModel.getNS(prefix));
        }
        this.voc.setConceptTypeNamespace(ctId, prefix);
        ConceptType ct = new ConceptType(ctId);
        conceptTypes.put(ctId, ct);
        pcs.firePropertyChange("ADD_CT", null, ct);

        return ct;
    }

    public ConceptType addCT(ConceptType parent, Point position) {
        // The id comes from IDBuilder.generate("ct", false).
        return addCT(IDBuilder.generate("ct", false), parent, position);
    }

// need to provide id
    public ConceptType addCT(String id, ConceptType parent, Point position) {
        // The default label is "conceptType" plus the smallest n not yet used. For example, if
        // "conceptType1" and "conceptType2" exist, the new label is "conceptType3".
        int cpt = 1;
        while (this.voc.conceptTypeLabelExist("conceptType" + cpt)) {
            cpt++;
        }
        // A null position uses the addConceptType overload without coordinates.
        if (position == null) {
            this.voc.addConceptType(id, "conceptType" + cpt, "", this.current_language);
        } else {
            this.voc.addConceptType(id, "conceptType" + cpt, "", this.current_language, position.x, position.y);
        }
        ConceptType ct = new ConceptType(id);
        conceptTypes.put(id, ct);
        // A parent with the same id as the new type is skipped, so no edge from a type to itself
        // is created. "ADD_CT" fires before "ADD_CT_EDGE", so listeners see the node before the
        // edge that refers to it.
        if (parent != null && !parent.getId().equals(id)) {
            this.getCTHierarchy().addEdge(id, parent.getId());
            pcs.firePropertyChange("ADD_CT", null, ct);
            pcs.firePropertyChange("ADD_CT_EDGE", null, new Edge(id, parent.getId()));
        } else {
            pcs.firePropertyChange("ADD_CT", null, ct);
        }
        return ct;
    }

    public RelationType importRT(VocModel fromModel, String rtId, Point position) {
        // Returns null and changes nothing when the id is already a vertex of the relation type
        // hierarchy.
        if (voc.getRelationTypeHierarchy().containsVertex(rtId)) {
            return null;
        }

        Vocabulary other_voc = fromModel.voc;
        boolean beg = true;
        for (String lang : other_voc.getRelationTypeTranslator().getLanguages(rtId)) {
            String label = other_voc.getRelationTypeLabel(rtId, lang);
            // Clashing labels get the same smallest free numeric suffix as in importCT.
            if (voc.getRelationTypeId(label, lang) != null) {
                int cpt = 1;
                while (voc.relationTypeLabelExist(label + cpt)) {
                    cpt++;
                }
                label = label + cpt;
            }

            String description = other_voc.getRelationTypeDescription(rtId, lang);
            if (description == null) {
                description = "";
            }

            if (beg) {
                beg = false;

                String roots[] = this.getPreferredCTRoot();

                // Each signature argument that is not a concept type here is replaced by every
                // preferred concept type root. That can make the tuple longer. For example,
                // (Person, Car) with Car missing and roots [Top] becomes (Person, Top). Each
                // rebuilt tuple is then normalized by the concept type hierarchy.
                List<String[]> signature = other_voc.getConjunctiveSignature(rtId);
                List<String[]> new_signature = new java.util.ArrayList<String[]>();
                boolean signatureOK = true;
                for (String[] t : signature) {
                    List<String> new_t_list = new java.util.ArrayList<String>();
                    for (int i = 0; i < t.length; i++) {
                        if (!voc.conceptTypeIdExist(t[i])) {
                            signatureOK = false;
                            for (String root : roots) {
                                new_t_list.add(root);
                            }
                        } else {
                            new_t_list.add(t[i]);
                        }
                    }
                    String[] new_t = new_t_list.toArray(new String[new_t_list.size()]);
                    new_signature.add(this.voc.getConceptTypeHierarchy().normalize(new_t));
                }

                // When any argument was replaced, the user must confirm the rebuilt signature.
                // Declining returns null before anything is added, because this happens on the
                // first language. Otherwise the source signature is used unchanged.
                if (!signatureOK) {
                    NotifyDescriptor.Confirmation msg = new NotifyDescriptor.Confirmation("Some concept types"
                            + " referenced doesn't exist in current vocabulary. Do you want to import relation type with signature: ("
                            + CoguiUtilities.signatureLabel(this, new_signature, ";") + ") ?",
                            "Import relation " + label,
                            NotifyDescriptor.YES_NO_OPTION, NotifyDescriptor.QUESTION_MESSAGE);
                    Object result = DialogDisplayer.getDefault().notify(msg);
                    if (NotifyDescriptor.YES_OPTION.equals(result)) {
                        // position is dereferenced here, so it must be non-null once the relation
                        // type has a language.
                        voc.addRelationType(rtId, label, description, lang, position.x, position.y);
                        voc.setConjunctiveSignature(rtId, new_signature);
                    } else {
                        return null;
                    }
                } else {
                    voc.addRelationType(rtId, label, description, lang, position.x, position.y);
                    voc.setConjunctiveSignature(rtId, signature);
                }
            } else {
                voc.getRelationTypeTranslator().addLabel(rtId, label, lang);
                voc.getRelationTypeDescriptionTranslator().addLabel(rtId, description, lang);
            }
        }
        // As in importCT, the namespace is copied only when this model lacks the prefix.
        String prefix = fromModel.getRTNamespace(rtId);
        if (prefixMapping.get(prefix) == null) {
            this.setNameSpace(prefix, fromModel.getNS(prefix));
        }
        voc.setRelationTypeNamespace(rtId, prefix);
        RelationType rt = new RelationType(rtId);
        relationTypes.put(rtId, rt);
        pcs.firePropertyChange("ADD_RT", null, rt);

        return rt;
    }

    public RelationType addRT(RelationType parent) {
        return addRT(parent, null);
    }

    public RelationType addRT(RelationType parent, Point position) {
        // The id comes from IDBuilder.generate("rt", false).
        return addRT(IDBuilder.generate("rt", false), parent, position);
    }

    public RelationType addRT(String new_rt_id, RelationType parent, Point position) {
        // The default label is "relationType" plus the smallest unused n, chosen the same way as
        // in addCT.
        int cpt = 1;
        while (this.voc.relationTypeLabelExist("relationType" + cpt)) {
            cpt++;
        }
        if (position == null) {
            this.voc.addRelationType(new_rt_id, "relationType" + cpt, "", this.current_language);
        } else {
            this.voc.addRelationType(new_rt_id, "relationType" + cpt, "", this.current_language, position.x, position.y);
        }
        RelationType rt = new RelationType(new_rt_id);
        relationTypes.put(new_rt_id, rt);
        // "ADD_RT" is fired before the parent edge is added, so listeners see the node first. The
        // edge is then added whenever a parent is given.
        pcs.firePropertyChange("ADD_RT", null, rt);
        if (parent != null) {
            this.getRTHierarchy().addEdge(new_rt_id, parent.getId());
            pcs.firePropertyChange("ADD_RT_EDGE", null, new Edge(new_rt_id, parent.getId()));
        }
        return rt;

    }

    /**
     * Every label method without a language argument follows this value from now on. Listeners get
     * "LANG" with the old and new codes.
     */
    public void setLanguage(String newLang) {
        String oldLang = this.current_language;
        this.current_language = newLang;
        pcs.firePropertyChange("LANG", oldLang, this.current_language);
    }

    /**
     * Position stored in the vocabulary for the wrapper's current id.
     */
    public Point getCTPosition(ConceptType c) {
        return voc.getConceptTypePosition(c.getId());
    }

    public Point getRTPosition(RelationType c) {
        return voc.getRelationTypePosition(c.getId());
    }

    public Color getRTColor(String rtId) {
        return voc.getRelationTypeColor(rtId);
    }

    public Color getRTColor(RelationType rt) {
        return voc.getRelationTypeColor(rt.getId());
    }

    public Color getCTColor(ConceptType ct) {
        return voc.getConceptTypeColor(ct.getId());
    }

    public Color getCTColor(String ctId) {
        return voc.getConceptTypeColor(ctId);
    }

    public List<String> getIndividuals() {
        return voc.getIndividuals();
    }

    // translator kind 1 designates concept types
    public void renameCT(String ctId, Map<String, Translation> translations) {
        // Clearing the labels first means languages missing from the map lose their label. Only
        // the label translator is cleared; descriptions are overwritten for each language in the
        // map.
        voc.getTranslator(Vocabulary.CONCEPT_TYPE).remove(ctId);

        for (String lang : translations.keySet()) {
            Translation trans = translations.get(lang);
            voc.getTranslator(Vocabulary.CONCEPT_TYPE).addLabel(ctId, trans.label, lang);
            voc.getDescriptionTranslator(Vocabulary.CONCEPT_TYPE).addLabel(ctId, trans.description, lang);
        }
        // Sent with both values null, which PropertyChangeSupport still delivers, so listeners
        // must re-read the labels.
        pcs.firePropertyChange("RENAME_CT", null, null);
    }

    // translator kind 2 designates relation types
    public void renameRT(String rtId, Map<String, Translation> translations) {
        // Same clearing as renameCT, applied to the relation type label translator.
        voc.getTranslator(Vocabulary.RELATION_TYPE).remove(rtId);

        for (String lang : translations.keySet()) {
            Translation trans = translations.get(lang);
            voc.getTranslator(Vocabulary.RELATION_TYPE).addLabel(rtId, trans.label, lang);
            voc.getDescriptionTranslator(Vocabulary.RELATION_TYPE).addLabel(rtId, trans.description, lang);
        }
        pcs.firePropertyChange("RENAME_RT", null, null);
    }

    /**
     * Always returns true, and listeners get "SIGNATURE" with no values.
     */
    public boolean setSignature(String rtId, List<String[]> conjunction) {
        voc.setConjunctiveSignature(rtId, conjunction);
        pcs.firePropertyChange("SIGNATURE", null, null);
        return true;
    }

    /**
     * All positions are applied before one "MOVE_CT" event is fired for the whole batch.
     */
    public void setCTPositions(Map<String, java.awt.Point> updates) {
        for (String id : updates.keySet()) {
            voc.setConceptTypePosition(id, updates.get(id));
        }
        pcs.firePropertyChange("MOVE_CT", null, null);
    }

    public void setCTPosition(String id, Point ct) {
        voc.setConceptTypePosition(id, ct);
        // Unlike the batch form, this event carries the moved id as its new value.
        pcs.firePropertyChange("MOVE_CT", null, id);
    }

    public void setRTPosition(String id, Point ct) {
        // The event carries no id, so listeners must re-read every relation type position.
        voc.setRelationTypePosition(id, ct);
        pcs.firePropertyChange("MOVE_RT", null, null);
    }

    public void setRTPositions(Map<String, java.awt.Point> updates) {
        for (String id : updates.keySet()) {
            voc.setRelationTypePosition(id, updates.get(id));
        }
        pcs.firePropertyChange("MOVE_RT", null, null);
    }

    public void setRTColor(String id, Color color) {
        voc.setRelationTypeColor(id, color);
        pcs.firePropertyChange("UPD_RT_COLOR", null, null);
    }

    /**
     * One "UPD_RT_COLOR" event is fired after all colors are set.
     */
    public void setRTColors(Map<String, Color> updates) {
        for (String id : updates.keySet()) {
            voc.setRelationTypeColor(id, updates.get(id));
        }
        pcs.firePropertyChange("UPD_RT_COLOR", null, null);
    }

    public void setRTNamespace(String id, String namespace) {
        voc.setRelationTypeNamespace(id, namespace);
        pcs.firePropertyChange("UPD_RT_NAMESPACE", null, null);
    }

    public String getRTNamespace(String id) {
        return voc.getRelationTypeNameSpace(id);
    }

    public void setCTColor(String id, Color color) {
        voc.setConceptTypeColor(id, color);
        pcs.firePropertyChange("UPD_CT_COLOR", null, null);
    }

    /**
     * One "UPD_CT_COLOR" event is fired after all colors are set.
     */
    public void setCTColors(Map<String, Color> updates) {
        for (String id : updates.keySet()) {
            voc.setConceptTypeColor(id, updates.get(id));
        }
        pcs.firePropertyChange("UPD_CT_COLOR", null, null);
    }

    public void setCTNamespace(String id, String namespace) {
        voc.setConceptTypeNamespace(id, namespace);
        pcs.firePropertyChange("UPD_CT_NAMESPACE", null, null);
    }

    public String getCTNamespace(String id) {
        return voc.getConceptTypeNameSpace(id);
    }

    public String[] parseCType(String[] typeLabels) {
        // Free mode is on, so unknown labels become new types in the undefined vocabulary.
        return this.parseType(Vocabulary.CONCEPT_TYPE, typeLabels, this.current_language, true);
    }

    public String[] parseRType(String[] typeLabels) {
        return this.parseType(Vocabulary.RELATION_TYPE, typeLabels, this.current_language, true);
    }

    // nature: 1 = concept type, 2 = relation type, 3 = nesting type
    public String[] parseType(int nature, String[] typeLabels, String lang, boolean freeMode) {

        // Null or empty input gives an empty array.
        if (typeLabels == null || typeLabels.length == 0) {
            return new String[]{};
        }
        ArrayList<String> listOfType = new ArrayList<String>();

        Translator tundef = null, t;
        // Only concept and relation natures pick a translator. Any other nature returns an empty
        // array here.
        switch (nature) {
            case Vocabulary.CONCEPT_TYPE:
                t = getVoc().getConceptTypeTranslator();
                if (getVoc().getUndefined() != null) {
                    tundef = getVoc().getUndefined().getConceptTypeTranslator();
                }
                break;
            case Vocabulary.RELATION_TYPE:
                t = getVoc().getRelationTypeTranslator();
                if (getVoc().getUndefined() != null) {
                    tundef = getVoc().getUndefined().getRelationTypeTranslator();
                }
                break;
            default:
                return new String[]{};
        }

        for (String typeString : typeLabels) {
            // Labels are trimmed before lookup, so " Person " matches "Person".
            typeString = typeString.trim();
            String type = t.getId(typeString, lang);
            if (type != null) {
                listOfType.add(type);
            } else if (freeMode && getVoc().getUndefined() != null) {
                type = tundef.getId(typeString, lang);
                if (type != null) {
                    listOfType.add(type);
                } else if (typeString.length() > 0) {
                    String id = null;
                    String description = "automatically defined by free mode";
                    switch (nature) {
                        case Vocabulary.CONCEPT_TYPE:
                            id = IDBuilder.generate("ct", false);
                            getVoc().getUndefined().addConceptType(id, typeString, description, lang);
                            break;
                        case Vocabulary.RELATION_TYPE:
                            id = IDBuilder.generate("rt", false);
                            getVoc().getUndefined().addRelationType(id, typeString, description, lang);
                            break;
                        case Vocabulary.NESTING_TYPE:
                            id = IDBuilder.generate("nt", false);
                            getVoc().getUndefined().addNestingType(id, typeString, description, lang);
                            break;
                        default:
                    }
                    if (id != null) {
                        listOfType.add(id);
                    }
                }
            }
        }
        return listOfType.toArray(new String[listOfType.size()]);
    }

    public boolean addIndividual(String id, String indiv, String type, String def) {
        // The event fires and true is returned only when the vocabulary accepts the individual.
        if (getVoc().addIndividual(id, indiv, type, def)) {
            pcs.firePropertyChange("ADD_INDIV", null, id);
            return true;
        }
        return false;
    }

    public String getNS(String prefix) {
        // The "cogui" prefix always resolves to the program's own namespace, whatever
        // prefixMapping holds.
        if ("cogui".equals(prefix)) {
            return CoguiConstants.DEFAULT_NS;
        }
        return prefixMapping.get(prefix);
    }

    /**
     * Returns the first prefix whose namespace starts the id. HashMap order is unspecified, so
     * when two namespaces both match, which prefix is returned can vary.
     */
    public String getPrefixOf2(String id) {
        for (String prefix : this.prefixMapping.keySet()) {
            if (id.startsWith(prefixMapping.get(prefix))) {
                return prefix;
            }
        }
        return null;
    }

    /**
     * Same search as getPrefixOf2, but skips the empty prefix, so an id matched only by the
     * default namespace gives null.
     */
    public String getPrefixOf(String id) {
        for (String prefix : this.prefixMapping.keySet()) {
            if (prefix.length() > 0) {
                if (id.startsWith(prefixMapping.get(prefix))) {
                    return prefix;
                }
            }
        }
        return null;
    }

    /**
     * An existing prefix is overwritten with the new namespace. No event is fired.
     */
    public void setNameSpace(String prefix, String ns) {
        try {
            prefixMapping.put(prefix, ns);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public int countNS() {
        return prefixMapping.size();
    }

    public HashMap<String, String> getPrefixMapping() {
        return prefixMapping;
    }

    public Iterator<String> iteratorNSPrefix() {
        // Iterates a sorted copy of the prefixes, so removing through this iterator leaves
        // prefixMapping untouched.
        return new TreeSet<String>(prefixMapping.keySet()).iterator();
    }

    /**
     * Namespace removals fire no event, unlike the type edits.
     */
    public void removeNS(String prefix) {
        prefixMapping.remove(prefix);
    }

    public void removeAllNS() {
        prefixMapping.clear();
    }

    public FileObject getFileObject() {
        return vocFile;
    }

    public boolean isTranslatedCT(String[] types) {
        // A type counts as translated when either the main or the undefined vocabulary has a label
        // for it in the current language. An empty array gives true.
        for (String type : types) {
            if (voc.getTranslator(Vocabulary.CONCEPT_TYPE).getLabel(type, current_language) == null
                    && voc.getUndefined().getTranslator(Vocabulary.CONCEPT_TYPE).getLabel(type, current_language) == null) {
                return false;
            }
        }
        return true;
    }

    public boolean isTranslatedRT(String[] types) {
        for (String type : types) {
            if (voc.getTranslator(Vocabulary.RELATION_TYPE).getLabel(type, current_language) == null
                    && voc.getUndefined().getTranslator(Vocabulary.RELATION_TYPE).getLabel(type, current_language) == null) {
                return false;
            }
        }
        return true;
    }

    public void updateConceptTypeId(String oldId, String newId) {
        // The same wrapper object is re-keyed rather than replaced, so references held by
        // listeners stay valid. oldId must be present in the map, otherwise replaceId fails on
        // null.
        ConceptType oldCT = this.conceptTypes.remove(oldId);
        oldCT.replaceId(newId);
        this.conceptTypes.put(newId, oldCT);
        this.voc.updateConceptTypeId(oldId, newId);
        pcs.firePropertyChange("UPD_CT_ID", oldId, newId);
    }

    public void updateRelationTypeId(String oldId, String newId) {
        // Same re-keying as updateConceptTypeId. oldId must have a wrapper.
        RelationType oldRT = this.relationTypes.remove(oldId);
        oldRT.replaceId(newId);
        this.relationTypes.put(newId, oldRT);
        this.voc.updateRelationTypeId(oldId, newId);
        pcs.firePropertyChange("UPD_RT_ID", oldId, newId);
    }

    public void addBannedType(List<String> banned) {
        // Hands the list to the vocabulary's banned types and sends the same list as the
        // "ADD_DISJUNCTION" new value.
        voc.getBannedTypes().addBannedType(banned);
        pcs.firePropertyChange("ADD_DISJUNCTION", null, banned);
    }

}
