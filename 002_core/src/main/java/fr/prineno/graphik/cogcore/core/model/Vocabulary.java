/*
 * Holds a conceptual-graph vocabulary: three type hierarchies (concept, relation, nesting), their
 * per-language labels and descriptions, layout positions, colours, namespaces, relation
 * signatures, nesting dimensions, modules, individuals and data types. Each add method first puts
 * the id into the matching Hierarchy and then checks the label translator for a clash before it
 * stores the optional data and the label. Removal and the updateXxxId methods touch each map keyed
 * by that id, so the parallel maps stay aligned. When built to accept undefined types, a second
 * Vocabulary held in undefined collects types dropped from this one, and resolveUndefTypes later
 * maps graph references to such types back onto defined ids with matching labels. Additions,
 * removals, renames and type changes of individuals are reported to registered
 * IndividualListeners.
 */
package fr.prineno.graphik.cogcore.core.model;

import fr.prineno.graphik.cogcore.core.util.Hierarchy;
import fr.prineno.graphik.cogcore.core.util.Translator;

import java.awt.Color;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javax.swing.event.EventListenerList;

/**
 * Per-id data is spread over parallel maps and translators keyed by the type id, so any change of
 * an id has to reach all of them together, as the updateXxxId methods do.
 */
public class Vocabulary extends CgObject {

    /* Constants */

    public static final int CONCEPT_TYPE = 1;
    public static final int RELATION_TYPE = 2;
    public static final int NESTING_TYPE = 3;

    public static final int CONCEPT = 4;
    public static final int RELATION = 5;
    public static final int NESTEDGRAPH = 6;

    /** Is the vocabulary multilingual */
    protected boolean multilingual = true;
    /** vocabulary name */
    protected String name;
    /** vocabulary concept type hierarchy */
    protected Hierarchy conceptTypeHierarchy = new Hierarchy("ct");
    /** vocabulary relation type hierarchy */
    protected Hierarchy relationTypeHierarchy = new Hierarchy("rt");
    /** vocabulary nesting type hierarchy */
    protected Hierarchy nestingTypeHierarchy = new Hierarchy("nt");
    /** vocabulary concept type labels */
    protected Translator conceptTypeLabels = new Translator();
    /** vocabulary relation type labels */
    protected Translator relationTypeLabels = new Translator();
    /** vocabulary nesting type labels */
    protected Translator nestingTypeLabels = new Translator();
    /** vocabulary individual labels */
    protected Translator individualLabels = new Translator();
    /** type of individuals */
    protected HashMap<String, String> individualTypes = new HashMap<>();
    /** vocabulary module labels */
    protected Translator moduleLabels = new Translator();
    /** vocabulary concept type longer descriptions */
    protected Translator conceptTypeDescriptions = new Translator(false);
    /** vocabulary relation type longer descriptions */
    protected Translator relationTypeDescriptions = new Translator(false);
    /** vocabulary nesting type longer descriptions */
    protected Translator nestingTypeDescriptions = new Translator(false);
    /** concept type 2D coordinates */
    protected HashMap<String, Point> conceptTypeCoordinates = new HashMap<>();
    /** relation type 2D coordinates */
    protected HashMap<String, Point> relationTypeCoordinates = new HashMap<>();
    /** concept type color */
    protected HashMap<String, Color> conceptTypeColor = new HashMap<>();
    /** relation type color */
    protected HashMap<String, Color> relationTypeColor = new HashMap<>();
    /** concept type namespaces */
    protected HashMap<String, String> conceptTypeNameSpaces = new HashMap<>();
    /** relation type namespaces */
    protected HashMap<String, String> relationTypeNameSpaces = new HashMap<>();
    /** nesting type 2D coordinates */
    protected HashMap<String, Point> nestingTypeCoordinates = new HashMap<>();
    /** relation type signatures */
    /**
     * List<String[]>: List (signature) or list of concept type arrays, for allowing
     * conjunction
     */
    protected HashMap<String, List<String[]>> csignatures = new HashMap<>();
    /** nesting type associated dimension */
    protected HashMap<String, String> dimension = new HashMap<>();
    /** modules of the vocabulary */
    protected HashMap<String, Module> modules = new HashMap<>();
    /** data types of the vocabulary */
    protected DataTypes dataTypes = new DataTypes();
    /** not allowed types/labels for naming elements */
    protected BannedTypes bannedTypes;
    /** undefined types */
    protected Vocabulary undefined = null;

    /* LISTENER support */
    protected EventListenerList individualListenerList = new EventListenerList(); // IndividualListener

    /**
     * Callback for changes to the set of individuals. Each call made from this class fills exactly
     * one of the three arrays with a single id and passes the other two empty; type changes are
     * reported through the renamed array.
     */
    public static interface IndividualListener extends EventListener {
        public void individualChanged(Vocabulary voc, String[] added, String[] removed, String[] renamed);
    }

    public boolean isDataType(String s) {
        return dataTypes.isDataType(s);
    }

    public DataTypes getDataTypes() {
        return dataTypes;
    }

    public IDatatype getDataType(String dtId) {
        return dataTypes.get(dtId);
    }

    /**
     * Returns null rather than throwing when dtId is not a known data type.
     */
    public String getDatatypeName(String dtId) {
        IDatatype idt = dataTypes.get(dtId);
        if (idt == null)
            return null;
        return idt.getName();
    }

    /**
     * The undefined vocabulary is built with acceptUndefinedTypes false, so it has no undefined
     * vocabulary of its own and the chain stops after one level. BannedTypes receives this
     * instance before any type is added.
     */
    public Vocabulary(String name, boolean acceptUndefinedTypes) {
        super(name);
        this.bannedTypes = new BannedTypes(this);
        if (acceptUndefinedTypes)
            this.undefined = new Vocabulary("undefined_" + name, false);
    }

    public void setName(String newName) {
        this.name = newName;
    }

