/*
 * Test cases run inside the started platform. They check that the program's modules are enabled
 * and that every action it registers builds with a name and is reachable from a menu, toolbar or
 * popup shadow. A third test goes from the sample project template through opening the project,
 * its windows and a fact's visual editor, to editing and saving that fact. Window checks are
 * polled on the event queue through waitFor and opened.
 */
package fr.prineno.graphik.cogui.application;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.CoguiProjectFactory;
import fr.prineno.graphik.cogui.prj.debug.ErrorTopComponent;
import fr.prineno.graphik.cogui.prj.dlgp.factory.FactoryTopComponent;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.voc.VocabularyTopComponent;
import fr.prineno.graphik.cogui.prj.ftype.fact.FactDataObject;
import fr.prineno.graphik.cogui.prj.templates2.CoguiProjectWizardIterator;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.EventQueue;
import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Action;

import org.netbeans.api.actions.Savable;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectManager;
import org.netbeans.api.project.ui.OpenProjects;
import org.netbeans.core.api.multiview.MultiViews;
import org.netbeans.junit.NbTestCase;
import org.netbeans.spi.project.ProjectFactory;
import org.netbeans.spi.project.ui.LogicalViewProvider;
import org.openide.WizardDescriptor;
import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.modules.ModuleInfo;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.windows.TopComponent;

/**
 * Runs inside the platform that {@link ApplicationTest} starts: what a user of the program meets
 * first, through its registrations.
 */
public class ApplicationJobs extends NbTestCase {

    /**
     * NbTestCase, in JUnit 3 style, uses the name to select which test method this instance runs.
     */
    public ApplicationJobs(String name) {
        super(name);
    }

    public void testTheProgramsModulesAreEnabled() {
        Set<String> enabled = new HashSet<>();
        for (ModuleInfo m : Lookup.getDefault().lookupAll(ModuleInfo.class)) {
            if (m.isEnabled()) {
                enabled.add(m.getCodeNameBase());
            }
        }
        // Each listed code name base must be among the enabled ones; the assertion message names
        // the one that is missing.
        for (String cnb : new String[]{"fr.prineno.graphik.cogui.prj", "fr.prineno.graphik.dlgpl.navigator",
            "fr.prineno.graphik.jss", "org.netbeans.modules.projectui", "org.netbeans.modules.projectapi.nb",
            "org.netbeans.modules.editor.plain", "org.netbeans.modules.diff", "org.netbeans.spi.navigator",
            "org.netbeans.modules.defaults"}) {
            assertTrue(cnb + " enabled", enabled.contains(cnb));
        }
    }

    /**
     * Each menu, toolbar and popup entry of the program points at an action registration, and each
     * of those builds its action with a name.
     */
    public void testEachRegisteredActionIsInItsMenuAndBuilds() throws Exception {
        List<FileObject> shadows = new ArrayList<>();
        for (String folder : new String[]{"Menu/Cogui", "Menu/File/Import", "Menu/Window", "Toolbars/Cogui",
            "Loaders/text/cogui-fact+xml/Actions", "Loaders/text/x-beanshell/Actions", "Editors/text/x-beanshell/Toolbars/Default"}) {
            FileObject f = FileUtil.getConfigFile(folder);
            assertNotNull(folder, f);
            // getChildren(true) walks subfolders too, so entries nested in submenus are collected.
            for (Enumeration<? extends FileObject> e = f.getChildren(true); e.hasMoreElements();) {
                FileObject c = e.nextElement();
                if (c.hasExt("shadow") && ((String) c.getAttribute("originalFile")).contains("prineno")) {
                    shadows.add(c);
                }
            }
        }
        Set<String> placed = new HashSet<>();
        for (FileObject s : shadows) {
            String original = (String) s.getAttribute("originalFile");
            // A shadow whose target does not exist in the configuration filesystem would be a
            // dangling menu entry.
            assertNotNull(s.getPath(), FileUtil.getConfigFile(original));
            placed.add(original);
        }
        // the 24 actions of the program plus the four window openers
        int registered = 0;
        for (String folder : new String[]{"Actions/Cogui", "Actions/Window"}) {
            for (FileObject a : FileUtil.getConfigFile(folder).getChildren()) {
                // Only the program's own registrations are counted and checked; platform actions
                // in the same folders are skipped.
                if (!a.getName().startsWith("fr-prineno")) {
                    continue;
                }
                registered++;
                // Instantiates the registration as an Action; a null result means the registration
                // cannot build one.
                Action action = FileUtil.getConfigObject(a.getPath(), Action.class);
                assertNotNull(a.getPath(), action);
                String name = (String) action.getValue(Action.NAME);
                assertTrue(a.getPath() + " named", name != null && !name.isEmpty());
                // The path must be the originalFile of one of the collected shadows.
                assertTrue(a.getPath() + " placed in a menu, toolbar or popup", placed.contains(a.getPath()));
            }
        }
        assertEquals(27, registered);
        // the language chooser is a toolbar presenter of its own
        assertNotNull(FileUtil.getConfigObject("Toolbars/Cogui/fr-prineno-graphik-cogui-prj-actions-ChooseLanguageAction.instance", Action.class));
    }

