/*
 * Displays a network's nodes as a colored grid with the agents on them, and offers node values,
 * agent values and sizes, and agent spotters on its output ports. The node count and node objects
 * come from the sources connected to NODE_COLOR_IN; rebuildGrid sizes the grid from that count and
 * the column setting, rebuilds the view, then loads each node's value and size and resets the
 * agent records from A_DATA_IN queries. While running, handleEvent and applySpotters push node
 * values, node sizes and agent moves into the view. Settings live in item properties:
 * loadProperties reads them, the Properties dialog writes them back, and the avalue and nvalue
 * strings keep agents and node values while isConstant is true so refreshSpotsAndCells can restore
 * them.
 */
package plugins;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Polygon;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import nova.Nova;
import nova.common.CellMessage;
import nova.common.Change;
import nova.common.QueryKey;
import nova.common.SourceIndex;
import nova.common.ValueContext;
import nova.script.host.nvlink.AgentDataProvider;
import nova.script.util.AgentSpotter;
import nova.script.util.ViewUpdater;
import nova.visual.DocState;
import nova.visual.NVFrame;
import nova.visual.doc.AgentItem;
import nova.visual.doc.DataItem;
import nova.visual.doc.DocItem;
import nova.visual.doc.NodeAgentItem;
import nova.visual.doc.NodeAgentLinkItem;
import nova.visual.doc.NodeItem;
import nova.visual.doc.NodeLinkItem;
import nova.visual.doc.ViewerItem;
import nova.visual.util.ColorLegend;
import nova.visual.util.MouseEvents;
import nova.visual.view.DocView;
import nova.visual.view.ViewContext;
import nova.visual.view.display.DisplayEvent;

public class NetAgentViewer extends ViewerItem {
    public static final Color backgroundColor = Color.gray.brighter();
    /**
     * Inputs are ports 0 to 4 (LABEL_COUNT - 4) and outputs ports 5 to 8.
     */
    public static final int LABEL_COUNT = 9;
    // Port definitions
    // Input Ports
    public static final int AGENT_COLOR_IN = 0;         // agent sets   color
    public static final int NODE_COLOR_IN  = 1;         // set cell const color
    public static final int AGENT_SIZE_IN  = 2;         // agent sets    size
    public static final int NODE_SIZE_IN   = 3;         // set cell    size
    public static final int A_DATA_IN      = 4;         // find agent data at cell

    // Output Ports
    public static final int AGENT_COLOR_OUT   = 5;      // get agent color
    public static final int NODE_COLOR_OUT    = 6;      // get cell constant color
    public static final int AGENT_SIZE_OUT    = 7;      // get size of agent
    public static final int AGENT_DATA_OUT    = 8;

    /**
     * The four input ports refreshed from time 0 on restart.
     */
    private static final int[] allIndices = {AGENT_COLOR_IN, NODE_COLOR_IN,
                                            AGENT_SIZE_IN, NODE_SIZE_IN};
    public static final Integer FLAVOR = Integer.valueOf(2);
    private static Color defaultCellPalette[] =
            {Color.black, Color.red, Color.yellow, Color.green,
              Color.cyan, Color.blue, Color.magenta, Color.white};
    /**
     * refreshAgents colors rebuilt records from slots 1 to 7, while records from
     * findOrCreateRecord take slot agent % agentColors.length, which can be 0.
     */
    static Color agentPalette[] =
            {Color.green, Color.red, Color.black, Color.cyan,
             Color.magenta, Color.blue, Color.yellow, Color.white};
    private static final String  ROWS_KEY         =         "rows";
    private static final String  COLS_KEY         =         "cols";
    private static final String  CONSTANT_KEY     =       "constant";
    private static final String  NVALUE_KEY       =         "nvalue";
    private static final String  COLWIDTH_KEY     =       "colwidth";
    private static final String  ROWHEIGHT_KEY    =      "rowheight";
    private static final String  CELL_COLORS_KEY  =    "cell_colors";
    private static final String  CELL_COLOR_LOW_KEY   =    "cell_color_low";
    private static final String  CELL_COLOR_HIGH_KEY  = "cell_color_high";
    private static final String  NUMBER_CELL_COLORS_KEY = "number_cell_colors";
    private static final String  START_KEY        =  "start";
    private static final String  NODESIZE_LO_KEY  = "nodesizelo";
    private static final String  NODESIZE_HI_KEY  = "nodesizehi";
    private static final String  NODESIZING_KEY   = "nodesizing";
    private static final String  AGENTSIZE_LO_KEY = "agentsizelo";
    private static final String  AGENTSIZE_HI_KEY = "agentsizehi";
    private static final String  AGENTSIZING_KEY  = "agentsizing";
    private static final String  AVALUE_KEY       =     "avalue";
    private static final String  AGENT_COLOR_ASSIGNED_KEY =   "agent_color_assigned";
    private static final String  AGENT_COLORS_KEY         =    "agent_colors";
    private static final String  AGENT_VALS_KEY           =    "agent_vals";
    private static final String  NUMBER_AGENT_COLORS_KEY  = "number_agent_colors";
    private static final String  POPULATION_MODE_KEY      = "population_mode";
    private static final String  NODE_SOURCE_KEY    = "nodesource";
    private static final String  AGENT_SOURCE_KEY   = "agentsource";
    private static final String  SOURCE_KEY         =      "source";
    private static final String  NODE_TARGET_KEY    = "nodetarget";
    private static final String  AGENT_TARGET_KEY   = "agenttarget";
    private static final String  TARGET_KEY         =      "target";
    private static final boolean DEFAULT_CONSTANT         =  false;
    private static final boolean DEFAULT_AGENT_SIZING     =  false;
    private static final int	 DEFAULT_ROWS 			  =      4;
    private static final int 	 DEFAULT_COLS 			  =      3;
    private static final int     DEFAULT_CELL_COLORS      =     8;
    private static final int     DEFAULT_AGENT_COLORS     =     8;
    private static final int     DEFAULT_NODE_SIZE_LO     =     0;
    private static final int     DEFAULT_AGENT_SIZE_LO    =     0;
    private static final int     DEFAULT_NODE_SIZE_HI     =   100;
    private static final int     DEFAULT_SPOT_MARGIN      =     5;
    private static final int     DEFAULT_MARKER_SIZE      =    10;
    private static final int	 DEFAULT_COL_WIDTH 		  =   	60; // pixels
    private static final int	 DEFAULT_ROW_HEIGHT		  =   	60; // pixels
    private static final int	 DEFAULT_MIN_VALUE 		  =      0;
    private static final int	 DEFAULT_MAX_VALUE 		  =    100;
           /**
            * Filled by the first NodePanel constructed and used to center the agent count label.
            */
           static FontMetrics fontMetrics               =  null;
    /**
     * Node ports refreshed by applySpotters after agent changes.
     */
    public static final int[] updateIndices =
            { NODE_COLOR_IN, NODE_SIZE_IN };

