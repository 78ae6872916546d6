/*
 * A simulation plug-in that evaluates a multilayer perceptron. Three input ports supply a
 * three-deep weights array (layer, node, then bias followed by input weights), per-layer betas and
 * the input vector. The single output is a nested script array holding the inputs and every
 * layer's outputs. Shape and options are kept as string properties, read in readParameters and
 * edited in the properties dialog. prepareRun builds the network from the weights port; evaluateAt
 * then re-reads weights and betas at each step, runs the forward pass, caches the result for
 * getOutput and repaints the view, whose panels read the package-visible fields directly.
 */
package plugins;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.geom.Path2D;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;

import nova.common.ValueContext;
import nova.common.component.CodeEditor;
import nova.script.Engine;
import nova.script.util.NSUtil;
import nova.visual.DocState;
import nova.visual.NVFrame;
import nova.visual.doc.DocElement;
import nova.visual.doc.DocItem;
import nova.visual.doc.ItemType;
import nova.visual.doc.util.Copyable;
import nova.visual.view.DocView;
import nova.visual.view.ItemView;
import nova.visual.view.ViewContext;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.Scriptable;

public class Perceptron extends DocItem {

	// values we will use to index input ports
	private static final int WEIGHTS_INDEX = 0;
	private static final int BETAS_INDEX = 1;
	private static final int INPUT_INDEX = 2;

	/**
	 * Event code handed to storeOutput, which ignores it.
	 */
	private static final int EVENT_STEP = 3;

	// keys for retrieving properties
	private static final String INPUT_DIM_KEY = "indim";
	private static final String LAYER_COUNT_KEY = "layercount";
	private static final String FUNCTION_KEY = "function";
	private static final String LAYER_DIMS_KEY = "layerdims";
	private static final String HIDDEN_TANH_KEY = "hiddentanh";
	private static final String OUTPUT_TANH_KEY = "outputtanh";
	private static final String VIZ_ON_KEY = "vizon";

	// default property values and view dimensions
	private static final Integer DEFAULT_INPUT_DIM = 3;
	private static final Integer DEFAULT_LAYER_COUNT = 1;
	private static final Integer DEFAULT_WIDTH = 30;
	private static final Integer DEFAULT_HEIGHT = 30;
	/**
	 * Width of one layer column in pixels, shared with the view panels.
	 */
	static final Integer NODE_SPACING_X = 100;
	/**
	 * Default node-cell height; prepareRun adds 12 pixels per extra line of weights.
	 */
	private static final Integer LAYER_SPACING = 80;
	static final Integer PADDING = 10;
	/**
	 * One layer of three nodes.
	 */
	private static final String DEFAULT_LAYER_DIMS = "3";
	/**
	 * Empty function text selects the built-in tanh.
	 */
	private static final String DEFAULT_FUNCTION = "";
	private static final Boolean DEFAULT_HIDDEN_TANH = false;
	private static final Boolean DEFAULT_OUTPUT_TANH = false;
	private static final Boolean DEFAULT_VIZ_ON = true;

	static final Font TITLE_FONT = new Font("Arial", Font.BOLD, 11);
	static final Font LABEL_FONT = new Font("Arial", Font.PLAIN, 9);

	// icons for the activation function and its response (step or ramp)
	static Path2D ACT_FUN_ICON = new Path2D.Float();
	static Path2D STEP_ICON = new Path2D.Float();
	static Path2D RAMP_ICON = new Path2D.Float();

