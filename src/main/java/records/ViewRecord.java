package records;

/** The view record that TypedRunnable kind 1 hands to a WebViewController. */
public interface ViewRecord {
}
