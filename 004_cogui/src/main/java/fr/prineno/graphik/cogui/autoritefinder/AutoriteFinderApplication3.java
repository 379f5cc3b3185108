/*
 * Runs the SUDOC authority search interactively: main loads the cogitant native library, builds a
 * knowledge base from a CoGXML project URL and picks its importNoticePersee script, then shows the
 * frame and starts the worker. The static fields carry this state from main to the worker, so kb
 * and script must be set before worker.go is called. Each task evaluates the script in a fresh
 * BeanShell interpreter bound to kb and to the task's file name.
 */
package fr.prineno.graphik.cogui.autoritefinder;

import bsh.EvalError;
import bsh.Interpreter;

import fr.prineno.graphik.cogcore.core.io.CogxmlReader;
import fr.prineno.graphik.cogcore.core.model.KnowledgeBase;
import fr.prineno.graphik.cogcore.core.model.Script;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;

import java.net.URL;

import javax.swing.JFrame;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AutoriteFinderApplication3 {

    static JFrame frame = new JFrame();
    static Interpreter interpreter;
    static ScriptContext scriptContext;
    static Script script;
    static KnowledgeBase kb;
    static Worker worker = new Worker() {
        @Override
        public boolean work(Task task) {
            try {
                // A new interpreter per task keeps variables defined by one script run out of the
                // next one.
                interpreter = new Interpreter();
                interpreter.set("kb", kb);
                interpreter.set("xsltFileName", task.getFileName());
                scriptContext = new ScriptContext(kb, interpreter, task);
                interpreter.eval(script.getText());
            } catch (EvalError eve) {
                eve.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public boolean terminate(Task task) {
            return true;
        }
    };
    
    public static void main(String[] args) {
        System.out.println("CoGui 1.4.2b");
        try {
            // On any failure here, including an UnsatisfiedLinkError, main prints the trace and
            // returns before loading the project.
            System.loadLibrary("cogitant");
        }
        catch(Throwable t) {
            System.out.println("Problem occurs when loading cogitant native librairie");
            t.printStackTrace();
            return;
        }
        try {
            URL url;
            // A first argument, when given, replaces the built-in project URL.
            if(args.length > 0) url = new URL(args[0]);
            else url = new URL("http://www.lab.example/cogui/projetLiage7A.cogxml");
            Document doc = CogxmlReader.read(url);
            kb = load(doc);
            script = kb.searchScriptByLabel("importNoticePersee", "executable");
            frame.setVisible(true);
            worker.go(frame, "Recherche autorité SUDOC", "Recherche d'autorité");
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Builds the vocabulary from the first support element only, then the knowledge base from the
     * document root; a document with no support element is rejected with an exception.
     */
    protected static KnowledgeBase load(Document doc) throws Exception {
        NodeList supportList = doc.getElementsByTagName("support");
        if(supportList.getLength() == 0) {
            throw(new Exception("vocabulary is not define in document"));
        }
        // Load the vocabulary
        Element support_elem = (Element) supportList.item(0);
        Vocabulary vocabulary = CogxmlReader.buildVocabulary(support_elem, true, "fr");
        // Get the rootElement
        Element rootElement = CogxmlReader.getRootElement(doc);
        // Load the knowledge base
        return CogxmlReader.buildKB(rootElement, vocabulary, "fr", true);
    }

}