    private static	final boolean		DEFAULT_POPULATION_MODE	        = false;
    private static	final boolean 		DEFAULT_NODE_SIZING		        = false;
    private static final String          EMPTY_TEXT			            =    "";
           static final Font       labelFont             =
            new Font("Arial", Font.BOLD, 11);
    /**
     * Eight default agent values, paired index by index with the eight default agent colors in
     * mapAgentColors.
     */
    private static final Double DEFAULT_NODE_VALUES[] =new Double[]{0.,1.,2.,3.,4.,5.,6.,7.};
    public    double      startValue              = 0;
    private      String                cellColorsText       = EMPTY_TEXT;

    /**
     * Paired with agentColors by index; an agent record reads its value from here by value index,
     * so value indexes must stay below this length.
     */
    Double         agentValues[] = DEFAULT_NODE_VALUES.clone();
    Color          agentColors[] = agentPalette.clone();
    Color           cellColors[] = defaultCellPalette.clone();
    private int           agentSizeLo = DEFAULT_AGENT_SIZE_LO;
           /**
            * The agent count that NodePanel.sizeFor maps to a 30-pixel population disk; more
            * agents give a larger one.
            */
           int           agentSizeHi = 100;
    private int                spotCount               = 0;
    private             double       cellColorLow;
    private             double       cellColorHigh;
    private              int   numCellColors        = DEFAULT_CELL_COLORS;
    private              int  numAgentColors        = DEFAULT_AGENT_COLORS;
    private          boolean                nodeSizing              = false;
    boolean       populationMode          =  false;
    /**
     * Value to color from mapAgentColors; sortedValues holds the same keys ascending for the
     * nearest-lower lookup in NodePanel.
     */
    protected      Hashtable   colorMap    = new Hashtable();
    Double                   sortedValues[];
    private           ColorLegend        agentLegend;
    	  		ColorLegend          cellLegend;
    int           rows                    = DEFAULT_ROWS;
    int           cols                    = DEFAULT_COLS;
    /**
     * Grid shape and cell size before an edit, compared afterward to decide whether values and
     * view must be reset.
     */
    private              int                  prevRows                = DEFAULT_ROWS;
    private              int               prevCols                = DEFAULT_COLS;
    int           colWidth                = DEFAULT_COL_WIDTH;
    int           rowHeight               = DEFAULT_ROW_HEIGHT;
    private              int               prevColWidth;
    private              int               prevRowHeight;
    int           nodeCount               = 0;
    int           nodeSizeLo              = DEFAULT_NODE_SIZE_LO;
    private              int           nodeSizeHi              = DEFAULT_NODE_SIZE_HI;
    /**
     * Recomputed whenever either end is read or edited; NodePanel.ratioFor divides by it.
     */
    int           nodeSizeRange           = nodeSizeHi - nodeSizeLo;
    private              String                 nValueText              = EMPTY_TEXT;
    /**
     * Stored agents as groups of four tokens and node values as index/value pairs, written by
     * buildValueString and read back by refreshSpotsAndCells.
     */
    String              aValueText              = EMPTY_TEXT;
    private              String                agentValsText           = EMPTY_TEXT;
    private              String                agentColorsText         = EMPTY_TEXT;
    private             NetAgentViewer$NetAgentView           view;
    Vector nodes;

    /**
     * Each kind of lookup keeps its own context, so setting one key does not change the key
     * another lookup holds.
     */
    private          ValueContext           nodeSpot                = ValueContext.create();
    boolean                agentColorAssigned      = false;
    private          boolean                agentSizing             = false;
    /**
     * Spotters keyed by agent id, returned sorted on AGENT_DATA_OUT.
     */
    Hashtable           spotters                = new Hashtable();
    int           markerWidth             = DEFAULT_MARKER_SIZE;
    int           	     markerHeight           = DEFAULT_MARKER_SIZE;
    private          ValueContext           tempSpot                = ValueContext.create();
    /**
     * Triangle pointing along +x with its tip at (markerWidth, markerHeight/2); drawPath rotates
     * it into place. It copies the sizes, so it must be rebuilt when they change.
     */
    Polygon             arrowHead = new Polygon(new int[]{0,markerWidth,0},
            new int[]{0,markerHeight/2,markerHeight},3);
    public static    String                 icon                    = "netpixelgrid.gif";
    public static    String                 info                    = "NetAgentViewer";



    /**
     * Nine labels in port order, 0 to 8.
     */
    public static String[] LABELS(final Integer iCount, final Integer oCount)
    { return new String[] {
            "AgentColorIn", "NodeColorIn", "AgentSize",
            "NodeSize",  "AData", "AgentColorOut",
            "NodeColorOut", "AgentSizeOut", "AgentDataOut"
    };  }

   /**
    * A new item starts from default properties, then initNew, then a rebuild from its connected
    * sources.
    */
   public NetAgentViewer(String name, Integer id, NVFrame frame) {
       super(name,id,frame);
       initProperties();
       initNew();
       rebuild();
   }

   /**
    * Restoring reads saved state over the default properties before the rebuild.
    */
   public NetAgentViewer(String name, Integer id, DocState state, NVFrame frame) {
      super(name,id,state,frame);

      initProperties();
      restoreState( state);
      rebuild();
    }

   private void initProperties()
   {
      // Every key gets a default here, so the reads in loadProperties find a value.
      setProperties(new String[]{ROWS_KEY,Integer.toString(rows), COLS_KEY,
                          Integer.toString(cols),CONSTANT_KEY,
                          Boolean.toString(DEFAULT_CONSTANT),
              NVALUE_KEY,nValueText,
              AVALUE_KEY,aValueText,
              AGENT_COLOR_ASSIGNED_KEY, Boolean.toString(agentColorAssigned),
              AGENT_VALS_KEY, MouseEvents.encode(agentValues),
              AGENT_COLORS_KEY,MouseEvents.encode(agentColors),
              AGENTSIZING_KEY, Boolean.toString(agentSizing),
              AGENTSIZE_LO_KEY, Integer.toString(agentSizeLo),
              AGENTSIZE_HI_KEY, Integer.toString(agentSizeHi),
              CELL_COLOR_LOW_KEY, Double.toString(DEFAULT_MIN_VALUE),
              CELL_COLOR_HIGH_KEY, Double.toString(DEFAULT_MAX_VALUE),
              CELL_COLORS_KEY, MouseEvents.encode(cellColors),
              START_KEY, Double.toString(startValue),
              POPULATION_MODE_KEY, Boolean.toString(populationMode),
              NODESIZING_KEY,Boolean.toString(nodeSizing),
              NODESIZE_LO_KEY, Integer.toString(nodeSizeLo),
              NODESIZE_HI_KEY, Integer.toString(nodeSizeHi),
              NUMBER_CELL_COLORS_KEY, Integer.toString(DEFAULT_CELL_COLORS),
              NUMBER_AGENT_COLORS_KEY, Integer.toString(DEFAULT_AGENT_COLORS) });
      setActions(new String[] {"Properties..."});

   } // initProperties

