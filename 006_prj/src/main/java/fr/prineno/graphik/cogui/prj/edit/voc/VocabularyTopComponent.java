/*
 * Shows a project's vocabulary in tabs, with one panel each for concept types, relation types and
 * individuals, all built on the same VocModel. A private ExplorerManager holds three leaf nodes
 * that carry the panels' lookups, and a tab listener keeps its selection on the node of the
 * visible tab, so this component's lookup exposes the active panel's content. While open, it
 * listens to the model; the listed change events call notifyModified, which puts a registered Save
 * into the lookup's InstanceContent. Saving writes the vocabulary as a cogui XML document to the
 * model's file, and the Save is withdrawn only when that write succeeds.
 */
package fr.prineno.graphik.cogui.prj.edit.voc;

import fr.prineno.graphik.cogcore.core.io.CogxmlWriter;
import fr.prineno.graphik.cogui.prj.edit.voc.ct.CTTreePanel;
import fr.prineno.graphik.cogui.prj.edit.voc.indiv.IndividualListPanel;
import fr.prineno.graphik.cogui.prj.edit.voc.rt.RTTreePanel;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.netbeans.api.project.ProjectInformation;
import org.netbeans.spi.actions.AbstractSavable;
import org.openide.explorer.ExplorerManager;
import org.openide.explorer.ExplorerUtils;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.SaveAsCapable;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.ChildFactory;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;
import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Top component showing the vocabulary: concept types, relation types and
 * individuals.
 */
@TopComponent.Description(
    preferredID = "VocabularyTopComponent",
    iconBase = "fr/prineno/graphik/cogui/prj/icons/concept_type.png",
    persistenceType = TopComponent.PERSISTENCE_NEVER
)

public final class VocabularyTopComponent extends TopComponent implements ExplorerManager.Provider, PropertyChangeListener {

    /**
     * Dynamic part of this component's lookup. notifyModified adds a Save here, and a successful
     * handleSave removes it.
     */
    private final InstanceContent content = new InstanceContent();
    /**
     * The constructor fixes the tab order: 0 is concept types, 1 is relation types, 2 is
     * individuals. The change listener and the select methods depend on this order.
     */
    private JTabbedPane tabbedPane;

    private CTTreePanel ctPanel;
    private RTTreePanel rtPanel;
    private IndividualListPanel iPanel;

    /**
     * Leaf nodes, one per tab, each carrying its panel's lookup; they are the only children of the
     * explorer manager's root.
     */
    private Node ctNode;
    private Node rtNode;
    private Node iNode;

    protected VocModel vmodel;

    /**
     * Joined into this component's lookup through ExplorerUtils at the end of the constructor, so
     * the lookup also offers the selected node's lookup and this component's action map.
     */
    private final transient ExplorerManager explorerManager = new ExplorerManager();

    /**
     * Set by saveTopComponent(File) when writing throws; Save.handleSave reads it to decide
     * whether to stay registered.
     */
    private boolean saveFailed;

    public VocabularyTopComponent() {
        this(null, Lookup.EMPTY);
    }

