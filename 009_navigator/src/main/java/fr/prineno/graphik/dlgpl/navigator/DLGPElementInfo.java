package fr.prineno.graphik.dlgpl.navigator;

/**
 * Points to an object (fact, rules, etc.) in a dlgp document.
 * Convenience class to enable work with "local" information inside the
 * DLGPNavigatorPanel class.
 */
public class DLGPElementInfo {
    
    /**
     * numline is 1-based. type must be one of the strings that NodeFactory matches. msg may be
     * null for unnamed objects.
     */
    protected int numline;
    protected String type;
    protected String msg;

    DLGPElementInfo(int numline, String type, String msg) {
        this.numline = numline;
        this.type = type;
        this.msg = msg;
    }
}