    /**
     * Replaces the hierarchy, banned list and coordinate map with the passed objects themselves,
     * not copies, then prunes the label and description translators against the new hierarchy. The
     * labels returned by clean are moved into the undefined vocabulary, with a hierarchy vertex
     * for each of their ids, so graphs that still refer to those ids keep a label.
     */
    public void updateConceptTypes(Hierarchy hierarchy, BannedTypes bt, HashMap<String, Point> coordinates) {
        conceptTypeHierarchy = hierarchy;
        bannedTypes = bt;
        conceptTypeCoordinates = coordinates;
        // maintain the undefined translator
        Translator removedLabels = conceptTypeLabels.clean(hierarchy);
        // Only when undefined types are accepted; otherwise the labels returned by clean are
        // discarded.
        if (undefined != null) {
            undefined.getConceptTypeTranslator().add(removedLabels);
            for (String id : removedLabels.getIds())
                undefined.getConceptTypeHierarchy().addVertex(id);
        }
        conceptTypeDescriptions.clean(hierarchy);
    }

    /**
     * Same procedure as updateConceptTypes for relation types, without replacing the banned types.
     */
    public void updateRelationTypes(Hierarchy hierarchy, HashMap<String, Point> coordinates) {
        relationTypeHierarchy = hierarchy;
        relationTypeCoordinates = coordinates;
        // maintain the undefined translator
        Translator removedLabels = relationTypeLabels.clean(hierarchy);
        if (undefined != null) {
            undefined.getRelationTypeTranslator().add(removedLabels);
            for (String id : removedLabels.getIds())
                undefined.getRelationTypeHierarchy().addVertex(id);
        }
        relationTypeDescriptions.clean(hierarchy);
    }

    /**
     * Nesting types have no undefined counterpart here, so labels that clean drops are discarded
     * rather than moved.
     */
    public void updateNestingTypes(Hierarchy hierarchy, HashMap<String, Point> coordinates) {
        nestingTypeHierarchy = hierarchy;
        nestingTypeCoordinates = coordinates;
        nestingTypeLabels.clean(hierarchy);
        nestingTypeDescriptions.clean(hierarchy);
    }

    // ========================================================================
    // Containment-related methods
    // ========================================================================

    public boolean addConceptType(String id, String label, String description,
            String lang, int x, int y) {
        // Delegates with no colour and with the default namespace.
        return addConceptType(id, label, description, lang, x, y, null, null);
    }

    /**
     * Registers or extends a concept type and returns false when the label is taken by another id
     * in that language, otherwise the result of Translator.addLabel. The vertex goes into the
     * hierarchy before the label check, so a call rejected for a label clash still leaves the id
     * in the hierarchy. Example: with ct1 labelled Person in en, adding ct2 with Person in en
     * returns false, while adding ct1 again with Person passes the check.
     */
    public boolean addConceptType(String id, String label, String description, String lang, int x, int y, Color color,
            String namespace) {
        /* Adds the concept to the hierarchy if necessary */
        if (!this.conceptTypeHierarchy.containsVertex(id)) {
            this.conceptTypeHierarchy.addVertex(id);
        }
        /* Checks if concept label has already been seen */
        String oldLabelId = this.conceptTypeLabels.getId(label, lang);
        // A label is unique per language across ids, but an id may repeat its own label, which
        // lets callers re-add a type to change its description, position or colour.
        if (oldLabelId != null && !oldLabelId.equals(id)) {
            return false;
        }
        if (description != null && description.length() > 0)
            this.conceptTypeDescriptions.addLabel(id, description, lang);
        // A negative coordinate means no position; the shorter overloads pass -1, -1 for that
        // reason.
        if (x >= 0 && y >= 0) {
            this.conceptTypeCoordinates.put(id, new Point(x, y));
        }
        if (color != null)
            conceptTypeColor.put(id, color);
        // Types given no namespace are stored under the default cogui, the same value
        // getConceptTypeNameSpace falls back to.
        if (namespace == null)
            namespace = "cogui";
        conceptTypeNameSpaces.put(id, namespace);
        /* Adds the concept label */
        return this.conceptTypeLabels.addLabel(id, label, lang);
    }

    public boolean addConceptType(String id, String label, String description, String lang) {
        // No position: -1, -1 fails the x >= 0 && y >= 0 test in the full overload.
        return addConceptType(id, label, description, lang, -1, -1, null, null);
    }

    /**
     * Existence is judged by the label translator, not the hierarchy, so a vertex without any
     * label counts as absent and the call returns false. With undefined enabled, the type's labels
     * in each language are copied into the undefined vocabulary before removal, unless that
     * vocabulary already has the id, so graphs using the id can still show its label.
     */
    public boolean removeConceptType(String id) {
        if (!this.conceptTypeIdExist(id)) {
            System.out.println("id not found");
            return false;
        }
        /* if undefined is enabled, add the undefined type */
        if (undefined != null && !undefined.conceptTypeIdExist(id)) {
            undefined.conceptTypeHierarchy.addVertex(id);
            for (String lang : this.conceptTypeLabels.getLanguages(id)) {
                undefined.conceptTypeLabels.addLabel(id, this.conceptTypeLabels.getLabel(id, lang), lang);
            }
        }
        this.conceptTypeHierarchy.removeVertex(id);
        this.conceptTypeLabels.remove(id);
        this.conceptTypeCoordinates.remove(id);
        this.conceptTypeDescriptions.remove(id);
        this.conceptTypeNameSpaces.remove(id);
        this.conceptTypeColor.remove(id);

        return true;
    }

    public boolean addRelationType(String id, String label, String description,
            String lang, int x, int y) {
        // Delegates with no colour and with the default namespace.
        return addRelationType(id, label, description, lang, x, y, null, null);
    }

