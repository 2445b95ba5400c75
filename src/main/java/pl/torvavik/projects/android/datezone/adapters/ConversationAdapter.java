/*
 * Backs a list view of conversation messages, turning each IMessage into a row with the other
 * party's avatar, name, timestamp and message text. Colours come from the session settings and are
 * kept in static fields, so every adapter instance and every view holder shares the palette
 * applied most recently. Before items are added or the list is refreshed through the
 * SessionManager2 overloads, setCurrentUser reloads the logged-in user's login, emoji flag, media
 * directory and default avatar. If the session is null, cleanup is called instead. Rows are
 * recycled through ConversationViewHolder, which is stored as the row's tag.
 */
package pl.torvavik.projects.android.datezone.adapters;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ch.qos.logback.classic.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.common.logging.core.RootLogger;
import com.koushikdutta.ion.Ion;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.DatezoneApp;
import pl.torvavik.projects.android.datezone.R;
import pl.torvavik.projects.android.datezone.dao.IMessage;
import pl.torvavik.projects.android.datezone.gui.user.content.mail.ConversationActivityMainView;
import pl.torvavik.projects.android.datezone.uncleaned.runnable.ConversationStartRunnable;

public class ConversationAdapter extends RefreshableListAdapter<IMessage> {

    private boolean emojiEnabled;
    private Context context;
    private  String currentUserLogin;
    private User2 currentUser = null;
    private  File otherMediaDir;

    /**
     * Shared by all instances and read by the ConversationViewHolder constructor, so the adapter
     * constructed last decides the colours of rows inflated after it.
     */
    protected static int primBackgroundColor;
    protected static int secBackgroundColor;
    protected static int primTextColor;
    protected static int secTextColor;



    /**
     * Holds the caller's list itself rather than a copy, or a fresh empty list when null was
     * passed. It is also the lock used by refresh(List, SessionManager2).
     */
    private final List<IMessage> messages;
    private final LayoutInflater inflater;

    /**
     * Static, so it is shared by all instances. setCurrentUser fills it from the current user's
     * cached avatar, and it becomes the background of each newly built avatar view.
     */
    private static Drawable defaultAvatar;

    /**
     * Marks that the list should be reset. invalidateIfNeed consumes and clears it.
     */
    private boolean needInvalidate;

    /**
     * Needs a non-null sm, because its settings are read here for the colours. setCurrentUser
     * itself tolerates null.
     */
    public ConversationAdapter(Context context, List<IMessage> messages, SessionManager2 sm) {
        super();

        this.messages = messages == null ? new ArrayList<IMessage>() : messages;

        this.context = context;

        this.inflater = LayoutInflater.from(this.context);

        // The colours must be set before any holder is created, because holders read them in their
        // constructor.
        initializeColors(sm.getSettings());

        setCurrentUser(sm);

    }

