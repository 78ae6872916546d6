// Stand-in for the host: a component of a model's script host.
package nova.script.host;

public interface NSComponent {
}