    /**
     * Mirrors addConceptType for relation types: vertex first, then the per-language label
     * uniqueness check, optional description, position and colour, default namespace cogui, and
     * the label last. Signatures are not set here; setSignature or setConjunctiveSignature does
     * that.
     */
    public boolean addRelationType(String id, String label, String description, String lang, int x, int y, Color color,
            String namespace) {
        /* Adds the relation to the hierarchy if necessary */
        if (!relationTypeHierarchy.containsVertex(id)) {
            relationTypeHierarchy.addVertex(id);
        }
        /* Checks if relation label has already been seen */
        String oldLabelId = relationTypeLabels.getId(label, lang);
        if (oldLabelId != null && !oldLabelId.equals(id)) {
            return false;
        }
        if (description != null && description.length() > 0)
            this.relationTypeDescriptions.addLabel(id, description, lang);
        if (x >= 0 && y >= 0)
            relationTypeCoordinates.put(id, new Point(x, y));
        if (color != null)
            relationTypeColor.put(id, color);
        if (namespace == null)
            namespace = "cogui";
        relationTypeNameSpaces.put(id, namespace);
        /* Adds the relation label */
        return relationTypeLabels.addLabel(id, label, lang);
    }

    public boolean addRelationType(String id, String label, String description, String lang) {
        // No position: -1, -1 fails the coordinate test in the full overload.
        return addRelationType(id, label, description, lang, -1, -1, null, null);
    }

    /**
     * Same steps as removeConceptType for relation types: labels are copied into the undefined
     * vocabulary when it exists, then each per-id map drops the id.
     */
    public boolean removeRelationType(String id) {
        if (!this.relationTypeIdExist(id)) {
            return false;
        }
        /* if undefined is enabled, add the undefined type */
        if (undefined != null && !undefined.relationTypeIdExist(id)) {
            undefined.relationTypeHierarchy.addVertex(id);
            for (String lang : this.relationTypeLabels.getLanguages(id))
                undefined.relationTypeLabels.addLabel(id, this.relationTypeLabels.getLabel(id, lang), lang);
        }
        this.relationTypeHierarchy.removeVertex(id);
        this.relationTypeLabels.remove(id);
        this.relationTypeCoordinates.remove(id);
        this.relationTypeColor.remove(id);
        this.relationTypeNameSpaces.remove(id);
        this.relationTypeDescriptions.remove(id);

        return true;
    }

    /**
     * Like addConceptType but with no colour or namespace; the same rule applies that a label
     * clash returns false after the vertex has already been added.
     */
    public boolean addNestingType(String id, String label, String description,
            String lang, int x, int y) {
        /* Adds the nesting type to the hierarchy if necessary */
        if (!this.nestingTypeHierarchy.containsVertex(id)) {
            this.nestingTypeHierarchy.addVertex(id);
        }
        /* Checks if nesting label has already been seen */
        String oldLabelId = this.nestingTypeLabels.getId(label, lang);
        if (oldLabelId != null && !oldLabelId.equals(id)) {
            return false;
        }
        if (description != null && description.length() > 0)
            this.nestingTypeDescriptions.addLabel(id, description, lang);
        if (x >= 0 && y >= 0)
            this.nestingTypeCoordinates.put(id, new Point(x, y));
        return this.nestingTypeLabels.addLabel(id, label, lang);
    }

    public boolean addNestingType(String id, String label, String description, String lang) {
        return addNestingType(id, label, description, lang, -1, -1);
    }

    /**
     * Nesting types are deleted outright, since nothing is copied to an undefined vocabulary for
     * them.
     */
    public boolean removeNestingType(String id) {
        if (!this.nestingTypeIdExist(id)) {
            return false;
        }
        this.nestingTypeHierarchy.removeVertex(id);
        this.nestingTypeLabels.remove(id);
        this.nestingTypeCoordinates.remove(id);
        this.nestingTypeDescriptions.remove(id);

        return true;
    }

    // ========================================================================
    // Getter/setter Methods
    // ========================================================================

    /**
     * 
     * @param label
     * @param lang
     * @return null if there is no concept type with the label in the designated
     *         language. If there is, and lang == null (no language to look in),
     *         then return the ID whatever the language where there is a map with
     *         the label. If returned string is null, then no result. If returned
     *         not null, then found result.
     */
    public String getConceptTypeId(String label, String lang) {
        if (lang == null) {
            // With no language, the first language the label occurs in decides; if the same label
            // names different ids in different languages, the result depends on the order
            // getLanguagesForLabel returns.
            String[] langs = conceptTypeLabels.getLanguagesForLabel(label);
            if (langs.length == 0) {
                return null;
            }
            return conceptTypeLabels.getId(label, langs[0]);
        } else {
            return conceptTypeLabels.getId(label, lang);
        }
    }

    /**
     * Unlike getConceptTypeId, a null lang is passed straight to the translator with no fallback
     * search over languages.
     */
    public String getRelationTypeId(String label, String lang) {
        return relationTypeLabels.getId(label, lang);
    }

    public String getNestingTypeId(String label, String lang) {
        return nestingTypeLabels.getId(label, lang);
    }

    public String getConceptTypeLabel(String id, String lang) {
        return this.conceptTypeLabels.getLabel(id, lang);
    }

    public String getRelationTypeLabel(String id, String lang) {
        return relationTypeLabels.getLabel(id, lang);
    }

    /**
     * Description getters return an empty string instead of null, so callers can display them
     * directly; the label getters return whatever the translator gives, null included.
     */
    public String getNestingTypeDescription(String id, String lang) {
        String descr = this.nestingTypeDescriptions.getLabel(id, lang);
        return (descr == null) ? "" : descr;
    }

    public String getConceptTypeDescription(String id, String lang) {
        String descr = this.conceptTypeDescriptions.getLabel(id, lang);
        return (descr == null) ? "" : descr;
    }

    public String getRelationTypeDescription(String id, String lang) {
        String descr = this.relationTypeDescriptions.getLabel(id, lang);
        return (descr == null) ? "" : descr;
    }

    public String getNestingTypeLabel(String id, String lang) {
        return nestingTypeLabels.getLabel(id, lang);
    }

    // ========================================================================
    // Individual Methods
    // ========================================================================

    public String getIndividualLabel(String id) {
        // Individuals are stored under the single language key def, so each has one label whatever
        // languages the vocabulary uses.
        return individualLabels.getLabel(id, "def");
    }

    public String getIndividualType(String id) {
        return individualTypes.get(id);
    }
    
    public String getIndividualId(String label, String lang) {
        return individualLabels.getId(label, "def");
    }

    public boolean individualExist(String id) {
        return individualLabels.idExist(id);
    }

