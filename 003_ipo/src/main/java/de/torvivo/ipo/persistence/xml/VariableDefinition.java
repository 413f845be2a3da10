/*
 * Plan XML form of one variable definition, with its id from Base. It holds a name, a type name,
 * an array flag and two parameter maps keyed by parameter name: one for values and one for numeric
 * ids.
 */
package de.torvivo.ipo.persistence.xml;

import java.util.Map;

/**
 * A variable definition of a plan as written to and read from plan XML.
 */
public class VariableDefinition extends Base {
    private String name;
    private String type;
    private boolean array;
    /**
     * Values by parameter name, such as v set to 25. An array's elements use indexed keys such as
     * v[0].
     */
    private Map<String, String> params;
    /**
     * Numeric ids by parameter name, which parameter ids are built from.
     */
    private Map<String, Integer> paramIds;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isArray() {
        return array;
    }

    public void setArray(boolean array) {
        this.array = array;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public Map<String, Integer> getParamIds() {
        return paramIds;
    }

    public void setParamIds(Map<String, Integer> paramIds) {
        this.paramIds = paramIds;
    }
}
