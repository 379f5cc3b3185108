/*
 * Script-facing helper object that is imported into a BeanShell interpreter's namespace, so
 * scripts can call its public methods without a qualifier. It reports messages, exposes the
 * project, knowledge base and vocabulary, and runs XSLT transforms and chains of them. It also
 * opens file choosers, searches a graph with a query through Solver5, registers JDBC drivers
 * loaded from a URL, and applies rules. Search and rule application share the interpreter: search
 * binds query variables in it around script callbacks, and rule application saves and restores its
 * namespace.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph.util;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.NameSpace;
import bsh.ParseException;
import bsh.This;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.DefaultRule;
import fr.prineno.graphik.cogcore.core.model.Projection;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.model.Script;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogcore.core.solver.internal.CoguiDefaultRuleApplyer;
import fr.prineno.graphik.cogcore.core.solver.internal.CoguiRuleApplyer;
import fr.prineno.graphik.cogcore.core.solver.internal.Solver5;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.KBModel;
import fr.prineno.graphik.cogui.prj.debug.ErrorDisplayer;
import fr.prineno.graphik.cogui.prj.debug.ErrorMessage;
import fr.prineno.graphik.cogui.prj.util.Preferences;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Stack;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * This class contains the methods of the scripted language used in COGUI:
 * useful methods such as project management, display of error messages,
 * file searches, transformations and searches project.
 * 
 */
public class ScriptContext {
    /**
     * This is the same interpreter this object is imported into. search sets and unsets variables
     * on it, and applyRules hands it to the rule engine.
     */
    Interpreter interpreter;
    /**
     * The knowledge base and vocabulary are read from the project once in the constructor, and the
     * getters return these captured references.
     */
    public ICoguiProject _PRJ;
    public KBModel _KB;
    public Vocabulary _VOC;
    /**
     * The top of the stack is the current script, and an empty stack makes getCurrentScript return
     * null.
     */
    protected Stack<Script> currentScripts = new Stack<Script>();
    protected EvalError firstException = null;

    public ScriptContext(ICoguiProject _PRJ, Interpreter interpreter) {
        this._PRJ = _PRJ;
        this.interpreter = interpreter;
        this._KB = _PRJ.getKBModel();
        this._VOC = _PRJ.getVocabulary();
        // Done after the fields are set. A script can then write addInfoMessage("done") or read
        // _KB directly.
        interpreter.getNameSpace().importObject(this);
    }

    public Script getCurrentScript() {
        if (currentScripts.isEmpty())
            return null;
        return currentScripts.peek();
    }

    public EvalError getError() {
        return firstException;
    }

    public void clearMessages(){
        ErrorDisplayer.clear();
    }
    
    /**
     * The same text is passed for both message arguments, with an empty action list, and the two
     * methods that follow differ only in severity.
     */
    public void addErrorMessage(String msg){
        ErrorDisplayer.message(_PRJ,ErrorMessage.MSG_TYPE.ERROR,msg,msg,true,new ArrayList<Action>());
    }
    
    public void addWarningMessage(String msg){
        ErrorDisplayer.message(_PRJ,ErrorMessage.MSG_TYPE.WARNING,msg,msg,true,new ArrayList<Action>());
    }
    
    public void addInfoMessage(String msg){
        ErrorDisplayer.message(_PRJ,ErrorMessage.MSG_TYPE.INFO,msg,msg,true,new ArrayList<Action>());
    }
    
    public void setProgress(double progress){
    }
    
    public ICoguiProject getProject(){
        return this._PRJ;
    }
    
    public KBModel getKB(){
        return this._KB;
    }
    
    public Vocabulary getVocabulary(){
        return this._VOC;
    }
    
    /**
     * Only a name with exactly one slash is split, so "set/r1" gives {"set","r1"}. Both "r1" and
     * "a/b/c" give {null, name}. Since split drops trailing empty strings, "set/" also gives
     * {null,"set/"}.
     */
    private String[] splitName(String name){
        String s[]= name.split("/");
        if (s.length!=2)
            return new String[]{null,name};
        else return s;
    }

