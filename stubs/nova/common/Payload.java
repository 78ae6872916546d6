// Stand-in for the host: data an item gets or publishes as an event.
package nova.common;

public interface Payload {
}
