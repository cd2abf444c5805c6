package app.drive;

import android.accounts.Account;
import android.util.ArrayMap;

import app.activity.callbacks.AuthUtils;
import app.activity.callbacks.CallbackPair;
import app.activity.callbacks.SaveSyncManager;

import c.d.a.b.k.i;

import com.belrebex.framework.FeralGameActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Drive implementation of DriveBackend; every remote call runs through submitTask on the backend's
 * single-thread executor.
 */
public class DriveStorage extends DriveBackend
{
    public static final c.d.b.a.c.c_2 JSON_FACTORY =
        c.d.b.a.c.j.a_2.a_3.a;
    
    public c.d.b.b.a.a_2 drive = null;
    
    public DriveStorage(FeralGameActivity activity)
    {
        super(activity);
    }
    
    @Override
    public boolean isReady()
    {
        // The client is built lazily and only once; later calls reuse it even if the account or
        // scopes change.
        if (drive == null)
        {
            c.d.b.a.b.d0.e_2 httpTransport = new c.d.b.a.b.d0.e_2();
            GoogleSignInAccount account =
                AuthUtils.getLastAccount(activity);
            
            // All of sync enabled, a signed-in account with an Account object, f0() false and the
            // drive.file scope must hold, or no client is made and isReady stays false.
            if (activity.isDriveSaveSyncEnabled() && account != null && account.q() != null && !account.f0() &&
                AuthUtils.hasScope(account, new Scope("https://www.googleapis.com/auth/drive.file")))
            {
                c.d.b.a.a.b.a.a.a.a_2 credential = new c.d.b.a.a.b.a.a.a.a_2(
                    activity, "oauth2: https://www.googleapis.com/auth/drive.file");
                
                Account selectedAccount = account.q();
                // The credential is bound to the signed-in account's name so requests run as that
                // user.
                credential.c_4 = selectedAccount != null ? selectedAccount.name : null;
                
                c.d.b.b.a.a_2.a_3 builder = new c.d.b.b.a.a_2.a_3(httpTransport, JSON_FACTORY, credential);
                builder.g = activity.getPackageName();
                drive = new c.d.b.b.a.a_2(builder);
            }
        }
        
        // Sync enabled is checked again here, so turning it off makes isReady false even with a
        // client already built.
        return activity.isDriveSaveSyncEnabled() && drive != null;
    }
    
