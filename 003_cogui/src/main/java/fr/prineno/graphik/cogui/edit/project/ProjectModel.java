/*
 * Builds and serves the project tree shown by a Swing JTree: fixed category nodes (vocabulary,
 * facts, queries, rules, constraints, scripts and more) each hold named set folders, which in turn
 * hold the knowledge-base objects. populate empties every category and refills it from an
 * ICoguiProject through insertInModel, which routes each object by type and nature to a category
 * and places it in its set folder in name order. The inner ProjectNode class is the node type
 * throughout; it supplies labels and icons, applies in-place renames back to the model objects,
 * and builds the context-menu actions that create, rename and delete objects and sets. Those
 * actions change the knowledge base or vocabulary first and then update the tree through the
 * DefaultTreeModel so listeners hear of it, whereas populate and insertInModel edit nodes
 * directly.
 */
package fr.prineno.graphik.cogui.edit.project;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.DefaultRule;
import fr.prineno.graphik.cogcore.core.model.GraphSet;
import fr.prineno.graphik.cogcore.core.model.Module;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.model.Script;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogui.edit.action.edit.EditHierarchyAction;
import fr.prineno.graphik.cogui.edit.action.edit.ShowIndividualsInTableAction;
import fr.prineno.graphik.cogui.edit.action.edit.ShowTypesInTreeAction;
import fr.prineno.graphik.cogui.edit.dialog.ChooseTypeDialog2;
import fr.prineno.graphik.cogui.edit.edition.Edition;
import fr.prineno.graphik.cogui.edit.util.CoguiUtils;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.util.Preferences;

import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Category nodes are final fields so that ProjectNode can recognise them by identity when building
 * menus, and so the same node objects survive each populate, which only clears their children.
 */
public class ProjectModel extends DefaultTreeModel {
    /**
     * Nodes built with allowsChildren true can hold set folders; the four vocabulary leaves below
     * are built with it false, so DefaultMutableTreeNode refuses any child added to them. No
     * category node can be renamed, so rename returns the edited value without changing anything
     * for them.
     */
    protected final ProjectNode voc_root = new ProjectNode("Vocabulary", true, false, IconFactory.getVocabularyIcon());
    protected final ProjectNode ct_node = new ProjectNode("Concept types", false, false, IconFactory.getImageIcon("concept_type.png"));
    protected final ProjectNode rt_node = new ProjectNode("Relation types", false, false, IconFactory.getImageIcon("relation_type.png"));
    protected final ProjectNode nt_node = new ProjectNode("Nesting types", false, false, IconFactory.getImageIcon("nesting_type.png"));
    protected final ProjectNode indiv_node = new ProjectNode("Individuals", false, false, IconFactory.getIndividualIcon(true));
    protected final ProjectNode fact_root = new ProjectNode("Facts", true, false, IconFactory.getFactIcon(true));
    protected final ProjectNode query_root = new ProjectNode("Queries", true, false, IconFactory.getQueryIcon(true));
    /**
     * Sits under the vocabulary node rather than the tree root; populate adds modules straight
     * into it with no set folders.
     */
    protected final ProjectNode module_root = new ProjectNode("Modules", true, false, IconFactory.getModuleIcon(true));
    /**
     * Unlike the other graph roots, the constructor never attaches this node to the tree, so
     * patterns filed here are held by this field but are not reachable from getRoot().
     */
    protected final ProjectNode pattern_root = new ProjectNode("Patterns", true, false, IconFactory.getPatternIcon(true));
    protected final ProjectNode proto_root = new ProjectNode("Prototypics", true, false, IconFactory.getProtoIcon(true));
    protected final ProjectNode rule_root = new ProjectNode("Rules", true, false, IconFactory.getRuleIcon(true));
    /**
     * Attached only when default rules are allowed in the preferences, yet populate and
     * insertInModel fill it either way.
     */
    protected final ProjectNode default_rule_root = new ProjectNode("Default rules", true, false, IconFactory.getRuleIcon(true));
    protected final ProjectNode pconstraint_root = new ProjectNode("Positive constraints", true, false, IconFactory.getPConstraintIcon(true));
    protected final ProjectNode nconstraint_root = new ProjectNode("Negative constraints", true, false, IconFactory.getNConstraintIcon(true));
    protected final ProjectNode script_root = new ProjectNode("Scripts", true, false, IconFactory.getScriptIcon(true));


    public ProjectModel() {
        // The tree root is a plain node with no user object; getNewSetAction relies on a category
        // root's parent being exactly this node to tell a category apart from a set folder.
        super(new DefaultMutableTreeNode());
        ((DefaultMutableTreeNode)this.getRoot()).add(voc_root);
        ((DefaultMutableTreeNode)this.getRoot()).add(proto_root);
        ((DefaultMutableTreeNode)this.getRoot()).add(rule_root);
        // Preferences are read once here, so a later change to allowDefaultRules only shows in a
        // model built afterwards.
        if (Preferences.allowDefaultRules())
            ((DefaultMutableTreeNode)this.getRoot()).add(this.default_rule_root);
        ((DefaultMutableTreeNode)this.getRoot()).add(this.nconstraint_root);
        ((DefaultMutableTreeNode)this.getRoot()).add(this.pconstraint_root);
        ((DefaultMutableTreeNode)this.getRoot()).add(this.script_root);
        ((DefaultMutableTreeNode)this.getRoot()).add(fact_root);
        ((DefaultMutableTreeNode)this.getRoot()).add(query_root);
        // The vocabulary node groups the three type hierarchies, the individuals and the modules;
        // getActions gives each of these nodes its own menu.
        voc_root.add(ct_node);
        voc_root.add(rt_node);
        voc_root.add(indiv_node);
        voc_root.add(nt_node);
        voc_root.add(module_root);
    }


    public ProjectNode getFactRoot() {
        return this.fact_root;
    }

    public ProjectNode getVocabularyRoot() {
        return this.voc_root;
    }

    public ProjectNode getQueryRoot() {
        return this.query_root;
    }

    public ProjectNode getPrototypicRoot() {
        return this.proto_root;
    }

    public ProjectNode getPatternRoot() {
        return this.pattern_root;
    }

    public ProjectNode getRuleRoot() {
        return this.rule_root;
    }

    public ProjectNode getDefaultRuleRoot() {
        return this.default_rule_root;
    }

    public ProjectNode getPConstraintRoot() {
        return this.pconstraint_root;
    }

    public ProjectNode getNConstraintRoot() {
        return this.nconstraint_root;
    }

    public ProjectNode getScriptRoot() {
        return this.script_root;
    }

    public ProjectNode getModuleRoot() {
        return this.module_root;
    }

    /**
     * Compares each script folder's user object with set through equals, which is case-sensitive
     * for a String folder name, and scans only the direct children of the scripts root. Returns
     * null when no folder matches, including when set is null.
     */
    public ProjectNode getSetScriptRoot(String set) {
        ProjectNode folder, parent = this.script_root;
        for (int i = 0; i < parent.getChildCount(); i++) {
            folder = (ProjectNode)parent.getChildAt(i);
            if (folder.getUserObject().equals(set))
                return folder;
        }
        return null;
    }

    /**
     * Chooses the category root from nature with a case-insensitive match, then scans only its
     * direct children for a folder whose name equals set exactly. Scripts and modules have no
     * branch here, so nature "script" returns null; getSetScriptRoot covers scripts. For example
     * getSetRoot("Fact", "set1") returns the "set1" folder under the facts root, or null if no
     * such folder was made.
     */
    public ProjectNode getSetRoot(String nature, String set) {
        ProjectNode parent;
        if (nature.equalsIgnoreCase("fact"))
            parent=this.fact_root;
        else if (nature.equalsIgnoreCase("query"))
            parent=this.query_root;
        else if (nature.equalsIgnoreCase("pattern"))
            parent=this.pattern_root;
        else if (nature.equalsIgnoreCase("prototypic"))
            parent=this.proto_root;
        else if (nature.equalsIgnoreCase("rule"))
            parent=this.rule_root;
        else if (nature.equalsIgnoreCase("default_rule"))
            parent=this.default_rule_root;
        else if (nature.equalsIgnoreCase("pconstraint"))
            parent=this.pconstraint_root;
        else if (nature.equalsIgnoreCase("nconstraint"))
            parent=this.nconstraint_root;
        else
            return null;
        ProjectNode folder;
        for (int i = 0; i < parent.getChildCount(); i++) {
            folder = (ProjectNode)parent.getChildAt(i);
            if (folder.getUserObject().equals(set))
                return folder;
        }
        return null;
    }

