/*
 * Runs a two-step NetBeans wizard that collects an OWL input file and a Datalog+ output file, then
 * converts the first into the second under a progress dialog. actionPerformed builds the panels
 * and tags each Swing component with wizard client properties so the numbered step list is shown.
 * On Finish it hands the WizardDescriptor to importFile through the progress runner. importFile
 * reads the "fileName", "outputFileName" and "openDlgpFile" properties stored by the panels,
 * streams every parsed OWL object through a DlgpWriter, and can open the result in an editor.
 */
package fr.prineno.graphik.cogui.prj.wizards.owl;

import fr.prineno.graphik.cogui.prj.debug.DebugImportDisplayer;
import fr.prineno.graphik.graal.io.dlp.DlgpWriter;
import fr.prineno.graphik.graal.io.owl.OWL2Parser;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;

import org.netbeans.api.progress.BaseProgressUtils;
import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;
import org.openide.cookies.EditorCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;

public final class ImportOWL2DLGPWizardAction implements ActionListener {
    
    /**
     * Handle for the running conversion; a new one is created each time the wizard is finished.
     */
    private ProgressHandle progr = null;
    
    @Override
    public void actionPerformed(ActionEvent e) {
        List<WizardDescriptor.Panel<WizardDescriptor>> panels = new ArrayList<>();
        panels.add(new ImportOWLWizardPanel1()); // get file from FS
        panels.add(new ImportOWLWizardPanel3()); // choose output file
        // One array is shared by every panel, so each step's side list shows all step names.
        String[] steps = new String[panels.size()];
        for (int i = 0; i < panels.size(); i++) {
            Component c = panels.get(i).getComponent();
            // Default step name to component name of panel. Mainly useful
            // for getting the name of the target chooser to appear in the
            // list of steps.
            steps[i] = c.getName();
            if (c instanceof JComponent) { // assume Swing components
                JComponent jc = (JComponent) c;                
                // Index into steps that is highlighted, e.g. 1 while the output file panel is
                // displayed.
                jc.putClientProperty("WizardPanel_contentSelectedIndex", i);// step number from 0
                jc.putClientProperty("WizardPanel_contentData", steps);// step name
                jc.putClientProperty("WizardPanel_autoWizardStyle", true);// show wizard
                jc.putClientProperty("WizardPanel_contentDisplayed", true);// show numbers and name
                jc.putClientProperty("WizardPanel_contentNumbered", true);// numbering step
            }
        }
        // ArrayIterator visits panels in list order, so the input file step always comes before
        // the output step.
        WizardDescriptor wiz = new WizardDescriptor(new WizardDescriptor.ArrayIterator<WizardDescriptor>(panels));
        // {0} will be replaced by WizardDescriptor.Panel.getComponent().getName()
        wiz.setTitleFormat(new MessageFormat("{0}"));
        wiz.setTitle("Convert OWL to Datalog+");
        wiz.putProperty("WizardPanel_image", ImageUtilities.loadImage("fr/prineno/graphik/cogui/prj/icons/logo_cogui3.png", true));
        // Only Finish starts a conversion; cancelling or closing the wizard writes nothing.
        if (DialogDisplayer.getDefault().notify(wiz) == WizardDescriptor.FINISH_OPTION) {            
            progr = ProgressHandleFactory.createHandle("Converting", null, (Action)null);
            // Runs importFile on a background thread while a dialog bound to progr is displayed.
            BaseProgressUtils.showProgressDialogAndRun(new Runnable() {                                        
                    @Override
                    public void run() {
                        importFile(wiz);
                    }
            }, progr, true);
        }
    }
    
    protected void importFile(WizardDescriptor wiz) {
        
        // Called first so each conversion starts with a cleared debug import display.
        DebugImportDisplayer.clear();
        
        String fileName = (String)wiz.getProperty("fileName");
        String outputFileName = (String)wiz.getProperty("outputFileName");
        Boolean openDlgpFile = (Boolean)wiz.getProperty("openDlgpFile");
        
        File iFile = new File(fileName);
        
        try {
            // FileWriter creates the output file or truncates an existing one before any object is
            // written.
            FileWriter dlgpVersion = new FileWriter( outputFileName );
            DlgpWriter writer = new DlgpWriter(dlgpVersion);            
            // The parser is closed by try-with-resources and the writer by finally, so both are
            // closed even when parsing throws; objects written up to the failure stay in the file.
            try (OWL2Parser owlParser = new OWL2Parser(iFile)) {
                while (owlParser.hasNext()) {
                    writer.write(owlParser.next());
                    // Flushing after each object pushes output written so far to the file as
                    // parsing goes on.
                    writer.flush();
                }
            } finally {
                writer.close();
            }
            // Holds the checkbox state from the output panel, which starts selected.
            if(openDlgpFile) {
                File f = new File(outputFileName);
                // Maps the written file into the NetBeans filesystem so DataObject.find can locate
                // its editor support.
                FileObject fo = FileUtil.toFileObject(f);
                DataObject d = DataObject.find(fo);
                EditorCookie ec = d.getCookie(EditorCookie.class);
                ec.open();
                ec.openDocument();
            }
        } catch(Throwable t) {
            // Throwable is caught and reported here rather than rethrown, so the progress runner
            // ends normally after a failure.
            Exceptions.printStackTrace(t);
        }
    }
    
    
}