    public void testProjectFromTheSampleTemplateOpensWithItsWindowsAndAFactInItsVisualEditor() throws Exception {
        boolean factory = false;
        // Any registered ProjectFactory being a CoguiProjectFactory is enough.
        for (ProjectFactory f : Lookup.getDefault().lookupAll(ProjectFactory.class)) {
            factory |= f instanceof CoguiProjectFactory;
        }
        assertTrue("project factory registered", factory);

        // what the New Project wizard does with the registered template and its iterator
        FileObject template = FileUtil.getConfigFile("Templates/Project/Cogui/Sample1CoguiProject.zip");
        CoguiProjectWizardIterator iterator = (CoguiProjectWizardIterator) template.getAttribute("instantiatingIterator");
        // No wizard panels are shown; the properties a panel would fill are set on the descriptor
        // directly before instantiate.
        WizardDescriptor wiz = new WizardDescriptor(new WizardDescriptor.Panel[0]);
        iterator.initialize(wiz);
        wiz.putProperty("projdir", new File(getWorkDir(), "kb"));
        wiz.putProperty("targetTemplate", template);
        // The first object that instantiate returns is taken as the new project's directory.
        FileObject dir = iterator.instantiate().iterator().next();

        Project p = ProjectManager.getDefault().findProject(dir);
        assertTrue(p instanceof CoguiProject);
        OpenProjects.getDefault().open(new Project[]{p}, false);
        // openProjects() returns a Future; get() blocks until the pending open has finished, so
        // isProjectOpen can be checked next.
        OpenProjects.getDefault().openProjects().get();
        assertTrue(OpenProjects.getDefault().isProjectOpen(p));
        Node view = p.getLookup().lookup(LogicalViewProvider.class).createLogicalView();
        assertNotNull(view.getChildren().findChild("facts"));

        // the open hook posts its windows on the event queue
        VocModel voc = p.getLookup().lookup(VocModel.class);
        // The vocabulary window must hold this project's own VocModel instance; any open factory
        // or error window is accepted.
        waitFor(() -> opened(VocabularyTopComponent.class, voc) && opened(FactoryTopComponent.class, null)
                && opened(ErrorTopComponent.class, null));

        DataObject fact = DataObject.find(dir.getFileObject("facts/alice.fact"));
        assertTrue(fact instanceof FactDataObject);
        // Opening runs on the event dispatch thread, and the visual editor's JGraphEdition appears
        // in the lookup only later, hence the wait.
        EventQueue.invokeAndWait(() -> fact.getLookup().lookup(OpenCookie.class).open());
        waitFor(() -> fact.getLookup().lookup(JGraphEdition.class) != null);
        assertEquals(3, fact.getLookup().lookup(CGraph.class).getConcepts().size());
        TopComponent editor = null;
        // Finds the open window whose lookup holds this very DataObject; with several, the last
        // one wins.
        for (TopComponent tc : TopComponent.getRegistry().getOpened()) {
            if (tc.getLookup().lookup(DataObject.class) == fact) {
                editor = tc;
            }
        }
        assertNotNull("editor of the fact", editor);
        assertEquals("FactVisual", MultiViews.findMultiViewHandler(editor).getSelectedPerspective().preferredID());

        // two edits, then Save as the File menu does it: the file holds both
        JGraphEdition edition = fact.getLookup().lookup(JGraphEdition.class);
        EventQueue.invokeAndWait(() -> edition.insertVertex(edition.getFactoryAt(0), new Point(10, 10)));
        // the Save action follows the pending change through a lookup result
        Lookup.Result<Savable> pending = fact.getLookup().lookupResult(Savable.class);
        // The first insert has made exactly one Savable appear in the lookup.
        assertEquals(1, pending.allInstances().size());
        EventQueue.invokeAndWait(() -> edition.insertVertex(edition.getFactoryAt(0), new Point(60, 10)));
        // The second edit is saved through the same Savable, so one save must write both edits.
        pending.allInstances().iterator().next().save();
        // Splitting on "<concept " gives one part more than there are elements: 6 parts means 5
        // concepts, the 3 the fact had plus the 2 inserted.
        assertEquals(6, dir.getFileObject("facts/alice.fact").asText().split("<concept ").length);
    }

    /**
     * True when some open TopComponent is of the type and, if voc is non-null, holds that same
     * VocModel instance, compared by identity.
     */
    private static boolean opened(Class<? extends TopComponent> type, VocModel voc) {
        for (TopComponent tc : TopComponent.getRegistry().getOpened()) {
            if (type.isInstance(tc) && (voc == null || tc.getLookup().lookup(VocModel.class) == voc)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike BooleanSupplier, this lets a check throw checked exceptions.
     */
    private interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Up to 300 checks 100 ms apart, about 30 s. Each check runs on the event dispatch thread so
     * Swing state is read there; the one-element array carries the result out of the lambda. An
     * exception inside the check is wrapped, and invokeAndWait rethrows it as
     * InvocationTargetException, ending the test.
     */
    private static void waitFor(Condition c) throws Exception {
        for (int i = 0; i < 300; i++) {
            boolean[] ok = new boolean[1];
            EventQueue.invokeAndWait(() -> {
                try {
                    ok[0] = c.holds();
                } catch (Exception ex) {
                    throw new IllegalStateException(ex);
                }
            });
            if (ok[0]) {
                return;
            }
            Thread.sleep(100);
        }
        fail("not reached in 30 s");
    }
}
