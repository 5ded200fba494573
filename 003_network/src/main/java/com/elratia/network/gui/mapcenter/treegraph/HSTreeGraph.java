/*
 * Draws a tree of host and node objects as a JGraph diagram and keeps that diagram in step with a
 * root map, which maps each parent object to a list of child objects. add() reads the root map,
 * creates missing cells at free grid spots found by allocateCells, reuses or creates
 * parent-to-child edges, and inserts everything into the layout cache together with the shared
 * attribute map and ConnectionSet. Several structures must agree with each other: objectCellMap
 * (user object to cell), objectEdgeMap (parent object to its edge list) and graphElementSet (every
 * wrapper currently shown). After cells move, changeAttributes pushes their attribute maps back
 * into the model, and setChanged also fires a GraphChangedEvent to listeners. Zooming, page-tiled
 * printing, cloning and a scaled background image in the nested HSJGraph work on the same graph.
 */
package com.elratia.network.gui.mapcenter.treegraph;

import com.elratia.common.client.components.graph.LineWrappingFactory;
import com.elratia.common.core.event.EventQueue;
import com.elratia.common.core.event.GenericEvent;
import com.elratia.common.core.event.SimpleEventListener;
import com.elratia.common.core.event.SimpleEventSubject;
import com.elratia.common.core.xml.XMLSerializable;
import com.elratia.network.gui.mapcenter.HostInfo;
import com.elratia.network.gui.mapcenter.NodeInfo;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jgraph.JGraph;
import org.jgraph.event.GraphSelectionListener;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.CellView;
import org.jgraph.graph.CellViewFactory;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.Edge;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphModel;
import org.jgraph.plaf.basic.BasicGraphUI;

/**
 * Two instances are equal when their keys match, and hashCode is derived from the key alone, so
 * two graphs with the same key but different content count as the same graph in hashed
 * collections.
 */
public class HSTreeGraph implements XMLSerializable, Printable, SimpleEventSubject {
	private static final Logger logger = LogManager.getLogger(HSTreeGraph.class);
	
	/**
	 * print() reads these codes through printFormat: AS_SHOWN tiles the graph at its current
	 * scale, SINGLE_PAGE shrinks it to fit one page, and FIT_WIDTH shrinks it only to fit the page
	 * width.
	 */
	public static final int PRINT_AS_SHOWN = 0;
	public static final int PRINT_SINGLE_PAGE = 1;
	public static final int PRINT_FIT_WIDTH = 2;
	/**
	 * zoomFitScreen sets this flag and hasGraphZoomedToFit reports it; no method here sets it back
	 * to false.
	 */
	private boolean zoomedToFit = false;
	
	/**
	 * These are step directions for the spiral walk in allocateCells. ROOT is -1, so the bounds
	 * tests there of the form currentY > ROOT mean "index at least 0".
	 */
	private final static int ROOT = -1;
	private final static int DOWN = 0;
	private final static int RIGHT = 1;
	private final static int UP = 2;
	private final static int LEFT = 3;
	
	/**
	 * setChanged sets this flag and ischanged reads it; arrow-key moves and mouse drags longer
	 * than 5 pixels both end in setChanged(true).
	 */
	private boolean hasChanged = false;
	private OurMouseAdapter moveListener = null;
	
	/**
	 * HSJGraph's constructor reads this field through the outer instance, so it must be declared
	 * and initialised before the graph field below. Field initialisers run in textual order.
	 */
	protected DefaultGraphModel graphModel = new DefaultGraphModel();
	
	private EventQueue eventQueue;

	private String name;
	private long key;

	private int cellWidth = GraphCellMap.getWidthToUse();
	private int cellHeight = GraphCellMap.getHeightToUse();
	
	private boolean centerRoot;
	
	/**
	 * The graph is built during field initialisation, so every constructor can call setupJGraph on
	 * an existing graph.
	 */
	protected HSJGraph graph = new HSJGraph(graphModel);
	
	/**
	 * This single ConnectionSet collects every connect call made by add, and the whole set is
	 * passed again to every insert and edit. setObjects and setCs replace it.
	 */
	private ConnectionSet cs = new ConnectionSet();

	/**
	 * Maps each JGraph cell or edge to its attribute map and grows with each insert.
	 * changeAttributes discards it and rebuilds it from graphElementSet.
	 */
	private Map attributeMap = new Hashtable();
	
	/**
	 * Maps a parent user object to a List of child HSTreeGraphCellObjects. add, findParent and
	 * both remove methods read or edit it, so it must be set before add is called.
	 */
	public Map rootMap;
	/**
	 * Keyed by parent user object, with an ArrayList of the HSTreeGraphEdges to that parent's
	 * children as the value. createGraphCell makes an entry only for HostInfo objects, while
	 * setObjects and clone make one for every cell. Lookups in getGraphCellEdge and
	 * getChildrenEdgesForParent use the list without a null check, so a parent must have an entry.
	 */
	private Map objectEdgeMap = Collections.synchronizedMap(new HashMap());
	/**
	 * Holds one HSTreeGraphCell per user object; createGraphCell and getGraphCell use it to avoid
	 * building duplicate cells.
	 */
	private Map objectCellMap = Collections.synchronizedMap(new HashMap());
	
	/**
	 * Holds the HSTreeGraphElement wrappers (cells, comment cells and edges) that are currently in
	 * the graph. changeAttributes uses this set as its lock and as the source of the rebuilt
	 * attribute map.
	 */
	protected Set graphElementSet = Collections.synchronizedSet(new HashSet());
	
	private int printFormat;

	/**
	 * The last percentage passed to zoomCustom, where 100 means a scale of 1.0. print saves it and
	 * restores it afterwards.
	 */
	private double zoomPercentage = 100;

	private int commentCount = 0;

	/**
	 * Only setObjects and setCommentCells fill this set; getCommentCells returns a snapshot of it.
	 */
	private Set commentCellSet = new HashSet();

	/**
	 * True while changeAttributes rebuilds the attribute map. Threads arriving meanwhile wait on
	 * graphElementSet until it is cleared.
	 */
	private boolean updatingGraphElementSet = false;

	
	/**
	 * rootMap stays null with this constructor until setRootMap is called.
	 */
	public HSTreeGraph(){
		setupJGraph();
	}
	
	public void setWidth(int width){
		cellWidth = width;
	}
	
	
	public void setHeight(int height){
		cellHeight = height;
	}
	
	/**
	 * @return true while a mouse drag on selected cells is in progress
	 */
	public boolean isAdjusting() {
		if (moveListener == null){
			return false;
		}
		return moveListener.isAdjusting();
	}


	/**
	 * The layout cache created in HSJGraph's constructor is replaced by one that uses the given
	 * factory. Unlike setCellViewFactory, this constructor sets no hide flags.
	 */
	public HSTreeGraph(CellViewFactory cellViewFactory){
		setupJGraph();
		graph.setGraphLayoutCache(new GraphLayoutCache(graphModel, cellViewFactory));
	}
	
	/**
	 * The super() call is Object's constructor. rootMap is set before setupJGraph, although
	 * setupJGraph does not read it.
	 */
	public HSTreeGraph(String name, Map rootMap) {
		super();
		this.name = name;
		this.rootMap = rootMap;
		setupJGraph();
	}
	
	/**
	 * @param cellViewFactory
	 */
	public void setCellViewFactory(CellViewFactory cellViewFactory) {
		// The new cache wraps the same graphModel, so model content is kept and only the views
		// come from the new factory.
		GraphLayoutCache glc = new GraphLayoutCache(graphModel, cellViewFactory);

		//Make sure new edges do not connect to cells that wouldn't display.
		glc.setHidesExistingConnections(true);
		glc.setHidesDanglingConnections(true);

		graph.setGraphLayoutCache(glc);
	}

	
	public Map getRootMap() {
		return rootMap;
	}
	
	
	/**
	 * Run through the methods that are required to setup the JGraph object.
	 * 
	 *
	 */
	protected void setupJGraph(){
		
		// Keys act on release. Arrows move the selected cells by 10 pixels, the numeric-pad plus
		// key zooms in, and the numeric-pad minus key zooms out or, with Alt held, fits the graph
		// to the screen.
		KeyListener keyListener = null;
		
		graph.setDropTarget(new HSTreeGraphDropTarget(this));
		
		keyListener = new KeyAdapter(){
			public void keyReleased(KeyEvent e){
				switch (e.getKeyCode()) {
					case (KeyEvent.VK_RIGHT) : {
						moveSelectedCellsHorizontal(10);
						break;
					}
					case (KeyEvent.VK_UP) : {
						moveSelectedCellsVertical(-10);
						break;
					}
					case (KeyEvent.VK_LEFT) : {
						moveSelectedCellsHorizontal(-10);
						break;
					}
					case (KeyEvent.VK_DOWN) : {
						moveSelectedCellsVertical(10);
						break;
					}
					case (KeyEvent.VK_ADD) : {
						zoomIn();
						break;
					}
					case (KeyEvent.VK_SUBTRACT) : {
						if(e.isAltDown()){
							zoomFitScreen();
							
						}else{
							zoomOut();
						}
						break;
					}
				}
			}

		};
		
		graph.addKeyListener(keyListener);
		
		// With the grid enabled at size 10, dragged cells snap in the same 10-pixel steps that the
		// arrow keys use, while setGridVisible(false) keeps the grid lines hidden.
		graph.setGridEnabled(true);
		graph.setGridVisible(false);
		graph.setGridMode(JGraph.LINE_GRID_MODE);
		graph.setMarqueeColor(Color.black);
		graph.setHighlightColor(Color.BLACK);
		graph.setGridSize(10);
		graph.setAntiAliased(true);

		// The adapter is kept in a field so that isAdjusting can query it and clone can leave it
		// out when it copies listeners.
		moveListener = new OurMouseAdapter();
			
		graph.addMouseListener(moveListener);
		
	}


	/**
	 * Check to see if we want to set hasChanged to true or false.
	 * 
	 */
	private boolean isMoved(Point start, Point end){
		// Returns true once either axis differs by 5 pixels or more. For a start of (100,100), an
		// end of (104,96) gives differences of -4 and 4 and returns false, while an end of
		// (105,100) gives xDif = -5 and returns true.
		if(start == null || end == null){
			return false;
		}
		int xDif = start.x - end.x;
		int yDif = start.y - end.y;

		if(xDif < 5 && yDif < 5 && xDif > -5 && yDif > -5){
			return false;
		}else{
			return true;
		}
	}