    protected static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }

    public boolean isEmoji() {
        return emojiEnabled;
    }

    public boolean needInvalidate() {
        return needInvalidate;
    }

    public void setNeedInvalidate(boolean needInvalidate) {
        this.needInvalidate = needInvalidate;
    }

    /**
     * Clears the flag before refreshing, so each request leads to one refresh. For example, with
     * the flag true this call sets it to false and passes an empty list to refresh, and a second
     * call does nothing.
     */
    public void invalidateIfNeed(SessionManager2 sm){
        if(needInvalidate()){
            setNeedInvalidate(false);
            refresh(new ArrayList<IMessage>(),sm);
        }
    }

    /**
     * Copies the drawable and text colours of the primary and secondary schemes into the static
     * fields, and always returns true.
     */
    private boolean initializeColors(AppConfig sessionSettings) {
        ConversationAdapter.primBackgroundColor = sessionSettings.getPrimColor().getColorOfDrawable();
        ConversationAdapter.secBackgroundColor = sessionSettings.getSecColor().getColorOfDrawable();

        ConversationAdapter.secTextColor = sessionSettings.getSecColor().getTextColor();
        ConversationAdapter.primTextColor = sessionSettings.getPrimColor().getTextColor();

        return true;
    }

    @Override
    public void add(IMessage listElement) {
        this.messages.add(listElement);
    }

    @Override
    public void addAll(List<IMessage> listOfElements) {
        this.messages.addAll(listOfElements);
    }

    /**
     * Adds the messages only when the session could be applied to the adapter; with a null session
     * it calls cleanup instead.
     */
    public void addAndNotify(List<IMessage> messages, SessionManager2 sm) {
        if (setCurrentUser(sm)) {
            super.addAndNotify(messages);
        } else {
            cleanup();
        }
    }

    public void refresh(List<IMessage> messages, SessionManager2 sm) {
        // Locks on the message list, so two refreshes through this overload on the same list
        // cannot interleave.
        synchronized (this.messages) {
            if (setCurrentUser(sm)) {
                super.refresh(messages);
            } else {
                cleanup();
            }
        }
    }

    /**
     * Declared final, so subclasses cannot override this overload; the SessionManager2 overload
     * delegates to it.
     */
    @Override
    public final void refresh(List<IMessage> message) {
        super.refresh(message);
    }

    @Override
    public void clear() {
        messages.clear();
    }

    @Override
    public void remove(IMessage listElement){
        messages.remove(listElement);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public IMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so the id of an item changes when items before it are
        // inserted or removed.
        return position;
    }

    @Override
    public List<IMessage> getList() {
        return messages;
    }

    /**
     * Returns false only for a null session. Otherwise it reads the user while holding the
     * session's lock, so all fields come from the same user, and returns true.
     */
    public boolean setCurrentUser(SessionManager2 sm) {
        boolean result = false;
        if (sm != null) {
            synchronized (sm) {
                Context currentContext = sm.getAppContext();
                User2 user = sm.getCurrentUser();
                File otherMediaDir = null;
                // If the user's virtual disc cannot be instantiated, the app cache directory is
                // used as the media directory instead.
                try {
                    otherMediaDir = user.getVirtualDisc(currentContext).getUserMediaDir().
                            getVirtualFileOrDir("others").getAsFile();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                    otherMediaDir=currentContext.getCacheDir();
                }
                this.otherMediaDir = otherMediaDir;
                this.emojiEnabled = user.isEmoji(sm.getSettings());
                this.currentUserLogin = user.getBaseData().getLogin();
                // This writes the static field, so the avatar set here affects holders created by
                // every adapter instance.
                this.defaultAvatar = user.getAvatar().getCachedDrawableAsBitmap(currentContext, R.drawable.error_draw_64);
                this.currentUser = user;
                result = true;
            }
        }
        return result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final IMessage receivedMessage = getItem(position);
        // Reuses the recycled row when one is given. The holder is looked up by tag and created on
        // first use, which also applies the colours and default avatar once per row.
        View rowView = convertView == null ?
                inflater.inflate(R.layout.conversation_list_row, parent, false) : convertView;
        ConversationViewHolder holder = (ConversationViewHolder) rowView.getTag();
        if(holder==null){
             holder = new ConversationViewHolder(rowView);
        }

        rowView.setTag(holder);

        View finalRowView = holder.rowView;

        // A case-insensitive login match decides the direction. For the user's own message the row
        // shows the recipient prefixed with " --> ", otherwise the sender. For example, with login
        // "anna", a message from "ANNA" to "bob" shows " --> bob" with bob's avatar.
        boolean isUsrMsg = receivedMessage.getFromLogin().equalsIgnoreCase(this.currentUserLogin);

        String imgLink = isUsrMsg ?  receivedMessage.getToAvatarLink(): receivedMessage.getFromAvatarLink();
        String name =  isUsrMsg ? " --> " + receivedMessage.getToLogin() : receivedMessage.getFromLogin();

        final String conversationId = receivedMessage.getMessageConversationId();

        // A new runnable and listener are built on each bind, so a recycled row opens the
        // conversation of the message it now shows.
        final ConversationStartRunnable startConversationActivity = new ConversationStartRunnable(context,conversationId,true);

        holder.getIvAvatarView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts to the view's message queue instead of running the runnable inside the
                // click handler.
                v.post(startConversationActivity);
            }
        });


        rowView.setBackgroundColor(primBackgroundColor);

        ImageView avatar = holder.getIvAvatarView();
        // Ion loads the avatar asynchronously into the holder's image view.
        Ion.with(context).load(imgLink).intoImageView(avatar);
        holder.setDate(receivedMessage.getTimestampAsString());
        holder.setLogin(name);
        CharSequence text = receivedMessage.getText();
        holder.setLastMessage(text);
        return rowView;
    }

    /**
     * Caches a row's child views, so findViewById runs once per inflated row. Colours are applied
     * only in the constructor, so later colour changes do not reach existing holders.
     */
    protected static class ConversationViewHolder {
        private final TextView loginView;
        private  final TextView dateView;
        private  final ImageView avatarView;
        private  final TextView lastMessageView;
        private  final TextView isChatOpenView;
        private  final View rowView;
        private int lineHeight;

        public void setIsChatOpen(String isChatOpen) {
            this.isChatOpenView.setText(isChatOpen);
        }

        private ConversationViewHolder(View view) {
            this.rowView = view;
            dateView = (TextView) view.findViewById(R.id.tvDate);
            loginView = (TextView) view.findViewById(R.id.tvUserName);
            avatarView = (ImageView) view.findViewById(R.id.ivImage);
            lastMessageView = (TextView)view.findViewById(R.id.tvLastMessage);
            isChatOpenView = (TextView)view.findViewById(R.id.tvIsChatOpen);
            loginView.setTextColor(ConversationAdapter.primTextColor);
            dateView.setTextColor(ConversationAdapter.secTextColor);
            lastMessageView.setTextColor(ConversationAdapter.primTextColor);
            this.rowView.setBackgroundColor(ConversationAdapter.primBackgroundColor);
            avatarView.setBackground(ConversationAdapter.defaultAvatar);
        }

        public ImageView getIvAvatarView() {
            return avatarView;
        }


        public void setDate(String date) {
            this.dateView.setText(date);
        }

        public void setLogin(String login) {
            this.loginView.setText(login);
        }

        /**
         * Reads the line height lazily and caches it. Zero means unset, so a real height of 0 is
         * read again on each call.
         */
        public int getMessageLineHeight() {
            if (this.lineHeight == 0)
                this.lineHeight = this.lastMessageView.getLineHeight();
            return lineHeight;
        }
        public void setLastMessage(CharSequence lastMessageText) {
            this.lastMessageView.setText(lastMessageText);
        }
    }

    /**
     * Attaches a click listener only when an activity is passed, and clears it otherwise. A click
     * opens a themed dialog that offers to go to that conversation or to close it.
     */
    private void setDialogListener(final View view, final ConversationActivityMainView conversationActivity) {
        final Context context = view.getContext();
        view.setOnClickListener(conversationActivity != null ? new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                ExtendedDialog showListDialog = ExtendedDialog
                        .createThemedDialog(context, "Aktywny czat",
                                "Czy przejść do aktywnego czatu/rozmowy czy zamknąć otwartą czat/rozmowę?");

                showListDialog.setButton(22, "Przejdź do", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        v.post(new ConversationStartRunnable(context, null, conversationActivity.getConversationId(), true));
                        dialog.dismiss();
                    }
                });

                showListDialog.setButton(23, "Zamknij", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing marks the adapter for invalidation, so the next invalidateIfNeed
                        // call refreshes the list. It then finishes the activity unless it is
                        // already finishing.
                        setNeedInvalidate(true);
                        if (!conversationActivity.isFinishing())
                            conversationActivity.finish();
                        dialog.dismiss();
                    }
                });
                showListDialog.show();
            }
        } : null);

    }

    /**
     * Returns null when the id is null, when no activity is found for the view, or when the
     * application is not a DatezoneApp. Otherwise it asks the application for the activity
     * registered under that id.
     */
    private ConversationActivityMainView getConversationActivityById(View v, String conversationId) {
        ConversationActivityMainView conversationActivity = null;
        if (conversationId != null) {
            Activity activity = UtilsViewsBase.getActivity(v);
            if (activity != null) {
                Application application = activity.getApplication();
                if (DatezoneApp.class.isAssignableFrom(application.getClass())) {
                    DatezoneApp dzApplication = (DatezoneApp)application;
                    conversationActivity = dzApplication.getConversationActivityById(conversationId);
                }
            }
        }
        return conversationActivity;
    }

}
