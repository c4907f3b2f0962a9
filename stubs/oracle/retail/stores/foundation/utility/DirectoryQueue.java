// Stand-in for the host framework's directory queue: a file queue named and placed at creation.
package oracle.retail.stores.foundation.utility;

public class DirectoryQueue extends FileQueue
{
    public DirectoryQueue()
    {
    }

    public DirectoryQueue(String name, String path)
    {
        setName(name);
        setFilePath(path);
    }
}