    /**
     * The model must be non-null: its project directory is read here for the tooltip, and
     * listeners are added to it when the component opens.
     */
    public VocabularyTopComponent(VocModel vmodel, Lookup lkp) {

        this.vmodel = vmodel;
        initComponents();
        ProjectInformation info = lkp.lookup(ProjectInformation.class);
        // Without a ProjectInformation in the given lookup, the name stays unset; the Save display
        // name and the HTML display name are built from it.
        if (info != null)
            setName("Voc: " + info.getDisplayName());

        FileObject dir = vmodel.getProject().getProjectDirectory();
        this.setToolTipText("Location: " + dir.getPath());

        // Asks the window system not to allow this component to be closed.
        putClientProperty("netbeans.winsys.tc.closing_disabled", Boolean.TRUE);

        // Replaces the GroupLayout installed by initComponents, so the tabbed pane can fill the
        // centre.
        setLayout(new BorderLayout());

        // TABBED PANE
        tabbedPane = new JTabbedPane();
        this.add(tabbedPane, BorderLayout.CENTER);

        ctPanel = new CTTreePanel(vmodel);
        ImageIcon img = ImageUtilities.loadImageIcon(
                "fr/prineno/graphik/cogui/prj/icons/concept.png", true);
        tabbedPane.addTab(CoguiUtilities.getHtmlDisplay(vmodel, "Concept types"), img, ctPanel,
                "Concept types hierarchy");

        rtPanel = new RTTreePanel(vmodel);
        ImageIcon img2 = ImageUtilities.loadImageIcon(
                "fr/prineno/graphik/cogui/prj/icons/relation.png", true);
        tabbedPane.addTab(CoguiUtilities.getHtmlDisplay(vmodel, "Relation types"), img2, rtPanel,
                "Relation types hierarchy");

        iPanel = new IndividualListPanel(vmodel);
        ImageIcon img3 = ImageUtilities.loadImageIcon(
                "fr/prineno/graphik/cogui/prj/icons/users.png", true);
        tabbedPane.addTab(CoguiUtilities.getHtmlDisplay(vmodel, "Individuals"), img3, iPanel,
                "Individual list");

        // SELECTION BETWEEN TABS

        ctNode = new AbstractNode(Children.LEAF, ctPanel.getLookup());
        rtNode = new AbstractNode(Children.LEAF, rtPanel.getLookup());
        iNode = new AbstractNode(Children.LEAF, iPanel.getLookup());

        // The three fixed keys map one to one onto the tab nodes, in tab order, and an unknown key
        // yields no node. Returning true tells the factory the key list is complete.
        ChildFactory factory = new ChildFactory() {
            @Override
            protected boolean createKeys(List toPopulate) {
                toPopulate.add("CT");
                toPopulate.add("RT");
                toPopulate.add("INDIV");
                return true;
            }

            @Override
            protected Node createNodeForKey(Object key) {
                switch ((String) key) {
                case "CT":
                    return ctNode;
                case "RT":
                    return rtNode;
                case "INDIV":
                    return iNode;
                default:
                    return null;
                }
            }
        };

        // Passing false builds the children synchronously, so the nodes exist before the initial
        // selection below.
        Children children = Children.create(factory, false);
        AbstractNode rootNode = new AbstractNode(children);
        explorerManager.setRootContext(rootNode);

        try {
            // Matches the initially selected tab, index 0, which holds the concept-type tree.
            explorerManager.setSelectedNodes(new Node[] { ctNode });
        } catch (PropertyVetoException ex) {
            Exceptions.printStackTrace(ex);
        }

        // Keeps the explorer selection on the node of the visible tab. An index outside 0 to 2
        // leaves the selection unchanged.
        tabbedPane.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                try {
                    switch (tabbedPane.getSelectedIndex()) {
                    case 0:
                        explorerManager.setSelectedNodes(new Node[] { ctNode });
                        break;
                    case 1:
                        explorerManager.setSelectedNodes(new Node[] { rtNode });
                        break;
                    case 2:
                        explorerManager.setSelectedNodes(new Node[] { iNode });
                        break;
                    }
                } catch (PropertyVetoException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        });

        // In the proxy, the content lookup comes first, followed by the project lookup, the model
        // and the explorer lookup. notifyModified finds an existing Save through this lookup.
        AbstractLookup abstrLookup = new AbstractLookup(content);

