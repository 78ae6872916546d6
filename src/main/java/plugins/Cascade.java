package plugins;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;

import nova.common.ValueContext;
import nova.common.ValueMode;
import nova.script.util.NSUtil;
import nova.visual.DocState;
import nova.visual.NVFrame;
import nova.visual.doc.DocItem;
import nova.visual.doc.ItemType;
import nova.visual.doc.VisualDocument;
import nova.visual.doc.util.DocCopy;
import nova.visual.view.DocView;
import nova.visual.view.ViewComponent;
import nova.visual.view.ViewContext;
import nova.visual.view.display.DisplayEvent;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeFunction;

/*
 * This item accepts an input value and then propagates the value
 * to an arbitrary number of stages. 
 * 
 * Each stage has its own function which is computed from the 
 * value input from the end of the previous stage (or in the case of the first stage, from the input)
 * 
 * The property editor allows the number of stages to be set. When it is changed, the UI gets rebuilt
 * visually. If many stages are used, the view shows the stages up to a certain number and the
 * rest of the stages cascade into additional columns.
 * 
 * There are 2 modes, compact and normal. Normal gives each stage its own output port, 
 * but uses more ports. Compact uses less ports and outputs the entire array of values
 * on a single port.
 */
public class Cascade extends VisualDocument {
	// port constants
	final public static Integer VALUE_PORT = 0;
	final public static Integer FUNCTION_PORT = 1;
	final public static Integer ARRAY_PORT = 2;
	final public static Integer OUTPUT_PORT = 3;
	final public static Integer DEFAULT_COUNT = 3; // number of stages by
													// default
	// we will have 3 input ports, one for input, another for the stage
	// descriptor (js object or function)
	// and another for a stage "array" descriptor
	final public static Integer COMPACT_INPUTS = ARRAY_PORT + 1;
	// if the compact box is checked, we use 1 output port to push the array of
	// all stage results. We use the normal OUTPUT_PORT in that case.
	final public static Integer COMPACT_OUTPUTS = 1; // compact outputs
	// view constants
	final public static Integer CELL_WIDTH = 150;
	final public static Integer ROW_HEIGHT = 21;
	public final static Integer CELLS_PER_COLUMN = 15;
	public static final boolean DEFAULT_COMPACT = false;

	/**
	 * Returns the port labels: "Initial" and "In", then a converter label for
	 * every further input, then one label per stage numbered from zero. With a
	 * single stage output (compact mode) the labels are Initial, In, Converter
	 * and Out.
	 * 
	 * @param inputs
	 *            number of input ports
	 * @param stageCount
	 *            number of output ports
	 * @return String[] an array of label names for input and output ports
	 */
	public static String[] LABELS(Integer inputs, Integer stageCount) {
		String[] labels;
		// A single output can only come from compact mode, because the settings dialog keeps the
		// stage count at two or more.
		if (stageCount == COMPACT_OUTPUTS) {
			labels = new String[] { "Initial", "In", "Converter", "Out" };
		} else {
			// Normal mode example with 3 stages has 4 inputs and 3 outputs, giving 7 labels:
			// Initial, In, Converter_01, Converter_02, Stage_00, Stage_01, Stage_02.
			labels = new String[(stageCount + inputs)];
			labels[0] = "Initial";
			labels[1] = "In";
			// the descriptor for the 2nd stage (argument is the output of the
			// first stage)
			// is the first item in the array (its index is 2)
			for (int i = 2; i < inputs; i++) {
				// Input index 2 feeds stage 1, so converters are numbered from 01.
				labels[i] = String.format("Converter_%02d", (i - 1));
			}
			for (int i = 0; i < stageCount; i++) {
				labels[i + inputs] = String.format("Stage_%02d", i);
			}
		}
		return labels;
	}

