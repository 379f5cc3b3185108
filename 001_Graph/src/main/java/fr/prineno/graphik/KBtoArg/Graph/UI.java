/*
 * Builds arguments from a knowledge base through App.GenerateGraph, which fills a shared list, and
 * then can draw them with GraphStream. When display is on, each minimal argument becomes a node.
 * Attacks become directed edges from the attacking argument's node to each minimal member of the
 * attacked set. Connected and strongly connected components are then computed. Nodes are added
 * before edges because each edge refers to node ids.
 */
package fr.prineno.graphik.KBtoArg.Graph;

import fr.prineno.graphik.KBtoArg.App;
import fr.prineno.graphik.KBtoArg.argument;
import fr.prineno.graphik.KBtoArg.attack;
import fr.prineno.graphik.graal.api.core.AtomSetException;
import fr.prineno.graphik.graal.api.forward_chaining.ChaseException;
import fr.prineno.graphik.graal.api.homomorphism.HomomorphismException;
import fr.prineno.graphik.graal.io.owl.OWL2ParserException;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.graphstream.algorithm.ConnectedComponents;
import org.graphstream.algorithm.TarjanStronglyConnectedComponents;
import org.graphstream.graph.Graph;
import org.graphstream.graph.Node;
import org.graphstream.graph.implementations.SingleGraph;

public class UI {
	
    public static void main(String[] args) throws FileNotFoundException, AtomSetException, ChaseException, HomomorphismException, OWL2ParserException {
		Boolean verbose = true;  //if true to print
		Boolean write = true;  // true to write in files
		Boolean minimality = true; // if true proceed to the minimality
		Boolean display = false; // if true display in the UI
		String directory = "./"; // the directory of files
		String inputFile = "file";
		Boolean owl = false;  // true if the KB file is in OWL format
		ArrayList<argument> SetOfArguments = new ArrayList<>();
		
		// GenerateGraph fills SetOfArguments in place, and the display code below reads only from
		// that list.
		App.GenerateGraph (SetOfArguments, directory, inputFile, write, verbose, minimality, owl);
    	
		if ( display ){
        Graph graph = new SingleGraph(inputFile);
        // one node per minimal argument
        for (argument a : SetOfArguments) {
    		for (int i = 0 ; i< a.getNumberOfArguments() ; i++){  
    			// getNotminimal holds one flag per argument in the set, so an argument with a true
    			// flag gets no node.
    			if (!a.getNotminimal().get(i)) {
        			graph.addNode(a.getName()+"_"+i);

    			}
    		}
    	}
        
    
       
        for(Node node : graph) {
            node.addAttribute("ui.label", node.getId()); 
            node.addAttribute("layout.weight", 1);
        }
        graph.addAttribute("ui.antialias");
        // Passing true turns on automatic layout, and the gravity set afterwards tunes that
        // layout.
        graph.display(true);
        graph.addAttribute("layout.gravity", 0.1);
        
        // one directed edge per attack on each minimal attacked argument
        for (argument a : SetOfArguments) {
        	for (attack att : a.getOutGoingAttacks()) {
        		// A set with zero arguments left after filtration is skipped, so no edges point
        		// into it.
        		if ( SetOfArguments.get(att.getTheIdOfTheSetOfAttackedArguments()).getNumberOfArgumentsAfterFiltration() == 0 )
        			continue ;
        	// The edge id joins the source id with the target's set index and member index j, so
        	// each attacker and target pair gets its own id.
        	for( int j  = 0 ; j< SetOfArguments.get(att.getTheIdOfTheSetOfAttackedArguments()).getNumberOfArguments() ; j++) {
        		if ( ! SetOfArguments.get(att.getTheIdOfTheSetOfAttackedArguments()).getNotminimal().get(j))
		        	graph.addEdge(a.getName()+"_"+att.getTheAttackingArgument()+"a"+att.getTheIdOfTheSetOfAttackedArguments()+"_"+j,a.getName()+"_"+att.getTheAttackingArgument(),"a"+att.getTheIdOfTheSetOfAttackedArguments()+"_"+j,true);           		

        		
        		}
        	}
        		
        }
        
        ConnectedComponents cc = new ConnectedComponents();
        cc.init(graph);
        System.out.println("There are " + cc.getConnectedComponentsCount() + " components.");
        TarjanStronglyConnectedComponents tscc =  new TarjanStronglyConnectedComponents();           
        tscc.init(graph);
        // The Tarjan pass assigns each node the index of its strongly connected component.
        tscc.compute();
    }
	}
	
    /**
     * Pauses the calling thread for one second, and any exception, such as an interrupt, is
     * swallowed.
     */
    protected static void sleep() {
        try {
            Thread.sleep(1000);
        } catch (Exception e) {}
    }
}