	/**
	 * Add a mouse listener.
	 * 
	 * @param mouseListener
	 */
	public void addMouseListener(MouseListener mouseListener){
		graph.addMouseListener(mouseListener);
	}
	
	
	/**
	 * Remove a mouse listener.
	 * 
	 * @param mouseListener
	 */
	public void removeMouseListener(MouseListener mouseListener){
		graph.removeMouseListener(mouseListener);
	}

	public DefaultGraphCell getSelectedGraphCell(){
		return (DefaultGraphCell) graph.getSelectionCell();
	}
	
	
	public DefaultGraphCell[] getSelectedGraphCells(){

		// JGraph edges are DefaultGraphCells too, so selected edges are kept here along with
		// vertices; ports and other cell types are dropped. The result is never null and is empty
		// when nothing is selected.
		List graphCellList = new ArrayList(); 
		Object[] objects = graph.getSelectionCells();
		
		for (int i = 0; i < objects.length; i++) {
			Object object = objects[i];
			if(object instanceof DefaultGraphCell){
				graphCellList.add((DefaultGraphCell) object);
			}
		}

		return (DefaultGraphCell[]) graphCellList.toArray(new DefaultGraphCell[graphCellList.size()]);
	}
	

	private HSTreeGraphCell getSelectedHSTreeGraphCell(){
		
		// getSelectedGraphCell returns only the first selected cell, so with a multi-selection
		// only that one is looked up.
		if(this.getSelectedGraphCell() == null){
			return null;
		}

		Object userObject = this.getSelectedGraphCell().getUserObject();
		
		// Scans graphElementSet linearly and returns the first cell whose user object equals the
		// selected one. equals is called on the selected user object, so that object must not be
		// null.
		Iterator iter = graphElementSet.iterator();

		while (iter.hasNext()) {
			HSTreeGraphElement treeGraphElement = (HSTreeGraphElement) iter.next();
			if((treeGraphElement instanceof HSTreeGraphCell) && (userObject.equals(treeGraphElement.getUserObject()))){
				return (HSTreeGraphCell) treeGraphElement;
			}
		}
		
		return null;
	}

	private HSTreeGraphCell[] getSelectedHSTreeGraphCells(){
		
		// The result has one slot per selected cell, in selection order. A slot is null when the
		// cell's user object has no entry in objectCellMap, for example a selected edge or a
		// comment cell. The move methods skip null slots.
		DefaultGraphCell[] selectedGraphCells = this.getSelectedGraphCells();
		
		if(selectedGraphCells == null){
			return null;
		}

		List selectedHSTreeGraphCellList = new ArrayList();
		
		// Look up the HSTreeGraphCell registered for each selected cell's user object.
		for(int i = 0; i < selectedGraphCells.length; i++){
			
			selectedHSTreeGraphCellList.add(objectCellMap.get(selectedGraphCells[i].getUserObject()));

		}
		
		return (HSTreeGraphCell[]) selectedHSTreeGraphCellList.toArray(new HSTreeGraphCell[selectedHSTreeGraphCellList.size()]);
	}
	

	/**
	 * 
	 * @return HSTreeGraphCellObject
	 */
	public HSTreeGraphCellObject getSelectedHSTreeGraphCellObject(){
		
		if(this.getSelectedGraphCell() == null){
			return null;
		}
		// The cast assumes the first selected cell holds an HSTreeGraphCellObject. The plural
		// method below checks the type instead.
		return (HSTreeGraphCellObject) this.getSelectedGraphCell().getUserObject();
	}

	public HSTreeGraphCellObject[] getSelectedHSTreeGraphCellObjects(){
		
		DefaultGraphCell[] graphCells = this.getSelectedGraphCells();
		
		if(graphCells == null){
			return null;
		}
		
		// The array runs parallel to the selection, with null wherever a cell's user object is not
		// an HSTreeGraphCellObject.
		HSTreeGraphCellObject[] graphCellObjects = new HSTreeGraphCellObject[graphCells.length];
		
		for(int i = 0; i < graphCells.length; i++){
			
			Object selected = graphCells[i].getUserObject();
			if(selected instanceof HSTreeGraphCellObject){
				graphCellObjects[i] = (HSTreeGraphCellObject) selected;
			}else{
				graphCellObjects[i] = null;
			}
		}

		return graphCellObjects;
	}

	/**
	 * Adds a comment cell at the given position.
	 * 
	 * @param xPosition
	 * @param yPosition
	 */
	public void addComment(int xPosition, int yPosition){
				
		// The comment cell is 100 by 100 at the given spot. It goes into graphElementSet but not
		// into objectCellMap, so the arrow-key moves, which look up cells through that map, skip
		// it.
		Set elementSet = new HashSet();
		HSTreeGraphCommentCell commentCell = new HSTreeGraphCommentCell();
		commentCell.setXPosition(xPosition);
		commentCell.setYPosition(yPosition);
		commentCell.setWidth(100);
		commentCell.setHeight(100);
		elementSet.add(commentCell);
		
		// Get all the HSTreeGraphElements...
		int index = 0;
		Object[] graphElements = new Object[elementSet.size()];

		Iterator iter = elementSet.iterator();
		while (iter.hasNext()) {
			HSTreeGraphElement item = (HSTreeGraphElement) iter.next();
			attributeMap.put(item.getGraphElement(), item.getMap());
			graphElements[index++] = item.getGraphElement();
		}
		
		// The whole accumulated attributeMap and cs are passed along with the new element, so
		// attributes and connections from earlier inserts are applied again as well.
		graph.getGraphLayoutCache().insert(graphElements, attributeMap, cs, null, null);
		graphElementSet.addAll(elementSet);
		// setChanged rebuilds every attribute map, marks the graph as changed and fires the change
		// event.
		setChanged(true);
	}
	
	
	/**
	 * Adds a linkable comment cell with the given title at the given position.
	 * 
	 * @param xPosition
	 * @param yPosition
	 * @param title
	 */
	public void addLinkableComment(int xPosition, int yPosition, String title){
		
		// This follows the same steps as addComment, but the linkable comment carries a title and
		// is 200 by 200.
		Set elementSet = new HashSet();
		HSTreeGraphLinkableCommentCell commentCell = new HSTreeGraphLinkableCommentCell();
		commentCell.setTitle(title);
		commentCell.setXPosition(xPosition);
		commentCell.setYPosition(yPosition);
		commentCell.setWidth(200);
		commentCell.setHeight(200);
		elementSet.add(commentCell);
		
		// Get all the HSTreeGraphElements...
		int index = 0;
		Object[] graphElements = new Object[elementSet.size()];

		Iterator iter = elementSet.iterator();
		while (iter.hasNext()) {
			HSTreeGraphElement item = (HSTreeGraphElement) iter.next();
			attributeMap.put(item.getGraphElement(), item.getMap());
			graphElements[index++] = item.getGraphElement();
		}
		
		graph.getGraphLayoutCache().insert(graphElements, attributeMap, cs, null, null);
		graphElementSet.addAll(elementSet);
		setChanged(true);
	}

