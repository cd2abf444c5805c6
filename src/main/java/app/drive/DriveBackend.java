/*
 * Abstract model of a remote folder tree: DriveNode folders hold DriveEntry files, and subclasses
 * supply the remote operations as Tasks. Background work goes to one single-thread executor made
 * in the constructor, which submitTask and whenAll wrap. resolve links a node to its remote
 * folder: a parentless node first takes the root as parent, then the parent's same-named
 * subfolders are listed. The first match is adopted, the rest have their contents moved into it
 * and are deleted, and with no match the folder is created.
 */
package app.drive;

import app.activity.callbacks.TaskExecutor;

import com.google.android.gms.tasks.Task;

import com.belrebex.framework.FeralGameActivity;
import com.google.android.gms.tasks.Continuation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class DriveBackend
{
    public final FeralGameActivity activity;
    /**
     * A single worker thread, shared by every TaskExecutor that the methods below wrap around it.
     */
    public final ExecutorService executor;
    
    public DriveBackend(FeralGameActivity activity)
    {
        this.activity = activity;
        executor = Executors.newSingleThreadExecutor();
    }
    
    public abstract boolean isReady();
    
    /**
     * A file held in a parent DriveNode; parent is mutable because a move reassigns it.
     */
    public abstract class DriveEntry
    {
        public DriveNode parent;
        public String etag;
        public String name;
        public String saveType;
        
        public DriveEntry(DriveNode parent, String name, String etag, String saveType)
        {
            this.etag = etag;
            this.saveType = saveType;
            this.name = name;
            this.parent = parent;
        }
        
        public abstract Task<Void> deleteRemote();
        
        public abstract Task<Void> moveTo(DriveNode dstFolder);
        
        public abstract Task<Void> writeTo(WriteRequest req);
        
        public abstract void readFrom(ReadRequest req);
    }
    
    /**
     * A folder node; resolve is the only behaviour defined here, and the rest is left to
     * subclasses.
     */
    public abstract class DriveNode
    {
        public DriveNode parent;
        public String name;
        
        public DriveNode(DriveNode parent, String name)
        {
            this.name = name;
            this.parent = parent;
        }
        
        public abstract Task<ArrayList<DriveEntry>> findChildren(String type, String name);
        
        public abstract Task<ArrayList<DriveNode>> listSubfolders(String name);
        
        public abstract void putChild(String type, String name, DriveEntry child);
        
        public abstract void removeChild(String type, String name);
        
        public abstract Task<Void> createRemote();
        
        public abstract Task<Void> deleteRemote();
        
        public abstract Task<DriveNode> getRoot();
        
        public abstract boolean hasId();
        
        public abstract void assignFrom(DriveNode other);
        
        /**
         * Returns a Task that finishes once this node is linked to a same-named remote folder,
         * merging duplicates or creating the folder as needed.
         */
        public final Task<Void> resolve()
        {
            if (parent == null) // No parent yet: attach to the Drive root
            {
                return getRoot().continueWithTask(new Continuation()
                {
                    @Override
                    public Object then(Task task)
                    {
                        // With a root node, it becomes the parent and resolve runs again, now
                        // listing siblings; with none, a no-op task ends the chain and leaves the
                        // node unlinked.
                        if (task.getResult() != null)
                        {
                            parent = (DriveNode)task.getResult();
                            
                            return resolve();
                        }
                        
                        return submitTask(new NoOpCallable(this));
                    }
                });
            }
            
            Task<ArrayList<DriveNode>> siblings = parent.listSubfolders(name);
            return siblings.continueWithTask(new Continuation()
            {
                @Override
                public Object then(Task task)
                {
                    // A failed, null or empty listing counts as no match and falls through to
                    // createRemote.
                    final boolean hadSiblings = task.isSuccessful() && (task.getResult() != null) &&
                        (((ArrayList)task.getResult()).size() > 0);
                    if (hadSiblings)
                    {
                        final ArrayList<DriveNode> properList = (ArrayList)task.getResult();
                        
                        // The node takes the first match's id, name and parent; DriveStorage lists
                        // the newest-modified first, so that is the copy kept.
                        assignFrom(((ArrayList<DriveNode>)task.getResult()).get(0));
                        
                        ArrayList<Task> nodeTasks = new ArrayList<>();
                        final DriveNode preferredNode = properList.get(0);
                        
                        // From index 1 on, each extra folder's children are listed and moved into
                        // the kept one; e.g. with matches A, B and C, this node becomes A, and B's
                        // and C's files move into A.
                        for (int i = 1; i < properList.size(); ++i)
                        {
                            nodeTasks.add(properList.get(i).findChildren(null, null)
                                .continueWithTask(new SyncResultBuilder(DriveBackend.this, properList, preferredNode))
                                .addOnFailureListener(new ErrorLogger(DriveBackend.this)));
                        }
                        
                        // Cleanup is chained after the combined task, so no folder is deleted
                        // before all moves finish.
                        TaskExecutor pool = new TaskExecutor(executor);
                        Task allSynced = new TaskExecutor.WhenAllTask(pool.executor, nodeTasks);
                        Continuation cleanupFolders = new CleanupContinuation(DriveBackend.this, properList);
                        return new TaskExecutor.ContinuationTask<>(pool.executor, allSynced, cleanupFolders);
                    }
                    else if (!task.isSuccessful() && (task.getException() != null))
                    {
                        task.getException().toString();
                    }
                    
                    // Create if non-existent
                    return createRemote();
                }
            });
        }
    }
    
    /**
     * Marker types; DriveStorage casts them to its own request classes.
     */
    public interface ReadRequest
    {
    }
    
    public interface WriteRequest
    {
    }
    
    /**
     * Wraps the callable in a CallableTask, submits it and returns it, so callers can chain on its
     * completion.
     */
    public <TResult> Task<TResult> submitTask(Callable<TResult> task)
    {
        TaskExecutor pool = new TaskExecutor(executor);
        TaskExecutor.CallableTask<TResult> job = new TaskExecutor.CallableTask<>(pool.executor, task);
        pool.executor.submit(job);
        
        return job;
    }
    
    public Task<Void> whenAll(Collection<? extends Task<?>> subtasks)
    {
        TaskExecutor pool = new TaskExecutor(executor);
        return new TaskExecutor.WhenAllTask(pool.executor, subtasks);
    }
}