   public void loadProperties()
   {
      setLabels( LABELS(getInputCount(), getOutputCount()));
     aValueText = getProperty(AVALUE_KEY);
      nValueText = getProperty(NVALUE_KEY);
      agentColorAssigned = getBooleanProperty(AGENT_COLOR_ASSIGNED_KEY);
      agentValsText = getProperty(AGENT_VALS_KEY);
      agentColorsText = getProperty(AGENT_COLORS_KEY);
      cellColorsText = getProperty(CELL_COLORS_KEY);
      // If either read fails both fall back to their defaults.
      try
      { rows = getIntProperty(ROWS_KEY);
        cols = getIntProperty(COLS_KEY);
      }
      catch(Exception e)
      { rows = DEFAULT_ROWS;
        cols = DEFAULT_COLS;
      }
      // Any failure in this block skips the reads after it; those fields keep their current
      // values.
      try
      { agentSizing  = readBoolean(AGENTSIZING_KEY, Boolean.valueOf(DEFAULT_AGENT_SIZING));
        agentSizeLo = readInt(AGENTSIZE_LO_KEY, Integer.valueOf(DEFAULT_AGENT_SIZE_LO));
        agentSizeHi = readInt(AGENTSIZE_HI_KEY, Integer.valueOf(DEFAULT_NODE_SIZE_HI));
          numCellColors =  getIntProperty(NUMBER_CELL_COLORS_KEY);
          numAgentColors = getIntProperty(NUMBER_AGENT_COLORS_KEY);
        cellColorLow  =  getDoubleProperty(CELL_COLOR_LOW_KEY);
        cellColorHigh = getDoubleProperty(CELL_COLOR_HIGH_KEY);
            startValue =  readDouble(START_KEY, Double.valueOf(0.));
         nodeSizing =  readBoolean(NODESIZING_KEY,Boolean.valueOf(DEFAULT_NODE_SIZING));
         populationMode = readBoolean(POPULATION_MODE_KEY,Boolean.valueOf(DEFAULT_POPULATION_MODE));
         nodeSizeLo  =  readInt(NODESIZE_LO_KEY, Integer.valueOf(DEFAULT_NODE_SIZE_LO));
         nodeSizeHi  =  readInt(NODESIZE_HI_KEY, Integer.valueOf(DEFAULT_NODE_SIZE_HI));
         // Derived from the two ends just read.
         nodeSizeRange = nodeSizeHi - nodeSizeLo;
     }
     catch( Exception e)
     { }
     // Saved before the new sizes are read.
     prevColWidth = colWidth;
     prevRowHeight = rowHeight;
     try
     { colWidth = getIntProperty(COLWIDTH_KEY);  }
     catch( Exception e)
     { colWidth = DEFAULT_COL_WIDTH; }
     try
     { rowHeight= getIntProperty(ROWHEIGHT_KEY); }
     catch( Exception e)
     { rowHeight = DEFAULT_ROW_HEIGHT; }
     // Cells under 40 pixels in either direction get 8-pixel markers, and the arrowhead is rebuilt
     // from them so the polygon matches.
     if(colWidth < 40 || rowHeight < 40)
     { markerWidth  = DEFAULT_MARKER_SIZE - 2;
           markerHeight = DEFAULT_MARKER_SIZE - 2;
           arrowHead = new Polygon(new int[]{0,markerWidth,0},
                    new int[]{0,markerHeight/2,markerHeight},3);
     }
     setPortKind( NODE_COLOR_OUT, 2);
     setPortKind( AGENT_COLOR_OUT, 2);
     // Stored strings are applied before the legends are built, so the agent legend gets the
     // parsed values and colors.
     refreshSpotsAndCells();
     agentLegend = new ColorLegend(agentColors,agentValues,
                     agentColorAssigned,numAgentColors);
     cellLegend = new ColorLegend(cellColors,cellColorLow,
              cellColorHigh,numCellColors);
     resizeGrid(rows,cols,true);
     // Every node starts at startValue, which also writes NODE_COLOR_OUT.
     for (int i = 0; i < nodeCount; i++)
          setCellValue(Double.valueOf(startValue),Integer.valueOf(i));
   } // loadProperties

   public int getInputCount() {
       return LABEL_COUNT - 4;
   }

   public int getOutputCount() {
       return 4;
   }

   @Override
   public Double defaultValue(int index) {
       return Double.valueOf(0);
   }

     @Override
     protected void setOutput(int index, double value, ValueContext context,
                 Object extra)
	 { 	if ( isConstant()) value = 0;
         super.setOutput(index,value,context,extra);
     }

    /**
     * AGENT_DATA_OUT returns all spotters sorted by their natural order. In interactive mode,
     * agent color and size come from the spotter whose key is the agent id in the context, when it
     * has one. Other outputs are read at time 0 in that mode.
     */
    @Override
    public Object getOutput(double t, int index, ValueContext context)
    {   resetIfAtBottom(t);
        // Builds a fresh sorted array on each call.
        if ( index == AGENT_DATA_OUT)
        { AgentSpotter[] result = (AgentSpotter[])spotters.values()
                        .toArray(new AgentSpotter[0]);
		  Arrays.sort(result);
          return result;
        }
        if ( isConstant()
          && (index == AGENT_COLOR_OUT || index == AGENT_SIZE_OUT) )
		{ int agentId =((Integer)context.getKey()).intValue();
         AgentSpotter s = (AgentSpotter)spotters.get( agentId);
         if ( s != null)
         switch ( index)
		 { case AGENT_COLOR_OUT: return s.value;
           case AGENT_SIZE_OUT:  return s.size;
           default: break;
         }
		} // if
        return super.getOutput( isConstant() ? 0. : t, index, context);
    } // getOutput

    /**
     * Fires when the requested time is back at the engine's start after running past it: the grid
     * returns to startValue and currentTime is set to the start, so it fires once per rewind.
     */
    private void resetIfAtBottom(double t)
	{ if(engine == null) return;
	   if(t == engine.getBot()	&& currentTime > engine.getBot())
	   { rebuildGrid(Double.valueOf(startValue));
		 currentTime = engine.getBot();
	   }
	} // resetIfAtBottom()

	 @Override
	 public void rebuild()
	 {  rebuildGrid((Double)null); }

