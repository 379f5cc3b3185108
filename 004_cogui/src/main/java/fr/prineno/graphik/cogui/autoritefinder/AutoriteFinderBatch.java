/*
 * Runs the authority search without a window: main builds a knowledge base from the project URL
 * given as first argument, looks up the script labelled BATCH / X_COMPLET and passes it to execute
 * with file names taken from the remaining arguments. execute evaluates that script in a new
 * BeanShell interpreter bound to the knowledge base and to those names.
 */
package fr.prineno.graphik.cogui.autoritefinder;

import bsh.Interpreter;

import fr.prineno.graphik.cogcore.core.io.CogxmlReader;
import fr.prineno.graphik.cogcore.core.model.KnowledgeBase;
import fr.prineno.graphik.cogcore.core.model.Script;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;

import java.net.URL;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AutoriteFinderBatch {

    private KnowledgeBase knowledgeBase;
    
    AutoriteFinderBatch(KnowledgeBase kb) {
        knowledgeBase = kb;
    }

    /**
     * Each file name is bound only when non-null, so an absent argument leaves that variable
     * unbound in the interpreter.
     */
    public void execute(Script script, String perseeFileName, String outFileName, String xsltFileName) throws Exception {
        Interpreter interpreter = new Interpreter();

        interpreter.set("kb", knowledgeBase);
        if (outFileName != null) {
            interpreter.set("outFileName", outFileName);
        }
        if(perseeFileName != null) {
            interpreter.set("perseeFileName", perseeFileName);
        }
        if(xsltFileName != null) {
            interpreter.set("xsltFileName", xsltFileName);
        }
        new ScriptContext(knowledgeBase, interpreter, null); // ensure scripts to be accessible by this interpreter
        interpreter.eval(script.getText());
    }

    public static void main(String[] args) {
        try {
            if (args.length < 1) {
                throw (new Exception("Syntaxe: AutoriteFinderBatch <project_url> <persee_file> <xslt_file>"));
            }
            URL url = new URL(args[0]);
            Document doc = CogxmlReader.read(url);
            KnowledgeBase kb = load(doc);
            AutoriteFinderBatch batch = new AutoriteFinderBatch(kb);

            Script script = kb.searchScriptByLabel("BATCH", "X_COMPLET");
            // With only the project URL, the knowledge base and script are loaded but nothing is
            // executed; the output name is appended to the input name, e.g. notices.xml gives
            // notices.xml.result.xml.
            if (args.length > 1) {
                String outFileName = args[1] + ".result.xml";
                String xsltFileName = null;
                if (args.length > 2) {
                    xsltFileName = args[2];
                }
                batch.execute(script, args[1], outFileName, xsltFileName);
            }

        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Same steps as the interactive loader: vocabulary from the first support element, then the
     * knowledge base from the document root; no support element raises an exception.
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
