/*
 * Tree data source for TreeComponent: children, leaf and expansion queries, leaf selection.
 */
package com.dranenix;

import java.util.Vector;

public interface TreeModel {
    public Vector getChildren(Object object);
    
    public boolean isLeaf(Object object);
    
    public boolean isExpanded(Object object);
    
    public void select(Object object);
}
