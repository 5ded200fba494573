/*
 * Extends HSTreeGraph so its JGraph shows HTML tooltips describing the cell under the pointer.
 * setupJGraph installs a MapCenterGraph on the inherited graph model and registers it with Swing's
 * shared ToolTipManager before the superclass setup runs. An edge into a down node, or a down node
 * itself, gets a red message naming the node; a disconnected host says it is not connected; other
 * tree nodes list their status counts by severity. Anything else falls back to the superclass
 * tooltip.
 */
package com.elratia.network.gui.mapcenter;

import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.gui.mapcenter.treegraph.HSTreeGraph;

import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.ToolTipManager;

import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphModel;

public class MapCenterTreeGraph extends HSTreeGraph
{
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(MapCenterTreeGraph.class.getName());

    public MapCenterTreeGraph()
    {
        super();
    }

    public MapCenterTreeGraph(String name, Map rootMap)
    {
        super(name, rootMap);
    }

    /**
     * graph is assigned before super.setupJGraph runs, so anything that method does with graph
     * applies to the MapCenterGraph; registration with ToolTipManager is what makes Swing ask
     * getToolTipText for text at all.
     */
    protected void setupJGraph()
    {
        graph = new MapCenterGraph(graphModel);
        ToolTipManager.sharedInstance().registerComponent(graph);
        super.setupJGraph();
    }

    protected class MapCenterGraph extends HSTreeGraph.HSJGraph
    {
        /**
         * Builds a bold header with the system name, skipped when null or empty, then a bold
         * unacknowledged count followed by the attention, warning and informational counts, each
         * indented by three non-breaking spaces. Note the output order, attention then warning
         * then info, differs from the parameter order. Example: name "Host A", unacknowledged 5,
         * attention 2 gives "<html><b>Host A</b><br><b>5 " plus the unacknowledged text, then
         * "</b><br>&nbsp;&nbsp;&nbsp;2 " plus the attention text.
         */
        protected String createToolTipText(String systemName, int unacknowledgedStatusCount, int infoStatusCount,
                                           int warningStatusCount, int attentionStatusCount)
        {
            StringBuffer toolTipText = new StringBuffer("<html>");

            if ((systemName != null) && (systemName.length() > 0))
            {
                toolTipText.append("<b>");
                toolTipText.append(systemName);
                toolTipText.append("</b><br>");
            }

            toolTipText.append("<b>");
            toolTipText.append(unacknowledgedStatusCount);
            toolTipText.append(" ");
            toolTipText.append(rbh.getText("unacknowledged_statuses"));
            toolTipText.append("</b><br>&nbsp;&nbsp;&nbsp;");
            toolTipText.append(attentionStatusCount);
            toolTipText.append(" ");
            toolTipText.append(rbh.getText("attention_statuses"));
            toolTipText.append("<br>&nbsp;&nbsp;&nbsp;");
            toolTipText.append(warningStatusCount);
            toolTipText.append(" ");
            toolTipText.append(rbh.getText("warning_statuses"));
            toolTipText.append("<br>&nbsp;&nbsp;&nbsp;");
            toolTipText.append(infoStatusCount);
            toolTipText.append(" ");
            toolTipText.append(rbh.getText("informational_statuses"));

            return toolTipText.toString();
        }

        /**
         * Returns a single red line from the node_is_down resource with the node name filled in.
         */
        protected String createToolTipText(String nodeName)
        {
            return "<html><font color=red>" + rbh.getMsg("node_is_down", nodeName);
        }

        public MapCenterGraph(GraphModel gm)
        {
            super(gm);
        }

        public String getToolTipText(MouseEvent event)
        {
            if (event != null)
            {
                Object cell = getFirstCellForLocation(event.getX(), event.getY());

                // An edge's tooltip depends on the node at its target port: only a state outside
                // 1, 3 and 5 gives the down message; otherwise it drops through to the superclass
                // text.
                if (cell instanceof DefaultEdge)
                {
                    DefaultEdge edge = (DefaultEdge)cell;

                    if (edge.getTarget() instanceof DefaultPort)
                    {
                        DefaultPort port = (DefaultPort)edge.getTarget();

                        if (port.getParent() instanceof DefaultGraphCell)
                        {
                            DefaultGraphCell nodeGraphCell = (DefaultGraphCell)port.getParent();

                            if (nodeGraphCell.getUserObject() instanceof NodeInfo)
                            {
                                NodeInfo nodeInfo = (NodeInfo)nodeGraphCell.getUserObject();

                                int state = nodeInfo.getState();
                                switch (state)
                                {
                                    case 1:
                                    case 3:
                                    case 5:
                                        /* This node is up */
                                        break;
                                    default:
                                        /* This node is down */
                                        return createToolTipText(nodeInfo.getNodeName());
                                }
                            }
                        }

                    }
                }
                else if (cell instanceof DefaultGraphCell)
                {
                    DefaultGraphCell graphCell = (DefaultGraphCell)cell;

                    Object userObject = graphCell.getUserObject();

                    String systemName = null;
                    TreeNodeInfo cellObject;

                    // Cells whose user object is not a TreeNodeInfo fall through to the superclass
                    // tooltip.
                    if (userObject instanceof TreeNodeInfo)
                    {
                        cellObject = (TreeNodeInfo)userObject;

                        if (cellObject instanceof NodeInfo)
                        {
                            NodeInfo nodeInfo = (NodeInfo)cellObject;
                            // A down node returns before the counts are built, so only up nodes
                            // show counts, headed by the "node" text plus the node name.
                            systemName = rbh.getText("node") + nodeInfo.getNodeName();

                            int state = nodeInfo.getState();
                            switch (state)
                            {
                                case 1:
                                case 3:
                                case 5:
                                    /* This node is up */
                                    break;
                                default:
                                    /* This node is down */
                                    return createToolTipText(nodeInfo.getNodeName());
                            }
                        }
                        else if (cellObject instanceof HostInfo)
                        {
                            HostInfo hostInfo = (HostInfo)cellObject;
                            systemName = rbh.getText("host") + hostInfo.getAlias();

                            // A disconnected host shows only its name and the not_connected text;
                            // connected hosts go on to the counts.
                            if (! hostInfo.isConnected())
                            {
                                return "<html><b>" + systemName + "</b><br>" + rbh.getText("not_connected") + "</html>";
                            }
                        }

                        // getTotalStatusCount fills the unacknowledged slot; a TreeNodeInfo that
                        // is neither node nor host arrives with systemName still null, so its
                        // tooltip has no header.
                        return createToolTipText(systemName,
                                                 cellObject.getTotalStatusCount(),
                                                 cellObject.getInfoStatusCount(),
                                                 cellObject.getWarningStatusCount(),
                                                 cellObject.getAttentionStatusCount());
                    }
                }
            }

            return super.getToolTipText(event);
        }
    }
}