    /**
     * Walks two levels, set folders then their children, and compares user objects by identity, so
     * an equal but distinct Script is not found. Returns null when the script is in no folder.
     */
    public ProjectNode getScriptNode(Script script) {
        for (int i = 0; i < this.script_root.getChildCount(); i++) {
            TreeNode folder = this.script_root.getChildAt(i);
            for (int j = 0; j < folder.getChildCount(); j++) {
                ProjectNode scriptNode = (ProjectNode)folder.getChildAt(j);
                if (scriptNode.getUserObject() == script)
                    return scriptNode;
            }
        }
        return null;
    }

    /**
     * Finds the node holding exactly g, compared by identity, by searching the set folders and
     * then their leaves. Only the fact, query, rule, default-rule, constraint and prototypic
     * roots are searched, chosen by a case-sensitive nature match. The result is null for pattern
     * graphs, or when no node is found. g's nature must not be null.
     */
    public ProjectNode getGraphNode(CGraph g) {
        // Each nature block scans only its own root; when a block finds nothing, the remaining
        // equals tests fail and control reaches the final null.
        if (g.getNature().equals("fact")) {
            for (int i = 0; i < this.fact_root.getChildCount(); i++) {
                TreeNode folder = this.fact_root.getChildAt(i);
                for (int j = 0; j < folder.getChildCount(); j++) {
                    ProjectNode graphNode = (ProjectNode)folder.getChildAt(j);
                    if (graphNode.getUserObject() == g)
                        return graphNode;
                }
            }
        }
        if (g.getNature().equals("query")) {
            for (int i = 0; i < this.query_root.getChildCount(); i++) {
                TreeNode folder = this.query_root.getChildAt(i);
                for (int j = 0; j < folder.getChildCount(); j++) {
                    ProjectNode graphNode = (ProjectNode)folder.getChildAt(j);
                    if (graphNode.getUserObject() == g)
                        return graphNode;
                }
            }
        }
        if (g.getNature().equals("rule")) {
            for (int i = 0; i < this.rule_root.getChildCount(); i++) {
                TreeNode folder = this.rule_root.getChildAt(i);
                for (int j = 0; j < folder.getChildCount(); j++) {
                    ProjectNode graphNode = (ProjectNode)folder.getChildAt(j);
                    if (graphNode.getUserObject() == g)
                        return graphNode;
                }
            }
        }
        if (g.getNature().equals("default_rule")) {
            for (int i = 0; i < this.default_rule_root.getChildCount(); i++) {
                TreeNode folder = this.default_rule_root.getChildAt(i);
                for (int j = 0; j < folder.getChildCount(); j++) {
                    ProjectNode graphNode = (ProjectNode)folder.getChildAt(j);
                    if (graphNode.getUserObject() == g)
                        return graphNode;
                }
            }
        }
        if (g.getNature().equals("pconstraint")) {
            for (int i = 0; i < this.pconstraint_root.getChildCount(); i++) {
                TreeNode folder = this.pconstraint_root.getChildAt(i);
                for (int j = 0; j < folder.getChildCount(); j++) {
                    ProjectNode graphNode = (ProjectNode)folder.getChildAt(j);
                    if (graphNode.getUserObject() == g)
                        return graphNode;
                }
            }
        }
        if (g.getNature().equals("nconstraint")) {
            for (int i = 0; i < this.nconstraint_root.getChildCount(); i++) {
                TreeNode folder = this.nconstraint_root.getChildAt(i);
                for (int j = 0; j < folder.getChildCount(); j++) {
                    ProjectNode graphNode = (ProjectNode)folder.getChildAt(j);
                    if (graphNode.getUserObject() == g)
                        return graphNode;
                }
            }
        }
        if (g.getNature().equals("prototypic")) {
            for (int i = 0; i < this.proto_root.getChildCount(); i++) {
                TreeNode folder = this.proto_root.getChildAt(i);
                for (int j = 0; j < folder.getChildCount(); j++) {
                    ProjectNode graphNode = (ProjectNode)folder.getChildAt(j);
                    if (graphNode.getUserObject() == g)
                        return graphNode;
                }
            }
        }
        return null;
    }


    /**
     * Wraps the object in a renamable leaf node and files it like any other node; no tree model
     * event is fired.
     */
    public void insertInModel(CgObject cog) {
        insertInModel(new ProjectNode(cog, false, true));
    }

    /**
     * Files node under the category chosen from its object's type and nature, inside the folder
     * named by the object's set, keeping folders and leaves in case-insensitive name order. Nodes
     * are changed directly through DefaultMutableTreeNode, so no TreeModelListener is notified of
     * these changes. Nodes whose user object is not a CgObject are ignored.
     */
    public void insertInModel(ProjectNode node) {
        if (node.getUserObject() instanceof CgObject) {
            CgObject g = (CgObject)node.getUserObject();
            ProjectNode parent_node = null;

            if (g instanceof CGraph) {
                String typeG = ((CGraph)g).getNature();
                // Rules are told apart from other graphs first, so a Rule lands only under the
                // positive constraints, default rules or rules roots, and a null or unknown nature
                // sends it to the rules root.
                if (g instanceof Rule) {
                    if (typeG!=null && typeG.equals("pconstraint"))
                        parent_node=this.pconstraint_root;
                    else if (typeG!=null && typeG.equals("default_rule"))
                        parent_node=this.default_rule_root;
                    else
                        parent_node=this.rule_root;
                }
                else {
                    // For other graphs each nature is matched case-sensitively; "nconstraint" goes
                    // to the negative constraints root, while a null or unmatched nature,
                    // including "rule" or "pconstraint" on a plain graph, falls to the facts root.
                    if (typeG!=null && typeG.equals("pattern"))
                        parent_node=this.pattern_root;
                    else if (typeG!=null && typeG.equals("prototypic"))
                        parent_node=this.proto_root;
                    else if (typeG!=null && typeG.equals("query"))
                        parent_node=this.query_root;
                    else if (typeG!=null && typeG.equals("fact"))
                        parent_node=this.fact_root;
                    else if (typeG!=null && typeG.equals("nconstraint"))
                        parent_node=this.nconstraint_root;
                    else
                        parent_node=this.fact_root;	// by default, it goes under fact
                }

            } else if (g instanceof Script) {
                parent_node = this.script_root;
            } else if (g instanceof Module) {
                parent_node = this.module_root;
            } else {
                // Any other CgObject is reported on standard output and left out of the tree.
                System.out.println("unknown object:" + node);
                return;
            }
            // Modules carry no set here, so they are filed as "set1"; graphs and scripts use
            // whatever set they hold.
            String setname = "set1";
            if (g instanceof CGraph)
                setname = ((CGraph)g).getSet();
            if (g instanceof Script)
                setname = ((Script)g).getSet();
            ProjectNode folder = null;
            // search for the right folder in the tree of parent_node (all siblings of the graph)
            if (parent_node.getChildCount() != 0) {
                // Folders are taken to be in order already. The loop stops at the first folder
                // whose name equals setname exactly, or that sorts after setname ignoring case, or
                // at the last folder. With folders "a" and "c" and setname "b", index 0 neither
                // matches nor is last, and at index 1 "b" sorts before "c", so a new "b" folder is
                // inserted at index 1.
                for (int i = 0; i < parent_node.getChildCount(); i++) {
                    ProjectNode child_folder = (ProjectNode)parent_node.getChildAt(i);
                    if (child_folder.getUserObject() == null)
                        System.out.println("child_folder=" + child_folder);
                    // The equality test is exact while the ordering test ignores case, so a set
                    // named "Set1" beside a last folder "set1" compares as neither equal nor
                    // smaller and gets a folder of its own at the end.
                    if (((child_folder.getUserObject()).equals(setname))) {
                        folder = child_folder;
                        // insert the graph in folder, at the right position
                        boolean added = false;
                        // The leaf goes before the first child whose name sorts after g's name
                        // ignoring case; ties do not stop the scan, so a duplicate name lands
                        // after the existing ones. For children "alpha" and "gamma", "beta" goes
                        // to index 1 and "zeta" is appended. Every child is cast to CgObject, so a
                        // folder is expected to hold only model objects.
                        for (int j = 0; j < folder.getChildCount(); j++) {
                            ProjectNode child = (ProjectNode)folder.getChildAt(j);
                            String label = ((CgObject)child.getUserObject()).getName();
                            if (((g.getName()).compareToIgnoreCase(label)) < 0) {
                                folder.insert(node, j);
                                added = true;
                                break;
                            }
                        }
                        if (!added)
                            folder.add(node);
                        return;

                    } else if (setname.compareToIgnoreCase(child_folder.getUserObject().toString()) < 0) {
                        // create new folder here...
                        folder = new ProjectNode(setname, true, true);
                        parent_node.insert(folder, i);
                        folder.add(node);
                        return;

                    } else if (i == (parent_node.getChildCount() - 1)) {
                        // create new folder at the end...
                        folder = new ProjectNode(setname, true, true);
                        parent_node.add(folder);
                        folder.add(node);
                        return;
                    }
                }
                return;
            }

            // create the first folder and insert the graph
            folder = new ProjectNode(setname, true, true);
            parent_node.add(folder);
            folder.add(node);
        }
    }


