package plugins.graphterm;

import java.util.Arrays;
import java.util.HashMap;

import nova.common.Lockable;

/**
 * A function defined by points (rounded x to y), evaluated by linear
 * interpolation or as a step function, with y clamped to [yLow, yHigh].
 */
public class Curve implements Cloneable, Lockable {
	
	/**
	 * Maps x rounded to three decimals to y already clamped to [yLow, yHigh]; after any change,
	 * evaluate only sees it once sortKeys has run.
	 */
	private HashMap values=new HashMap();
	private boolean stepMode=false;
	private boolean showPoints=false;
	/**
	 * Sorted snapshot of the map's keys; evaluate's binary search depends on it being sorted and
	 * current.
	 */
	private Double[] keys = new Double[0];
	private double xLow=0,xHigh=10,yLow=0,yHigh=10;
	private int pointCount=21;
    private Double[] samples;
	
	public Curve() {
		initEndpoints();
	}
	

	public Curve(double xLow, double xHigh, double yLow, double yHigh) {
		this.xLow=xLow;
		this.xHigh=xHigh;
		this.yLow=yLow;
		this.yHigh=yHigh;
		initEndpoints();
	}

	/**
	 * Samples the given curve at pointCount evenly spaced x values.
	 */
	public Curve(double xLow, double xHigh, double yLow, double yHigh, int pointCount, Curve f) {
		this(xLow, xHigh, yLow, yHigh);
		this.pointCount=pointCount;
        stepMode=f.isStepMode();
        showPoints=f.isShowPoints();
        this.samples=new Double[pointCount];
		// With one point or none the step is 0, which avoids dividing by zero; for 0..10 with 21
		// points the step is 0.5.
		double xStep=pointCount<=1 ? 0 : (xHigh-xLow)/(pointCount-1);
		for (int i=0;i<pointCount;i++) {
			// r(x)
			double rx=round(xLow+i*xStep);
			// f(x)
			double y=(Double)f.evaluate(rx);
			samples[i]=rx;
			// Samples that round to xLow or xHigh overwrite the endpoints set by the delegated
			// constructor.
			values.put(rx,Math.max(yLow,Math.min(yHigh,y)));
		}

		sortKeys();
	}
	
	public Curve(double xLow, double xHigh, double yLow, double yHigh, int pointCount, boolean stepMode, boolean showPoints, Double[] keys, Double[] values) {
		this(xLow, xHigh, yLow, yHigh);
		this.pointCount=pointCount;
		this.stepMode=stepMode;
        // Holds the caller's array itself; a values array longer than keys throws
        // ArrayIndexOutOfBoundsException below.
        this.samples=keys;
        this.showPoints=showPoints;
		for (int i=0;i<values.length;i++)
		    putPoint(keys[i],values[i]);
		sortKeys();
	}
	
	/**
	 * @return x-low, x-high, point count, y-low, y-high
	 */
	public Double[] getSettings() {
		// Same order as the fields in CurveEditor.
		return new Double[]{getXLow(),getXHigh(),(double)getPointCount(),getYLow(),getYHigh()};
	}

	private void initEndpoints() {
		setPoint(xLow,yLow);
		setPoint(xHigh,yHigh);
	}

	/**
	 * Stores a point without re-sorting the keys.
	 * @param xr
	 * @param y
	 */
	public void putPoint(Double xr, Double y) {
		Double k=round(xr);
		// A point at an existing rounded x replaces the old one.
		values.put(k,Math.max(yLow,Math.min(yHigh,y)));
	}
	