     public void rebuildGrid(Double init)
     { super.rebuild();
       // Both come from the sources connected to NODE_COLOR_IN; layoutNodes uses nodes.get(i) for
       // node i.
       nodeCount = countSources( NODE_COLOR_IN);
        nodes = getSources(NODE_COLOR_IN);
        // Rows are nodeCount / cols rounded up, at least 1: 7 nodes in 3 columns need 3 rows.
        rows = (nodeCount == 0) ? 1 :  nodeCount/cols + ( ((nodeCount % cols) > 0) ? 1 : 0);
        setGridSize(rows,cols);
        // Panels are rebuilt for the new grid before the values below are written to them.
        view.rebuildPanels();
     Double d;
     Object val;
     double sz;
     for( int i = 0; i < nodeCount; i++)
     { indexContext.setKey(Integer.valueOf(i));
         // Each node's value is read at time 0; a non-numeric input becomes null, which the view
         // shows as 0, and an exception leaves that node as it was.
         if(init == null) {
             d = null;
             try {
                 val = getInput(0.,NODE_COLOR_IN,indexContext);
                 if (val instanceof Number) d = Double.valueOf(((Number)val).doubleValue());
                 setCellValue(d,Integer.valueOf(i));
             }
             catch(Exception e) { }
         }
         else
            setCellValue(init,Integer.valueOf(i));
         if(nodeSizing)
         {  val = getInput(0.,NODE_SIZE_IN,indexContext);
            // Only a Double input counts; anything else sizes the node as 0.
            sz =  val == null ? 0. :
                  (val instanceof Double) ? ((Double )val).doubleValue() : 0.;
            updateNodeView(NODE_SIZE_IN,Double.valueOf(sz),indexContext);
         }
     } // for
     // With no selection from A_DATA_IN all agent records are cleared. Otherwise that many records
     // are rebuilt, and each Integer in NODE_INDICES is passed to updateAgent as an agent key,
     // which moves and recolors that agent.
     Integer sel = getSelection();
         if ( sel == null)
           resetSpots(0);
         else {
               resetSpots(sel.intValue());
               Collection nodeSelection = getNodeIndices();
               if( nodeSelection != null)
               { Iterator         nodeIterator        = nodeSelection.iterator();
                 while ( nodeIterator.hasNext())
                 { Integer node = (Integer) nodeIterator.next();
                   updateAgent( Double.valueOf(0.), node );
                 } // while <nodes>
               }
             } // if
        // Stored strings are reapplied last, so their node values and agents override those just
        // loaded.
        refreshSpotsAndCells();
     } // rebuildGrid

     public void setCellValue(Double val, Integer i)
     { indexContext.setKey(i);
       // Written to NODE_COLOR_OUT even when val is null; the view shows null as 0.
       setOutput( NODE_COLOR_OUT, currentTime, indexContext, val);
       if (view != null && i != null && cellLegend != null)
         view.setNodeValue(i.intValue(),val == null ? 0. : val.doubleValue());
     } // setCellValue

     public void updateNodeCell(Integer node, Integer agent)
     { if ( agent== null) agent = Integer.valueOf(0);
        if ( view != null)
        view.setAgentNode( agent.intValue(), node.intValue());
     } // updateNodeCell


     public void setAgentValue( Double val, Integer agent, int dataPort)
     { tempSpot.setKey(agent);
       // Only the color value (dataPort 0) reaches AGENT_COLOR_OUT; a size is only shown in the
       // view.
       if (dataPort == 0)
       setOutput( AGENT_COLOR_OUT, currentTime, tempSpot, val);
       if (view != null)
           view.setAgentValue(agent.intValue(), val, dataPort);
     } // setAgentValue

     public void updateNodeView( int port, Double newVal, ValueContext n)
     { if (port == NODE_SIZE_IN && !nodeSizing) return;
         if (port == NODE_COLOR_IN) setOutput( NODE_COLOR_OUT, currentTime, n, newVal);
         Integer  index = (Integer) n.getKey();
         if  ( newVal == null || view == null || index == null) return;
         else
         if ( port == NODE_COLOR_IN)
             view.setNodeValue(index.intValue(), (int)Math.rint(newVal.doubleValue()));
         else {
              view.setNodeScale(index.intValue(), (int)Math.rint(newVal.doubleValue()));
             }

     } // updateNodeView



     public void publishChange(Change change, int port)
     {
         // Publishes a display event from this item on the given port.
         getEngine().publish(new DisplayEvent(this, port, change));
     }

    /**
     * Records the name of each connected item by kind in the source or target properties; a
     * NodeAgentItem fills both the node and agent keys.
     */
    public void   onConnectionAdded(DocItem source, int sport, DocItem target, int tport)
         { if (target.equals(this))         // incoming connection
             { if (source instanceof NodeItem)
                 setProperty(NODE_SOURCE_KEY, source.getName());
             else
             if (source instanceof AgentItem)
                 setProperty(AGENT_SOURCE_KEY, source.getName());
             else
             if (source instanceof NodeAgentItem)
             { setProperty(NODE_SOURCE_KEY,source.getName());
               setProperty(AGENT_SOURCE_KEY,source.getName());
             }
             else
             if (source instanceof DataItem)
                 setProperty(SOURCE_KEY, source.getName());

         } // if TARGET
         else                                          // outgoing connection
         { if (target instanceof NodeItem)
             setProperty(NODE_TARGET_KEY, target.getName());
             else
             if (target instanceof AgentItem)
             setProperty(AGENT_TARGET_KEY, target.getName());
             else
             if (target instanceof NodeAgentItem)
             { setProperty(NODE_TARGET_KEY, target.getName());
             setProperty(AGENT_TARGET_KEY, target.getName());
             }
             else
             if (target instanceof DataItem)
                 setProperty(TARGET_KEY, target.getName());
         } // else TARGET
     } // onConnectionAdded

    /**
     * Clears the property matching the kind of the removed item.
     */
    public void onConnectionRemoved(DocItem source, int sport, DocItem target, int tport)
       { if (target.equals(this))                           // incoming connection
         { if (source instanceof NodeLinkItem)
                 setProperty(NODE_SOURCE_KEY, EMPTY_TEXT);
             else
         if (source instanceof AgentItem)
             setProperty(AGENT_SOURCE_KEY, EMPTY_TEXT);
         else
            if (source instanceof NodeAgentLinkItem)
             { setProperty(NODE_SOURCE_KEY, EMPTY_TEXT);
               setProperty(AGENT_SOURCE_KEY, EMPTY_TEXT);
             }
             else
         if (source instanceof DataItem)
             setProperty(SOURCE_KEY, EMPTY_TEXT);
         }
        else                         // outgoing connection
         { if (target instanceof NodeLinkItem)
             setProperty(NODE_TARGET_KEY, EMPTY_TEXT);
         else
         if (target instanceof AgentItem)
             setProperty(AGENT_TARGET_KEY, EMPTY_TEXT);
         else
         if (target instanceof NodeAgentLinkItem)
             { setProperty(NODE_TARGET_KEY, EMPTY_TEXT);
               setProperty(AGENT_TARGET_KEY, EMPTY_TEXT);
             }
             else
         if (target instanceof DataItem)
             setProperty(TARGET_KEY, EMPTY_TEXT);
         }
        } // onConnectionRemoved

    public void refresh()
    {  rebuild();
    } // refresh

