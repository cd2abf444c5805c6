/*
 * Google Drive implementation of DriveBackend; isReady builds the Drive client lazily from the
 * last signed-in account. A DriveFolder stands for a Drive folder by folderId and caches its files
 * in entries, keyed by save type plus name; findChildren and listSubfolders build query terms that
 * queryChildren pages through, handing each item to FileCollector or FolderCollector. A DriveFile
 * stands for a Drive file by fileId: writeTo downloads it to local storage, readFrom uploads a
 * replacement and deletes the old copy, and moveTo re-parents it. Each Drive request runs in a
 * task from submitTask, off the calling thread.
 */
package app.drive;

import android.accounts.Account;
import android.util.ArrayMap;

import app.activity.callbacks.AuthUtils;
import app.activity.callbacks.CallbackPair;
import app.activity.callbacks.SaveSyncManager;

import com.google.android.gms.tasks.Task;

import com.belrebex.framework.FeralGameActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;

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

public class DriveStorage extends DriveBackend
{
    /**
     * One Gson-backed JSON factory, shared by every Drive client this class builds.
     */
    public static final JsonFactory JSON_FACTORY =
        GsonFactory.getDefaultInstance();
    
    /**
     * Null until isReady builds it; the remote operations dereference it, so they depend on
     * isReady having returned true.
     */
    public Drive drive = null;
    
    public DriveStorage(FeralGameActivity activity)
    {
        super(activity);
    }
    
    @Override
    public boolean isReady()
    {
        // Once built, the client is reused; later calls recheck only the sync setting, not the
        // account.
        if (drive == null)
        {
            NetHttpTransport httpTransport = new NetHttpTransport();
            GoogleSignInAccount account =
                AuthUtils.getLastAccount(activity);
            
            // All of sync enabled, a signed-in account with an Account object, not expired, and the
            // drive.file scope must hold, or no client is made and isReady stays false.
            if (activity.isDriveSaveSyncEnabled() && account != null && account.getAccount() != null && !account.isExpired() &&
                AuthUtils.hasScope(account, new Scope("https://www.googleapis.com/auth/drive.file")))
            {
                // A credential carrying the drive.file scope, tied to the account by name below.
                GoogleAccountCredential credential = new GoogleAccountCredential(
                    activity, "oauth2: https://www.googleapis.com/auth/drive.file");
                
                Account selectedAccount = account.getAccount();
                credential.accountName = selectedAccount != null ? selectedAccount.name : null;
                
                Drive.Builder builder = new Drive.Builder(httpTransport, JSON_FACTORY, credential);
                // The app's package name identifies the client to Drive.
                builder.applicationName = activity.getPackageName();
                drive = new Drive(builder);
            }
        }
        
        // Turning sync off makes this false without discarding the built client.
        return activity.isDriveSaveSyncEnabled() && drive != null;
    }
    
