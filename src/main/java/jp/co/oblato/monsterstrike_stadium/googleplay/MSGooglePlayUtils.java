/*
 * Connects native game code to Google Play Games services for saving, loading and deleting cloud
 * user data, and for opening the achievements and leaderboard screens. The constructor puts the
 * context and client into static fields that every static method reads, so it has to run before
 * any of them. Load and save ask native isUseingSavedGames whether to use Saved Games snapshots or
 * the older AppStateManager key store. Snapshot work runs through PendingResult callbacks or
 * AsyncTasks that block on a worker thread. App-state results all pass through the shared
 * stateResultCallback, and outcomes go back to native code through the finishedWith methods.
 */
package jp.co.oblato.monsterstrike_stadium.googleplay;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.appstate.AppStateManager.StateConflictResult;
import com.google.android.gms.appstate.AppStateManager.StateLoadedResult;
import com.google.android.gms.appstate.AppStateManager.StateResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import java.io.IOException;

import jp.co.oblato.monsterstrike_stadium.MonsterStrikeStadium;

public class MSGooglePlayUtils {

	public static boolean enabled = false;

	/**
	 * Cast to the activity type wherever UI-thread work or an activity result is needed; it stays
	 * null until the constructor runs.
	 */
	static Context context;
	static GoogleApiClient apiClient;

	/**
	 * Written by each list pass in deleteSnapshots and read by the delete task that the pass
	 * starts, so it carries the snapshot to delete from one task to the next.
	 */
	static SnapshotMetadata snapshotMetadata;

	/**
	 * Implemented natively; the finishedWith methods hand results back, and isUseingSavedGames and
	 * makeSnapshotName choose the storage path and the snapshot name.
	 */
	public static native void    finishedWithAuth(boolean success, String message);
	public static native void    finishedWithUpload(boolean success);
	public static native void    finishedWithDownload(byte[] data);
	public static native void    finishedWithDownload(boolean success, byte[] data);
	public static native void    finishedWithDelete(int statusCode);
	public static native boolean isUseingSavedGames();
	public static native String  makeSnapshotName();

	/**
	 * Both arguments go into static fields, so a newer instance replaces them for every static
	 * method.
	 */
	public MSGooglePlayUtils(Context c, GoogleApiClient client)
	{
		context = c;
		apiClient = client;
	}

