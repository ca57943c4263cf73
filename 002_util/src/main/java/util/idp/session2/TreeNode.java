package util.idp.session2;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;
import java.util.SortedMap;

public class TreeNode {
    protected final byte type;
    /**
     * Never read by equals or hashCode, so nodes under different parents can be equal.
     */
    protected final TreeNode parent;
    protected final String name;
    /**
     * Stays null until setChildren is called; null and an empty map are distinct, and equals
     * treats them as different trees.
     */
    protected SortedMap<Integer, TreeNode> children;

    public TreeNode(byte type, @Nullable TreeNode parent, @NonNull String name) {
        this.type = type;
        this.parent = parent;
        this.name = name;
    }

    /**
     * @return <code>type</code>
     */
    public byte getType() {
        return type;
    }

    /**
     * @return <code>children</code>
     */
    @Nullable
    public SortedMap<Integer, TreeNode> getChildren() {
        return children;
    }

    /**
     * setChildren
     *
     * @param children
     */
    public void setChildren(@NonNull SortedMap<Integer, TreeNode> children) {
        this.children = children;
    }

    /**
     * @return <code>name</code>
     */
    @NonNull
    public String getName() {
        return name;
    }

    /**
     * Two nodes are equal when their type, name and child trees match; the parent is not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }
        if (!(o instanceof TreeNode)) {
            return false;
        }
        return isSameTree(this, (TreeNode) o);
    }

    /**
     * hashCode
     */
    @Override
    public int hashCode() {
        return computeHash(this);
    }

    /**
     * private helper method for computing hash of a tree node.
     */
    private int computeHash(TreeNode root) {
        // Example for a childless node: 31 * (31 * 17 + type) + name.hashCode(); with type 2 this
        // is 31 * 529 + name.hashCode() = 16399 + name.hashCode(). Overflow simply wraps.
        int hash = 31 * (31 * 17 + root.getType()) + root.getName().hashCode();
        if (root.getChildren() != null) {
            // Children are folded in sorted key order, so the same children give the same hash.
            // Keys are not hashed, which keeps equal trees (matched by key) equal in hash.
            for (Map.Entry<Integer, TreeNode> child : root.getChildren().entrySet()) {
                hash = 31 * hash + computeHash(child.getValue());
            }
        }
        return hash;
    }

    /**
     * helper method to check if the underlying tree of c1 is same as of c2.
     */
    private boolean isSameTree(TreeNode c1, TreeNode c2) {
        if (c1 == null || c2 == null) {
            return false;
        }
        if (c1.getType() != c2.getType()) {
            return false;
        }
        if (!c1.getName().equals(c2.getName())) {
            return false;
        }
        if (c1.getChildren() == null) {
            return c2.getChildren() == null;
        }
        if (c2.getChildren() == null) {
            return false;
        }
        if (c1.getChildren().size() != c2.getChildren().size()) {
            return false;
        }
        // children are matched by their key
        for (Map.Entry<Integer, TreeNode> entry : c1.getChildren().entrySet()) {
            Integer key = entry.getKey();
            // A key missing from c2 yields null, which isSameTree reports as unequal; the size
            // check above then rules out extra keys in c2.
            if (!isSameTree(entry.getValue(), c2.getChildren().get(key))) {
                return false;
            }
        }
        return true;
    }
}
