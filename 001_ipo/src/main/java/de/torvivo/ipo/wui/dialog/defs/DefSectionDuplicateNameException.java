package de.torvivo.ipo.wui.dialog.defs;

/**
 * A def item with a given name already exists in the definition registry
 */
public class DefSectionDuplicateNameException extends RuntimeException {

    /**
     * Unchecked, so addDef and rename can throw it without callers declaring it. The registry uses
     * this no-argument form.
     */
    public DefSectionDuplicateNameException() {
    }

    public DefSectionDuplicateNameException(String message, Throwable cause) {
        super(message, cause);
    }

    public DefSectionDuplicateNameException(String message) {
        super(message);
    }

    public DefSectionDuplicateNameException(Throwable cause) {
        super(cause);
    }

}