	static {
		// Each icon is a 10 by 10 outline drawn at an offset inside the neuron box.
		ACT_FUN_ICON.moveTo(10.0, 0.0);
		ACT_FUN_ICON.lineTo(0.0, 0.0);
		ACT_FUN_ICON.lineTo(7.0, 5.0);
		ACT_FUN_ICON.lineTo(0.0, 10.0);
		ACT_FUN_ICON.lineTo(10.0, 10.0);
		// Step: low on the left, a vertical jump at x 5, then high.
		STEP_ICON.moveTo(0.0, 10.0);
		STEP_ICON.lineTo(5.0, 10.0);
		STEP_ICON.lineTo(5.0, 0.0);
		STEP_ICON.lineTo(10.0, 0.0);
		// Ramp: low, a slope from x 3 to 7, then high.
		RAMP_ICON.moveTo(0.0, 10.0);
		RAMP_ICON.lineTo(3.0, 10.0);
		RAMP_ICON.lineTo(7.0, 0.0);
		RAMP_ICON.lineTo(10.0, 0.0);
	}

	public static String info = "Perceptron";
	public static String icon = "nn.gif";

	/**
	 * The labels are fixed; the counts passed in do not change them.
	 */
	public static String[] LABELS(Integer w, Integer h) {
		return new String[] {"w", "beta", "Rin", "Rout"};
	}

	private static final int[] PARAM_TYPES = 
		{2};

	Integer inputDim, layerCount;
	/**
	 * Size of each layer; after the dialog it can hold more entries than layerCount, and only the
	 * first layerCount are used.
	 */
	Integer[] layerDims;
	/**
	 * Largest of the first layerCount layer sizes; it sets the view's row count and height.
	 */
	Integer maxDim;

	// node visualization params
	Integer nodeHeight = LAYER_SPACING;
	/**
	 * Most weights held by any node in the current weights input, bias included.
	 */
	private Integer maxNodeWeights;
	
	/**
	 * true makes those layers use the activation function with their beta; false makes them use
	 * the sign step.
	 */
	Boolean hiddenTanh, outputTanh;
	Boolean vizOn;

	/**
	 * Script source for a custom activation; empty means tanh.
	 */
	private String activationFunction = DEFAULT_FUNCTION;
	/**
	 * Activation chosen in prepareRun and passed into the network.
	 */
	private Perceptron$ActivationFun activation = null;
	
	// view through which we draw this perceptron
	private Perceptron$PerceptronView view;

	// maintains current node topology
	Perceptron$NNet net = null;

	/**
	 * Latest input vector, null until the first evaluation; the panels draw nothing while it is
	 * null.
	 */
	Double[] inputValues;

	/**
	 * Row 0 holds the inputs and each further row one layer's outputs.
	 */
	Double[][] layerValues = new Double[0][];

	// cache for last value sent to Output port
	Object lastValue = null;

	// default activation function: tanh(beta*input)
	private Perceptron$ActivationFun defaultActivation = new Perceptron$2(this);

	// color coding for weights and activations
	static final Color SIGN_COLORS[] = {Color.red, Color.blue};
	

	//
	// constructors and initialization
	//

	public Perceptron(String name, Integer id, NVFrame frame) {
		super(name, id, frame);
		setDefaults();
		initialize();
	}

	public Perceptron(String name, Integer id, DocState state, NVFrame frame) {
		super(name, id, state, frame);
		setDefaults();
		// setDefaults runs first, so every property key has a value before restore(state).
		restore(state);

	}

	public void setDefaults() {
		itemType = ItemType.PLUGIN;
		setProperties(new String[] {
			INPUT_DIM_KEY, Integer.toString(DEFAULT_INPUT_DIM),
			LAYER_COUNT_KEY, Integer.toString(DEFAULT_LAYER_COUNT),
			LAYER_DIMS_KEY, DEFAULT_LAYER_DIMS,
			HIDDEN_TANH_KEY, Boolean.toString(DEFAULT_HIDDEN_TANH),
			OUTPUT_TANH_KEY, Boolean.toString(DEFAULT_OUTPUT_TANH),
			VIZ_ON_KEY, Boolean.toString(DEFAULT_VIZ_ON),
			FUNCTION_KEY, DEFAULT_FUNCTION
		});
		// layerDims is still null at construction, so this only sets maxDim to 0.
		updateMaxDim();
		setMenuItems(new String[] {"Properties..."});
	}

