package fr.prineno.graphik.cogui.prj.wizards.classifier;

import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.util.CGraphSelectorPanel;
import fr.prineno.graphik.cogui.prj.util.CGraphTreeNode;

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
 * Only step of the classification wizard: the facts to compare, stored as "Facts" (a list of FileObject). The step is valid once at least one fact is selected.
 */
public class ClassifyWizardPanel implements WizardDescriptor.Panel<WizardDescriptor>, PropertyChangeListener {

    private CGraphSelectorPanel component;
    private final ChangeSupport changeSupport = new ChangeSupport(this);

    @Override
    public CGraphSelectorPanel getComponent() {
        if (component == null) {
            // Like the other steps, it needs a CoguiProject in the global selection.
            CoguiProject project = Utilities.actionsGlobalContext().lookup(CoguiProject.class);
            CGraphTreeNode root = new CGraphTreeNode(project.getProjectDirectory(), "text/cogui-fact+xml");
            root.cleanEmptyFolders();
            Icon leafIcon = ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/fact.png", false);
            // Check-box selection: a checked folder stands for every file below it.
            component = new CGraphSelectorPanel(project, root, null, leafIcon, false, true);
            component.setName("Select facts to classify");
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
        return !getComponent().getGraphList().isEmpty();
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
        wiz.putProperty("Facts", getComponent().getGraphList());
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        changeSupport.fireChange();
    }
}
