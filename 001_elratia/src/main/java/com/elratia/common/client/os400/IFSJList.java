package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.IFSObject;
import com.elratia.common.as400.dm.AS400MRHelper;
import com.elratia.common.as400.dm.IIFSFileManager;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;

import java.awt.Component;
import java.beans.PropertyChangeSupport;
import java.io.IOException;

import javax.swing.DefaultListCellRenderer;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.UIManager;

/**
 * Lists the contents of one IFS directory, fetched through an IIFSFileManager, with directory,
 * parent and file icons.
 */
public class IFSJList extends JList
{
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(IFSJList.class
            .getName());

    private String path_ = "/";

    private String filter_ = "*";

    /**
     * Only DIRECTORYONLY changes the listing request; FILEONLY and BOTH both use the default mode.
     */
    private int directory_ = DIRECTORYONLY;

    private PropertyChangeSupport propertyList = new PropertyChangeSupport(this);

    private IIFSFileManager ifsMgr;

    private Icon parentDirectoryIcon = UIManager.getIcon("FileChooser.upFolderIcon");

    private Icon directoryIcon = UIManager.getIcon("FileView.directoryIcon");

    private Icon fileIcon = UIManager.getIcon("FileView.fileIcon");

    private Icon parentDisabledIcon = null;

    private Icon fileDisabledIcon = null;

    private Icon directoryDisabledIcon = null;

    private IFSObject[] ifsListArray;

    IFSObject currentDir = null;

    /** Path of the IFS root directory. */
    public final static String ROOTPATH = "/"; //$NON-NLS-1$

    public final static int DIRECTORYONLY = 1;

    public final static int FILEONLY = 2;

    public final static int BOTH = 3;

    private BasicIdentifier routingID;

    private UserIdentity identity;

    /**
     * Creates the Swing IFSJList component.
     * 
     * @param routingID
     *            the routing ID that will be used by this component to obtain the IIFSFileManager business logic interface.
     */
    public IFSJList(BasicIdentifier routingID)
    {
        // The manager is not resolved here; populateList looks it up lazily from the routing ID on
        // first use.
        this.identity = CurrentUser.getInstance().getIdentity();
        this.routingID = routingID;

        internalInit();
    }

    /**
     * Creates the Swing IFSJList component.
     * 
     * @param mgr
     *            A bootable instance of the IIFSFileManager business logic interface.
     * @param identity
     *            The identity in which the file manager object was booted.
     */
    public IFSJList(IIFSFileManager mgr, UserIdentity identity)
    {
        ValidationHelper.checkForNull("Manager", mgr);
        ValidationHelper.checkForNull("Identity", identity);

        this.ifsMgr = mgr;
        this.identity = identity;

        internalInit();
    }

