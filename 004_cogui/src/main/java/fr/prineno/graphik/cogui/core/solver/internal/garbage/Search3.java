package fr.prineno.graphik.cogui.core.solver.internal.garbage;

import bsh.Interpreter;

import fr.prineno.graphik.cogui.core.model.CGraph;
import fr.prineno.graphik.cogui.core.model.Concept;
import fr.prineno.graphik.cogui.core.model.Projection;
import fr.prineno.graphik.cogui.core.model.Vocabulary;
import fr.prineno.graphik.cogui.core.solver.Solver;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.event.EventListenerList;

public class Search3 implements Solver
{
    protected EventListenerList projectionListenerList = new EventListenerList();

    protected Vocabulary voc;
    protected CGraph graph;

    public Search3(Vocabulary voc, CGraph graph)
    {
        this.voc = voc;
        this.graph = graph;
        if (graph == null)
        {
            System.err.println("pb: graph is null in Search3");
        }

    }

    /**
     * search all projections of the query graph in the fact base
     * 
     * @param query_graph the query graph
     * @param interpreter the bean shell interpreter that encapsulates the query
     *            context
     * @param method, the method name of the interpreter to be evaluated on each
     *            projections
     * @throws Exception if the query graph is empty or not connected
     */
    public void searchProjections(CGraph query_graph, Interpreter interpreter, String method) throws Exception
    {

        if (query_graph.getVertexCount() == 0)
        {
            throw new Exception("query graph is empty !");
        }
        // Exactly one connected component is accepted; a disconnected query is refused.
        CGraph[] connected_components = query_graph.split("x");
        if (connected_components.length != 1)
        {
            throw new Exception("Operation aborted. The query contains several connected components.");
        }
        query_graph = (CGraph) connected_components[0].clone();


        // build a map concept id => var name
        varMap.clear();


        // initialize variables
        for (Concept c : query_graph.getAllConcepts())
        {
            if ( !c.isGeneric() && !c.isLiteral())
            {
                String indiv = voc.getIndividualLabel(c.getIndividual());
                // An individual labelled "*name" becomes a variable bound to "name". A bare "*"
                // stays an individual.
                if (indiv.startsWith("*"))
                {
                    if (indiv.length() > 1)
                    {
                        varMap.put(c.getId(), indiv.substring(1, indiv.length()));
                        c.setIndividual(null); // on lâche le couple (Id,indiv) pour s'arrimer à un id
                    }
                }
            }
        }

        CoguiEngine solver = new CoguiEngine(voc, graph, true);
        ArrayList<Projection> projs = solver.getProjections(query_graph);
        for (Projection proj : projs)
        {
            try
            {

                for (String c : varMap.keySet())
                {
                    Concept target = (Concept) proj.getTarget(c);
                    // Each variable is bound to the fact concept its query concept maps to in this
                    // projection.
                    interpreter.set(varMap.get(c), target);
                }
                interpreter.set("projection", proj);
                // The method is called with no arguments, so it must take none.
                interpreter.eval(method + "();");

                for (String c : varMap.keySet())
                {
                    // Variables are unbound so no binding carries over to the next projection.
                    interpreter.unset(varMap.get(c));
                }

            }
            catch (Exception e)
            {
                // A failing projection is reported and the loop goes on with the next.
                e.printStackTrace();
            }

        }
    }

    final HashMap<String, String> varMap = new HashMap<String, String>();
}