    /**
     * Rebuilds every category from the project, one after another: each root is emptied, then
     * refilled through insertInModel, or given a single empty "set1" folder when the project has
     * nothing of that kind, so there is always a folder to add into. Nodes are replaced without
     * model events, so a view already showing this model is not told of the new children by this
     * method.
     */
    public void populate(final ICoguiProject pEnv) {

        script_root.removeAllChildren();
        // Scripts are tested for emptiness by size; the graph sets below are tested by asking a
        // fresh iterator for a first element, and the loop then takes a second iterator.
        if (pEnv.getKnowledgeBase().getScripts().size()!=0)
            for (Script script : pEnv.getKnowledgeBase().getScripts()) {
                this.insertInModel(new ProjectNode(script, false, true));
            }
        else
            script_root.add(new ProjectNode("set1", true, true));

        // Modules are added straight under their root in vocabulary order, with no folders and no
        // sorting, unlike every other category.
        module_root.removeAllChildren();
        for (Iterator<Module> im = pEnv.getVocabulary().iteratorModules(); im.hasNext(); )
            module_root.add(new ProjectNode(im.next(), false, true));

        fact_root.removeAllChildren();
        GraphSet gs = pEnv.getKnowledgeBase().getFactGraphSet();
        if (gs.iteratorGraphs().hasNext()) {
            for (Iterator<CGraph> it = gs.iteratorGraphs(); it.hasNext(); ) {
                CGraph g = it.next();
                this.insertInModel(new ProjectNode(g, false, true));
            }
        }
        else
            fact_root.add(new ProjectNode("set1", true, true));

        query_root.removeAllChildren();
        gs = pEnv.getKnowledgeBase().getQueryGraphSet();
        if (gs.iteratorGraphs().hasNext()) {
            for (Iterator<CGraph> it = gs.iteratorGraphs(); it.hasNext(); ) {
                CGraph g = it.next();
                this.insertInModel(new ProjectNode(g, false, true));
            }
        }
        else
            query_root.add(new ProjectNode("set1", true, true));

        rule_root.removeAllChildren();
        gs = pEnv.getKnowledgeBase().getRuleSet();
        if (gs.iteratorGraphs().hasNext()) {
            for (Iterator<CGraph> it = gs.iteratorGraphs(); it.hasNext(); ) {
                CGraph g = it.next();
                this.insertInModel(new ProjectNode(g, false, true));
            }
        }
        else
            rule_root.add(new ProjectNode("set1", true, true));

        default_rule_root.removeAllChildren();
        gs = pEnv.getKnowledgeBase().getDefaultRuleSet();
        if (gs.iteratorGraphs().hasNext()) {
            for (Iterator<CGraph> it = gs.iteratorGraphs(); it.hasNext(); ) {
                CGraph g = it.next();
                this.insertInModel(new ProjectNode(g, false, true));
            }
        }
        else
            default_rule_root.add(new ProjectNode("set1", true, true));

        // The pattern root is refilled the same way even though the constructor does not attach it
        // to the tree.
        pattern_root.removeAllChildren();
        gs = pEnv.getKnowledgeBase().getPatternGraphSet();
        if (gs.iteratorGraphs().hasNext()) {
            for (Iterator<CGraph> it = gs.iteratorGraphs(); it.hasNext(); ) {
                CGraph g = it.next();
                this.insertInModel(new ProjectNode(g, false, true));
            }
        }
        else
            pattern_root.add(new ProjectNode("set1", true, true));

        proto_root.removeAllChildren();
        gs = pEnv.getKnowledgeBase().getPrototypicGraphSet();
        if (gs.iteratorGraphs().hasNext()) {
            for (Iterator<CGraph> it = gs.iteratorGraphs(); it.hasNext(); ) {
                CGraph g = it.next();
                this.insertInModel(new ProjectNode(g, false, true));
            }
        }
        else
            proto_root.add(new ProjectNode("set1", true, true));

        pconstraint_root.removeAllChildren();
        gs = pEnv.getKnowledgeBase().getPConstraintGraphSet();
        if (gs.iteratorGraphs().hasNext()) {
            for (Iterator<CGraph> it = gs.iteratorGraphs(); it.hasNext(); ) {
                CGraph g = it.next();
                this.insertInModel(new ProjectNode(g, false, true));
            }
        }
        else
            pconstraint_root.add(new ProjectNode("set1", true, true));

        nconstraint_root.removeAllChildren();
        gs = pEnv.getKnowledgeBase().getNConstraintGraphSet();
        if (gs.iteratorGraphs().hasNext()) {
            for (Iterator<CGraph> it = gs.iteratorGraphs(); it.hasNext(); ) {
                CGraph g = it.next();
                this.insertInModel(new ProjectNode(g, false, true));
            }
        }
        else
            nconstraint_root.add(new ProjectNode("set1", true, true));

    }


    /**
     * Tree node for every entry in the project tree: category roots, set folders whose user object
     * is the set name String, and leaves holding a CgObject. It is an inner class so its menu code
     * can compare itself with the enclosing model's category fields and reach the model's root
     * node.
     */
    public class ProjectNode extends DefaultMutableTreeNode {
        /**
         * Read by canRename; category roots and vocabulary nodes are built with false, set folders
         * and object leaves with true.
         */
        boolean canRename;
        /**
         * Fixed icon given at construction; when null, getIcon picks one from the user object.
         */
        Icon icon;

        public ProjectNode(Object s, boolean allowsChildren, boolean canRename) {
            this(s, allowsChildren, canRename, null);
        }

        public ProjectNode(Object s, boolean allowsChildren, boolean canRename, Icon icon) {
            super(s, allowsChildren);
            this.canRename = canRename;
            this.icon = icon;
        }

        public boolean canRename() {
            return this.canRename;
        }


        /**
         * Gives the label shown in the tree and, for set folders, the set name the creation
         * actions copy into new objects with setSet. Graphs, modules and scripts show their
         * current name, so a rename shows without replacing the user object; a node with no user
         * object yields null.
         */
        public String toString() {
            if (userObject == null) return null;
            if (userObject instanceof CGraph)
                return ((CGraph)userObject).getName();
            if (userObject instanceof Module)
                return ((Module)userObject).getName();
            if (userObject instanceof Script)
                return ((Script)userObject).getName();
            return userObject.toString();
        }


