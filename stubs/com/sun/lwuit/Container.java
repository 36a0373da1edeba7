// Part of a stand-in for the LWUIT toolkit, written for this project from how the project calls it.
// A component holding others, placed by its layout (a row when none is given).
package com.sun.lwuit;

import com.sun.lwuit.animations.Transition;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.Layout;

import java.util.Vector;

public class Container extends Component {
	private final Vector children = new Vector();
	private Layout layout;

	public Container() {
		// In this stub, a container with no layout puts its children in one BoxLayout row, unlike
		// LWUIT, which uses a FlowLayout that wraps.
		this(new BoxLayout(BoxLayout.X_AXIS));
	}

	public Container(Layout layout) {
		this.layout = layout;
		getSelectedStyle().setPadding(0, 0);
		getUnselectedStyle().setPadding(0, 0);
	}

	public void setLayout(Layout layout) {
		synchronized (Display.LOCK) {
			this.layout = layout;
		}
		repaint();
	}

	public void addComponent(Component c) {
		addComponent(null, c);
	}

	public void addComponent(Object constraint, Component c) {
		synchronized (Display.LOCK) {
			children.addElement(c);
			c.parent = this;
			layout.addLayoutComponent(constraint, c);
		}
		repaint();
	}

	public void removeComponent(Component c) {
		synchronized (Display.LOCK) {
			if (!children.removeElement(c))
				return;
			c.parent = null;
			layout.removeLayoutComponent(c);
		}
		repaint();
	}

	/**
	 * Puts next where current was, with current's constraint. Happens at once; the transition is
	 * not animated.
	 */
	public void replace(Component current, Component next, Transition t) {
		synchronized (Display.LOCK) {
			int i = children.indexOf(current);
			if (i < 0)
				return;
			Object constraint = layout.getComponentConstraint(current);
			layout.removeLayoutComponent(current);
			current.parent = null;
			children.setElementAt(next, i);
			next.parent = this;
			layout.addLayoutComponent(constraint, next);
		}
		repaint();
	}

	/** The same as replace: nothing animates, so there is nothing to wait for. */
	public void replaceAndWait(Component current, Component next, Transition t) {
		replace(current, next, t);
	}

	public int getComponentCount() {
		return children.size();
	}

	public Component getComponentAt(int index) {
		return (Component)children.elementAt(index);
	}

	/**
	 * The whole form scrolls vertically in the stand-in, so containers do not scroll on their own.
	 */
	public void setScrollableY(boolean scrollable) {
	}

	protected int calcPreferredW() {
		synchronized (Display.LOCK) {
			return layout.getPreferredW(this);
		}
	}

	protected int calcPreferredH() {
		synchronized (Display.LOCK) {
			return layout.getPreferredH(this);
		}
	}

	/** Lays out the children inside this container's bounds, then theirs. Caller holds LOCK. */
	void doLayout() {
		layout.layoutContainer(this);
		for (int i = 0; i < children.size(); i++) {
			Object c = children.elementAt(i);
			if (c instanceof Container)
				((Container)c).doLayout();
		}
	}

	/** Adds the focusable components inside this container to v in layout order. Caller holds LOCK. */
	void collectFocusable(Vector v) {
		for (int i = 0; i < children.size(); i++) {
			Component c = (Component)children.elementAt(i);
			if (c.isFocusable())
				v.addElement(c);
			if (c instanceof Container)
				((Container)c).collectFocusable(v);
		}
	}

	/**
	 * The innermost focusable component at screen point (px, py), or null. Caller holds LOCK.
	 */
	Component focusableAt(int px, int py) {
		for (int i = 0; i < children.size(); i++) {
			Component c = (Component)children.elementAt(i);
			int cx = c.absoluteX();
			int cy = c.absoluteY();
			if (px < cx || py < cy || px >= cx + c.getWidth() || py >= cy + c.getHeight())
				continue;
			if (c instanceof Container) {
				Component inner = ((Container)c).focusableAt(px, py);
				if (inner != null)
					return inner;
			}
			if (c.isFocusable())
				return c;
		}
		return null;
	}
}
