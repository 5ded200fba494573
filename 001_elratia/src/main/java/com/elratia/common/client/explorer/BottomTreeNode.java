package com.elratia.common.client.explorer;

import java.util.ArrayList;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

//
// A tree node that always reports itself as a leaf. Children added to it are
// kept in a separate, invisible list rather than shown in the tree.
//
public class BottomTreeNode extends ExplorerTreeNode
{
    /**
     * Kept apart from the superclass child list so the tree never shows these nodes.
     */
    private ArrayList<MutableTreeNode> children = new ArrayList<MutableTreeNode>();

    public BottomTreeNode()
    {
    }

    public BottomTreeNode(Object userObject)
    {
        super(userObject);
    }

    public BottomTreeNode(Object userObject, boolean allowsChildren)
    {
        super(userObject, allowsChildren);
    }

    public void add(MutableTreeNode newChild)
    {
        children.add(newChild);
    }

    public TreeNode getChildAt(int i)
    {
        return children.get(i);
    }

    public TreeNode getFirstChild()
    {
        // Throws IndexOutOfBoundsException when there are no hidden children.
        return children.get(0);
    }

    public int getInvisibleChildCount()
    {
        return children.size();
    }

    public boolean isLeaf()
    {
        return true;
    }

    public void removeAllChildren()
    {
        // Marks the node as not loaded, so its hidden children are fetched again when needed.
        setLoaded(false);
        children.clear();
    }
}