	public Curve copy() {
		try {
			Curve f = (Curve)super.clone();
			// super.clone shares the map and key array, so both are rebuilt to keep the copy
			// independent; samples stays shared.
			f.values=(HashMap)values.clone();
			f.sortKeys();
			return f;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * @param x
	 * @return y
	 */
	public Object evaluate(double x) {
	    if (keys.length==0)
	        return 0.0;
		// Hits only when x equals a stored rounded key exactly; otherwise the search below
		// decides.
		Double value=(Double)values.get(x);
		if (value!=null) return value;
		// Below the first key, and above the last, the nearest end value is held flat.
		if (keys[0]>x)
			return values.get(keys[0]);
		int pos=Arrays.binarySearch(keys,x);
		if (pos>=0)
			return values.get(keys[pos]);
		int ins=(-pos)-1;
		if (ins>=keys.length)
			return values.get(keys[keys.length-1]);
		// Step mode holds the value of the nearest key to the left.
		if (stepMode)
		    return values.get(keys[ins-1]);
		Double x1=keys[ins-1];
		Double x2=keys[ins];
		Double y1=(Double)values.get(x1);
		Double y2=(Double)values.get(x2);
		// Keys are distinct and sorted, so x2 > x1. For points (0,0) and (10,10), x=2.5 gives
		// slope 1 and y 2.5; results stay within [yLow, yHigh] because both ends are clamped.
		Double slope=(y2-y1)/(x2-x1);
		return y1+(slope*(x-x1));
	}
	
	/**
	 * @param x
	 * @return y at x, null if x not in map
	 */
	public Double getPointValue(Double x) {
		Double k=round(x);
		return (Double)values.get(k);
	}
	

	public void removePoint(Double k) {
		k=round(k);
		values.remove(k);
		sortKeys();
	}
	
	public void setPoint(Double k, Double y) {
	    putPoint(k,y);
		sortKeys();
	}
	
	public void sortKeys() {
		// setPoint and removePoint call this; callers of putPoint must call it themselves.
		keys=(Double[])values.keySet().toArray(new Double[0]);
		Arrays.sort(keys);
	}

	public String toString() {
		StringBuffer b=new StringBuffer();
		for (int i=0;i<keys.length;i++)
			b.append(String.format("%1.3f %1.3f ",keys[i],values.get(keys[i])));
		return b.toString().trim();
	}
	
	/**
	 * @return Returns the xLow.
	 */
	public double getXLow() {
		return xLow;
	}
	/**
	 * @param low The xLow to set.
	 */
	public void setXLow(double low) {
		xLow = low;
	}
	/**
	 * @return Returns the xHigh.
	 */
	public double getXHigh() {
		return xHigh;
	}
	/**
	 * @param high The xHigh to set.
	 */
	public void setXHigh(double high) {
		xHigh = high;
	}
	/**
	 * @return Returns the yLow.
	 */
	public double getYLow() {
		return yLow;
	}
	/**
	 * @param low The yLow to set.
	 */
	public void setYLow(double low) {
		yLow = low;
	}
	/**
	 * @return Returns the yHigh.
	 */
	public double getYHigh() {
		return yHigh;
	}
	/**
	 * @param high The yHigh to set.
	 */
	public void setYHigh(double high) {
		yHigh = high;
	}
	/**
	 * @return Returns the stepMode.
	 */
	public boolean isStepMode() {
		return stepMode;
	}
	/**
	 * @param stepMode The stepMode to set.
	 */
	public void setStepMode(boolean stepMode) {
		this.stepMode = stepMode;
	}
	/**
	 * @return Returns the keys.
	 */
	public Double[] getKeys() {
		// Returns the internal array, so changing it changes what evaluate sees.
		return keys;
	}
	
	/**
	 * Rounds to three decimal places.
	 */
	public static double round(double x) {
	    // rint rounds halves to even on the scaled value; 2.71828 becomes 2.718.
	    return Math.rint(x* 1000)/1000;
	}
	
	public boolean isLocked() {
		return false;
	}
	
	/**
	 * @return Returns the showPoints.
	 */
	public boolean isShowPoints() {
		return showPoints;
	}
	/**
	 * @param showPoints The showPoints to set.
	 */
	public void setShowPoints(boolean showPoints) {
		this.showPoints = showPoints;
	}
	/**
	 * @param pointCount The pointCount to set.
	 */
	public void setPointCount(int pointCount) {
		this.pointCount = pointCount;
	}
	
	public int getPointCount() {
		return pointCount;
	}
	
	public Double[] getSamples() {
	    return samples;
	}

	/**
	 * Same order as getKeys.
	 */
	public Double[] getValues() {
		Double[] result = new Double[keys.length];
		for (int i=0;i<keys.length;i++)
			result[i]=(Double)values.get(keys[i]);
		return result;
	}
	
	public Object clone() {
	    return this.copy();
	}
}