        /**
         * Applies an edited label and returns what should become the node's user object. A set
         * folder takes value as its new name and pushes it to each graph and script inside with
         * setSet, keeping their set in step with the folder. Object leaves keep the object and
         * change only its name when the checks below pass; value comes back untouched when the
         * node cannot be renamed.
         */
        public Object rename(ICoguiProject pEnv, Object value) {
            if (this.canRename()) {
                // value is cast to String for the children, so a folder rename expects a String;
                // the new name is not checked against other folders.
                if (userObject instanceof String) {
                    userObject = value;
                    Enumeration e = children();
                    while (e.hasMoreElements()) {
                        ProjectNode node = (ProjectNode)e.nextElement();
                        if (node.getUserObject() instanceof CGraph)
                            ((CGraph)node.getUserObject()).setSet((String)value);
                        if (node.getUserObject() instanceof Script)
                            ((Script)node.getUserObject()).setSet((String)value);
                    }
                    return value;
                }
                else if (userObject instanceof CGraph) {
                    // The label is taken only when it is not blank and either no graph set is
                    // found for it or that set's graph for the label is this very graph, by
                    // identity; renaming a graph to its own current name therefore passes. Titles
                    // are refreshed whether or not the name changed.
                    String label = value.toString();
                    GraphSet gs = pEnv.getKnowledgeBase().searchGraphSetByLabel(label);
                    if ((label.trim()).length() > 0) {
                        // if the label is already used somewhere else, it is not changed
                        if (gs == null || gs.getByLabel(label) == userObject)
                            ((CGraph)userObject).setName(label);
                    }
                    pEnv.getEditionHandler().refreshTitles();
                    return userObject;
                }
                else if (userObject instanceof Module) {
                    String label = value.toString();
                    // The vocabulary's module label is what is saved and what the editors show;
                    // a label another module holds is refused there and the name is kept.
                    if ((label.trim()).length() > 0 && pEnv.getVocabulary().getModuleTranslator()
                            .addLabel(((Module)userObject).getId(), label, "def"))
                        ((Module)userObject).setName(label);
                    pEnv.getEditionHandler().refreshTitles();
                    return userObject;
                }
                else if (userObject instanceof Script) {
                    // Scripts only need a non-blank label; no uniqueness check is made for them.
                    String label = value.toString();
                    if ((label.trim()).length() > 0)
                        ((Script)userObject).setName(label);
                    pEnv.getEditionHandler().refreshTitles();
                    return userObject;
                }

            }
            return value;
        }


        /**
         * Builds the action that removes a module: its editor is closed by id, the module is
         * removed from the vocabulary, and the node leaves the tree through the model so the JTree
         * is told. With no selection path the action does nothing.
         */
        private AbstractAction getDeleteModuleAction(final ICoguiProject pEnv, String name, final JTree tree, final TreePath selPath) {
            return new AbstractAction(name) {
                private void delete(CgObject cog) {
                    pEnv.getVocabulary().removeModule(cog.getId());
                }

                public void actionPerformed(ActionEvent evt) {
                    if (selPath != null) {
                        if (userObject instanceof CgObject) {
                            CgObject module = (CgObject)getUserObject();
                            pEnv.closeEditor(module.getId());
                            delete(module);
                        }
                        ((DefaultTreeModel)tree.getModel()).removeNodeFromParent(ProjectNode.this);
                        pEnv.graphLabelUpdated(null);
                        pEnv.dirtyGraphSet();
                    }
                }
            };
        }


        /**
         * Builds the delete action for an object leaf or a whole set folder. A folder deletes
         * every CgObject child from the knowledge base and then drops itself with its children
         * from the tree in one model call; a leaf deletes just its own object. With no selection
         * path nothing happens.
         */
        private AbstractAction getDeleteAction(final ICoguiProject pEnv, String name, final JTree tree, final TreePath selPath) {
            return new AbstractAction(name, IconFactory.getImageIcon("delete2.gif")) {
                // The editor is closed only when the project has an edition for the object's id,
                // and this happens before the knowledge base deletes the object.
                private void delete(CgObject cog) {
                    Edition ed = pEnv.getEdition(cog.getId());
                    if (ed != null)
                        pEnv.closeEditor(cog);
                    pEnv.getKnowledgeBase().delete(cog);
                }

                public void actionPerformed(ActionEvent evt) {
                    if (selPath != null) {
                        if (!(userObject instanceof CgObject)) {
                            for (int i = 0; i < getChildCount(); i++) {
                                ProjectNode child = (ProjectNode)getChildAt(i);
                                if (child.getUserObject() instanceof CgObject)
                                    delete((CgObject)child.getUserObject());
                            }
                        }
                        else {
                            CgObject graph = (CgObject)getUserObject();
                            delete(graph);
                        }
                        ((DefaultTreeModel)tree.getModel()).removeNodeFromParent(ProjectNode.this);
                        // Removals pass null to graphLabelUpdated, where creation actions pass the
                        // new object; both kinds then call dirtyGraphSet after the tree change.
                        pEnv.graphLabelUpdated(null);
                        pEnv.dirtyGraphSet();
                    }
                }
            };
        }


        /**
         * Builds the action that creates a rule in the selected set: a selected leaf means its
         * parent folder and parent path, a selected folder means itself. The rule gets a fresh id,
         * a numbered label and the folder's name as its set, is added to the knowledge base,
         * appended as the folder's last child through the model, then selected and opened for
         * in-place editing so it can be named at once.
         */
        private AbstractAction getNewRuleAction(final ICoguiProject pEnv, String name, final JTree tree, final TreePath selPath) {
            return new AbstractAction(name) {
                public void actionPerformed(ActionEvent event) {
                    TreePath path = null;
                    DefaultMutableTreeNode root;
                    if (userObject instanceof CgObject) {
                        CgObject cur_g = (CgObject)userObject;
                        path = selPath.getParentPath();
                        root = (DefaultMutableTreeNode)getParent();
                    } else {
                        path = selPath;
                        root = ProjectNode.this;
                    }
                    // Ids are tried from "_rule1" upward until the knowledge base has no rule with
                    // that id; with "_rule1" and "_rule2" taken, the rule gets "_rule3" and the
                    // label "new rule (3)". Only rules are checked, and this label is not checked
                    // for uniqueness, unlike the graph actions.
                    int i = 1;
                    String new_rule_id = "_rule1";
                    while (pEnv.getKnowledgeBase().getRule(new_rule_id) != null)
                        new_rule_id = "_rule" + (++i);
                    String label = "new rule (" + (i++) + ")";
                    Rule new_rule = new Rule(new_rule_id, label);

                    // The folder's toString is its set name, so the rule joins the set it was
                    // created in.
                    new_rule.setSet(root.toString());
                    pEnv.getKnowledgeBase().addRule(new_rule);

                    DefaultMutableTreeNode newChild = new ProjectNode(new_rule, false, true);
                    // The new path is built from the folder's path, and it only matches a node in
                    // the model once insertNodeInto below has placed the child; selecting and
                    // editing must come after that insertion.
                    TreePath newPath = path.pathByAddingChild(newChild);
                    ((DefaultTreeModel)tree.getModel()).insertNodeInto(newChild, root, root.getChildCount());
                    tree.setSelectionPath(newPath);
                    pEnv.graphLabelUpdated(new_rule);
                    pEnv.dirtyGraphSet();
                    tree.startEditingAtPath(newPath);
                }
            };
        }

        /**
         * Same flow as the rule action, with ids "_drule1", "_drule2" and so on checked against
         * the default rules, a DefaultRule object and the knowledge base's default rule list.
         */
        private AbstractAction getNewDefaultRuleAction(final ICoguiProject pEnv, String name, final JTree tree, final TreePath selPath) {
            return new AbstractAction(name) {
                public void actionPerformed(ActionEvent event) {
                    TreePath path = null;
                    DefaultMutableTreeNode root;
                    if (userObject instanceof CgObject) {
                        CgObject cur_g = (CgObject)userObject;
                        path = selPath.getParentPath();
                        root = (DefaultMutableTreeNode)getParent();
                    } else {
                        path = selPath;
                        root = ProjectNode.this;
                    }
                    int i = 1;
                    String new_rule_id = "_drule1";
                    while (pEnv.getKnowledgeBase().getDefaultRule(new_rule_id) != null)
                        new_rule_id = "_drule" + (++i);
                    String label = "new default rule (" + (i++) + ")";
                    Rule new_rule = new DefaultRule(new_rule_id, label);

                    new_rule.setSet(root.toString());
                    pEnv.getKnowledgeBase().addDefaultRule(new_rule);

                    DefaultMutableTreeNode newChild = new ProjectNode(new_rule, false, true);
                    TreePath newPath = path.pathByAddingChild(newChild);
                    ((DefaultTreeModel)tree.getModel()).insertNodeInto(newChild, root, root.getChildCount());
                    tree.setSelectionPath(newPath);
                    pEnv.graphLabelUpdated(new_rule);
                    pEnv.dirtyGraphSet();
                    tree.startEditingAtPath(newPath);
                }
            };
        }


