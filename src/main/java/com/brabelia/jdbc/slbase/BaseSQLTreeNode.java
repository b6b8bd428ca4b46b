package com.brabelia.jdbc.slbase;

/**
 * A node of the tree the SQL parser builds: a token of SQL text, or a group whose children are
 * nodes in text order. An escape's root node carries the escape type (8209 {call ...}, 8210
 * {? = call ...}); every other node has type 0.
 */
public class BaseSQLTreeNode {
    int type;
    String text;
    private BaseSQLTreeNode leftMostChild;
    private BaseSQLTreeNode lastChild;
    private BaseSQLTreeNode rightSibling;

    BaseSQLTreeNode(int type, String text) {
        this.type = type;
        this.text = text;
    }

    /**
     * Appends a child as the right sibling of the last one and returns it.
     */
    BaseSQLTreeNode add(BaseSQLTreeNode child) {
        // Keeping the last child makes each append constant time. The first child becomes the
        // left-most one, and later ones are chained as right siblings, so children stay in text
        // order.
        if (lastChild == null) {
            leftMostChild = child;
        } else {
            lastChild.rightSibling = child;
        }
        lastChild = child;
        return child;
    }

    public BaseSQLTreeNode leftMostChild() {
        return leftMostChild;
    }

    public BaseSQLTreeNode getRightSibling() {
        return rightSibling;
    }
}