	// font of the stage fields
	static Font FIELD_FONT = new Font("Arial", Font.PLAIN, 11);
	// property keys
	private static final String COUNT_KEY = "Count"; // number of stages
	private static final String COMPACT_KEY = "Compact";
	// border inset
	public final static Integer BORDER_INSET = 5;
	public static String icon = "cascade.gif";
	public static String info = "Cascade";

	// current stage values
	private Object values[];
	int columns = 1;

	int stages; // number of cascaded stages

	private boolean compact = DEFAULT_COMPACT; // if set, then inputs and outputs
											// are reduced
	private boolean running = false;

	public JTextArea textArea;

	public Cascade(String name, Integer id, NVFrame frame) {
		super(name, id, frame);
		initialize();
		initDefaultState();
	}

	public Cascade(String name, Integer id, DocState state, NVFrame frame) {
		super(name, id, state, frame);
		initialize();
		loadState(state);
	}

	public void initialize() {
		// default properties and menu entries
		itemType = ItemType.PLUGIN;
		defineProperties(new String[] { COUNT_KEY, Integer.toString(DEFAULT_COUNT),
				COMPACT_KEY, Boolean.toString(DEFAULT_COMPACT) });
		defineMenu(new String[] { "Set Properties..." });
	}

	public void configure() {
		stages = getCount();
		compact = isCompact();
		// The stage array is reallocated to the current count, and every entry starts as a Double
		// so the later (Double) casts in propagate hold.
		values = new Object[stages];
		for (int i = 0; i < values.length; i++) {
			values[i] = 0.0;
		}
		setLabels(LABELS(getInputCount(), getOutputCount()));
		updatePorts();
	}

	public Cascade copy() {
		Cascade cascade = (Cascade) super.duplicate();
		cascade.values = values.clone();
		return cascade;
	}

	public String getTypeName() {
		return "Cascade";
	}

	@Override
	public void simulate() {
		super.simulate();
		running = true;
		// Stages are zeroed first so that stages the input does not supply start at zero.
		clearValues();
		// pick up the initial values from the input port
		ValueContext context = ValueContext.create(ValueMode.DEFAULT);
		Object input = evalInput(currentTime, VALUE_PORT, context);
		// An array input seeds stages up to the shorter of the two lengths and skips non-numeric
		// entries. A plain number seeds only stage 0.
		if (input instanceof NativeArray) {
			Object[] source = ((NativeArray) input).toArray(new Object[] {});
			for (int i = 0; i < stages; i++) {
				// only numeric entries are taken
				if (i < source.length) {
					if (source[i] instanceof Number) {
						values[i] = ((Number) source[i]).doubleValue();
					}
				}
			}
		} else if (input instanceof Number) {
			values[0] = ((Number) input).doubleValue();
		}
		// loads the java side values for display
		for (int i = 0; i < stages; i++) {
			if (!compact) {
				// normal mode sends each stage to its own output port
				setOutput(i + stages + 1, currentTime, values[i]);
			}
			// show the intial values to the world view
			if (getDisplayChannel() != null) {
				getDisplayChannel().publish(
						new DisplayEvent(this, i,

						values[i]));
			}
		}
		// load the JS side values into output ports
		// in compact state, output only to the final output port
		if (compact) {
			// In compact mode all stage values go out as one script array on OUTPUT_PORT.
			NativeArray list = (NativeArray) NSUtil.javaToJSArray(
					scriptScope.getParentScope(), values);
			setOutput(OUTPUT_PORT, currentTime, list);
		}
	}

	// load zeros into all stages
	@Override
	public void clearValues() {
		super.clearValues();
		// set all stages to 0
		for (int i = 0; i < stages; i++) {
			values[i] = 0.0;
		}
		// zero the view fields
		if (view != null)
			view.clearFields();
	}

	public Cascade$CascadeView view;

