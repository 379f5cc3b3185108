package fr.prineno.graphik.cogui.prj;

import fr.prineno.graphik.cogui.prj.templates2.CoguiProjectWizardIterator;
import fr.prineno.graphik.cogui.prj.templates2.CoguiProjectWizardPanel;

import fr.prineno.graphik.cogui.prj.util.CGraphSelectorPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Image;
import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.netbeans.api.project.ProjectManager;
import org.netbeans.core.spi.multiview.MultiViewDescription;
import org.netbeans.core.spi.multiview.MultiViewElement;
import org.netbeans.core.spi.multiview.MultiViewFactory;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.WizardDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.filesystems.MIMEResolver;
import org.openide.util.HelpCtx;
import org.openide.windows.TopComponent;

/**
 * Test helpers: projects made from the project templates, the selection the wizard pages read, a
 * dialog displayer that finishes wizards with given properties, a file's visual tab opened in a
 * multiview window, and the extension to MIME type mapping that the module's resolver gives.
 */
public final class TestProjects {

    private TestProjects() {
    }

    /**
     * Runs the project template wizard step as a user would: name and location typed in the
     * panel, then the iterator unpacks the template. Returns the new project folder.
     */
    public static FileObject fromTemplate(String template, File location, String name) throws Exception {
        CoguiProjectWizardIterator iterator = CoguiProjectWizardIterator.createIterator();
        WizardDescriptor wiz = new WizardDescriptor(new WizardDescriptor.Panel[]{new CoguiProjectWizardPanel()});
        iterator.initialize(wiz);
        CoguiProjectWizardPanel panel = (CoguiProjectWizardPanel) iterator.current();
        panel.getComponent().getNameField().setText(name);
        panel.getComponent().getLocationField().setText(location.getPath());
        if (!panel.isValid()) {
            throw new IllegalStateException("project step not valid");
        }
        panel.storeSettings(wiz);
        wiz.putProperty("targetTemplate", FileUtil.toFileObject(
                new File(CoguiProjectWizardIterator.class.getResource(template).toURI())));
        Set<FileObject> created = iterator.instantiate();
        return created.iterator().next();
    }

    /**
     * Opens the project in the folder and makes it the selection, as a click on its node does.
     * The windows of earlier tests are closed first, so that none of them becomes active later.
     */
    public static CoguiProject open(FileObject dir) throws Exception {
        CoguiProject prj = (CoguiProject) ProjectManager.getDefault().findProject(dir);
        EventQueue.invokeAndWait(() -> {
            for (TopComponent old : TopComponent.getRegistry().getOpened()) {
                old.close();
            }
            TopComponent tc = new TopComponent(prj.getLookup());
            tc.open();
            tc.requestActive();
        });
        return prj;
    }

    /**
     * Waits for the windows the actions open on the event thread, and returns the open one of
     * the given type (activation may come later than the opening).
     */
    public static <T extends TopComponent> T opened(Class<T> type) throws Exception {
        EventQueue.invokeAndWait(() -> {
        });
        for (TopComponent tc : TopComponent.getRegistry().getOpened()) {
            if (type.isInstance(tc)) {
                return type.cast(tc);
            }
        }
        return null;
    }

    /**
     * Opens the visual tab that element makes in a multiview window of its own, as the editor
     * opens a file, and returns the window.
     */
    public static TopComponent openVisual(Supplier<MultiViewElement> element) throws Exception {
        MultiViewDescription visual = new MultiViewDescription() {
            public int getPersistenceType() {
                return TopComponent.PERSISTENCE_NEVER;
            }

            public String getDisplayName() {
                return "Visual";
            }

            public Image getIcon() {
                return null;
            }

            public HelpCtx getHelpCtx() {
                return HelpCtx.DEFAULT_HELP;
            }

            public String preferredID() {
                return "Visual";
            }

            public MultiViewElement createElement() {
                return element.get();
            }
        };
        TopComponent[] tc = new TopComponent[1];
        EventQueue.invokeAndWait(() -> {
            tc[0] = MultiViewFactory.createMultiView(new MultiViewDescription[]{visual}, visual);
            tc[0].open();
            tc[0].requestActive();
        });
        return tc[0];
    }

    /**
     * The graph picker inside a wizard page.
     */
    public static CGraphSelectorPanel selector(Component c) {
        if (c instanceof CGraphSelectorPanel) {
            return (CGraphSelectorPanel) c;
        }
        for (Component child : ((Container) c).getComponents()) {
            CGraphSelectorPanel found = child instanceof Container ? selector(child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Goes through the pages as Next does: each one reads the settings, then stores its own.
     * Returns the properties they stored.
     */
    @SafeVarargs
    public static Map<String, Object> store(WizardDescriptor.Panel<WizardDescriptor>... panels) {
        WizardDescriptor wiz = new WizardDescriptor(panels);
        wiz.createNotificationLineSupport();
        for (WizardDescriptor.Panel<WizardDescriptor> panel : panels) {
            panel.readSettings(wiz);
            panel.storeSettings(wiz);
        }
        return wiz.getProperties();
    }

    /**
     * Registered as the DialogDisplayer: a wizard ends with Finish and the properties of
     * {@link #finish}, as if its panels had stored them.
     */
    public static class WizardFinisher extends DialogDisplayer {

        private static Map<String, Object> properties = Map.of();

        public static void finish(Map<String, Object> props) {
            properties = props;
        }

        @Override
        public Object notify(NotifyDescriptor descriptor) {
            if (descriptor instanceof WizardDescriptor) {
                properties.forEach(((WizardDescriptor) descriptor)::putProperty);
                return WizardDescriptor.FINISH_OPTION;
            }
            return NotifyDescriptor.OK_OPTION;
        }

        @Override
        public java.awt.Dialog createDialog(org.openide.DialogDescriptor descriptor) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Registered as a MIMEResolver: the graph file extensions and their MIME types.
     */
    public static class ExtensionResolver extends MIMEResolver {

        private static final Map<String, String> TYPES = Map.of(
                "fact", "text/cogui-fact+xml", "query", "text/cogui-query+xml",
                "rule", "text/cogui-rule+xml", "nconstraint", "text/cogui-nconst+xml",
                "pconstraint", "text/cogui-pconst+xml", "prototypic", "text/cogui-prototypic+xml");

        public ExtensionResolver() {
            super(TYPES.values().toArray(new String[0]));
        }

        @Override
        public String findMIMEType(FileObject fo) {
            return TYPES.get(fo.getExt());
        }
    }
}
