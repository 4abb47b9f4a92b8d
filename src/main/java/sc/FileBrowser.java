/*
 * Lets the user walk the device file system through the FileConnection API, listing roots first
 * and then directory contents as plain list entries. Open resets the state and lists the roots.
 * Each later Browse call reads the selected entry, pushes it onto or pops it from the currPath
 * stack, joins the stack into a file URL, and then either relists the directory or records a
 * chosen file. Callers then read IsFileSelected and GetSelection. In directory listings the first
 * entry is "..", which Browse treats as going up.
 */
package sc;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.List;

/**
 * List for browsing the file system
 */
public class FileBrowser extends List
{
    private String sep = "";
    /**
     * Cached result of the property check; once true, the check is not repeated.
     */
    private boolean fileAccess = false;
    FileConnection FC = null;
    /**
     * Path segments from the root to the current entry. They are joined with no separator, so each
     * segment relies on its own trailing slash, as root and directory names from the API carry
     * one.
     */
    Stack currPath = new Stack();
    String currDir = "";
    boolean selectingFile = false;
    boolean currSelIsFile = false;
    String currentSelection = "";
    
    public FileBrowser()
    {
        super("", List.IMPLICIT);
    }
    
    public boolean IsSelectingFile() {return selectingFile;}
    public boolean IsFileSelected() {return currSelIsFile;}
    public String GetSelection() {return currentSelection;}    
    
    private boolean checkFileAccess()
    {
    	if (!fileAccess)
    	{
    		// This property is present only when the optional FileConnection package is available.
    		fileAccess = null != System.getProperty("microedition.io.file.FileConnection.version");
        // get the file separator (e.g. \ or /)
        	sep = System.getProperty("file.separator");

    	}
    	return fileAccess;
    }
    
    public void Open(boolean selectFile)
    {
        if (checkFileAccess())
        {
            if (selectFile)
                setTitle(Gs.FbSelfile());
            else
                setTitle(Gs.FbSelDir());
            
            currDir = "";
            currPath.empty();
            currentSelection = "";
            currSelIsFile = false;
            selectingFile = selectFile;
            GetRoots();
        }
    }
    
    public void GetRoots()
    {
        String[] rs = null;
        
        try
        {
            Enumeration roots = FileSystemRegistry.listRoots();
            deleteAll();
            currPath.removeAllElements();
            Vector v = new Vector();
            
            
            while (roots.hasMoreElements())
                v.addElement(roots.nextElement());
            
            rs = new String[v.size()];
            
            int idx = 0;
            while (idx < rs.length)
            {
                // idx is incremented inside the index expression, so idx-1 on the next line names
                // the same element.
                rs[idx] = (String)v.elementAt(idx++);
                append(rs[idx-1], null);
            }
            
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }        
    }

    public void Browse()
    {
        try
        {            
            int selected = getSelectedIndex();
            String path = "";            
            
            // Index 0 is ".." in a directory listing, but at root level (empty stack) it is a real
            // root and gets pushed. Example: with stack [C:/, Music/], choosing ".." pops Music/
            // and relists C:/.
            if (selected > 0 || currPath.size() == 0)
            {
            	String next = getString(selected);
            	currPath.push(next);
            	currDir = next;
            }
            else
            	currDir = (String)currPath.pop();
            
            for (int idx = 0; idx < currPath.size(); idx++)
                path += currPath.elementAt(idx);
            
            if (currPath.size() > 0) 
            {                    
                currentSelection = "file:///" + path;
                FC = (FileConnection) Connector.open(currentSelection, Connector.READ);

                if (FC.isDirectory()) 
                {   
                    deleteAll();
                    Enumeration en = FC.list();
                    append("..", null);
                    while (en.hasMoreElements())
                        append((String)en.nextElement(), null);                    
                }
                else
                	if (selectingFile)
                	{
                		// The file name is popped so the stack stays at its directory, while
                		// currentSelection keeps the full file URL.
                		currSelIsFile = true;
                		currPath.pop();
                	}
                	else
                		currDir = (String)currPath.pop();
            }
            else
                GetRoots();

            
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
        finally
        {
            try
            {
                // Runs after every path through the try block, including directory listings, so
                // each Browse closes the connection it opened.
                if (FC != null)
                    FC.close();
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
        }
    }  
}