	/**
	 * @param object
	 * @param xPosition
	 * @param yPosition
	 */
	public void add(HSTreeGraphCellObject object, int xPosition, int yPosition) {
		
		// The object's children come from rootMap. A null or empty list sends the object down the
		// leaf branch, which attaches it to its parent instead.
		List childList = (List) rootMap.get(object);
		Vector graphChildEdges = null;
		Set elementSet = new HashSet();
		HSTreeGraphCell currentCell =  getGraphCell(object);
		
		// A new object gets one free grid spot, found by spiralling out from the requested point.
		// An existing HostInfo instead takes a copy of its current child edges, so the children
		// that are still present can be ticked off later, and its cell takes the passed instance
		// as its user object. An existing object's position then anchors where its new children
		// are placed.
		if (currentCell == null){
			Point p = this.allocateCells(new Point(xPosition, yPosition), 1)[0];
			currentCell = this.createGraphCell(object, p.x, p.y);
		}else{
			if(object instanceof HostInfo){
				if(graphChildEdges != null){
					graphChildEdges.clear();
				}
				graphChildEdges = getChildrenEdgesForParent(object);
				currentCell.setUserObject(object);
			}else{
				graphChildEdges = null;
			}
			xPosition = currentCell.getXPosition();
			yPosition = currentCell.getYPosition();
		}
		
		// The cell is registered in graphElementSet before the children are processed, so
		// allocateCells below counts it as occupied.
		elementSet.add(currentCell);		
		graphElementSet.addAll(elementSet);
		
		// Two passes are needed. The first counts children without a cell, so allocateCells runs
		// once for all of them and hands out distinct spots. The second creates those cells in
		// child-list order, taking spots from the front of pointList. For example, three children
		// of which one already has a cell give two points: the first new child gets point 0 and
		// the second gets point 1.
		if(childList != null && childList.size() > 0){
			// Determine how many cells need to be allocated.
			int cellsToAllocate = 0;
			ArrayList pointList = new ArrayList();

			Iterator iter = childList.iterator();

			while (iter.hasNext()) {
				HSTreeGraphCellObject childObj = (HSTreeGraphCellObject) iter.next();
				HSTreeGraphCell childCell = getGraphCell(childObj);
				
				if(childCell == null){
					++cellsToAllocate;
				}
			}

			Point[] pointArray = null;

			if(cellsToAllocate > 0){
				pointArray = this.allocateCells(new Point(xPosition, yPosition), cellsToAllocate);
				pointList.addAll(Arrays.asList(pointArray));
			}
			
			// Register all the children to build the ConnectionSet
			iter = childList.iterator();

			while (iter.hasNext()) {
				HSTreeGraphCellObject childObject = (HSTreeGraphCellObject) iter.next();

				HSTreeGraphCell childCell = getGraphCell(childObject);
				
				if(childCell == null){

					Point p = (Point) pointList.remove(0);
					childCell = createGraphCell(childObject, p.x, p.y);
				}
	
				elementSet.add(childCell);
				
				// An existing edge, matched by child in the parent's edge list, is reused, so
				// calling add again for the same parent rebuilds the same edges instead of
				// stacking duplicates.
				HSTreeGraphEdge connector = getGraphCellEdge(childCell.getUserObject()
						, currentCell.getUserObject());
	
				if (connector == null) {
					connector = new HSTreeGraphEdge(childCell.getUserObject()
							, currentCell.getUserObject());
				}

				// Each edge that still leads to a current child is removed from the copied list;
				// whatever remains afterwards leads to children that have gone.
				if(graphChildEdges != null){
					graphChildEdges.remove(connector);
				}
				
				// The edge's enabled flag follows the child's connected state on every refresh.
				connector.setEnabled(childCell.getUserObject().getConnected());

				elementSet.add(connector);
				// This lookup must find a list, which holds for a HostInfo made by createGraphCell
				// or for any cell loaded by setObjects or clone; contains keeps a reused edge from
				// being listed twice.
				List parentEdges = (List) objectEdgeMap
						.get(currentCell.getUserObject());
				if(!parentEdges.contains(connector)){
					parentEdges.add(connector);
				}
	
				// The edge runs from the parent's port (source) to the child's port (target).
				// removeOrphanedEdges and the clone copy rely on this direction.
				cs.connect(connector.getGraphElement(), currentCell.getPort(), childCell
						.getPort());
			}

			// Edges still left here lead to nodes that are no longer children of this host.
			if(graphChildEdges != null && !graphChildEdges.isEmpty()){
				
				// The loop walks the copied Vector, while removeNode edits the lists inside
				// objectEdgeMap, so the vector being iterated is never changed during the loop.
				// Only NodeInfo children missing from childList are dropped.
				synchronized(graphChildEdges){
		
					Iterator iter2 = graphChildEdges.iterator();				
					
					while(iter2.hasNext()){
						
						Object o = iter2.next();
						if(o instanceof HSTreeGraphEdge){
							
							HSTreeGraphEdge edgeToRemove = (HSTreeGraphEdge) o;
							Object c = edgeToRemove.getChildCellObject();
							if(c instanceof NodeInfo){
								
								NodeInfo node = (NodeInfo) c;
								if(!childList.contains(node)){
									
									removeNode(edgeToRemove, node);
									
								}
							}
						}
						
					}
					
				}
			}
		}else{
			// A leaf is attached to the first parent that findParent finds listing it in rootMap,
			// and only when that parent already has a cell.
			HSTreeGraphCell parentCell = this.findParent(object);
			
			if(parentCell != null){

				HSTreeGraphEdge connector = getGraphCellEdge(currentCell.getUserObject()
						, parentCell.getUserObject());
	
				if (connector == null) {
					connector = new HSTreeGraphEdge(currentCell.getUserObject()
							, parentCell.getUserObject());
				}
	
				connector.setEnabled(currentCell.getUserObject().getConnected());

				elementSet.add(connector);
				List parentEdges = (List) objectEdgeMap
						.get(parentCell.getUserObject());
				parentEdges.add(connector);
	
				cs.connect(connector.getGraphElement(), parentCell.getPort(), currentCell
						.getPort());
			}

		}

		// Get all the HSTreeGraphElements...
		int index = 0;
		// The wrappers collected for this call are turned into JGraph elements and attribute maps
		// and inserted together with the accumulated ConnectionSet.
		Object[] graphElements = new Object[elementSet.size()];

		Iterator iter = elementSet.iterator();
		while (iter.hasNext()) {
			HSTreeGraphElement item = (HSTreeGraphElement) iter.next();
			attributeMap.put(item.getGraphElement(), item.getMap());
			graphElements[index++] = item.getGraphElement();
		}

		graph.getGraphLayoutCache().insert(graphElements, attributeMap, cs, null, null);
		
		graphElementSet.addAll(elementSet);
	}

	/**
	 * @param edgeToRemove
	 * @param node
	 */
	private void removeNode(HSTreeGraphEdge edgeToRemove, NodeInfo node) {
		
		// Collects edges whose child is this node from every parent's list.
		Vector edges = getParentEdgesForChild(edgeToRemove.getChildCellObject());
		// The collected edges include the one being removed, so what remains after dropping it is
		// the node's links to other parents. For a node under hosts A and B, removing A's edge
		// leaves one edge, so the node's cell stays.
		edges.remove(edgeToRemove);
		List parentEdges = (List) objectEdgeMap.get(edgeToRemove.getParentCellObject());
		if(parentEdges != null){
			parentEdges.remove(edgeToRemove);
		}
		graphElementSet.remove(edgeToRemove);
		// The two false flags remove just this edge view, without descendants or connected edges.
		graph.getGraphLayoutCache().remove(new Object[] { edgeToRemove.getGraphElement() }, false, false);
		// remove(node) drops the node's cell, port, its own edge list and its rootMap entry.
		if(edges.isEmpty()){
			//Only do this part if the node is not attached to another host.
			remove(node);
		}
		
	}

	private Vector getChildrenEdgesForParent(HSTreeGraphCellObject object) {
		// The result is a new Vector copied from the stored list, so a caller can remove entries
		// from it without changing objectEdgeMap. The object must have an entry there, because
		// size() is called on the lookup result.
		Vector list = new Vector();
		
		ArrayList l = (ArrayList) objectEdgeMap.get(object);
		
		if(l.size() > 0){
			
			Iterator iter = l.iterator();
			
			while(iter.hasNext()){
				list.add(iter.next());
				
			}
			
		}
		
		return list;
	}

	private Vector getParentEdgesForChild(HSTreeGraphCellObject child) {
		Vector<HSTreeGraphEdge> list = new Vector<HSTreeGraphEdge>();
		
		// Iterating a view of a synchronized map requires holding the map's lock by hand. Every
		// parent's list is scanned, so the cost grows with the total number of edges.
		synchronized(objectEdgeMap){
			Iterator lists = objectEdgeMap.values().iterator();
			
			while(lists.hasNext()){
				List l = (List) lists.next();
				
				if(l == null){
					continue;
				}
				
				Iterator iter = l.iterator();
				
				while(iter.hasNext()){
					Object o = iter.next();
					
					if(o instanceof HSTreeGraphEdge){
					
						HSTreeGraphEdge edge = (HSTreeGraphEdge) o;
						if(edge.getChildCellObject().equals(child)){
							
							list.add(edge);
						}
					}
				}
			}
		}
		
		return list;
	}
	
	
	/**
	 * 
	 * @return HSTreeGraphCell
	 */
	
	private HSTreeGraphCell findParent(HSTreeGraphCellObject object){
		
		// Returns the cell of the first rootMap key, in map iteration order, whose child list
		// contains the object, or null when no key lists it or that key has no cell. Each value in
		// rootMap must be a non-null list. When a node sits under several hosts, the one returned
		// depends on that iteration order.
		Iterator iter1 = rootMap.entrySet().iterator();
		
		while(iter1.hasNext()){
			Map.Entry entry = (Map.Entry) iter1.next();
			List childList =  (List)entry.getValue();
			
			Iterator iter2 = childList.iterator();
			while(iter2.hasNext()){				
				HSTreeGraphCellObject item = (HSTreeGraphCellObject) iter2.next();
				
				if(object.equals(item)){
					return (HSTreeGraphCell) this.objectCellMap.get(entry.getKey());
				}
			}
		}
		
		return null;
	}
	

	/**
	 * 
	 * @param cellObject
	 */
	private void removeCellAndChildren(HSTreeGraphCellObject cellObject){
		
		HSTreeGraphCell treeGraphCell = (HSTreeGraphCell) objectCellMap.get(cellObject);
		if(treeGraphCell == null){
			return;
		}
		
		this.remove(cellObject);
		
		List childList = (List) rootMap.get(cellObject);
		
		if(childList == null){
			return;
		}

		Iterator iter = childList.iterator();
		
		while(iter.hasNext()){
			HSTreeGraphCellObject childCellObject = (HSTreeGraphCellObject) iter.next();
			HSTreeGraphCell childGraphCell = (HSTreeGraphCell) objectCellMap.get(childCellObject);
			if(childGraphCell == null){
				return;
			}
			
			this.remove(childCellObject);

		}

	}
	
	
	/**
	 * @param object
	 * @return the cell registered for the object, or null
	 */
	private HSTreeGraphCell getGraphCell(HSTreeGraphCellObject object) {
		// A null object gives null. The lookup and the repair of a cell whose user object was
		// cleared happen under the map's lock, so the two steps happen together.
		HSTreeGraphCell treeGraphCell = null;
		if(object != null){
			synchronized(objectCellMap){
				treeGraphCell = (HSTreeGraphCell) objectCellMap.get(object);
				if(treeGraphCell != null && treeGraphCell.getUserObject() == null){
					logger.debug("The cell wasn't aware of its user-object: " + object);
					treeGraphCell.setUserObject(object);
				}
			}
		}
		return treeGraphCell;
	}

	/**
	 * @param childCell
	 * @param parentCell
	 * @return the edge from the parent to the child, or null
	 */
	private HSTreeGraphEdge getGraphCellEdge(HSTreeGraphCellObject childCell, HSTreeGraphCellObject parentCell) {
		// Scans the parent's edge list for an edge whose child equals childCell. It returns null
		// if either argument is null or no edge matches, and the parent must have a list in
		// objectEdgeMap.
		HSTreeGraphEdge treeGraphCell = null;
				
		if(childCell != null && parentCell != null){
			synchronized(objectEdgeMap){
				ArrayList array = (ArrayList) objectEdgeMap.get(parentCell);
	
				for(int i = 0; i < array.size(); i++){
					Object o = array.get(i);
					if(o instanceof HSTreeGraphEdge){
						HSTreeGraphEdge hsGE = (HSTreeGraphEdge) o;
						if(hsGE.getChildCellObject().equals(childCell)){
							return hsGE;
						}
					}
				}
			}
		}
		
		return treeGraphCell;
	}
	
	/**
	 * @param object
	 * @param xPosition
	 * @param yPosition
	 */
	private HSTreeGraphCell createGraphCell(
		HSTreeGraphCellObject object, int xPosition, int yPosition) {
		
		// Calling this again for the same object returns the existing cell unchanged, so the given
		// position is ignored for objects that already have a cell.
		HSTreeGraphCell treeGraphCell = getGraphCell(object);
		
		if (treeGraphCell != null) {
			return treeGraphCell;
		}
		
		treeGraphCell = new HSTreeGraphCell(object);
		
		// Only HostInfo objects get an edge list here, which is what lets them act as parents in
		// add.
		if(object instanceof HostInfo){
			objectEdgeMap.put(object, new ArrayList());
		}
		
		treeGraphCell.setXPosition(xPosition);
		treeGraphCell.setYPosition(yPosition);
		// The size comes from GraphCellMap at creation time, not from the cellWidth and cellHeight
		// fields.
		treeGraphCell.setWidth(GraphCellMap.getWidthToUse());
		treeGraphCell.setHeight(GraphCellMap.getHeightToUse());

		objectCellMap.put(object, treeGraphCell);

		return treeGraphCell;
	}
	