	/**
	 * Computes the stage values from the current input value and the stage
	 * converters
	 * 
	 * @param time
	 */
	public void propagate(final double time) {
		// the first stage takes the current input value, every other stage
		// is computed from the stage before it
		// there are 2 modes on this component, normal and compact
		// each affect the ports differently
		final Object input = readInput(time, FUNCTION_PORT);
		// Nothing changes, and the view is not repainted, unless the current input is a number.
		if (input instanceof Number) {
			ValueContext context = ValueContext.create(ValueMode.DEFAULT);
			if (isCompact()) {
				// compute all stage values from the js array or function
				final Object arrFn = evalInput(time, ARRAY_PORT, context);
				if (arrFn instanceof NativeArray) {
					Object[] methods = ((NativeArray) arrFn).toArray(new Object[] {});

					// the initial value is unprocessed
					for (int i = (stages - 1); i >= 0; i--) {
						if (i == 0) {
							values[i] = ((Number) input).doubleValue();
						} else {
							Double stageValue = 1.0;
							// Array entry i - 1 converts into stage i. A missing entry, a null or
							// a non-numeric non-function acts as a multiplier of 1.0.
							Object stageFn = (i > 0 && i <= methods.length) ? methods[i - 1]
									: stageValue;
							if (stageFn instanceof NativeFunction) {
								Object value = ((NativeFunction) stageFn).call(
										Context
												.getCurrentContext(), scriptScope
												.getContainerScope(), scriptScope
												.getContainerScope(),
										new Object[] { values[i - 1] });
								// A converter that returns null or a non-number passes the
								// previous stage value through unchanged.
								if (!(value instanceof Number))
									value = values[i - 1];
								else
									value = ((Number) value).doubleValue();
								values[i] = value;
							} else {
								Double multiplier;
								if (stageFn == null) {
									multiplier = 1.0;
								} else if (stageFn instanceof Number) {
									multiplier = ((Number) stageFn)
											.doubleValue();
								} else {
									multiplier = 1.0;
								}
								values[i] = (Double) values[i - 1] * multiplier;
							}
						}
						// fire to the world view
						if (getDisplayChannel() != null) {
							getDisplayChannel().publish(new DisplayEvent(this, i, values[i]));
						}
					}
				}
				//is it a js function which gets the stage input, stage index and stage out values?
				else if(arrFn instanceof NativeFunction){
					for (int i = (stages - 1); i >= 0; i--) {
						if (i == 0) {
							values[i] = ((Number) input).doubleValue();
						} else {
							// The single converter function gets the previous stage value, the
							// stage index and this stage's value before the update.
							Object value = ((NativeFunction) arrFn).call(
									Context
											.getCurrentContext(), scriptScope
											.getContainerScope(), scriptScope
											.getContainerScope(),
									new Object[] { values[i - 1], i, values[i] });
							if (!(value instanceof Number))
								value = values[i - 1];
							else
								value = ((Number) value).doubleValue();
							values[i] = value;
						}
						// fire to the world view
						if (getDisplayChannel() != null) {
							getDisplayChannel().publish(new DisplayEvent(this, i, values[i]));
						}
					}
					
				}
				else {
					// no array or function is supplied, just shift the values across
					for (int i = (stages - 1); i >= 0; i--) {
						if (i == 0) {
							values[i] = ((Number) input).doubleValue();
						}
						else
						{
							values[i] = values[i - 1];
						}
						if (getDisplayChannel() != null) {
							getDisplayChannel().publish(new DisplayEvent(this, i, values[i]));
						}
					}
				}
				// compact output is only the array output
				NativeArray list = (NativeArray) NSUtil.javaToJSArray(
						scriptScope.getParentScope(), values);
				setOutput(OUTPUT_PORT, currentTime, list);
			} else {
				for (int i = (stages - 1); i >= 0; i--) {
					// the first stage takes the input value
					if (i == 0) {
						values[i] = ((Number) input).doubleValue();
					} else {
						Double stageValue = 1.0;
						// the converter of this stage sees the value of the
						// previous stage
						context.setValue(values[i - 1]);

						// Stage i's converter comes from input port i + 1 and is evaluated with
						// the previous stage value in the context. Stage 1 reads port 2.
						Object stageFunction = i > 0 ? evalInput(time, i + 1, context)
								: stageValue;
						if (stageFunction instanceof NativeFunction) {
							Object value = ((NativeFunction) stageFunction)
									.call(Context
											.getCurrentContext(), scriptScope
											.getContainerScope(), scriptScope
											.getContainerScope(),
											new Object[] { values[i - 1] });
							if (!(value instanceof Number))
								value = values[i - 1];
							else
								value = ((Number) value).doubleValue();
							values[i] = value;
						} else {
							Double multiplier;
							if (stageFunction == null) {
								multiplier = 1.0;
							} else if (stageFunction instanceof Number) {
								multiplier = ((Number) stageFunction)
										.doubleValue();
							} else {
								multiplier = 1.0;
							}
							values[i] = (Double) values[i - 1] * multiplier;
						}
					}
					// normal output goes to its out ports always
					// Compact is false in this branch, so stage i always goes to port i + stages +
					// 1.
					int portNo = (compact ? OUTPUT_PORT : i + stages + 1);
					setOutput(portNo, currentTime, values[i]);
					// fire the new state onto the manager channel
					if (getDisplayChannel() != null) {
						getDisplayChannel().publish(new DisplayEvent(this, i, values[i]));
					}
				}
			}
			view.repaint();
		}
	}

