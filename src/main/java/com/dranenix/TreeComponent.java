/*
 * Builds a scrollable vertical LWUIT tree of buttons from a TreeModel, one level at a time. Leaf
 * buttons call model.select. Folder buttons sit at the top of a BorderLayout container and toggle
 * expansion. Expanding builds the child level into that container's centre with a slide and
 * records the node's payload in LPMIDlet.currexpanded; collapsing removes both again. Per-button
 * client properties carry the node, its parent, its depth and its expanded flag between these
 * steps. Leaf icons are decoded once per fiid and cached in static tables shared by every
 * instance.
 */
package com.dranenix;

import com.sun.lwuit.Button;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Image;
import com.sun.lwuit.Label;
import com.sun.lwuit.animations.CommonTransitions;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.plaf.Style;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class TreeComponent
        extends Container {
    /**
     * Static cache of decoded leaf icons keyed by fiid, filled by createNodeComponent.
     */
    public static Hashtable images = new Hashtable();
    /**
     * Maps each leaf button that has a fiid to that fiid; collapseNode removes the buttons that
     * sit directly inside the container it removes.
     */
    public static Hashtable buttons = new Hashtable();
    private static final String KEY_OBJECT = "TREE_OBJECT";
    private static final String KEY_PARENT = "TREE_PARENT";
    private static final String KEY_EXPANDED = "TREE_NODE_EXPANDED";
    private static final String KEY_DEPTH = "TREE_DEPTH";
    /**
     * KEY_EXPANDED holds "true" while a folder is open and null otherwise.
     */
    private ActionListener expansionListener = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
            Component c = (Component)evt.getSource();
            Object e = c.getClientProperty(KEY_EXPANDED);
            if (e != null && e.equals("true"))
                TreeComponent.this.collapseNode(c);
            else
                TreeComponent.this.expandNode(c);
        }

    };
    private TreeModel model;
    private Image folder;
    private Image folder_open;
    private Image nodeImage;
    /**
     * Pixels of padding added per tree level.
     */
    private int depthIndent = 15;
    
    public TreeComponent(TreeModel model) {
        try {
            this.model = model;
            this.folder = Image.createImage("/folder_yellow.png");
            this.folder_open = Image.createImage("/folder_yellow_open.png");
            this.nodeImage = Image.createImage("/blank_icon.gif");
            this.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
            // The top level uses a null parent and depth 0, so those buttons get no indent and
            // store KEY_DEPTH 1.
            this.buildBranch(null, 0, this);
            this.setScrollableY(true);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    private void expandNode(final Component c) {
        c.putClientProperty(KEY_EXPANDED, "true");
        int depth = ((Integer)c.getClientProperty(KEY_DEPTH)).intValue();
        Container parent = c.getParent();
        Object o = c.getClientProperty(KEY_OBJECT);
        Container dest = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        // The dummy label fills the folder's CENTER slot so the child container can slide in by
        // replacing it.
        Label dummy = new Label();
        parent.addComponent(BorderLayout.CENTER, dummy);
        // KEY_DEPTH is already one more than the parent's depth, so the children are indented one
        // level further.
        this.buildBranch(o, depth, dest);
        parent.replace(dummy, dest, CommonTransitions.createSlide(CommonTransitions.SLIDE_VERTICAL, true, 300));
        ((Button)c).setIcon(this.folder_open);
        // Keyed by the node's payload object; collapseNode removes the same key.
        LPMIDlet.currexpanded.put(((TreeNode)o).o, "1");
    }
    
    private void collapseNode(final Component c) {
        c.putClientProperty(KEY_EXPANDED, null);
        Container p = c.getParent();
        // Every sibling of the folder button in its BorderLayout container, which is the expanded
        // child container, is slid out and removed; leaf buttons directly inside it are dropped
        // from the buttons map first.
        for (int iter = 0 ; iter < p.getComponentCount() ; iter++) {
            if (p.getComponentAt(iter) != c) {
                Label dummy = new Label();
                Component c2 = p.getComponentAt(iter);
                if (c2 instanceof Container) {
                    Container c3 = (Container)c2;
                    for (int i = 0 ; i < c3.getComponentCount() ; i++) {
                        Component c4 = c3.getComponentAt(i);
                        if (c4 instanceof Button)
                            TreeComponent.buttons.remove(c4);
                    }
                }
                // replaceAndWait blocks until the slide finishes, so the dummy can then be
                // removed.
                p.replaceAndWait(c2, dummy, CommonTransitions.createSlide(CommonTransitions.SLIDE_VERTICAL, false, 300));
                p.removeComponent(dummy);
            }
        }
        ((Button)c).setIcon(this.folder);
        Object o = c.getClientProperty(KEY_OBJECT);
        LPMIDlet.currexpanded.remove(((TreeNode)o).o);
    }
    
    protected void buildBranch(Object parent, int depth, Container destination) {
        Vector children = this.model.getChildren(parent);
        int size = children.size();
        // Children store depth + 1 as KEY_DEPTH while their indent uses depth, so expanding one of
        // them builds its children one level deeper; for example, top-level nodes get indent 0 and
        // KEY_DEPTH 1, and their children get 15 pixels.
        Integer depthVal = new Integer(depth + 1);
        for (int iter = 0 ; iter < size ; iter++) {
            final Object current = children.elementAt(iter);
            Button nodeComponent = this.createNodeComponent(current, depth);
            if (this.model.isLeaf(current)) {
                destination.addComponent(nodeComponent);
                ActionListener al = new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        TreeComponent.this.model.select(current);
                    }

                };
                nodeComponent.addActionListener(al);
            } else {
                Container componentArea = new Container(new BorderLayout());
                componentArea.addComponent(BorderLayout.NORTH, nodeComponent);
                destination.addComponent(componentArea);
                nodeComponent.addActionListener(this.expansionListener);
            }
            // These properties must be set before expandNode, which reads KEY_DEPTH and
            // KEY_OBJECT.
            nodeComponent.putClientProperty(KEY_OBJECT, current);
            nodeComponent.putClientProperty(KEY_PARENT, parent);
            nodeComponent.putClientProperty(KEY_DEPTH, depthVal);
            // Nodes the model reports as expanded open at once, so buildBranch recurses through
            // expandNode for each open folder.
            if (this.model.isExpanded(current))
                this.expandNode(nodeComponent);
        }
    }
    
    protected Button createNodeComponent(Object node, int depth) {
        Button cmp = new Button(node.toString());
        // A leaf's icon key comes from the fiid of an LPAccount payload or the fixed key formfill;
        // other leaves, and icons that fail to decode, use the blank icon.
        if (this.model.isLeaf(node)) {
            String fiid = null;
            if (node instanceof TreeNode) {
                TreeNode treenode = (TreeNode)node;
                if (treenode.o instanceof LPAccount)
                    fiid = ((LPAccount)treenode.o).fiid;
                else if (treenode.o instanceof LPFormFill)
                    fiid = "formfill";
            }
            Image image = null;
            if (fiid != null) {
                TreeComponent.buttons.put(cmp, fiid);
                image = (Image)TreeComponent.images.get(fiid);
                if (image == null) {
                    // Icon data is kept as a byte-per-char string; decode and cache it
                    String icondata = (String)LPCommon.instance.icons.get(fiid);
                    if (icondata != null) {
                        try {
                            // ISO-8859-1 maps each char from 0 to 255 to a single byte, turning
                            // the string back into the image bytes.
                            ByteArrayInputStream bis = new ByteArrayInputStream(icondata.getBytes("ISO-8859-1"));
                            image = Image.createImage(bis);
                            TreeComponent.images.put(fiid, image);
                            bis.close();
                        } catch (IOException e) {}
                    }
                }
            }
            if (image == null)
                image = this.nodeImage;
            cmp.setIcon(image);
        } else {
            cmp.setIcon(this.folder);
        }
        // Both styles get the same indent so the button does not shift when focus changes.
        this.updateNodeComponentStyle(cmp.getSelectedStyle(), depth);
        this.updateNodeComponentStyle(cmp.getUnselectedStyle(), depth);
        return cmp;
    }
    
    protected void updateNodeComponentStyle(Style s, int depth) {
        s.setBorder(null);
        // Sets one side's padding to depth × depthIndent; for example, depth 2 gives 30 pixels.
        s.setPadding(1, depth * this.depthIndent);
    }

}
