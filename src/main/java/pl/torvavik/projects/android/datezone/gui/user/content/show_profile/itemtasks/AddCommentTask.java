/*
 * Adds a user comment to a gallery item. execute does not send the query at once: it starts a
 * LooperThread on the executor, which hops to the UI thread and shows a prompt dialog. When the
 * user confirms non-empty text, the message query is appended to the item's task query, the task
 * query is rewritten, and only then does the inherited RawItemTask.execute run. If the listener's
 * context is not an Activity, no dialog appears and the query is never sent.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.show_profile.itemtasks;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.InputFilter;
import android.widget.EditText;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.looper.LooperThread;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.constants.CommonValues;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;
import pl.torvavik.projects.android.datezone.dao.MessageToSend;
import pl.torvavik.projects.android.datezone.dao.TaskPriority;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.profiletasks.RawItemTask;
import pl.torvavik.projects.android.datezone.parsers.EmojiParser;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.ExecutorTaskListener;
import pl.torvavik.projects.android.datezone.uncleaned.ui.base.BaseInputListener;

/**
 * Klasa zadan wykonanych dla konkretnych typow komentarzy ... np GalleryItem
 */
public class AddCommentTask extends RawItemTask<GalleryItem> {

    public Handler handler;
    public boolean executed;


    public AddCommentTask(int itemTaskCode, GalleryItem rawItem, ExecutorTaskListener<GalleryItem> taskListener) {
        super(itemTaskCode, rawItem, taskListener);
    }

    public AddCommentTask(int itemsTaskCode, GalleryItem rawItem, ExecutorTaskListener<GalleryItem> taskListener, @TaskPriority int priority) {
        super(itemsTaskCode, rawItem, taskListener, priority);
    }


    @Override
    public void execute() {
        getExecutorProcessor().execute(new LooperThread() {
            @Override
            protected void beforeLooperLoop() {
                AddCommentTask.this.getExecutorProcessor().executeOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // A dialog needs an Activity context; any other context skips the dialog
                        // silently.
                        if(Activity.class.isAssignableFrom(AddCommentTask.this.getIOnItemTask().getContext().getClass())) {
                            Activity act = (Activity)AddCommentTask.this.getIOnItemTask().getContext();
                            AddCommentTask.this.showCommentDialog(act);
                        }
                    }
                });

            }
        });
    }

    /**
     * The inherited execute runs only after rewriteTaskQuery has stored the comment, so the base
     * query is never sent without the comment.
     */
    private void execSuperExecute() {
        if(isQueryRewrite()){
            super.execute();
        }
    }

    private void showCommentDialog(final Context context) {
        final Resources resources = context.getResources();
        final ExtendedDialog addComment = ExtendedDialog.createThemedDialog(context,
                resources.getString(R.string.itemCommentsAdd_title),
                resources.getString(R.string.itemComments_text));

        addComment.setCancelableAll(true);
        addComment.addPromptView(new BaseInputListener() {
            @Override
            public boolean onInputGathered(ExtendedDialog sender, CharSequence input) {
                boolean cancel = false;
                // Returning false for empty text keeps the error shown on the prompt; only
                // non-empty input reaches the query.
                if(input != null && input.length() == 0) {
                    // Empty comment is not accepted.
                    sender.getPromptInputView().setError(resources.getString(R.string.itemComments_cant_be_empty));
                    cancel = true;
                } else {
                    // The item supplies the base query for this task code, and the comment is
                    // joined to it with the AMPERSAND_STRING separator, as in base + separator +
                    // mts.getQuery().
                    String query = AddCommentTask.this.getItem().getTaskQuery(AddCommentTask.this.getItemTaskCode());

                    MessageToSend mts = new MessageToSend(null,input.toString(),null);

                    query = query + CommonValues.AMPERSAND_STRING + mts.getQuery();

                    // The rewrite has to come before execSuperExecute, because that method checks
                    // isQueryRewrite.
                    AddCommentTask.this.rewriteTaskQuery(query);
                    AddCommentTask.this.execSuperExecute();
                }
                return !cancel;
            }
        }, resources.getString(R.string.itemAdd_title) );
        // The hint and the emoji filter are set only when the dialog actually has a prompt input.
        // setFilters replaces any filters that were already there.
        EditText edit = addComment.getPromptInputView();
        if(edit!=null) {
            edit.setHint(resources.getString(R.string.itemComments_hint));
            edit.setFilters(new InputFilter[]{
                    new EmojiParser.EmojiFilter()
            });
        }
        addComment.show();
    }

}
