package com.elratia.common.client.components.filechooser;

import com.elratia.common.client.components.HSWindow;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.images.HSImages;
import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.client.util.JumpToKeyListenerInList;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.server.file.RemoteFile;
import com.elratia.common.server.file.RemoteFileAM;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HSFileChooser extends JPanel
{

    private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(HSFileChooser.class);
    private static final Logger logger = LogManager.getLogger(HSFileChooser.class);
    private int mode;
    private JButton button = new JButton(HSImages.getImage("com/elratia/common/client/images/descending_16.png"));
    private JTextField textField = new JTextField();
    private String incHidden = rbh.getText("include_hidden");
    private String incHiddenDirs = rbh.getText("include_hidden_dirs");
    private String incHiddenFiles = rbh.getText("include_hidden_files");
    private JCheckBox chkIncludeHiddenFiles = new JCheckBox(incHiddenFiles, false);
    private JList fileList = new JList();
    /**
     * Used only by the jump-to-key listeners, which compare typed text with trimmed entry names.
     * Popup entries are unwrapped first. Any other pair of types compares as equal.
     */
    private Comparator<Object> remoteFileStringComparator = new Comparator<Object>()
    {
        public int compare(Object o1, Object o2)
        {
            if (o2 instanceof RemoteFileWrapper)
            {
                o2 = ((RemoteFileWrapper)o2).getRemoteFile();
            }
            if (o1 instanceof String && o2 instanceof RemoteFile)
            {
                String remoteFileName = HSFileChooser.trimFileName(((RemoteFile)o2).getAbsolutePath());
                return ((String)o1).compareTo(remoteFileName);
            }
            return 0;
        }
    };

    private JumpToKeyListenerInList jumpToKeyListener = new JumpToKeyListenerInList(fileList,
                                                                                    remoteFileStringComparator)
    {

        // Enter in the main file list acts on its selected entry.
        public void defaultAction()
        {
            actOnSelectedFile();
        }
    };

    private DefaultListModel fileListModel;
    private FileChooserPopupMenu popupMenu;
    private RemoteFileAM fileAM;
    private int remoteFileSystem = 0;
    private JList popupFileList = new JList();
    private DefaultListModel popupFileListModel;
    private Icon computerIcon;
    private Icon floppyIcon;
    private Icon driveIcon;
    private Icon directoryIcon;
    private Icon fileIcon;
    private JButton upOneLevelButton = new JButton(
            HSImages.getImage("com/elratia/common/client/images/folder_up_16.png"));
    private JButton homeButton = new JButton(
            HSImages.getImage("com/elratia/common/client/images/home_16.png"));
    private List<ActionListener> alList;
    private boolean needToReload = true;
    private RemoteFile[] roots;

    // remoteFile is the current directory
    private RemoteFile remoteFile;
    private String rebuildID = "";
    private JScrollPane jsp;
    private long whenPopupClosed;


    /**
     * Constructor for the HSFileChooser object
     * 
     * @param fileAM The AgentManager that will be used to talk to the server
     */
    public HSFileChooser(RemoteFileAM fileAM)
    {
        this.fileAM = fileAM;

        try
        {
            remoteFileSystem = fileAM.getFileSystemType();
        }
        catch (Exception ex)
        {
            logger.warn("Unable to resolve remote file system type.", ex);
            remoteFileSystem = 0;
        }

        alList = new ArrayList<ActionListener>();
        // files and directories
        mode = 2;
        popupFileListModel = new DefaultListModel();
        popupFileList = new JList(popupFileListModel);
        popupFileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        popupFileList.setCellRenderer(new PopupFileListCellRenderer());
        popupFileList.addKeyListener(new JumpToKeyListenerInList(popupFileList, remoteFileStringComparator)
        {
            // Enter in the popup list acts on the popup selection.
            public void defaultAction()
            {
                actOnPopupListSelection();
            }
        });
        popupFileList.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent ev)
            {
                actOnPopupListSelection();
            }
        });
        // The popup is built around a new JScrollPane wrapping the replacement popupFileList.
        popupMenu = new FileChooserPopupMenu(new JScrollPane(popupFileList), fileList);
        popupMenu.addPopupMenuListener(new FileChooserPopupMenuListener());
        fileList.setCellRenderer(new FileListCellRenderer());
        fileList.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if(e.getClickCount() >= 2)
                {
                    actOnSelectedFile();
                    e.consume();
                }
            }
        });
        textField.setFont(UIManager.getFont("ComboBox.font"));
        textField.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent e)
            {
                if(e.getKeyCode() == KeyEvent.VK_DOWN)
                {
                    showPopup();
                }
            }
        });

        textField.setBorder(BorderFactory.createEmptyBorder());
        textField.setEditable(false);
        
        button.setPreferredSize(new Dimension(22, 22));
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // If this button is pressed too soon after the popup was closed,
                // we want to ignore it becuase the button press was responsible
                // for the popup cloing in the first place.  
                if(System.currentTimeMillis() - whenPopupClosed < 300)
                {
                    return; // quick return!
                }
                showPopup();
            }
        });
        homeButton.setPreferredSize(new Dimension(25, 25));
        homeButton.setToolTipText(rbh.getText("tooltip_home"));
        homeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Null means the home directory; the rebuild resolves it to the default
                // directory's root.
                setRemoteFile(null);
            }
        });
        upOneLevelButton.setPreferredSize(new Dimension(25, 25));
        upOneLevelButton.setToolTipText(rbh.getText("tooltip_up_one_level"));
        upOneLevelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // At home the current directory can still be null before the first rebuild, so
                // this would throw; a topmost directory has no parent and nothing happens.
                RemoteFile parentFile = getRemoteFile().getParent();

                if(parentFile != null)
                {
                    setRemoteFile(parentFile);
                }
            }
        });
        
        initLayout();
        
        loadIcons();
        
        chkIncludeHiddenFiles.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                swingWorkerRefreshList();
            }
        });

        fileListModel = new DefaultListModel();
        fileList.setModel(fileListModel);
        fileList.addKeyListener(jumpToKeyListener);
    }


    /**
     * Gets the mode attribute of the HSFileChooser object
     * 
     * @return The mode value
     */
    public int getMode()
    {
        return mode;
    }


    /**
     * Sets the mode attribute of the HSFileChooser object
     * 
     * @param newMode The new mode value
     * @exception IllegalArgumentException Invalid mode: #
     */
    public void setMode(int newMode)
    {
        switch (newMode)
        {
            // Modes are 0 files only, 1 directories only and 2 both. Only the checkbox label
            // changes here; the list is not refreshed, so the new filter applies at the next
            // rebuild.
            case 0: // files only
                chkIncludeHiddenFiles.setText(incHiddenFiles);
                this.mode = newMode;
                break;
            case 1: // directories only
                chkIncludeHiddenFiles.setText(incHiddenDirs);
                this.mode = newMode;
                break;
            case 2: // files and directories
                chkIncludeHiddenFiles.setText(incHidden);
                this.mode = newMode;
                break;
            default:
                throw new IllegalArgumentException("Invalid mode: " + newMode);
        }
    }


    /**
     * Paints the component and checks for a need to reload files. If a reload is needed, the contents of the dropdown
     * are removed and repopulated.
     * 
     * @param g The Graphics object which describes the container being painted
     */
    public void paintComponent(Graphics g)
    {
        // A reload that was deferred because the chooser was hidden runs on its first paint.
        if(needToReload)
        {
            rebuildListing();
        }

        super.paintComponent(g);
    }


    /**
     * Sets the selected path
     * 
     * @param rf The path. If the path is a file, the containing directory will be displayed. If the path does not
     *            exist or is null, then the default file path is displayed.
     */
    public void setPath(RemoteFile rf)
    {
        RemoteFile workrf = rf;

        // A file is replaced by its parent folder; a path that does not exist falls back to null,
        // meaning the home directory.
        if(rf != null && rf.isFile())
        {
            workrf = rf.getParent();
        }

        if(workrf != null && !workrf.exists())
        {
            workrf = null;
        }

        setRemoteFile(workrf);
    }


    /**
     * Set up the layout of the components.
     */
    private void initLayout()
    {
        this.setLayout(new BorderLayout());

        this.add(getTopPanel(), BorderLayout.NORTH);

        jsp = new JScrollPane(fileList);
        jsp.setPreferredSize(new Dimension(380, 300));
        jsp.getHorizontalScrollBar().setFocusable(false);
        jsp.getVerticalScrollBar().setFocusable(false);
        this.add(jsp);
    }


    private JComponent getTopPanel()
    {
        JPanel dropDown = new JPanel(new BorderLayout());
        Border comboBorder = UIManager.getBorder("ComboBox.border");
        if(comboBorder == null)
        {
            comboBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
        }

        dropDown.setBorder(comboBorder);
        dropDown.add(button, BorderLayout.EAST);
        dropDown.add(textField);

        JPanel navigationButtonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        navigationButtonsPanel.add(homeButton);
        navigationButtonsPanel.add(upOneLevelButton);

        JPanel topPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        topPanel.add(new JLabel(rbh.getText("look_in") + "   "), gbc);

        gbc.gridx = 1;
        gbc.weightx = 1;
        topPanel.add(dropDown, gbc);

        gbc.gridx = 2;
        gbc.weightx = 1;
        topPanel.add(chkIncludeHiddenFiles, gbc);

        // Same cell as the checkbox; the checkbox is then moved to row 1, so row 0 column 2 holds
        // only the navigation buttons.
        gbc.gridx = 2;
        gbc.weightx = 0;
        topPanel.add(navigationButtonsPanel, gbc);

        gbc.gridy = 1;
        gbc.gridx = 0;
        gbc.weightx = 1;
        gbc.gridwidth = 3;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        topPanel.add(chkIncludeHiddenFiles, gbc);


        topPanel.setBorder(BorderFactory.createEmptyBorder(5, 1, 5, 1));

        return topPanel;
    }


    /**
     * Sets the enabled attribute of the HSFileChooser object
     * 
     * @param enabled The new enabled value
     */
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        textField.setEnabled(enabled);
        popupMenu.setEnabled(enabled);
        chkIncludeHiddenFiles.setEnabled(enabled);
    }


    /**
     * Adds a ListSelectionListener to the selection listener for the JList used by this class.
     * 
     * @param l The ListSelectionListener to add.
     * @see #removeListSelectionListener
     */
    public void addListSelectionListener(ListSelectionListener l)
    {
        fileList.addListSelectionListener(l);
    }


    /**
     * Removes a ListSelectionListener from the selection listener for the JList used by this class.
     * 
     * @param l The ListSelectionListener to remove.
     * @see #addListSelectionListener
     */
    public void removeListSelectionListener(ListSelectionListener l)
    {
        fileList.removeListSelectionListener(l);
    }


    /**
     * Gets the array of selected objects from the list used by this class.
     * 
     * @see #setSelectionModel
     * @return the selection array (empty if nothing selected)
     */
    public Object[] getSelectedObjects()
    {
        return fileList.getSelectedValues();
    }


    /**
     * Sets the selection model of the JList used by this class. Valid values are ListSelectionModel.SINGLE_SELECTION,
     * ListSelectionModel.SINGLE_INTERVAL_SELECTION, and ListSelectionModel.MULTIPLE_INTERVAL_SELECTION.
     * 
     * @param selectionModel The new selectionModel value
     * @see ListSelectionModel#setSelectionMode
     */
    public void setSelectionModel(int selectionModel)
    {
        fileList.setSelectionMode(selectionModel);
        popupFileList.setSelectionMode(selectionModel);
    }


    private void showPopup()
    {
        // A negative x aligns the popup with the text field's left edge, because it is positioned
        // relative to the button. Its width spans the text field plus the button.
        int x = 0 - textField.getWidth();
        int y = button.getY() + button.getHeight();
        popupMenu.setPreferredSize(new Dimension(textField.getWidth() + button.getWidth(), 200));
        popupMenu.show(button, x, y);

        popupFileList.requestFocus();
    }


    /**
     * Trims a fully qualified file name like "com/elratia/common/client/components" to a last name only like
     * "components"
     * 
     * @param fileName The fully qualified file name.
     * @return The fully trimmed file name.
     */
    public static String trimFileName(String fileName)
    {
        // Any slash marks a Unix style path; otherwise a backslash path is assumed, and a name
        // with neither separator is returned as is.
        if(fileName.indexOf('/') >= 0) // definitely unix, everything else without slash
        {
            return trimUnixFileName(fileName);
        }
        else
        {
            // it is either IBM i, PC Windows, or some plain text buffer.
            // first we assume Windows.
            return trimWindowsFileName(fileName);
        }
    }


    private static String trimUnixFileName(String fileName)
    {
        // a specific case for the root directory...
        if(fileName.length() == 1)
        {
            return fileName;
        }

        int beginIndex = fileName.lastIndexOf('/');

        if(beginIndex < 0)
        {
            return fileName;
        }

        return fileName.substring(beginIndex + 1, fileName.length());
    }


    private static String trimWindowsFileName(String fileName)
    {
        // fix for drives, i.e. C:\ or A:\
        if(fileName.length() == 3)
        {
            return fileName;
        }

        int beginIndex = fileName.lastIndexOf('\\');

        if(beginIndex < 0)
        {
            return fileName;
        }

        return fileName.substring(beginIndex + 1, fileName.length());
    }


    private void rebuildPopup(RemoteFile currentDirectory, RemoteFile[] subFilesAndDirs)
    {
        popupFileListModel.clear();

        if(roots != null && roots.length > 0)
        {
            for (RemoteFile nrf : roots)
            {
                popupFileListModel.addElement(new RemoteFileWrapper(nrf, 0));
            }
        }

        // Now add the current directory, building the subdirectory stack as we go...
        // push parent folders onto a stack for insertion into the popup list in reverse
        // order. This produces a nicely indented list.
        Stack<RemoteFileWrapper> parentStack = new Stack<RemoteFileWrapper>();

        // Walks from the current directory up to its topmost parent; the stack makes the root pop
        // first, so the list reads from the root downward.
        for (RemoteFile rf = currentDirectory; rf != null; rf = rf.getParent())
        {
            parentStack.push(new RemoteFileWrapper(rf, 0));
        }

        int depth = 0, insertPosition = 0;
        while (!parentStack.empty())
        {
            RemoteFileWrapper rfw = parentStack.pop();
            rfw.setIndentationDepth(depth);

            // Depth 0 is the topmost ancestor. If it already appears among the roots, its position
            // becomes the anchor, and deeper entries are inserted right after it instead of being
            // appended.
            if(depth == 0)// this one should be added to the root item in the list
            {
                // depth of zero should always be the root and should only be added if the item is missing.
                insertPosition = popupFileListModel.indexOf(rfw);

                if(insertPosition == -1) // -1 = not found
                {
                    popupFileListModel.addElement(rfw);
                }
            }
            else // depth is > 0
            {
                // With no match among the roots, every deeper entry is appended in order after the
                // newly added root.
                if(insertPosition == -1)
                {
                    popupFileListModel.addElement(rfw);
                }
                else
                {
                    insertPosition++;
                    popupFileListModel.insertElementAt(rfw, insertPosition);
                }
            }
            depth = depth + 1; // increase depth for the next one.
        }

        // select the item which corresponds to the current folder
        popupFileList.setSelectedIndex(insertPosition == -1 ? popupFileListModel.getSize() - 1 : insertPosition);


        // Lastly, we add any subdirectories of the current directory
        for (RemoteFile nrf : subFilesAndDirs)
        {
            if(nrf.isDirectory())
            {
                if(insertPosition == -1)
                {
                    popupFileListModel.addElement(new RemoteFileWrapper(nrf, depth));
                }
                else
                {
                    insertPosition++;
                    popupFileListModel.insertElementAt(new RemoteFileWrapper(nrf, depth), insertPosition);
                }
            }
        }
    }


    JPopupMenu getPopupMenu()
    {
        return popupMenu;
    }


    /**
     * A missing image leaves later icons unset, which renders as no icon rather than stopping the
     * chooser.
     */
    private void loadIcons()
    {
        try
        {
            this.computerIcon = new ImageIcon(getClass().getClassLoader().getResource(
                                                                                      "com/elratia/common/client/images/console_network_16.png"));
            this.floppyIcon = new ImageIcon(getClass().getClassLoader().getResource(
                                                                                    "com/elratia/common/client/images/disk_blue_16.png"));
            this.directoryIcon = new ImageIcon(getClass().getClassLoader().getResource(
                                                                                       "com/elratia/common/client/images/directory_16.png"));
            this.fileIcon = new ImageIcon(getClass().getClassLoader().getResource(
                                                                                  "com/elratia/common/client/images/document_16.png"));
            this.driveIcon = new ImageIcon(getClass().getClassLoader().getResource(
                                                                                   "com/elratia/common/client/images/diskdrive_16.png"));
        }
        catch (Exception ex)
        {
            logger.warn("Error loading image icons for HSFileChooser.", ex);
        }

    }


    private Icon lookupIcon(RemoteFile rf)
    {

        if(rf.isFloppyDrive())
        {
            return floppyIcon;
        }
        if(rf.isComputerNode())
        {
            return computerIcon;
        }
        if(rf.isDrive())
        {
            return driveIcon;
        }
        if(rf.isDirectory())
        {
            return directoryIcon;
        }
        else
        {
            return fileIcon;
        }
    }


    /**
     * Register an ActionListener that will be notified when a file is selected.
     * 
     * @param al The ActionListener that will receive events when something is selected.
     * @see #removeActionListener
     */
    public void addActionListener(ActionListener al)
    {
        alList.add(al);
    }


    /**
     * Remove an ActionListener.
     * 
     * @param al The ActionListener to remove.
     * @see #addActionListener
     */
    public void removeActionListener(ActionListener al)
    {
        alList.remove(al);
    }


    private void fireActionPerformed(ActionEvent ev)
    {
        Iterator<ActionListener> iterator = alList.iterator();

        while (iterator.hasNext())
        {
            ActionListener al = iterator.next();

            al.actionPerformed(ev);
        }
    }


    /**
     * Sets the currently selected directory.
     * 
     * @param remoteFile The new selected directory.
     * @see #getRemoteFile
     */
    public void setRemoteFile(RemoteFile remoteFile)
    {
        // Here we check to see if the remote file passed in equals this.remoteFile.
        // We don't need to reinitialize lists if the file we are attempting to set
        // equals the remoteFile.
        if(remoteFile != null && remoteFile.equals(this.remoteFile))
        {
            return;
        }

        this.remoteFile = remoteFile;

        // When hidden, the rebuild waits for the next paint, because it needs a window ancestor to
        // run in.
        if(this.isVisible() && this.isShowing())
        {
            rebuildListing();
        }
        else
        {
            this.needToReload = true;
        }
    }


    /**
     * Gets the current directory selected.
     * 
     * @return The selected RemoteFile (directory).
     * @see #setRemoteFile
     */
    public RemoteFile getRemoteFile()
    {
        return remoteFile;
    }


    /**
     * Despite its name it runs synchronously through rebuildListing and resets the list at once.
     */
    public void swingWorkerRefreshList()
    {
        rebuildListing();
    }


    private void rebuildListing()
    {
        // The new ID is assigned under the model lock, so a worker started earlier sees a
        // different ID when it finishes and discards its results, leaving only the latest rebuild
        // to fill the list.
        synchronized (fileListModel)
        {
            // calc a new ID
            rebuildID = System.currentTimeMillis() + ":" + Math.random();
            fileListModel.clear();
        }

        SwingWorkerTarget target = new SwingWorkerTarget()
        {
            RemoteFile[] currentFiles = null;
            // Captured when the worker is built; finished() compares it with the field to tell
            // whether a newer rebuild has started since.
            private String targetRebuildID = rebuildID;

            public void construct()
            {
                // Cleared before the server calls, so a paint during the work does not start
                // another rebuild; if the calls fail, the flag stays false and no automatic retry
                // happens.
                needToReload = false;

                try
                {
                    // Roots are fetched once per chooser and then reused by every later rebuild of
                    // the popup.
                    if(roots == null)
                    {
                        // Trigger population of "related paths" list.
                        roots = fileAM.getRoots();
                    }

                    // A null current directory means "home": the default directory is walked up to
                    // its topmost ancestor, so home is that directory's root rather than the
                    // default directory itself.
                    if(remoteFile == null)
                    {
                        // Go as far as we need until there is no parent.
                        remoteFile = fileAM.getDefaultDirectory();
                        while (remoteFile.getParent() != null)
                        {
                            remoteFile = remoteFile.getParent();
                        }
                    }

                    textField.setText(trimFileName(remoteFile.getAbsolutePath()));

                    currentFiles = fileAM.getFiles(CurrentUser.getInstance().getIdentity(), remoteFile); // Current directory files and directories

                    if(!chkIncludeHiddenFiles.isSelected())
                    {
                        currentFiles = removeHiddenFiles(currentFiles);
                    }

                    // Sorting happens after hidden entries are removed, so only the entries that
                    // will be shown are compared.
                    Comparator<RemoteFile> remoteFileComparator = new RemoteFileComparator(remoteFileSystem);
                    Arrays.sort(currentFiles, remoteFileComparator);
                }
                catch (Exception ex)
                {
                    ThrowableDialog.showThrowable(HSFileChooser.this,
                                                  rbh.getText("retrieve_file_listing_error"), ex);
                }
            }


            public void finished()
            {
                // A failed fetch leaves this null, so an empty array is substituted and the list
                // and popup are rebuilt with no entries.
                if(currentFiles == null)
                {
                    currentFiles = new RemoteFile[0];
                }

                synchronized(fileListModel)
                {
                    // Its possible that we're in a thread competition to build the list.
                    // If this update is not current, don't even try to update.
                    if(!targetRebuildID.equals(rebuildID))
                    {
                        return;
                    }

                    // The mode filter applies only to the main list; the popup is given the full
                    // array and adds only directories from it.
                    for (RemoteFile rf : currentFiles)
                    {
                        // 2 = files and directories, 1 = directories only, 0 = files only
                        if(mode == 2 ||
                           (mode == 1 && rf.isDirectory()) ||
                           (mode == 0 && rf.isFile()))
                        {
                            fileListModel.addElement(rf);
                        }
                    }

                    // The popup always lists the roots first, then the chain to the current
                    // directory, then its subdirectories.
                    rebuildPopup(remoteFile, currentFiles);
                    // This runnable will be queued up to run after our chunks of list
                    // have been replaced and validated.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            fileList.requestFocus();
                        }
                    });
                }
            }
        };

        // The chooser must sit inside an HSWindow when a rebuild runs; it is cast without a check,
        // so any other ancestor or none fails here.
        Window w = SwingUtilities.getWindowAncestor(this);

        // Block GUI thread of main app window while we are working in the background.
        ((HSWindow)w).suspendAndRun(target);
    }


    private RemoteFile[] removeHiddenFiles(RemoteFile[] fullList)
    {
        // An empty array serves only as the type for toArray; the result is always a new array of
        // the visible entries.
        RemoteFile[] subset = new RemoteFile[0];

        ArrayList<RemoteFile> subsetAL = new ArrayList<RemoteFile>();

        for(int i = 0; i < fullList.length; i++)
        {
            if(!fullList[i].isHidden())
            {
                subsetAL.add(fullList[i]);
            }
        }

        subset = subsetAL.toArray(subset);

        return subset;
    }


    private void actOnSelectedFile()
    {
        RemoteFile file = (RemoteFile)fileList.getSelectedValue();

        if(file != null)
        {
            boolean fireCompletion = false;

            // Double-clicking a directory opens it in every mode. A file fires "selected" only in
            // modes 0 and 2, so in directory-only mode listeners are never notified from here.
            if(file.isDirectory())
            {
                setRemoteFile(file);
            }
            else
            {
                // files and directories, or files only
                if(mode == 2 || mode == 0)
                {
                    fireCompletion = true;
                }
            }

            if(fireCompletion)
            {
                fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "selected"));
            }
        }
    }

    private class FileListCellRenderer extends DefaultListCellRenderer
    {
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                      boolean cellHasFocus)
        {
            RemoteFile myRemoteFile = (RemoteFile)value;
            setText(HSFileChooser.trimFileName(myRemoteFile.getAbsolutePath()));
            setIcon(lookupIcon(myRemoteFile));

            if(isSelected)
            {
                setForeground(list.getSelectionForeground());
                setBackground(list.getSelectionBackground());
            }
            else
            {
                setForeground(list.getForeground());
                setBackground(list.getBackground());
            }

            return this;
        }
    }

    private class PopupFileListCellRenderer extends DefaultListCellRenderer
    {
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                      boolean cellHasFocus)
        {
            RemoteFileWrapper remoteFileWrapper = (RemoteFileWrapper)value;
            setText(HSFileChooser.trimFileName(remoteFileWrapper.getRemoteFile().getAbsolutePath()));
            setIcon(lookupIcon((remoteFileWrapper).getRemoteFile()));
            // Each indentation level shifts the text 15 pixels, so depth 2 is indented 30 pixels.
            setBorder(BorderFactory.createEmptyBorder(0, remoteFileWrapper.getIndentationDepth() * 15, 0, 0));

            if(isSelected)
            {
                setForeground(list.getSelectionForeground());
                setBackground(list.getSelectionBackground());
            }
            else
            {
                setForeground(list.getForeground());
                setBackground(list.getBackground());
            }

            return this;
        }
    }

    private class FileChooserPopupMenuListener implements PopupMenuListener
    {
        public void popupMenuCanceled(PopupMenuEvent e)
        {
        }


        /**
         * The close time is recorded so the button handler can ignore the click that caused the
         * close.
         */
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
        {
            button.setIcon(HSImages.getImage("com/elratia/common/client/images/descending_16.png"));
            whenPopupClosed = System.currentTimeMillis();
        }


        public void popupMenuWillBecomeVisible(PopupMenuEvent e)
        {
            button.setIcon(HSImages.getImage("com/elratia/common/client/images/ascending_16.png"));
        }

    }


    private void actOnPopupListSelection()
    {
        RemoteFileWrapper rfw = (RemoteFileWrapper)popupFileList.getSelectedValue();

        if(rfw == null)
        {
            return; // quick return.
        }

        RemoteFile file = rfw.getRemoteFile();

        // Plain files in the popup are not opened, but the popup still closes.
        if(file.isComputerNode() || file.isDirectory() || file.isDrive() || file.isFloppyDrive())
        {
            setRemoteFile(file);
        }

        popupMenu.setVisible(false);
    }


    static class RemoteFileComparator implements Comparator<RemoteFile>
    {
        private int fileSystem;

        public RemoteFileComparator(int fileSystem)
        {
            this.fileSystem = fileSystem;
        }


        public int compare(RemoteFile rf1, RemoteFile rf2)
        {
            switch (fileSystem)
            {
                // Every file system type falls to this branch, so ordering is always a plain
                // case-sensitive comparison of trimmed names, for example "Zeta" sorts before
                // "alpha" because upper case letters have lower char values.
                default:
                {
                    String s1 = trimFileName(rf1.getAbsolutePath());
                    String s2 = trimFileName(rf2.getAbsolutePath());
                    return s1.compareTo(s2);
                }
            }
        }

    }
}
