/*
 * Keeps save data under the app's external files directory in step with zipped copies cached in
 * the internal files directory, and with remote copies on a drive backend. addEntry and addTarget
 * register SyncEntry pairs. zipEntry packs local files into a .tmp zip, which uploadEntry sends
 * and applyEntry moves into the cache, recording its zip comment as an etag beside the local
 * files. syncAll creates the root and account sessions, lists remote files, queues downloads for
 * stale caches, and then calls reconcileFiles to unzip caches into place. A hash mismatch sets
 * conflicted and shows a dialog, and onResult passes the answer to onSyncResult.
 */
package app.activity.callbacks;

import android.app.Activity;

import app.drive.DriveBackend;
import app.drive.DriveStorage;
import app.drive.UploadTask;
import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.Utilities;
import com.belrebex.framework.fragments.FeralCommonDialog;
import com.belrebex.gridas.R;
import com.google.android.gms.tasks.Task;
import com.google.api.client.http.FileContent;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;

public class SaveSyncManager implements FeralCommonDialog.ResultCallback {
	/**
	 * Held by onResult while it applies the dialog choice, so the finished check and the
	 * onSyncResult call run as one step.
	 */
	public static final Object LOCK = new Object();

	/**
	 * Every notification casts host to the game activity and calls onBackupFinished with the
	 * changed flag.
	 */
	public interface SyncCallback {
	}

	/**
	 * Remote side of a sync entry: the name to look up on the drive, the account whose session
	 * holds it, and the listed remote entry once it has been found.
	 */
	public static class SyncTarget {
		public String fileName;
		public CloudAccount account;
		public String path;
		public DriveBackend.DriveEntry remoteFile;

		public SyncTarget(String fileName_, CloudAccount account_) {
			fileName = fileName_;
			account = null;
			path = fileName_;
			remoteFile = null;
		}

		public SyncTarget(String fileName_, CloudAccount account_, DriveBackend.DriveEntry remoteFile_) {
			fileName = fileName_;
			account = account_;
			path = fileName_;
			remoteFile = remoteFile_;
		}
	}

	/**
	 * localName is a cache zip path relative to the internal files directory, and externalPath is
	 * a path relative to the external files directory. A null source means zipEntry never uploads
	 * the entry.
	 */
	public static class SyncEntry {
		public String localName;
		public String externalPath;
		public boolean isDirectory;
		public FileFilter filter;
		public SyncTarget source;

		public SyncEntry(String localName_, String externalName_, boolean isDirectory_, FileFilter filter_, SyncTarget source_) {
			localName = localName_;
			externalPath = externalName_;
			isDirectory = isDirectory_;
			filter = filter_;
			source = source_;
		}
	}

	public static class CloudAccount {
		public DriveBackend.DriveNode session;
	}

	/**
	 * Rejects any file or folder named Temp, in any letter case, and zipEntry does not descend
	 * into a rejected folder.
	 */
	public static class TempExcludeFilter implements FileFilter {
		@Override
		public boolean accept(File pathname) {
			return (!pathname.getName().equalsIgnoreCase("Temp"));
		}
	}

	public static class Uploader {
		/**
		 * Names the zip a drive file uploads its new content from.
		 */
		public static class StreamRequest implements DriveBackend.ReadRequest {
			public final File source;

			public StreamRequest(File source_) {
				source = source_;
			}
		}
	}

	public final List<SyncEntry> backupEntries;
	public final List<SyncEntry> syncEntries;
	public final DriveBackend backend;
	public final List<SyncEntry> pendingEntries;
	public final Map<String, CloudAccount> accounts;
	public final String packageName;
	/**
	 * Folder named after the package. initSession sets it only when that folder resolves to an id,
	 * so it can stay null after a failed resolve.
	 */
	public DriveBackend.DriveNode session;
	public final Activity activity;
	public final SyncCallback host;
	public boolean started;
	public boolean initialized;
	/**
	 * Volatile because it is read on backend executor threads. While it is true, reconcileFiles
	 * and the dialog result do nothing.
	 */
	public volatile boolean finished;
	/**
	 * Reported through onBackupFinished. It becomes true when a remote file is listed or when a
	 * cache zip exists and its restore directory is usable.
	 */
	public boolean changed;
	public boolean conflicted;
	/**
	 * 0 flags a conflict when the hashes differ, and 1 deletes the local files and restores them
	 * from the cache. Set by onSyncResult.
	 */
	public int syncMode;

