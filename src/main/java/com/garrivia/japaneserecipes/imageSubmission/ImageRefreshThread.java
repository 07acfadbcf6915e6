package com.garrivia.japaneserecipes.imageSubmission;

/**
 * Started by ReloadTask and not awaited. The task holds nothing for it to work on, so it ends at
 * once.
 */
class ImageRefreshThread extends Thread {
    /**
     * Holds the task for as long as the thread object lives; run reads nothing from it.
     */
    final ImageSubmissionFragment.ReloadTask task;

    ImageRefreshThread(ImageSubmissionFragment.ReloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
    }
}