	/**
	 * Finds free grid positions around the root point, spiralling outward.
	 * 
	 * @param rootPoint
	 * @param howMany
	 * @return
	 */
	private Point[] allocateCells(Point rootPoint, int howMany){
		
		// The grid pitch is a cell plus padding, and the padding is half the cell width on both
		// axes. For cells 100 wide and 60 high, the padding is 50 and a grid step is 150 across
		// and 110 down.
		int cellPadding = this.getCellWidth()/2;
		
		/*
		 * What is the maximum visible width and height of the canvas?
		 */
		JGraph jgraph = getGraph();
		// getPreferredSize is already multiplied by the scale, so dividing by the scale gives
		// model units. A preferred width of 800 at scale 2.0 gives 400.
		Dimension graphDim = jgraph.getPreferredSize();

		/* Get the true dimension of the graph based on zoom */
		graphDim.height = (int) (graphDim.height / jgraph.getScale());
		graphDim.width = (int) (graphDim.width / jgraph.getScale());

		/*
		 * Add the requested point so that one point
		 * can cause the canvas to grow.
		 */
		graphDim.width = Math.max(graphDim.width, rootPoint.x + getCellWidth());
		graphDim.height = Math.max(graphDim.height, rootPoint.y + getCellHeight());
		// The grid size is counted in bare cell sizes, without padding, so it has more slots than
		// the padded pitch needs to cover the canvas.
		int gridWidth = graphDim.width / getCellWidth();
		int gridHeight = graphDim.height / getCellHeight();
		HashSet cellSet = new HashSet();
		Iterator iterator = graphElementSet.iterator();
		while (iterator.hasNext()) {
			Object o = iterator.next();
			if (o instanceof HSTreeGraphCell) {
				cellSet.add(o);
			}
		}
		
		int cellsNeeded = cellSet.size() + howMany;
		// The grid grows by 2 on each axis until it has more slots than cells. With 3 existing
		// cells and 2 requested it needs more than 5 slots: a 2x2 grid (4 slots) grows to 4x4,
		// then becomes 5x5 after the increment below. A minimum of 4 is then applied on each axis.
		while (cellsNeeded >= gridHeight * gridWidth) {
			// While there are more cells with widgets on them than exist in
			// the canvas, increase the canvas dimensions (to avoid infinite loop).
			gridHeight += 2;
			gridWidth += 2;
		}
		gridWidth++;
		gridHeight++;

		gridHeight = Math.max(gridHeight, 4);
		gridWidth = Math.max(gridWidth, 4);
		// The array is indexed [row][column], so y comes first.
		boolean[][] grid = new boolean[gridHeight][gridWidth];

		/*
		 * Mark the cells that are taken by a widget with true.
		 * It is possible that a given widget spans more than one row.
		 * If this is the case, mark a block of rows (adjusted for
		 * padding) with true. This does not handle overflowing width.
		 */
		iterator = cellSet.iterator();
		while (iterator.hasNext()) {
			// getXPosition and the sizes are ints, so each division is integer division before it
			// becomes a double, and floor or ceil sees whole numbers. For a cell at x=160 and
			// width 100 with a pitch of 150, both 160/150 and 260/150 give column 1. The loops
			// mark every row and column from start to end inclusive.
			HSTreeGraphCell cell = (HSTreeGraphCell) iterator.next();

			/* Get the relative position of the cell 
			 * in the conceptual grid.
			 */
			double dx = cell.getXPosition()
				/ (getCellWidth() + cellPadding);
			double dy = cell.getYPosition()
				/ (getCellHeight() + cellPadding);
			double dw = (cell.getXPosition() + cell.getWidth())
				/ (getCellWidth() + cellPadding);
			double dh = (cell.getYPosition() + cell.getHeight())
				/ (getCellHeight() + cellPadding);
			int gridx = (int) Math.floor(dx);
			int gridy = (int) Math.floor(dy);
			int gridw = (int) Math.ceil(dw);
			int gridh = (int) Math.ceil(dh);
			for (int j = gridy; j <= gridh; j++) {
				for (int k = gridx; k <= gridw; k++) {
					grid[j][k] = true;
				}
			}
		}
		
		/*
		 * Initialize the location we are going to look
		 * for free space and the direction we are perusing.
		 */
		int rootX = rootPoint.x / (getCellWidth() + cellPadding);
		int rootY = rootPoint.y / (getCellHeight() + cellPadding);
		int currentX = rootX;
		int currentY = rootY;

		/*
		 * Start looking down, until we go right of 
		 * the location of root.
		 */
		int direction = ROOT;
		ArrayList pointList = new ArrayList(howMany);
		while (true) {
			// Since ROOT is -1, these tests mean the slot must have non-negative indices inside
			// the grid and be unmarked. Slots off the grid are skipped, but the walk goes on
			// through them.
			if ((currentY > ROOT)
				&& (currentX > ROOT)
				&& (currentY < gridHeight)
				&& (currentX < gridWidth)
				&& (grid[currentY][currentX] == false)) {
				
				/*
				 * Valid, free location.
				 * If it is our last, return it.
				 */
				int thisX = currentX * (getCellWidth() + cellPadding);
				int thisY = currentY * (getCellHeight() + cellPadding);
				int distanceX =  Math.abs(currentX - rootX);
				int nudgeX = 0;
				int distanceY = Math.abs(currentY - rootY);
				int nudgeY = 0;

				if(distanceX > 0){
					nudgeY = cellPadding/2 * ( (distanceX-1) % 4);
				}
				if(distanceY > 0){
					nudgeX = -1 * (cellPadding/2) * ( (distanceY-1) % 4);
				}
				
				pointList.add(new Point( Math.abs(thisX + nudgeX), Math.abs(thisY + nudgeY) ));
				// This return is the loop's only exit, so the walk continues until howMany free
				// slots have been collected.
				if (pointList.size() == howMany) {
					Point[] array = new Point[pointList.size()];

					return (Point[]) pointList.toArray(array);
				}
				// The slot is marked taken so that later steps of the same call do not hand it out
				// again.
				grid[currentY][currentX] = true;

			}
			/*
			 * Figure out which direction we are going.
			 */
			double slope =
				Math.abs((double) (currentY - rootY) / (double) (currentX - rootX));
			if (currentX == rootX) {
				slope = 10000000d;
			}
			switch (direction) {
				case ROOT :
					direction = DOWN;
					break;
				case DOWN :
					if (slope > 1) {
						direction = RIGHT;
					}
					break;
				case RIGHT :
					if (slope <= 1) {
						direction = UP;
					}
					break;
				case UP :
					if (slope >= 1) {
						direction = LEFT;
					}
					break;
				case LEFT :
					if (slope <= 1) {
						direction = DOWN;
					}
					break;
				}

			switch (direction) {
				case DOWN:
					currentY++;
					break;
				case RIGHT:
					currentX++;
					break;
				case UP:
					currentY--;
					break;
				case LEFT:
					currentX--;
					break;
			}
		}
	}
	
	/**
	 * Return the index of the cell on the given level.
	 */
	private int getCurrentNumberOfCellsInLevel(int level, Map levelCountMap){
		// Works as a running counter per level stored in levelCountMap: the first call for a level
		// returns 0, then 1, 2 and so on. For example, three calls for level 2 return 0, 1 and 2,
		// and the map then holds 2 for that level.
		Integer levelCount = (Integer) levelCountMap.get(new Integer(level));
	
		if(levelCount == null){
			levelCount = new Integer(0);
		}else{
			levelCount = new Integer(levelCount.intValue()+1);
		}
		levelCountMap.put(new Integer(level), levelCount);	
		return levelCount.intValue();
	}
	

	public String getGraphBackground() {
		return graph.getBackgroundResource();
	}

	public int getCellHeight() {
		return GraphCellMap.getHeightToUse();
	}

	public int getCellWidth() {
		return GraphCellMap.getWidthToUse();
	}
	
	public void setGraphBackground(String graphBackground) {
		graph.setBackgroundResource(graphBackground);
	}
	
	public void zoomIn(){
		
		double currentScale = graph.getScale();
		// Each step is 10% of the current scale, applied only while the scale is below 8. A scale
		// of 1.0 becomes 110 percent, or 1.1; a scale of 7.9 becomes 869 percent, after which
		// further zoom-ins do nothing.
		if(currentScale < 8){
			zoomPercentage = currentScale * 110;
			zoomCustom(zoomPercentage);
		}
	}
	
	public void zoomOut(){
		double currentScale = graph.getScale();
		// There is no lower bound, so each step multiplies the scale by 0.9 (1.0, then 0.9, then
		// 0.81, and so on).
		zoomPercentage = currentScale * 90;
		zoomCustom(zoomPercentage);
	}
	
	public void zoomCustom(double percent){
		zoomPercentage = percent;
		// JGraph's scale is a factor, so percentages are divided by 100. Scrolling keeps the first
		// selected cell in view after the change.
		graph.setScale((percent/100));

		if(graph.getSelectionCell() != null){
			graph.scrollCellToVisible(graph.getSelectionCell());
		}
	}
	
	
	public double getZoomPercentage() {
		return zoomPercentage;
	}

	public void zoomFitWidth(){
		
		// The zoom is reset to 100% before the root cells' model bounds are measured.
		zoomCustom(100);

		// Starting at 1 keeps the divisor below above zero when the graph is empty. Each root must
		// be a DefaultGraphCell whose attributes hold a "bounds" rectangle.
		double rightMostX = 1d;
		
		GraphModel graphModel = graph.getModel();

		for(int i = 0; i < graphModel.getRootCount(); i++){
			DefaultGraphCell graphCell = (DefaultGraphCell) graphModel.getRootAt(i);
			AttributeMap map = graphCell.getAttributes();

			Rectangle2D bounds = (Rectangle2D) map.get("bounds");

			double x = bounds.getWidth() + bounds.getX();

			if(x > rightMostX){
				rightMostX = x;

			}

		}
		
		if(graph.getScrollableTracksViewportWidth()){
			// 20 pixels are left as a margin. With a viewport 820 wide and a right-most edge at
			// 1600, this gives (800 * 100) / 1600 = 50 percent.
			zoomCustom(((graph.getWidth() - 20) * 100)/rightMostX);
			
		}else{

			if(graph.getParent() instanceof JViewport){
				int viewPortWidth = ((JViewport)graph.getParent()).getWidth();
				zoomCustom(((viewPortWidth - 20) * 100)/rightMostX);
			}
			
		}
		
	}

