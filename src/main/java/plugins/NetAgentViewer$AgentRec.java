package plugins;

import java.awt.Color;

/*
 * Position, color and values of one agent; records are pooled
 * by the view and reused.
 */
class NetAgentViewer$AgentRec
{ int agentId = 0;
    int valueIndex;
    Color color;
    int nodeIndex;
    Double value;
    Double size;
    Double extraValue;
    final NetAgentViewer owner;

    /**
     * value and size get defaults first. reset then takes value from owner.agentValues[valueIdx],
     * so valueIdx must be within that array.
     */
    NetAgentViewer$AgentRec(NetAgentViewer creator,
            int spotId, int valueIdx,
            Color agentColor, int atNode)
    {
        owner = creator;
        value = 0.;
        size = 10.;
        extraValue = null;
        reset(spotId,valueIdx,agentColor,atNode);
    }

    void setNodeIndex( int nodeIdx)
    { nodeIndex = nodeIdx;
    } // setNodeIndex

    /**
     * field 0 sets the color value; any other field sets the size.
     */
    void setValueOrSize( Double aVal, int field)
    { if (field == 0) value = aVal;
      else size = aVal;
    } // setValueOrSize

    void setAgentColor( int index, Color color)
    { valueIndex = index;
      this.color = color;
      value = owner.agentValues[index];
    } // setAgentColor

    void reset(int spotId, int valueIdx,
                                  Color spotColor, int atNode)
    { agentId = spotId;
         valueIndex = valueIdx;
         color = spotColor;
         nodeIndex = atNode;
         value = owner.agentValues[valueIndex];
    } // reset

  } // AgentRec
