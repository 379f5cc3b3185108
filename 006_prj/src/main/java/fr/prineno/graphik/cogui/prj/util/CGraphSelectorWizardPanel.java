package fr.prineno.graphik.cogui.prj.util;

import fr.prineno.graphik.cogui.prj.CoguiProject;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.util.ChangeSupport;
import org.openide.util.HelpCtx;
import org.openide.util.ImageUtilities;
import org.openide.util.Utilities;

/**
 * A wizard step that picks graph files of one MIME type in the project of the global selection
 * and stores them under a property: one file (a FileObject, valid once a file is selected) or a
 * list of FileObject (check-box selection where a checked folder stands for every file below it;
 * valid once one is checked, or always when the list may be empty).
 */
public class CGraphSelectorWizardPanel implements WizardDescriptor.Panel<WizardDescriptor>, PropertyChangeListener {

    private final String mimeType, icon, title, property;
    private final boolean single, mayBeEmpty;
    private CGraphSelectorPanel component;
    private final ChangeSupport changeSupport = new ChangeSupport(this);

    protected CGraphSelectorWizardPanel(String mimeType, String icon, String title, String property, boolean single, boolean mayBeEmpty) {
        this.mimeType = mimeType;
        this.icon = icon;
        this.title = title;
        this.property = property;
        this.single = single;
        this.mayBeEmpty = mayBeEmpty;
    }

    @Override
    public CGraphSelectorPanel getComponent() {
        if (component == null) {
            // Like the other steps, it needs a CoguiProject in the global selection.
            CoguiProject project = Utilities.actionsGlobalContext().lookup(CoguiProject.class);
            CGraphTreeNode root = new CGraphTreeNode(project.getProjectDirectory(), mimeType);
            root.cleanEmptyFolders();
            Icon leafIcon = ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/" + icon, false);
            component = new CGraphSelectorPanel(project, root, null, leafIcon, single, !single);
            component.setName(title);
            component.addPropertyChangeListener("fileSelection", this);
        }
        return component;
    }

    @Override
    public HelpCtx getHelp() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public boolean isValid() {
        return single ? getComponent().getGraph() != null : mayBeEmpty || !getComponent().getGraphList().isEmpty();
    }

    @Override
    public void addChangeListener(ChangeListener l) {
        changeSupport.addChangeListener(l);
    }

    @Override
    public void removeChangeListener(ChangeListener l) {
        changeSupport.removeChangeListener(l);
    }

    @Override
    public void readSettings(WizardDescriptor wiz) {
    }

    @Override
    public void storeSettings(WizardDescriptor wiz) {
        wiz.putProperty(property, single ? getComponent().getGraph() : getComponent().getGraphList());
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        changeSupport.fireChange();
    }
}
