/*
 * Window that lists error messages as rows of an OutlineView. addMessage wraps the arguments in an
 * ErrorMessage and appends it to the child factory's list. refresh then rebuilds the rows, whose
 * nodes are created asynchronously, so getMessageCount reads the list rather than the nodes. The
 * window's lookup combines the component itself with the explorer manager's selection and action
 * map.
 */
package fr.prineno.graphik.cogui.prj.debug;

import fr.prineno.graphik.cogui.prj.ICoguiProject;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.GroupLayout;

import org.netbeans.swing.outline.Outline;
import org.openide.explorer.ExplorerManager;
import org.openide.explorer.ExplorerUtils;
import org.openide.explorer.view.OutlineView;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.ChildFactory;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;
import org.openide.windows.TopComponent;

@TopComponent.Description(preferredID = "ErrorTopComponent",
        iconBase = "fr/prineno/graphik/cogui/prj/icons/error.png",
        persistenceType = TopComponent.PERSISTENCE_NEVER)
public final class ErrorTopComponent extends TopComponent  implements ExplorerManager.Provider {

    /**
     * Marked transient because the manager holds live nodes that are not meant to be serialized
     * with the window.
     */
    private final transient ExplorerManager explorerManager = new ExplorerManager();
    private ErrorMessageChildFactory childFactory;

    public ErrorTopComponent() {
        initComponents();
        setName(Bundle.CTL_ErrorTopComponent());
        setToolTipText(Bundle.HINT_ErrorTopComponent());

        setLayout(new BorderLayout());

        childFactory = new ErrorMessageChildFactory();
        // The true flag makes createKeys run on a background thread. This is why the factory
        // guards its list with a lock.
        Node rootNode = new AbstractNode(Children.create(childFactory, true));
        OutlineView ov = new OutlineView();
        ov.setDefaultActionAllowed(true);
        // The array alternates property name and column title; the names are the ones ErrorNode
        // puts in its sheet.
        ov.setPropertyColumns(new String[]{
            "source", "Source",
            "repair", "Repair",
            "descr", "Description",});
        Outline outline = ov.getOutline();
        // Hiding the invisible root shows each message as a top-level row.
        outline.setRootVisible(false);
        add(ov, BorderLayout.CENTER);

        explorerManager.setRootContext(rootNode);
        
        // Lookups.fixed exposes this component, and ExplorerUtils.createLookup adds the lookups of
        // the selected nodes (including a message's project) and the action map.
        ProxyLookup jointLookup = new ProxyLookup(new Lookup[]{
            Lookups.fixed(this),
            ExplorerUtils.createLookup(explorerManager, getActionMap())
        });

        associateLookup(jointLookup);

    }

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
    }

    @Override
    public void componentClosed() {
    }

    /**
     * Only a fixed version key is written; no message is saved with the window.
     */
    void writeProperties(Properties p) {
        p.setProperty("version", "1.0");
    }

    void readProperties(Properties p) {
        p.getProperty("version");
    }
    

    protected void addMessage(final ICoguiProject pEnv, final ErrorMessage.MSG_TYPE type, final String source, 
            final String description, final boolean repairs, final List<Action> actions) {
        ErrorMessage err = new ErrorMessage(pEnv, type, source, description, repairs, actions);
        childFactory.addMessage(err);
    }
    
    public ExplorerManager getExplorerManager() {
        return explorerManager;
    }

    public void clear() {
        childFactory.clear();
    }
    
    protected class ErrorMessageChildFactory extends ChildFactory<ErrorMessage> {

        private ArrayList<ErrorMessage> errList = new ArrayList<>();

        public ErrorMessageChildFactory() {
        }

        @Override
        protected boolean createKeys(List<ErrorMessage> toPopulate) {
            synchronized (errList) {
                toPopulate.addAll(errList);
            }
            return true;
        }

        @Override
        protected Node createNodeForKey(ErrorMessage key) {
            return new ErrorNode(key);
        }

        /**
         * Appends under the same lock that createKeys uses. refresh(true) asks for the rows to be
         * rebuilt at once, and the new node appears once createKeys has run again.
         */
        public void addMessage(ErrorMessage msg) {
            synchronized (errList) {
                errList.add(msg);
            }
            refresh(true);
        }

        /**
         * Private, but the window's clear method can still call it because the factory is an inner
         * class. After it runs, refresh empties the view.
         */
        private void clear() {
            synchronized (errList) {
                errList.clear();
            }
            refresh(true);
        }

    }
        
    public int getMessageCount() {
        // Counts the messages added, as the nodes are created later.
        return childFactory.errList.size();
    }
    
}
