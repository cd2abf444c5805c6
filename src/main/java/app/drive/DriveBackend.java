package app.drive;

import app.activity.callbacks.TaskExecutor;

import c.d.a.b.k.i;

import com.belrebex.framework.FeralGameActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class DriveBackend
{
    public final FeralGameActivity activity;
    public final ExecutorService executor;
    
    public DriveBackend(FeralGameActivity activity)
    {
        this.activity = activity;
        // One thread runs all tasks, so Drive calls run one at a time in submit order.
        executor = Executors.newSingleThreadExecutor();
    }
    
    public abstract boolean isReady();
    
    public abstract class DriveEntry
    {
        public DriveNode parent;
        public String fileName;
        public String appProperties;
        public String mimeType;
        
        public DriveEntry(DriveNode parent, String properties, String name, String type)
        {
            fileName = name;
            mimeType = type;
            appProperties = properties;
            this.parent = parent;
        }
        
        public abstract i<Void> deleteLocal();
        
        public abstract i<Void> moveTo(DriveNode dstFolder);
        
        public abstract i<Void> writeTo(WriteRequest req);
        
        public abstract void readFrom(ReadRequest req);
    }
    
    public abstract class DriveNode
    {
        public DriveNode parent;
        public String name;
        
        public DriveNode(DriveNode parent, String name)
        {
            this.name = name;
            this.parent = parent;
        }
        
        public abstract i<ArrayList<DriveEntry>> findChildren(String type, String name);
        
        public abstract i<ArrayList<DriveNode>> listSubfolders(String name);
        
        public abstract void putChild(String type, String name, DriveEntry child);
        
        public abstract void removeChild(String type, String name);
        
        public abstract i<Void> createRemote();
        
        public abstract i<Void> deleteRemote();
        
        public abstract i<DriveNode> getRoot();
        
        public abstract boolean hasId();
        
        public abstract void assignFrom(DriveNode other);
        
        /**
         * Finds this folder by name under its parent, creating the parent chain from root as
         * needed.
         */
        public final i<Void> resolve()
        {
            if (parent == null) // No parent yet: attach to the Drive root
            {
                return getRoot().i(new c.d.a.b.k.a_2()
                {
                    @Override
                    public Object a(i task)
                    {
                        // A null root result ends resolution with an empty task instead of
                        // recursing.
                        if (task.l() != null)
                        {
                            parent = (DriveNode)task.l();
                            
                            return resolve();
                        }
                        
                        return submitTask(new NoOpCallable(this));
                    }
                });
            }
            
            i<ArrayList<DriveNode>> siblings = parent.listSubfolders(name);
            return siblings.i(new c.d.a.b.k.a_2()
            {
                @Override
                public Object a(i task)
                {
                    // A failed listing counts as no siblings and leads to creating a new folder.
                    final boolean hadSiblings = task.p() && (task.l() != null) &&
                        (((ArrayList)task.l()).size() > 0);
                    if (hadSiblings)
                    {
                        final ArrayList<DriveNode> properList = (ArrayList)task.l();
                        
                        final String desiredName = name;
                        // The first match is adopted; any other matching folders are duplicates.
                        assignFrom(((ArrayList<DriveNode>)task.l()).get(0));
                        
                        ArrayList<i> nodeTasks = new ArrayList<>();
                        final DriveNode preferredNode = properList.get(0);
                        
                        for (int node = 1; node < properList.size(); ++node)
                        {
                            // Contents of each duplicate are moved into the kept folder before the
                            // cleanup removes the duplicates.
                            nodeTasks.add(properList.get(node).findChildren(null, null)
                                .i(new SyncResultBuilder(DriveBackend.this, properList, preferredNode))
                                .d(new ErrorLogger(DriveBackend.this)));
                        }
                        
                        TaskExecutor pool = new TaskExecutor(executor);
                        i allSynced = new TaskExecutor.WhenAllTask(pool.executor, nodeTasks);
                        c.d.a.b.k.a_2 cleanupFolders = new CleanupContinuation(DriveBackend.this, properList);
                        return new TaskExecutor.ContinuationTask<>(pool.executor, allSynced, cleanupFolders);
                    }
                    else if (!task.p() && (task.k() != null))
                    {
                        task.k().toString();
                    }
                    
                    // Create if non-existent
                    return createRemote();
                }
            });
        }
    }
    
    public interface ReadRequest
    {
    }
    
    public interface WriteRequest
    {
    }
    
    public <TResult> i<TResult> submitTask(Callable<TResult> task)
    {
        TaskExecutor pool = new TaskExecutor(executor);
        TaskExecutor.CallableTask<TResult> job = new TaskExecutor.CallableTask<>(pool.executor, task);
        pool.executor.submit(job);
        
        return job;
    }
    
    public i<Void> whenAll(Collection<? extends i<?>> subtasks)
    {
        TaskExecutor pool = new TaskExecutor(executor);
        return new TaskExecutor.WhenAllTask(pool.executor, subtasks);
    }
}
