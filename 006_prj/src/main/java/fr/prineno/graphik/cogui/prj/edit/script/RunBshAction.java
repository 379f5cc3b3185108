package fr.prineno.graphik.cogui.prj.edit.script;

import bsh.EvalError;
import bsh.Interpreter;

import de.bfg9000.beanshell.integration.BeanShellDataObject;

import fr.prineno.graphik.cogcore.core.model.KnowledgeBase;
import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.KB3;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

import org.apache.commons.io.output.WriterOutputStream;
import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.netbeans.api.project.FileOwnerQuery;
import org.netbeans.api.project.Project;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.RequestProcessor;
import org.openide.windows.IOProvider;
import org.openide.windows.InputOutput;

/**
 * Runs the BeanShell script of the data object on a worker thread against the Cogui project that
 * holds it. Output goes to an output tab that carries a rerun button and a stop button.
 */
public final class RunBshAction extends BSHScriptAction implements Runnable {

    private CoguiScriptContext scriptContext = null;

    private StopTask stopAction = null;

    private ReRun reRunAction = null;

    private InputOutput io = null;

    public RunBshAction(BeanShellDataObject context) {
        super(context);
        stopAction = new StopTask();

        reRunAction = new ReRun();

    }

    @Override
    public void run() {
        try {
            // The script is read from the primary file further down, so the editor content is
            // saved first. A failed save is only logged and the run goes on with what is on disk.
            saveScriptDocument();
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }

        KnowledgeBase kb = null;

        // The script runs on the project that holds its file.
        Project proj = FileOwnerQuery.getOwner(context.getPrimaryFile());
        CoguiProject p = proj == null ? null : proj.getLookup().lookup(CoguiProject.class);
        if (p != null) {
            kb = new KB3(p);
        }

        // Outside a Cogui project a dialog is shown and nothing runs, so the stop and rerun buttons
        // keep their state.
        if (kb == null) {
            NotifyDescriptor.Message descriptor = new NotifyDescriptor.Message(
                    "KnowledgeBase cannot be found");
            DialogDisplayer.getDefault().notify(descriptor);
            return;
        }

        // Create BeanShell context
        Interpreter interpreter = new Interpreter();

        // Kept in a field so that StopTask can cancel the run in progress.
        scriptContext = new CoguiScriptContext(kb, interpreter, context);

        // The script context is given as the Cancellable, so the progress bar can cancel the run
        // as well.
        final ProgressHandle progr = ProgressHandleFactory
                .createHandle("Running " + context.getName(), scriptContext,
                        null);
        progr.start();
        progr.progress("Prepare context");

        // Disable ReRun button and enable stop actions.
        stopAction.setEnabled(true);
        // While a script runs, rerun stays disabled; ReRun checks isEnabled, so the tab cannot
        // start a second run.
        reRunAction.setEnabled(false);

        // The output tab is created once per action instance and reused on every rerun. The action
        // array only counts when the tab is created.
        if (io == null) {
            // io - create or activate an existing one
            System.out.println("create io context name=" + context.getName());
            // false asks for an existing tab of this name to be reused rather than a new one
            // opened.
            io = IOProvider.getDefault().getIO(context.getName(), false,
                    new Action[] { reRunAction, stopAction }, null);
        }

        // show output window
        io.select();

        try {

            // Both script streams wrap the tab's writers, so print and error output of the script
            // land in the tab.
            interpreter.setErr(new PrintStream(new WriterOutputStream(io
                    .getErr())));
            interpreter.setOut(new PrintStream(new WriterOutputStream(io
                    .getOut())));

            // clear
            io.getOut().reset();

            progr.progress("Running");

            // update script context
            scriptContext.setProgressHandle(progr);
            scriptContext.setIO(io);

            // eval script
            interpreter.eval(context.getPrimaryFile().asText());

            progr.progress("Finished");

        } catch (EvalError eve) {
            // Errors collected by the context during the run are printed together with the
            // EvalError, which comes last.
            List<Throwable> listErrors = scriptContext.getStackedErrors();
            listErrors.add(eve);

            for (Throwable t : listErrors) {
                try {
                    printError(io, t);
                } catch (Exception ee) {
                    ee.printStackTrace(io.getErr());
                }
            }

        } catch (Exception e) {
            e.printStackTrace(io.getErr());
            Toolkit.getDefaultToolkit().beep();
        } finally {

            // Reached on every path once the context exists, so the progress bar always ends and
            // the buttons are always restored.
            scriptContext.unsetProgressHandle();
            progr.finish();

            interpreter.getErr().flush();
            interpreter.getOut().flush();
            io.getErr().close();
            io.getOut().close();

            // Enable ReRun button and disable stop actions.
            stopAction.setEnabled(false);
            reRunAction.setEnabled(true);

        }

    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // start new request Processor or start thread.
        RequestProcessor reqProcessor = new RequestProcessor("run script", 2,
                true);
        reqProcessor.post(this);

    }

    class StopTask extends AbstractAction {
        public StopTask() {
            putValue(SMALL_ICON, new ImageIcon(ImageUtilities.loadImage(
                    "fr/prineno/graphik/cogui/prj/icons/stop.png", true)));
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            // Null until the first run has built a context.
            if (scriptContext != null)
                scriptContext.cancel();
        }
    }

    class ReRun extends AbstractAction {
        public ReRun() {
            putValue(SMALL_ICON, new ImageIcon(ImageUtilities.loadImage(
                    "fr/prineno/graphik/cogui/prj/icons/start.png", true)));
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            // when this action is enabled, rerun action
            if(isEnabled()) RunBshAction.this.actionPerformed(null);
        }
    }

}