	public void readParameters() {
		setLabels(LABELS(getInputCount(), getOutputCount()));

		inputDim = getIntProperty(INPUT_DIM_KEY);
		layerCount = getIntProperty(LAYER_COUNT_KEY);
		hiddenTanh = getBoolProperty(HIDDEN_TANH_KEY, 
			DEFAULT_HIDDEN_TANH);
		outputTanh = getBoolProperty(OUTPUT_TANH_KEY, 
			DEFAULT_OUTPUT_TANH);
		vizOn = getBoolProperty(VIZ_ON_KEY, DEFAULT_VIZ_ON);

		// split layer dimension string using tokenizer
		String value = getProperty(LAYER_DIMS_KEY);
		// Sizes are comma-separated: with layercount 3, "4,x" gives [4, 0, 0]. A missing or
		// unparsable entry, including one with spaces, becomes 0, and extra entries are ignored.
		StringTokenizer parser = new StringTokenizer(value, ",");
		layerDims = new Integer[layerCount];
		for (int i = 0; i < layerCount; i++) {
			if (parser.hasMoreElements()) {
				String token = parser.nextToken();
				try {
					Integer dim = Integer.parseInt(token);
					layerDims[i] = dim;
				}
				catch (NumberFormatException e) {
					layerDims[i] = 0;
				}
			}
			else {
				layerDims[i] = 0;
			}
		}

		activationFunction = getStringProperty(FUNCTION_KEY, DEFAULT_FUNCTION);

		updateMaxDim();

		// Only switching visualization off is handled here; prepareRun rebuilds the view on every
		// run that has weights.
		if (!vizOn && view != null) {
			// erase drawing
			view.rebuild();
		}
	}

	public Perceptron copyPerceptron() {
		Perceptron perc = (Perceptron)super.duplicate();

		// The arrays are copied so the duplicate has its own; the network copy still shares its
		// neuron objects.
		if (layerDims != null) 
			perc.layerDims = Arrays.copyOf(layerDims, layerDims.length);

		if (net != null) 
			perc.net = net.copyNet();
		
		if (inputValues != null)
			perc.inputValues = Arrays.copyOf(inputValues, inputValues.length);
		
		if (layerValues != null) {
			perc.layerValues = new Double[layerValues.length][];
			for (int i = 0; i < layerValues.length; i++)
				perc.layerValues[i] = 
					Arrays.copyOf(layerValues[i], layerValues[i].length);
		}
		
		return perc;
	}