    /**
     * Labels of individuals are unique: if the label already belongs to some id, the method
     * changes nothing and returns true only when that id is this one. Otherwise the label is
     * stored; a new id also gets its privileged type and an added event, while an existing id
     * receives the label through addLabel with no event and no type change. Example: after adding
     * i1 as Bob, adding i2 as Bob returns false.
     */
    public boolean addIndividual(String id, String label, String priviledgedType, String lang) {
        String oldLabelId = individualLabels.getId(label, "def");
        if (oldLabelId != null)
            return oldLabelId.equals(id);
        // Has to be computed before addLabel, after which the id would already exist.
        boolean newI = !individualExist(id);
        if (individualLabels.addLabel(id, label, "def")) {
            if (newI) {
                individualTypes.put(id, priviledgedType);
                fireIndividualChanged(new String[]{id}, new String[]{}, new String[]{});
            }
            return true;
        }
        return false;
    }

    /**
     * The removed event fires only when the id existed, and only after its label is gone, so
     * listeners already see the individual as absent.
     */
    public boolean removeIndividual(String id) {
        if (individualExist(id)) {
            individualLabels.remove(id);
            fireIndividualChanged(new String[]{}, new String[]{id}, new String[]{});
            return true;
        }
        return false;
    }

    /**
     * Reported through the renamed array; nothing happens for an unknown id or when addLabel
     * refuses the label.
     */
    public boolean renameIndividual(String id, String newLabel) {
        if (individualExist(id) && individualLabels.addLabel(id, newLabel, "def")) {
            fireIndividualChanged(new String[]{}, new String[]{}, new String[]{id});
            return true;
        }
        return false;
    }

    /**
     * The type is stored whenever the id exists; true and a renamed event follow only when put
     * replaced a non-null previous type.
     */
    public boolean setIndividualType(String id, String privilegedType) {
        if (individualExist(id) && individualTypes.put(id, privilegedType) != null) {
            fireIndividualChanged(new String[]{}, new String[]{}, new String[]{id});
            return true;
        }
        return false;
    }
    
    // ========================================================================
    // Type Methods
    // ========================================================================

    /* Methods on CoGui identifier for types */

    public String[] getConceptTypeTranslations(String id) {
        // Languages in which the id has a label; paired with the label getters to enumerate
        // translations, as resolveUndefinedCT does.
        return conceptTypeLabels.getLanguages(id);
    }

    public String[] getRelationTypeTranslations(String id) {
        return relationTypeLabels.getLanguages(id);
    }

    public String[] getNestingTypeTranslations(String id) {
        return nestingTypeLabels.getLanguages(id);
    }

    /**
     * Existence checks go through the label translators, so an id counts only once it has a label
     * in some language.
     */
    public boolean conceptTypeLabelExist(String label) {
        return conceptTypeLabels.labelExist(label);
    }

    public boolean conceptTypeIdExist(String id) {
        return conceptTypeLabels.idExist(id);
    }

    public boolean relationTypeLabelExist(String label) {
        return relationTypeLabels.labelExist(label);
    }

    public boolean nestingTypeLabelExist(String label) {
        return nestingTypeLabels.labelExist(label);
    }

    public boolean relationTypeIdExist(String id) {
        return relationTypeLabels.idExist(id);
    }

    public boolean nestingTypeIdExist(String id) {
        return nestingTypeLabels.idExist(id);
    }

    public Hierarchy getConceptTypeHierarchy() {
        return conceptTypeHierarchy;
    }

    public Hierarchy getRelationTypeHierarchy() {
        return relationTypeHierarchy;
    }

    public Hierarchy getNestingTypeHierarchy() {
        return nestingTypeHierarchy;
    }

    /**
     * type_hierarchy is one of CONCEPT_TYPE, RELATION_TYPE or NESTING_TYPE; any other value yields
     * null.
     */
    public Hierarchy getHierarchy(int type_hierarchy) {
        switch (type_hierarchy) {
        case CONCEPT_TYPE:
            return conceptTypeHierarchy;
        case RELATION_TYPE:
            return relationTypeHierarchy;
        case NESTING_TYPE:
            return nestingTypeHierarchy;
        default:
            return null;
        }
    }

    /**
     * Iterates hierarchy vertices, which can include ids that have no label, for example after an
     * add call rejected for a label clash.
     */
    public Iterator<String> iteratorConceptTypes() {
        return this.conceptTypeHierarchy.iteratorVertex();
    }

    public Iterator<String> iteratorRelationTypes() {
        return this.relationTypeHierarchy.iteratorVertex();
    }

    public Iterator<String> iteratorNestingTypes() {
        return this.nestingTypeHierarchy.iteratorVertex();
    }

    /**
     * Obsolete
     * 
     * @param id
     * @return
     */
    @Deprecated
    public String[] getSignature(String id) {
        // Flattens a conjunctive signature to the first type of each argument. Example: [[A, B],
        // [C]] gives [A, C]; an id with no signature gives an empty array.
        List<String[]> sign = csignatures.get(id);
        if (sign == null)
            return new String[0];
        String[] sign2 = new String[sign.size()];
        for (int i = 0; i < sign.size(); i++) {
            if (sign.get(i).length == 0) {
                System.out.println("no signature for rel id=" + id);
            }
            sign2[i] = sign.get(i)[0];
        }
        return sign2;
    }

    public void setSignature(String id, String[] signature) {
        // Wraps each type as a one-element conjunction, so [A, B] is stored as [[A], [B]] with
        // arity 2. Unlike setConjunctiveSignature, the types are stored as given, without
        // normalization through the concept hierarchy.
        ArrayList<String[]> list = new ArrayList<String[]>();
        for (String s : signature) {
            list.add(new String[] {s});
        }
        csignatures.put(id, list);
    }

    public List<String[]> getConjunctiveSignature(String id) {
        // Never returns null: a null id or missing entry yields a fresh empty list that is not
        // stored. When an entry exists, the stored list itself is returned, so changes the caller
        // makes to it alter the vocabulary.
        List<String[]> sign = (id == null) ? null : csignatures.get(id);
        if (sign == null)
            sign = new ArrayList<String[]>();
        return sign;
    }

