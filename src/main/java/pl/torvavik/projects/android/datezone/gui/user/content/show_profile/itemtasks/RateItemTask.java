/*
 * Sends a rating for a gallery item. If the constructor gets a usable default rate, it builds the
 * ReviewQuery at once, so execute runs the inherited task directly. Otherwise execute shows a
 * NumberPickerRate on the UI thread, and the picker calls back onReviewQueryResult, which builds
 * the query and then runs the task. A cancelled picker sends nothing.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.show_profile.itemtasks;

import android.app.Activity;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.android.looper.LooperThread;
import pl.torvavik.base.android.views.NumberPickerRate;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;
import pl.torvavik.projects.android.datezone.dao.ReviewQuery;
import pl.torvavik.projects.android.datezone.dao.TaskPriority;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.profiletasks.RawItemTask;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.ExecutorTaskListener;

/**
 * Klasa obslugujaca wyswietlenie dialogu rating dla zdjec
 */
public class RateItemTask extends RawItemTask<GalleryItem> implements ReviewQuery.ReviewQueryResult{
    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * RATE_UNSET and RATE_ZERO both mean that no default rate was given, so the constructor does
     * not rewrite the query for either.
     */
    public static final int RATE_UNSET = -10;
    public static final int RATE_ZERO = 0;

    public RateItemTask(int itemTaskCode, GalleryItem rawItem
            , ExecutorTaskListener<GalleryItem> taskListener
            , int defaultRate
            , @TaskPriority int priority) {
        super(itemTaskCode, rawItem, taskListener, priority);
        // ustawiamy querry jednego typu
        if (defaultRate != RATE_UNSET && defaultRate != RATE_ZERO) {
            getLogger().debug(".. rewriting rate query for rate ");
            String query = createReviewQuery(defaultRate).getQuery(rawItem.getItemType());
            rewriteTaskQuery(query);
        }
    }

    public RateItemTask(int itemTaskCode, GalleryItem rawItem, ExecutorTaskListener<GalleryItem> taskListener,int defaultRate) {
        // Without an explicit priority the task uses priority 5.
        this(itemTaskCode,rawItem,taskListener,defaultRate,5);
    }

    @Override
    public void execute() {
        // A rewritten query, or an item whose rate equals RATE_UNSET, goes straight to the
        // inherited execute without a picker.
        if (isQueryRewrite() || getItem().getRate() == RATE_UNSET) {
            // juz mamy query
            execSuperExecute();
        } else {
            // jak nie wykonujemy activity
            getExecutorProcessor().execute(new LooperThread() {
                @Override
                protected void beforeLooperLoop() {
                    // wykonujemy activity
                    RateItemTask.this.getExecutorProcessor().executeOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Activity.class.isAssignableFrom(RateItemTask.this.getIOnItemTask().getContext().getClass())) {
                                Activity act = (Activity) RateItemTask.this.getIOnItemTask().getContext();

                                final NumberPickerRate numberPickerRate = new NumberPickerRate();
                                // Showing the picker can throw IllegalStateException from the
                                // fragment manager. It is only logged, and the task stays
                                // unexecuted.
                                try {
                                    numberPickerRate.setResultCallback(RateItemTask.this);
                                    numberPickerRate.show(act.getFragmentManager(), "np");
                                } catch (IllegalStateException ISe) {
                                    RateItemTask.getLogger().warn(ISe.getMessage());
                                }
                            }
                        }
                    });

                }
            });
        }
    }

    /**
     * The same condition as in execute is checked again, so a callback cannot run the inherited
     * execute while the query is still unrewritten.
     */
    private void execSuperExecute() {
        if (isQueryRewrite() || getItem().getRate() == RATE_UNSET) {
            getLogger().debug(".. executing super after query rewrite for current task...");
            super.execute();
        }
    }

    /**
     * The rate picked by the user replaces the task query before the task runs.
     */
    @Override
    public void onReviewQueryResult(int rate) {
        getLogger().debug("..  setting review query for current task....");
        String query = createReviewQuery(rate).getQuery(getItem().getItemType());

        rewriteTaskQuery(query);

        execSuperExecute();
    }

    @Override
    public void onReviewQueryCanceled() {
        getLogger().debug(".. review query canceled  for current task....");

    }

    /**
     * Needs a non-null item with both an item id and a user id. Otherwise it throws, and the
     * message shows which ids were null, for example "null, u1", or "gallery item null" when there
     * is no item.
     */
    protected ReviewQuery createReviewQuery(int rate) throws IllegalStateException {
        GalleryItem item = getItem();
        String message = "gallery item null";
        if (item != null) {
            String itemId = getItem().getItemId();
            String userId = getItem().getUserId();
            if (itemId != null && userId != null) {
                String ratingStr = String.valueOf(rate);
                ReviewQuery rQ = new ReviewQuery(userId, itemId, ratingStr);
                return rQ;
            }
            message = itemId + ", " + userId;
        }
        throw new IllegalStateException("Query cant be constructed - wrong " + "parameters: " + message);
    }
}
