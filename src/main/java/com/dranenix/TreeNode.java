/*
 * Labelled tree node holding a payload object and a child vector; toString returns the label,
 * which TreeComponent shows as button text.
 */
package com.dranenix;

import java.util.Vector;

public class TreeNode {
    public Vector children;
    String value;
    public Object o;
    public boolean expanded = false;
    
    public TreeNode(String value, Object o) {
        this.children = new Vector();
        this.value = value;
        this.o = o;
    }
    
    public String toString() {
        return this.value;
    }
}
