// Stand-in for the host framework's file queue: one serialized file per element in the folder
// <filePath>/<name>, oldest first, kept across restarts.
package oracle.retail.stores.foundation.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class FileQueue implements StoreAndForwardQueue
{
    private static final String SUFFIX = ".qel";

    protected String name;

    protected String filePath = ".";

    /** Element files, oldest first; loaded from the folder on first use. */
    private List<File> elements;

    /** Index of the element getNextElement gives next. */
    private int cursor;

    private long nextNumber;

    public void setName(String name)
    {
        this.name = name;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    /** Nothing to lock here: every operation of this queue is synchronized. */
    public void setLocked(boolean locked)
    {
    }

    public synchronized void initQueue() throws FileQueueException
    {
        File folder = getFolder();
        if (!folder.isDirectory() && !folder.mkdirs())
        {
            throw new FileQueueException(1, "Cannot create queue folder " + folder);
        }
        File[] files = folder.listFiles(new FilenameFilter()
        {
            public boolean accept(File dir, String fileName)
            {
                return fileName.endsWith(SUFFIX);
            }
        });
        Arrays.sort(files);
        elements = new ArrayList<File>(Arrays.asList(files));
        nextNumber = elements.isEmpty() ? 0 : number(elements.get(elements.size() - 1)) + 1;
        cursor = 0;
    }

    public synchronized void clearQueue() throws FileQueueException
    {
        while (!getElements().isEmpty())
        {
            removeHeadElement();
        }
    }

    public synchronized void addTailElement(Serializable element) throws FileQueueException
    {
        List<File> files = getElements(); // loads the folder first, so the next number follows it
        File file = new File(getFolder(), String.format("%019d%s", nextNumber, SUFFIX));
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file)))
        {
            out.writeObject(element);
        }
        catch (IOException e)
        {
            file.delete();
            throw new FileQueueException(2, "Cannot write queue element " + file, e);
        }
        files.add(file);
        nextNumber++;
    }

    public synchronized Object getHeadElement() throws FileQueueException
    {
        cursor = 1;
        return getElements().isEmpty() ? null : read(getElements().get(0));
    }

    public synchronized Object getNextElement() throws FileQueueException
    {
        if (cursor >= getElements().size())
        {
            return null;
        }
        return read(getElements().get(cursor++));
    }

    public synchronized void removeHeadElement() throws FileQueueException
    {
        if (getElements().isEmpty())
        {
            return;
        }
        File head = getElements().get(0);
        if (head.exists() && !head.delete())
        {
            throw new FileQueueException(3, "Cannot delete queue element " + head);
        }
        getElements().remove(0);
        cursor = Math.max(0, cursor - 1);
    }

    public synchronized boolean isEmpty()
    {
        return getActiveCount() == 0;
    }

    public synchronized int getActiveCount()
    {
        try
        {
            return getElements().size();
        }
        catch (FileQueueException e)
        {
            return 0;
        }
    }

    public synchronized Iterator<Serializable> getQueueContents() throws FileQueueException
    {
        List<Serializable> contents = new ArrayList<Serializable>();
        for (File file : getElements())
        {
            contents.add((Serializable) read(file));
        }
        return contents.iterator();
    }

    protected File getFolder()
    {
        return new File(filePath, name);
    }

    private List<File> getElements() throws FileQueueException
    {
        if (elements == null)
        {
            initQueue();
        }
        return elements;
    }

    private Object read(File file) throws FileQueueException
    {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)))
        {
            return in.readObject();
        }
        catch (IOException e)
        {
            throw new FileQueueException(4, "Cannot read queue element " + file, e);
        }
        catch (ClassNotFoundException e)
        {
            throw new FileQueueException(4, "Cannot read queue element " + file, e);
        }
    }

    private static long number(File file)
    {
        String fileName = file.getName();
        return Long.parseLong(fileName.substring(0, fileName.length() - SUFFIX.length()));
    }
}
