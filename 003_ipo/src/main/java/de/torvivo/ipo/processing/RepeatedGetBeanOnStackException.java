/*
 * Unchecked exception that only forwards its message and cause to RuntimeException, so methods can
 * throw it without declaring it.
 */
package de.torvivo.ipo.processing;

public class RepeatedGetBeanOnStackException extends RuntimeException {

  public RepeatedGetBeanOnStackException() {
    super();
  }

  public RepeatedGetBeanOnStackException(String message, Throwable cause) {
    super(message, cause);
  }

  public RepeatedGetBeanOnStackException(String message) {
    super(message);
  }

  public RepeatedGetBeanOnStackException(Throwable cause) {
    super(cause);
  }

}