	public void showPropertiesDialog(int index) {
		// create spinners with appropriate number models
		SpinnerNumberModel in_dimModel =
			new SpinnerNumberModel(inputDim.intValue(), 
					1, 100, 1);
		SpinnerNumberModel layer_countModel =
			new SpinnerNumberModel(layerCount.intValue(), 
					1, 100, 1);
		// Layer numbers run from 1 to the current count, and the size spinner starts at layer 1's
		// size.
		SpinnerNumberModel layer_idModel =
			new SpinnerNumberModel(1, 1, layerCount.intValue(), 1);
		SpinnerNumberModel spinners_layer_dimModel =
			new SpinnerNumberModel(layerDims[0].intValue(), 
					1, 100, 1);

		JSpinner in_dimNum = new JSpinner(in_dimModel);
		JSpinner layer_countNum = new JSpinner(layer_countModel);
		JSpinner layer_idNum = new JSpinner(layer_idModel);
		JSpinner spinners_layer_dimNum = 
			new JSpinner(spinners_layer_dimModel);

		// Working copy of the layer sizes; the change listener edits it, and it becomes layerDims
		// on OK.
		Vector layer_dims = new Vector();

		JRadioButton hiddenSigmoidRadio = new JRadioButton("Hidden Layers: Act.Fun.");
		JRadioButton hiddenSignRadio = new JRadioButton("Hidden Layers: binary");
		JRadioButton outputSigmoidRadio = new JRadioButton("Output Layer: Act.Fun.");
		JRadioButton outputSignRadio = new JRadioButton("Output Layer: binary");

		ButtonGroup hiddenGroup = new ButtonGroup();
		ButtonGroup outputGroup = new ButtonGroup();

		hiddenGroup.add(hiddenSigmoidRadio);
		hiddenGroup.add(hiddenSignRadio);
		outputGroup.add(outputSigmoidRadio);
		outputGroup.add(outputSignRadio);

		if (hiddenTanh) hiddenSigmoidRadio.setSelected(true);
		else hiddenSignRadio.setSelected(true);

		if (outputTanh) outputSigmoidRadio.setSelected(true);
		else outputSignRadio.setSelected(true);

		JCheckBox vizOnBox = new JCheckBox("Visualiztion On");
		vizOnBox.setSelected(vizOn);

		// Seeded with the current sizes, so layers that are not edited keep their sizes.
		layer_dims.addAll(Arrays.asList(layerDims));

		// get a text component for entering a custom activation function
		CodeEditor editor =
			new CodeEditor();
		JTextArea functionText = editor.textArea;
		JPanel functionScroller = editor.panel;
		functionScroller.setPreferredSize(new Dimension(10, 100));

		functionText.setText(activationFunction == null 
			? DEFAULT_FUNCTION : activationFunction);
 
		// construct dialog content panel
		Box propBox = Box.createVerticalBox();

		JPanel initPane = new JPanel();
		initPane.setLayout(new GridLayout(0, 2, 0, 0));
		initPane.add(new JLabel("Input Dimension"));
		initPane.add(in_dimNum);
		initPane.add(new JLabel("Number of Layers"));
		initPane.add(layer_countNum);

		JPanel layerDimsPane = new JPanel();
		layerDimsPane.setLayout(new GridLayout(0, 2, 0, 0));
		layerDimsPane.add(new JLabel("Layer No."));
		layerDimsPane.add(new JLabel("Dimension"));
		layerDimsPane.add(layer_idNum);
		layerDimsPane.add(spinners_layer_dimNum);

		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new GridLayout(0, 2, 0, 0));
		buttonPane.add(hiddenSignRadio);
		buttonPane.add(hiddenSigmoidRadio);
		buttonPane.add(outputSignRadio);
		buttonPane.add(outputSigmoidRadio);
		buttonPane.add(vizOnBox);

		JPanel funPane = new JPanel();
		funPane.setLayout(new BorderLayout());
		funPane.add(functionScroller, BorderLayout.CENTER);
		funPane.add(new JLabel("Activation Function (leave empty for tanh)"),
			BorderLayout.NORTH);

		propBox.add(initPane);
		propBox.add(layerDimsPane);
		propBox.add(Box.createVerticalStrut(5));
		propBox.add(funPane);
		propBox.add(Box.createVerticalStrut(5));
		propBox.add(buttonPane);

		// One listener serves all three spinners and tells them apart by event source.
		Perceptron$1 cl = new Perceptron$1(this, layer_countNum, layer_dims,
				layer_idModel, layer_idNum, spinners_layer_dimNum, spinners_layer_dimModel);
		layer_countNum.addChangeListener(cl);
		layer_idNum.addChangeListener(cl);
		spinners_layer_dimNum.addChangeListener(cl);

