package unnamed;

import java.io.IOException;

/** Thrown when attempting to write bytes past the end of a flat output buffer. */
public final class OutOfSpaceException extends IOException {
  public OutOfSpaceException(IndexOutOfBoundsException cause) {
    super(
        "CodedOutputStream was writing to a flat byte array and ran out of space.", cause);
  }

  /**
   * The message is the fixed text followed by ": " and the given detail.
   */
  public OutOfSpaceException(String message, IndexOutOfBoundsException cause) {
    super("CodedOutputStream was writing to a flat byte array and ran out of space.: "
        .concat(message), cause);
  }
}
