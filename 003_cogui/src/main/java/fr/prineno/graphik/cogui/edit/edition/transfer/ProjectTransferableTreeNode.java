/*
 * Carries a project item (graph, rule or script) in a drag and drop inside the JVM. The graph and
 * script flavors both return the wrapped object unchanged; the string flavor turns it into a call
 * text naming its set and name, such as getQuery("s/q"). The item is kept in a field of its own,
 * not as the tree node's user object.
 */
package fr.prineno.graphik.cogui.edit.edition.transfer;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.DefaultRule;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.model.Script;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This class wraps a Java object that can be "dropped" as
 * a marker into a java swing text component such as
 * a JTextPane 
 * 
 */
public class ProjectTransferableTreeNode extends DefaultMutableTreeNode implements Transferable{
	
	public static final DataFlavor GRAPH_FLAVOR  = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType,"Graph");
	public static final DataFlavor SCRIPT_FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType,"Script");
	
	private Object o;
	
	public ProjectTransferableTreeNode(Object o)
	{
		super();
		this.o = o;
	}
	
	public Object getData()
	{return o;}

	private DataFlavor[] flavors = {
			GRAPH_FLAVOR, 
			SCRIPT_FLAVOR,
			DataFlavor.stringFlavor
	};
	
	
	
	public DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return Arrays.asList(flavors).contains(flavor);
	}

	public Object getTransferData(DataFlavor flavor)
	  throws UnsupportedFlavorException, IOException {
	
		if (flavor == GRAPH_FLAVOR || flavor == SCRIPT_FLAVOR)
			return o;
		else if (flavor == DataFlavor.stringFlavor)
		{
			// The DefaultRule test comes first, so any DefaultRule gets getDefaultRule even if it
			// is also a Rule.
			if (o instanceof DefaultRule)
			{
				DefaultRule r = (DefaultRule)o;
				return "getDefaultRule(\""+r.getSet()+"/"+r.getName()+"\")";
			}
			else if (o instanceof Rule)
			{
				Rule r = (Rule)o;
				// Nature is compared ignoring case: "PConstraint" gives getPConstraint, and any
				// other nature gives getRule.
				if (r.getNature().equalsIgnoreCase("pconstraint"))
				return "getPConstraint(\""+r.getSet()+"/"+r.getName()+"\")";
				else
					return "getRule(\""+r.getSet()+"/"+r.getName()+"\")";
			}
			else if (o instanceof Script)
			{
				Script script = (Script)o;
				// Only the script text ends with a semicolon, as a complete statement.
				return "importScript(\""+script.getSet()+"/"+script.getName()+"\");";
			}
			else if (o instanceof CGraph)
			{
				CGraph g = (CGraph)o;
				// Each known nature, ignoring case, maps to its call, e.g. set s, name q and
				// nature "Fact" give getFact("s/q"); an unknown nature falls through to the class
				// text below.
				if (g.getNature().equalsIgnoreCase("fact"))
					return "getFact(\""+g.getSet()+"/"+g.getName()+"\")";
				
				if (g.getNature().equalsIgnoreCase("query"))
					return "getQuery(\""+g.getSet()+"/"+g.getName()+"\")";
				
				if (g.getNature().equalsIgnoreCase("nconstraint"))
					return "getNConstraint(\""+g.getSet()+"/"+g.getName()+"\")";
				
				if (g.getNature().equalsIgnoreCase("prototypic"))
					return "getPrototypic(\""+g.getSet()+"/"+g.getName()+"\")";
				
				if (g.getNature().equalsIgnoreCase("pattern"))
					return "getPattern(\""+g.getSet()+"/"+g.getName()+"\")";
			}
			// Anything unmatched yields Class.toString, e.g. "class java.lang.String".
			return o.getClass().toString();
		}
		else
			throw new UnsupportedFlavorException(flavor);
	}
}