        /**
         * Positive constraints are built as Rule objects; setting the nature to "pconstraint" is
         * what makes insertInModel file them under the positive constraints root and getIcon give
         * them the constraint icon. Ids run "_pconstraint1", "_pconstraint2" and so on, checked
         * against positive constraints only.
         */
        private AbstractAction getNewPConstraintAction(final ICoguiProject pEnv, String name, final JTree tree, final TreePath selPath) {
            return new AbstractAction(name) {
                public void actionPerformed(ActionEvent event) {
                    TreePath path = null;
                    DefaultMutableTreeNode root;
                    if (userObject instanceof CgObject) {
                        CgObject cur_g = (CgObject)userObject;
                        path = selPath.getParentPath();
                        root = (DefaultMutableTreeNode)getParent();
                    } else {
                        path = selPath;
                        root = ProjectNode.this;
                    }
                    int i = 1;
                    String new_rule_id = "_pconstraint1";
                    while (pEnv.getKnowledgeBase().getPositiveConstraint(new_rule_id) != null)
                        new_rule_id = "_pconstraint" + (++i);
                    String label = "new positive constraint (" + (i++) + ")";
                    Rule new_rule = new Rule(new_rule_id, label);

                    new_rule.setNature("pconstraint");
                    new_rule.setSet(root.toString());
                    pEnv.getKnowledgeBase().addPConstraint(new_rule);

                    DefaultMutableTreeNode newChild = new ProjectNode(new_rule, false, true);
                    TreePath newPath = path.pathByAddingChild(newChild);
                    ((DefaultTreeModel)tree.getModel()).insertNodeInto(newChild, root, root.getChildCount());
                    tree.setSelectionPath(newPath);
                    pEnv.graphLabelUpdated(new_rule);
                    pEnv.dirtyGraphSet();
                    tree.startEditingAtPath(newPath);
                }
            };
        }


        /**
         * Creates a fact graph in the selected set. The id counter checks only fact graphs, while
         * the label loop checks every graph set, so the label can gain stars even when its number
         * came from a free id.
         */
        private AbstractAction getNewGraphAction(final ICoguiProject pEnv, String name, final JTree tree, final TreePath selPath) {
            return new AbstractAction(name) {
                public void actionPerformed(ActionEvent event) {
                    CGraph new_graph = null;
                    String new_graph_id = "_graph1";

                    int i = 1;
                    // With "_graph1" taken, i becomes 2 and the label is "new graph (2)"; if some
                    // set already holds that label it becomes "new graph (2)*", then "new graph
                    // (2)**", until no set holds it.
                    while (pEnv.getKnowledgeBase().getFactGraph(new_graph_id) != null)
                        new_graph_id = "_graph" + (++i);
                    String label = "new graph (" + i + ")"; // temporary label
                    // append '*' until the label is unique
                    while (pEnv.getKnowledgeBase().searchGraphSetByLabel(label) != null)
                        label += "*";
                    TreePath path = null;
                    DefaultMutableTreeNode root;
                    if (userObject instanceof CgObject) {
                        CgObject cur_g = (CgObject)userObject;
                        path = selPath.getParentPath();
                        root = (DefaultMutableTreeNode)getParent();
                    } else {
                        path = selPath;
                        root = ProjectNode.this;
                    }
                    // The graph is built with a null third argument, as in every graph action
                    // here; nature "fact" is set explicitly so insertInModel and getIcon treat it
                    // as a fact.
                    new_graph = new CGraph(new_graph_id, label, null);
                    new_graph.setSet(root.toString());
                    new_graph.setNature("fact");

                    pEnv.getKnowledgeBase().addGraph(new_graph);

                    DefaultMutableTreeNode newChild = new ProjectNode(new_graph, false, true);
                    TreePath newPath = path.pathByAddingChild(newChild);
                    ((DefaultTreeModel)tree.getModel()).insertNodeInto(newChild, root, root.getChildCount());
                    tree.setSelectionPath(newPath);
                    pEnv.graphLabelUpdated(new_graph);
                    pEnv.dirtyGraphSet();
                    tree.startEditingAtPath(newPath);
                }
            };
        }


        /**
         * Same as the fact action but for queries: ids "_query1" and up are checked against query
         * graphs, the label starts as "query_" plus the counter, and the nature is "query".
         */
        private AbstractAction getNewQueryAction(final ICoguiProject pEnv, String name, final JTree tree, final TreePath selPath) {
            return new AbstractAction(name) {
                public void actionPerformed(ActionEvent event) {
                    CGraph new_graph = null;
                    String new_graph_id = "_query1";

                    int i = 1;
                    while (pEnv.getKnowledgeBase().getQueryGraph(new_graph_id) != null)
                        new_graph_id = "_query" + (++i);
                    String label = "query_" + i; // temporary label
                    // append '*' until the label is unique
                    while (pEnv.getKnowledgeBase().searchGraphSetByLabel(label) != null)
                        label += "*";
                    TreePath path = null;
                    DefaultMutableTreeNode root;
                    if (userObject instanceof CgObject) {
                        path = selPath.getParentPath();
                        root = (DefaultMutableTreeNode)getParent();
                    } else {
                        path = selPath;
                        root = ProjectNode.this;
                    }
                    new_graph = new CGraph(new_graph_id, label, null);
                    new_graph.setSet(root.toString());
                    new_graph.setNature("query");

                    pEnv.getKnowledgeBase().addGraph(new_graph);

                    DefaultMutableTreeNode newChild = new ProjectNode(new_graph, false, true);
                    TreePath newPath = path.pathByAddingChild(newChild);
                    ((DefaultTreeModel)tree.getModel()).insertNodeInto(newChild, root, root.getChildCount());
                    tree.setSelectionPath(newPath);
                    pEnv.graphLabelUpdated(new_graph);
                    pEnv.dirtyGraphSet();
                    tree.startEditingAtPath(newPath);
                }
            };
        }

        /**
         * Negative constraints are plain CGraph objects, not Rule objects like positive ones;
         * nature "nconstraint" routes them to the negative constraints root. Ids are checked
         * against negative constraints only.
         */
        private AbstractAction getNewNConstraintAction(final ICoguiProject pEnv, String name, final JTree tree, final TreePath selPath) {
            return new AbstractAction(name) {
                public void actionPerformed(ActionEvent event) {
                    CGraph new_graph = null;
                    String new_graph_id = "_neg_constraint1";

                    int i = 1;
                    while (pEnv.getKnowledgeBase().getNegativeConstraint(new_graph_id) != null)
                        new_graph_id = "_neg_constraint" + (++i);
                    String label = "neg_constraint_" + i; // temporary label
                    // append '*' until the label is unique
                    while (pEnv.getKnowledgeBase().searchGraphSetByLabel(label) != null)
                        label += "*";
                    TreePath path = null;
                    DefaultMutableTreeNode root;
                    if (userObject instanceof CgObject) {
                        CgObject cur_g = (CgObject)userObject;
                        path = selPath.getParentPath();
                        root = (DefaultMutableTreeNode)getParent();
                    } else {
                        path = selPath;
                        root = ProjectNode.this;
                    }
                    new_graph = new CGraph(new_graph_id, label, null);
                    new_graph.setSet(root.toString());
                    new_graph.setNature("nconstraint");

                    pEnv.getKnowledgeBase().addGraph(new_graph);

                    DefaultMutableTreeNode newChild = new ProjectNode(new_graph, false, true);
                    TreePath newPath = path.pathByAddingChild(newChild);
                    ((DefaultTreeModel)tree.getModel()).insertNodeInto(newChild, root, root.getChildCount());
                    tree.setSelectionPath(newPath);
                    pEnv.graphLabelUpdated(new_graph);
                    pEnv.dirtyGraphSet();
                    tree.startEditingAtPath(newPath);
                }
            };
        }

