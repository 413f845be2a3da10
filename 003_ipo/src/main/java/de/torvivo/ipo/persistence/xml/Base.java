package de.torvivo.ipo.persistence.xml;

/**
 * Common part of the plan XML elements: their id, written as the first element.
 */
public class Base {
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
