/*
 * JAXB-mapped XML form of one operator node, which Converter fills from IpoOpNode and copies back
 * into it. Each node holds its children in an array, so a whole operator tree marshals as nested
 * elements. The id that Converter reads and sets is inherited from Base.
 */
package de.torvivo.ipo.persistence.xml;

import java.util.Map;

import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the order of the elements within a node; every property declared in this class
 * must appear in it, or JAXB rejects the context.
 */
@XmlType(propOrder={"name","className","empty","params","paramIds","sourceParams","sourceParamIds","children"})
public class OperatorNode extends Base {
    private String name;
    private String className;
    boolean empty;

    // Null for a leaf. When Converter builds a node, the array length equals the source node's
    // child count and the slots are filled in visiting order.
    private OperatorNode[] children;
    private Map<String, String> params;
    private Map<String, String> sourceParams;
    private Map<String, Integer> paramIds;
    private Map<String, Integer> sourceParamIds;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public OperatorNode[] getChildren() {
        return children;
    }

    public void setChildren(OperatorNode[] children) {
        this.children = children;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public Map<String, String> getSourceParams() {
        return sourceParams;
    }

    public void setSourceParams(Map<String, String> sourceParams) {
        this.sourceParams = sourceParams;
    }

    public Map<String, Integer> getParamIds() {
        return paramIds;
    }

    public void setParamIds(Map<String, Integer> paramIds) {
        this.paramIds = paramIds;
    }

    public Map<String, Integer> getSourceParamIds() {
        return sourceParamIds;
    }

    public void setSourceParamIds(Map<String, Integer> sourceParamIds) {
        this.sourceParamIds = sourceParamIds;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }
}
