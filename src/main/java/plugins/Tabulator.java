package plugins;

import java.awt.GridLayout;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import nova.common.GridSize;
import nova.common.GridValueMessage;
import nova.common.IndexedValueMessage;
import nova.common.SourceIndex;
import nova.common.StorageType;
import nova.common.ValueContext;
import nova.common.ValueMessage;
import nova.visual.DocState;
import nova.visual.NVFrame;
import nova.visual.doc.DocItem;
import nova.visual.doc.ObserverDoc;
import nova.visual.util.MouseEvents;

/**

 A utility block that watches another doc's updates, and maintains data counts of values.

 */

public class Tabulator extends ObserverDoc
{
	// default values
	private static final int defaultStateBot = 0, defaultStateSize = 8;

	/**
	 * The source property records the name of the connected upstream doc, or "" once it is
	 * disconnected.
	 */
	private static final String stateBotKey = "StateBot", stateSizeKey = "StateSize", sourceKey =
	"source";

	private static final int allowedTypes[] =
	{ 6 };
	public static String icon = "tabulator.png", info = "Tabulator";

	// instance vars
	private int lowestState;
	private int stateCount;

	// counts for each state (or rather, for state i + lowestState)
	private int[] counts;

	// cell behavior
	private Integer[][] cells;
	private Hashtable sparseCells; // sparse cells
	private Hashtable mapCells;
	private Integer initialValue;
	private Integer valueCount;
	private Integer rows, cols;

	// behavior
	private StorageType storageMode = StorageType.NONE;

	/**
	 * Index 0 is the input label, and outputs occupy indexes 1..Count. Offset must be at least 1
	 * or the last label overruns the array. Offset 1 and Count 3 give In, Out_00, Out_01, Out_02.
	 */
	public static String[] LABELS(Integer offset,
	                               Integer count)
	{
		String[] arr = new String[count + offset];

		arr[0] = "In";
		for (int i = 0; i < count; i++)
		{
			arr[i + 1] = String.format("Out_%02d", i);
		}

		return arr;
	}

	public Tabulator(String name, Integer id, NVFrame frame)
	{
		super(name, id, frame);
		initDefaults();
		applyDefaults();

		resetStorage();
	}


	public Tabulator(String name, Integer id, DocState docState, NVFrame frame)
	{
		super(name, id, docState, frame);
		initDefaults();
		loadState(docState);

		resetStorage();
	}

	// dynamics
	public void initDefaults()
	{
		// general
		setPropertyDefaults(new String[]
		{ stateBotKey, Integer.toString(defaultStateBot),
			stateSizeKey, Integer.toString(defaultStateSize),
		});

		// context
		setContextActions(new String[]
		{ "Set Properties ..." });
	}

	public void init()
	{
		lowestState = getStateBot();
		stateCount = getStateSize();

		// counts is sized only here. A changed StateSize takes effect only when init runs again.
		counts = new int[stateCount];
		for (int i = 0; i < counts.length; i++)
			counts[i] = 0;

		setLabels(LABELS(getOffset(), getCount()));
	}

	// Connections -----------
	public void onConnected(DocItem source, int srcOutlet, DocItem dest, int destInlet)
	{
		if (dest.equals(this))
			setProperty(sourceKey, source.getName());
	}

	public void onDisconnected(DocItem source, int srcOutlet, DocItem dest, int destInlet)
	{
		if (dest.equals(this))
			setProperty(sourceKey, "");
	}

	// Resetting -----------------------------------------------------------------------------


	// Just resets the table storage (and does it blindly)
	@Override public void resetStorage()
	{
		// With no storage type on inlet 0, nothing is reset and the counts keep their values.
		storageMode = getStorageType(0);

		if (storageMode == null)
			return;

		switch (storageMode)
		{
		case GRID:
			GridSize size = getGridSize(0);
			rows = size.rows;
			cols = size.cols;
			// Grid cells start as null, and a null cell is not counted.
			cells = new Integer[rows][cols];
			break;
		case SPARSE:
			sparseCells = new Hashtable();
			initialValue = getDefaultValue(0);
			break;
		case MAP:
			mapCells = new Hashtable();
			valueCount = 0;

			setValueCount(0);
			break;
		}

		// reset counts
		for (int i = 0; i < counts.length; i++)
		{
			counts[i] = 0;
			setOutputValue(i + getOffset(), 0.0, Double.valueOf(counts[i]));
		}
	}

	@Override public void update()
	{
		resetStorage();
		fireUpdate(0);
	}

	public void refreshState()
	{
		resetStorage();
	}

	// Update ------------------------------------------------------------------------------------
	public void fireUpdate(double time)
	{
		// just send out a burst
		fireOutputs(time, new int[]
		{ 0 });

		// then the counts
		for (int i = 0; i < counts.length; i++)
			setOutputValue(i + 1, currentTime, Double.valueOf(counts[i]));
	}


	// Process -----------------------------------------------------------------------------------
	public void setValueFrom(ValueMessage v, int index)
	{
		// get the new value
		Integer value = (v.value == null ? null : MouseEvents.toInteger(v.value));

		// Any message that is not a grid message is cast to IndexedValueMessage. A null value
		// clears the cell or entry.
		if (v instanceof GridValueMessage)
		{
			SourceIndex cell = ((GridValueMessage) v).getPosition();
			// place the new value in [i][j] to the new value
			setCell(value, cell.getRow(), cell.getColumn());
		}
		else
		{ // indexed cells
			setStateValue(value, ((IndexedValueMessage) v).getIndex().intValue());
		}
	}

