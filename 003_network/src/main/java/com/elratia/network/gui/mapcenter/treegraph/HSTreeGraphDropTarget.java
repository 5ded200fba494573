package com.elratia.network.gui.mapcenter.treegraph;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.IOException;

import javax.swing.JComponent;

import org.jgraph.JGraph;

/**
 * The DropTarget representing the HSTreeGraphCell.  This extends
 * the DropTarget class
 *
 */
public class HSTreeGraphDropTarget extends DropTarget
{
    private HSTreeGraph hsTreeGraph;


    /*
     * Instantiates the HSTreeGraphDropTarget object with the graph that it
     * represents.
     *
     * @param HSTreeGraph - the graph to which this object is bound.
     */
    public HSTreeGraphDropTarget(HSTreeGraph hsTreeGraph)
    {
        super();
        this.hsTreeGraph = hsTreeGraph;
    }


    /*
     * The drop event that is called when an object is dropped
     * on the JGraph.
     *
     * @param DropTargetDropEvent the event.
     */
    public void drop(DropTargetDropEvent dtde)
    {
        Transferable transferable = dtde.getTransferable();
        DataFlavor[] dataFlavors = dtde.getCurrentDataFlavors();

        // The drop is tried once for each offered flavor. If more than one flavor carries a cell
        // object with a system ID, the same system is added more than once.
        for(int i = 0; i < dataFlavors.length; ++i)
        {
            try
            {
                JComponent component = (JComponent) getComponent();
                if(component instanceof JGraph)
                {
                    // Transfer data that is not an HSTreeGraphCellObject throws
                    // ClassCastException, which the catch below skips.
                    HSTreeGraphCellObject droppedObject = (HSTreeGraphCellObject) transferable.getTransferData(dataFlavors[i]);
                    // Only objects that name a system are added to the graph; anything else is
                    // accepted but ignored.
                    if (droppedObject.getSystemIID() != null)
                    {
                        // User added the system.
                        droppedObject.setUserAddedFlag(true);
                        hsTreeGraph.add(droppedObject, ((int) dtde.getLocation().getX()), ((int) dtde.getLocation().getY()));
                    }
                }

                // The drop is reported complete for every flavor that transfers, even when nothing
                // was added.
                dtde.dropComplete(true);

            }
            catch (IOException | UnsupportedFlavorException | ClassCastException ub) {
                // Flavours that can't be transferred are skipped.
            }
        }
    }

}