	public SaveSyncManager(Activity activity_, SyncCallback host_, int platform_) {
		activity = activity_;
		host = host_;

		backupEntries = new ArrayList<>(2);
		syncEntries = new ArrayList<>(2);
		pendingEntries = new ArrayList<>(2);
		accounts = new HashMap<>(2);
		packageName = activity_.getPackageName();

		session = null;

		// Platform values other than 0, 1 and 2 leave backend null.
		backend = ((platform_ == 0) || (platform_ == 1) || (platform_ == 2))
				? new DriveStorage((FeralGameActivity) activity)
				: null;

		conflicted = false;
		syncMode = 0;

		// Creates the parent folder of the cache zips that addEntry registers.
		new File(activity.getFilesDir(), "feral_backup").mkdirs();
	}

	/**
	 * Zips the sync entry at entryIndex_ into a .tmp file only when the cache is missing or older
	 * than the newest source file, or a save is forced, then uploads it or promotes it into the
	 * cache.
	 */
	public final void zipEntry(boolean sync_, int entryIndex_, boolean forceSave_) {
		// entryIndex_ must be a valid index into syncEntries, or get throws.
		SyncEntry entry = syncEntries.get(entryIndex_);

		final File sourceFile = new File(activity.getExternalFilesDir(null), entry.externalPath);

		// A missing source means nothing is zipped, uploaded or applied.
		if (!sourceFile.exists()) {
			return;
		}

		String[] filePathList = null;
		long lastModified = 0L;

		if (sourceFile.isDirectory()) {
			final FileFilter filter = entry.filter;

			final ArrayList<String> pathList = new ArrayList<>();
			final String[] parentFiles = sourceFile.list();

			if (parentFiles != null) {
				// Breadth-first walk that queues paths relative to sourceFile, joined with "/".
				// Hidden or filtered entries are skipped, and a rejected folder's children are
				// never queued.
				final Deque<String> files = new ArrayDeque<>(Arrays.asList(parentFiles));
				while (!files.isEmpty()) {
					final String path = files.remove();
					final File test = new File(sourceFile, path);
					if (!test.isHidden() && (filter == null || filter.accept(test))) {
						if (test.isDirectory()) {
							final String[] children = test.list();
							if (children != null) {
								for (String c : children) {
									files.add(path + "/" + c);
								}
							}
						} else {
							pathList.add(path);
						}
					}
				}
			}

			// A directory with no accepted files yields null, so the block below is skipped
			// entirely.
			filePathList = (pathList.size() > 0)
					? pathList.toArray(new String[]{})
					: null;
			// Uses the newest stamp anywhere in the tree, so editing one nested save triggers a
			// rezip.
			lastModified = Utilities.Files.lastModifiedRecursive(sourceFile);
		} else {
			// A single file is listed by absolute path, and zipFiles then gets a null base
			// directory.
			filePathList = new String[]{sourceFile.getAbsolutePath()};
			lastModified = sourceFile.lastModified();
		}

		if ((filePathList != null) && (filePathList.length > 0)) {
			final File tempZipFile;
			final File destFile = new File(activity.getFilesDir().getPath(), entry.localName);

			// Example: sources last modified at 2000 against a cache stamped 1500 forces a rezip;
			// equal stamps reuse the cache unless a save is forced, which needs a .tmp to upload.
			final boolean reZipRequired = forceSave_ || (!destFile.exists()) || (lastModified > destFile.lastModified());
			// When no rezip is needed, the existing cache counts as success, so applyEntry still
			// rewrites the etag file.
			boolean zipSuccessful = !reZipRequired;

			if (reZipRequired) {
				tempZipFile = new File(activity.getFilesDir().getPath(), entry.localName + ".tmp");

				// Make sure the directory structure to the files directory exists
				final File parentDir = destFile.getParentFile();
				// Without a parent folder for the cache there is nowhere to write the .tmp, so the
				// method stops.
				if ((parentDir == null) || (!parentDir.exists() && !parentDir.mkdirs())) {
					destFile.getPath();
					return;
				}

				// Clean up old temporary files if still present
				if (tempZipFile.exists() && !tempZipFile.delete()) {
					destFile.getPath();
				}

				MessageDigest digest = null;
				String timeStamp = null;

				// zipFiles receives the MD5 digest, or a null digest plus a GMT timestamp when MD5
				// is unavailable.
				try {
					digest = MessageDigest.getInstance("MD5");
				}
				catch (NoSuchAlgorithmException e) {
					e.printStackTrace();

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS");
					sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
					timeStamp = sdf.format(new Date());
				}
				
				zipSuccessful = Utilities.Files.zipFiles(tempZipFile, filePathList, sourceFile.isDirectory() ? sourceFile : null, timeStamp, digest);
			}

			if (zipSuccessful) {
				// Example: with sync_ true, a remote source and a fresh .tmp, the entry is
				// uploaded. With sync_ false, or for an addEntry entry whose source is null,
				// applyEntry moves any .tmp into the cache instead.
				if (sync_ && (entry.source != null) && (reZipRequired || forceSave_)) {
					uploadEntry(entry);
				} else {
					applyEntry(entry, true);
				}
			}
		}
	}