    public HashMap<String, List<String[]>> getSignatures() {
        // Returns the live map; updateConceptTypeId and updateRelationTypeId rewrite its contents
        // in place.
        return csignatures;
    }

    public void setConjunctiveSignature(String id, List<String[]> signature) {
        // Each argument's type array is passed through the concept hierarchy's normalize and
        // stored in a new list. An argument with no types stops the call after printing a stack
        // trace and leaves the previous signature in place; an empty signature only prints a trace
        // and is still stored.
        if (signature.size() < 1)
            new Exception().printStackTrace();
        for (String[] cs : signature) {
            if (cs.length == 0) {
                new Exception().printStackTrace();
                return;
            }
        }
        ArrayList<String[]> new_sign = new ArrayList<String[]>();
        for (String[] types : signature) {
            new_sign.add(this.getConceptTypeHierarchy().normalize(types));
        }
        csignatures.put(id, new_sign);
    }

    /**
     * Returns -1 if the relation type has no signature in the vocabulary
     */
    public int getArity(String relationId) {
        // Arity counts arguments, not types: [[A, B], [C]] has arity 2, and an empty stored list
        // gives 0 rather than -1.
        List<String[]> sign = csignatures.get(relationId);
        return (sign == null) ? -1 : sign.size();
    }

    public String getDimension(String nestingType) {
        // dimension maps a nesting type id to the string passed as module; addDimension overwrites
        // any earlier entry for that nesting type.
        return dimension.get(nestingType);
    }

    public void addDimension(String nestingType, String module) {
        dimension.put(nestingType, module);
    }

    public void removeDimension(String nestingType) {
        dimension.remove(nestingType);
    }

    // ========================================================================
    // Tools Methods
    // ========================================================================

    public int getConceptTypeCount() {
        // Counts hierarchy vertices, which may include ids without labels, so this can differ from
        // the number of labelled types.
        return this.conceptTypeHierarchy.getVertexCount();
    }

    public int getRelationTypeCount() {
        return relationTypeHierarchy.getVertexCount();
    }

    public int getNestingTypeCount() {
        return nestingTypeHierarchy.getVertexCount();
    }

    // ========================================================================
    // Module Methods
    // ========================================================================

    public String getModuleLabel(String id, String lang) {
        return moduleLabels.getLabel(id, "def");
    }

    public Translator getModuleTranslator() {
        return this.moduleLabels;
    }

    public String getModuleId(String label, String lang) {
        return moduleLabels.getId(label, "def");
    }

    /**
     * Returns null for an unknown module id.
     */
    public Module getModule(String id) {
        return modules.get(id);
    }

    public Module addModule(String id, String label, String lang, String[] conceptTypes, String[] relationTypes,
            String[] nestingTypes) {
        // Returns null when moduleLabels.addLabel refuses the label; otherwise the Module is
        // built, named with the label and registered, replacing any module with the same id.
        if (!this.moduleLabels.addLabel(id, label, lang)) {
            return null;
        }
        Module module = new Module(id, conceptTypes, relationTypes, nestingTypes);
        module.setName(label);
        modules.put(id, module);
        return module;
    }

    public Module addModule(String label, String lang) {
        // find the first free "_modN" id
        int num = 0;
        // The empty body is intended: the pre-increment in the condition advances num on each
        // test.
        while (modules.containsKey("_mod" + (++num))) {
        }
        String id = "_mod" + num;
        return addModule(id, label, "def", new String[0], new String[0], new String[0]);
    }

    // ========================================================================
    // Banned Methods
    // ========================================================================

    public BannedTypes getBannedTypes() {
        return bannedTypes;
    }

    // ========================================================================
    // Undefined Methods
    // ========================================================================

    public boolean addUndefinedConceptType(String id, String label, String lang) {
        // Returns false when there is no undefined vocabulary or the label is null or blank; the
        // relation and nesting variants below do not check the label.
        return undefined == null || label == null || label.trim().length() == 0 ? false : undefined.addConceptType(id, label, null, lang);
    }

    public boolean addUndefinedRelationType(String id, String label, String lang) {
        return undefined == null ? false : undefined.addRelationType(id, label, null, lang);
    }

    public boolean addUndefinedNestingType(String id, String label, String lang) {
        return undefined == null ? false : undefined.addNestingType(id, label, null, lang);
    }

    public boolean undefinedConceptTypeIdExist(String id) {
        // These checks return false rather than failing when undefined types are not accepted.
        return undefined == null ? false : undefined.conceptTypeIdExist(id);
    }

    public boolean undefinedRelationTypeIdExist(String id) {
        return undefined == null ? false : undefined.relationTypeIdExist(id);
    }

    public boolean undefinedNestingTypeIdExist(String id) {
        return undefined == null ? false : undefined.nestingTypeIdExist(id);
    }

    public boolean undefinedConceptTypeLabelExist(String label) {
        return undefined == null ? false : undefined.conceptTypeLabelExist(label);
    }

    public boolean undefinedRelationTypeLabelExist(String label) {
        return undefined == null ? false : undefined.relationTypeLabelExist(label);
    }

    public boolean undefinedNestingTypeLabelExist(String label) {
        return undefined == null ? false : undefined.nestingTypeLabelExist(label);
    }

    public boolean undefinedIndividualIdExist(String id) {
        return undefined == null ? false : undefined.individualExist(id);
    }

    public Vocabulary getUndefined() {
        // Null when the vocabulary was built without accepting undefined types and none was set
        // later.
        return undefined;
    }

    public void setUndefined(Vocabulary undefined) {
        // Replaces the undefined vocabulary, possibly with null, which turns off every
        // undefined-type feature in this class, resolveUndefTypes included.
        this.undefined = undefined;
    }

    // ========================================================================
    // Getters
    // ========================================================================

    public Translator getConceptTypeTranslator() {
        return conceptTypeLabels;
    }

    public Translator getConceptTypeDescriptionTranslator() {
        return conceptTypeDescriptions;
    }

    public Translator getRelationTypeTranslator() {
        return relationTypeLabels;
    }