        /**
         * The menu text is always "New module", whatever name is passed. The vocabulary creates
         * the module itself; no knowledge-base set is involved, and the node is appended as the
         * last child of the modules root or of the selected module's parent.
         */
        private AbstractAction getNewModuleAction(final ICoguiProject pEnv, String name, final JTree tree, final TreePath selPath) {
            return new AbstractAction("New module", null) {
                public void actionPerformed(ActionEvent evt) {
                    // num is incremented inside the test, so after the loop it holds the first
                    // free number with the "def" argument; with "new_module1" taken the module is
                    // "new_module2".
                    int num = 0;
                    while (pEnv.getVocabulary().getModuleId("new_module" + (++num), "def") != null) ;
                    Module new_module = pEnv.getVocabulary().addModule("new_module" + num, "def");
                    TreePath path = null;
                    DefaultMutableTreeNode root;
                    if (userObject instanceof CgObject) {
                        path = selPath.getParentPath();
                        root = (DefaultMutableTreeNode)getParent();
                    } else {
                        path = selPath;
                        root = ProjectNode.this;
                    }
                    DefaultMutableTreeNode newChild = new ProjectNode(new_module, false, true);
                    TreePath newPath = path.pathByAddingChild(newChild);
                    ((DefaultTreeModel)tree.getModel()).insertNodeInto(newChild, root, root.getChildCount());
                    tree.setSelectionPath(newPath);
                    // Unlike the graph actions, graphLabelUpdated is not called for a new module.
                    pEnv.dirtyGraphSet();
                    tree.startEditingAtPath(newPath);

                }
            };
        }


        /**
         * Creates a script in the selected script folder. The id is probed as "__script" plus a
         * number through the project, the label is "script_" plus the same number, and the script
         * takes the folder name as its set before it is added to the knowledge base, in addition
         * to the project's addScript.
         */
        private AbstractAction getNewScriptAction(final ICoguiProject pEnv, String name, final JTree tree, final TreePath selPath) {
            return new AbstractAction("New script", null) {
                public void actionPerformed(ActionEvent evt) {
                    TreePath path = null;
                    DefaultMutableTreeNode root;
                    if (userObject instanceof CgObject) {
                        path = selPath.getParentPath();
                        root = (DefaultMutableTreeNode)getParent();
                    } else {
                        path = selPath;
                        root = ProjectNode.this;
                    }
                    int num = 0;
                    while (pEnv.getScript("__script" + (++num)) != null) ;
                    Script new_script = pEnv.addScript("__script" + num, "script_" + num, null);
                    new_script.setSet(root.toString());
                    pEnv.getKnowledgeBase().addScript(new_script);
                    DefaultMutableTreeNode newChild = new ProjectNode(new_script, false, true);
                    TreePath newPath = path.pathByAddingChild(newChild);
                    ((DefaultTreeModel)tree.getModel()).insertNodeInto(newChild, root, root.getChildCount());
                    tree.setSelectionPath(newPath);
                    pEnv.dirtyGraphSet();
                    tree.startEditingAtPath(newPath);

                }
            };
        }


        /**
         * Asks for a nesting type first; closing the dialog without a choice returns before any id
         * is chosen or object made. The chosen type becomes the pattern's pointer type, and the
         * rest follows the fact action with "_pattern" ids, "pattern_" labels and nature
         * "pattern".
         */
        private AbstractAction getNewPatternAction(final ICoguiProject pEnv, String name, final JTree tree, final TreePath selPath) {
            return new AbstractAction(name) {
                public void actionPerformed(ActionEvent event) {
                    ChooseTypeDialog2 dialog = new ChooseTypeDialog2(pEnv, Vocabulary.NESTING_TYPE, null);
                    CoguiUtils.centerDialog(dialog);
                    dialog.setVisible(true);
                    if (dialog.getSelectedType() == null) return;

                    CGraph new_graph = null;
                    String new_graph_id = "_pattern1";

                    int i = 1;
                    while (pEnv.getKnowledgeBase().getPatternGraph(new_graph_id) != null)
                        new_graph_id = "_pattern" + (++i);
                    String label = "pattern_" + i; // temporary label
                    // append '*' until the label is unique
                    while (pEnv.getKnowledgeBase().searchGraphSetByLabel(label) != null)
                        label += "*";
                    TreePath path = null;
                    DefaultMutableTreeNode root;
                    if (userObject instanceof CgObject) {
                        CgObject cur_g = (CgObject)userObject;
                        path = selPath.getParentPath();
                        root = (DefaultMutableTreeNode)getParent();
                    } else {
                        path = selPath;
                        root = ProjectNode.this;
                    }
                    new_graph = new CGraph(new_graph_id, label, null);
                    new_graph.setSet(root.toString());
                    new_graph.setNature("pattern");
                    new_graph.setPointerType(dialog.getSelectedType());

                    pEnv.getKnowledgeBase().addGraph(new_graph);

                    DefaultMutableTreeNode newChild = new ProjectNode(new_graph, false, true);
                    TreePath newPath = path.pathByAddingChild(newChild);
                    ((DefaultTreeModel)tree.getModel()).insertNodeInto(newChild, root, root.getChildCount());
                    tree.setSelectionPath(newPath);
                    pEnv.graphLabelUpdated(new_graph);
                    pEnv.dirtyGraphSet();
                    tree.startEditingAtPath(newPath);
                }
            };
        }


        /**
         * htype selects both the hierarchy the dialog lists and which kind of pointer vertex is
         * built. After a type is picked, the graph gets "_proto" ids and "proto_" labels like the
         * other graph actions, the type as its pointer type, and one vertex of that type set as
         * its pointer.
         */
        private AbstractAction getNewProtoAction(
            final ICoguiProject pEnv,
            String name,
            final JTree tree,
            final TreePath selPath,
            final int htype) {
            return new AbstractAction(name) {
                public void actionPerformed(ActionEvent event) {
                    ChooseTypeDialog2 dialog = new ChooseTypeDialog2(pEnv, htype, null);
                    CoguiUtils.centerDialog(dialog);
                    dialog.setVisible(true);
                    if (dialog.getSelectedType() == null) return;

                    CGraph new_graph = null;
                    String new_graph_id = "_proto1";

                    int i = 1;
                    while (pEnv.getKnowledgeBase().getPrototypicGraph(new_graph_id) != null)
                        new_graph_id = "_proto" + (++i);
                    String label = "proto_" + i; // temporary label
                    // append '*' until the label is unique
                    while (pEnv.getKnowledgeBase().searchGraphSetByLabel(label) != null)
                        label += "*";
                    TreePath path = null;
                    DefaultMutableTreeNode root;
                    if (userObject instanceof CgObject) {
                        CgObject cur_g = (CgObject)userObject;
                        path = selPath.getParentPath();
                        root = (DefaultMutableTreeNode)getParent();
                    } else {
                        path = selPath;
                        root = ProjectNode.this;
                    }
                    new_graph = new CGraph(new_graph_id, label, null);
                    new_graph.setSet(root.toString());
                    new_graph.setNature("prototypic");
                    new_graph.setPointerType(dialog.getSelectedType());

                    pEnv.getKnowledgeBase().addGraph(new_graph);
                    // htype 1: concept pointer, otherwise relation pointer
                    if (htype == Vocabulary.CONCEPT_TYPE) {
                        // The vertex id is "pointer" followed by the graph id, for example
                        // "pointer_proto1", and it sits at position (20, 20). The graph is already
                        // in the knowledge base by now; the vertex is added to that same object.
                        Concept concept = new Concept("pointer" + new_graph_id);
                        concept.setType(dialog.getSelectedType());
                        concept.setPosition(20, 20);
                        new_graph.addVertex(concept);
                        new_graph.setPointer(concept.getId());
                    } else {
                        // Every htype other than Vocabulary.CONCEPT_TYPE gets a relation vertex.
                        Relation relation = new Relation("pointer" + new_graph_id);
                        relation.setPosition(20, 20);
                        relation.setType(dialog.getSelectedType());
                        new_graph.addVertex(relation);
                        new_graph.setPointer(relation.getId());
                    }

                    DefaultMutableTreeNode newChild = new ProjectNode(new_graph, false, true);
                    TreePath newPath = path.pathByAddingChild(newChild);
                    ((DefaultTreeModel)tree.getModel()).insertNodeInto(newChild, root, root.getChildCount());
                    tree.setSelectionPath(newPath);
                    pEnv.graphLabelUpdated(new_graph);
                    pEnv.dirtyGraphSet();
                    tree.startEditingAtPath(newPath);
                }
            };
        }


