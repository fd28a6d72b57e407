/*
 * Holds a list of log events with request and uptime timestamps, client info and log source in
 * final fields. The constructor always sets qosTier to DEFAULT. equals, hashCode and toString
 * cover the same seven fields declared here, so equal requests hash alike.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class LogRequest extends LogEvent {
  public final long requestTimeMs;
  public final long requestUptimeMs;
  public final ClientInfo clientInfo;
  public final Integer logSource;
  public final String logSourceName;
  public final List logEvents;
  public final QosTier qosTier;

  /**
   * The parameter types are narrower than the fields, and the list passed in is stored as is, not
   * copied.
   */
  public LogRequest(
      long requestTimeMs,
      long requestUptimeMs,
      DefaultClientInfo clientInfo,
      Integer logSource,
      String logSourceName,
      ArrayList logEvents) {
    this.requestTimeMs = requestTimeMs;
    this.requestUptimeMs = requestUptimeMs;
    this.clientInfo = clientInfo;
    this.logSource = logSource;
    this.logSourceName = logSourceName;
    this.logEvents = logEvents;
    this.qosTier = QosTier.DEFAULT;
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }

    if (o instanceof LogRequest) {
      LogRequest logRequest = (LogRequest) o;

      // Compares field by field, where a null field equals only a null field; only fields declared
      // in this class are compared.
      return this.requestTimeMs == logRequest.requestTimeMs
          && this.requestUptimeMs == logRequest.requestUptimeMs
          && (this.clientInfo == null
              ? logRequest.clientInfo == null
              : this.clientInfo.equals(logRequest.clientInfo))
          && (this.logSource == null
              ? logRequest.logSource == null
              : this.logSource.equals(logRequest.logSource))
          && (this.logSourceName == null
              ? logRequest.logSourceName == null
              : this.logSourceName.equals(logRequest.logSourceName))
          && (this.logEvents == null
              ? logRequest.logEvents == null
              : this.logEvents.equals(logRequest.logEvents))
          && (this.qosTier == null
              ? logRequest.qosTier == null
              : this.qosTier.equals(logRequest.qosTier));
    }

    return false;
  }

  @Override
  public final int hashCode() {
    int h = 1;
    // Multiplies by 1000003 and then xors each field in turn, so field order affects the result,
    // and null fields add 0.
    h *= 1000003;
    // Folds a long to an int by xoring its high and low halves: 0x100000002 gives 1 ^ 2 = 3.
    h ^= (int) (requestTimeMs >>> 32 ^ requestTimeMs);
    h *= 1000003;
    h ^= (int) (requestUptimeMs >>> 32 ^ requestUptimeMs);
    h *= 1000003;
    h ^= (clientInfo == null ? 0 : clientInfo.hashCode());
    h *= 1000003;
    h ^= (logSource == null ? 0 : logSource.hashCode());
    h *= 1000003;
    h ^= (logSourceName == null ? 0 : logSourceName.hashCode());
    h *= 1000003;
    h ^= (logEvents == null ? 0 : logEvents.hashCode());
    h *= 1000003;
    h ^= (qosTier == null ? 0 : qosTier.hashCode());
    return h;
  }

  @Override
  public final String toString() {
    // Prints every field, showing null ones as "null".
    return "LogRequest{"
        + "requestTimeMs="
        + requestTimeMs
        + ", "
        + "requestUptimeMs="
        + requestUptimeMs
        + ", "
        + "clientInfo="
        + clientInfo
        + ", "
        + "logSource="
        + logSource
        + ", "
        + "logSourceName="
        + logSourceName
        + ", "
        + "logEvents="
        + logEvents
        + ", "
        + "qosTier="
        + qosTier
        + "}";
  }
}
