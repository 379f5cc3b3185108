/*
 * Shows the application of rules to a fact graph in a NetBeans window, through a
 * RuleApplicationViewer with two toolbars. The window's lookup joins the project's lookup with a
 * dynamic InstanceContent that always holds a navigator hint. componentOpened loads the rule
 * applyer and script context into the viewer and turns on editing only for graphs below a size
 * limit taken from the preferences. It then publishes the edited object and the viewer in that
 * content, and componentClosed removes them again, so opening and closing must alternate.
 */
package fr.prineno.graphik.cogui.prj.edit.result;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.solver.IRuleApplyer;
import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.RuleApplicationViewer;
import fr.prineno.graphik.cogui.prj.edit.jgraph.util.ScriptContext;
import fr.prineno.graphik.cogui.prj.navigator.JGraphEditorNavigatorLookupHint;
import fr.prineno.graphik.cogui.prj.util.Preferences;

import java.awt.BorderLayout;
import java.util.Properties;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.ProxyLookup;
import org.openide.windows.TopComponent;

/**
 * Top component which displays the application of rules on a fact graph.
 */
@TopComponent.Description(
        preferredID = "RuleApplyerTopComponent",
        iconBase = "fr/prineno/graphik/cogui/prj/icons/blocks.png",
        persistenceType = TopComponent.PERSISTENCE_NEVER
)
public final class RuleApplyerTopComponent extends TopComponent {

    private InstanceContent ic = new InstanceContent();
    
    // associated project
    private CoguiProject prj;
    
    // fact graph whose name is displayed in the window title
    private CGraph fact;
    
    // visualizer
    private RuleApplicationViewer ruleViewer;

    // rule applyer
    private IRuleApplyer ruleApplyer;

    // script context to plug on
    private ScriptContext scriptContext;

    /**
     * The dynamic part of the lookup: it holds the navigator hint for the window's whole life, and
     * the viewer and its edited object only while the window is open.
     */
    private final InstanceContent content = new InstanceContent();


    public RuleApplyerTopComponent() {
        this(null, null, null, null);
    }

    
    /**
     * Needs non-null fact and prj, because the fact's name and the project's lookup are read here.
     */
    public RuleApplyerTopComponent(CoguiProject prj, CGraph fact, IRuleApplyer ruleApplyer, ScriptContext scriptContext) {
        
        this.fact = fact;
        this.prj = prj;
        
        this.scriptContext = scriptContext;
        
        this.ruleApplyer = ruleApplyer;
        
        initComponents();
        
        setName(fact.getName()+ ": apply rules");
        setHtmlDisplayName("<html><b>"+fact.getName()+ "</b>: <i>apply rules</i></html>");
        setToolTipText("Visualize rules applications");

        // Replaces the GroupLayout from initComponents before the viewer panel is added with a
        // BorderLayout constraint.
        this.setLayout(new BorderLayout());

        ruleViewer = new RuleApplicationViewer(prj);

        // viewer panel, with its toolbars
        JPanel viewer = new JPanel(new BorderLayout());
        
        JToolBar toolbar = ruleViewer.createToolBar();
        JToolBar toolbar2 = ruleViewer.createSecondToolBar();

        viewer.add(toolbar, BorderLayout.NORTH);
        viewer.add(toolbar2, BorderLayout.SOUTH);

        JScrollPane scroll = new JScrollPane(ruleViewer.getComponent());
        viewer.add(scroll, BorderLayout.CENTER);
        
        // we add viewer to edit the general rule application graph
        this.add(viewer, BorderLayout.CENTER);
        // lookup joins the project lookup with the navigator hint and edited content
        content.add(new JGraphEditorNavigatorLookupHint());
        // Because the lookup is backed by the InstanceContent, later adds and removes on content
        // are seen by anyone watching this window's lookup.
        AbstractLookup abstrLookup = new AbstractLookup(content);
        ProxyLookup jointLookup = new ProxyLookup(
                new Lookup[]{prj.getLookup(), abstrLookup}
        );
        associateLookup(jointLookup);        
        
    }

    /**
     * Initializes the form with an empty default layout.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );
    }

    @Override
    public void componentOpened() {
        
        ruleViewer.clear();
        ruleViewer.setRuleApplyer(ruleApplyer, scriptContext);
        
        // The comparison is strict: with a limit of 500, a graph of 499 vertices is opened for
        // editing and one of 500 is not.
        if (ruleApplyer.getGraph().getVertexCount() < Preferences.getPreferredWholeGraphEditionLimit()) {
            ruleViewer.edit();
        }

        // Publishes the edited object and the viewer so that lookup listeners, such as the
        // navigator, can find them while the window is open.
        content.add(ruleViewer.getEditedObject());
        content.add(ruleViewer);

    }

    @Override
    public void componentClosed() {
        
        // Removes the same two entries added in componentOpened. This relies on getEditedObject
        // still returning the object that was added then.
        content.remove(ruleViewer);
        content.remove(ruleViewer.getEditedObject());
    }

    /**
     * Stores only a version marker, and readProperties reads it back.
     */
    void writeProperties(java.util.Properties p) {
        p.setProperty("version", "1.0");
    }

    void readProperties(java.util.Properties p) {
        String version = p.getProperty("version");
    }
    
    
}
