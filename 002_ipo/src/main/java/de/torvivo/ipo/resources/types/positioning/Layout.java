/*
 * Places the boxes of a scene on a page: on each axis an object is aligned either to the document
 * rectangle by a global directive or to another object's box by a relative one. init turns the
 * positioning items into per-axis dependency links once, and compute then walks from each
 * absolutely placed object through its dependents, moving boxes in place and stamping every
 * visited axis with a per-pass id. In autosize mode a first pass runs against a zero-size document
 * while gathering the extent the boxes need. That extent then becomes the size, and compute runs a
 * second time.
 */
package de.torvivo.ipo.resources.types.positioning;

import de.torvivo.ipo.resources.types.addressing.Label;
import de.torvivo.ipo.resources.types.addressing.ReferTo;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

public class Layout {
	
	/**
	 * True while the document size still has to be derived from the boxes; compute clears it after
	 * the measuring pass.
	 */
	boolean autosize = false;
	boolean initialized = false;
	/**
	 * Document size the global directives align against; stays 0x0 during the autosize measuring
	 * pass.
	 */
	Dimension size;
	/**
	 * Running maximum extent needed by the boxes, grown only while autosize is on.
	 */
	Dimension computedAutoSize;
	/**
	 * Requested size with -1 in a dimension, whose other dimension is kept fixed once autosizing
	 * ends.
	 */
	Dimension backupSize;
	/**
	 * Label value to object; filled before references are resolved, so an object may refer to a
	 * label declared later in the scene.
	 */
	Map<String, PositionedObject> byLabel = new HashMap<String, PositionedObject>();
	/**
	 * Scene position to object, used by index references.
	 */
	Map<Integer, PositionedObject> byIndex = new HashMap<Integer, PositionedObject>();
	private List<PositionedObject> scene;
	
	/**
	 * Without a size the layout autosizes, starting from 0x0.
	 */
	public Layout(List<PositionedObject> scene) {
		this.autosize = true;
		this.size = new Dimension(0, 0);
		this.computedAutoSize = new Dimension(0, 0);
		this.scene = scene;
	}

	public Layout(Dimension size, List<PositionedObject> scene) {
		this(scene);
		// A -1 in either dimension keeps autosizing on; for example (800, -1) later becomes 800
		// wide and as tall as the content.
		if(size.getHeight() == -1 || size.getWidth() == -1) {
			this.backupSize = size;
		} else {
			this.autosize = false;
			this.size = size;
		}
	}
	
	public static class PositionedObject {
		/**
		 * Random per instance; the traversal code compares these ids to avoid processing an object
		 * twice.
		 */
		public String id = UUID.randomUUID().toString();
		public boolean document;
		private Rectangle box;
		private Positioning positioning;

		public Rectangle getBox() {
			return box;
		}

		public void setBox(Rectangle box) {
			this.box = box;
		}

		public Positioning getPositioning() {
			return positioning;
		}

		public void setPositioning(Positioning positioning) {
			this.positioning = positioning;
		}

		LayoutPropagation propagationX = new LayoutPropagation();
		LayoutPropagation propagationY = new LayoutPropagation();

		public LayoutPropagation getPropagationX() {
			return propagationX;
		}

		public LayoutPropagation getPropagationY() {
			return propagationY;
		}

		/**
		 * Any value other than X selects the Y propagation.
		 */
		public LayoutPropagation getPropagation(E_Axis xorY) {
			return xorY == E_Axis.X ? propagationX : propagationY;
		}

		public String getId() {
			return id;
		}

		/**
		 * Joins every Label value among the items with commas, for example "head,logo", or returns
		 * null when there are none.
		 */
		public String getLabels() {
			StringBuffer out = new StringBuffer();
			if (positioning != null) {
				for (PositioningStuff stuff : positioning.items) {
					if (stuff instanceof Label) {
						if (out.length() > 0) {
							out.append(",");
						}
						out.append(((Label) stuff).getValue());
					}
				}
			}
			return out.length() > 0 ? out.toString() : null;
		}

