// Stand-in for the host: the script host's side of a plug-in: the components on its inputs.
package nova.script.host;

import java.util.HashMap;
import java.util.Map;

public class VPlugin {
	public final Map<Integer, VPlugin$IndexedComponent> inputs = new HashMap<>();
}
