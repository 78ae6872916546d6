/*
 * Holds the drawing state of one agent: id, pixel position, heading, color index, and the value
 * and size the agent pane reads. The value is taken from the owner's agentVals at the color index
 * whenever reset or setColorAndIndex runs. setValue can overwrite the value or the size directly.
 */
package plugins;

import java.awt.Color;

class AgentViewerX$AgentRec {

    Color color;

    int id;

    int x;

    int y;

    int valueIndex;

    Double value;

    Double size;

    Double heading;

     AgentViewerX$AgentRec(AgentViewerX owner, int id, int valueIndex, Color color, int x, int y, Double heading) {
        this.owner = owner;
        this.value = 0.0D;
        this.size = 10.0D;
        this.heading = null;
        // owner is assigned before this call because reset reads owner.agentVals; valueIndex must
        // be a valid index into that array.
        this.reset(id, valueIndex, color, x, y, heading);
    }

     void setPosition(int x, int y, Double heading) {
        this.x = x;
        this.y = y;
        this.heading = heading;
    }

     /**
      * Field 0 sets the value used for coloring; any other field sets the size used for scaling.
      */
     void setValue(Double value, int field) {
        if (field == 0) {
            this.value = value;
        } else {
            this.size = value;
        }

    }

     void setColorAndIndex(int valueIndex, Color color) {
        this.valueIndex = valueIndex;
        this.color = color;
        this.value = this.owner.agentVals[this.valueIndex];
    }

     void reset(int id, int valueIndex, Color color, int x, int y, Double heading) {
        this.id = id;
        this.valueIndex = valueIndex;
        this.color = color;
        this.x = x;
        this.y = y;
        this.heading = heading;
        this.value = this.owner.agentVals[valueIndex];
    }

    final AgentViewerX owner;
}