    /**
     * On any failure to read or compile the stylesheet an error message is shown and null is
     * returned instead of throwing.
     */
    public Transformer getTransformer(String xsltFileName) {
        try {
            TransformerFactory tFactory = TransformerFactory.newInstance();
            return tFactory.newTransformer(new StreamSource(xsltFileName));
        } catch (Exception e) {
            this.addErrorMessage("transformation cannot be loaded: "+e.getMessage());
            return null;
        }
    }
    
    public void transform(String xsltFileName,String inputFileName,String outputFileName) {
        Transformer transformer = this.getTransformer(xsltFileName);
        transform(transformer, inputFileName, outputFileName); 
    }
    
    public void transform(Transformer transformer,String inputFileName,String outputFileName) {
        try {
            // The output file is opened before the transformation runs, so it is created or
            // emptied even when the transformation then fails, and the finally block closes it in
            // either case.
            FileOutputStream fos = new FileOutputStream(outputFileName);
            try {
                transformer.transform(new StreamSource(inputFileName), new StreamResult(fos));
            } finally {
                fos.close();
            }
        } catch (Exception e){
            this.addErrorMessage("transformation abort: "+e.getMessage());
        }
    }

    /**
     * Chains the transformers. The first reads the input file, each later one reads the previous
     * result held in a string, and only the last writes to the output file. With three
     * transformers the path is file, string, string, file. An empty array writes nothing and
     * creates no file.
     */
    public void transform(Transformer transformers[],String inputFileName,String outputFileName) {
        try {
            StreamSource source;
            StreamResult result;
            StringWriter st;
            String out="";
            for (int i=0;i<transformers.length;i++){
                source = i==0?new StreamSource(inputFileName):new StreamSource(new StringReader(out));
                st = new StringWriter();
                // The stream is opened only on the last pass, so earlier stages never touch the
                // output file.
                FileOutputStream fos = i==transformers.length-1?new FileOutputStream(outputFileName):null;
                result = fos!=null?new StreamResult(fos):new StreamResult(st);
                try {
                    transformers[i].transform(source, result);
                } finally {
                    if (fos!=null) fos.close();
                }
                out=st.toString();
            }
        } catch (Exception e){
            this.addErrorMessage("transformation abort: "+e.getMessage());
        }
    }
    
    public Concept[] getRelatedConcepts(CGraph __graph,Concept concept,String relationType){
        return this._KB.getRelatedConcepts(__graph, concept, relationType);
    }
    
    public Relation[] getRelationsBeetween(CGraph __graph,Concept a,Concept b,String relationType){
        return this._KB.getRelationsBeetween(__graph, a, b, relationType);
    }

    /**
     * A null or missing path falls back to the directory stored in Preferences. Cancelling returns
     * an empty array rather than null, and in unique mode the result has exactly one element.
     */
    public File[] chooseFiles(String path,String title,boolean unique){
        JFileChooser fc = new JFileChooser();
        fc.setMultiSelectionEnabled(!unique);
        fc.setDialogTitle(title);
        if (path!=null && new File(path).exists())
            fc.setCurrentDirectory(new File(path));
        else
            fc.setCurrentDirectory(new File(Preferences.getCurrentDirectory()));
        int returnVal = fc.showOpenDialog(_PRJ.getFrame());
        if (returnVal == JFileChooser.APPROVE_OPTION) { 
            if (unique)
                return new File[]{fc.getSelectedFile()};
            else
                return fc.getSelectedFiles();
        } else return new File[0];
    }

    public ArrayList<Projection> search(CGraph graph,CGraph query){
        return search(graph, query,null);
    }
    