        /**
         * Adds a folder labelled "new set" within the category of the selected node, appended
         * last, and opens it for editing. The folder exists only in the tree, with no
         * knowledge-base entry, and its name is not checked against existing folders; a later
         * rename passes the name to whatever objects it holds.
         */
        private AbstractAction getNewSetAction(String name, final JTree tree, final TreePath selPath) {
            return new AbstractAction(name) {
                public void actionPerformed(ActionEvent event) {
                    ProjectNode newChild = new ProjectNode("new set", true, true);
                    // get the graph node (selPath.getParentPath()) parent (getParent()) and returns a set (parent of a graph)
                    // Note: we can only create new sets of the same type
                    boolean isCGObject = userObject instanceof CgObject;
                    // A category root is recognised by having the model's root node as parent. For
                    // a leaf the category is its grandparent; for a set folder, its parent. Any
                    // other node returns without change.
                    boolean isRoot = !isCGObject && getParent() == ProjectModel.this.root;
                    boolean isFolder = !isRoot && userObject instanceof String;
                    TreePath newPath = null;

                    if (isCGObject) {
                        // Two levels up from a leaf is its category root, and the selection path
                        // is trimmed by the same two levels so the new path still matches the
                        // tree.
                        DefaultMutableTreeNode root = (ProjectNode)getParent().getParent();
                        ((ProjectModel)tree.getModel()).insertNodeInto(newChild, root, root.getChildCount());
                        newPath = selPath.getParentPath().getParentPath().pathByAddingChild(newChild);
                    }
                    else if (isRoot) {
                        // From a category root, the new folder becomes its last child.
                        DefaultMutableTreeNode root = ProjectNode.this;
                        ((ProjectModel)tree.getModel()).insertNodeInto(newChild, root, root.getChildCount());
                        newPath = selPath.pathByAddingChild(newChild);
                    }
                    else if (isFolder) {
                        // From a folder, the new folder goes beside it as the last child of the
                        // same category root.
                        DefaultMutableTreeNode root = (ProjectNode)getParent();
                        ((ProjectModel)tree.getModel()).insertNodeInto(newChild, root, root.getChildCount());
                        newPath = selPath.getParentPath().pathByAddingChild(newChild);
                    }
                    else
                        return;

                    tree.setSelectionPath(newPath);
                    tree.startEditingAtPath(newPath);
                }
            };
        }

