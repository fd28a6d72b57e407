/*
 * Unchecked exception that carries a message together with the throwable that caused it.
 */
package unnamed;

public final class WrappedRuntimeException extends RuntimeException {

      public WrappedRuntimeException(String message, Throwable cause) {
            super(message, cause);
      }
}
