/*
 * A JTable that puts a synthetic column 0 in front of whatever model it is given. Column 0's
 * header is a refresh button, and its cells flag rows that failed to load. setModel wraps the real
 * model so that every real column moves one place right, and rebuildColumnModel then builds the
 * column model over that wrapper. Header clicks go to SortableHeaderRenderer, which keeps the sort
 * column and direction, builds a SortField and calls reload. internalFireReloadEvent disables the
 * table on the event thread, runs a worker that reloads or refetches the data set from the
 * producer, and then restores the UI and notifies listeners. JumpToKeyListener turns typed letters
 * and digits into a binary search over the sorted column and highlights the closest row.
 */
package com.elratia.common.client.components.table;

import com.elratia.common.client.components.HSJTable;
import com.elratia.common.client.components.HSWindow;
import com.elratia.common.client.components.SortableComponent;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.images.HSImages;
import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.CachingDataSet;
import com.elratia.common.core.access.dataset.DataSetClosedException;
import com.elratia.common.core.access.dataset.DataSetConsumer;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.access.dataset.ReloadException;
import com.elratia.common.core.access.dataset.ReloadableDataSet;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.View;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Model column 0 always belongs to the wrapper, and real model column n is wrapper column n+1, so
 * every index handed to the real model is first shifted back by one.
 */
public class SortableTable extends HSJTable implements SortableComponent
{
    /**
     * Supplies dialog titles and messages such as "bad_data", "unableLoadData" and
     * "unable_start_request".
     */
    private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(SortableTable.class);
    private static final Logger logger = LogManager.getLogger(SortableTable.class);
    
    /**
     * The model actually installed with super.setModel; it is replaced on every setModel call, and
     * code that can run before it exists checks it for null.
     */
    private SimpleTableModelWrapper         tableModelWrapper;
    /**
     * Created in setTableHeader; it holds the current sort column and direction, which
     * JumpToKeyListener also reads directly.
     */
    private SortableHeaderRenderer          sortableHeaderRenderer;
    
    /**
     * Source of fresh data sets; when it is null, a reload's construct step loads nothing but
     * finished() still runs.
     */
    private DataSetProducer                 producer;
    
    /**
     * A single static instance that renders column 0 cells for every SortableTable.
     */
    private static final MostlyUselessRenderer GREY_RENDERER = new MostlyUselessRenderer();
    
    /**
     * Created by the SortableHeaderRenderer constructor and returned as the header component of
     * model column 0; a header click sets its pressed and armed flags, and finished() clears them.
     */
    private JButton                         stinkinRefreshButton;
    /**
     * Passed to the producer on each fresh fetch and compared with lastDataFilter to choose
     * between an in-place reload and a fresh data set.
     */
    private DataFilter                      filter;
    
    /**
     * New listeners are inserted at index 0, so the most recently added listener is notified
     * first.
     */
    private Vector<ISortableTableListener>  sortableTableListeners = null;
    /**
     * When false, the header of column 0 looks like a plain header and ignores clicks, but the
     * column itself stays.
     */
    private boolean                         displayRefreshButton = true;
    /**
     * When false, rebuildColumnModel leaves column 0 out of the column model, so view column 0
     * becomes the first real column, and the Throwable click dialog is off.
     */
    private boolean                         displayRefreshColumn = true;
    /**
     * Gates setWindowCursor, and whether setModel registers this table as a DataSetTableModel's
     * wait component.
     */
    private boolean                         changeCursor = true;
    
    private JumpToKeyListener               jumpToKeyListener;
    /**
     * Checked on every key release and on every paint before the jump-to highlight is used.
     */
    private boolean                         isJumpToEnabled;
    /**
     * A real-model column index (without the refresh offset) used when no header column is sorted;
     * -1 means no fallback column.
     */
    private int                             jumpToColumnNumber;
    /**
     * When true, non-blocking reloads run through parentWindowForSuspend.suspendAndRun instead of
     * the table's own worker.
     */
    private boolean                         suspendOnReload;
    /**
     * Also used on its own: if its window wasClosed, a reload closes the new data set and skips
     * all display work.
     */
    private HSWindow                        parentWindowForSuspend;
    
    /**
     * Keyed by exact exception class; lookup uses getClass(), so a handler registered for a
     * superclass does not match a subclass cause.
     */
    private HashMap<Class<?>, ExceptionHandler>    exceptionMap;
    
    /**
     * lastDataFilter and lastSortField are written only after a data set has been obtained, so
     * they describe the last successful load.
     */
    private DataFilter                      lastDataFilter;
    private SortField                       lastSortField;
  
    /**
     * defaultJumpComparator to be used by all Instances in your app.
     * Overridable by calling setJumpToComparator(...)
     */
    public static Comparator defaultJumpComparator = null;
    
    public SortableTable(TableModel tm)
    {
        // Runs before the header exists, so the columns built here get a null header renderer;
        // setTableHeader below installs sortableHeaderRenderer on each of them. jumpToKeyListener
        // is still null at this point, so setModel skips clearing it.
        setModel(tm);
        
        // Turning display-only mode on leaves jump-to untouched; only turning it off disables
        // jump-to.
        setDisplayOnlyMode(true);
        
        JTableHeader defaultHeader = createDefaultTableHeader();
        // Goes through the override below, which wraps this header's default renderer and adds the
        // click handling.
        setTableHeader(defaultHeader);
        
        sortableTableListeners = new Vector<>();
        
        // defaultJumpComparator is read only here, so changing it later affects only tables built
        // afterwards.
        jumpToKeyListener = new JumpToKeyListener();
        if (defaultJumpComparator != null)
        {
            jumpToKeyListener.setComparator(defaultJumpComparator);
        }
        
        addKeyListener(jumpToKeyListener);
        
        // Jump-to is on, but with jumpToColumnNumber at -1 a search only runs once a header column
        // is sorted or setJumpToColumn is called.
        setUseJumpTo(true);
        
        addMouseListener();
        
        exceptionMap = new HashMap<>();
        
        jumpToColumnNumber = -1;
    }
    