	/**
	 * Takes over the stage values of another cascade
	 * @param time the current time
	 * @param item the Cascade to copy from, zeros are loaded when it is null
	 */
	public void loadFrom(final Double time, VisualDocument item) {
		final Cascade old = (Cascade) item;
		for (int i = 0; i < stages; i++) {
			// A null source loads zeros into every stage.
			values[i] = (old == null) ? 0.0 : old.values[i];
			// broadcast the value to the non-array case
			if (!isCompact()) {
				setOutput(i + stages + 1, currentTime, values[i]);
			}
			// fire the new state onto the manager channel
			if (getDisplayChannel() != null) {
				getDisplayChannel().publish(new DisplayEvent(this, i, values[i]));
			}
		}
		// compact mode only goes to the array output port
		if (isCompact() && scriptScope != null) {
			NativeArray list = (NativeArray) NSUtil.javaToJSArray(
					scriptScope.getParentScope(), values);
			setOutput(OUTPUT_PORT, currentTime, list);
		}
		// repaint the view
		view.repaint();
	}

	public Integer getCount() {
		return getIntProperty(COUNT_KEY);
	}

	public Boolean isCompact() {
		Boolean prop = getBooleanProperty(COMPACT_KEY);
		// A missing property falls back to the default mode.
		if (prop == null)
			return DEFAULT_COMPACT;
		return prop;
	}

	public void setCount(int count) {
		// when the property is set, update the UI
		if (getCount() == count)
			return;
		setProperty(COUNT_KEY, count);
		reconfigure();
	}

	public void setCompact(boolean b) {
		// when the property is set, update the UI
		if (isCompact().equals(b))
			return;
		setProperty(COMPACT_KEY, b);
		reconfigure();
	}

	@Override
	public void copyProperties(DocItem instance) {
		super.copyProperties(instance);
		// when the properties are copied, take over the stage count, the
		// mode and the stage values
		Cascade ref = (Cascade) instance;
		// The source's live fields are used, not its stored properties.
		setCount(ref.stages);
		setCompact(ref.compact);
		loadFrom(currentTime, ref);
	}

	public void showValue(int position, Object value, boolean empty) {
		Double dv;
		if (value == null)
			dv = null;

		else if (value instanceof Number)
			dv = ((Number) value).doubleValue();
		else
			dv = 0.0;
		if (view != null) {
			view.setFieldValue(position, dv);
		}
	}