		int result = 
			JOptionPane.showConfirmDialog(getDialogParent(), propBox, 
				"Set Network Properties", 
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
			// Cancel or closing the dialog leaves every setting unchanged.
			if (JOptionPane.OK_OPTION != result)
				return;

			// The simulation is stopped before the shape changes under it.
			getSimulation().stopSim();

			// commit the new parameters
			inputDim = (Integer)in_dimNum.getValue();
			layerCount = (Integer)layer_countNum.getValue();
			Integer[] dim_array = new Integer[0];
			// If the count was lowered, the vector can hold more sizes than the count; they are
			// stored too and skipped wherever only the first layerCount are read.
			layerDims = (Integer[])layer_dims.toArray(dim_array);
			hiddenTanh = hiddenSigmoidRadio.isSelected();
			outputTanh = outputSigmoidRadio.isSelected();
			boolean oldVizOn = vizOn;
			vizOn = vizOnBox.isSelected();
			activationFunction = functionText.getText();

			// Written back as strings, so later readParameters calls see the new values.
			setProperties(new String[] {
				INPUT_DIM_KEY, Integer.toString(inputDim),
				LAYER_COUNT_KEY, Integer.toString(layerCount),
				LAYER_DIMS_KEY, formatDims(layerDims),
				HIDDEN_TANH_KEY, Boolean.toString(hiddenTanh),
				OUTPUT_TANH_KEY, Boolean.toString(outputTanh),
				VIZ_ON_KEY, Boolean.toString(vizOn),
				FUNCTION_KEY, activationFunction
			}
	);
		// explicitly update dimension of view so 
		// that the new graphic is shown right away
		updateMaxDim();
		
		// The view is rebuilt here only when visualization is toggled; other changes reach it at
		// the next rebuild.
		if (oldVizOn != vizOn.booleanValue())
			view.rebuild();
		
		// invalidate any old input/output values
		setModified(true);
	}

