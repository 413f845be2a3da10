/*
 * A JAXB root element named plan that carries a plan's metadata, its variable definitions and the
 * root of its operator tree for plan XML, with its id inherited from Base. Properties are exposed
 * through getter and setter pairs. An element missing from the XML leaves its field at the Java
 * default: null for objects and false for shared.
 */
package de.torvivo.ipo.persistence.xml;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A plan as written to and read from plan XML.
 */
@XmlRootElement(name = "plan", namespace = "http://plans.example/io/plans")
public class Plan extends Base {
    /**
     * Plan name; the converter round trip keeps the domain plan's short name through this kind of
     * field.
     */
    private String name;
    private String description;
    private String author;
    private boolean shared;
    private Date creation;
    private Date update;
    /**
     * Boxed, so a missing version stays null; the round trip test checks that a version of 3
     * survives.
     */
    private Integer version;
    /**
     * Variable definitions in plan order; the first one converts back to the plan's first
     * definition node.
     */
    private VariableDefinition[] definitions;
    /**
     * Root of the operator tree; its children come back as the children of the domain plan's root
     * node.
     */
    private OperatorNode opNode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public Date getCreation() {
        return creation;
    }

    public void setCreation(Date creation) {
        this.creation = creation;
    }

    public Date getUpdate() {
        return update;
    }

    public void setUpdate(Date update) {
        this.update = update;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public VariableDefinition[] getDefinitions() {
        return definitions;
    }

    public void setDefinitions(VariableDefinition[] definitions) {
        this.definitions = definitions;
    }

    public OperatorNode getOpNode() {
        return opNode;
    }

    public void setOpNode(OperatorNode opNode) {
        this.opNode = opNode;
    }
}