		@Override
		public String toString() {
			PositionedObject po = this;
			StringBuffer out = new StringBuffer();
			out.append("\r\nPositionedObject:\r\n id            = " + po.getId());
			out.append("\r\n labels        = " + (po.getLabels() != null ? po.getLabels() : "-"));
			out.append("\r\n relativeX     = " + po.getPropagationX().isRelative());
			out.append("\r\n relativeY     = " + po.getPropagationY().isRelative());
			out.append("\r\n related POs X = " + po.getPropagationX().getDependsOnMe().size());
			out.append("\r\n related POs Y = " + po.getPropagationY().getDependsOnMe().size());
			if (po.getPropagationX().isRelative() && po.getPropagationX().dependsOn != null) {
				out.append("\r\n depends On X  = " + po.getPropagationX().dependsOn.getId());
			}
			if (po.getPropagationY().isRelative() && po.getPropagationY().dependsOn != null) {
				out.append("\r\n depends On Y  = " + po.getPropagationY().dependsOn.getId());
			}
			out.append("\r\n rect: " + po.getBox());
			return out.toString();
		}
	}

	/**
	 * Per-axis placement state of one object: its directive, whether it is relative, the object it
	 * follows, the objects that follow it, and the last pass that visited it.
	 */
	public static class LayoutPropagation {
		/**
		 * Reverse links filled by Layout.init, so a moved object can push the move on to the
		 * objects placed relative to it.
		 */
		private List<PositionedObject> dependsOnMe = new ArrayList<PositionedObject>();

		public void addDependentObject(PositionedObject po) {
			dependsOnMe.add(po);
		}

		private boolean relative;
		/**
		 * Id of the last compute pass that handled this axis; an equal id means the axis is
		 * already done in the current pass.
		 */
		private String markVisited;
		private PositionedObject dependsOn;
		private PositioningStuff positioningDirective;

		public String getMarkVisited() {
			return markVisited;
		}

		public void setMarkVisited(String markVisited) {
			this.markVisited = markVisited;
		}

		public List<PositionedObject> getDependsOnMe() {
			return dependsOnMe;
		}

		public boolean isRelative() {
			return relative;
		}

		public void setRelative(boolean relative) {
			this.relative = relative;
		}

		public void setDependsOn(PositionedObject dependsOn) {
			this.dependsOn = dependsOn;			
		}
		
		public PositionedObject getDependsOn() {
			return this.dependsOn;
		}

		public PositioningStuff getPositioningDirective() {
			return positioningDirective;
		}

		public void setPositioningDirective(PositioningStuff positioningDirective) {
			this.positioningDirective = positioningDirective;
		}
	}
	
	/**
	 * init runs only on the first call, so changes to the positioning items after that are not
	 * picked up.
	 */
	public void compute() {
		if(!initialized) {
			init();
			initialized = true;
		}
		// A fresh id per pass, so marks left by an earlier pass never count as visited.
		String traversalId = UUID.randomUUID().toString();
		// First pass: start from absolutely placed axes, whose recursion also places all objects
		// reachable through dependents.
		for(PositionedObject po:scene) {
			if(!po.getPropagationX().isRelative()) {
				handlePropagation(traversalId, po, E_Axis.X);
				if(autosize) {
					takeIntoAccountForDocumentSizeImpact(po, E_Axis.X);
				}
			}
			if(!po.getPropagationY().isRelative()) {
				handlePropagation(traversalId, po, E_Axis.Y);
				if(autosize) {
					takeIntoAccountForDocumentSizeImpact(po, E_Axis.Y);
				}
			}
		}
		
		// Second pass: handles axes the first pass never reached, such as relative objects whose
		// reference could not be resolved, or objects in a cycle of relative links.
		for(PositionedObject po: scene) {
			if( handlePropagationIfNotAlreadyDone(traversalId, po, E_Axis.X)) {
				// X propagation done -> check autosize X
				if (autosize) {
					takeIntoAccountForDocumentSizeImpact(po, E_Axis.X);
				}
			}
			if(handlePropagationIfNotAlreadyDone(traversalId, po, E_Axis.Y)) {
				if(autosize) {
					takeIntoAccountForDocumentSizeImpact(po, E_Axis.Y);
				}
			}
		}
		
		// After the measuring pass the gathered extent becomes the size, and a second full pass
		// re-aligns every box against it with autosize off.
		if(autosize) {
			autosize = false;
			// size and computedAutoSize now refer to the same Dimension, so setSize below changes
			// both.
			size = computedAutoSize;
			if(backupSize != null) {
				size.setSize(backupSize.width == -1 ?  computedAutoSize.width  : backupSize.width,
						  	 backupSize.height == -1 ? computedAutoSize.height : backupSize.height);
			}
			System.out.println("Auto size: " + computedAutoSize);
			// Runs at most once more, because autosize is already false.
			compute();
		}
	}