        /**
         * Builds the context menu items for this node. Category roots offer only a new set, or a
         * new module for the modules root; vocabulary nodes offer type and individual views; every
         * other node is placed in its category and gets create, new-set, rename and delete items
         * worded for a set or a single object.
         */
        public JMenuItem[] getActions(final ICoguiProject pEnv, final JTree tree, final TreePath selPath) {
            Vector<JMenuItem> v = new Vector<JMenuItem>();
            // Category roots are matched by identity with the model's fields.
            if (this == fact_root) {
                v.add(new JMenuItem(this.getNewSetAction("New set of facts", tree, selPath)));
            }
            else if (this == query_root) {
                v.add(new JMenuItem(this.getNewSetAction("New set of queries", tree, selPath)));
            }
            else if (this == rule_root) {
                v.add(new JMenuItem(this.getNewSetAction("New set of rules", tree, selPath)));
            }
            else if (this == default_rule_root) {
                v.add(new JMenuItem(this.getNewSetAction("New set of default rules", tree, selPath)));
            }
            else if (this == pattern_root) {
                v.add(new JMenuItem(this.getNewSetAction("New set of patterns", tree, selPath)));
            }
            else if (this == proto_root) {
                v.add(new JMenuItem(this.getNewSetAction("New set of prototypics", tree, selPath)));
            }
            else if (this == nconstraint_root) {
                v.add(new JMenuItem(this.getNewSetAction("New set of negative constraints", tree, selPath)));
            }
            else if (this == pconstraint_root) {
                v.add(new JMenuItem(this.getNewSetAction("New set of positive constraints", tree, selPath)));
            }
            else if (this == script_root) {
                v.add(new JMenuItem(this.getNewSetAction("New set of scripts", tree, selPath)));
            }
            else if (this == module_root) {
                // The modules root has no folders, so it offers a new module instead of a new set.
                v.add(new JMenuItem(this.getNewModuleAction(pEnv, "New module", tree, selPath)));
            }
            else if (this == script_root) {
                v.add(new JMenuItem(this.getNewScriptAction(pEnv, "New script", tree, selPath)));
            }
            else if (this == voc_root) {
                // The vocabulary node gathers the items of its four child nodes, in concept,
                // relation, individuals, nesting order.
                v.add(new JMenuItem(new ShowTypesInTreeAction(pEnv, 1)));
                v.add(new JMenuItem(new EditHierarchyAction(pEnv, Vocabulary.CONCEPT_TYPE)));
                v.add(new JMenuItem(new ShowTypesInTreeAction(pEnv, 2)));
                v.add(new JMenuItem(new EditHierarchyAction(pEnv, Vocabulary.RELATION_TYPE)));
                v.add(new JMenuItem(new ShowIndividualsInTableAction(pEnv)));
                v.add(new JMenuItem(new ShowTypesInTreeAction(pEnv, 3)));
                v.add(new JMenuItem(new EditHierarchyAction(pEnv, Vocabulary.NESTING_TYPE)));

            }
            else if (this == ct_node) {
                // Each vocabulary child repeats its own share of the vocabulary node's items.
                v.add(new JMenuItem(new ShowTypesInTreeAction(pEnv, 1)));
                v.add(new JMenuItem(new EditHierarchyAction(pEnv, Vocabulary.CONCEPT_TYPE)));
            }
            else if (this == indiv_node) {
                v.add(new JMenuItem(new ShowIndividualsInTableAction(pEnv)));
            }
            else if (this == rt_node) {
                v.add(new JMenuItem(new ShowTypesInTreeAction(pEnv, 2)));
                v.add(new JMenuItem(new EditHierarchyAction(pEnv, Vocabulary.RELATION_TYPE)));
            }
            else if (this == nt_node) {
                v.add(new JMenuItem(new ShowTypesInTreeAction(pEnv, 3)));
                v.add(new JMenuItem(new EditHierarchyAction(pEnv, Vocabulary.NESTING_TYPE)));
            }
            else {
                // A node with no parent, such as one already removed from the tree, gets an empty
                // menu.
                if (this.getParent() != null) {
                    TreeNode parent = this.getParent();
                    boolean isSet = false;
                    // A node counts as a set when its user object is not a CgObject, or when it
                    // sits straight under the modules or scripts root; then parent already is the
                    // category. Otherwise it is a leaf inside a folder and the grandparent is the
                    // category. Modules, having no folders, count as sets here, but the module
                    // branch does not read isSet.
                    if (parent == ProjectModel.this.module_root || parent == ProjectModel.this.script_root ||
                        !(userObject instanceof CgObject)
                        ) {
                        // the node is a set
                        isSet = true;
                    }
                    else
                        parent = parent.getParent();
                    // Renaming only starts the tree's in-place editor on the selected path and
                    // calls dirtyGraphSet at once, before any new name is entered.
                    AbstractAction renAction = new AbstractAction("Rename", IconFactory.getImageIcon("rename.png")) {
                        public void actionPerformed(ActionEvent evt) {
                            tree.startEditingAtPath(selPath);
                            pEnv.dirtyGraphSet();
                        }
                    };
                    // At most one of the following branches matches, since parent is a single
                    // node; each adds create, new-set, rename and delete items in that order.
                    if (parent == ProjectModel.this.fact_root) {
                        v.add(new JMenuItem(this.getNewGraphAction(pEnv, "New fact", tree, selPath)));
                        v.add(new JMenuItem(this.getNewSetAction("New set of facts", tree, selPath)));
                        if (isSet) {
                            // "Name" is the key Swing's Action.NAME uses for the menu text, so
                            // this retitles the rename item for a set.
                            renAction.putValue("Name", "Rename set of facts");
                        }
                        v.add(new JMenuItem(renAction));
                        v.add(new JMenuItem(this.getDeleteAction(pEnv, (isSet ? "Delete set of facts" : "Delete fact"), tree, selPath)));
                    }
                    if (parent == ProjectModel.this.query_root) {
                        v.add(new JMenuItem(this.getNewQueryAction(pEnv, "New query", tree, selPath)));
                        v.add(new JMenuItem(this.getNewSetAction("New set of queries", tree, selPath)));
                        if (isSet) {
                            renAction.putValue("Name", "Rename set of queries");
                        }
                        v.add(new JMenuItem(renAction));
                        v.add(new JMenuItem(this.getDeleteAction(pEnv, (isSet ? "Delete set of queries" : "Delete query"), tree, selPath)));
                    }
                    if (parent == ProjectModel.this.pattern_root) {
                        v.add(new JMenuItem(this.getNewPatternAction(pEnv, "New pattern", tree, selPath)));
                        v.add(new JMenuItem(this.getNewSetAction("New set of patterns", tree, selPath)));
                        if (isSet) {
                            renAction.putValue("Name", "Rename set of patterns");
                        }
                        v.add(new JMenuItem(renAction));
                        v.add(new JMenuItem(this.getDeleteAction(pEnv, (isSet ? "Delete set of patterns" : "Delete pattern"), tree, selPath)));
                    }
                    if (parent == ProjectModel.this.proto_root) {
                        // Prototypics get two create items, one per pointer kind, passing the
                        // concept or relation hierarchy to getNewProtoAction.
                        v.add(new JMenuItem(this.getNewProtoAction(pEnv, "New prototypic for concept", tree, selPath, Vocabulary.CONCEPT_TYPE)));
                        v.add(new JMenuItem(this.getNewProtoAction(pEnv, "New prototypic for relation", tree, selPath, Vocabulary.RELATION_TYPE)));
                        v.add(new JMenuItem(this.getNewSetAction("New set of prototypics", tree, selPath)));
                        if (isSet) {
                            renAction.putValue("Name", "Rename set of prototypics");
                        }
                        v.add(new JMenuItem(renAction));
                        v.add(new JMenuItem(this.getDeleteAction(pEnv, (isSet ? "Delete set of prototypics" : "Delete prototypic"), tree, selPath)));
                    }
                    if (parent == ProjectModel.this.nconstraint_root) {
                        v.add(new JMenuItem(this.getNewNConstraintAction(pEnv, "New negative constraint", tree, selPath)));
                        v.add(new JMenuItem(this.getNewSetAction("New set of negative constraints", tree, selPath)));
                        if (isSet) {
                            renAction.putValue("Name", "Rename set of negative constraints");
                        }
                        v.add(new JMenuItem(renAction));
                        v.add(new JMenuItem(this.getDeleteAction(pEnv, (isSet ? "Delete set of negative constraints" : "Delete negative constraint"), tree, selPath)));
                    }
                    if (parent == ProjectModel.this.pconstraint_root) {
                        v.add(new JMenuItem(this.getNewPConstraintAction(pEnv, "New positive constraint", tree, selPath)));
                        v.add(new JMenuItem(this.getNewSetAction("New set of positive constraints", tree, selPath)));
                        if (isSet) {
                            renAction.putValue("Name", "Rename set of positive constraints");
                        }
                        v.add(new JMenuItem(renAction));
                        v.add(new JMenuItem(this.getDeleteAction(pEnv, (isSet ? "Delete set of positive constraints" : "Delete positive constraint"), tree, selPath)));
                    }
                    if (parent == ProjectModel.this.script_root) {
                        v.add(new JMenuItem(this.getNewScriptAction(pEnv, "New script", tree, selPath)));
                        v.add(new JMenuItem(this.getNewSetAction("New set of scripts", tree, selPath)));
                        if (isSet) {
                            renAction.putValue("Name", "Rename set of script");
                        }
                        v.add(new JMenuItem(renAction));
                        v.add(new JMenuItem(this.getDeleteAction(pEnv, (isSet ? "Delete set of scripts" : "Delete script"), tree, selPath)));
                    }
                    if (parent == ProjectModel.this.module_root) {
                        // Modules get no new-set item and use the module delete action, which
                        // removes from the vocabulary rather than the knowledge base.
                        v.add(new JMenuItem(this.getNewModuleAction(pEnv, "New module", tree, selPath)));
                        v.add(new JMenuItem(renAction));
                        v.add(new JMenuItem(this.getDeleteModuleAction(pEnv, "Delete module", tree, selPath)));
                    }
                    if (parent == ProjectModel.this.rule_root) {
                        v.add(new JMenuItem(this.getNewRuleAction(pEnv, "New rule", tree, selPath)));
                        v.add(new JMenuItem(this.getNewSetAction("New set of rules", tree, selPath)));
                        if (isSet) {
                            renAction.putValue("Name", "Rename set of rules");
                        }
                        v.add(new JMenuItem(renAction));
                        v.add(new JMenuItem(this.getDeleteAction(pEnv, (isSet ? "Delete set of rules" : "Delete rule"), tree, selPath)));
                    }
                    if (parent == ProjectModel.this.default_rule_root) {
                        v.add(new JMenuItem(this.getNewDefaultRuleAction(pEnv, "New default rule", tree, selPath)));
                        v.add(new JMenuItem(this.getNewSetAction("New set of default rules", tree, selPath)));
                        if (isSet) {
                            renAction.putValue("Name", "Rename set of default rules");
                        }
                        v.add(new JMenuItem(renAction));
                        v.add(new JMenuItem(this.getDeleteAction(pEnv, (isSet ? "Delete set of default rules" : "Delete default rule"), tree, selPath)));
                    }
                }
            }
            return v.toArray(new JMenuItem[v.size()]);
        }


        /**
         * A fixed icon given at construction wins, which covers the category roots; then one is
         * chosen by the kind of CgObject; set folders and other objects get null.
         */
        public Icon getIcon() {
            if (icon != null)
                return icon;
            if (userObject instanceof CgObject) {
                if (userObject instanceof Vocabulary)
                    return IconFactory.getVocabularyIcon();
                if (userObject instanceof Module)
                    return IconFactory.getModuleIcon(false);
                if (userObject instanceof Script)
                    return IconFactory.getScriptIcon(false);
                // Rules are tested before plain graphs: nature "pconstraint", in any case, gives
                // the positive constraint icon, and every other rule, default rules included, gets
                // the rule icon.
                if (userObject instanceof Rule) {
                    String rule_type = ((CGraph)userObject).getNature();
                    if (rule_type.equalsIgnoreCase("pconstraint"))
                        return IconFactory.getPConstraintIcon(false);
                    return IconFactory.getRuleIcon(false);
                }
                if (userObject instanceof CGraph) {
                    String graph_type = ((CGraph)userObject).getNature();
                    // A graph with no nature is shown as a fact, matching where insertInModel
                    // files it.
                    if (graph_type == null)
                        graph_type = "fact";
                    if (graph_type.equalsIgnoreCase("pattern"))
                        return IconFactory.getPatternIcon(false);
                    else if (graph_type.equalsIgnoreCase("prototypic"))
                        return IconFactory.getProtoIcon(false);
                    else if (graph_type.equalsIgnoreCase("query"))
                        return IconFactory.getQueryIcon(false);
                    else if (graph_type.equalsIgnoreCase("nconstraint"))
                        return IconFactory.getNConstraintIcon(false);
                    else
                        return IconFactory.getFactIcon(false);
                }
            }
            return null;
        }
    }


}