    // Escapes a value for use inside a quoted Drive query literal
    private static String escapeQuery(String value)
    {
        // Backslashes are doubled first; escaping quotes first would have their added backslash
        // doubled again. Example: it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }
    
    public class DriveFile extends DriveEntry
    {
        public String fileId = null;
        
        public DriveFile(DriveNode parent, String properties, String name, String type)
        {
            super(parent, properties, name, type);
        }
        
        public DriveFile(String id, DriveNode parent, String properties, String name, String type)
        {
            super(parent, properties, name, type);
            fileId = id;
        }
        
        @Override
        public i<Void> deleteLocal()
        {
            // Unlike the field name suggests, the local cache entry is dropped and the remote file
            // is deleted as well.
            return submitTask(() ->
            {
                try
                {
                    // The cache entry is removed before the remote delete, so it is gone even when
                    // the delete throws.
                    parent.removeChild(mimeType, appProperties);
                    
                    drive.new b_2().a(fileId).f();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                
                return null;
            });
        }
        
        @Override
        public i<Void> moveTo(DriveNode dstFolder)
        {
            // Cache and parent change at once, before the remote move runs; a failed move leaves
            // the local tree pointing at dstFolder.
            parent.removeChild(mimeType, appProperties);
            DriveNode src = parent;
            parent = dstFolder;
            
            return submitTask(() ->
            {
                // Parents are left out of the metadata because the move is expressed through the
                // add and remove parent calls below.
                c.d.b.b.a.c.a_2 updateObj = buildMetadata(false);
                
                try
                {
                    c.d.b.b.a.a_2.b_2.e_2 update = drive.new b_2().
                        new e_2(fileId, updateObj);
                    // Both parent and src are cast to DriveFolder, so this works only within
                    // DriveStorage folders.
                    update.o(((DriveFolder)parent).folderId);
                    update.p(((DriveFolder)src).folderId);
                    c.d.b.b.a.c.a_2 moveResult = update.f();
                    
                    // fileId is taken from the move response rather than assumed unchanged.
                    fileId = moveResult.j();
                }
                catch (IOException e)
                {
                    // A failed move fails the task, so the duplicate folder it came from is kept.
                    e.printStackTrace();
                    throw e;
                }
                
                return null;
            });
        }
        
        @Override
        public i<Void> writeTo(WriteRequest req)
        {
            OutputStream os = null;
            
            // req must be a CallbackPair, otherwise this throws ClassCastException on the caller's
            // thread.
            CallbackPair internalObjects = (CallbackPair)req;
            SaveSyncManager.SyncEntry callback = internalObjects.owner;
            SaveSyncManager owner = internalObjects.callback;
            
            File fileFromCloud = new File(owner.activity.getFilesDir(), callback.localName);
            
            try
            {
                // Any existing local copy is deleted first so the download starts from an empty
                // file.
                if (fileFromCloud.exists() && !fileFromCloud.delete())
                {
                    throw new FileNotFoundException(fileFromCloud.getPath());
                }
                
                if (!fileFromCloud.getParentFile().exists() && !fileFromCloud.getParentFile().mkdirs())
                {
                    throw new FileNotFoundException();
                }
                
                os = new FileOutputStream(fileFromCloud, false);
            }
            catch (IOException e1)
            {
                // If the local file cannot be opened the activity is finished, and nothing is
                // downloaded.
                e1.printStackTrace();
                owner.activity.finish();
                return submitTask(() -> null);
            }
            
            OutputStream finalOs = os;
            return submitTask(() ->
            {
                // The download streams straight into the local file, which is closed either way
                // and deleted when the download fails.
                try (OutputStream out = finalOs)
                {
                    drive.new b_2().new c_2(fileId).p(out);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    fileFromCloud.delete();
                }
                
                return null;
            });
        }
        
        @Override
        public void readFrom(ReadRequest req)
        {
            // A new file is uploaded with the parent set, then the old file is deleted, so the
            // content is replaced by create-then-delete.
            c.d.b.b.a.c.a_2 fileMetadata = buildMetadata(true);
            c.d.b.a.b.e_2 fileContent = new c.d.b.a.b.e_2(null, ((SaveSyncManager.Uploader.StreamRequest)req).source);
            
            submitTask(() ->
            {
                try
                {
                    c.d.b.b.a.c.a_2 result = drive.new b_2().new a_3(fileMetadata, fileContent).f();
                    String oldId = fileId;
                    
                    // The cache is rekeyed so it keeps pointing at this entry, now under the new
                    // id, before the old file is deleted.
                    parent.removeChild(mimeType,  appProperties);
                    fileId = result.j();
                    parent.putChild(mimeType, appProperties, this);
                    drive.new b_2().a(oldId).f();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                
                return null;
            });
        }
        
        /**
         * The ETAG and SAVE_TYPE app properties carry fileName and mimeType; FileCollector reads
         * them back from listings.
         */
        public final c.d.b.b.a.c.a_2 buildMetadata(boolean includeParent)
        {
            c.d.b.b.a.c.a_2 fileMetadata = new c.d.b.b.a.c.a_2();
            
            ArrayMap<String, String> appProps = new ArrayMap<>();
            appProps.put("ETAG", fileName);
            appProps.put("SAVE_TYPE", mimeType);
            
            fileMetadata.l(appProps);
            fileMetadata.n(appProperties);
            // Only the first parent is set, and it must be a DriveFolder.
            if (parent != null && includeParent)
            {
                ArrayList<String> parentFolders = new ArrayList<>();
                parentFolders.add(((DriveFolder)parent).folderId);
                fileMetadata.o(parentFolders);
            }
            
            return fileMetadata;
        }
        
        protected DriveStorage storage()
        {
            return DriveStorage.this;
        }
    }
    
    /**
     * Called once for each file returned by queryChildren, across all pages.
     */
    public interface ItemListener
    {
        void onItem(c.d.b.b.a.c.a_2 item);
    }
    
    /**
     * Drive folder with a cache of DriveEntry objects keyed by type followed by name.
     */
    public class DriveFolder extends DriveNode
    {
        public String folderId = null;
        public final Map<String, DriveEntry> entries = Collections.synchronizedMap(new HashMap<>(10));
        
        public DriveFolder(DriveNode parent, String name)
        {
            super(parent, name);
        }
        
        public DriveFolder(String id, DriveNode parent, String name)
        {
            super(parent, name);
            folderId = id;
        }
        
        @Override
        public i<Void> createRemote()
        {
            return submitTask(() ->
            {
                c.d.b.b.a.c.a_2 folder = new c.d.b.b.a.c.a_2();
                folder.n(name);
                folder.m("application/vnd.google-apps.folder");
                // A folder with no parent is created without parents, so Drive places it in the
                // root.
                if (parent != null)
                {
                    ArrayList<String> parents = new ArrayList<>();
                    parents.add(((DriveFolder)parent).folderId);
                    folder.o(parents);
                }
                
                try
                {
                    folder.g();
                    folder = drive.new b_2().new a_3(folder).f();
                    
                    if (folder == null)
                    {
                        throw new IOException("Folder creation returned null");
                    }
                    
                    // If creation fails, folderId stays null, and findChildren and listSubfolders
                    // will then return null.
                    folderId = folder.j();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                
                return null;
            });
        }
        
        @Override
        public i<Void> deleteRemote()
        {
            entries.clear();
            
            return submitTask(() ->
            {
                try
                {
                    drive.new b_2().a(folderId).f();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                
                return null;
            });
        }
        
        @Override
        public i<ArrayList<DriveEntry>> findChildren(final String type, final String name)
        {
            // Returns null, not a task, when the folder has no remote id yet; callers must check.
            if (folderId == null)
            {
                return null;
            }
            
            // The cache key is the plain join of type and name. Example: "save" + "slot1" gives
            // "saveslot1", the same key as "saves" + "lot1".
            DriveEntry cachedEntry = entries.get(type + name);
            
            if (cachedEntry != null)
            {
                // A cache hit still goes through the executor so the result is always delivered as
                // a task.
                return submitTask(() ->
                {
                    ArrayList<DriveEntry> dummyResult = new ArrayList<>();
                    dummyResult.add(cachedEntry);
                    
                    return dummyResult;
                });
            }
            
            final ArrayList<String> query = new ArrayList<>();
            // A null or empty type or name adds no filter, so findChildren(null, null) lists every
            // non-trashed child.
            if (type != null && !type.isEmpty())
            {
                query.add("appProperties has { key='SAVE_TYPE' and value='" + escapeQuery(type) + "'}");
            }
            if (name != null && !name.isEmpty())
            {
                query.add("name = '" + escapeQuery(name) + "'");
            }
            query.toString();
            
            return submitTask(() ->
            {
                ArrayList<DriveEntry> result = null;
                
                try
                {
                    result = new ArrayList<>();
                    queryChildren(this, query, "nextPageToken,files(id,name,appProperties)",
                        new FileCollector(this, result, type, name));
                }
                catch (IOException e)
                {
                    e.toString();
                    result = null;
                }
                
                return result;
            });
        }
        
        @Override
        public i<ArrayList<DriveNode>> listSubfolders(String name)
        {
            if (folderId == null)
            {
                return null;
            }
            
            final ArrayList<String> query = new ArrayList<>();
            if (name != null && !name.isEmpty())
            {
                query.add("name = '" + escapeQuery(name) + "'");
            }
            // Only folders match, optionally narrowed to an exact name.
            query.add("mimeType = 'application/vnd.google-apps.folder'");
            query.toString();
            
            return submitTask(() ->
            {
                ArrayList<DriveNode> result = null;
                
                try
                {
                    result = new ArrayList<>();
                    queryChildren(this, query, "nextPageToken,files(id,name,appProperties)",
                        new FolderCollector(this, result));
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    e.toString();
                    result = null;
                }
                
                return result;
            });
        }
        
        @Override
        public i<DriveNode> getRoot()
        {
            return submitTask(() ->
            {
                // "root" is the Drive alias for the root folder, so no request is needed.
                return new DriveFolder("root", null, "");
            });
        }
        
        @Override
        public boolean hasId()
        {
            return (folderId != null && !folderId.isEmpty());
        }
        
        @Override
        public void putChild(String type, String name, DriveEntry child)
        {
            // Same concatenated key as the findChildren lookup; both must stay in step.
            entries.put(type + name, child);
        }
        
        @Override
        public void removeChild(String type, String name)
        {
            entries.remove(type + name);
        }
        
        @Override
        public void assignFrom(DriveNode other)
        {
            folderId = ((DriveFolder)other).folderId;
            name = other.name;
            parent = other.parent;
        }
        
        /**
         * Each filter is ANDed with not-trashed and direct child of dstFolder. Example: [name =
         * 'a'] gives (name = 'a') and (trashed = false) and ('ID' in parents).
         */
        public static void queryChildren(DriveFolder dstFolder, List querys,
            String fields, ItemListener listener)
            throws IOException
        {
            final StringBuilder queryBuilder = new StringBuilder();
            
            for (Object query : querys)
            {
                queryBuilder.append("(");
                queryBuilder.append(query);
                queryBuilder.append(") and ");
            }
            
            queryBuilder.append("(trashed = false) and ('");
            queryBuilder.append(dstFolder.folderId);
            queryBuilder.append("' in parents)");
            
            String nextPage = null;
            
            // Pages are followed until no next-page token comes back, newest modified first.
            do
            {
                c.d.b.b.a.a_2.b_2.d_2 request = dstFolder.storage().drive.new b_2().
                    new d_2();
                request.r("drive");
                request.o("modifiedTime desc");
                request.n(fields);
                request.p(nextPage);
                request.q(queryBuilder.toString());
                
                c.d.b.b.a.c.b_2 result = request.f();
                List<c.d.b.b.a.c.a_2> objects = result.i();
                
                if (objects != null)
                {
                    for (c.d.b.b.a.c.a_2 object : objects)
                    {
                        listener.onItem(object);
                    }
                }
                
                nextPage = result.j();
            }
            while (nextPage != null);
        }
        
        protected DriveStorage storage()
        {
            return DriveStorage.this;
        }
    }
}