    /**
     * Initialize the disabled icons and add a cell renderer.
     */
    private void internalInit()
    {
        // Disabled icons are grayed copies only when the look and feel supplies an ImageIcon;
        // other Icon types are reused unchanged.
        if (parentDirectoryIcon instanceof ImageIcon)
        {
            parentDisabledIcon = new ImageIcon(GrayFilter.createDisabledImage(((ImageIcon) parentDirectoryIcon)
                    .getImage()));
        }
        else
        {
            parentDisabledIcon = parentDirectoryIcon;
        }

        if (directoryIcon instanceof ImageIcon)
        {
            directoryDisabledIcon = new ImageIcon(GrayFilter.createDisabledImage(((ImageIcon) directoryIcon).getImage()));
        }
        else
        {
            directoryDisabledIcon = directoryIcon;
        }

        if (fileIcon instanceof ImageIcon)
        {
            fileDisabledIcon = new ImageIcon(GrayFilter.createDisabledImage(((ImageIcon) fileIcon).getImage()));
        }
        else
        {
            fileDisabledIcon = fileIcon;
        }

        setCellRenderer(new DefaultListCellRenderer()
        {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus)
            {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value != null)
                {
                    IFSObject ifsValue = (IFSObject) value;
                    setText(ifsValue.getName());

                    if (ifsValue.isDirectory())
                    {
                        // Any directory entry named ".." gets the parent icon, matching the entry
                        // populateList prepends.
                        if (ifsValue.getName().equalsIgnoreCase("..")) //$NON-NLS-1$
                        {
                            setIcon(parentDirectoryIcon);
                            setDisabledIcon(parentDisabledIcon);
                        }
                        else
                        {
                            setIcon(directoryIcon);
                            setDisabledIcon(directoryDisabledIcon);
                        }
                    }
                    else
                    {
                        setIcon(fileIcon);
                        setDisabledIcon(fileDisabledIcon);
                    }
                }
                return this;
            }
        });
    }

    /**
     * Returns the filter.
     * 
     * @return String
     */
    public String getFilter()
    {
        return this.filter_;
    }

    /**
     * Returns the path.
     * 
     * @return String
     */
    public String getPath()
    {
        return (currentDir != null) ? currentDir.getPath() : this.path_;
    }

    /**
     * Returns the listtype.
     * 
     * @return int
     */
    public int getListType()
    {
        return this.directory_;
    }

    /**
     * Call to populate the IFSJList with the current directory's contents by calling the global list.
     */
    public void populateList() throws java.io.IOException
    {

        // Cleared first so a failed listing leaves an empty array rather than the previous
        // directory's contents.
        ifsListArray = new IFSObject[0];
        // setCurrentDir must be called before listing; there is no default directory even though
        // path_ starts as "/".
        if (currentDir == null)
        {
            throw new NullPointerException("The current directory is null."); //$NON-NLS-1$
        }

        if (ifsMgr == null)
        {
            ifsMgr = AS400MRHelper.getIIFSFileManager(routingID);
        }

        // listing mode passed to the file manager; 123 when only directories are listed
        int mode = 124;
        if (directory_ == DIRECTORYONLY)
        {
            mode = 123;
        }

        try
        {
            ifsListArray = ifsMgr.getIFSList(identity, currentDir, mode);
        }
        catch (ResourceUnavailableException ex)
        {
            // A listing failure is shown to the user and swallowed, so callers see an empty list
            // rather than an exception.
            ThrowableDialog.showThrowable(this, rbh.getMsg("unable_get_listing", currentDir), ex); //$NON-NLS-1$
            return;
        }

        // Outside the root a synthetic ".." entry is inserted at index 0, shifting the fetched
        // entries by one; for 3 entries the result holds 4.
        if (!currentDir.getPath().equals(ROOTPATH))
        {
            IFSObject[] newArray = new IFSObject[ifsListArray.length + 1];
            System.arraycopy(ifsListArray, 0, newArray, 1, ifsListArray.length);
            newArray[0] = new IFSObject(currentDir.getPath() + "/..", true);
            ifsListArray = newArray;
        }
    }

    /** Call to initiate the repainting of the IFSJList */
    public void refreshList()
    {
        // populateList only fills the array; the visible list changes only once this is called.
        setListData(ifsListArray);
    }

    /**
     * Sets the filter.
     * 
     * @param filter
     *            The filter to set
     */
    public void setFilter(String filter)
    {

        String old = filter_;
        // "*.*" is normalized to "*", so both spellings report the same filter value.
        if (filter.compareTo("*.*") == 0)
        {
            filter_ = new String("*"); //$NON-NLS-1$
        }
        else
        {
            filter_ = filter;
        }

        // Listeners registered on propertyList receive "filter", "listType" and "path" changes; a
        // change event is not fired when old and new values are equal.
        propertyList.firePropertyChange("filter", old, filter_); //$NON-NLS-1$
    }

    /**
     * Sets the list type.
     * 
     * @param listType
     *            The listType to set
     */
    public void setListType(int listType)
    {
        Integer old = new Integer(directory_);
        // The value is stored without checking it against DIRECTORYONLY, FILEONLY or BOTH.
        directory_ = listType;
        propertyList.firePropertyChange("listType", old, new Integer(listType)); //$NON-NLS-1$
    }

    /**
     * Sets the current directory.
     * 
     * @param currentDir
     *            The currentDir to set.
     */
    public void setCurrentDir(IFSObject currentDir)
    {
        IFSObject prevDir = this.currentDir;
        this.currentDir = currentDir;

        // Changing the directory does not reload the list; populateList and refreshList must
        // follow.
        propertyList.firePropertyChange("path", prevDir, this.currentDir); //$NON-NLS-1$
    }

}
