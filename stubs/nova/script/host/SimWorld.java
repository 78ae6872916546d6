// Stand-in for the host: a world of cells and agents; discrete when its agents sit on cells.
package nova.script.host;

public class SimWorld implements NSComponent {
	public boolean isDiscrete() {
		return false;
	}
}
