/*
 * Window that holds one FactoryPanel2 tab per project and creates a tab the first time a project
 * appears in the global selection. componentOpened must run before resultChanged can act, because
 * it creates the panel map and subscribes to the selection. componentClosed only unsubscribes and
 * keeps the tabs and the map. closeProject removes a project's tab.
 */
package fr.prineno.graphik.cogui.prj.dlgp.factory;

import fr.prineno.graphik.cogui.prj.CoguiProject;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.GroupLayout;
import javax.swing.JTabbedPane;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.Utilities;
import org.openide.windows.TopComponent;

/**
 * Top component which displays the Factory panel.
 */
@TopComponent.Description(preferredID = "FactoryTopComponent", iconBase = "fr/prineno/graphik/cogui/prj/icons/datalog_plus.png", persistenceType = TopComponent.PERSISTENCE_NEVER)
public final class FactoryTopComponent extends TopComponent implements LookupListener{

    private JTabbedPane tabbedPane;
    /**
     * Panels keyed by project; null until the window first opens.
     */
    private HashMap<CoguiProject, FactoryPanel2> panels;
    private Lookup.Result<CoguiProject> result = null;
    
    public FactoryTopComponent() {

        initComponents();
        setName(Bundle.CTL_FactoryTopComponent());
        setToolTipText(Bundle.HINT_FactoryTopComponent());
        setLayout(new java.awt.BorderLayout());
        this.tabbedPane = new JTabbedPane();
        add(tabbedPane, BorderLayout.CENTER);

    }

    @Override
    public void componentOpened() {
        // The map is created the first time the window opens and kept afterwards, like the tabs.
        if (this.panels == null) {
            this.panels = new HashMap<>();
        }
        result = Utilities.actionsGlobalContext().lookupResult(CoguiProject.class);
        result.addLookupListener(this);
    } 

    @Override
    public void componentClosed() {
      result.removeLookupListener(this);
    }
    

    public void resultChanged(LookupEvent lookupEvent) {
         Collection<? extends CoguiProject> allCoguiProjects = result.allInstances();
         if( panels!=null && ! allCoguiProjects.isEmpty() ) {
             // Only the first selected project is considered. A project that already has a panel
             // is ignored, so selecting it again does not switch tabs.
             CoguiProject prj = (CoguiProject) allCoguiProjects.iterator().next();
             FactoryPanel2 panel = panels.get(prj);
             if( panel == null) {
                 panel = new FactoryPanel2(prj);
                 panels.put(prj, panel);
                 tabbedPane.addTab(prj.getProjectDirectory().getName(), null , 
                         panel, prj.getProjectDirectory().getPath());
                 tabbedPane.setSelectedComponent(panel);
                 // The new tab's title takes the color of the project's vocabulary.
                 tabbedPane.setForegroundAt(tabbedPane.getSelectedIndex(), 
                         prj.getVocModel().getColor());
             }
         }
    }
    
    void writeProperties(java.util.Properties p) {
        p.setProperty("version", "1.0");
    }
    
    void readProperties(java.util.Properties p) {
        p.getProperty("version");
    }

    public void closeProject(CoguiProject prj) {
        // Removing the entry from the map means a later selection of that project builds a fresh
        // panel.
        FactoryPanel2 p =  panels.remove(prj);
        tabbedPane.remove(p);
    }

    private void initComponents() {

        // Lays out an empty 400 by 300 area; the constructor replaces this layout with a
        // BorderLayout right after the call.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 400, Short.MAX_VALUE)
                );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 300, Short.MAX_VALUE));
    }

}