       public void applySpotters( double start)
       { updateAgents( getAgentSpots(),
                       getAgentsIn(),
                       getAgentsOut());
         refreshPorts( start, updateIndices);
       } // applySpotters

       public void handleEvent( int port, Object event, boolean change)
        {  switch (port)
            {
                case NODE_COLOR_IN:
                case NODE_SIZE_IN:    // data is a cell message carrying the port value
                {   CellMessage msg =
                            (CellMessage)event;
            indexContext.setKey(msg.getIndex());
            updateNodeView( port, MouseEvents.toDouble(msg.value), indexContext);
                    break;
                }
                // Agent-data events, published on port 9 by updateAgents, move the agent to the
                // provider's node.
                case 9:
                { AgentDataProvider provider =
                    (AgentDataProvider)event;
                updateNodeCell( Integer.valueOf(provider.getNode()),
                                Integer.valueOf(provider.getAgentId()));
                 return;
                }
                default:
                    break;
        } // switch port
    } // handleEvent


 private void updateAgent(Double time, Integer agent)
 { AgentDataProvider provider = getAgentProvider(agent.intValue());
    if     (provider == null) return;
   int cell = provider.getNode();
   try
   { nodeSpot.setKey(agent);
     Double color, size;
     // Color is read only when agent colors are assigned and size only when agent sizing is on;
     // otherwise they stay null and are not applied.
     color = (agentColorAssigned) ?
         (Double)getInput( time.doubleValue(),AGENT_COLOR_IN,nodeSpot)  : null;
     size = (agentSizing)        ?
         (Double)getInput( time.doubleValue(),AGENT_SIZE_IN,nodeSpot)   : null;
     updateNodeCell(Integer.valueOf(cell),agent);
      if ( color!= null)
          setAgentValue( color, agent, 0);
      if ( size!= null)
          setAgentValue( size, agent, 1);

   } // try
   catch( Exception e)
   { }
 } // updateAgent

    /**
     * The count is set first because refreshAgents reads it.
     */
    private void resetSpots( int count) { setSpotCount(count); getAgentView().refreshAgents();}
    public int     getSpotCount()          { return spotCount; }
    public void setSpotCount( int count)
    { indexContext.setKey( (Object)null);
      setOutput(AGENT_DATA_OUT ,currentTime,indexContext, Integer.valueOf(count));
      spotCount = count;
    } // setSpotCount

  public void updateAgents( Collection spots, Collection in, Collection out)
  { Integer agent;

    // Entering agents get a record, made at node 0 unless one exists, then their node, color and
    // size from the inputs.
    if (in != null)
    { Iterator agin = in.iterator();
      while ( agin.hasNext())
      { agent = (Integer) agin.next();
        getAgentView().findOrCreateRecord( agent);
        updateAgent(Double.valueOf(currentTime),agent);
      } // while
    } // agent
      if ( out != null)
      {  Iterator      agentIterator = out.iterator();
         while ( agentIterator.hasNext())
         { agent = (Integer) agentIterator.next();
           getAgentView().removeAgent(agent);
         } // while
        } // if agent
      // Without spots the trajectory check is skipped.
      if ( spots == null) return;
      { Iterator         spotIterator        = spots.iterator();
        AgentDataProvider provider;
        while ( spotIterator.hasNext())
        { provider = (AgentDataProvider) spotIterator.next();
             // The flag is reset before publishing so each change is sent once; handleEvent then
             // moves the agent.
             if (provider.isTrajChanged())
             { provider.resetTrajChanged();
               engine.publish(new DisplayEvent(this,
               9, provider));
             } // if agentChanged..
         } // while
      } // block
  } // updateAgents

    @Override
    public void restart()
    { super.restart();
      // Values restart at startValue, then the four input ports are refreshed from time 0.
      rebuildGrid(Double.valueOf(startValue));
      refreshPorts(0.,allIndices);
      } // restart

  public Integer getSelection()
     { queryContext.setKey( QueryKey.SELECTION);
     return (Integer) getInput( currentTime, A_DATA_IN, queryContext);
     }									// getSelection

  public Collection getAgentSpots()
  { queryContext.setKey( QueryKey.AGENT_SPOTS);
    return (Collection) getInput( currentTime, A_DATA_IN, queryContext);
  } // getAgentSpots

  public AgentDataProvider getAgentProvider(int index)
     { providerContext.setKey(Integer.valueOf(index));
       return (AgentDataProvider) getInput(currentTime,
               A_DATA_IN, providerContext);
     } // getAgentProvider

   public Collection getNodeIndices()
   { queryContext.setKey(QueryKey.NODE_INDICES);
     return (Collection) getInput( currentTime, A_DATA_IN, queryContext);
   } // getNodeIndices

  public Collection getAgentsIn()
  { queryContext.setKey(QueryKey.AGENTS_IN);
    return (Collection)getInput( currentTime, A_DATA_IN, queryContext);
  } // getAgentsIn

  public Collection getAgentsOut()
  { queryContext.setKey(QueryKey.AGENTS_OUT);
    return (Collection)getInput( currentTime, A_DATA_IN, queryContext);
  } // getAgentsOut

