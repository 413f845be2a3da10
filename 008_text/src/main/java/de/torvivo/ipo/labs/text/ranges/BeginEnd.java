/*
 * Holds a typed span with begin and end positions, a sequential id from a class-wide counter, an
 * optional enclosing span, lazily created lists of part and container ids, and free-form
 * attributes. Identity rests on the id alone: equals and hashCode compare ids, so two instances
 * with equal type and positions stay distinct in maps and sets.
 */
package de.torvivo.ipo.labs.text.ranges;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeginEnd {

  BeginEnd surroundedBy;

  public BeginEnd getSurroundedBy() {
    return surroundedBy;
  }

  public void setSurroundedBy(BeginEnd surroundedBy) {
    this.surroundedBy = surroundedBy;
  }

  private String label;

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  /**
   * Keys are free strings; setAttribute replaces any value already stored under the same key.
   */
  Map<String, Object> attributeMap = new HashMap<String, Object>();

  /**
   * Next id to hand out, read and incremented only inside acquireNewId under the class lock.
   */
  private static int _id = 0;

  private int id;

  public static final int UNDEFINED_BEGIN = -1;

  public static final int UNDEFINED_END = -1;

  public int getId() {
    return id;
  }

  /**
   * Both positions start at -1, which hasBegin and hasEnd read as unset.
   */
  private int begin = UNDEFINED_BEGIN;

  private int end = UNDEFINED_END;

  BeginEndType type;

  public BeginEnd() {
    acquireNewId();
  }

  public BeginEnd(BeginEndType type) {
    acquireNewId();
    setType(type);
  }

  private void acquireNewId() {
    // the counter is shared by all instances, so the lock is the class
    synchronized (BeginEnd.class) {
      id = _id++;
    }
  }

  public BeginEnd(int begin, int end) {
    acquireNewId();
    this.begin = begin;
    this.end = end;
  }

  public BeginEnd(BeginEndType type, int begin, int end) {
    acquireNewId();
    this.begin = begin;
    this.end = end;
    setType(type);
  }

  public int getBegin() {
    return begin;
  }

  public void setBegin(int begin) {
    this.begin = begin;
  }

  public int getEnd() {
    return end;
  }

  public void setEnd(int end) {
    this.end = end;
  }

  public void moveLeft() {
    this.begin -= 1;
    this.end -= 1;
  }

  public BeginEndType getType() {
    return type;
  }

  public void setType(BeginEndType type) {
    this.type = type;
  }

  /**
   * Hashes the id, matching equals, which compares ids only.
   */
  @Override
  public int hashCode() {
    return new Integer(this.id).hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof BeginEnd) {
      return this.id == ((BeginEnd) obj).id;
    }
    return false;
  }

  /**
   * Stays null until the first addPartId, so getPartIds returns null for a span with no parts, and
   * callers such as the translator test for null.
   */
  List<Integer> partIds;

  public void addPartId(Integer partId) {
    if (partIds == null) {
      partIds = new ArrayList<Integer>();
    }
    partIds.add(partId);
  }

  public List<Integer> getPartIds() {
    return partIds;
  }

  /**
   * Like partIds, this list is null until the first addContainerId.
   */
  List<Integer> containerIds;

  public void addContainerId(Integer id) {
    if (containerIds == null) {
      containerIds = new ArrayList<Integer>();
    }
    containerIds.add(id);
  }

  public List<Integer> getContainerIds() {
    return containerIds;
  }

  public boolean hasBegin() {
    return getBegin() != BeginEnd.UNDEFINED_BEGIN;
  }

  public boolean hasEnd() {
    return getEnd() != BeginEnd.UNDEFINED_END;
  }
  
  public Object getAttribute(String key) {
	return attributeMap.get(key);	  
  }

  public void setAttribute(String key, Object value){
    attributeMap.put(key, value);    
  }
  
  public void removeAttribute(String key) {
	attributeMap.remove(key);  
  }
  
  public void removeAllAttributes() {
  	  attributeMap.clear();  
  }

}