	/**
	 * Deletes the first remote file matching the entry's name, along with the local cache zip. If
	 * a session is missing, it waits for ensureSession and then calls itself again.
	 */
	public final void resolveEntry(SyncEntry entry) {
		Task<Void> resolve = ensureSession(entry);

		if (resolve != null) {
			resolve.continueWith(task -> {
				final CloudAccount account = entry.source.account;

				// Retries only when the needed sessions now exist. Otherwise it stops, instead of
				// asking for sessions again without end.
				if ((account == null) || (account.session != null)) {
					if (session != null) {
						resolveEntry(entry);
					}
				}

				return null;
			});
		} else {
			((entry.source.account != null) ? entry.source.account.session : session).findChildren(((entry.source.account != null) ? null : ""), entry.source.fileName).addOnCompleteListener(task -> {
				final ArrayList<DriveBackend.DriveEntry> files = task.getResult();
				if (task.isSuccessful() && (files != null)) {
					if (files.size() > 0) {
						files.get(0).deleteRemote();

						File localFile = new File(activity.getFilesDir().getPath(), entry.localName);
						if (localFile.exists() && !localFile.delete()) {
							localFile.getName();
						}
					}
				}
			});
		}
	}

	/**
	 * The returned task completes whether or not the folder resolves. Callers check session
	 * afterwards to see whether it worked.
	 */
	public final Task<Void> initSession() {
		final DriveBackend.DriveNode node = ((DriveStorage) backend).new DriveFolder(null, packageName);

		return node.resolve().continueWith(task -> {
			if (node.hasId()) {
				session = node;
			}

			return null;
		});
	}

	/**
	 * Yields the child folder fileName_ under session, or null if it has no id. With no session,
	 * it runs initSession and repeats the call. If the root still cannot be made, it returns an
	 * EmptyCallable task.
	 */
	public final Task<DriveBackend.DriveNode> requestSession(String fileName_) {
		if (session == null) {
			return initSession().continueWithTask(task -> {
				if (session != null) {
					return requestSession(fileName_);
				} else {
					return backend.submitTask(new EmptyCallable(this));
				}
			});
		} else {
			final DriveBackend.DriveNode child = ((DriveStorage) backend).new DriveFolder(session, fileName_);

			return child.resolve().continueWith(task -> {
				if (child.hasId()) {
					return child;
				} else {
					return null;
				}
			});
		}
	}