  public void performAction(int a)
  {
      // Action 0 is the Properties dialog; action 1 resets all values.
      switch (a) {
      case 0: {
        NetAgentViewer$PopEnabler d = new NetAgentViewer$PopEnabler(this);

        // Grid spinners allow 1 to 1000.
        SpinnerNumberModel rowModel = new SpinnerNumberModel(rows,1,1000,1);
                   JSpinner rowSpinner = new JSpinner(rowModel);
                   SpinnerNumberModel colModel = new SpinnerNumberModel(cols,1,1000,1);
                   JSpinner colSpinner = new JSpinner(colModel);
                   JTextField rowHeightText = new JTextField(5);
                   JTextField colWidthText = new JTextField(5);
                   JCheckBox agentCheck = new JCheckBox();
                   JTextField agentLoText = new JTextField(5);
                   JTextField agentHiText = new JTextField(5);
                   JCheckBox nodeCheck = new JCheckBox();
                   JTextField nodeLoText = new JTextField(5);
                   JTextField nodeHiText = new JTextField(5);
                   JTextField nodeInitText = new JTextField(5);
                   d.agentSizingBox = agentCheck;
                   d.nodeSizingBox = nodeCheck;
                   d.nodeSmallField = nodeLoText;
                   d.nodeLargeField = nodeHiText;
                   JLabel label1 = new JLabel("Cols"),
                            label2 = new JLabel("Row Height"),
                            label3 = new JLabel("Col Width"),
                            label4 = new JLabel("Vary Agent Size?"),
                            label5 = new JLabel("Small Agent Value"),
                            label6 = new JLabel("Large Agent Value"),
                            label7 = new JLabel("Init. Node Value"),
                            label8 = new JLabel("Vary Node Size?"),
                            label9 = new JLabel("Small Node Value"),
                            label10 = new JLabel("Large Node Value");
                    // Shows and sets isConstant.
                    JCheckBox interactiveBox =
                            new JCheckBox("Interactive");

                  JCheckBox checkPopulation = new JCheckBox("Population Mode");
                  d.populationBox = checkPopulation;
                  // Clicking the population box runs PopEnabler on the fields assigned above.
                  checkPopulation.addActionListener(d);
                  JPanel p1 = new JPanel();
                  p1.setLayout(new GridLayout(0,2,5, 0));
                  p1.add(label1); p1.add(colSpinner);
                  p1.add(label2); p1.add(rowHeightText);
                  p1.add(label3); p1.add(colWidthText);
                  p1.add(label4); p1.add(wrapInPanel(agentCheck));
                  p1.add(label5); p1.add(wrapInPanel(agentLoText));
                  p1.add(label6); p1.add(wrapInPanel(agentHiText));
                  p1.add(label7); p1.add(nodeInitText);
                  p1.add(label8); p1.add(nodeCheck);
                  p1.add(label9);  p1.add(nodeLoText);
                  p1.add(label10); p1.add(nodeHiText);
                  p1.add(interactiveBox);
                  p1.add(Box.createHorizontalStrut(10));
                  p1.add(checkPopulation);
                  rowSpinner.setValue(rows);
                  rowHeightText.setText(Integer.toString(rowHeight));
                  colWidthText.setText(Integer.toString(colWidth));
                  nodeInitText.setText(Nova.numberFormat.format(startValue));
                  agentCheck.setSelected(agentSizing);
                  agentLoText.setText(Integer.toString(agentSizeLo));
                  agentHiText.setText(Integer.toString(agentSizeHi));

                  nodeCheck.setSelected(nodeSizing);
                  nodeLoText.setText(Integer.toString(nodeSizeLo));
                  nodeHiText.setText(Integer.toString(nodeSizeHi));
                  interactiveBox.setSelected(isConstant());
                  Box b4 = Box.createHorizontalBox();
                  b4.add(p1);
                  Box b5 = Box.createVerticalBox();
                  b5.add(b4);
                  JPanel p5 = new JPanel();
                  p5.setLayout(new BorderLayout());
                  JPanel p6 = new JPanel();
                  p5.add(p6,BorderLayout.CENTER);
                  p6.add(b5);
                  // Legends are built anew from the current colors and values each time the dialog
                  // opens; on OK their tables replace the stored ones.
                  agentLegend = new ColorLegend(agentColors,agentValues,
                     agentColorAssigned,numAgentColors);
                 cellLegend = new ColorLegend(cellColors,cellColorLow,
               cellColorHigh,numCellColors,"Node");
                 // The first click always fires PopEnabler, so the enabled state of the node
                 // fields matches the mode. When population mode is off, the second click and the
                 // agent sizing box are restored; when it is on, the agent sizing box is forced on.
                 checkPopulation.doClick();
                  if(!populationMode) { checkPopulation.doClick(); agentCheck.setSelected(agentSizing); }
                  JPanel p7 = new JPanel();
                  p7.add(Box.createHorizontalStrut(20));
                  p7.add(agentLegend);
                  p7.add(Box.createHorizontalStrut(20));
                  p7.add(cellLegend);
                  p6.add(p7, BorderLayout.EAST);

                  int result = JOptionPane.showConfirmDialog(getDialogParent(),
                                       p5,
                                       "Properties",
                                       JOptionPane.OK_CANCEL_OPTION);
                  // Only OK applies the edits; Cancel or closing the dialog returns here.
                  if( result != JOptionPane.OK_OPTION) return;
                        try {

                          agentValues = agentLegend.getTable().getValues();
                          agentColors = agentLegend.getTable().getColors();
                          agentColorAssigned = agentLegend.getChecks()[1].
                              isSelected();
                          cellColors = cellLegend.getTable().getColors();
                          numCellColors = cellLegend.getColorCount();
                          numAgentColors = agentLegend.getColorCount();
                          cellColorLow = cellLegend.getLow();
                          cellColorHigh = cellLegend.getHigh();
                               agentSizing = agentCheck.isSelected();
                          // setCols also recomputes rows and stores both. The grid it had is saved
                          // first, so resetValues can tell whether it changed.
                          prevRows = rows;
                          prevCols = cols;
                          // setCols stores rows and cols at once; an unchanged column count leaves
                          // rows as they were.
                          setCols(((Integer)
                                 colSpinner.getValue()).intValue());
                          nodeSizing = nodeCheck.isSelected();
                          setConstant(interactiveBox.isSelected());
                          populationMode = checkPopulation.isSelected();
                          prevColWidth = colWidth;
                          prevRowHeight = rowHeight;
                          // Each field is parsed on its own; text that does not parse leaves that
                          // field's old value.
                          try {
                              colWidth = Integer.parseInt(colWidthText.getText());
                          }
                          catch (Exception e) { }
                          try {
                              rowHeight = Integer.parseInt(rowHeightText.getText());
                          }
                          catch (Exception e) { }
                            try {
                              agentSizeLo = Integer.parseInt(agentLoText.getText());
                          }
                          catch (Exception e) { }
                          try {
                              agentSizeHi = Integer.parseInt(agentHiText.getText());
                          }
                          catch (Exception e) { }
                         try {
                              nodeSizeLo = Integer.parseInt(nodeLoText.getText());
                          }
                          catch (Exception e) { }
                          try {
                              nodeSizeHi = Integer.parseInt(nodeHiText.getText());
                          }
                          catch (Exception e) { }
                             try {
                                 // Parsed with the same shared number format that filled the
                                 // field.
                                 startValue = Nova.numberFormat.parse(nodeInitText.getText()).doubleValue();
                             }
                             catch (Exception e) { }
                          // Derived from the edited ends.
                          nodeSizeRange = nodeSizeHi - nodeSizeLo;
                          // Each assignment also refreshes the cached text read by
                          // refreshSpotsAndCells.
                          setProperty(AGENT_COLORS_KEY,agentColorsText = MouseEvents.encode(agentColors));
                          setProperty(AGENT_VALS_KEY,agentValsText = MouseEvents.encode(agentValues));
                          setProperty(AGENT_COLOR_ASSIGNED_KEY,Boolean.toString(agentColorAssigned));
                          setProperty(NUMBER_AGENT_COLORS_KEY,Integer.valueOf(numAgentColors));
                          setProperty(CELL_COLORS_KEY,cellColorsText = MouseEvents.encode(cellColors));
                          setProperty(NUMBER_CELL_COLORS_KEY,Integer.valueOf(numCellColors));
                          setProperty(CELL_COLOR_LOW_KEY,Double.valueOf(cellColorLow));
                          setProperty(CELL_COLOR_HIGH_KEY,Double.valueOf(cellColorHigh));
                          setProperty(ROWHEIGHT_KEY,Integer.toString(rowHeight));
                          setProperty(COLWIDTH_KEY,Integer.toString(colWidth));
                          setProperty(ROWS_KEY,Integer.toString(rows));
                          setProperty(COLS_KEY,Integer.toString(cols));
                          setProperty(AGENTSIZING_KEY,Boolean.toString(agentSizing));
                          setProperty(AGENTSIZE_LO_KEY,Integer.toString(agentSizeLo));
                          setProperty(AGENTSIZE_HI_KEY,Integer.toString(agentSizeHi));
                          setProperty(NODESIZING_KEY,Boolean.toString(nodeSizing));
                          setProperty(NODESIZE_LO_KEY,Integer.toString(nodeSizeLo));
                          setProperty(NODESIZE_HI_KEY,Integer.toString(nodeSizeHi));
                          setProperty(START_KEY,Double.toString(startValue));
                          setProperty(POPULATION_MODE_KEY,Boolean.toString(populationMode));

          }
          catch (NumberFormatException ne) { JOptionPane.
                              showInternalMessageDialog(getDialogParent(),
                              "Number Format Error",
                              "Error",
                              JOptionPane.ERROR_MESSAGE);
            }
           catch( ParseException pe) {
               JOptionPane.
                              showInternalMessageDialog(getDialogParent(),
                              "Number Format Error",
                              "Error",
                              JOptionPane.ERROR_MESSAGE);
           }
           // Runs after OK even when a number error was reported, using whatever was parsed.
           resetValues( rows != prevRows || cols != prevCols);
           // Passes whether the cell pixel size changed.
           resizeView(colWidth != prevColWidth || rowHeight != prevRowHeight);

        break;
        }
        // Clears the stored strings whatever the mode and rebuilds at startValue.
        case 1: resetValues(true);
                break;
        default:
            break;
        }
  } // performAction

