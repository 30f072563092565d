/*
 * Tree node with an entity order, a parent link, children and a level, all kept consistent by code
 * in this package.
 */
package com.zaldavia.discovery.message;

import com.zaldavia.discovery.factory.AtiEntityOrder;

import java.util.Vector;

public final class AtiIPDHTMLTreeNode {

	protected AtiEntityOrder		 			mo;
    protected AtiIPDHTMLTreeNode				parent;
    protected Vector<AtiIPDHTMLTreeNode> 	children;
    protected int								level;
    
}
