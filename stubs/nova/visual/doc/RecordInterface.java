// Stand-in for the host: a range record that a SpinnerRecEditor edits.
package nova.visual.doc;

public interface RecordInterface {
	double getMin();

	double getMax();

	int getDecimals();

	void setRange( double min, double max, int decimals );
}
