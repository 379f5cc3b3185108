package fr.prineno.graphik.cogui.prj.util;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;

import javax.swing.tree.DefaultMutableTreeNode;

import org.openide.filesystems.FileObject;

/**
 *  Class for manipulation of tree of selecting graph as a CoGui project.
 * This type of node has the character that graph can be select only,
 *  and only classify the  tree-structured folders in the folder.
 */
public class CGraphTreeNode extends DefaultMutableTreeNode {

    private boolean withExtension;

    /**
     * This constructor creates a tree node corresponding to the given CoGui project.
     * If the mime type of a child file is different from the given mime type and if it is not a directory, it's not store in the graph tree.
     * @param fo The given cogui project (file object of its directory).
     * @param mimetype The mime type of the CoGui elements to store in the graph tree.
     */
    public CGraphTreeNode(FileObject fo, String mimetype) {
        this(fo, new String[]{mimetype}, false);
	}

    /**
     * This constructor creates a tree node corresponding to the given CoGui project.
     * If the mime type of a child file is different from the given mime types and if it is not a directory, it's not store in the graph tree.
     * @param fo The given cogui project (file object of its directory).
     * @param mimetypes An array of mime type.
     * @param withExtension Boolean to specify if extension is to be considered in files' names in this tree.
     */
    public CGraphTreeNode(FileObject fo, String[] mimetypes, boolean withExtension) {
  	    // Only folders allow children, so adding a child to a file node throws.
  	    super(fo, fo.isFolder());
        this.withExtension = withExtension;
  	    for (FileObject f : fo.getChildren()) {
		    // Folders are always kept, even with no matching file inside; cleanEmptyFolders prunes
		    // those. MIME types must match exactly.
		    if (f.isFolder() || Arrays.asList(mimetypes).contains(f.getMIMEType())) {
		        add(new CGraphTreeNode(f,mimetypes, withExtension));
		    }
        }

	}

    @Override
	public String toString() {
        return withExtension ? ((FileObject)userObject).getNameExt() : ((FileObject)userObject).getName();
    }

    /** Remove the folders that contain no graphs from the tree */
    public void cleanEmptyFolders() {
        // Children are cleaned first, so a folder whose subfolders were all removed becomes a leaf
        // and is removed in turn.
        Enumeration<CGraphTreeNode> childEnum = (Enumeration) children();
        while (childEnum.hasMoreElements()) {
            childEnum.nextElement().cleanEmptyFolders();
        }
        // Removals are collected first and applied after the loop, since removing children while
        // enumerating them would disturb the enumeration.
        HashSet<CGraphTreeNode> toRemove = new HashSet<CGraphTreeNode>();
        childEnum = (Enumeration) children();
        while (childEnum.hasMoreElements()) {
            CGraphTreeNode child = childEnum.nextElement();
            // A folder that is a leaf holds no matching file; file leaves are kept.
            if (child.isLeaf() && ((FileObject)child.getUserObject()).isFolder())
                toRemove.add(child);
        }
        for (CGraphTreeNode child : toRemove)
            remove(child);
    }

}
