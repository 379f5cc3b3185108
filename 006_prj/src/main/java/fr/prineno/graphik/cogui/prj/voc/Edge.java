package fr.prineno.graphik.cogui.prj.voc;

/**
 * An edge of a type hierarchy, from a subtype (source) to its supertype (target), as the model
 * hands it to its listeners.
 */
public class Edge {

    private final String source;
    private final String target;

    public Edge(String source, String target) {
        this.source = source;
        this.target = target;
    }

    public String getSource() {
        return source;
    }

    public String getTarget() {
        return target;
    }
}