    private void resetValues(boolean arrayChanged)
    { if(!isConstant() || arrayChanged)
      { aValueText = EMPTY_TEXT;
        nValueText = EMPTY_TEXT;
        setProperty(NVALUE_KEY,nValueText);
        setProperty(AVALUE_KEY,aValueText);
      } // if valuetext not constant...
      rebuildGrid(Double.valueOf(startValue));
    } // resetValues

    private JPanel wrapInPanel( Component c)
    { JPanel jp = new JPanel();
       jp.setLayout(new BorderLayout());
       jp.add(c,BorderLayout.WEST);
       return jp;
    }						// wrapInPanel


  public void setCols(int cols)
  {
      // An unchanged column count returns before rows are recomputed or stored.
      if( this.cols == cols) return;
      prevCols = this.cols;
      this.cols = cols;
      int nc = countSources(NODE_COLOR_IN);
      // Rows are the node count over cols rounded up, at least 1: 10 nodes in 4 columns need 3
      // rows.
      rows = (nc == 0) ? 1 :  nc/cols + ( ((nc % cols) > 0) ? 1 : 0);
       setProperties( new String[]{ROWS_KEY, Integer.toString(rows),
       COLS_KEY, Integer.toString(cols) } ) ;
   } // setCols

    public boolean isConstant() {
      // A missing property reads as false.
      return getProperty(CONSTANT_KEY) == null ? false : getBooleanProperty(CONSTANT_KEY).booleanValue();
    }

    public void setConstant(boolean a)
        { setProperty(CONSTANT_KEY,Boolean.valueOf(a)); }

    public void updateSpotter(int agent, int cell, double newval, double size)
    {
      // Only while isConstant is true: the value goes to the record and AGENT_COLOR_OUT, the
      // spotter is created or updated, and the agent string is stored.
      if(isConstant())
      { setAgentValue( Double.valueOf(newval), Integer.valueOf(agent), 0);
        AgentSpotter spotter = (AgentSpotter)spotters.get(agent);
        if( spotter == null)
          spotters.put(agent, new AgentSpotter(agent,cell,newval,size));
        else
        { spotter.node = cell;
          spotter.value = newval;
          spotter.size = size;
          } // else indexed...
        aValueText = buildValueString( false);
        setProperty(AVALUE_KEY,aValueText);
      } // if isConstant()
    } // updateSpotter

    public void updateValueAt(double val, int cell)
    { indexContext.setKey( Integer.valueOf(cell));
      updateNodeView( NODE_COLOR_IN, Double.valueOf(val), indexContext);
      // Rebuilt on every call but stored only while isConstant is true.
      nValueText = buildValueString(true);
      if(isConstant())
        setProperty(NVALUE_KEY,nValueText);
    } // updateValueAt

	final String buildValueString(boolean node)
    { StringBuffer       sb        = new StringBuffer();
      Object value;
	   if (node)
       { for ( int i = 0; i < nodeCount; i++)
         { indexContext.setKey(Integer.valueOf(i));
           value = getOutput(currentTime,NODE_COLOR_OUT, indexContext);
           // Zero and null values are skipped, so applyCellStrings leaves those nodes untouched.
           // Locale.ROOT keeps a '.' decimal point for Double.parseDouble: nodes 0 and 3 at 1.5
           // and 2 give "0 1.500000 3 2.000000".
           if( (value != null) && ((Double)value).doubleValue() != 0.)
              sb.append(String.format(Locale.ROOT, "%d %f ", Integer.valueOf(i), (Double)value));
         }
       }
	  else       { Iterator spotterIter = getAgentView()
                 .agentRecords.values().iterator();
                 NetAgentViewer$AgentRec spotter;
                  while (spotterIter.hasNext())
                     { spotter = (NetAgentViewer$AgentRec)spotterIter.next();
                       // Agent id, node index, value index and the constant 10; agent 0 on node 4
                       // with value index 2 gives "0 4 2 10".
                       sb.append(String.format("%d %d %d %d ",
                             Integer.valueOf(spotter.agentId),
                             Integer.valueOf(spotter.nodeIndex),
                             Integer.valueOf(spotter.valueIndex),
                             Integer.valueOf(DEFAULT_SPOT_MARGIN * 2)));

                     }
	  }
      // trim drops the trailing space.
      return (sb.toString().trim());
    } // buildValueString

    public String getTypeName()
    { return "NetAgentViewer"; } // getTypeName

	public Integer getFlavor()
    { return FLAVOR; } // flavor

	public Dimension computeSize()
	{ return new Dimension( colWidth * cols+ 40+4, rowHeight * rows+40+4); } // computeSize

  public Color getBackgroundColor()
  { return backgroundColor; } // getBackgroundColor

   /**
    * Agents before cells, so agent colors and values are replaced before any node is redrawn. The
    * color map then follows the agent palette in force, whether or not the view exists yet.
    */
   private void refreshSpotsAndCells()
  { applyAgentStrings(aValueText,agentValsText,agentColorsText);
     mapAgentColors();
     applyCellStrings(nValueText,cellColorsText);
  } // refreshSpotsAndCells