    public Translator getRelationTypeDescriptionTranslator() {
        return relationTypeDescriptions;
    }

    public Translator getNestingTypeTranslator() {
        return nestingTypeLabels;
    }

    public Translator getNestingTypeDescriptionTranslator() {
        return nestingTypeDescriptions;
    }

    public Translator getIndividualTranslator() {
        return individualLabels;
    }

    public Translator getTranslator(int type_hierarchy) {
        // Same selector rule as getHierarchy: an unknown value yields null.
        switch (type_hierarchy) {
        case CONCEPT_TYPE:
            return conceptTypeLabels;
        case RELATION_TYPE:
            return relationTypeLabels;
        case NESTING_TYPE:
            return nestingTypeLabels;
        default:
            return null;
        }
    }

    public Translator getDescriptionTranslator(int type_hierarchy) {
        // Same selector rule as getHierarchy, returning the description translators instead of the
        // label ones.
        switch (type_hierarchy) {
        case CONCEPT_TYPE:
            return conceptTypeDescriptions;
        case RELATION_TYPE:
            return relationTypeDescriptions;
        case NESTING_TYPE:
            return nestingTypeDescriptions;
        default:
            return null;
        }
    }

    // ========================================================================
    // Multilingual ?
    // ========================================================================

    /**
     * @return Returns the multilingual.
     */
    public boolean isMultilingual() {
        return multilingual;
    }

    /**
     * @param multilingual The multilingual to set.
     */
    public void setMultilingual(boolean multilingual) {
        this.multilingual = multilingual;
    }

    // ========================================================================
    // Coordinates
    // ========================================================================

    public Point getConceptTypePosition(String id) {
        // A position with a negative coordinate is reported as absent, matching the rule in
        // addConceptType that a negative x or y means no position; setConceptTypePosition stores
        // such points anyway.
        Point p = conceptTypeCoordinates.get(id);
        return p != null && p.x >= 0 && p.y >= 0 ? p : null;
    }

    public void setConceptTypePosition(String ctId, Point p) {
        conceptTypeCoordinates.put(ctId, p);
    }

    public Color getConceptTypeColor(String id) {
        Color c = conceptTypeColor.get(id);
        return c == null ? null : c;
    }

    public void setConceptTypeColor(String ctId, Color c) {
        // A null colour removes the entry, so getConceptTypeColor then returns null.
        if (c == null)
            conceptTypeColor.remove(ctId);
        else
            conceptTypeColor.put(ctId, c);
    }

    public void setConceptTypeNamespace(String ctId, String namespace) {
        conceptTypeNameSpaces.put(ctId, namespace);
    }

    public Point getRelationTypePosition(String id) {
        Point p = relationTypeCoordinates.get(id);
        // Same negative-coordinate rule as getConceptTypePosition.
        return p != null && p.x >= 0 && p.y >= 0 ? p : null;
    }

    public void setRelationTypePosition(String rtId, Point p) {
        relationTypeCoordinates.put(rtId, p);
    }

    public Color getRelationTypeColor(String id) {
        Color c = relationTypeColor.get(id);
        return c == null ? null : c;
    }

    public void setRelationTypeColor(String rtId, Color c) {
        // A null colour removes the entry, so getRelationTypeColor then returns null.
        if (c == null)
            relationTypeColor.remove(rtId);
        else
            relationTypeColor.put(rtId, c);
    }

    public void setRelationTypeNamespace(String rtId, String namespace) {
        relationTypeNameSpaces.put(rtId, namespace);
    }

    public Point getNestingTypePosition(String id) {
        Point p = nestingTypeCoordinates.get(id);
        return p != null && p.x >= 0 && p.y >= 0 ? p : null;
    }

    // ========================================================================
    // other getters
    // ========================================================================

    public Collection<Module> getModules() {
        // Returns the live values view of the module map, so modules added or removed later show
        // up in it.
        return modules.values();
    }

    public Iterator<Module> iteratorModules() {
        return modules.values().iterator();
    }

    public void removeModule(String id) {
        // Removes both the module object and its label, keeping the two module structures aligned.
        modules.remove(id);
        moduleLabels.remove(id);
    }

    // ========================================================================

    public Iterator<String> iteratorIndividuals() {
        // Iterates the ids held by the individual label translator, so only individuals with a
        // label appear.
        return individualLabels.getIds().iterator();
    }

    // ========================================================================

    public String[] getUsedLanguages() {
        // Union of the type label languages, sorted and without duplicates by the TreeSet;
        // individual and module labels, stored under def, are not included.
        TreeSet<String> langs = new TreeSet<String>();
        langs.addAll(conceptTypeLabels.getLanguages());
        langs.addAll(relationTypeLabels.getLanguages());
        langs.addAll(nestingTypeLabels.getLanguages());
        return langs.toArray(new String[langs.size()]);
    }

    // ========================================================================
    // Method for getting Individuals easily
    public ArrayList<String> getOntoIndividuals() {
        // Returns a new list, so callers may modify it; individuals of the undefined vocabulary
        // come from getLocaleIndividuals instead.
        return new ArrayList<String>(this.individualLabels.getIds());
    }

    public ArrayList<String> getLocaleIndividuals() {
        if (undefined == null)
            return new ArrayList<String>();
        return undefined.getOntoIndividuals();
    }

    public ArrayList<String> getIndividuals() {
        // Defined ids first, then those of the undefined vocabulary; an id present in both appears
        // twice.
        ArrayList<String> all = this.getOntoIndividuals();
        all.addAll(this.getLocaleIndividuals());
        return all;
    }

    // ========================================================================

    public void addIndividualListener(IndividualListener l) {
        individualListenerList.add(IndividualListener.class, l);
    }

    public void removeIndividualListener(IndividualListener l) {
        individualListenerList.remove(IndividualListener.class, l);
    }

    public IndividualListener[] getIndividualListeners() {
        return individualListenerList.getListeners(IndividualListener.class);
    }