	@Override
	public Object getValue(double t, int port) {
		// return a selected output value
		// if compact, return the whole array of stage values
		if (compact) {
			try {
				// a context is needed to build the js array
				Context.enter();
				NativeArray list = (NativeArray) NSUtil.javaToJSArray(scriptScope
						.getParentScope(), values);
				// A time of 0 or at or after the current time returns the live values. Earlier
				// times are answered from the superclass history.
				return (t == 0 || t >= currentTime) ? list : super.getValue(t,
						OUTPUT_PORT);
			} finally {
				Context.exit();
			}
		}
		// return the singular stage we were looking for
		return (t == 0 || t >= currentTime) ? values[port - 1 - stages]
				: super.getValue(t, port - stages);
	}

	public void showSettings(int index) {
		// stage count
		SpinnerNumberModel numberModel = new SpinnerNumberModel(stages, 2, 100,
				1);
		JSpinner spinner = new JSpinner(numberModel);
		spinner.setValue(stages);
		// output mode
		JRadioButton[] buttons = new JRadioButton[] { new JRadioButton("Normal"),
				new JRadioButton("Compact") };
		buttons[isCompact() ? 1 : 0].setSelected(true);
		ButtonGroup group = new ButtonGroup();
		// put panel together
		JLabel title = new JLabel("Count");
		// stack the parts vertically
		Box pane = Box.createVerticalBox();
		JPanel north = new JPanel();
		north.add(title);
		north.add(spinner);
		pane.add(north);
		JPanel bottom = new JPanel();
		for (JRadioButton button : buttons) {
			group.add(button);
			bottom.add(button);
		}
		pane.add(bottom);
		
		final int option = JOptionPane.showConfirmDialog(getDialogParent(), pane,
				"Set Stage Count", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE);
		// Cancel, or closing the dialog, leaves the count and the mode as they were.
		if (option != JOptionPane.OK_OPTION) {
			return;
		}
		// stop the running simulation before changing the stages
		getSimulation().stopSim();
		// set the stages as directed
		boolean changed = false;
		int oldStages = stages;
		// Both settings are applied first and their properties are written only when they differ.
		// This way a change to both reconfigures only once.
		stages = (Integer) spinner.getValue();
		if(oldStages != stages){
			changed = true;
			setProperty(COUNT_KEY, stages);
		}
		boolean oldCompact = compact;
		compact = buttons[1].isSelected();
		if(oldCompact != compact){
			changed = true;
			setProperty(COMPACT_KEY, compact);
		}
		// line count has changed
		if(changed)reconfigure();
	}

	public int getInputCount() {
		// Normal mode has Initial, In and one converter input for each stage after the first. For
		// example, 3 stages give 4 inputs. Compact always has 3.
		return compact ? COMPACT_INPUTS : stages + 1;
	}

	public int getOutputCount() {
		return compact ? COMPACT_OUTPUTS : stages;
	}

	public Double defaultValue(int index) {
		return 0.0;
	}

	public Dimension computeSize() {
		// The view is 90 wide plus 75 for each extra column. Height is 20 plus 21 per row, capped
		// at 15 rows (335 in all). For example, 20 stages use 2 columns and give 165 x 335.
		return new Dimension(90 + (columns - 1) * 75, 20
				+ Math.min(CELLS_PER_COLUMN * ROW_HEIGHT, stages * ROW_HEIGHT));
	}

	public Object getValueAt(int port) {
		return defaultValue(port);
	}

	public Color getColor() {
		return Color.orange;
	}

	public DocView createView(ViewContext ctx) {
		view = new Cascade$CascadeView(this, ctx);
		return view;
	}

	@Override
	public VisualDocument duplicate() {
		return copy();
	}

	public DocCopy copyDocument() {
		return copy();
	}

	public ViewComponent createComponent(ViewContext ctx) {
		return createView(ctx);
	}

	public DocItem copyItem() {
		return copy();
	}

	@Override
	public Object clone() {
		return copy();
	}
}