	/**
	 * Inverse of the parsing in readParameters: [3, 5, 2] becomes "3,5,2", and an empty array
	 * becomes "".
	 */
	public String formatDims(Integer[] dims) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < dims.length; i++) {
			sb.append(Integer.toString(dims[i]));
			if (i < dims.length-1) sb.append(",");
		}
		return sb.toString();
	}

	//
	//  methods defining the generic module interface
	//

	public int getInputCount() { return 3; }
	public int getOutputCount() { return 1; }

	public String getTypeName() { return "Perceptron"; }
	public int[] getParamTypes() { return PARAM_TYPES; }

	public Dimension computeSize() { 
		if (!vizOn)
			return new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT);
		// One column per layer plus one for the wires, so 2 layers give 100 × 3 + 44 = 344 pixels.
		// Height is 80 per row of the largest layer, so 3 rows give 284; visualization off gives
		// 30 by 30.
		int w = (layerCount==0
		? DEFAULT_WIDTH : NODE_SPACING_X*(layerCount+1)+4*PADDING+4);
		int h = (maxDim==0?DEFAULT_HEIGHT
				: LAYER_SPACING*maxDim+4*PADDING+4);
				return new Dimension(w, h);
	}

	public Color getBackgroundColor() {
		return Color.green.brighter();
	}

	private void updateMaxDim() {
		maxDim = 0;
		if (layerDims == null) return;
		// Bounded by layerCount because the array can be longer.
		for (int i = 0; i < layerDims.length && i < layerCount; i++) {
			if (layerDims[i] > maxDim) {
				maxDim = layerDims[i];
			}
		}
	}

	public DocView createView(ViewContext vc) {
		view = new Perceptron$PerceptronView(this, vc);
		return view;
	}

	public Object getValue(int output) {
		// Port 0 resets the activations to zeros and returns them; any other port gives 0.0.
		return output == 0 ? 
				initActivations() : Double.valueOf(0.0);
	}

	@Override
	public void reset() {
		super.reset();
	}

	@Override
	public void prepareRun() {
		// reset activation values to zero
		initActivations();

		// read weight and beta values from input ports
		Double weights[][][] = 
			readWeights();
		// With nothing on the weights port no network is built; if none exists yet, evaluateAt
		// skips every step.
		if (weights == null) return;

		Number[] betas = readBetas();

		// tanh is used unless function text was entered.
		activation = defaultActivation;
		
		if (activationFunction.length() > 0) {
			try {
				// The text is evaluated as script, and makeActivation turns its value into an
				// activation.
				Object actFun =
					Engine.evalGlobal(activationFunction);
				activation = 
					makeActivation(actFun);
			}
			catch (Exception e) {
				throw new RuntimeException("Something is wrong with the Activation Function you specified; using tanh instead");
			}
		}
		
		// create new network
		net = 
			new Perceptron$NNet(this, layerCount, layerDims, weights, betas, 
			hiddenTanh, outputTanh, activation);

		// determine maximum number of weights per node
		maxNodeWeights = 0;
		// Ragged arrays are allowed, so every node's weight count is checked.
		for (int i = 0; i < weights.length; i++) {
			for (int j = 0; j < weights[i].length; j++) {
				if (weights[i][j].length > maxNodeWeights)
					maxNodeWeights = weights[i][j].length;
			}
		}
		// rebuild the view contents
		// add the number of additional rows that will
		// be needed if there are more than 6 weights
		int mw = Math.max((maxNodeWeights-6), 0);
		// Weights beyond the first 6 need one more 12-pixel line per 3: 10 weights give mw 4 and n
		// 2, so the node height is 80 + 24 = 104.
		int n = (mw)/3;
		if (mw%3 > 0) n++;
		nodeHeight = LAYER_SPACING+n*12;
		// view must already exist here; createView sets it.
		view.rebuild();
	}

	//
	// model evaluation, methods called to get the job done
	//

	public void refreshOutput() {
		reset();
		// reset first, then the existing layer values go back into the output cache.
		storeOutput(EVENT_STEP, currentTime, toJsArray(layerValues));
	}

	public void evaluateAt(double t) {
		// recall we should only go as far as 
		// the top of the active simulation window, and that with
		// no weights ever connected there is no net to evaluate
		if (t >= getTimeWindow().getTop() || net == null) return;

		// The input port carries a script array, which is converted to Double[] below.
		NativeArray jso = 
			(NativeArray)getInputValue(t, INPUT_INDEX);

		if (jso == null) {
			// no inputs, so initialize to zeros
			inputValues = new Double[inputDim];
			// An unconnected input reads as zeros of length inputDim.
			for (int i = 0; i < inputDim; i++)
				inputValues[i] = 0.0;
		}
		else {
			// cast array to try to get doubles

			inputValues =
				(Double[])jso.toArray(new Double[0]);
		}
		
		// Weights and betas are re-read at every step so upstream changes take effect; their shape
		// still has to match the network built in prepareRun.
		Double[][][] weights = readWeights();
		Number[] betas = readBetas();
		net.updateWeights(weights, betas);
		
		try {
			// Index errors from mismatched input, weight or layer lengths surface as the message
			// below.
			layerValues = net.forward(inputValues);
			storeOutput(EVENT_STEP, t, toJsArray(layerValues));
			if (vizOn) view.repaint();
		}
		catch (ArrayIndexOutOfBoundsException e) {
			throw new RuntimeException(getName()+": Length mismatch between input and weight vectors");
		}
	}

	//
	// helper functions
	//

	private Double[][] initActivations() {
		// Shape is inputDim, then each layer size: inputDim 3 and sizes [2, 1] give
		// [[0,0,0],[0,0],[0]].
		layerValues = new Double[layerCount+1][];

		// alloc space and initialize vector of activations
		layerValues[0] = new Double[inputDim];
		for (int i = 0; i < inputDim; i++)
			layerValues[0][i] = 0.0;

		for (int i = 0; i < layerCount; i++) {
			layerValues[i+1] = new Double[layerDims[i]];
			for (int j = 0; j < layerDims[i]; j++) {
				layerValues[i+1][j] = 0.0;
			}
		}

		// The zeros are also cached as the current output.
		storeOutput(EVENT_STEP, currentTime, toJsArray(layerValues));
		return layerValues;
	}


	/**
	 * Builds a nested script array in this item's scope, one inner array per row, inside an
	 * entered Rhino context that is exited before returning.
	 */
	private Scriptable toJsArray(Double[][] values) {
		Object[] objarr = new Object[values.length];
		Context context = Context.enter();
		for (int i = 0; i < values.length; i++) {
			Object[] darr = 
				Arrays.copyOf(values[i], values[i].length, Object[].class);
			objarr[i] = context.newArray(scope, darr);
		}
		Scriptable arr = context.newArray(scope, objarr);
		Context.exit();
		return arr;
	}

	@Override
	public void storeOutput(int event, double time, 
			Object value) {
		// Event and time are ignored: only the latest value is kept, and getOutput returns it for
		// every time and port.
		lastValue = value;
	}

	@Override
	public Object getOutput(double time, int port, ValueContext inputs) {
		return lastValue;
	}

	//
	// methods to read data from script objects
	//

	private Number[] readBetas() {
		// Stays null when the betas port has no value, which gives every layer the sign step.
		Number[] betas = null;
		try {
			Object jso = getInputValue(currentTime, BETAS_INDEX);
			if (jso != null) {
				// An element that is not a Number makes this conversion throw ArrayStoreException,
				// which is reported below.
				betas = (Number[])
						((NativeArray)jso).toArray(new Number[0]);
			}
			return betas;
		}
		catch (ArrayStoreException e) {
			throw new RuntimeException
			("Something is wrong with the betas input to the Perceptron plug-in\nPlease check this input");
		}
	}

	private Double[][][] readWeights() {
		// input is expected to be a three-deep array,
		// with weights for each node at the inner level
		// of the array
		try {
			NativeArray jso =
				(NativeArray)getInputValue(currentTime, WEIGHTS_INDEX);
			if (jso == null) return null;

			// cast the 3D array to Java
			// but be flexible and do this
			// in a manner that does not 
			// require rectangular arrays
			Object[][][] jarr = NSUtil.jsToJavaArray3(jso);
			Double[][][] res = new Double[jarr.length][][];
			for (int i = 0; i < jarr.length; i++) {
				res[i] = new Double[jarr[i].length][];
				for (int j = 0; j < jarr[i].length; j++) {
					// Any element that is not a Double makes this copy throw ArrayStoreException.
					res[i][j] =
					Arrays.copyOf(jarr[i][j], 
						jarr[i][j].length, Double[].class);
				}
			}

			return res;
		}
		catch (ArrayStoreException e) {
			throw new RuntimeException
			("Something is wrong with the weights input to the Perceptron plug-in\nPlease check this input");
		}
	}

	// wraps a script function (or the source of one) as an activation function
	private Perceptron$ActivationFun makeActivation(Object actFun) {
		// A function becomes a script-backed activation.
		if (actFun instanceof NativeFunction) {
			NativeFunction function = (NativeFunction) actFun;
			return new Perceptron$3(this, function);
		}
		// A string is evaluated again, and its result goes through the same checks.
		if (actFun instanceof String) {
			try {
				return makeActivation(Engine.evalGlobal((String) actFun));
			}
			catch (Exception e) {
				throw new RuntimeException("Something is wrong with the Activation Function you specified; using tanh instead");
			}
		}
		// Any other value falls back to tanh.
		return defaultActivation;
	}

	@Override
	public DocItem duplicate() {
		// Every copy entry point routes to copyPerceptron, so each duplicate gets its own arrays.
		return copyPerceptron();
	}

	public Copyable copy() {
		return copyPerceptron();
	}

	public ItemView makeView(ViewContext vc) {
		// createView also stores the view that the rebuild and repaint calls use.
		return createView(vc);
	}

	public DocElement copyElement() {
		return copyPerceptron();
	}

	@Override
	public Object clone() {
		return copyPerceptron();
	}
}