	public void zoomFitScreen() {

		final Dimension d = graph.getPreferredSize();
		double realWidth = d.getWidth() / graph.getScale();
		double realHeight = d.getHeight() / graph.getScale();
		
		JScrollPane sp = null;
		
		// The nearest enclosing JScrollPane supplies the visible area; without one, the direct
		// parent's size is used, and an unparented graph is left unchanged.
		for(Container parent = graph.getParent(); parent != null; parent = parent.getParent()){
			
			if(parent instanceof JScrollPane){
				sp = (JScrollPane) parent;
				break;
			}
		}

		double vw = 1d;
		double vh = 1d;

		if (sp == null) {
			
			if (graph == null || graph.getParent() == null) { // if unrealized
				return;
			}
			
			Dimension parentDim = graph.getParent().getSize();
		
			vw = parentDim.getWidth();
			vh = parentDim.getHeight();			
		} else {
			JViewport viewport = sp.getViewport();
			vw = viewport.getWidth();
			// Scroll bar sizes are added back because at the fitted scale the bars may no longer
			// be needed, so their space becomes usable.
			if (sp.getVerticalScrollBar().isShowing()) {
				vw += sp.getVerticalScrollBar().getWidth();
			}
			vh = viewport.getHeight();
			
			if (sp.getHorizontalScrollBar().isShowing()) {
				vh += sp.getHorizontalScrollBar().getHeight();
			}
		}

		int boarder = 4;

		vh -= boarder;
		vw -= boarder;

		double aspectw = vw / realWidth;
		double aspecth = vh / realHeight;
		// The smaller ratio makes both axes fit, and the cap of 1 means this never zooms in. A
		// real size of 2000 by 1000 with a usable area of 1000 by 700 gives min(0.5, 0.7) = 0.5.
		final double scale = Math.min(1d, Math.min(aspectw, aspecth));
		
		zoomedToFit = true;
		Runnable runner = new Runnable() {
			public void run() {
				graph.setScale(scale);
			}
			

		};
		
		// The scale is applied later on the Swing event thread, not during this call.
		SwingUtilities.invokeLater(runner);
		
	}
	

	public void zoomFitPage(){
		
		// As in zoomFitWidth, the zoom is reset to 100% and the right-most and bottom-most model
		// extents of the root cells are measured, each starting at 1.
		zoomCustom(100);

		double rightMostX = 1d;
		double bottomMostY = 1d;
		
		GraphModel graphModel = graph.getModel();

		for(int i = 0; i < graphModel.getRootCount(); i++){
			DefaultGraphCell graphCell = (DefaultGraphCell) graphModel.getRootAt(i);
			AttributeMap map = graphCell.getAttributes();

			Rectangle2D bounds = (Rectangle2D) map.get("bounds");

			double x = bounds.getWidth() + bounds.getX();

			if(x > rightMostX){
				rightMostX = x;

			}
			
			double y = bounds.getHeight() + bounds.getY();

			if(y > bottomMostY){
				bottomMostY = y;

			}

		}
		
		/*
		 * At least one of the dimensions tracks the viewport
		 */
		if(graph.getScrollableTracksViewportWidth() || graph.getScrollableTracksViewportHeight()){
			
			// When only width tracks the viewport, the graph is fitted to the viewport height;
			// when only height tracks, it is fitted to the viewport width.
			if(!graph.getScrollableTracksViewportHeight()){

				if(graph.getParent() instanceof JViewport){
					int viewPortHeight = ((JViewport)graph.getParent()).getHeight();
					zoomCustom((viewPortHeight * 100)/bottomMostY);
				}
			}else if(!graph.getScrollableTracksViewportWidth()){

				if(graph.getParent() instanceof JViewport){
					int viewPortWidth = ((JViewport)graph.getParent()).getWidth();
					zoomCustom((viewPortWidth * 100)/rightMostX);
				}
				
			}else{

				// When both dimensions track, the smaller of the two percentages is used, so the
				// whole graph fits inside the component.
				double widthScale = (graph.getWidth() * 100)/rightMostX;
				double heightScale = (graph.getHeight() * 100)/bottomMostY;

				if(widthScale < heightScale){
					zoomCustom(widthScale);
				}else{
					zoomCustom(heightScale);
				}
			}
				
		}else {

			if(graph.getParent() instanceof JViewport){
				int viewPortHeight = ((JViewport)graph.getParent()).getHeight();
				int viewPortWidth = ((JViewport)graph.getParent()).getWidth();
				double heightScale = (viewPortHeight * 100)/bottomMostY;
				double widthScale = (viewPortWidth * 100)/rightMostX;
	
				// With neither dimension tracking, the larger percentage is used, so one axis
				// fills the viewport and the other may need scrolling. For a viewport of 800 by
				// 600 and extents of 1600 by 600, the choice is max(50, 100) = 100.
				if(widthScale > heightScale){
					zoomCustom(widthScale);
				}else{
					zoomCustom(heightScale);
				}
			}
				
		}
	}

	public void disableEdges() {
		// The colours are read by key from UIManager, so they follow the installed look and feel
		// or any custom key that has been registered.
		changeEdgeColor(UIManager.getColor("ElraTia.errorForeground"));
	}
	

	public void enableEdges() {
		changeEdgeColor(UIManager.getColor("Label.foreground"));
	}

	public void changeEdgeColor(Color color){
		
		// Only edges whose child is not connected are recoloured and dashed. This method never
		// resets the dashed flag, and each unconnected cell triggers a scan of every edge list, so
		// the cost grows with cells times edges.
		Iterator iter = graphElementSet.iterator();
		
		while(iter.hasNext()){
		
			HSTreeGraphElement item = (HSTreeGraphElement) iter.next();
			
			if(item instanceof HSTreeGraphCell){
				
				HSTreeGraphCell cell = (HSTreeGraphCell) item;
				HSTreeGraphCellObject object = cell.getUserObject();
				
				// Only unconnected objects get the edges leading to them recolored and dashed.
				if(!object.getConnected()){
					
					Iterator iter2 = getParentEdgesForChild(object).iterator();
					
					while(iter2.hasNext()){
						HSTreeGraphEdge edge = (HSTreeGraphEdge) iter2.next();
						edge.setLineColor(color);
						edge.setDashedLine(true);
					}
				}
				
			}
			
		}
		
		// The edge wrappers changed only their own state, so changeAttributes is needed to push
		// the new colour into the model.
		changeAttributes();
	}	

