/*
 * Runs when the editor finishes an export or exit: it hides the loading indicator, clears
 * exportInProgress, and then picks where to go. If exportSucceeded and fromTemplateWork are both
 * false, the activity just finishes. A fromTemplateWork project whose work file is found in a
 * folder other than the user's main folder finishes the activity, with RESULT_OK only when export
 * succeeded. Every other case opens MainActivity with showType 22 and hasSave set to
 * exportSucceeded. If loadingAvi is null, nothing runs, including finish().
 */
package com.garviria.animatedstory.activity;

import android.app.Activity;
import android.content.Intent;

import com.prilaren.instories.acitivity.MainActivity;
import com.prilaren.instories.configmodel.Folder;
import com.prilaren.instories.configmodel.UserWork;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.UserWorkStore;

import app.work.WorkManager;

class EditExitRunnable implements Runnable {
	final EditActivity activity;

	EditExitRunnable(EditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.loadingAvi != null) {
			activity.loadingAvi.hide();
			activity.exportInProgress = false;
			if (activity.exportSucceeded || activity.fromTemplateWork) {
				if (activity.fromTemplateWork) {
					// The folder is looked up by the path of the work file keyed by the project's
					// createTime; a null result falls through to opening MainActivity.
					Folder folder = UserWorkStore.getInstance().findFolderByProjectJson(WorkManager.getInstance().getWorkFile(activity.project.createTime).getPath());
					UserWork userWork = UserWorkStore.getInstance().getUserWork();
					// A project stored outside the main folder returns to its caller
					if (folder != null && (userWork == null || userWork.mainFolder == null || folder.id != userWork.mainFolder.id)) {
						if (activity.exportSucceeded) {
							activity.setResult(Activity.RESULT_OK);
						}
						activity.finish();
					} else {
						Intent intent = new Intent(activity, MainActivity.class);
						intent.putExtra("showType", 22);
						intent.putExtra("hasSave", activity.exportSucceeded);
						activity.startActivity(intent);
						// Passing 0, 0 turns off the transition animation. This branch starts
						// MainActivity without calling finish().
						activity.overridePendingTransition(0, 0);
					}
				} else {
					Intent intent = new Intent(activity, MainActivity.class);
					intent.putExtra("showType", 22);
					intent.putExtra("hasSave", activity.exportSucceeded);
					// Only projects opened from media selection log this event and add
					// hasMult=true to the intent.
					if (activity.fromSelectMedia) {
						Analytics.logEditPageEvent("添加_保存_工程文件页");
						intent.putExtra("hasMult", true);
					}
					activity.startActivity(intent);
					activity.overridePendingTransition(0, 0);
				}
			} else {
				activity.finish();
			}
		}
	}
}
