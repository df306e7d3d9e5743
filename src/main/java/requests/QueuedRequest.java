package requests;

/**
 * One request from the game script, waiting for the activity's update task.
 */
public class QueuedRequest {
    public int type;
    public String value;
    public String extra;
}