	public void changeAttributes(){

		// graphElementSet is the monitor, and wait releases it, so other threads can reach the
		// notifyAll in the finally block. Each wait times out after one second and the flag is
		// tested again.
		synchronized(graphElementSet) {

			try {
				while (updatingGraphElementSet) {
					try {
						graphElementSet.wait(1000);
					} catch (InterruptedException ex) {
						logger.debug("Could not update the graph elements.");
						// An interrupt gives up without editing the model; the finally block still
						// runs.
						return;
					}
				}
		
				updatingGraphElementSet = true;

				// A fresh map holds only the elements now in graphElementSet, so elements removed
				// earlier are not edited again.
				attributeMap = new HashMap();
				Iterator iter = graphElementSet.iterator();
				while (iter.hasNext()) {
					HSTreeGraphElement item = (HSTreeGraphElement) iter.next();
					attributeMap.put(item.getGraphElement(), item.getMap());
				}
	
				// edit applies the attributes and the ConnectionSet through the model in a single
				// call.
				graph.getModel().edit(attributeMap, cs, null, null);

			} finally {	
				// The flag is cleared and waiting threads are woken even when the edit throws, so
				// later callers are never blocked by a failed rebuild.
				synchronized (graphElementSet) {
					// 	Release the hold on the graphElementSet
					graphElementSet.notifyAll();
					updatingGraphElementSet = false;
				}
			}
		}
	}
	
	
	public void setCellHeight(int cellHeight) {
		this.cellHeight = cellHeight;
	}
	
	
	public void setCellWidth(int cellWidth) {
		this.cellWidth = cellWidth;
	}
	
	
	public void setCenterRoot(boolean centerRoot) {
		this.centerRoot = centerRoot;
	}
	
	
	public void setCs(ConnectionSet cs) {
		this.cs = cs;
	}
	
	
	public boolean containsUserObject(Object o){
		// The search is a linear scan over a snapshot of graphElementSet. The argument must be
		// non-null because equals is called on it.
		HSTreeGraphElement[] graphElements = this.getObjects();
		
		for(int i = 0; i < graphElements.length; i++){
			
			if(graphElements[i] instanceof HSTreeGraphCell){
				
				HSTreeGraphCell graphCell  = (HSTreeGraphCell) graphElements[i];
				
				if(graphCell.getUserObject() != null){
					if(o.equals(graphCell.getUserObject())){
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	public HSTreeGraphElement[] getObjects(){
		// toArray copies the set, so callers can iterate the result while the set changes.
		HSTreeGraphElement[] array = new HSTreeGraphElement[graphElementSet.size()];
		return (HSTreeGraphElement[]) graphElementSet.toArray(array);
	}

	
	public HSTreeGraphCommentCell[] getCommentCells(){
		HSTreeGraphCommentCell[] array = new HSTreeGraphCommentCell[commentCellSet.size()];
		return (HSTreeGraphCommentCell[]) commentCellSet.toArray(array);
	}
	
	
	public void setCommentCells(HSTreeGraphCommentCell[] commentCells){
		commentCellSet.clear();
		
		for(int i = 0; i < commentCells.length; i++){
			commentCellSet.add(commentCells[i]);
		}
	}
	
	public void setObjects(HSTreeGraphElement[] elements){
		// New sets and a new ConnectionSet are created, but the attribute map, objectCellMap and
		// objectEdgeMap keep their earlier entries.
		graphElementSet = new HashSet();
		commentCellSet = new HashSet();
		cs = new ConnectionSet();
		Object[] graphElements = new Object[elements.length];
		
		// The first pass registers all cells and gives every cell, not just HostInfo cells, an
		// edge list, so that the edge pass below can find both ends of each edge.
		for(int i = 0; i < elements.length; i++){
			graphElementSet.add(elements[i]);
			graphElements[i] = elements[i].getGraphElement();
			
			attributeMap.put(elements[i].getGraphElement(), elements[i].getMap());

			if(elements[i] instanceof HSTreeGraphCell) {

				HSTreeGraphCell cell = (HSTreeGraphCell) elements[i];
				objectCellMap.put(cell.getUserObject(), cell);
				objectEdgeMap.put(cell.getUserObject(), new ArrayList());
				
				if(cell instanceof HSTreeGraphCommentCell) {
					commentCellSet.add(cell);
				}
			}
		}


		for(int i = 0; i < elements.length; i++){

			if(elements[i] instanceof HSTreeGraphEdge) {
				
				HSTreeGraphEdge edge = (HSTreeGraphEdge) elements[i];
				// An edge stays disabled, is not connected and is not listed under any parent
				// unless both of its end objects have cells. It is still inserted into the graph.
				edge.setEnabled(false);
				
				/*
				 * take the parent Cell, find the real one and add the edge to it.
				 */

				HSTreeGraphCell parentCell = (HSTreeGraphCell)objectCellMap.get(edge.getParentCellObject());
				HSTreeGraphCell childCell = (HSTreeGraphCell)objectCellMap.get(edge.getChildCellObject());

				if (parentCell != null && childCell != null) {
					// The edge's end objects are swapped for the cells' own user-object instances,
					// so that later equality lookups and setUserObject calls all refer to the same
					// instances.
					edge.setParentCellObject(parentCell.getUserObject());
					edge.setChildCellObject(childCell.getUserObject());
					
					List parentEdgeList = (List) objectEdgeMap
							.get(parentCell.getUserObject());
					parentEdgeList.add(edge);
					
					cs.connect(edge.getGraphElement(), parentCell.getPort(), childCell.getPort());
					
					edge.setEnabled(true);
				}
				

			}

		}
		
		graph.getGraphLayoutCache().insert(graphElements, attributeMap, cs, null, null);

		// Edges are sent behind the cells so that the lines do not cover the cell boxes.
		moveEdgesToBack();
		
	}
	
	
	public void moveEdgesToBack() {
		
		// The reordering runs later on the Swing event thread, after the insert has created the
		// views.
		Runnable r = new Runnable(){
			
			public void run(){
				
				CellView[] array = graph.getGraphLayoutCache().getRoots();
				ArrayList<CellView> edgeList = new ArrayList<CellView>();
				
				for(int i = 0; i < array.length; i++){
					if(array[i].getCell() instanceof Edge){
						edgeList.add(array[i]);
					}
				}

				graph.getGraphLayoutCache().toBack(edgeList.toArray());

				graph.invalidate();
			}
			
		};
		
		SwingUtilities.invokeLater(r);

	}
	
	public void removeOrphanedEdges(){
		
		// The first query returns vertex cells only; their user objects form the set of objects
		// still present. The second query returns edges only.
		Object[] cv = graph.getGraphLayoutCache().getCells(false, true, false, false);
		
		Vector v = new Vector();
		
		for(int j = 0; j < cv.length; j++){
			
			Object o = cv[j];
			
			if(o instanceof DefaultGraphCell){
				v.add(((DefaultGraphCell) o).getUserObject());
			}
			
		}
		
		Object[] array = graph.getGraphLayoutCache().getCells(false, false, false, true);
		ArrayList edgeList = new ArrayList();
		
		for(int i = 0; i < array.length; i++){
			Object o = array[i];
			
			if(o instanceof DefaultEdge){
				DefaultEdge edge = (DefaultEdge) o;
				Object pPort = edge.getSource();
				DefaultPort p = null;
				
				// Only an edge's source side, which is its parent end, is checked. It is removed
				// when its source cell's user object is no longer among the vertices, or when the
				// source is not a DefaultPort; an edge whose source cell has a null user object is
				// kept.
				if(pPort instanceof DefaultPort){
					p = (DefaultPort) pPort;
					Object po = p.getParent();
					
					DefaultGraphCell dgc = null;
					Object u = null;
					
					if(po instanceof DefaultGraphCell){
						u = ((DefaultGraphCell) po).getUserObject();
					}
					
					if(u != null){
						
						if(!v.contains(u)){
							//Found an edge.
							edgeList.add((DefaultEdge) array[i]);
						}
					}
				}else{
					//There is no port or p is null.
					edgeList.add((DefaultEdge) array[i]);
				}
			}
		}
		
		if(!edgeList.isEmpty()){
			graph.getGraphLayoutCache().remove(edgeList.toArray());
		}
		
	}
	
	public boolean getCenterRoot() {
		return centerRoot;
	}
	
	
	public String[] doNotInvoke(){
		return new String[] { "getCellEdgeMap", "getCurrentNumberOfCellsInLevel" , "getGraphCell",
				"getModel", "getSelectedGraphCell", "getGraph",
				"getSelectedHSTreeGraphCellObject", "getSeverity", "getSelectionCells", 
				"getSelectedGraphCells", "getSelectedHSTreeGraphCellObjects", "getZoomPercentage",
				"getCommentCells", "getRootMap", "isAdjusting", "hasGraphZoomedToFit", "removeEdgeForNode" };
	}

	public void remove(HostInfo hostInfo, NodeInfo nodeInfo){
		
		boolean nodeHasAnotherHost = false;
		boolean found = false;
		
		// In each parent's list the scan stops at the first edge to this node. If that edge comes
		// from this host, it is removed from the element set, the layout cache and the list; if it
		// comes from another host, nodeHasAnotherHost is set. The outer loop ends once both have
		// been seen. For a node under hosts A and B, A's edge is removed and B's edge keeps the
		// node's cell.
		Iterator iter = objectEdgeMap.values().iterator();
		
		while(iter.hasNext()){
			
			HSTreeGraphEdge edgeToBeRemoved = null;
			List edgeList = (List) iter.next();
			Iterator iter2 = edgeList.iterator();
			
			while(iter2.hasNext()){
				HSTreeGraphEdge edge = (HSTreeGraphEdge) iter2.next();
				if(edge.getChildCellObject().equals(nodeInfo) && edge.getParentCellObject().equals(hostInfo)) {
					// Remove from graphElementSet the edge.
					graphElementSet.remove(edge);
					DefaultEdge[] edgeArray = new DefaultEdge[1];

					if(edgeArray != null){
						edgeArray[0] = (DefaultEdge) edge.getGraphElement();
						graph.getGraphLayoutCache().remove(edgeArray, false, false);
					}
					
					edgeToBeRemoved = edge;
					found = true;
					break;
				}else if(edge.getChildCellObject().equals(nodeInfo)){
					nodeHasAnotherHost = true;
					break;
				}
			}

			if(found && edgeToBeRemoved != null){
				
				// Removing the edge from the model does not remove it from our edge list...
				edgeList.remove(edgeToBeRemoved);
				edgeToBeRemoved = null;
			}
			
			if(found && nodeHasAnotherHost){
				break;
			}
		}
		
		// The node's cell and port are removed only when no other host's edge was found during the
		// scan.
		if(!nodeHasAnotherHost){
			HSTreeGraphCell cell = (HSTreeGraphCell) objectCellMap.remove(nodeInfo);
			if(cell != null){
				Object[] objects = {cell.getGraphElement(), cell.getPort()};
				graph.getGraphLayoutCache().remove(objects, false, false);
				graphElementSet.remove(cell);
			}
		}
		
		// The node is also taken out of this host's child list, so a later add for the host does
		// not recreate it.
		if (rootMap != null) {
			//Remove the child from the rootmap
			synchronized(rootMap) {
				if (rootMap.containsKey(hostInfo)) {
					List childList = (List)rootMap.get(hostInfo);
					if (childList != null) {
						childList.remove(nodeInfo);
					}
				}
			}
		}
		
	}

	/**
	 * Handles removing graph elements, map elements. 
	 * 
	 * @param cellObject
	 */
	public void remove(HSTreeGraphCellObject cellObject){
		
		if(cellObject != null){
			/*
			 * Remove edges...
			 */
			List edgeList = (List) objectEdgeMap.remove(cellObject);
			if(edgeList != null && !edgeList.isEmpty()){

				Iterator iter = edgeList.iterator();

				while(iter.hasNext()){
					graphElementSet.remove(iter.next());
				}
				
				DefaultEdge[] edgeArray = new DefaultEdge[edgeList.size()];

				if(edgeArray != null){
					for(int i = 0; i < edgeList.size(); i++){
						edgeArray[i] = (DefaultEdge) ((HSTreeGraphEdge) edgeList.get(i)).getGraphElement();
					}
				
					graph.getGraphLayoutCache().remove(edgeArray, false, false);
				}
				edgeList.clear();
			}
			
			// Both the cell and its port are removed, so that no view remains for the port.
			HSTreeGraphCell cell = (HSTreeGraphCell) objectCellMap.remove(cellObject);
			if(cell != null){
				Object[] objects = {cell.getGraphElement(), cell.getPort()};
				graph.getGraphLayoutCache().remove(objects, false, false);
				
				graphElementSet.remove(cell);
			}
			
			// Dropping the object's rootMap entry forgets its child list, so add treats it as a
			// leaf afterwards.
			if (rootMap != null) {
				//Remove the cell from the rootmap
				synchronized(rootMap) {
					if (rootMap.containsKey(cellObject)) {
						rootMap.remove(cellObject);
					}
				}
			}
			
		}else{
			logger.debug("Requested a null object to be removed.");
		}
	}
	
	
	/**
	 * This method synchronises on this instance, unlike changeAttributes, which locks
	 * graphElementSet. The graph gets a new empty model, while graphModel, objectCellMap and
	 * objectEdgeMap are left unchanged.
	 */
	public synchronized void removeAll(){
		graph.clearSelection();
		graph.getModel().remove(graphElementSet.toArray());
		graph.setModel(new DefaultGraphModel());
		graphElementSet.clear();
	}

	public HSJGraph getGraph() {
		return graph;
	}
		
	/**
	 * 
	 */
	public Object clone(){

		// The copy shares rootMap and the user objects; only cells and edges are rebuilt.
		HSTreeGraph clonedTreeGraph = new HSTreeGraph("Copy of " +  name, rootMap);
		
		MouseListener[] mouseListeners = this.getGraph().getMouseListeners();
		
		for(int i = 0; i < mouseListeners.length; i++){
			// The copy already has its own move listener from setupJGraph, and JGraph's UI handler
			// from its own UI, so these two are not copied.
			if(mouseListeners[i] != moveListener && !(mouseListeners[i] instanceof BasicGraphUI.MouseHandler)){
				clonedTreeGraph.addMouseListener(mouseListeners[i]);
			}
		}
		
		clonedTreeGraph.setCellHeight(this.getCellHeight());
		clonedTreeGraph.setCellWidth(this.getCellWidth());
		clonedTreeGraph.centerRoot = centerRoot;
		clonedTreeGraph.setGraphBackground(this.getGraphBackground());
		
		Iterator iter = graphElementSet.iterator();
		
		while(iter.hasNext()){
			
			Object item = iter.next();
			
			if(item instanceof HSTreeGraphCell){
				
				HSTreeGraphCell cell = (HSTreeGraphCell) item;
				
				// Position, colours and size are copied, and each cloned cell gets an empty edge
				// list for the edge pass below.
				HSTreeGraphCell clonedCell = new HSTreeGraphCell(cell.getUserObject());
				clonedCell.setXPosition(cell.getXPosition());
				clonedCell.setYPosition(cell.getYPosition());
				clonedCell.setBackgroundRGB(cell.getBackgroundRGB());
				clonedCell.setForegroundRGB(cell.getForegroundRGB());
				clonedCell.setHeight(cell.getHeight());
				clonedCell.setWidth(cell.getWidth());

				clonedTreeGraph.graphElementSet.add(clonedCell);
				clonedTreeGraph.objectCellMap.put(clonedCell.getUserObject(), clonedCell);
				clonedTreeGraph.objectEdgeMap.put(clonedCell.getUserObject(), new ArrayList());

			}
			
		}

		Iterator iter1 = graphElementSet.iterator();
		
		while(iter1.hasNext()){
			
			Object item = iter1.next();
			
			if(item instanceof HSTreeGraphEdge){
				
				HSTreeGraphEdge edge = (HSTreeGraphEdge) item;

				// Edges are rebuilt in a second pass because both end cells must already exist in
				// the copy's objectCellMap. Every edge's parent and child must have a cell there,
				// since the lookups are used without null checks.
				HSTreeGraphEdge clonedEdge = new HSTreeGraphEdge(edge.getChildCellObject(), edge.getParentCellObject());
				clonedEdge.setEnabled(edge.getEnabled());

				HSTreeGraphCell clonedParentCell = (HSTreeGraphCell) clonedTreeGraph.objectCellMap.get(clonedEdge.getParentCellObject());
				HSTreeGraphCell clonedChildCell = (HSTreeGraphCell) clonedTreeGraph.objectCellMap.get(clonedEdge.getChildCellObject());
				
				List clonedParentEdgeList = (List) clonedTreeGraph.objectEdgeMap.get(clonedParentCell.getUserObject());
				clonedParentEdgeList.add(clonedEdge);
				clonedTreeGraph.graphElementSet.add(clonedEdge);
				clonedTreeGraph.cs.connect(clonedEdge.getGraphElement(), clonedParentCell.getPort(), clonedChildCell.getPort());
			}
			
		}

		// Get all the HSTreeGraphElements...
		int index = 0;
		Object[] graphElements = new Object[clonedTreeGraph.graphElementSet.size()];

		Iterator iter2 = clonedTreeGraph.graphElementSet.iterator();
		while (iter2.hasNext()) {
			HSTreeGraphElement item = (HSTreeGraphElement) iter2.next();
			graphElements[index++] = item.getGraphElement();
			clonedTreeGraph.attributeMap.put(item.getGraphElement(), item.getMap());
		}
		
		
		// Unlike the other insert paths, this inserts through the model rather than the layout
		// cache.
		clonedTreeGraph.getGraph().getModel().insert(graphElements, clonedTreeGraph.attributeMap, clonedTreeGraph.cs, null, null);
		return clonedTreeGraph;
	}
	
	
	public void addRoot(Object root, List children){
		// rootMap must already be set. The given list replaces any children stored for that root.
		rootMap.put(root, children);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getKey() {
		return key;
	}
	
	
	public void setKey(long key) {
		this.key = key;
	}

	public void setRootMap(Map rootMap) {
		this.rootMap = rootMap;
	}
	
	public void setPrintFormatSinglePage(){
		this.printFormat = HSTreeGraph.PRINT_SINGLE_PAGE;
	}

	public void setPrintFormatAsShown(){
		this.printFormat = HSTreeGraph.PRINT_AS_SHOWN;
	}

	public void setPrintFormatFitWidth(){
		this.printFormat = HSTreeGraph.PRINT_FIT_WIDTH;
	}
	public void resetSelectedCell(){
		// A cell must be selected, and its user object must match a cell in graphElementSet; the
		// reset state is then pushed to the model.
		this.getSelectedHSTreeGraphCell().reset();
		changeAttributes();
	}

	public void resetGraphCells(){
		// Every wrapper, edges included, is reset, and the result is applied in one
		// changeAttributes call.
		Iterator iter = graphElementSet.iterator();
		while(iter.hasNext()){
			HSTreeGraphElement graphElement = (HSTreeGraphElement) iter.next();
			graphElement.reset();
		}
		changeAttributes();
	}

	public void setCloneable(boolean b){
		graph.setCloneable(b);
	}
	
	public void setEditable(boolean b){
		graph.setEditable(b);
	}
	
	public void setInvokesStopCellEditing(boolean b){
		graph.setInvokesStopCellEditing(b);
	}
	
	public void setJumpToDefaultPort(boolean b){
		graph.setJumpToDefaultPort(b);
	}
	
	public void addGraphSelectionListener(GraphSelectionListener listener){
		graph.addGraphSelectionListener(listener);
	}
	
	public Object[] getSelectionCells(){
		return graph.getSelectionCells();
	}
	
	public void clearSelection(){
		graph.clearSelection();
	}
	
	// This figures out what page to print
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)  {
		// The scale and zoom are saved so that any fitting done for printing can be undone before
		// the method returns.
		double previousScale = getGraph().getScale();
		double previousZoom = zoomPercentage;
		
		
		if(printFormat == PRINT_SINGLE_PAGE){
			
			// A single page has only index 0.
			if(pageIndex > 0){
				return Printable.NO_SUCH_PAGE;
			}
			
			if((getGraph().getHeight() > pageFormat.getImageableHeight()) && (getGraph().getWidth() > pageFormat.getImageableWidth())){
				
				// When the graph is too big on both axes, the smaller whole-number percentage is
				// applied to the current scale. A page of 500 by 700 and a graph of 1000 by 1000
				// at scale 1.0 give 50 and 70, so the graph prints at 50 percent.
				int widthScale = ((int)pageFormat.getImageableWidth() * 100)/getGraph().getWidth();
				int heightScale = ((int)pageFormat.getImageableHeight() * 100)/getGraph().getHeight();
				
				if(widthScale < heightScale){
					zoomCustom(widthScale * previousScale);	
				}else{
					zoomCustom(heightScale * previousScale);
				}
				
			}else if(getGraph().getHeight() > pageFormat.getImageableHeight()){
				
				zoomCustom(((pageFormat.getImageableHeight() * 100)/getGraph().getHeight()) * previousScale);
				
			}else if(getGraph().getWidth() > pageFormat.getImageableWidth()){
				
				zoomCustom(((pageFormat.getImageableWidth() * 100)/getGraph().getWidth()) * previousScale);
				
			}
			
		}else if(printFormat == PRINT_FIT_WIDTH){
			
			if(getGraph().getWidth() > pageFormat.getImageableWidth()){
				zoomCustom(((pageFormat.getImageableWidth() * 100)/getGraph().getWidth()) * previousScale);
			}
			
		}

		int pageUpperLeftX = (int) pageFormat.getImageableX();
		int pageUpperLeftY = (int) pageFormat.getImageableY();
		int pageWidth = (int) pageFormat.getImageableWidth();
		int pageHeight = (int) pageFormat.getImageableHeight();
		int graphWidth = getGraph().getWidth();
		int graphHeight = getGraph().getHeight();

		// Pages are cut in row-major order. A graph 1200 wide on pages 500 wide gives 1200/500 + 1
		// = 3 columns; with 2 rows, page index 4 is column 1, row 1.
		int numberOfCols = (graphWidth / pageWidth) + 1;
		int numberOfRows = (graphHeight / pageHeight) + 1;
		int pageCount = numberOfCols * numberOfRows;
		
		// Past the last page the saved scale is restored and NO_SUCH_PAGE is returned, which ends
		// the print job.
		if (pageIndex >= pageCount) {
			graph.setScale(previousScale);
			zoomPercentage = previousZoom;
			return Printable.NO_SUCH_PAGE;
		}

		int currentCol = pageIndex % (numberOfCols);
		int currentRow = (int) Math.floor(pageIndex / numberOfCols);
		// The translation moves this page's slice of the graph to the printable origin; the clip
		// then limits drawing to that slice.
		graphics.translate(-currentCol*pageWidth+pageUpperLeftX,
						   -currentRow*pageHeight+pageUpperLeftY);

		// In the last column or row the clip is cut down to the remainder. In the 1200-wide
		// example, the third column is 1200 % 500 = 200 wide.
		if (numberOfCols == currentCol+1 && numberOfRows == currentRow+1) {
			// Last column && last row
			graphics.setClip(currentCol*pageWidth, currentRow*pageHeight,
							 graphWidth%pageWidth, graphHeight%pageHeight);
		} else if (numberOfCols == currentCol+1) {
			// Last column
			graphics.setClip(currentCol*pageWidth, currentRow*pageHeight,
							 graphWidth%pageWidth, pageHeight);
		} else if (numberOfRows == currentRow+1) {
			// Last row
			graphics.setClip(currentCol*pageWidth, currentRow*pageHeight,
							 pageWidth, graphHeight%pageHeight);
		} else {
			graphics.setClip(currentCol*pageWidth, currentRow*pageHeight,
							 pageWidth, pageHeight);
		}
		
		getGraph().paint(graphics);

		// The saved scale and zoom are restored after every page, so each call starts from the
		// on-screen state.
		graph.setScale(previousScale);
		zoomPercentage = previousZoom;

		return Printable.PAGE_EXISTS;
	}

	
	/**
	 * Moves the selected cell(s) horizontally.
	 */
	private void moveSelectedCellsHorizontal(int horizontal){
		
		boolean changed = false;
		
		// Null slots, such as edges or cells with no map entry, are skipped. The new positions are
		// pushed to the model only through setChanged below.
		HSTreeGraphCell[] treeGraphCell = getSelectedHSTreeGraphCells();
		
		for(int i = 0; i < treeGraphCell.length; i++){
			if(treeGraphCell[i] != null){
			
				// A cell already at 0 is not moved by a left step and does not count as a change.
				int curX = treeGraphCell[i].getXPosition();
				
				// do not allow this to move past cell 0
				if( ((curX + horizontal) < 0) && curX != 0){
					// example...horizontal = -10, current x = -5. 
					treeGraphCell[i].setXPosition(0);
					changed = true;
					
				}else if( (curX + horizontal) >= 0 ){

					treeGraphCell[i].setXPosition(curX + horizontal);
					changed = true;
				}
			}
		}

		// Sets the flag only when something moved, so a key press that moves nothing keeps an
		// earlier change.
		if(changed){
			setChanged(true);
		}
	}

	/**
	 * Moves the selected cell(s) vertically.
	 */
	private void moveSelectedCellsVertical(int vertical){
		
		boolean changed = false;
		
		// This uses the same rules as the horizontal move: a step past 0 lands exactly on 0, and a
		// cell already at 0 stays put. A cell at y=5 moved by -10 goes to 0.
		HSTreeGraphCell[] treeGraphCell = getSelectedHSTreeGraphCells();
		
		for(int i = 0; i < treeGraphCell.length; i++){

			if(treeGraphCell[i] != null){
			
				int curY = treeGraphCell[i].getYPosition();
				
				// do not allow this to move past cell 0
				if( ((curY + vertical) < 0) && curY != 0){
					// example...vertical = -10, current y = -5. 
					treeGraphCell[i].setYPosition(0);
					changed = true;
					
				}else if( (curY + vertical) >= 0 ){

					treeGraphCell[i].setYPosition(curY + vertical);
					changed = true;
				}
			}
		}

		if(changed){
			setChanged(true);
		}
		
	}



	public boolean ischanged() {
		return hasChanged;
	}



	public void setChanged(boolean changed) {
		// Even a call with false rebuilds the attributes and fires the event.
		hasChanged = changed;
		changeAttributes();
		fireGraphChangedEvent();
	}
	
	
	public void addListener(SimpleEventListener child)
    {
         // The queue is created when the first listener is added; before that, events are dropped.
         if (eventQueue == null)
         {
             eventQueue = new EventQueue();
         }

        eventQueue.addListener(child);
    }

     public SimpleEventListener removeListener(SimpleEventListener child)
    {
        if (eventQueue == null)
        {
            // Null is returned when no listener was ever added.
            return null;
        }

        return eventQueue.removeListener(child);
    }

    public void fireGenericEvent(GenericEvent event,
                                 boolean wait)
    {
        if (eventQueue != null)
        {
            eventQueue.addEvent(event, wait);
        }
    }

	public void fireGraphChangedEvent()
	{
		// Passing wait as true asks the queue to deliver the event before returning, as the flag's
		// name implies.
		fireGenericEvent(new GraphChangedEvent(), true);
	}
	
	
	public boolean equals(Object o){
		if(o instanceof HSTreeGraph){
			// Only the key is compared; name, content and rootMap play no part.
			return (((HSTreeGraph) o).getKey() == this.getKey());
		}else{
			return false;
		}
	}
    
	
	public int hashCode(){
		// The hash comes from the key's decimal text, so equal keys always give equal hashes,
		// which keeps it consistent with equals.
		return Long.toString(getKey()).hashCode();
	}
	
	public boolean hasGraphZoomedToFit(){
		if(graph == null){
			return false;
		}
		return zoomedToFit;
	}
	
	public boolean isNodeConnectedToHost(NodeInfo nodeInfo){
		if(nodeInfo != null){
			// A node counts as connected when either its host oid or its alternate host oid is
			// positive.
			return nodeInfo.getHostOid() > 0L || nodeInfo.getAltHostOid() > 0L;
		}
		return false;
	}


	//   Background image support.
	
	public class HSJGraph extends JGraph {
		String backgroundResource;
		BufferedImage backgroundImage;
		
		public HSJGraph(GraphModel gm) {
			super(gm);
			// The custom UI sends background painting to this class. The layout cache wraps the
			// outer graphModel, which is the same model passed in as gm by the field initialiser.
			setUI(new MyGraphUI());
			setGraphLayoutCache(new GraphLayoutCache(graphModel,
                    new LineWrappingFactory()));
		}
		
		public String getBackgroundResource() {
			return backgroundResource;
		}
		
		public void setBackgroundResource(String resourceName) {
			backgroundResource	= resourceName;
			// The cached image is dropped so that the next paint loads the new resource.
			flushImage();
		}
		
		public void flushImage() {
			if (backgroundImage != null) {
				backgroundImage.flush();
				backgroundImage = null;
				// A garbage collection is requested after the image is released.
				Runtime.getRuntime().gc();
			}
		}
		
		public synchronized void loadImage() {
			
			// The image is loaded once and cached; flushImage clears it so that a reload can
			// happen.
			if (backgroundImage != null) {
				return;  // Already loaded
			}
			
			BufferedImage	image = null;
			
			if (backgroundResource != null && backgroundResource.length() > 0) {
				// The class path is searched first, then the file system. If neither has the
				// resource, the method returns with no image and no size update.
				InputStream		in = getClass().getClassLoader().getResourceAsStream(backgroundResource);
				File	imageFile = null;
				
				if (in == null) {
					imageFile	= new File(backgroundResource);
					if (!imageFile.exists() || !imageFile.isFile()) {
						return;
					}
				}
				try {
					if (in != null) {
						image = ImageIO.read(in);
					} else if (imageFile != null) {
						image = ImageIO.read(imageFile);
					}
				} catch (IOException ex) {
					logger.debug("Unable to load image " + backgroundResource, ex);
				}
			}
			// After a read failure the image is null, yet the size update below is still
			// scheduled.
			backgroundImage = image;
			
			Runnable runner = new Runnable() {
				public void run()	{
					((MyGraphUI)getUI()).updateSize();
				}
			};

			// The UI's size update runs later on the Swing event thread, so the preferred size
			// includes the image once it is loaded.
			SwingUtilities.invokeLater(runner);
		}
		
		
		public Dimension getPreferredSize() {
			
			// The size is the far corner over all root views, widened to cover the background
			// image and then scaled. Views reaching 600 by 400 with an 800 by 300 image at scale
			// 0.5 give 400 by 200.
			int w = 0;
			int h = 0;
			
			CellView[] array = this.getGraphLayoutCache().getRoots();
			
			for(int i = 0; i < array.length; i++){
				CellView ourCell = array[i];
				
				Rectangle2D rect = ourCell.getBounds();
				w = (int) Math.max(w, (rect.getX() + rect.getWidth()));
				h = (int) Math.max(h, (rect.getY() + rect.getHeight()));
				
			}

			if (backgroundImage != null) {
				w = Math.max(w, backgroundImage.getWidth());
				h = Math.max(h, backgroundImage.getHeight());
			}

			double scale = getScale();
			w = (int) (w * scale);
			h = (int) (h * scale);
			
			return new Dimension(w, h);
		}
		
		
		public void updateUI() {
			// Calls to updateUI only invalidate the component, so the MyGraphUI set in the
			// constructor stays installed.
			invalidate();
		}
		
		
		// We cannot alter the scale data here.
		void paintBackground(Graphics g) {

			if (backgroundResource == null || backgroundResource.length() == 0) {
				return;
			}
			// Painting is what triggers the first image load.
			loadImage();
			if (backgroundImage == null) {
				return;
			}
			
			
			double s = this.getScale();
			
			// Within 2% of a scale of 1.0 the image is drawn unscaled. Otherwise a
			// nearest-neighbour scaled copy is made on every paint and then released; running out
			// of memory only skips the background.
			if(s > 0.98 && s < 1.02){
				
				g.drawImage(backgroundImage,0,0, null);

				
				return;
			}
			
			try {
				AffineTransform at = AffineTransform.getScaleInstance(s, s);
				AffineTransformOp op = new AffineTransformOp(at, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
							
				BufferedImage scaledImage = op.filter(backgroundImage, null);
				
				g.drawImage(scaledImage,0,0, null);
				
				scaledImage.flush();
				
			} catch (OutOfMemoryError e) {
				logger.debug("Unable to scale the background image, out of memory.");
			}
		}
		
		class MyGraphUI extends BasicGraphUI {
			protected void paintBackground(Graphics g) {
				// BasicGraphUI's background hook is routed to the enclosing HSJGraph.
				HSJGraph.this.paintBackground(g);
			}
		}
	}

	/**
	 * This class will listen to mouse events and determine if the graph has actually
	 * changed or not.
	 * 
	 *
	 */
	class OurMouseAdapter extends MouseAdapter {
		Point start = null;
		Point end = null;

		public boolean isAdjusting() {
			// The adapter reports that a drag is under way from a press with a selection until the
			// release, which clears both points.
			return start != null || end != null;
		}

		public void mousePressed(MouseEvent e) {
			
			// A popup-trigger press leaves start unchanged, which is null after the previous
			// release.
			if (e.isPopupTrigger() == true){
				return;
			}
			
			// Only presses made while cells are selected can count as moves; a press on empty
			// space records nothing.
			if(graph.getSelectionCount() > 0){
				start = new java.awt.Point(e.getX(), e.getY());
			}else{
				start = null;
			}
			
		}
		
		public void mouseReleased(MouseEvent e){
							
			// The selection is read at release, because a press on an unselected cell may select
			// it.
			Object[] o = graph.getSelectionModel().getSelectionCells();
			
			if(o.length > 0){
				end = new Point(e.getX(), e.getY());
				
			// isMoved returns false when start is null, so a click without a prior selection never
			// marks a change.
			if(isMoved(start, end)){
				
					setChanged(true);
					
				}
			}
			// Both points are cleared on every release, which ends the drag for isAdjusting.
			start = null;
			end = null;
		}
	}

	public void removeUnusedEdges(HSTreeGraphElement hge) {
		
		// The given wrapper is removed from the element set and handed to the layout cache's
		// remove; the maps are not updated here.
		if(hge != null) {
			graphElementSet.remove(hge);

			Object[] edgeList = { hge };
			graph.getGraphLayoutCache().remove(edgeList);
		}
	}

}
