/*
 * Builds a whole subtree of type nodes at construction by recursively following the incoming edges
 * of a type in a Hierarchy. The node's label comes from toString as HTML: a blue label for named
 * types, with a grey namespace prefix unless it is "cogui". Unnamed types get a red italic
 * translated fallback. Fixed nodes are shown in bold. Relation types also get their signature
 * appended and can be struck through when they are not fixed.
 */
package fr.prineno.graphik.cogui.prj.util;

import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogcore.core.util.Hierarchy;
import fr.prineno.graphik.cogui.prj.ICoguiProject;

import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

public class TypeTreeNode extends DefaultMutableTreeNode
{
    /**
     * Selects which label renderer toString uses.
     */
    private boolean concept; // true if node represent CT otherwise RT
    Hierarchy hierarchy;
    ICoguiProject prj;
    private boolean fixed = false;
    private boolean strikeWhenNotFixed = false;
     
    /**
     * Picks the concept or relation hierarchy of the project's vocabulary from the flag.
     */
    public TypeTreeNode(ICoguiProject prj, String type, boolean isConceptType) {
            this(prj, type, isConceptType ? prj.getVocabulary().getConceptTypeHierarchy() 
            			   : prj.getVocabulary().getRelationTypeHierarchy(), isConceptType);
    }
    
    public void setFixed(boolean fixed){
    	this.fixed = fixed;
    }
    
    public void setStrikeWhenNotFixed(boolean b){
    	strikeWhenNotFixed = b;
    }
    
    /**
     * Each incoming edge recurses into a new child node, so the hierarchy must be acyclic. A type
     * with several parents gets a separate node under each one.
     */
    public TypeTreeNode(ICoguiProject prj, String type, Hierarchy h, boolean isConceptType)
    {
            super(type);
            hierarchy = h;
            this.prj = prj;
            this.concept = isConceptType;
            Iterator<IEdge> it = h.iteratorIncomingEdge(type);
            while (it.hasNext()) {
            	IEdge edge = it.next();
            	String subtype;
				// Whichever end of the edge is not this type becomes the subtype, so the edge's
				// stored direction does not matter.
				if(type.equals(edge.getSource()))
					subtype = edge.getTarget();
				else
					subtype = edge.getSource();
				add(new TypeTreeNode(prj, subtype, h, isConceptType));
            }
    }

    public String toString(){
    	String s;
    	
    	// JTree renderers display toString, so the whole label, bold marking included, is built
    	// here.
    	if(concept) s = toConceptString((String)this.getUserObject());
    	else s = toRelationString((String)this.getUserObject());
    	
    	if(fixed){ 
    		return "<html><b>"+s+"</b></html>";
    	} else 
    		return "<html>"+s+"</html>";
    }
    
    private String toConceptString(String ctId){
    	if(ctId == null) return "";
    	String prefix = prj.getVocModel().getCTNamespace(ctId);
    	String label;
    	String rawLabel = prj.getVocModel().getCTLabel(ctId);
    	// The prefix is shown only for a real label; a null or "?" label falls through to the
    	// translation branch below.
    	if (!prefix.equals("cogui") && rawLabel != null && !"?".equals(rawLabel)) {
    		label = "<font color='AAAAAA'><i>"+prefix+": </i></font>"+rawLabel;
    	} else
    		label = rawLabel;
    	if(label != null && !"?".equals(label))
    		return "<font color='#0000FF'>" + label + "</font>";
    	else {
            String def_label = null;
    		// Takes each language's label in turn and stops at the first "fr" or "en". For
    		// example, with languages de, en, it the result is the English label plus "[en]", and
    		// with de, it the result is the Italian one.
    		for(String lang: prj.getVocabulary().getConceptTypeTranslator().getLanguages(ctId)){
                def_label = prj.getVocabulary().getConceptTypeTranslator().getLabel(ctId,lang) + "[" + lang + "]";
                if(lang.equals("fr") || lang.equals("en")) break;
            }
            // With no languages at all the fallback text is "not translated".
            if(def_label == null) def_label = "not translated";
    		return "<font color='#FF0000'><i>" + def_label + "</i></font>";
    	}
    }

    private String toRelationString(String rtId){
    	if(rtId == null) return "";
    	// The signature suffix is appended in both the labelled and the fallback branch.
    	String signString = "<font color='AAAAAA'><i> (";
    	List<String[]> sign = prj.getVocabulary().getConjunctiveSignature(rtId);
    	signString += CoguiUtilities.signatureLabel(prj.getVocModel(), sign,";");
    	signString += ")</i></font>"; 
    	String prefix = prj.getVocModel().getRTNamespace(rtId);
    	String label;
    	String rawLabel = prj.getVocModel().getRTLabel(rtId);
    	if (!prefix.equals("cogui") && rawLabel != null && !"?".equals(rawLabel)) {
    		label = "<font color='AAAAAA'><i>"+prefix+": </i></font>"+rawLabel;
    	} else
    		label = rawLabel;
    	if(label != null && !"?".equals(label)){
    		// Strike-through applies only to relation types; concept labels ignore
    		// strikeWhenNotFixed.
    		if(!fixed && strikeWhenNotFixed)
    			return "<font color='#0000FF'><strike>" + label + "</strike></font>"+signString;
    		else
    			return "<font color='#0000FF'>" + label + "</font>"+signString;
    	} else {
            String def_label = null;
    		for(String lang: prj.getVocabulary().getRelationTypeTranslator().getLanguages(rtId)){
                def_label = prj.getVocabulary().getRelationTypeTranslator().getLabel(rtId, lang) + "[" + lang + "]";
                if(lang.equals("fr") || lang.equals("en")) break;
            }
            if(def_label == null) def_label = "not translated";
    		return "<font color='#FF0000'><i>" + def_label + "</i></font>"+signString;
    	}
    }
}
