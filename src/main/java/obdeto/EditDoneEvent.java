package obdeto;

/**
 * Posted on EventBus when an action of the bought list ends its edit mode.
 */
public class EditDoneEvent {
}
