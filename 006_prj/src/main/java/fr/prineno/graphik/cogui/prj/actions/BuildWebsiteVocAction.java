/*
 * Generates an HTML site for the project vocabulary in the voc_website folder of the project
 * directory. actionPerformed saves editions, clears the per-build page map and counter, and posts
 * a task to a RequestProcessor, so the work runs off the calling thread. The task empties an
 * existing non-empty folder once the user confirms, or creates the folder when it is absent. It
 * then passes the folder to WebsiteBuilder.build with the vocabulary model and the project
 * directory's name with extension.
 */
package fr.prineno.graphik.cogui.prj.actions;

import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;
import org.openide.util.RequestProcessor;

public final class BuildWebsiteVocAction implements ActionListener {

    private final CoguiProject context;
    private HashMap<String, String> mapPages = new HashMap<String, String>();
    private int counter = 0;

    public BuildWebsiteVocAction(CoguiProject context) {
        this.context = context;
    }

    private void reset() {
        counter = 0;
        mapPages.clear();
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        CoguiUtilities.saveEditions();
        reset();
        // A new processor is made on each run; it allows two tasks at once and its tasks can be
        // interrupted.
        RequestProcessor reqProcessor = new RequestProcessor("building html pages...", 2, true);
        reqProcessor.post(new Runnable() {
            @Override
            public void run() {
                // The folder sits directly under the project directory, so repeated builds reuse
                // it.
                File folder = new File(context.getProjectDirectory().getPath()+"/voc_website");
                if (folder.exists()) {//si le dossier existe
                    File[] files = folder.listFiles();
                    if(files.length > 0){ //si le dossier n'est pas vide
                        NotifyDescriptor.Confirmation msg = new NotifyDescriptor.Confirmation("Website folder is not empty. The files will be overwritten.\nContinue ?",
                                NotifyDescriptor.OK_CANCEL_OPTION, NotifyDescriptor.QUESTION_MESSAGE);
                        Object result = DialogDisplayer.getDefault().notify(msg);
                        // If the user declines, nothing is deleted and the task ends without building.
                        if (!NotifyDescriptor.YES_OPTION.equals(result)) {
                            return;
                        }
                        if (NotifyDescriptor.YES_OPTION.equals(result)){
                            // Only the folder's direct entries are listed, and each is deleted as
                            // a FileObject through the IDE file system.
                            for(File file : files)
                            {
                                try {
                                    FileObject fo = FileUtil.toFileObject(file);
                                    fo.delete();
                                } catch (IOException ex) {
                                    Exceptions.printStackTrace(ex);
                                    // A failed delete ends the task: entries already deleted stay
                                    // gone and WebsiteBuilder.build is not called.
                                    return;
                                }
                            }
                        }
                    }
                }else{
                    folder.mkdir();
                }
                
                try {
                    WebsiteBuilder.build(folder, context.getVocModel(), context.getProjectDirectory().getNameExt());
                } catch (IOException ex) {
                    // Build errors are only printed, so the user gets no dialog for them.
                    Exceptions.printStackTrace(ex);

                }
            }
        });
    }
}