    protected void fireIndividualChanged(String[] added, String[] removed, String[] renamed) {
        // EventListenerList stores class and listener pairs in one flat array, so the loop steps
        // by two from the end and calls listeners in reverse order of registration. The same
        // arrays are passed to every listener.
        Object[] listeners = individualListenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == IndividualListener.class) {
                ((IndividualListener)listeners[i + 1]).individualChanged(this, added, removed, renamed);
            }
        }
    }

    public String getConceptTypeNameSpace(String ctId) {
        // Falls back to cogui, the namespace addConceptType stores when none is given.
        String ns = conceptTypeNameSpaces.get(ctId);
        if (ns == null)
            ns = "cogui";
        return ns;
    }

    public String getRelationTypeNameSpace(String rtId) {
        // Falls back to cogui, the namespace addRelationType stores when none is given.
        String ns = relationTypeNameSpaces.get(rtId);
        if (ns == null)
            ns = "cogui";
        return ns;
    }
    
    /**
     * Tries to find a type of the vocabulary which labels correspond to the
     * labels of the given undefined type found in the {@link #undefined}
     * vocabulary. The labels of the undefined type are retrieved in whatever
     * language, so that it works for both monolingual and multilingual
     * vocabularies.
     * <p>
     * If no result for a language, then return null. If there is a result in a
     * language, then the returned ID should be the same for all other languages
     * where there is a type with this label. If one of the searches returns a non
     * null ID, while another does not return an ID, then return null.
     * 
     * @param type A possibly undefined type to resolve
     * @return The ID of type type, already defined in the vocabulary with some
     *         language. If there is no such type in the main vocabulary, return
     *         null
     */
    private String resolveUndefinedCT(String type) {
        String[] langs = undefined != null ? undefined.getConceptTypeTranslations(type) : new String[0];
        String foundType = null;
        // Example: undefined type u1 labelled Dog in en and Chien in fr resolves to ct5 only if
        // both labels map to ct5 here; if fr has no type labelled Chien, the result is null. With
        // no undefined vocabulary or no labels, the loop does not run and null is returned.
        for (String lang : langs) {
            String undefTranslation = undefined.getConceptTypeLabel(type, lang);
            // A non-null lang makes getConceptTypeId look in that language only.
            String definedType = getConceptTypeId(undefTranslation, lang);
            if (definedType == null)
                return null;
            else if (foundType != null && !foundType.equals(definedType))
                return null;
            foundType = definedType;
        }
        return foundType;
    }

    /**
     * @see Vocabulary#resolveUndefinedCT(String)
     * @param type A possibly undefined type to resolve
     * @return The ID of type type, already defined in the vocabulary with some
     *         language. If there is no such type in the main vocabulary, return
     *         null
     */
    private String resolveUndefinedRT(String type) {
        String[] langs = undefined != null ? undefined.getRelationTypeTranslations(type) : new String[0];
        String foundType = null;
        // Same per-language agreement rule as resolveUndefinedCT, applied to relation labels.
        for (String lang : langs) {
            String undefTranslation = undefined.getRelationTypeLabel(type, lang);
            String definedType = getRelationTypeId(undefTranslation, lang);
            if (definedType == null)
                return null;
            else if (foundType != null && !foundType.equals(definedType))
                return null;
            foundType = definedType;
        }
        return foundType;
    }

    public void resolveUndefTypes(CGraph graph) {
        // Resolves with fresh caches that are discarded afterwards.
        resolveUndefTypes(graph, null, null);
    }
    
    /**
     * Search in the graph for references of undefined types (resides in the
     * {@link #undefined} vocabulary), and replace them with a type in the
     * vocabulary if it has one with the same label in some language.
     * 
     * @param resolutionsCT The previous type resolutions in the vocabulary for the
     *                      undefined ones. Necessary to convert the undef-element
     *                      indexes to correct defined IDs
     * @param resolutionsRT
     */
    public void resolveUndefTypes(CGraph graph, HashMap<String, String> resolutionsCT, HashMap<String, String> resolutionsRT) {
        if (resolutionsCT == null)
        	resolutionsCT = new HashMap<>();
        if (resolutionsRT == null)
        	resolutionsRT = new HashMap<>();
        // The first pass decides whether a concept has any resolvable undefined type and fills
        // resolutionsCT; only then is the type array rewritten and set back, so concepts with
        // nothing to resolve are not touched.
        for (Concept c : graph.getAllConcepts()) {
        	boolean modif = false;
        	for (String type : c.getType()) {
	            if (!conceptTypeIdExist(type)) {
		            // A cached null counts as missing, so an unresolved type is retried each time;
		            // passing the same maps across graphs reuses earlier successful results.
		            if (resolutionsCT.get(type) == null)
		            	resolutionsCT.put(type, resolveUndefinedCT(type));
		            // don't reassign if already resolved
		            if (!modif)
		            	modif = resolutionsCT.get(type) != null;
	            }
            }
        	if (modif) {
        		// resolved something in that concept
        		String[] types = c.getType();
        		// Every position is looked up in the cache; types without a non-null entry are
        		// kept as they are.
        		for (int i = 0; i < types.length; i++) {
		            String newType = resolutionsCT.get(types[i]);
		            if (newType != null)
		            	types[i] = newType;
	            }
        		c.setType(types);
        	}
        }
        
        // Same two-pass procedure for relation types, using resolutionsRT and resolveUndefinedRT.
        for (Relation r : graph.getAllRelations()) {
        	boolean modif = false;
        	for (String type : r.getType()) {
	            if (!relationTypeIdExist(type)) {
		            if (resolutionsRT.get(type) == null)
		            	resolutionsRT.put(type, resolveUndefinedRT(type));
		            // don't reassign if already resolved
		            if (!modif)
		            	modif = resolutionsRT.get(type) != null;
	            }
            }
        	if (modif) {
        		// resolved something in that relation
        		String[] types = r.getType();
        		for (int i = 0; i < types.length; i++) {
		            String newType = resolutionsRT.get(types[i]);
		            if (newType != null)
		            	types[i] = newType;
	            }
        		r.setType(types);
        	}
        }
    }

    /**
     * Moves the def label and the privileged type to the new id without notifying listeners; null
     * or equal ids make it a no-op.
     */
    public void updateIndividualId(String oldId, String newId) {
        if (oldId == null || newId == null || oldId.equals(newId)) {
            return;
        }
        String label = individualLabels.getLabel(oldId, "def");
        individualLabels.remove(oldId);
        individualLabels.addLabel(newId, label, "def");
        
        // remove returns the old type, possibly null, which is then stored for newId either way.
        String ptype = individualTypes.remove(oldId);
        individualTypes.put(newId, ptype);
    }

    /**
     * Renames a concept type across every structure that holds its id as a key or value:
     * hierarchy, labels, descriptions, coordinates, colour, namespace, relation signature
     * arguments, banned types and the privileged types of individuals. Null or equal ids make it a
     * no-op.
     */
    public void updateConceptTypeId(String oldId, String newId) {
        if (oldId == null || newId == null || oldId.equals(newId)) {
            return;
        }
        conceptTypeHierarchy.updateId(oldId, newId);
        conceptTypeLabels.updateId(oldId, newId);
        conceptTypeDescriptions.updateId(oldId, newId);
        // Remove then put keeps the old key out of the map; the put is skipped when nothing was
        // stored, so no null entry appears for newId.
        Point position = conceptTypeCoordinates.remove(oldId);
        if (position != null) {
            conceptTypeCoordinates.put(newId, position);
        }
        Color c = conceptTypeColor.remove(oldId);
        if (c != null)
            conceptTypeColor.put(newId, c);
        String ns = conceptTypeNameSpaces.remove(oldId);
        if (ns != null)
            conceptTypeNameSpaces.put(newId, ns);
        // Concept ids appear inside relation signatures, so each argument array of each relation
        // is scanned; the arrays are edited in place, so lists returned earlier by
        // getConjunctiveSignature change too.
        for (List<String[]> signature : csignatures.values()) {
            for (String[] types : signature) {
                for (int i = 0; i < types.length; i++) {
                    if (types[i].equals(oldId)) {
                        types[i] = newId;
                    }
                }
            }
        }
        if (bannedTypes != null)
            bannedTypes.updateId(oldId, newId);
        // Individuals keep their privileged type under its new id.
        individualTypes.replaceAll((id, type) -> oldId.equals(type) ? newId : type);
    }

    /**
     * Relation ids are keys of csignatures, so the whole signature list moves to the new key
     * instead of being edited.
     */
    public void updateRelationTypeId(String oldId, String newId) {
        if (oldId == null || newId == null || oldId.equals(newId)) {
            return;
        }
        relationTypeHierarchy.updateId(oldId, newId);
        relationTypeLabels.updateId(oldId, newId);
        relationTypeDescriptions.updateId(oldId, newId);
        List<String[]> sign = csignatures.remove(oldId);
        if (sign != null)
            csignatures.put(newId, sign);
        Point position = relationTypeCoordinates.remove(oldId);
        if (position != null) {
            relationTypeCoordinates.put(newId, position);
        }
        Color c = relationTypeColor.remove(oldId);
        if (c != null)
            relationTypeColor.put(newId, c);
        String ns = relationTypeNameSpaces.remove(oldId);
        if (ns != null)
            relationTypeNameSpaces.put(newId, ns);
    }

    /**
     * Nesting types carry only hierarchy, labels, descriptions and coordinates in this class, so
     * those four are renamed.
     */
    public void updateNestingTypeId(String oldId, String newId) {
        if (oldId == null || newId == null || oldId.equals(newId)) {
            return;
        }
        nestingTypeHierarchy.updateId(oldId, newId);
        nestingTypeLabels.updateId(oldId, newId);
        nestingTypeDescriptions.updateId(oldId, newId);
        Point position = nestingTypeCoordinates.remove(oldId);
        if (position != null) {
            nestingTypeCoordinates.put(newId, position);
        }
    }

    /**
     * Propagates each relation signature down the relation type hierarchy: every
     * argument of a child gets the parent's types it does not already specialize
     */

    public void alignSignature() {
        // Starts at the relation hierarchy root with no parent signature, so the root keeps its
        // own signature unchanged.
        alignSignature2(relationTypeHierarchy.getRoot(), null);
    }

    /**
     * Depth-first walk: each node merges its parent's already aligned signature into its own,
     * stores the result with setConjunctiveSignature, then passes it to its children. For argument
     * i, the child's types come first, then each parent type that no child type isKindOf. Example:
     * parent [[Animal]] and child [[Dog]] with Dog kind of Animal stays [[Dog]]; child [[Car]]
     * becomes [[Car, Animal]]; a child with no signature gets [[Animal]].
     */
    private void alignSignature2(Hierarchy.HNode node, List<String[]> parentSignature) {
        List<String[]> node_signature = getConjunctiveSignature(node.cog);
        // align signatures
        if (parentSignature != null && parentSignature.size() > 0 && node_signature != null) {
            List<String[]> new_signature = new ArrayList<String[]>();
            for (int i = 0; i < parentSignature.size(); i++) {
                String[] types = parentSignature.get(i);
                // The result takes the parent's arity: child arguments beyond it are dropped and
                // missing ones start empty.
                String[] nodeTypes = i < node_signature.size() ? node_signature.get(i) : new String[0];
                ArrayList<String> listTypes = new ArrayList<String>();
                for (String type : nodeTypes) {
                    listTypes.add(type);
                }
                for (String type : types) {
                    boolean toAdd = true;
                    for (String nodeType : nodeTypes) {
                        if (this.getConceptTypeHierarchy().isKindOf(nodeType, type)) {
                            toAdd = false;
                        }
                    }
                    if (toAdd)
                        listTypes.add(type);
                }
                new_signature.add(listTypes.toArray(new String[listTypes.size()]));
            }
            this.setConjunctiveSignature(node.cog, new_signature);
            // Children receive the merged signature, so constraints accumulate down the tree.
            node_signature = new_signature;
        }

        Enumeration<Hierarchy.HNode> e = node.children();
        while (e.hasMoreElements()) {
            Hierarchy.HNode child = e.nextElement();
            alignSignature2(child, node_signature);
        }
    }
}