	/**
	 * Grows computedAutoSize so that po and everything placed relative to it on this axis fit
	 * inside a document anchored as po's directive says.
	 */
	private void takeIntoAccountForDocumentSizeImpact(PositionedObject po,
			E_Axis axis) {
		// traverse dependent objects transitively
		Set<String> alreadySeen = new HashSet<String>();
		// Breadth-first walk over dependents; ids are marked when taken off the queue, so an
		// object may be queued twice, which leaves the union unchanged.
		Queue<PositionedObject> q = new LinkedList<PositionedObject>();
		Rectangle union = null;
		q.add(po);
		while(!q.isEmpty()) {
			PositionedObject next = q.remove();
			alreadySeen.add(next.getId());
			if(union == null) {
				union = new Rectangle(next.getBox());
			} else {
				union.add(next.getBox());
			}
			if(next.getPropagation(axis) != null && next.getPropagation(axis).getDependsOnMe() != null) {
				for(PositionedObject dpo:next.getPropagation(axis).getDependsOnMe()) {
					if(!alreadySeen.contains(dpo.getId())) {
						q.add(dpo);
					}
				}
			}
		}
		
		// Bounding box of the whole chain after placement against the current, possibly zero,
		// document size.
		Rectangle traversalBox = union.getBounds();
		LayoutPropagation prop = po.getPropagation(axis);
		if(prop != null) {
			GlobalPosition gp = null;
					
			// A relative directive or none at all counts as Left on X or Top on Y.
			if(prop.getPositioningDirective() != null && prop.getPositioningDirective() instanceof GlobalPosition) {
				gp = (GlobalPosition) prop.getPositioningDirective();
			} else if(axis == E_Axis.X) {
				gp = new GlobalPosition(E_LayoutRelation.Left.name(), 0);
			} else {
				gp = new GlobalPosition(E_LayoutRelation.Top.name(), 0);
			}
			
			// On X the first switch applies; then the Y switch runs with an X relation and changes
			// nothing. On Y only the second switch has an effect.
			switch (axis) {
			case X:
				switch (gp.getPositionType()) {
				case Left:
				case RightToLeft:
				case CenterToLeft:
					// Anchored at the left edge (x = 0), so the width needed is the right end; a
					// chain reaching to 320 needs width 320.
					computedAutoSize.setSize(Math.max(traversalBox.getMaxX(),     computedAutoSize.getWidth() ), computedAutoSize.getHeight());
					break;
				case Right:
				case LeftToRight:
				case CenterToRight:
					// With a zero-width document the right edge is at 0, so right-anchored boxes
					// lie at negative x; a box 50 wide ends at 0, starts at -50, and needs width
					// 50.
					computedAutoSize.setSize(Math.max(-traversalBox.getMinX(),    computedAutoSize.getWidth()), computedAutoSize.getHeight());
					break;
				case CenterX:
				case LeftToCenter:
				case RightToCenter:
					// Centred on 0, the document has to cover twice the farther side; a chain from
					// -30 to 70 needs width 140.
					computedAutoSize.setSize(Math.max(Math.max(-traversalBox.getMinX(), traversalBox.getMaxX()) * 2, computedAutoSize.getWidth()), computedAutoSize.getHeight());
					break;
				default:
					break;
				}

				break;
			case Y:
				break;
			default:
				return;
			}

			switch (gp.getPositionType()) {
			case Top:
			case BottomToTop:
			case CenterToTop:
				computedAutoSize.setSize(computedAutoSize.getWidth(), Math.max(computedAutoSize.getHeight(), traversalBox.getMaxY()));
				break;
			case Bottom:
			case TopToBottom:
			case CenterToBottom:
				computedAutoSize.setSize(computedAutoSize.getWidth(), Math.max(computedAutoSize.getHeight(), -traversalBox.getMinY()));
				break;
			case CenterY:
			case TopToCenter:
			case BottomToCenter:
				computedAutoSize.setSize(computedAutoSize.getWidth(), Math.max(computedAutoSize.getHeight(), 2*Math.max(-traversalBox.getMinY(), traversalBox.getMaxY())));
				break;
			default:
				break;
			}
		} else {
			// no propagation -> grow width or height if necessary
			computedAutoSize.setSize(Math.max(traversalBox.getMaxX(), computedAutoSize.getWidth()), Math.max(computedAutoSize.getHeight(), traversalBox.getMaxY()));
		}
	}