    /**
     * The query must be non-empty and a single connected component, otherwise an exception ends in
     * the catch block and an empty list is returned. The variable map records element id to
     * variable name for every concept and relation that has a variable name.
     */
    public ArrayList<Projection> search(CGraph graph,CGraph query,Object pListener){
    try{
     HashMap<String,String> varMap=new HashMap<String,String>();
     if (query.getVertexCount()==0)
         throw new Exception("query graph is empty !");
     CGraph[] connected_components = query.split("x");
     if (connected_components.length!=1)
         throw new Exception("Operation aborted. The query contains several connected components.");
     // The solver runs on a clone of the one component.
     CGraph query_graph2 = (CGraph)connected_components[0].clone();
     varMap.clear();
     for (Concept c:query_graph2.getAllConcepts())
         if (c.getVariableName()!=null)
             varMap.put(c.getId(), c.getVariableName());
     for (Relation r:query_graph2.getAllRelations())
         if (r.getVariableName()!=null)
             varMap.put(r.getId(), r.getVariableName());
     Solver5 solver = new Solver5(this.getVocabulary(),graph);
     // pListener must be a BeanShell script object (This). The field initializer casts it when the
     // listener is created, so a failing cast lands in the outer catch and yields an empty result.
     if (pListener!=null)
         solver.addProjectionListener(new Solver5.ProjectionListener(){
             This listener = (This)pListener;
             public void projectionFound(Solver5 solver,Projection proj){
                 if (pListener instanceof This)
                     try{
                         // bind the query variables to the projection targets while the script callback runs
                         for (String c:varMap.keySet()){
                             CgObject target = proj.getTarget(c);
                             interpreter.set(varMap.get(c), target);
                         }
                         listener.invokeMethod("projectionFound", new Object[]{solver,proj});
                         for (String v:varMap.values())
                             interpreter.unset(v);
                     }catch (EvalError e) {
                         e.printStackTrace();
                     }
             }
         });
     return solver.getProjections(query_graph2);

    }catch (Exception e) {
        e.printStackTrace();
    }
    return new ArrayList<Projection>();
    }

    
    public int getLineNumber(EvalError eve){
        int lineNo;
        if (eve instanceof ParseException){
            try{
                String msg = eve.getMessage();
                String lineNumberTxt="";
                int digit=msg.indexOf(',')-1;
                while (Character.isDigit(msg.charAt(digit))){
                    lineNumberTxt = msg.charAt(digit)+lineNumberTxt;
                    digit--;
                }
                lineNo=Integer.parseInt(lineNumberTxt);
            }catch (Exception e) {
                lineNo=-1;
            }
        }else
            try{
                lineNo=eve.getErrorLineNumber();
            }catch (Exception e) {
                lineNo=-1;
            }
        return lineNo;
    }
    
     /**
      * DriverManager hands out only drivers whose class the caller's class loader can see. A
      * driver loaded through a separate URLClassLoader is therefore registered wrapped in this
      * class, which forwards each JDBC call to it.
      */
     class DriverShim implements Driver {
        
        DriverShim(Driver d) { driver = d; }
        
        @Override
        public boolean acceptsURL(String u) throws SQLException {
            return driver.acceptsURL(u);
        }
        
        @Override
        public Connection connect(String u, Properties p) throws SQLException {
            return driver.connect(u, p);
        }
        
        @Override
        public int getMajorVersion() {
            return driver.getMajorVersion();
        }
        
        @Override
        public int getMinorVersion() {
            return driver.getMinorVersion();
        }
        
        @Override
        public DriverPropertyInfo[] getPropertyInfo(String u, Properties p)
            throws SQLException {
            return driver.getPropertyInfo(u, p);
        }
        
        @Override
        public boolean jdbcCompliant() {
            return driver.jdbcCompliant();
        }
        
        @Override
        public Logger getParentLogger()
                throws SQLFeatureNotSupportedException {
            return null;
        }
        
        private Driver driver;
    }