   /**
    * spots holds groups of four tokens: agent, node, index and an unused fourth. The index serves
    * as both the value index and the size, and must be within agentValues. A null or empty spots
    * leaves the current agents; otherwise all agents and spotters are replaced. A group with a
    * non-integer token is skipped. Here cols is the color string "r g b" (spaces or commas), not
    * the column count.
    */
   private void applyAgentStrings(String spots, String vals, String cols )
   { StringTokenizer       st         = null;
      // Without an agent view nothing is parsed, not even colors and values.
      if (getAgentView() == null) return;
      String              agentStr   = null;
      String  cellStr    = null;
      String                   indexStr   = null;
      int  agentIndex ,                 cellIndex ,
                           size ,
                           valIndex;
      // Reset even when spots is empty.
      spotCount = 0;
      NetAgentViewer$AgentRec record;
      if(spots != null && spots.length() > 0)
      {                       NetAgentViewer$NodePanel[][] ni = getAgentView().nodePanels;
                            for(int i = 0; i < ni.length; i++)
                               for(int j = 0; j < ni[i].length; j++)
                                  if (ni[i][j] != null) ni[i][j].clearAgents();

                            spotters.clear();
                            // Existing agents are cleared, so each group normally creates a record
                            // or reuses a pooled one.
                            getAgentView().agentRecords.clear();
               st = new StringTokenizer( spots);
                            while (st.hasMoreElements())
                            {
                                agentStr = st.nextToken();
                                cellStr  = st.nextToken();
                                indexStr = st.nextToken();
                                st.nextToken();

                                try { agentIndex =
                                    Integer.parseInt   (agentStr);
                                      cellIndex =
                                    Integer.parseInt  ( cellStr);
                                      size =
                                    Integer.parseInt( indexStr);
                                      valIndex =
                                    Integer.parseInt( indexStr);
                                 // A repeated agent id returns the record from its first group,
                                 // whose node stays as first set, while spotCount still counts the
                                 // repeat.
                                 record =
                                 getAgentView().findOrCreateAgent(Integer.valueOf(agentIndex),cellIndex,valIndex,size);
                                 // Also writes AGENT_COLOR_OUT and the record's value.
                                 setAgentValue( agentValues[size], Integer.valueOf(agentIndex), 0);
                                 getAgentView().placeAgent(record);
                              spotters.put(record.agentId, new AgentSpotter(record.agentId, record.nodeIndex, agentValues[valIndex], size));
                                spotCount++;
                                } // try
                                catch( NumberFormatException ne) { }

            } // while st.hasMoreElements
                // Records now match the string, so refreshAgents can take its fast path.
                if(getAgentView() != null) getAgentView().recordsDirty = false;
 } // if agent spots
       if (cols != null)
       { Vector colorV = new Vector();
         int r,g,b;
             // For example "255 0 0, 0 0 255" gives red and blue.
             st = new StringTokenizer(cols," ,");
             while (st.hasMoreElements())
             { r = Integer.parseInt(st.nextToken());
               g = Integer.parseInt(st.nextToken());
               b = Integer.parseInt(st.nextToken());
               colorV.add(new Color(r,g,b));
             } // while st.hasMoreElements
          agentColors = (Color[]) colorV.toArray(
             new Color[colorV.size()]);
       } // if cols
       if ( vals != null)
       { Vector valV = new Vector();
         // Space-separated doubles, replacing agentValues in order.
         st = new StringTokenizer(vals);
         while ( st.hasMoreElements())
         { valV.add(Double.valueOf(
             Double.parseDouble(st.nextToken())));
         } // while st.hasMoreElements
         agentValues = (Double[]) valV.toArray(
              new Double[valV.size()]);
       } // if vals
       if( view != null) view.repaint();
   } // applyAgentStrings

   private void mapAgentColors()
   { colorMap.clear();
     // A repeated value keeps the color of its last occurrence; sortedValues then holds each value
     // once.
     for (int i = 0; i < agentValues.length; i++)
         { colorMap.put(agentValues[i],agentColors[i]);
         }
     sortedValues = (Double[])colorMap.keySet().toArray(new Double[0]);
     Arrays.sort(sortedValues);
   } // mapAgentColors


   /**
    * Entries are two tokens, as buildValueString writes them: node index and value. A non-numeric
    * entry is skipped. The colors use the same "r g b" triples as the agent colors.
    */
   private void applyCellStrings(String cellVals, String cellColors)
   {
       StringTokenizer st;
       String  cellStr    = null;

       String  valStr = null;
                   if (cellVals != null)
                   {    st = new StringTokenizer( cellVals);
                            while (st.hasMoreElements())
                            {
                                cellStr  = st.nextToken();
                                valStr = st.nextToken();
                                try { int node =
                                    Integer.parseInt  ( cellStr);
                                    indexContext.setKey(Integer.valueOf(node));
                                    // Goes through updateNodeView, so values are rounded to
                                    // integers for the view and also written to NODE_COLOR_OUT.
                                    updateNodeView(NODE_COLOR_IN,
                                      Double.valueOf(Double.parseDouble(valStr)),indexContext);
                                } // try
                                catch( NumberFormatException ne) { }
                            } // while st.hasMoreElements
                     } // if
       if ( cellColors!= null)
       { Vector colorV = new Vector();
         int r,g,b;
             st = new StringTokenizer(cellColors," ,");
             while (st.hasMoreElements())
             {
               r = Integer.parseInt(st.nextToken());
              g = Integer.parseInt(st.nextToken());
               b = Integer.parseInt(st.nextToken());
               colorV.add(new Color(r, g, b));
             } // while st.hasMoreElements
          this.cellColors = (Color[]) colorV.toArray(
             new Color[colorV.size()]);
       } // if cellColors
        if( view != null) view.repaint ();
    } // applyCellStrings

   void notifyViewUpdater( int row, int col)
    { selectedCell = row * cols+ col;
      queryContext.setKey( QueryKey.VIEW_UPDATER);
      // The NODE_COLOR_IN source is asked for a view updater; none means nothing to notify.
      Object updater = getInput(currentTime,NODE_COLOR_IN, queryContext);
      if ( updater == null) return;
        ((ViewUpdater)updater).updateView(new Object[] { selectedCell } );
    } // notifyViewUpdater

public NetAgentViewer$NetAgentView getAgentView()
{ return (NetAgentViewer$NetAgentView ) super.getView(); }

public DocView createView(final ViewContext c)
{ view = new NetAgentViewer$NetAgentView( this, this, c);
  return view;
} // createView

public int getCols()
{ return cols;
}
public int getRows()
{ return rows;
}

public SourceIndex getPosition(Integer nodeIndex)
{ return new SourceIndex(nodeIndex.intValue()/cols,
                  nodeIndex.intValue() % cols);
}

 public int toIndex( SourceIndex index)
 { return index.getRow() * cols + index.getCol();
 }

@Override
public DocView getView()       { return getAgentView(); } // getView

} // class NetAgentViewer