	public Dimension getSize() {
		return size;
	}
	
	/**
	 * Returns true only if it ran handlePropagation now, so compute adds the size impact only for
	 * newly handled objects.
	 */
	private boolean handlePropagationIfNotAlreadyDone(String traversalId, PositionedObject po, E_Axis axis) {
		LayoutPropagation propagation = po.getPropagation(axis);
		if (propagation.getMarkVisited() != null && propagation.getMarkVisited().equals(traversalId)) {
			return false;
		}
		handlePropagation(traversalId, po, axis);
		return true;
	}

	/**
	 * Places po on one axis and then, depth-first, every object that depends on it; the visited
	 * mark stops the walk on a cycle or on an object reached twice.
	 */
	private void handlePropagation(String traversalId, PositionedObject po, E_Axis axis) {
		LayoutPropagation propagation = po.getPropagation(axis);
		if (propagation.getMarkVisited() != null && propagation.getMarkVisited().equals(traversalId)) {
			System.out.println("Cycle detected: " + traversalId);
			return;
		}		
		// Marks before recursing, so a cycle returns to this object and stops at the check above.
		propagation.setMarkVisited(traversalId);
		if (!propagation.isRelative()) {
			// set absolute coords relative to the document
			GlobalPosition gp = (GlobalPosition) propagation.getPositioningDirective();
			if(gp != null) {
				// Aligns the box with the document rectangle spanning (0,0) to the current size.
				applyGpOn(size, gp, po);
			}
		}
		
		if(propagation.getDependsOn() != null) {
			RelativePosition rp = (RelativePosition) propagation.getPositioningDirective();
			// Runs after any global move, so the reference's box already sits in its place for
			// this pass when the reference was handled first.
			applyLayoutDirectiveToBoxes(propagation.dependsOn.getBox(), po.getBox(), rp.getRelationType(), rp.getOffset());
		}

		if (propagation.getDependsOnMe() != null) {
			for (PositionedObject dpo : propagation.getDependsOnMe()) {
				handlePropagation(traversalId, dpo, axis);
			}
		}
	}
	
	private void applyGpOn(Dimension documentSize, GlobalPosition gp, PositionedObject po) {
		Rectangle document = new Rectangle(documentSize);
		applyLayoutDirectiveToBoxes(document, po.getBox(), gp.getPositionType(), gp.getOffset());
	}

	/**
	 * Moves movedBox by the difference between the chosen reference line and its own line plus
	 * value; the shift depends only on the two boxes, so running it again gives the same place.
	 * Example: Right with a reference ending at 400, a box at x 10 that is 50 wide, and value -5
	 * gives transX 335, so the box ends at 395. Each relation moves one axis only, and Point
	 * rounds the result to whole pixels.
	 */
	private void applyLayoutDirectiveToBoxes(Rectangle refBox, Rectangle movedBox, E_LayoutRelation relation, int value) {
		Point p = movedBox.getLocation();
		double transY = 0;
		double transX = 0;
		switch (relation) {
		case Left:
			transX = refBox.getMinX() - movedBox.getMinX() + value;
			break;
		case RightToLeft:
			transX = refBox.getMinX() - movedBox.getMaxX() + value;
			break;
		case CenterToLeft:
			transX = refBox.getMinX() - movedBox.getCenterX() + value;
			break;
		case Right:
			transX = refBox.getMaxX() - movedBox.getMaxX() + value;
			break;
		case LeftToRight:
			transX = refBox.getMaxX() - movedBox.getMinX() + value;
			break;
		case CenterToRight:
			transX = refBox.getMaxX() - movedBox.getCenterX() + value;
			break;
		case CenterX:
			transX = refBox.getCenterX() - movedBox.getCenterX() + value;
			break;
		case LeftToCenter:
			transX = (refBox.getCenterX() - movedBox.getMinX() + value);
			break;
		case RightToCenter:
			transX = refBox.getCenterX()  - movedBox.getMaxX() + value;
			break;
		case Top:
			transY = refBox.getMinY() - movedBox.getMinY() + value;
			break;
		case BottomToTop:
			transY = refBox.getMinY() - movedBox.getMaxY() + value;
			break;
		case CenterToTop:
			transY = refBox.getMinY() - movedBox.getCenterY() + value;
			break;
		case Bottom:
			transY = refBox.getMaxY() - movedBox.getMaxY() + value;
			break;
		case TopToBottom:
			transY = refBox.getMaxY() - movedBox.getMinY() + value;
			break;
		case CenterToBottom:
			transY = refBox.getMaxY() - movedBox.getCenterY() + value;
			break;
		case CenterY:
			transY = refBox.getCenterY() - movedBox.getCenterY() + value;
			break;
		case TopToCenter:
			transY = refBox.getCenterY() - movedBox.getMinY() + value;
			break;
		case BottomToCenter:
			transY = refBox.getCenterY() - movedBox.getMaxY() + value;
			break;
		default:
			break;
		}
		p.setLocation(p.getX() + transX, p.getY() + transY);
		movedBox.setLocation(p);
	}