    /**
     * If the first column holds a Throwable,
     * a dialog showing it will be displayed when clicked on.
     */
    private void addMouseListener()
    {
        // Uses columnAtPoint, a view index; the refresh column is built unmovable and
        // InternalColumnModel refuses moves that involve it, so view column 0 is the refresh
        // column whenever it is shown.
        addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent ev)
            {
                // If no object in the first column, no dialog.
                if (!displayRefreshColumn)
                {
                    return;
                }
                // If the click is on any but the first column, no dialog.
                if (columnAtPoint(ev.getPoint()) != 0)
                {
                    return;
                }
                
                int row = rowAtPoint(ev.getPoint());
                
                // On the wrapper, column 0 holds the Throwable thrown while fetching a cached row
                // from a DataSetTableModel, or an empty string otherwise.
                Object o = getModel().getValueAt(row,0);
                
                if (o instanceof Throwable)
                {
                    ThrowableDialog.showThrowable(SortableTable.this, rbh.getText("bad_data"),
                            rbh.getMsg("bad_data"), (Throwable)o);
                }
            }
        });
    }
    
    @Override
    public void setTableHeader(JTableHeader tableHeader)
    {
        // Every call builds a new renderer, and with it a new refresh button and a sort state
        // reset to -1; the header's previous default renderer is kept and decorated.
        sortableHeaderRenderer = new SortableHeaderRenderer(tableHeader.getDefaultRenderer());
        tableHeader.setDefaultRenderer(sortableHeaderRenderer);
        
        super.setTableHeader(tableHeader);
        
        // Added to each header passed in; clicks are ignored while the table is disabled, for
        // example during a reload.
        tableHeader.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent ev)
            {
                if (!SortableTable.this.isEnabled())
                {
                    return;
                }
                
                if (ev.getButton() != MouseEvent.BUTTON1)
                {
                    // Only honor button 1
                    return;
                }
                
                Point point = ev.getPoint();
                
                TableColumnModel tblColumnModel = tableHeader.getColumnModel();
                // getColumnIndexAtX returns -1 for a point beyond the last column, which the check
                // below turns into a no-op.
                int visibleColumnIndex = tblColumnModel.getColumnIndexAtX(point.x);
                if (visibleColumnIndex < 0)
                {
                    return;
                }
                TableColumn theColumn = tblColumnModel.getColumn(visibleColumnIndex);
                // The model index is used because the view order can differ once movable columns
                // have been dragged.
                int modelColumnIndex = theColumn.getModelIndex();
                
                if (!displayRefreshButton && modelColumnIndex == 0)
                {
                    return;
                }
                
                // Shows the button as pressed for the whole reload; finished() releases it.
                if (modelColumnIndex == 0 && stinkinRefreshButton != null)
                {
                    // Mouse click only. Keyboard can't press the stinkin button.
                    stinkinRefreshButton.getModel().setPressed(true);
                    stinkinRefreshButton.getModel().setArmed(true);
                }
                
                // Column 0 reloads with the current sort; any other column changes the sort only
                // if the wrapper reports a SortField for it.
                sortableHeaderRenderer.handleColumnClicked(modelColumnIndex);
            }
        });
        
        // Columns built before this renderer existed, such as those made during construction,
        // would otherwise keep a stale or null header renderer.
        TableColumnModel tcm = getColumnModel();
        for (int i=0; i<tcm.getColumnCount(); i++)
        {
            // Remember, the header renderer must handle the refresh column
            TableColumn tableColumn = tcm.getColumn(i);
            tableColumn.setHeaderRenderer(sortableHeaderRenderer);
        }
    }

    public void setSortFields(SortField[] sortableFields)
    {
        // Sort fields reach only a real model that is a SortableTableModel; for any other model
        // the call does nothing.
        TableModel tm = getRealModel();
        if (tm != null && tm instanceof SortableTableModel)
        {
            SortableTableModel sortableModel = (SortableTableModel)tm;
            sortableModel.setSortFields(sortableFields);
        }
    }
    
    public BasicIdentifier getIdentifier() {
        return null;
    }
    
    public DataFilter getDataFilter() {
        return this.filter;
    }
    
    public void setDataFilter(DataFilter filter)
    {
        this.filter = filter;
    }
    
    public DataSetProducer getProducer()
    {
        return this.producer;
    }
    
    public SortField getCurrentSort() {
        // Builds a new SortField from the header state on each call, so the result reflects the
        // latest header click.
        return sortableHeaderRenderer.buildSortField();
    }
    
    public void setCurrentSort(SortField sf) {
        // Updates only the header state and icons; no data is reloaded.
        sortableHeaderRenderer.setCurrentSort(sf);
    }
    
    public void setProducer(DataSetProducer producer)
    {
        this.producer = producer;
    }
    
    /**
     * Add a TableModelListener BEFORE adding the table model to this table
     * so that the new listener is notified AFTER this table responds to an
     * event.
     */
    @Override
    public void setModel(TableModel tm)
    {
        // A null model becomes an empty DefaultTableModel, so the wrapper constructor never
        // receives null.
        TableModel localTM = tm;
        
        if (jumpToKeyListener != null)
        {
            // Rows are about to change, so any pending type-ahead text and highlighted cell are
            // dropped.
            jumpToKeyListener.clear();
        }
        
        if (localTM == null)
        {
            localTM = new DefaultTableModel();
        }
        
        // A SortableTableModel gets a wrapper that forwards sort lookups; any other model gets a
        // wrapper whose sort lookups return null, which makes every header unsortable.
        if (localTM instanceof SortableTableModel)
        {
            tableModelWrapper = new SortableTableModelWrapper((SortableTableModel)localTM);
        }
        else
        {
            tableModelWrapper = new SimpleTableModelWrapper(localTM);
        }
        
        // JTable itself sees only the wrapper, so its row and column indices include the refresh
        // column.
        super.setModel(tableModelWrapper);
        
        if (localTM instanceof DataSetTableModel)
        {
            DataSetTableModel dstm = (DataSetTableModel)localTM;
            // A wait component is set only if the model has none yet and changeCursor is on,
            // whereas setJTable always runs.
            if (dstm.getWaitComponent() == null && changeCursor)
            {
                dstm.setWaitComponent(this);
            }
            
            dstm.setJTable(this);
        }
        
        // The wrapper's column count has changed, and JTable's own columns would lack the fixed
        // refresh column and the sort header renderer.
        rebuildColumnModel();
    }
    
    /**
     * Returns the TableModel given to this SortableTable
     * whether it was a SortableTableModel or a TableModel.
     * "super.getModel()" returns the wrapper.
     */
    public TableModel getRealModel()
    {
        // Before the first wrapper exists, whatever model the superclass holds is returned.
        if (tableModelWrapper == null)
        {
            return super.getModel();
        }
        
        return tableModelWrapper.getRealModel();
    }
    
    public void setDisplayRefresh(boolean bool)
    {
        // Changes only the header's look; column 0 stays in the column model.
        displayRefreshButton = bool;
        rebuildColumnModel();
    }
    
    public void setDisplayRefreshButtonAndColumn(boolean bool)
    {
        displayRefreshButton = bool;
        displayRefreshColumn = bool;
        // Rebuilding adds or removes the column 0 TableColumn to match the new flag.
        rebuildColumnModel();
    }
    
    public void setSuspendOnReload(boolean suspendOnReload, HSWindow parentWindow)
    {
        // A window is required only when enabling; disabling with a non-null window still stores
        // it, and reloads then use it for their wasClosed checks.
        if (suspendOnReload && parentWindow == null)
        {
            throw new NullPointerException("parentWindow parameter cannot be null");
        }
        
        parentWindowForSuspend = parentWindow;
        this.suspendOnReload = suspendOnReload;
    }
    
    public boolean isSuspendOnReload()
    {
        return suspendOnReload;
    }
    
    @Override
    public void setEnabled(boolean enabled)
    {
        // Keeps the refresh button in step with the table, which a reload disables at its start
        // and re-enables in finished().
        super.setEnabled(enabled);
        if (stinkinRefreshButton != null)
        {
            stinkinRefreshButton.setEnabled(enabled);
        }
    }
    
    public void setUseJumpTo(boolean b)
    {
        isJumpToEnabled = b;
    }
    
    public void setJumpToComparator(Comparator<String> comparator)
    {
        // jumpToKeyListener is assigned in the constructor, so this exception covers calls made
        // before that point.
        if (jumpToKeyListener != null)
        {
            jumpToKeyListener.setComparator(comparator);
        }
        else
        {
            throw new IllegalStateException("JumpToKeyListener is null.");
        }
    }
    
    public void setJumpToWaitTime(int waitTime)
    {
        if (jumpToKeyListener != null)
        {
            // Only the timer's initial delay changes; the listener's waitTime field keeps its
            // initial 1000.
            jumpToKeyListener.setWaitTime(waitTime);
        }
        else
        {
            throw new IllegalStateException("JumpToKeyListener is null.");
        }
    }
    
    /**
     * &lt;0 turns jump-to off.
     * &gt;=0 turns jump-to on and uses this column, searched in
     * ascending order, whenever no header column is sorted.
     */
    public void setJumpToColumn(int columnNumber)
    {
        // criteriaChanged adds one to this number when the installed model is a WrapperTableModel;
        // for example, 2 searches wrapper column 3.
        if (columnNumber < 0)
        {
            jumpToColumnNumber = -1;
            isJumpToEnabled = false;
        }
        else
        {
            jumpToColumnNumber = columnNumber;
            isJumpToEnabled = true;
        }
    }
    
    public void setDisplayOnlyMode(boolean displayOnlyMode)
    {
        // Turning display-only mode on does not re-enable jump-to; setUseJumpTo or setJumpToColumn
        // must do that.
        if (!displayOnlyMode)
        {
            setUseJumpTo(false);
        }
        super.setDisplayOnlyMode(displayOnlyMode);
    }
    
    
    public boolean getChangeCursor()
    {
        return changeCursor;
    }
    
    public void setChangeCursor(boolean bool)
    {
        // Affects later setModel calls and later reload cursor changes, not a wait component
        // already set.
        changeCursor = bool;
    }
    
    protected void rebuildColumnModel()
    {
        // This column model refuses any move where either column is not movable.
        InternalColumnModel tcm = new InternalColumnModel();
        
        // Add the first column and make sure it's 22 pixels wide
        InternalTableColumn tableColumn = new InternalTableColumn(0);
        // A fixed 22 px column, which leaves room around the 20x20 refresh button.
        tableColumn.setPreferredWidth(22);
        tableColumn.setMaxWidth(22);
        tableColumn.setMinWidth(22);
        
        tableColumn.setMovable(false);
        tableColumn.setResizable(false);
        
        // When hidden, model column 0 still exists in the wrapper but has no TableColumn, so view
        // indices shift: view 0 becomes model 1.
        if (displayRefreshColumn)
        {
            tcm.addColumn(tableColumn);
        }
        
        // Add remaining columns
        for (int i=1; i<tableModelWrapper.getColumnCount(); i++)
        {
            tableColumn = new InternalTableColumn(i);
            
            ColumnDefinition columnInfo = tableModelWrapper.getColumnDefinition(i);
            
            // A column without a definition takes its title from the wrapper and stays unmovable,
            // because InternalTableColumn's flag defaults to false.
            if (columnInfo == null)
            {
                tableColumn.setHeaderValue(tableModelWrapper.getColumnName(i));
            }
            else
            {
                // The definition prepares the column, and its own movable flag then decides
                // whether the column can be dragged.
                columnInfo.prepareColumn(tableColumn);
                tableColumn.setMovable(columnInfo.isMovable());
            }
            
            tableColumn.setHeaderRenderer(sortableHeaderRenderer);
            tcm.addColumn(tableColumn);
        }
        
        // Installing a new column model discards any column widths or order the user had set.
        setColumnModel(tcm);
    }
    
    @Override
    public TableCellRenderer getCellRenderer(int row, int column)
    {
        // column is a view index; because the refresh column cannot move, view 0 is the refresh
        // column only while it is displayed, and otherwise view 0 is a real column that gets the
        // normal renderer.
        if (tableModelWrapper != null && column == 0 && displayRefreshColumn)
        {
            return GREY_RENDERER;
        }
        else
        {
            return super.getCellRenderer(row, column);
        }
    }
    
    @Override
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        if (isJumpToEnabled)
        {
            // Drawn after the table paints itself, so the highlight lies over the cell's normal
            // rendering.
            jumpToKeyListener.paintCriteria(g);
        }
    }
    
    public void registerExceptionHandler(Class clazz, ExceptionHandler handler)
    {
        // Only the class is checked; a null handler is stored as-is, and lookup then behaves as if
        // no handler were registered.
        ValidationHelper.checkForNull("Exception class", clazz);
        
        // Note: We are not bothering to check for nulls here. It's their problem if they screw it up.
        exceptionMap.put(clazz, handler);
    }
    
    /**
     * Unwraps the caching layer so an in-place reload acts on the underlying data set; the result
     * is null when the real model is not a DataSetTableModel or has no data set yet.
     */
    private DataSet findDataSet()
    {
        DataSet ds = null;
        
        TableModel tm = getRealModel();
        
        if (tm instanceof DataSetTableModel)
        {
            DataSetTableModel dstm = (DataSetTableModel)tm;
            CachingDataSet cds = dstm.getDataSet();
            if (cds != null)
            {
                ds = cds.getWrappedDataSet();
            }
        }
        
        return ds;
    }
    
    private void internalFireReloadEvent(final SortField sortField, boolean block)
    {
        // If there is a dynamic filter in use, always get a fresh dataset.
        // Otherwise, when the sort and the filter equal the last ones used,
        // try to reload the current dataset instead of getting a fresh one.
        // A filter whose criteria are unchanged only counts as the same
        // filter if it is the same reference or its equals() says so.
        
        final boolean getFocusBack = isFocusOwner();
        boolean useSimpleReload = false;
        
        // A null filter always forces a fresh fetch. For example, clicking the refresh header with
        // an unchanged sort and a non-dynamic filter tries a reload, while clicking a different
        // column changes the sort and fetches fresh data.
        if (filter != null && !filter.hasDynamicFilterCriteria() && Equal.isEqual(lastSortField,sortField) && Equal.isEqual(lastDataFilter,filter))
        {
            useSimpleReload = true;
        }
        
        final boolean isReload = useSimpleReload;
        
        // The cursor to restore is captured before the wait cursor is set; without a parent window
        // the default cursor is used.
        Cursor previousCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
        Window w = getParentWindow();
        if (w != null)
        {
            previousCursor = w.getCursor();
        }
        
        final Cursor previousCursorFinal = previousCursor;
        
        final SwingWorkerTarget worker = new SwingWorkerTarget()
        {
            // Written in construct() and read in finished(), which can run on different threads.
            Throwable badThing = null;
            // The header's resizing flag is saved here in construct() and put back in finished().
            boolean allowResize;
            
            @Override
            public void construct()
            {
                if (producer != null)
                {
                    // Reloads of tables that share a producer are serialized by this lock.
                    synchronized(producer)
                    {
                        try
                        {
                            allowResize = getTableHeader().getResizingAllowed();
                            // Column resizing is blocked while data is being loaded.
                            getTableHeader().setResizingAllowed(false);
                            
                            // Fired from whichever thread runs construct(); for a blocking reload
                            // that is the caller's thread, and a listener that consumes the event
                            // stops later listeners only.
                            fireReloadStartedEvent(new SortableTableEvent(SortableTable.this));
                            
                            DataSet ds = findDataSet();
                            
                            boolean getFreshDataSet = true;
                            
                            // An in-place reload is tried only for a ReloadableDataSet; either
                            // reload failure closes the old set (ignoring close errors) and falls
                            // through to a fresh fetch.
                            if (isReload && ds instanceof ReloadableDataSet)
                            {
                                try
                                {
                                    ((ReloadableDataSet)ds).reload();
                                    getFreshDataSet = false;
                                }
                                catch (ReloadException ex)
                                {
                                    logger.debug("Unable to reload a data set, will try to fetch a fresh data set instead.", ex);
                                    try
                                    {
                                        ds.close();
                                    }
                                    catch (Exception ex2)
                                    {
                                        // Ignored
                                    }
                                }
                                catch (DataSetClosedException ex)
                                {
                                    logger.debug("Unable to reload a data set, it is closed. Will try to fetch a fresh data set instead.", ex);
                                    try
                                    {
                                        ds.close();
                                    }
                                    catch (Exception ex2)
                                    {
                                        // Ignored
                                    }
                                }
                            }
                            
                            if (getFreshDataSet)
                            {
                                // A fresh data set is requested for the current user's identity
                                // with the table's filter and the requested sort.
                                ds = producer.getDataSet(CurrentUser.getInstance().getIdentity(),filter,sortField);
                            }
                            
                            lastSortField = sortField;
                            lastDataFilter = filter;
                            
                            TableModel tm = getRealModel();
                            
                            // The real model is handed the set whether it was reloaded or fetched
                            // fresh.
                            if (tm != null && tm instanceof DataSetConsumer)
                            {
                                ((DataSetConsumer)tm).setDataSet(ds);
                            }
                            
                            // See if we should bother to leave the data set open, or close it instead
                            if (parentWindowForSuspend != null && parentWindowForSuspend.wasClosed())
                            {
                                ds.close();
                            }
                        }
                        catch (Exception ex)
                        {
                            // Any Exception is kept for finished(); Errors are not caught here.
                            badThing = ex;
                        }
                    }
                }
            }
            
            @Override
            public void finished()
            {
                // This early return also skips re-enabling the table, restoring the cursor and
                // firing the finished event.
                if (parentWindowForSuspend != null && parentWindowForSuspend.wasClosed())
                {
                    // No point to trying to display anything. Window has gone away. Nothing else to do.
                    return;
                }
                
                // Releases the pressed look set by the header click.
                if (stinkinRefreshButton != null)
                {
                    stinkinRefreshButton.getModel().setArmed(false);
                    stinkinRefreshButton.getModel().setPressed(false);
                }
                
                if (badThing != null)
                {
                    boolean closeParentWindow = false;
                    
                    String errMsg = null;
                    
                    String myName = getName();
                    
                    // A component name, when set, is put into the error message.
                    if (myName != null && myName.length() != 0)
                    {
                        errMsg = rbh.getMsg("unableLoadNamedData",myName);
                    }
                    else
                    {
                        errMsg = rbh.getText("unableLoadData");
                    }
                                        
                    // Display more information if possible.
                    if (badThing instanceof ResourceUnavailableException && badThing.getCause() != null && badThing.getCause() instanceof Exception)
                    {
                        Exception cause = (Exception)badThing.getCause();
                        if (cause != null)
                        {
                            ExceptionHandler handy = exceptionMap.get(cause.getClass());
                            if (handy != null)
                            {
                                // The handler's text goes on a new line below the generic message,
                                // and its closeWindow answer decides whether the parent window is
                                // hidden.
                                errMsg += ("\n" + handy.getMessage(cause));
                                closeParentWindow = handy.closeWindow(cause);
                            }
                        }
                    }
                    
                    ThrowableDialog.showThrowable(getParentWindow(),errMsg,badThing);
                    // The second argument is 0 on this failure path and 1 on success.
                    fireReloadFinishedEvent(new SortableTableEvent(SortableTable.this,0));
                    
                    if (closeParentWindow)
                    {
                        // Only the suspend window can be hidden; without one, closeParentWindow
                        // has no effect.
                        if (parentWindowForSuspend != null)
                        {
                            ((Window)parentWindowForSuspend).setVisible(false);
                        }
                    }
                }
                else
                {
                    fireReloadFinishedEvent(new SortableTableEvent(SortableTable.this,1));
                }
                
                // Re-enables the table whatever the outcome; this also re-enables the refresh
                // button through the override.
                setEnabled(true);
                
                getTableHeader().setResizingAllowed(allowResize);
                
                if (previousCursorFinal != null)
                {
                    // Never restore a wait cursor.
                    Cursor newCursor;
                    // If this reload began while another had already set a wait cursor, the
                    // captured cursor is WAIT, so the default cursor is used instead.
                    if (previousCursorFinal.getType() == Cursor.WAIT_CURSOR)
                    {
                        newCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
                    }
                    else
                    {
                        newCursor = previousCursorFinal;
                    }
                    setWindowCursor(newCursor);
                }
                
                repaintWindow();
                if (getFocusBack)
                {
                    requestFocusInWindow();
                }
            }
        };
        
        // Selection, enabled state and cursor are Swing state, so they are changed on the event
        // thread, directly if already there and through invokeAndWait otherwise.
        Runnable initRunner = new Runnable()
        {
            @Override
            public void run()
            {
                clearSelection();
                setEnabled(false);
                setWindowCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            }
        };
        
        if (SwingUtilities.isEventDispatchThread())
        {
            initRunner.run();
        }
        else
        {
            try
            {
                SwingUtilities.invokeAndWait(initRunner);
            }
            catch (InterruptedException e) { }
            catch (InvocationTargetException ex)
            {
                // If the preparation step throws, the reload is abandoned before any worker runs.
                ThrowableDialog.showThrowable(this,rbh.getMsg("unable_start_request"),ex);
                return;
            }
        }
        
        if (block)
        {
            // Blocking mode runs construct() on the calling thread, which reloadAndBlock
            // guarantees is not the event thread, then waits for finished() on the event thread.
            worker.construct();
            try
            {
                SwingUtilities.invokeAndWait(new Runnable() { public void run() { worker.finished(); } });
            }
            catch (InterruptedException e) { }
            catch (InvocationTargetException ex)
            {
                ThrowableDialog.showThrowable(this,rbh.getMsg("unable_finish_request"),ex);
            }
        }
        else
        {
            // Non-blocking mode hands the worker to the suspend window or to the table's own Swing
            // worker.
            if (isSuspendOnReload())
            {
                parentWindowForSuspend.suspendAndRun(worker);
            }
            else
            {
                worker.startOnSwingWorker();
            }
        }
    }
    
    private Window getParentWindow()
    {
        // Returns null while the table is not inside a window, which the callers below check for.
        return SwingUtilities.getWindowAncestor(this);
    }
    
    protected void repaintWindow()
    {
        Window w = getParentWindow();
        if (w != null)
        {
            w.repaint();
        }
    }
    
    protected void setWindowCursor(Cursor cursor)
    {
        // Does nothing when changeCursor is off or the table has no window.
        if (changeCursor)
        {
            Window w = getParentWindow();
            if (w != null)
            {
                w.setCursor(cursor);
            }
        }
    }
    
    /**
     * Refreshes using the current sort field.
     */
    public void reload()
    {
        // Column 0 leaves the sort state unchanged, so this reloads with buildSortField() of the
        // current state.
        sortableHeaderRenderer.handleColumnClicked(0);
    }
    
    /**
     * Refreshes using the given sort field.
     */
    public void reload(SortField newSortField)
    {
        // Clears the jump-to state, makes the header match the new sort, starts a non-blocking
        // reload and repaints so the sort icons update.
        jumpToKeyListener.clear();
        setSortField(newSortField);
        internalFireReloadEvent(newSortField, false);
        repaint();
    }
    
    public void reloadAndBlock()
    {
        // Blocking on the event thread would stop finished(), which runs through invokeAndWait,
        // from running.
        if (SwingUtilities.isEventDispatchThread())
        {
            throw new IllegalStateException("Cannot execute reload on Event Dispatch thread.");
        }
        
        jumpToKeyListener.clear();
        // Uses the header's current sort as-is, without passing it back through setSortField.
        internalFireReloadEvent(getCurrentSort(),true);
    }
    
    /**
     * ONLY TO BE CALLED FROM A NON-EVENT DISPATCH THREAD.
     * Reloads and blocks until the reload is finished.
     */
    public void reloadAndBlock(SortField newSortField)
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            throw new IllegalStateException("Cannot execute reload on Event Dispatch thread.");
        }
        jumpToKeyListener.clear();
        setSortField(newSortField);
        internalFireReloadEvent(newSortField, true);
    }
    
    /**
     * Sets the internal sort field cache. (This method does not reload data.)
     */
    public void setSortField(SortField newSortField)
    {
        // The renderer exists only after setTableHeader, so earlier calls are ignored.
        if (sortableHeaderRenderer != null)
        {
            sortableHeaderRenderer.setCurrentSort(newSortField);
        }
    }
    
    public void addSortableTableListener(ISortableTableListener stl)
    {
        // Because the newest listener is first, it can consume an event before older listeners see
        // it.
        sortableTableListeners.add(0, stl);
    }
    
    public void removeSortableTableListener(ISortableTableListener stl)
    {
        sortableTableListeners.remove(stl);
    }
    
    private void fireReloadStartedEvent(SortableTableEvent ev)
    {
        Enumeration listeners = sortableTableListeners.elements();
        
        // Stops notifying as soon as a listener consumes the event.
        while (listeners.hasMoreElements() && !ev.isConsumed())
        {
            ISortableTableListener stl = (ISortableTableListener)listeners.nextElement();
            stl.reloadStarted(ev);
        }
    }
    
    private void fireReloadFinishedEvent(SortableTableEvent ev)
    {
        Enumeration listeners = sortableTableListeners.elements();
        
        while (listeners.hasMoreElements() && !ev.isConsumed())
        {
            ISortableTableListener stl = (ISortableTableListener)listeners.nextElement();
            stl.reloadFinished(ev);
        }
    }
    
    @Override
    public void updateUI()
    {
        super.updateUI();
        // The shared renderer is refreshed by every table's updateUI, so it picks up the current
        // look and feel's header colours and font.
        GREY_RENDERER.updateUI();
        stinkinRefreshButton.updateUI();
    }
    
    private SortField getLastSortField(SortField sortField)
    {
        // Keeps a sort that matches no header column only if the DataSetTableModel accepts it; any
        // other model yields null.
        if (getRealModel() instanceof DataSetTableModel)
        {
            if (((DataSetTableModel)getRealModel()).isValidSortField(sortField))
            {
                return sortField;
            }
        }
        
        return null;
    }
    
    public boolean isDisplayRefreshColumn()
    {
        return displayRefreshColumn;
    }
    
    /**
     * Adapts any TableModel by adding column 0 in front of it; indices of 1 and above go to the
     * real model minus one, so getValueAt(r, 3) reads real column 2.
     */
    private class SimpleTableModelWrapper implements SortableTableModel, ColumnDefinitionTableModel, WrapperTableModel
    {
        private TableModel tm;
        
        SimpleTableModelWrapper(TableModel tm)
        {
            if (tm == null)
            {
                throw new NullPointerException("Table model passed in is null.");
            }
            this.tm = tm;
        }
        
        public int getNumberSortableColumns()
        {
            // Counts only real columns, not the added column 0.
            return tm.getColumnCount();
        }
        
        public TableModel getRealModel()
        {
            return tm;
        }
        
        public int getFirstRealColumn()
        {
            return 1;	// First column of this model is refresh column
        }
        
        public void addTableModelListener(TableModelListener l)
        {
            // Listeners are registered on the real model, so events reach them exactly as the real
            // model fires them, with no column offset applied.
            tm.addTableModelListener(l);
        }
        
        public Class<?> getColumnClass(int columnIndex)
        {
            if (columnIndex == 0)
            {
                return String.class;
            }
            return tm.getColumnClass(columnIndex-1);	// Back out for refresh button
        }
        
        public int getColumnCount()
        {
            return tm.getColumnCount()+1;	// Add extra for refresh button
        }
        
        public String getColumnName(int columnIndex)
        {
            if (columnIndex == 0)
            {
                return rbh.getStdMsg("refresh_verb");
            }
            return tm.getColumnName(columnIndex-1);	// Back out for refresh button
        }
        
        public int getRowCount()
        {
            return tm.getRowCount();
        }
        
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            // Column 0 only re-reads rows already in the cache, so rendering it never triggers a
            // load; a fetch that throws returns the Throwable, which the grey renderer shows as
            // "!" and a click opens in a dialog.
            if (columnIndex == 0)
            {
                TableModel realTM = getRealModel();
                
                if (realTM != null && realTM instanceof DataSetTableModel)
                {
                    DataSetTableModel dstm = (DataSetTableModel)realTM;
                    if (dstm.isInCache(rowIndex))
                    {
                        try
                        {
                            dstm.get(rowIndex);
                        }
                        catch (Throwable t)
                        {
                            // bad data
                            return t;
                        }
                    }
                }
                // Uncached rows and non-DataSet models show an empty string in column 0.
                return "";
            }
            return tm.getValueAt(rowIndex, columnIndex-1); // Back out for refresh button
        }
        
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            if (columnIndex == 0)
            {
                // Column 0 is read-only, and setValueAt below drops writes to it.
                return false;
            }
            return tm.isCellEditable(rowIndex, columnIndex-1);	// Back out for refresh button
        }
        
        public void removeTableModelListener(TableModelListener l)
        {
            tm.removeTableModelListener(l);
        }
        
        public void setValueAt(Object aValue, int rowIndex, int columnIndex)
        {
            if (columnIndex == 0)
            {
                return;
            }
            tm.setValueAt(aValue, rowIndex, columnIndex-1);		// Back out for refresh button
        }
        
        public SortField getSortFieldForColumn(int column)
        {
            // A plain model has no sort fields, so clicks on its headers return before any reload.
            return null;
        }
        
        public void setSortFields(SortField[] array) {}
        
        public void closeDataSet()
        {
                // Ignored
        }
        
        public ColumnDefinition getColumnDefinition(int column)
        {
            if (tm instanceof ColumnDefinitionTableModel)
            {
                // rebuildColumnModel asks only from column 1 upward, so the real model receives
                // indices of 0 and above from there.
                return ((ColumnDefinitionTableModel)tm).getColumnDefinition(column-1);
            }
            return null;
        }
    }
    
    /**
     * Forwards sort-field lookups, sort-field updates and data-set closing to the real sortable
     * model, with the same one-column offset as the base wrapper.
     */
    private class SortableTableModelWrapper extends SimpleTableModelWrapper
    {
        private SortableTableModel stm;
        
        SortableTableModelWrapper(SortableTableModel tm)
        {
            super(tm);
            stm = tm;
        }
        
        @Override
        public SortField  getSortFieldForColumn(int column)
        {
            return stm.getSortFieldForColumn(column-1);
        }
        
        @Override
        public void setSortFields(SortField[] array)
        {
            stm.setSortFields(array);
        }
        
        @Override
        public void closeDataSet()
        {
            stm.closeDataSet();
        }
    }
    
    /**
     * Decorates the header's default renderer and owns the sort state: currentSortColumn is a
     * wrapper column index, or -1 when the sort matches no header, and currentSortDirection 0
     * means ascending and 1 descending, matching the icons.
     */
    private class SortableHeaderRenderer implements TableCellRenderer
    {
        private Icon                refreshIcon;
        private Icon                ascendingIcon;
        private Icon                descendingIcon;
        private Icon                notSortedAscendIcon;
        private Icon                notSortedDescendIcon;
        private Icon                spacerIcon;
        
        private TableCellRenderer   defaultRenderer;
        private int                 currentSortColumn;
        private int                 currentSortDirection;
        
        SortableHeaderRenderer(TableCellRenderer defaultRenderer)
        {
            this.defaultRenderer = defaultRenderer;
            // Starting at -1 makes buildSortField fall back to lastSortField until a column is
            // chosen.
            currentSortColumn = -1;
            
            refreshIcon = HSImages.getImage("com/elratia/common/client/images/refresh_16.png");
            // Each new header renderer creates and replaces the table's refresh button.
            stinkinRefreshButton = new JButton();
            stinkinRefreshButton.setIcon(refreshIcon);
            
            ascendingIcon = HSImages.getImage("com/elratia/common/client/images/ascending_16.png");
            descendingIcon = HSImages.getImage("com/elratia/common/client/images/descending_16.png");
            
            spacerIcon = HSImages.getImage("com/elratia/common/client/images/transparent_16.png");
            
            // Disabled versions of the sort icons mark sortable columns that are not the current sort.
            notSortedAscendIcon = new JButton(ascendingIcon).getDisabledIcon();
            notSortedDescendIcon = new JButton(descendingIcon).getDisabledIcon();
            
            stinkinRefreshButton.setPreferredSize(new Dimension(20,20));
            stinkinRefreshButton.setMaximumSize(new Dimension(20,20));
            stinkinRefreshButton.setMinimumSize(new Dimension(20,20));
        }
        
        @Override
        public Component getTableCellRendererComponent(JTable table,
                                                        Object value,
                                                        boolean isSelected,
                                                        boolean hasFocus,
                                                        int row,
                                                        int column)
        {
            // The component returned may be the same instance for every header, so every property
            // changed below (icon, disabled icon, HTML view, enabled) is set on each call to avoid
            // carrying values over from another column.
            Component c = defaultRenderer.getTableCellRendererComponent(table, value,
                            isSelected, hasFocus, row, column);
            
            if (tableModelWrapper == null)
            {
                return c;
            }
            
            int modelColumn = table.convertColumnIndexToModel(column);
            
            // When the button is hidden, icons are cleared because the shared label may still
            // carry a sort icon from another column.
            if (modelColumn == 0 && displayRefreshColumn)
            {
                if (displayRefreshButton)
                {
                    return stinkinRefreshButton;
                }
                else
                {
                    // Appear just like the rest of the headers
                    ((JLabel)c).setIcon(null);
                    ((JLabel)c).setDisabledIcon(null);
                    c.setEnabled(true);
                    return c;
                }
            }
            
            if (c instanceof JLabel)
            {
                JLabel l = (JLabel)c;
                
                /*
                We are not using HTML to align cell values.
                Look for HTML and then wrap in pre so that
                the individual renderers control alignment.
                */
                
                final String PRE_STR = "<pre>";
                final String PRE_END = "</pre>";
                
                String s = value.toString();
                View view = null;
                
                boolean makeHtml = false;
                
                String pre = "";
                String preEnd = "";

                // For example, "<html>A</html>" becomes "A" and is later re-wrapped as
                // "<html><center>A</center></html>".
                if (s.indexOf("<html>") >= 0)
                {
                    s = s.replaceAll("<html>",""); // both replacements remove the html tags
                    s = s.replaceAll("</html>","");
                    makeHtml = true;
                }
                
                // A line break counts only after the first character; for example "Last\nName"
                // becomes "Last<br>Name" and ends up as
                // "<html><center>Last<br>Name</center></html>".
                if (s.indexOf("\n") > 0)
                {
                    // Convert all line breaks to html break
                    s = s.replaceAll("\n", "<br>");
                    makeHtml = true;
                }
                
                if (makeHtml)
                {
                    // A caller's <pre> is kept in place of <center>:
                    // "<html><pre>A\nB</pre></html>" becomes "<html><pre>A<br>B</pre></html>".
                    if (s.indexOf(PRE_STR) >= 0)
                    {
                        s = s.replaceAll(PRE_STR,""); // both replacements remove the pre tags
                        s = s.replaceAll(PRE_END,"");
                        pre = PRE_STR;
                        preEnd = PRE_END;
                    }
                    
                    //
                    // NIMBUS HACK
                    //
                    
                    String startFont = "";
                    String endFont = "";
                    
                    if (!isEnabled())
                    {
                        // Color the text with Label.disabledForeground.
                        
                        Color color = UIManager.getColor("Label.disabledForeground");
                        // Each channel becomes two hex digits, zero-padded below 16; for example
                        // r=5, g=128, b=255 gives "#0580ff".
                        int r = color.getRed();
                        int g = color.getGreen();
                        int b = color.getBlue();
                        
                        StringBuffer sb = new StringBuffer();
                        sb.append("<font color=\"#");
                        if (r < 16) sb.append("0");
                        sb.append(Integer.toHexString(r));
                        if (g < 16) sb.append("0");
                        sb.append(Integer.toHexString(g));
                        if (b < 16) sb.append("0");
                        sb.append(Integer.toHexString(b));
                        sb.append("\">");
                        startFont = sb.toString();
                        endFont = "</font>";
                    }
                    
                    
                    StringBuffer htmlStuff = new StringBuffer();
                    
                    htmlStuff.append("<html>");
                    
                        // Change from the default alignment, defer to <pre> if supplied.
                        
                    if (pre.length() > 0)
                    {
                        htmlStuff.append(pre);
                    }
                    else
                    {
                        htmlStuff.append("<center>");
                    }
                    
                    htmlStuff.append(startFont);
                    
                    htmlStuff.append(s);
                    
                    htmlStuff.append(endFont);
                    
                    if (preEnd.length() > 0)
                    {
                        htmlStuff.append(preEnd);
                    }
                    else
                    {
                        htmlStuff.append("</center>");
                    }
                    
                    htmlStuff.append("</html>");
                    
                    String html = htmlStuff.toString();
                    
                    // The HTML view is stored under BasicHTML.propertyKey so the label paints this
                    // markup.
                    view = BasicHTML.createHTMLView(l, html);
                    l.setText(html);
                }
                // For plain text, view is still null here, which removes any HTML view left on the
                // shared label by an earlier header.
                l.putClientProperty(BasicHTML.propertyKey, view);
                
                // The text sits left of the icon, putting the sort arrow on the right.
                l.setHorizontalTextPosition(SwingConstants.LEFT);
                // The transparent spacer keeps a disabled header the same width without showing an
                // arrow.
                l.setDisabledIcon(spacerIcon);
                
                // The current sort column shows the solid arrow for its direction; other columns
                // show the muted arrow for their own default direction if sortable, and no icon
                // otherwise.
                if (modelColumn == currentSortColumn)
                {
                    switch(currentSortDirection)	//lint !e616
                    {
                        case 0:     l.setIcon(ascendingIcon); break;
                        case 1:     l.setIcon(descendingIcon); break;
                    }
                }
                else
                {
                    l.setIcon(null);
                    
                    SortField sortField = tableModelWrapper.getSortFieldForColumn(modelColumn);
                    
                    if (sortField != null)
                    {
                        if (sortField.isAscending())
                        {
                            l.setIcon(notSortedAscendIcon);
                        }
                        
                        if (sortField.isDescending())
                        {
                            l.setIcon(notSortedDescendIcon);
                        }
                    }
                }
                // The header is greyed out while the table is disabled, for example during a
                // reload.
                l.setEnabled(isEnabled());
                return l;
            }
            else
            {
                c.setEnabled(isEnabled());
                return c;
            }					
        }
        
        SortField buildSortField()
        {
            if (currentSortColumn == -1)
            {
                // With no header column selected, the last sort that matched no header is reused
                // if the model accepts it.
                return getLastSortField(lastSortField);
            }
            
            SortField sortField = tableModelWrapper.getSortFieldForColumn(currentSortColumn);
            
            if (sortField == null)
            {
                return null;
            }
            
            // Keeps the column's field and secondary sort but uses the direction chosen by clicks,
            // not the column's default direction.
            GenericSortField gsf = new GenericSortField(sortField.getField(),currentSortDirection);
            
            gsf.setSecondarySort(sortField.getSecondarySort());
            
            return gsf;
        }
        
        void handleColumnClicked(int column)
        {
            // Column 0 skips all state changes, so clicking the refresh header reloads with the
            // current sort.
            if (column != 0)
            {
                SortField sortInfo = tableModelWrapper.getSortFieldForColumn(column);
                
                if (sortInfo == null)
                {
                    return;
                }
                
                // For example, a first click on column 2 sets column 2 with that column's default
                // direction, the next click toggles 0 to 1 or 1 to 0, and a click on column 3
                // switches to column 3's default direction.
                if (currentSortColumn == column)
                {
                    // switch direction
                    if (currentSortDirection == 0)
                    {
                        currentSortDirection = 1;
                    }
                    else
                    {
                        currentSortDirection = 0;
                    }
                }
                else
                {
                    currentSortColumn = column;
                    currentSortDirection = sortInfo.getDirection();
                }
            }
            
            // reload(SortField) also calls setSortField, which maps the built field back onto a
            // column through setCurrentSort.
            reload(buildSortField());
        }
        
        void setCurrentSort(SortField newSort)
        {
            if (newSort != null)
            {
                boolean columnFound = false;
                for (int i=0; i<tableModelWrapper.getColumnCount(); i++)
                {
                    SortField sortField = tableModelWrapper.getSortFieldForColumn(i);
                    // getField() values are compared with ==, and the first matching column wins.
                    if (sortField != null && sortField.getField() == newSort.getField())
                    {
                        currentSortColumn = i;
                        columnFound = true;
                        break;
                    }
                }
                
                // A sort that matches no header is kept in lastSortField with column -1, so no
                // header shows the solid arrow.
                if (!columnFound)
                {
                    lastSortField = newSort;
                    currentSortColumn = -1;
                }
                
                // The direction is taken even when no column matched.
                currentSortDirection = newSort.getDirection();
            }
            else
            {
                lastSortField = newSort;
                currentSortColumn = -1;
            }
        }
    }
    
    private class InternalColumnModel extends DefaultTableColumnModel
    {
        @Override
        public void moveColumn(int col, int newCol)
        {
            // The casts hold because rebuildColumnModel fills this model only with
            // InternalTableColumn instances.
            InternalTableColumn oldColumn = (InternalTableColumn) getColumn(col);
            InternalTableColumn newColumn = (InternalTableColumn) getColumn(newCol);
            
            // A move is refused if either column is unmovable, so the refresh column and columns
            // without a definition stay where they are.
            if (oldColumn.isMovable() && newColumn.isMovable())
            {
                super.moveColumn(col, newCol);
            }
        }
    }
    
    private class InternalTableColumn extends TableColumn
    {
        /**
         * Defaults to false, so a column is draggable only after setMovable(true).
         */
        private boolean isMovable;
        
        InternalTableColumn(int index)
        {
            super(index);
        }
        
        public void setMovable(boolean canBeMoved)
        {
            isMovable = canBeMoved;
        }
        
        public boolean isMovable()
        {
            return isMovable;
        }
    }
    
    /**
     * A single static instance serves all tables; updateUI gives it the header's colours, font and
     * border, so column 0 cells look like header cells.
     */
    static class MostlyUselessRenderer extends DefaultTableCellRenderer implements NonOverridableRenderer
    {
        MostlyUselessRenderer()
        {
            setText("");
            setHorizontalAlignment(CENTER);
        }
        
        @Override
        public Component getTableCellRendererComponent(JTable table,
           Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            // Follows the table's enabled state on every call, since one instance serves every
            // table.
            setEnabled(table.isEnabled());
            
            if (value != null && value instanceof Throwable)
            {
                setForeground(UIManager.getColor("ElraTia.errorForeground"));
                // Failed rows show "!" in the error colour; anything else shows its text, which
                // for the wrapper is normally the empty string.
                setText("!");
            }
            else
            {
                setForeground(UIManager.getColor("TableHeader.foreground"));
                setText("" + value);
            }
            
            return this;
        }
        
        @Override
        public void updateUI()
        {
            super.updateUI();
            setForeground(UIManager.getColor("TableHeader.foreground"));
            setBackground(UIManager.getColor("TableHeader.background"));
            setFont(UIManager.getFont("TableHeader.font"));
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        }
    }

    /**
     * Type-ahead search: typed letters and digits accumulate in sb, each key starts a search
     * thread, and the one-shot timer selects the highlighted row once typing pauses.
     */
    class JumpToKeyListener extends KeyAdapter implements ActionListener
    {
        StringBuffer sb = new StringBuffer();        
        /**
         * The highlighted cell as a wrapper row and model column; -1 means nothing is highlighted
         * and no highlight is painted.
         */
        int currentRow = -1;
        int currentModelColumn = -1;
        /**
         * Set only while unpaintCriteria repaints, so paintCriteria skips drawing and the
         * highlight is erased.
         */
        boolean inUnpaint;
        Timer timer;
        int waitTime = 1000;
        /**
         * When null, searches use String.compareTo on upper-cased text.
         */
        Comparator<String> comparator;
        
        static final int UNKNOWN_COL = -1;
        static final int STRING_COL = 1;
        static final int JLABEL_COL = 2;
        
        JumpToKeyListener()
        {
            // Fires once after waitTime of inactivity, because repeats are switched off below.
            timer = new Timer(waitTime, this);
            timer.setRepeats(false);
        }
        
        @Override
        public void actionPerformed(ActionEvent ev)
        {
            selectCurrentRow();
        }
        
        private void selectCurrentRow() { 
            // Copied before clear() resets currentRow to -1.
            int selectedRow = currentRow;
            clear();
            if (selectedRow > -1)
            {
                SortableTable.this.setRowSelectionInterval(selectedRow, selectedRow);
                SortableTable.this.repaint();
            }
        }

        
        /**
         * Default wait time between characters is 1 second
         * or 1000 milliseconds.
         * Greater than 0.
         */
        public void setWaitTime(int waitTime)
        {
            if (waitTime <= 0)
            {
                throw new IllegalArgumentException("Wait Time must be greater than 0");
            }
            // The new delay takes effect the next time the timer starts.
            timer.setInitialDelay(waitTime);
        }

        public void setComparator(Comparator<String> comparator)
        {
            this.comparator = comparator;
        }

        // Ignore key pressed. No SpaceBar select trick like JFileChooser

        public void clear()
        {
            // Empties the typed criteria and drops the highlighted cell.
            sb.delete(0,sb.length());
            currentRow = -1;
            currentModelColumn = -1;
            paintCriteria(getGraphics());
        }
        
        @Override
        public void keyReleased(KeyEvent ev)
        {
            if (!isJumpToEnabled)
            {
                return;
            }
            
            // Shortcut keys with Alt or Ctrl never feed the search.
            if (ev.isAltDown() || ev.isControlDown())
            {
                return;
            }
            
            // Stopping the timer here means a key that is not a letter or digit cancels any
            // pending selection until the next letter or digit.
            timer.stop();
            
            char keyChar = ev.getKeyChar();
            
            if (Character.isLetterOrDigit(keyChar))
            {
                sb.append(keyChar);
                
                // The old highlight is erased before the search moves it.
                unpaintCriteria(getGraphics());

                // The timer restarts only after the search, and the highlight it sets, have
                // finished.
                Runnable runner = new Runnable()
                {
                    public void run()
                    {
                        criteriaChanged();
                        timer.start();
                    }
                };
                
                // Run the search off the event dispatch thread.
                
                Thread t = new Thread(runner);
                // Each key starts its own thread, named after the criteria typed so far.
                t.setName("Jump to - " + sb.toString());
                t.start();
            }
            
        }

        private void criteriaChanged()
        {
            // Binary-search the sorted column for the typed criteria and highlight the closest row.

            int modelColumn = sortableHeaderRenderer.currentSortColumn;
            int dir = sortableHeaderRenderer.currentSortDirection;

            if (modelColumn == -1)
            {
                if (jumpToColumnNumber == -1)
                {
                    return;
                }

                // The fallback column is a real-model index, so one is added for the wrapper's
                // column 0; the search then assumes ascending order.
                modelColumn = jumpToColumnNumber;
                if (getModel() instanceof WrapperTableModel)
                {
                    modelColumn += 1;
                }
                dir = 0;	// ascending
            }

            TableModel tm = getModel();

            int start = 0;
            int end = tm.getRowCount() - 1;

            // Row 0 decides the value type for the whole column; only exact String or JLabel
            // classes are searched, any other type cancels the search. An empty table cancels it
            // too; a null in row 0 is not guarded here.
            if (end < 0)
            {
                return;
            }
            Object temp = tm.getValueAt(0, modelColumn);
            Class clazz = temp.getClass();

            int colClass = UNKNOWN_COL;

            // The exact class is compared, so subclasses of JLabel are not searched.
            if (clazz.equals(String.class))
            {
                colClass = STRING_COL;
            }
            else if (clazz.equals(JLabel.class))
            {
                colClass = JLABEL_COL;
            }
            else
            {
                return; // Cancel. We can't deal with these records.
            }

            // Both the criteria and each row value are upper-cased, so the comparison ignores
            // case, and a custom comparator also receives upper-case text.
            String criteria = sb.toString().toUpperCase();

            if (criteria.equals(""))
            {
                // With no criteria, the table scrolls to the row where the sort order begins: the
                // top for ascending, the bottom for descending.
                if (dir == 0)
                {
                    scrollToCell(0, modelColumn);
                }
                else
                {
                    scrollToCell(end, modelColumn);
                }
            }

            int rowToSelect = -1;

            // The bounds move to row rather than row plus or minus one, and the loop ends in the
            // two-row branch; a one-row table has start equal to end, so nothing is highlighted.
            while (start != end)
            {
                // For example, with rows 0 to 4 in ascending order and criteria above row 2's
                // value, start becomes 2, then row 3 is probed, and so on until two rows remain.
                int row = start + (end-start)/2;

                if (getRealModel() instanceof DataSetTableModel)
                {
                    ((DataSetTableModel)getRealModel()).getSafely(row, Object.class);
                }

                String s = null;
                switch (colClass)
                {
                    case STRING_COL:
                        s = (String)tm.getValueAt(row, modelColumn);
                        break;

                    case JLABEL_COL:
                        s = ((JLabel)tm.getValueAt(row, modelColumn)).getText();
                        break;
                }

                if (s == null)
                {
                    s = "";
                }
                else
                {
                    s = s.toUpperCase();
                }

                int compare;

                if (comparator != null)
                {
                    compare = comparator.compare(criteria, s);
                }
                else
                {
                    compare = criteria.compareTo(s);	//lint !e736
                }

                if(logger.isTraceEnabled())
                {
                    logger.trace("JumpTo: start = " + start + " \t end = " + end + " \t row = " + row + " \t criteria = " + criteria + " \t value = " + s + " \t compare = " + compare);
                }
                // With two adjacent rows left, an exact match on either row wins; otherwise
                // ascending picks start when the criteria sort before the probed value, and
                // descending re-compares with end's value and picks end when the criteria sort
                // before it.
                if (start + 1 == end)	// SKIP TO END
                {
                    String value1 = null;
                    String value2 = null;
                    switch (colClass)
                    {
                        case STRING_COL:
                            value1 = (String)tm.getValueAt(start, modelColumn);
                            value2 = (String)tm.getValueAt(end, modelColumn);
                            break;

                        case JLABEL_COL:
                            value1 = ((JLabel)tm.getValueAt(start, modelColumn)).getText();
                            value2 = ((JLabel)tm.getValueAt(end, modelColumn)).getText();
                            break;
                    }

                    value1 = value1.toUpperCase();
                    value2 = value2.toUpperCase();

                    if (criteria.equals(value1))
                    {
                        rowToSelect = start;
                    }
                    else if (criteria.equals(value2))
                    {
                        rowToSelect = end;
                    }
                    else if (dir == 0)
                    {
                        if (compare < 0)
                        {
                            rowToSelect = start;
                        }
                        else
                        {
                            rowToSelect = end;
                        }
                    }
                    else
                    {
                        if (comparator != null)
                        {
                            compare = comparator.compare(criteria, value2);
                        }
                        else
                        {
                            compare = criteria.compareTo(value2);
                        }

                        if (compare < 0)
                        {
                            rowToSelect = end;
                        }
                        else
                        {
                            rowToSelect = start;
                        }
                    }
                    break;
                }
                else if (compare < 0)
                {
                    // For ascending data, criteria below the probed value discard the upper part;
                    // for descending data the halves are reversed.
                    if (dir == 0)
                    {
                        end = row - 0;	//lint !e776 
                    }
                    else
                    {
                        start = row;
                    }
                }
                else if (compare > 0)
                {
                    if (dir == 0)
                    {
                        start = row;
                    }
                    else
                    {
                        end = row+0;	//lint !e776 
                    }
                }
                else
                {
                    // An exact comparator match selects the probed row at once.
                    rowToSelect = row;
                    break;
                }
            }

            if (rowToSelect >= 0)
            {
                // Keeps the chosen row within the model's row count.
                if (rowToSelect == tm.getRowCount())
                {
                    rowToSelect--;
                }

                scrollAndHighlight(rowToSelect, modelColumn);
            }
        }

        private int getVisibleColumn(int modelColumn)
        {
            // Maps a model column to its current view position, returning -1 when that column is
            // not in the column model.
            int visibleColumn = -1;
            TableColumnModel tcm = getColumnModel();
            for (int i = 0; i < tcm.getColumnCount(); i++)
            {
                TableColumn tc = tcm.getColumn(i);
                if (tc.getModelIndex() == modelColumn)
                {
                    visibleColumn = i;
                    break;
                }
            }
            return visibleColumn;
        }

        private void scrollToCell(int row, int modelColumn)
        {
            int visibleColumn = getVisibleColumn(modelColumn);
            // Includes the cell spacing, so the whole cell area is scrolled into view.
            Rectangle rect = getCellRect(row, visibleColumn, true);
            scrollRectToVisible(rect);
        }

        private void scrollAndHighlight(int row, int modelColumn)
        {
            // criteriaChanged runs on its own thread, so the highlight state and painting are
            // moved to the event thread; invokeAndWait makes the caller wait, so the timer starts
            // only after the highlight is set.
            Runnable runner = new Runnable()
            {
                @Override
                public void run()
                {
                    currentRow = row;
                    currentModelColumn = modelColumn;

                    scrollToCell(currentRow, currentModelColumn);

                    int visibleColumn = getVisibleColumn(currentModelColumn);
                    Rectangle rect = getCellRect(currentRow, visibleColumn, true);
                    // Painting the cell at once calls paintComponent, whose paintCriteria call
                    // fills the newly highlighted cell.
                    paintImmediately(rect);
                }
            };

            if (SwingUtilities.isEventDispatchThread())
            {
                runner.run();
            }
            else
            {
                try
                {
                    SwingUtilities.invokeAndWait(runner);
                }
                catch (Exception ex) { }
            }
        }

        private void paintCriteria(Graphics g)
        {
            if (inUnpaint)
            {
                return;
            }

            // getGraphics returns null while the table is not displayable, so painting is skipped
            // then.
            if (g == null)
            {
                return;
            }

            if (currentRow < 0)
            {
                return;
            }

            int visibleColumn = getVisibleColumn(currentModelColumn);

            Rectangle rect = getCellRect(currentRow, visibleColumn, true);

            // Fills the whole highlighted cell rectangle with the look-and-feel colour
            // "ElraTia.searchHighlight".
            g.setColor(UIManager.getColor("ElraTia.searchHighlight"));
            g.fillRect(rect.x, rect.y, rect.width, rect.height);
        }

        private void unpaintCriteria(Graphics g)
        {
            if (g == null)
            {
                return;
            }

            if (currentRow < 0)
            {
                return;
            }

            int visibleColumn = getVisibleColumn(currentModelColumn);

            Rectangle rect = getCellRect(currentRow, visibleColumn, true);

            // inUnpaint makes paintComponent skip the highlight, so this immediate repaint shows
            // the cell without it.
            inUnpaint = true;
            paintImmediately(rect);
            inUnpaint = false;
        }
    }
}