    /**
     * driverPath must be a URL string, such as a file URL to a jar. The named class is loaded and
     * initialized through a new class loader and created with its no-argument constructor. Any
     * failure is printed and reported as false.
     */
    public boolean registerJDBCDriver(String driverPath,String className) throws Exception {
        try {
            URL u = new URL(driverPath);
            URLClassLoader ucl = new URLClassLoader(new URL[] { u });
            Driver d = (Driver)Class.forName(className, true, ucl).newInstance();
            DriverManager.registerDriver(new DriverShim(d));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    public void applyRule(CGraph graph,Rule rule){
        applyRules(graph,new Rule[]{rule},-1);
    }
    
    public void applyRule(CGraph graph,Rule rule,int limit){
        applyRules(graph,new Rule[]{rule},limit);
    }
    
    /**
     * The array form copies the rules into a list and always runs in scripted mode.
     */
    public void applyRules(CGraph graph,Rule rules[],int limit){
        ArrayList<Rule> ruleList = new ArrayList<Rule>();
        for (Rule rule:rules)
            ruleList.add(rule);
        applyRules(graph,ruleList,limit,true);
    }

    public void applyRules(CGraph graph,ArrayList<Rule> rules,int limit){
        applyRules(graph,rules,limit,true);
    }

    
    /**
     * Builds a rule applier from the solver and calls apply until it returns false. In scripted
     * mode the interpreter is passed in and its namespace is saved, then set back at the end,
     * replacing whatever namespace rule evaluation left. A script error is shown as one error
     * message with a beep.
     */
    public void applyRules(CGraph graph,ArrayList<Rule> rules,int limit,boolean scripted){
        Solver5 solver = new Solver5(this.getVocabulary(),graph);
        NameSpace ns=null;
        if (scripted)
            ns = interpreter.getNameSpace();
     CoguiRuleApplyer ruleEngine = (CoguiRuleApplyer) solver.getRuleApplyer(rules,limit,scripted?interpreter:null);
     try{
         while (ruleEngine.apply());
     } catch (EvalError eve){
          ArrayList<Action> actions = new ArrayList<Action>();
          String cause;
            // The cause is the wrapped exception if there is one. Otherwise, for a "Sourced file:"
            // message, it is the text from index of "'' :" plus 3, which starts at the colon:
            // "...``x'' : Undefined" gives ": Undefined".
            if (eve.getCause()!=null)
                cause = eve.getCause().toString();
            else
            if (eve.getMessage()!=null && eve.getMessage().length()>0 && eve.getMessage().indexOf("Sourced file:")>=0){
                cause = eve.getMessage().substring(eve.getMessage().indexOf("'' :")+3);
            }else
              cause = eve.getMessage();
          int line=this.getLineNumber(eve);
          // For example: "Error line:12" followed by a newline and "Cause: : Undefined".
          String msg = "Error line:"+line+"\nCause: "+cause;
          ruleEngine.getCurrentRule();
          ErrorDisplayer.message(_PRJ,ErrorMessage.MSG_TYPE.ERROR,msg,msg,false,actions);
          Toolkit.getDefaultToolkit().beep();
     }catch (Exception e) {
         e.printStackTrace();
     }
     if (ns!=null)
         interpreter.setNameSpace(ns);
    }
    
    /**
     * Default rules go through their own applier together with the plain rules and the action
     * object, and any exception is printed rather than shown to the user.
     */
    public void applyDefaultRules(CGraph graph,ArrayList<Rule> rules, ArrayList<DefaultRule> default_rules, Object action){
        CoguiDefaultRuleApplyer applyer = new CoguiDefaultRuleApplyer(_VOC, graph, rules, default_rules, action);
        try {applyer.apply();} catch (Exception e) {e.printStackTrace();}
    }
    
    /**
     * The action is named by prompt. The error consulted is firstException when it is set,
     * otherwise eve.
     */
    public Action createDebugAction(String prompt,EvalError eve,CgObject cog) {
        EvalError currentError = firstException==null?eve:firstException;
        this.getLineNumber(currentError);
            return new AbstractAction(prompt){
                public void actionPerformed(ActionEvent e) {
                }
            };
    }

}