    // Escapes a value for use inside a quoted Drive query literal
    private static String escapeQuery(String value)
    {
        // Backslashes are doubled first, so the backslashes added before quotes are not doubled
        // again; e.g. O'Neil becomes O\'Neil and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }
    
    /**
     * A Drive file known by fileId, which stays null until the file is listed or uploaded.
     */
    public class DriveFile extends DriveEntry
    {
        public String fileId = null;
        
        public DriveFile(DriveNode parent, String name, String etag, String saveType)
        {
            super(parent, name, etag, saveType);
        }
        
        public DriveFile(String id, DriveNode parent, String name, String etag, String saveType)
        {
            super(parent, name, etag, saveType);
            fileId = id;
        }
        
        @Override
        public Task<Void> deleteRemote()
        {
            // The local cache entry is dropped as well.
            return submitTask(() ->
            {
                try
                {
                    // The cache entry is removed before the request, so it is gone even when the
                    // delete fails.
                    parent.removeChild(saveType, name);
                    
                    drive.new Files().delete(fileId).execute();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                
                return null;
            });
        }
        
        @Override
        public Task<Void> moveTo(DriveNode dstFolder)
        {
            // The cache and parent change right away, before the remote move; src keeps the old
            // folder, whose id the request must remove.
            parent.removeChild(saveType, name);
            DriveNode src = parent;
            parent = dstFolder;
            
            return submitTask(() ->
            {
                // Parents change through addParents and removeParents, not through the metadata
                // body, so the metadata is built without them.
                com.google.api.services.drive.model.File updateObj = buildMetadata(false);
                
                try
                {
                    Drive.Files.Update update = drive.new Files().
                        new Update(fileId, updateObj);
                    update.setAddParents(((DriveFolder)parent).folderId);
                    update.setRemoveParents(((DriveFolder)src).folderId);
                    com.google.api.services.drive.model.File moveResult = update.execute();
                    
                    // Keeps fileId in step with the id Drive reports for the moved file.
                    fileId = moveResult.getId();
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
        public Task<Void> writeTo(WriteRequest req)
        {
            OutputStream os = null;
            
            // The request must be a CallbackPair; its entry names the local file that the Drive
            // copy is downloaded into.
            CallbackPair request = (CallbackPair)req;
            SaveSyncManager.SyncEntry entry = request.entry;
            SaveSyncManager manager = request.manager;
            
            File fileFromCloud = new File(manager.activity.getFilesDir(), entry.localName);
            
            try
            {
                // Any existing local copy is removed first; if that fails, the
                // FileNotFoundException is handled below like any other open error.
                if (fileFromCloud.exists() && !fileFromCloud.delete())
                {
                    throw new FileNotFoundException(fileFromCloud.getPath());
                }
                
                // Missing parent directories are created before the file is opened.
                if (!fileFromCloud.getParentFile().exists() && !fileFromCloud.getParentFile().mkdirs())
                {
                    throw new FileNotFoundException();
                }
                
                // With append false, the stream starts an empty file.
                os = new FileOutputStream(fileFromCloud, false);
            }
            catch (IOException e1)
            {
                // If the local file cannot be opened the activity is finished, and nothing is
                // downloaded.
                e1.printStackTrace();
                manager.activity.finish();
                // The caller still gets a Task, one that completes with null.
                return submitTask(() -> null);
            }
            
            // An effectively final copy, needed because the lambda cannot capture os, which is
            // reassigned.
            OutputStream finalOs = os;
            return submitTask(() ->
            {
                // The download streams straight into the local file, which is closed either way
                // and deleted when the download fails.
                try (OutputStream out = finalOs)
                {
                    drive.new Files().new Get(fileId).executeMediaAndDownloadTo(out);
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
            // The metadata includes the parent, so the uploaded copy is created in this entry's
            // folder; the request must be a StreamRequest.
            com.google.api.services.drive.model.File fileMetadata = buildMetadata(true);
            FileContent fileContent = new FileContent(null, ((SaveSyncManager.Uploader.StreamRequest)req).source);
            
            submitTask(() ->
            {
                try
                {
                    com.google.api.services.drive.model.File result = drive.new Files().new Create(fileMetadata, fileContent).execute();
                    // The previous id is kept so that file can be deleted once the new copy
                    // exists.
                    String oldId = fileId;
                    
                    // The cache is rekeyed so it keeps pointing at this entry, now under the new
                    // id, before the old file is deleted.
                    parent.removeChild(saveType, name);
                    fileId = result.getId();
                    parent.putChild(saveType, name, this);
                    drive.new Files().delete(oldId).execute();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                
                return null;
            });
        }
        
        /**
         * The ETAG and SAVE_TYPE app properties carry etag and saveType; FileCollector reads
         * them back from listings.
         */
        public final com.google.api.services.drive.model.File buildMetadata(boolean includeParent)
        {
            com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
            
            ArrayMap<String, String> appProps = new ArrayMap<>();
            appProps.put("ETAG", etag);
            appProps.put("SAVE_TYPE", saveType);
            
            fileMetadata.setAppProperties(appProps);
            fileMetadata.setName(name);
            // Parents are set only when asked for and known: readFrom asks, moveTo does not.
            if (parent != null && includeParent)
            {
                ArrayList<String> parentFolders = new ArrayList<>();
                parentFolders.add(((DriveFolder)parent).folderId);
                fileMetadata.setParents(parentFolders);
            }
            
            return fileMetadata;
        }
        
        /**
         * Gives top-level classes such as UploadTask access to the outer storage and its client.
         */
        protected DriveStorage storage()
        {
            return DriveStorage.this;
        }
    }
    
    /**
     * Receives each item that queryChildren lists, one call per item across all pages.
     */
    public interface ItemListener
    {
        void onItem(com.google.api.services.drive.model.File item);
    }
    
    /**
     * A Drive folder known by folderId, with a cache of the files found in it.
     */
    public class DriveFolder extends DriveNode
    {
        /**
         * Null until createRemote, a listing or assignFrom sets it; findChildren and
         * listSubfolders return null instead of a Task while it is null.
         */
        public String folderId = null;
        /**
         * Keyed by save type and name joined with nothing between them, e.g. type SAVE and name
         * slot1 give SAVEslot1, and a null part is joined as the text null. Synchronized because
         * executor tasks and calling threads both change it.
         */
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
        public Task<Void> createRemote()
        {
            return submitTask(() ->
            {
                com.google.api.services.drive.model.File folder = new com.google.api.services.drive.model.File();
                folder.setName(name);
                // This MIME type makes Drive create a folder rather than a file.
                folder.setMimeType("application/vnd.google-apps.folder");
                // A parentless node is created in the Drive root, because no parents field is
                // sent.
                if (parent != null)
                {
                    ArrayList<String> parents = new ArrayList<>();
                    parents.add(((DriveFolder)parent).folderId);
                    folder.setParents(parents);
                }
                
                try
                {
                    folder = drive.new Files().new Create(folder).execute();
                    
                    // A null result goes through the same handler; on failure folderId stays null
                    // while the task still completes normally.
                    if (folder == null)
                    {
                        throw new IOException("Folder creation returned null");
                    }
                    
                    folderId = folder.getId();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                
                return null;
            });
        }
        
        @Override
        public Task<Void> deleteRemote()
        {
            // The cache is emptied at once, before the remote delete is attempted.
            entries.clear();
            
            return submitTask(() ->
            {
                try
                {
                    drive.new Files().delete(folderId).execute();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                
                return null;
            });
        }
        
        @Override
        public Task<ArrayList<DriveEntry>> findChildren(final String type, final String name)
        {
            if (folderId == null)
            {
                return null;
            }
            
            // A cache hit returns a one-element list without a request; findChildren(null, null)
            // looks up the key nullnull.
            DriveEntry cachedEntry = entries.get(type + name);
            
            if (cachedEntry != null)
            {
                return submitTask(() ->
                {
                    ArrayList<DriveEntry> dummyResult = new ArrayList<>();
                    dummyResult.add(cachedEntry);
                    
                    return dummyResult;
                });
            }
            
            final ArrayList<String> query = new ArrayList<>();
            // Empty or null filters are left out, so findChildren(null, null) lists every
            // untrashed child; with type T and name n, the terms are the SAVE_TYPE match for T and
            // name = 'n'.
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
                    // The fields ask for the page token plus exactly the id, name and app
                    // properties that the collectors read.
                    queryChildren(this, query, "nextPageToken,files(id,name,appProperties)",
                        new FileCollector(this, result, type, name));
                }
                catch (IOException e)
                {
                    e.toString();
                    // A null result, rather than a failed task, signals the error;
                    // SyncResultBuilder then moves nothing.
                    result = null;
                }
                
                return result;
            });
        }
        
        @Override
        public Task<ArrayList<DriveNode>> listSubfolders(String name)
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
            // The folder MIME type term is always added, so only subfolders match.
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
                    // resolve takes a null list as no match and creates the folder.
                    result = null;
                }
                
                return result;
            });
        }
        
        @Override
        public Task<DriveNode> getRoot()
        {
            return submitTask(() ->
            {
                // root is Drive's alias for the top-level folder, so this node needs no lookup;
                // its name is empty.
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
            // Only id, name and parent are copied; this folder's cached entries are kept.
            folderId = ((DriveFolder)other).folderId;
            name = other.name;
            parent = other.parent;
        }
        
        /**
         * Each term is wrapped in parentheses and joined with and, then the untrashed and
         * inside-this-folder terms are added; e.g. one term X gives (X) and (trashed = false) and
         * ('id' in parents). Pages are fetched until Drive returns no next page token, and an
         * IOException from any page aborts the whole listing.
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
            
            do
            {
                Drive.Files.List request = dstFolder.storage().drive.new Files().
                    new List();
                request.setSpaces("drive");
                // Newest-modified first, which decides which duplicate folder resolve keeps as
                // index 0.
                request.setOrderBy("modifiedTime desc");
                request.setFields(fields);
                // The first request sends a null token, asking for the first page.
                request.setPageToken(nextPage);
                request.setQ(queryBuilder.toString());
                
                FileList result = request.execute();
                List<com.google.api.services.drive.model.File> objects = result.getFiles();
                
                // A page without a files list is skipped.
                if (objects != null)
                {
                    for (com.google.api.services.drive.model.File object : objects)
                    {
                        listener.onItem(object);
                    }
                }
                
                nextPage = result.getNextPageToken();
            }
            while (nextPage != null);
        }
        
        /**
         * Lets the collectors reach the outer storage and its client.
         */
        protected DriveStorage storage()
        {
            return DriveStorage.this;
        }
    }
}