	/**
	 * Builds the lookup maps, then for each object assigns at most one directive per axis from its
	 * items and links relative ones to their referenced objects.
	 */
	private void init() {
		if (scene == null) {
			return;
		}

		// fill by index map
		for(int idx = 0; idx < scene.size(); idx++) {
			byIndex.put(idx, scene.get(idx));
		}
		
		// first fill label map
		for (PositionedObject po : scene) {
			if (po.getPositioning() != null) {
				if (po.getPositioning().getItems() != null) {
					for (PositioningStuff ps : po.getPositioning().getItems()) {
						if (ps instanceof Label) {
							// Duplicate labels resolve to the last object in scene order.
							byLabel.put(((Label) ps).getValue(), po);
						}
					}
				}
			}
		}

		for (PositionedObject po : scene) {
			if (po.getPositioning() != null) {
				if (po.getPositioning().getItems() != null) {
					for (PositioningStuff ps : po.getPositioning().getItems()) {
						if (ps instanceof GlobalPosition) {
							GlobalPosition gp = (GlobalPosition) ps;
							LayoutPropagation propagation = null;
							switch (gp.getPositionType().getAxis()) {
							case X:
								propagation = po.getPropagationX();
								break;
							case Y:
								propagation = po.getPropagationY();
								break;
							default:
								break;
							}
							// The first directive for an axis wins; later ones are reported and
							// ignored.
							if (propagation.getPositioningDirective() != null) {
								System.out.println("Positioning directive already defined for axis " + gp.getPositionType().getAxis() + " in object " + po.getId());
							} else {
								propagation.setRelative(false);
								propagation.setPositioningDirective(ps);
							}
						} else if (ps instanceof RelativePosition) {
							RelativePosition rp = (RelativePosition) ps;
							LayoutPropagation propagation = null;
							switch (rp.getRelationType().getAxis()) {
							case X:
								propagation = po.getPropagationX();
								break;
							case Y:
								propagation = po.getPropagationY();
								break;
							default:
								break;
							}
							if (propagation.getPositioningDirective() != null) {
								System.out.println("Positioning directive already defined for axis " + rp.getRelationType().getAxis() + " in object " + po.getId());
							} else {
								propagation.setRelative(true);
								propagation.setPositioningDirective(ps);
								if(rp.getReferTo() != null) {
									ReferTo referTo = rp.getReferTo();
									PositionedObject referencedObject = null;
									switch(referTo.getRefType()) {
									case Index:
										// The reference value is read as a decimal scene index; a
										// non-numeric value makes parseInt throw
										// NumberFormatException.
										referencedObject = byIndex.get(Integer.parseInt(referTo.getValue(), 10));
										break;
									case Label:
										referencedObject = byLabel.get(referTo.getValue());
										break;
									default:
										break;
									}
									// An unresolved reference leaves the axis relative with no
									// object to follow, so compute only reaches it in its second
									// pass and does not move it.
									if(referencedObject != null) {
										propagation.setDependsOn(referencedObject);
										switch (rp.getRelationType().getAxis()) {
										case X:
											referencedObject.propagationX.addDependentObject(po);
											break;
										case Y:
											referencedObject.propagationY.addDependentObject(po);
											break;
										default:
											break;
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private Dimension computeSceneSize() {
		return new Dimension(400, 400);
	}

	
}