	// places a new value at [i][j], and updates the counts correctly
	private void setCell(Integer value, int i, int j)
	{
		// i and j must lie within the grid size read in resetStorage, or the array access throws.
		Integer oldValue = cells[i][j];

		// swap values
		cells[i][j] = value;

		// With lowestState -2, an old value of 3 maps to count index 5.
		Integer oldIndex = (oldValue == null) ? null : oldValue - lowestState;

		// Increment new, decrement old
		if (value != null)
		{
			int newIndex = value.intValue() - lowestState;
			if ((newIndex >= 0) && (newIndex < counts.length))
				counts[newIndex]++;
		}
		if ((oldIndex != null) && (oldIndex >= 0) && (oldIndex < counts.length))
			counts[oldIndex]--;
	}

	// place a new value in the state cell i (Or overrides the map cell)
	// Moves the position in the count values, but no fire update just yet
	private void setStateValue(Integer value, int index)
	{
		if (storageMode == null)
			return;

		// value that used to be there
		Integer oldIndex = null;

		switch (storageMode)
		{
		case SPARSE:
			// The previous entry is looked up before it is overwritten, so replacing a value moves
			// one count from the old state to the new one.
			oldIndex = (Integer) sparseCells.get(index);
			if (value == null)
				sparseCells.remove(index);
			else
				sparseCells.put(index, value);
			break;
		case MAP:
			oldIndex = (Integer) mapCells.get(index);

			if (value == null)
				mapCells.remove(index);
			else
				mapCells.put(index, value);
			break;
		}

		// adjust new count
		if (value != null)
		{
			int newIndex = value.intValue() - lowestState;
			if ((newIndex >= 0) && (newIndex < counts.length))
				counts[newIndex]++;
		}

		// remove from old count if there was a previous value
		if (oldIndex == null)
			return;

		oldIndex = oldIndex - lowestState;
		if ((oldIndex >= 0) && (oldIndex < counts.length))
			counts[oldIndex]--;
	}

	//********************************************************************************************
	// UI -------------------------------------------------------------------------------------
	public void onAction(int actionID)
	{
		SpinnerNumberModel spnrLowestModel, spnrCountModel;
		JSpinner spnrLowest, spnrCount;

		switch (actionID)
		{
		case 0: // set properties ***
			int lowest, count;

			// These bounds limit how far the state range can be edited. A current value outside
			// them makes SpinnerNumberModel throw.
			spnrLowestModel = new SpinnerNumberModel(lowestState, -1000, 1000, 1);
			spnrLowest = new JSpinner(spnrLowestModel);

			spnrCountModel = new SpinnerNumberModel(stateCount, 1, 1000, 1);
			spnrCount = new JSpinner(spnrCountModel);

			JLabel lblLowest = new JLabel("Lowest State"), lblCount = new JLabel("No. of States");

			JPanel pnl = new JPanel();
			pnl.setLayout(new GridLayout(2, 2, 5, 0));

			pnl.add(lblLowest);
			pnl.add(spnrLowest);
			pnl.add(lblCount);
			pnl.add(spnrCount);

			spnrLowest.setValue(lowestState);
			spnrCount.setValue(stateCount);

			JPanel bigP = new JPanel();
			bigP.add(pnl);

			int result = JOptionPane.showConfirmDialog(getDialogParent(), bigP, "Properties", JOptionPane.OK_CANCEL_OPTION);
			if (result != JOptionPane.OK_OPTION)
				return;

			// else, get the values
			lowest = (Integer) spnrLowest.getValue();
			count = (Integer) spnrCount.getValue();

			// if a change was made, shift and reset the storage
			if (lowest == lowestState && count == stateCount)
				return; // nothing changed, can ignore all of this

			// Both properties are stored before reinitialize. init reads lowestState and
			// stateCount from these properties.
			setStateBot(lowest);
			setStateSize(count);

			reinitialize();
			break;
		}
	}

	// Parameters ------------------------------------------------------------------------------------
	public String getTypeName()
	{
		return "Tabulator";
	}

	public int getOffset()
	{
		return 1;
	}

	public int getCount()
	{
		return getStateSize();
	}

	@Override
	public Object computeOutput(double t, int index, ValueContext context)
	{
		// Output indexes start at getOffset(), so output 1 returns counts[0]. Index 0, or an index
		// above stateCount, is outside the array.
		return counts[index - getOffset()];
	}

	// initial values are zero
	public Double getInitValue(int index)
	{
		return 0d;
	}

	public int[] getInputTypes()
	{
		return allowedTypes;
	}

	// accessors -------------------------------------------------------------------------------------
	public void setStateSize(int newCount)
	{
		setProperty(stateSizeKey, newCount);
	}

	public int getStateSize()
	{
		return getIntProperty(stateSizeKey);
	}

	public void setStateBot(int newBot)
	{
		setProperty(stateBotKey, newBot);
	}

	public int getStateBot()
	{
		return getIntProperty(stateBotKey);
	}

	public Object getOutputValue(int index)
	{
		// Always returns 0 through getInitValue, whatever the current counts are.
		return getInitValue(index);
	}
}