	/**
	 * Posted to the UI thread; the screen's result returns to the activity under request code
	 * 5001.
	 */
	public void showAchievements()
	{
		((MonsterStrikeStadium)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((MonsterStrikeStadium)context).startActivityForResult(Games.Achievements.getAchievementsIntent(apiClient), 5001);
			}
		});
	}

	public static void showLeaderboard()
	{
		((MonsterStrikeStadium)context).runOnUiThread(new MSGooglePlayUtilsShowLeaderboard());
	}

	/**
	 * With saved games on, a snapshot missing with status 4000 falls through to the old app-state
	 * path, so a single request can reach either store.
	 */
	public static void getUserDataFromGoogleCloud()
	{
		if (isUseingSavedGames())
		{
			openSnapshot(makeSnapshotName());
		}
		else getUserDataFromGoogleCloudOld();
	}

	public static void getUserDataFromGoogleCloudOld()
	{
		((MonsterStrikeStadium)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// State key 2 is the slot that the old save path also writes; the callback handles
				// a loaded result or a conflict.
				AppStateManager.load(apiClient, 2).setResultCallback(stateResultCallback);
			}
		});
	}

	public static void saveUserDataToGoogleCloud(final byte[] data)
	{
		Log.d("debug", "goto saveUserDataToGoogleCloud");
		// The choice is re-read from native code on every save, so the store can differ between
		// calls.
		if (isUseingSavedGames())
		{
			Log.d("debug", "use saved games");
			saveSnapshot(data);
		}
		else {
			Log.d("debug", "use cloud save");
			((MonsterStrikeStadium)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.d("debug", data.toString());

	                // Success is reported to native code before the result is passed on to the
	                // shared callback.
	                AppStateManager.updateImmediate(apiClient, 2, data).setResultCallback(new ResultCallback<StateResult>() {
	                	@Override
	                	public void onResult(StateResult result) {
	                		// the server's answer; a conflict is then resolved with this data
	                		finishedWithUpload(result.getStatus().isSuccess());
	                		stateResultCallback.onResult(result);
	                	}
	                });
				}
			});
		}
	}

	static void saveSnapshot(byte[] data)
	{
		// The snapshot name is fetched from native code at call time; the task blocks on a worker
		// thread, not on the caller.
		new WriteSnapshotTask(makeSnapshotName(), data).execute();
	}

    /**
     * Opens the named snapshot, creating it if absent, replaces its contents, and commits, all
     * blocking in doInBackground; the boolean outcome reaches native code from onPostExecute on
     * the UI thread.
     */
    private static class WriteSnapshotTask extends AsyncTask<Void, Void, Boolean>
    {
    	String snapshotName;
    	byte[] data;

    	WriteSnapshotTask(String snapshotName, byte[] data)
    	{
    		this.snapshotName = snapshotName;
    		this.data = data;
    	}

        @Override
        protected Boolean doInBackground(Void... params)
        {
        	boolean result = true;
            boolean createIfMissing = true;

            Log.d("debug", "snapshotName:" + snapshotName + " createIfMissing:" + createIfMissing);

            Snapshots.OpenSnapshotResult open = Games.Snapshots.open(
                            apiClient, snapshotName, createIfMissing).await();

            if (!open.getStatus().isSuccess()) {
                Log.w("SavedGames", "Could not open Snapshot for update.");
                // onSaveFinished reports the failure
                result = false;
            }
            else {
                Snapshot snapshot = open.getSnapshot();

                SnapshotContents snapshotContents = snapshot.getSnapshotContents();
                // writeBytes replaces the whole contents; it does not append.
                snapshotContents.writeBytes(data);

                // EMPTY_CHANGE commits the new bytes and leaves the snapshot's metadata as it was.
                Snapshots.CommitSnapshotResult commit = Games.Snapshots.commitAndClose(apiClient, snapshot, SnapshotMetadataChange.EMPTY_CHANGE).await();

                if (!commit.getStatus().isSuccess()) {
                    Log.w("SavedGames", "Failed to commit Snapshot.");
                    result = false;
                }
            }

            return result;
        }

        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            onSaveFinished(result);
        }

        /**
         * A failure to open and a failure to commit both arrive here as false.
         */
        protected void onSaveFinished(Boolean result)
        {
        	if (result) {
        		Log.d("SavedGames", "success");
        		finishedWithUpload(true);
        	}
        	else {
        		Log.d("SavedGames", "failure");
        		finishedWithUpload(false);
        	}
        }
    }

	/**
	 * Opens without creating, so a missing snapshot comes back as an error status rather than as
	 * an empty save; the method returns true at once, before the callback runs.
	 */
	static boolean openSnapshot(String snapshotName)
	{
		PendingResult<Snapshots.OpenSnapshotResult> pr = Games.Snapshots.open(apiClient, snapshotName, false);

		Log.d("SavedGames", "Loading Saved Game");

		pr.setResultCallback(new ResultCallback<Snapshots.OpenSnapshotResult>() {
			@Override
			public void onResult(Snapshots.OpenSnapshotResult open)
			{
				// Starts empty, so each failure branch still hands native code a non-null array.
				byte[] data = new byte[] {};

		        if (open.getStatus().isSuccess()) {
		            try {
		            	Snapshot snapshot = open.getSnapshot();
		              SnapshotContents snapshotContents = snapshot.getSnapshotContents();
		              // readFully returns the whole contents as one array; on IOException the
		              // empty array goes out with false.
		              data = snapshotContents.readFully();
			            finishedWithDownload(true, data);
		            } catch (IOException e) {
		              Log.e("SavedGames", "Exception reading snapshot: " + e.getMessage());
			            finishedWithDownload(false, data);
		            }
		          } else {
		            Log.d("SavedGames", "openSnapshotResult error = " + open.getStatus());

		            // snapshot not found: fall back to the old cloud save
		            if (open.getStatus().getStatusCode() == 4000)
			            getUserDataFromGoogleCloudOld();
		            else
		            if (open.getStatus().getStatusCode() == 4004)
			            finishedWithDownload(false, data);
		            else
			            finishedWithDownload(false, data);
		          }
					}
		});

		return true;
	}

	public static void deleteUserDataFromGoogleCloudSG()
	{
		deleteSnapshots();
	}

	/**
	 * Example with three snapshots: pass one deletes the first, pass two the second, pass three
	 * the third, and a fourth pass lists none and reports finishedWithDelete(1).
	 */
	static void deleteSnapshots()
	{
		new AsyncTask<Void, Void, Snapshots.LoadSnapshotsResult>() {
			@Override
			protected Snapshots.LoadSnapshotsResult doInBackground(Void... params)
			{
				Log.d("SavedGames", "Listing snapshots");

				// forceReload is false, so a cached list may come back.
				return Games.Snapshots.load(apiClient, false).await();
			}

			@Override
			protected void onPostExecute(Snapshots.LoadSnapshotsResult snapshots)
			{
				// These codes are only logged; the loop below still runs on whatever list came
				// back.
				int statusCode = snapshots.getStatus().getStatusCode();

		        if (statusCode == 4000) {
		        	Log.d("SavedGames", "Error: Snapshot not found");
		        } else if (statusCode == 4002) {
		        	Log.d("SavedGames", "Error: Snapshot contents unavailable");
		        } else if (statusCode == 4005) {
		        	Log.d("SavedGames", "Error: Snapshot folder unavailable");
		        }

				// deletes the first snapshot, then lists again until none are left or a delete fails
				for(SnapshotMetadata m : snapshots.getSnapshots()) {
					snapshotMetadata = m;

					new AsyncTask<Void, Void, Snapshots.DeleteSnapshotResult>() {
						@Override
						protected Snapshots.DeleteSnapshotResult doInBackground(Void... params)
						{
							Log.d("SavedGames", "Listing snapshots");

							// Reads the static snapshotMetadata that the loop set just before
							// execute, not a captured local.
							return Games.Snapshots.delete(apiClient, snapshotMetadata).await();
						}

						@Override
						protected void onPostExecute(Snapshots.DeleteSnapshotResult snapshot)
						{
							int statusCode = snapshot.getStatus().getStatusCode();

					        if (statusCode == 4000) {
					        	Log.d("SavedGames", "Error: Snapshot not found");
					        } else if (statusCode == 4002) {
					        	Log.d("SavedGames", "Error: Snapshot contents unavailable");
					        } else if (statusCode == 4005) {
					        	Log.d("SavedGames", "Error: Snapshot folder unavailable");
					        }

						    if (!snapshot.getStatus().isSuccess()) {
						      Log.d("SavedGames", "failed: delete");
						      // the request ends here instead of listing and failing again
						      finishedWithDelete(statusCode);
						    }
						    else {
						      Log.d("SavedGames", "Success: delete");
						      // The next pass runs as a new AsyncTask, so passes do not deepen the
						      // call stack.
						      deleteSnapshots();
						    }
						}
					}.execute();

					break;
				}

				// Reported once, by the pass that finds none left.
				if (snapshots.getSnapshots().getCount() == 0) {
					Log.d("SavedGames", "no snapshot");
					finishedWithDelete(1);
				}
			}
		}.execute();
	}

	/**
	 * Resolves with the resolved version and the local bytes, and routes the answer back through
	 * stateResultCallback, which can resolve again if another conflict returns.
	 */
	private static void resolveConflict(StateConflictResult result) {
		byte[] serverData = result.getServerData();
		byte[] localData = result.getLocalData();

		AppStateManager.resolve(apiClient, result.getStateKey(), result.getResolvedVersion(), localData).setResultCallback(stateResultCallback);
	}

	/**
	 * Shared by load, save and resolve; a loaded result takes priority over a conflict, and a
	 * result with neither is dropped without any native callback.
	 */
	static ResultCallback<StateResult> stateResultCallback = new ResultCallback<AppStateManager.StateResult>() {
		@Override
		public void onResult(StateResult result) {
			onStateResult(result);
		}

		public void onStateResult(StateResult result) {
			StateConflictResult conflictResult = result.getConflictResult();
			StateLoadedResult loadedResult = result.getLoadedResult();

			if (loadedResult != null) {
				handleLoadedState(loadedResult);
			}
			else if (conflictResult != null) {
				resolveConflict(conflictResult);
			}
		}
	};

	/**
	 * Only status 0 reports success; status 2 reconnects and sends no download result, and every
	 * other code reports failure along with whatever local bytes came back.
	 */
	private static void handleLoadedState(StateLoadedResult loadedResult) {
		byte[] localData = loadedResult.getLocalData();

		switch (loadedResult.getStatus().getStatusCode()) {
			case 0:
				finishedWithDownload(true, localData);
				Log.e("monster", "AppStateClient.STATUS_OK");
				break;
			case 3:
				finishedWithDownload(false, localData);
				Log.e("monster", "AppStateClient.STATUS_STATE_KEY_NOT_FOUND");
				break;
			case 2:
				// the client has to reconnect before loading again
				((MonsterStrikeStadium)context).reconnectClient();
				break;
			case 2002:
				finishedWithDownload(false, localData);
				Log.e("monster", "AppStateClient.STATUS_STATE_KEY_NOT_FOUND");
				break;
			case 4:
				finishedWithDownload(false, localData);
				Log.e("monster", "AppStateClient.STATUS_STATE_KEY_NOT_FOUND");
				break;
			default:
				finishedWithDownload(false, localData);
				break;
		}
	}
}
