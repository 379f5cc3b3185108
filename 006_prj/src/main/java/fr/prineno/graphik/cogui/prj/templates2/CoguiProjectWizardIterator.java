package fr.prineno.graphik.cogui.prj.templates2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

import org.netbeans.spi.project.ui.templates.support.Templates;
import org.openide.WizardDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

/**
 * Instantiating iterator of the project templates (empty project, sample project). Each template
 * is a zip of a project folder: cogui.voc and the graph subfolders. One step asks for the name and
 * location, then the zip is unpacked into the new folder.
 */
public class CoguiProjectWizardIterator implements WizardDescriptor.InstantiatingIterator<WizardDescriptor> {

    private WizardDescriptor wiz;
    private CoguiProjectWizardPanel panel;

    /**
     * Named by the templates' instantiatingIterator attribute.
     */
    public static CoguiProjectWizardIterator createIterator() {
        return new CoguiProjectWizardIterator();
    }

    @Override
    public void initialize(WizardDescriptor wiz) {
        this.wiz = wiz;
        panel = new CoguiProjectWizardPanel();
        JComponent c = panel.getComponent();
        c.putClientProperty(WizardDescriptor.PROP_CONTENT_SELECTED_INDEX, 0);
        c.putClientProperty(WizardDescriptor.PROP_CONTENT_DATA, new String[]{c.getName()});
    }

    @Override
    public void uninitialize(WizardDescriptor wiz) {
        wiz.putProperty("projdir", null);
        wiz.putProperty("name", null);
        this.wiz = null;
        panel = null;
    }

    /**
     * Unpacks the chosen template into the folder stored as "projdir" and returns that folder,
     * which the New Project wizard then opens as a project.
     */
    @Override
    public Set<FileObject> instantiate() throws IOException {
        File dirF = FileUtil.normalizeFile((File) wiz.getProperty("projdir"));
        dirF.mkdirs();
        FileObject dir = FileUtil.toFileObject(dirF);
        try (InputStream source = Templates.getTemplate(wiz).getInputStream()) {
            unZipFile(source, dir);
        }
        return Collections.singleton(dir);
    }

    private static void unZipFile(InputStream source, FileObject projectRoot) throws IOException {
        ZipInputStream str = new ZipInputStream(source);
        ZipEntry entry;
        while ((entry = str.getNextEntry()) != null) {
            if (entry.isDirectory()) {
                FileUtil.createFolder(projectRoot, entry.getName());
            } else {
                FileObject fo = FileUtil.createData(projectRoot, entry.getName());
                try (OutputStream out = fo.getOutputStream()) {
                    FileUtil.copy(str, out);
                }
            }
        }
    }

    @Override
    public WizardDescriptor.Panel<WizardDescriptor> current() {
        return panel;
    }

    @Override
    public String name() {
        return "1 of 1";
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public boolean hasPrevious() {
        return false;
    }

    @Override
    public void nextPanel() {
        throw new NoSuchElementException();
    }

    @Override
    public void previousPanel() {
        throw new NoSuchElementException();
    }

    @Override
    public void addChangeListener(ChangeListener l) {
    }

    @Override
    public void removeChangeListener(ChangeListener l) {
    }
}
