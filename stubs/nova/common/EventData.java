// Stand-in for the host: the data of an event an item publishes.
package nova.common;

public class EventData {
}