        // associate the projects's information (display name...)
        // from the project object to this topcomponent
        ProxyLookup jointLookup = new ProxyLookup(abstrLookup, lkp,
                Lookups.fixed(vmodel), 
                ExplorerUtils.createLookup(explorerManager, getActionMap()));
        associateLookup(jointLookup);
    }
    
    /**
     * Wraps the current name with the same CoguiUtilities helper that builds the tab titles.
     */
    public String getHtmlDisplayName() {
        return CoguiUtilities.getHtmlDisplay(this.vmodel, this.getName());
    }
    
    private void initComponents() {
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(
                javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 400,
                Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(
                javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 300,
                Short.MAX_VALUE));
    }

    @Override
    public void open() {
        // Docks into the commonpalette mode only when the component has no mode yet. When it
        // already has one, it is opened in that mode.
        Mode mode = WindowManager.getDefault().findMode(this);
        if (null == mode) {
            mode = WindowManager.getDefault().findMode("commonpalette"); // NOI18N
            if (null != mode) {
                mode.dockInto(this);
            }
        }
        super.open();
    }

    /**
     * Adds this component and the three panels as model listeners. componentClosed removes the
     * same four listeners, so the two methods must be kept in step.
     */
    @Override
    public void componentOpened() {
        vmodel.addPropertyChangeListener(this);
        vmodel.addPropertyChangeListener(ctPanel);
        vmodel.addPropertyChangeListener(rtPanel);
        vmodel.addPropertyChangeListener(iPanel);
    }

    @Override
    public void componentClosed() {
        vmodel.removePropertyChangeListener(this);
        vmodel.removePropertyChangeListener(ctPanel);
        vmodel.removePropertyChangeListener(rtPanel);
        vmodel.removePropertyChangeListener(iPanel);
    }

    @Override
    public boolean canClose() {

        return super.canClose();
    }

    void writeProperties(Properties p) {
        p.setProperty("version", "1.0");
    }

    void readProperties(Properties p) {
        String version = p.getProperty("version");
    }

    /**
     * 
     * @return the ExplorerManager of the CTPanel
     */
    public ExplorerManager getCTExplorerManager() {
        // The panels own these managers, and each differs from the one returned by
        // getExplorerManager.
        return ctPanel.getExplorerManager();
    }

    /**
     * 
     * @return the ExplorerManager of the rtPanel
     */
    public ExplorerManager getRTExplorerManager() {
        return rtPanel.getExplorerManager();
    }

    /**
     * 
     * @return the ExplorerManager of the iPanel
     */
    public ExplorerManager getIndivExplorerManager() {
        return iPanel.getExplorerManager();
    }

    /**
     * To be called by actions in order to select the tab with the CT tree
     * displayed.
     */
    public void selectCTTree() {
        // Index 0 is the concept tab; the change listener then moves the explorer selection to
        // ctNode.
        tabbedPane.setSelectedIndex(0);
    }

    /**
     * To be called by actions in order to select the tab with the individual
     * list.
     */
    public void selectIndividuals() {
        tabbedPane.setSelectedIndex(2);
    }

    /**
     * To be called by actions in order to select the tab with the RT tree
     * displayed.
     */
    public void selectRTTree() {
        tabbedPane.setSelectedIndex(1);
    }

    /**
     * Explorer manager whose selected node follows the selected tab
     * (concept types, relation types, individuals).
     */
    @Override
    public ExplorerManager getExplorerManager() {

        return explorerManager;
    }

    /**
     * Builds the target path by joining the folder path and the name with a slash, then writes the
     * vocabulary there with the same serialiser; the model's own file is not written.
     */
    private class SaveAs implements SaveAsCapable {

        VocabularyTopComponent vocTC;

        public SaveAs(VocabularyTopComponent vTopComponent) {
            vocTC = vTopComponent;
        }

        @Override
        public void saveAs(FileObject folder, String name) throws IOException {

            String path = folder.getPath();
            path = path + "/" + name;

            vocTC.saveTopComponent(new File(path));
        }

    }
    
    public void saveTopComponent() {
        // Writes to the file behind the model's FileObject, as converted by FileUtil.toFile.
        saveTopComponent(FileUtil.toFile(this.vmodel.getFileObject()));
    }

    private void saveTopComponent(File f) {
        // The document has a cogui root, then one namespace element per prefix with prefix and
        // name attributes, then the support element that holds the vocabulary.
        Document doc = CogxmlWriter.createDomDocument();
        Element rootGraph = doc.createElement("cogui");
        doc.appendChild(rootGraph);

        // write the namespaces
        Iterator<String> itNS = this.vmodel.iteratorNSPrefix();
        while (itNS.hasNext()) {
            String prefix = itNS.next();
            Element nsElement = doc.createElement("namespace");
            rootGraph.appendChild(nsElement);
            nsElement.setAttribute("prefix", prefix);
            nsElement.setAttribute("name", this.vmodel.getNS(prefix));
        }
        Element vocElem = CogxmlWriter.createSupportElement(doc, "support",
                this.vmodel.getVoc(), false, this.vmodel.getLanguage(), true,
                true, this.vmodel.getPrefixMapping());
        rootGraph.appendChild(vocElem);
        // Reset before each write, so an earlier failure does not keep the Save registered after a
        // later success.
        saveFailed = false;
        try {
            // The file is written as UTF-8, and the encoding name passed to the XML writer matches
            // it.
            CogxmlWriter.writeDocument(doc, new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8), "utf-8", true);
        } catch (Exception ex) {
            // A write failure is logged and recorded for the save handler.
            saveFailed = true;
            Exceptions.printStackTrace(ex);
        }

    }

    /**
     * To be called when the document is modified
     */
    public void notifyModified() {
        // Searches the full lookup, which includes content. Together with Save.equals, which
        // compares only the owning component, this check keeps at most one pending Save per
        // component.
        Save saveObj = (getLookup().lookup(Save.class));
        // add a save object only if not already in list.
        if (saveObj == null) {
            // The Save constructor registers the object with the savable registry, so adding it
            // marks this component as modified.
            content.add(new Save(this, content));
        }
    }

    /**
     * Savable registered while the vocabulary has unsaved changes.
     */
    public class Save extends AbstractSavable {
        private final VocabularyTopComponent vocTC;

        private final InstanceContent ic;

        public Save(VocabularyTopComponent topComponent,
                InstanceContent instanceContent) {
            vocTC = topComponent;
            ic = instanceContent;
            // Each registration must be matched by an unregister call, which handleSave makes once
            // the write succeeds.
            register();
        }

        @Override
        protected String findDisplayName() {
            return "File " + vocTC.getName();
        }

        // exposes the protected unregister()
        public void unregisterPublic() {
            unregister();
        }

        @Override
        protected void handleSave() {
            vocTC.saveTopComponent();
            // After a failed write, the Save stays in the content and stays registered, so the
            // component still counts as unsaved and a later save can retry.
            if (vocTC.saveFailed) {
                return;
            }
            // Removing it from the content lets the next notifyModified add a fresh Save.
            ic.remove(this);
            // invoke AbstractSavable#unregister() to
            // deregister itself from SavableRegistry:
            unregister();
        }

        @Override
        public boolean equals(Object other) {
            // Two Saves are equal when they belong to the same component, and hashCode uses the
            // same key, so the registry treats them as one.
            if (other instanceof Save) {
                return ((Save) other).vocTC.equals(vocTC);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return vocTC.hashCode();
        }

    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Each listed model or graph event name marks the vocabulary as modified, and any other
        // name is ignored. The panels receive the same events through their own listener
        // registrations.
        switch (evt.getPropertyName()) {
        case "SIGNATURE":
        case "ADD_CT":
        case "REMOVE_CT":
        case "REMOVE_CT_EDGE":
        case "ADD_CT_EDGE":
        case "RENAME_CT":
        case "MOVE_CT":
        case "ADD_RT":
        case "REMOVE_RT":
        case "REMOVE_RT_EDGE":
        case "ADD_RT_EDGE":
        case "RENAME_RT":
        case "MOVE_RT":
        case "UPD_CT_ID":
        case "UPD_RT_ID":
        case "ADD_INDIV":
        case "RENAME_INDIV":
        case "UPD_INDIV_TYPE":
        case "UPD_CT_COLOR":
        case "UPD_CT_NAMESPACE":
        case "UPD_RT_COLOR":
        case "UPD_RT_NAMESPACE":
        case "MOVE_VERTEX":
        case "UPD_TYPE_CONCEPT":
        case "UPD_INDIV_CONCEPT":
        case "UPD_VAR_CONCEPT":
        case "UPD_TYPE_RELATION":
        case "UPD_INDIV_RELATION":
        case "UPD_VAR_RELATION":
        case "ADD_RELATION":
        case "ADD_CONCEPT":
        case "ADD_CR_EDGE":
        case "ADD_COREF_EDGE":
        case "REMOVE_RELATION":
        case "REMOVE_CONCEPT":
        case "REMOVE_CR_EDGE":
        case "REMOVE_COREF_EDGE":
        case "UPD_CR_EDGE":
        case "CHANGEPATH_GRAPH":
        case "ADD_GRAPH":
        case "ADD_FOLDER":
        case "ADD_FACT":
        case "ADD_QUERY":
        case "ADD_RULE":
        case "DELETE_FOLDER":
        case "RENAME_FOLDER":
        case "DELETE_GRAPH":
            notifyModified();
            break;
        }
    }

}