	/**
	 * Returns false only when the backend is not ready. True means work was scheduled, and the
	 * outcome arrives later through onBackupFinished or the conflict dialog. The method calls
	 * itself again after each session-creation step.
	 */
	public final boolean syncAll() {
		boolean result = true;
		boolean sessionsReady = false;

		if (backend.isReady()) {
			if (session == null) {
				Task<Void> sessionInit = initSession();
				// If the root folder cannot be made, or the retried syncAll returns false, the
				// host is told at once.
				sessionInit.addOnCompleteListener(task -> {
					if ((session == null) || !syncAll()) {
						if (host != null) {
							((FeralGameActivity) host).onBackupFinished(changed);
						}
					}
				});
			} else {
				final List<Task<?>> sessionWaitTasks = new ArrayList<>();

				for (CloudAccount account : accounts.values()) {
					if (account.session == null) {
						sessionWaitTasks.add(requestSession(null).continueWith(new ResultTaskListener(this, account)));
					}
				}

				if (sessionWaitTasks.size() > 0) {
					new TaskExecutor.WhenAllTask(new TaskExecutor(backend.executor).executor, sessionWaitTasks).addOnCompleteListener(task -> {
						// Retries only if every account now has a session. One missing session
						// ends the sync with a notification instead.
						boolean sessionsValid = true;

						for (CloudAccount account : accounts.values()) {
							if (account.session == null) {
								sessionsValid = false;
								break;
							}
						}

						if (!sessionsValid || !syncAll()) {
							if (host != null) {
								((FeralGameActivity) host).onBackupFinished(changed);
							}
						}
					});
				} else {
					sessionsReady = true;
				}
			}

			if (sessionsReady) {
				final List<Task<?>> sequence = new ArrayList<>();
				final List<Task<?>> downloadSequence = new ArrayList<>();

				for (final SyncEntry entry : syncEntries) {
					if (entry.source != null) {
						// The first remote match becomes remoteFile. A download is queued when the
						// cache is missing, the remote etag is null, or the cache's zip comment
						// differs from it. Further matches are deleted remotely.
						sequence.add(session.findChildren("", entry.source.fileName).addOnCompleteListener(task -> {
							final ArrayList<DriveBackend.DriveEntry> files = task.getResult();
							if (task.isSuccessful() && (files != null)) {
								if (files.size() > 0) {
									changed = true;

									final DriveBackend.DriveEntry remoteFile = files.get(0);
									entry.source.remoteFile = remoteFile;

									final File sourceFileCache = new File(activity.getFilesDir(), entry.localName);
									final String remoteHash = remoteFile.etag;

									// Add to the download sequence if the locally-cached entry is old
									if (!sourceFileCache.exists()
											|| (remoteHash == null)
											|| (Utilities.Files.readZipComment(sourceFileCache).compareTo(remoteHash) != 0)) {
										downloadSequence.add(entry.source.remoteFile.writeTo(new CallbackPair(this, entry)));
									}

									if (files.size() > 1) {
										for (int i = 1; i < files.size(); i++) {

											files.get(i).deleteRemote();
										}
									}
								}
							}
						}));
					}
				}

				for (final CloudAccount a : accounts.values()) {
					if (a.session != null) {
						// Each child of an account session becomes a new SyncEntry through
						// addTarget, and only the first child with a given name is kept.
						sequence.add(a.session.findChildren(null, null).addOnCompleteListener(task -> {
							final ArrayList<DriveBackend.DriveEntry> entries = task.getResult();
							if (task.isSuccessful() && (entries != null)) {
								// Names already listed; later entries with the same name are removed
								final ArrayList<String> seenNames = new ArrayList<>();

								for (int i = 0; i < entries.size(); i++) {

									final DriveBackend.DriveEntry folder = entries.get(i);

									final boolean isDuplicate = seenNames.contains(folder.name);

									if (!isDuplicate) {
										changed = true;

										seenNames.add(folder.name);

										final SaveSyncManager.SyncTarget target = new SyncTarget(folder.name, a, folder);

										final SaveSyncManager.SyncEntry entry = addTarget(target);

										final String remoteHash = folder.etag;

										final File sourceFileCache = new File(activity.getFilesDir(), entry.localName);
										if (!sourceFileCache.exists() || (remoteHash == null) || (Utilities.Files.readZipComment(sourceFileCache).compareTo(remoteHash) != 0)) {
											downloadSequence.add(entry.source.remoteFile.writeTo(new CallbackPair(this, entry)));
										}
									} else {
										folder.deleteRemote();
									}

								}
							}
						}));
					}
				}

				final ExecutorService executor = new TaskExecutor(backend.executor).executor;
				// Runs after every listing task. If downloads were queued, OwnerTaskListener
				// continues after them. Otherwise files are reconciled with a prompt, and the host
				// is told only when no conflict is left for the dialog to settle.
				new TaskExecutor.ContinuationTask<>(executor, new TaskExecutor.WhenAllTask(executor, sequence), task -> {
					if (downloadSequence.size() > 0) {
						final TaskExecutor.ExecutorTask downloads = (TaskExecutor.ExecutorTask) backend.whenAll(downloadSequence);
						new TaskExecutor.ContinuationTask<>(downloads.executor, downloads, new OwnerTaskListener(this));
					} else {
						if (!finished) {
							reconcileFiles(true);

							if (!conflicted) {
								if (host != null) {
									((FeralGameActivity) host).onBackupFinished(changed);
								}
							}
						}
					}

					return null;
				});
			}
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * Covers every entry when shouldPrompt is true, and only entries without a remote source
	 * otherwise. Local files are restored from the cache zip when they are missing or syncMode is
	 * 1. In mode 0, local files whose etag differs from the cache's zip comment set conflicted.
	 */
	public final void reconcileFiles(boolean shouldPrompt) {
		if (finished) {
			return;
		}

		conflicted = false;

		for (int i = 0; i < syncEntries.size(); i++) {
			if (shouldPrompt || (syncEntries.get(i).source == null)) {
				final boolean wasChanged = changed;

				final SyncEntry entry = syncEntries.get(i);

				// A leftover .tmp from an interrupted zip is discarded so it cannot later replace
				// the cache.
				final File tempFile = new File(activity.getFilesDir(), entry.localName + ".tmp");
				if (tempFile.exists()) {
					tempFile.delete();
				}

				boolean restoreSuccessful;

				final File sourceFile = new File(activity.getExternalFilesDir(null), entry.externalPath);
				// Removes a directory sitting where a single file is expected. File.delete only
				// succeeds if the directory is empty.
				if (sourceFile.isDirectory() && !entry.isDirectory) {
					sourceFile.delete();
				}

				final File sourceFileCache = new File(activity.getFilesDir(), entry.localName);
				restoreSuccessful = sourceFileCache.exists();
				if (restoreSuccessful) {
					// Directory entries unzip into sourceFile itself, and file entries into its
					// parent.
					File restoreDir = entry.isDirectory ? sourceFile : sourceFile.getParentFile();
					final boolean isFreshInstall = (!sourceFile.exists());

					if ((restoreDir != null) && (restoreDir.exists() || restoreDir.mkdirs())) {
						// Files count as missing when the source is absent or is an empty
						// directory.
						boolean isMissingFiles = (isFreshInstall);

						if (!isMissingFiles) {
							if (sourceFile.isDirectory()) {
								final String[] savedFiles = sourceFile.list();
								isMissingFiles = (savedFiles == null || savedFiles.length == 0);
							}
						}

						final String localHash = Utilities.Files.readZipComment(sourceFileCache);
						final File metaFile = etagFile(sourceFile);
						// Mode 1 replaces the local files, mode 0 flags a conflict when the hashes differ
						if (!isMissingFiles && (syncMode == 1)) {
							Utilities.Files.deleteRecursively(sourceFile);
							isMissingFiles = true;
						} else if (!isMissingFiles && (syncMode == 0)) {
							String savedHash = null;

							if (metaFile.exists()) {
								savedHash = Utilities.Files.readText(metaFile);
							}

							// Example: an etag file holding "a1" against a cache comment of "b2"
							// is a conflict, and so is a missing etag file. An empty cache comment
							// instead deletes the cache without a conflict.
							if (localHash.compareTo("") == 0) {
								sourceFileCache.delete();
							} else if ((savedHash == null) || (savedHash.compareTo(localHash) != 0)) {
								syncEntries.set(i, entry);
								conflicted = true;
							}
						}

						if (isMissingFiles) {
							sourceFile.getName();

							syncEntries.set(i, entry);

							boolean unzipped = false;
							if ((restoreDir.exists()) || restoreDir.mkdirs()) {
								try {
									sourceFileCache.getAbsolutePath();
									final FileInputStream sourceStream = new FileInputStream(sourceFileCache);
									unzipped = Utilities.Files.unzip(sourceStream, restoreDir);
									sourceStream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							// The etag file is written only after a successful unzip, so a failed
							// restore leaves the previous stamp.
							if (unzipped) {
								Utilities.Files.writeText(metaFile, localHash);
							}
						}
					} else {
						sourceFile.getAbsolutePath();
						restoreSuccessful = false;
					}
				} else {
					restoreSuccessful = false;
				}

				// restoreSuccessful is true whenever the cache existed and its restore directory
				// was usable, even if nothing was unzipped.
				changed = (wasChanged || restoreSuccessful);
			}
		}

		if (conflicted) {
			// The dialog waits until the activity is resumed. Button ids 1 (sync) and 2 (keep)
			// come back to onResult.
			if (shouldPrompt) {
				((FeralGameActivity) activity).runWhenResumed(
						true,
						new Runnable() {
							@Override
							public void run() {
								FeralCommonDialog.createDialog(0, activity, SaveSyncManager.this, null, activity.getString(R.string.GenericUI_CreateOrSyncSaveProfile_Title), activity.getString(R.string.GenericUI_CreateOrSyncSaveProfile_Body),
										new String[]{activity.getString(R.string.GenericUI_GoogleDriveFileDeletion_SyncButton),
												activity.getString(R.string.GenericUI_iCloudFileDeletion_KeepButton)},
										new int[]{1, 2},
										null);
							}
						}
				);
			} else {
				// Without a prompt, the conflict is settled as if keep had been chosen.
				onSyncResult(2);
			}
		}
	}

	/**
	 * Returns a task when the entry's account session or the root session must be created first,
	 * and null when both needed sessions already exist.
	 */
	public final Task<Void> ensureSession(SyncEntry entry) {
		if ((entry.source.account != null) && (entry.source.account.session == null)) {
			return requestSession(null).continueWith(new ResultTaskListener(this, entry.source.account));
		} else if (session == null) {
			return initSession();
		} else {
			return null;
		}
	}

	/**
	 * Uploads the .tmp zip unless the remote copy already has the same hash, then promotes it into
	 * the cache.
	 */
	public final void uploadEntry(SyncEntry entry) {
		// Does nothing when no readable .tmp exists.
		final File syncFile = new File(activity.getFilesDir(), entry.localName + ".tmp");
		if (syncFile.canRead()) {
			Task<Void> resolve = ensureSession(entry);

			if (resolve != null) {
				resolve.continueWith(task -> {
					final CloudAccount account = entry.source.account;

					if ((account == null) || (account.session != null)) {
						if (session != null) {
							uploadEntry(entry);
						}
					}

					return null;
				});
			} else {
				final DriveBackend.DriveNode parentNode = (entry.source.account != null) ? entry.source.account.session : session;
				final String folderId = (entry.source.account != null) ? null : "";

				parentNode.findChildren(folderId, entry.source.fileName)
						.addOnCompleteListener(task -> {
							final ArrayList<DriveBackend.DriveEntry> files = task.getResult();
							final File syncFile_ = new File(activity.getFilesDir(), entry.localName + ".tmp");
							final String newHash = Utilities.Files.readZipComment(syncFile_);
							// When the remote etag already equals the new zip comment, the upload
							// is skipped and only the cache is promoted.
							if (task.isSuccessful() && (files != null) && (files.size() > 0)) {
								final String savedHash = files.get(0).etag;
								if ((savedHash != null) && (savedHash.compareTo(newHash) == 0)) {
									applyEntry(entry, true);
								} else {
									// Sets the remote entry's etag to the new hash and submits the
									// .tmp as its new content.
									files.get(0).etag = newHash;
									files.get(0).readFrom(new Uploader.StreamRequest(syncFile_));
									// applyEntry is queued as a separate backend task after the
									// upload request is issued.
									backend.submitTask(() -> { applyEntry(entry, true); return null; });
								}
							} else {
								// No remote file was found, so a new one is created under
								// parentNode carrying the new hash and the zip as its content.
								final DriveStorage storage = (DriveStorage) backend;
								final DriveStorage.DriveFile upload = storage.new DriveFile(parentNode, entry.source.fileName, newHash, folderId);
								final com.google.api.services.drive.model.File request = upload.buildMetadata(true);
								final FileContent content = new FileContent(null, syncFile_);
								storage.submitTask(new UploadTask(upload, request, content));
								storage.submitTask(() -> { applyEntry(entry, true); return null; });
							}
						});
			}
		}
	}

	/**
	 * Caches under feral_backup/<name>.zip and restores into feral_app_support/<export>. With no
	 * source, reconcileFiles covers it even when shouldPrompt is false.
	 */
	public void addEntry(String localName_, String exportName_, boolean isDirectory_, FileFilter filter_) {
		final SyncEntry entry = new SyncEntry("feral_backup/" + localName_ + ".zip", "feral_app_support/" + exportName_, isDirectory_, filter_, null);
		this.syncEntries.add(entry);
	}

	public final SyncEntry addTarget(SyncTarget target_) {
		// The account folder name is always null here, so both paths contain "null"
		Objects.requireNonNull(target_.account);
		final String accountFolder = null;

		// Account entries are never directories, so reconcileFiles unzips them into the parent of
		// externalPath.
		final SyncEntry entry
				= new SyncEntry(
				"feral_drive/" + accountFolder + "/" + target_.fileName + ".zip",
				"feral_app_support/" + accountFolder + "/" + target_.path,
				false,
				null,
				target_
		);
		this.syncEntries.add(entry);
		return entry;
	}

	/**
	 * When isNew_ is true, a readable .tmp replaces the cache by rename. The cache's zip comment
	 * is then written beside the local files, so a later mode 0 reconcile sees them as matching.
	 */
	public final void applyEntry(SyncEntry entry_, boolean isNew_) {
		final File sourceFileCache = new File(activity.getFilesDir().getPath(), entry_.localName);
		final File sourceFile = new File(activity.getExternalFilesDir(null), entry_.externalPath);

		if (isNew_) {
			final File syncFile = new File(activity.getFilesDir().getPath(), entry_.localName + ".tmp");

			if (syncFile.canRead()) {
				if (sourceFileCache.exists()) {
					sourceFileCache.delete();
				}

				syncFile.renameTo(sourceFileCache);
			}
		}

		final String comment = Utilities.Files.readZipComment(sourceFileCache);
		Utilities.Files.writeText(etagFile(sourceFile), comment);
	}

	@Override
	public boolean onResult(FeralCommonDialog fragment_, int request_, final int which_, Object[] userData_) {
		// Applies the choice on the backend executor rather than the dialog's thread.
		final TaskExecutor executor = new TaskExecutor(backend.executor);
		executor.executor.submit(new TaskExecutor.RunnableTask(executor.executor, new Runnable() {
			@Override
			public void run() {
				synchronized (LOCK) {
					if (!finished) {
						// Button 1 replaces the local files, any other keeps them
						onSyncResult((which_ != 1) ? 2 : 1);
					}
				}
			}
		}));

		return false;
	}

	/**
	 * Mode 1 restores at once, prompting again only if already initialized. The first call with a
	 * ready backend marks initialized and starts syncAll. Otherwise, for example mode 2 after
	 * initialization, the host is simply told.
	 */
	public final void onSyncResult(int mode_) {
		syncMode = mode_;
		conflicted = false;

		if (mode_ == 1) {
			reconcileFiles(initialized);
		}

		if (!initialized && backend.isReady()) {
			initialized = true;

			if (!syncAll()) {
				if (host != null) {
					((FeralGameActivity) host).onBackupFinished(changed);
				}
			}
		} else {
			if (host != null) {
				((FeralGameActivity) host).onBackupFinished(changed);
			}
		}
	}

	/**
	 * Moves a legacy sibling .etag to the getEtagFile path when nothing is there yet. The old file
	 * is deleted only if that rename fails, and is left alone when the new path already exists.
	 */
	public final File etagFile(File file) {
		File old = new File(file.getParentFile(), file.getName() + ".etag"); // Old backup schemes suffixed files with .etag
		File path = Utilities.getEtagFile(file);

		if (old.isFile()) {
			try {
				if (!path.exists() ? !old.renameTo(path) : false) {
					old.delete();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		return path;
	}
}
