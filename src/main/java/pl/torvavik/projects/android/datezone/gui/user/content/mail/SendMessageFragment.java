/*
 * Lets the user type a message, optionally attach a picked file or send a fixed invitation with an
 * image, and post it to the server. Four floating action buttons are built in code and placed over
 * the container's parent; the main one opens and closes the other three with animations. Sending
 * disables the input and shows a progress bar until onRawResponseSerializable or onError arrives.
 * Each reply, success or failure, ends in resetAll, which re-enables the input and clears the text
 * and the attachment. A successful send, or an update with flag 2, requests a reload of the
 * conversation, and the parsed messages are stored in the session's message set.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.mail;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pl.torvavik.base.android.activities.IActivity;
import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.fragments.BaseFragment;
import pl.torvavik.base.android.fragments.UpdatableFragment;
import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.android.utils.layouts.Generator;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.android.views.ActionButton;
import pl.torvavik.base.android.views.FractionalSizeView;
import pl.torvavik.base.android.widgets.animations.AnimationLoader;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.constrains.constants.CommonValues;
import pl.torvavik.base.common.network.listeners.TimeoutLoggingDispatcher;
import pl.torvavik.base.common.network.http.HttpBaseClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.IOnRequestCallback;
import pl.torvavik.base.common.network.runnables.BaseSerializableRequest;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.network.runnables.MultiPartSerializableRequest;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.base.common.utils.files.UtilsFiles;
import pl.torvavik.base.common.utils.streams.UtilsStreams;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.messages.CaptchaInfo;
import pl.torvavik.os.messages.MessageManager;
import pl.torvavik.projects.android.datezone.R;
import pl.torvavik.projects.android.datezone.dao.IMessage;
import pl.torvavik.projects.android.datezone.dao.MessageToSend;
import pl.torvavik.projects.android.datezone.dao.usr.IBaseData;
import pl.torvavik.projects.android.datezone.dao.usr.UserMessage;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.parsers.EmojiParser;
import pl.torvavik.projects.android.datezone.parsers.MessagesParser;
import pl.torvavik.projects.android.datezone.uncleaned.utils.DialogFragmentHelper;

public class SendMessageFragment extends UpdatableFragment implements
        View.OnClickListener
        , GetRawSerializableResponse.RawResponseCallback {

    /**
     * Values resolve to NO_CASE -1, CASE_EXCEPTION 1, CASE_UNKNOWN 2, CASE_MESSAGE_ERROR 3,
     * CASE_GENERIC 4, REQUEST_SEND_MESSAGE 5 and REQUEST_RELOAD_MESSAGES 6. The two request codes
     * are handed to each request and come back in the response and error callbacks, which choose
     * their branch by them. NO_CASE is also the "valid" result of ensureMessage, whose other
     * results are string resource ids.
     */
    private static final int NO_CASE = -1
            , CASE_EXCEPTION = NO_CASE + 2,
            CASE_UNKNOWN = CASE_EXCEPTION + 1,
            CASE_MESSAGE_ERROR = CASE_UNKNOWN + 1,
            CASE_GENERIC = CASE_MESSAGE_ERROR + 1
            , REQUEST_SEND_MESSAGE = CASE_GENERIC + 1,
            REQUEST_RELOAD_MESSAGES = REQUEST_SEND_MESSAGE + 1;

    /**
     * Generated once when the class loads, so every instance of this fragment gives its buttons
     * the same ids; onClick and ActionButton.find rely on these ids to tell the buttons apart.
     */
    private static final int FAB_MAIN_ID = UtilsViewsBase.generateViewId(),
            FAB_SEND_ID = UtilsViewsBase.generateViewId(),
            FAB_ENCRYPT_ID = UtilsViewsBase.generateViewId(),
            FAB_INVITE_ID = UtilsViewsBase.generateViewId(),
            FAB_ATTACH_ID = UtilsViewsBase.generateViewId();

    /**
     * Inflated only on the first onCreateView and then returned again on later calls, so the views
     * and their listeners set inside that first block survive view recreation.
     */
    private View rootView;
    private EditText messageInput;
    private ImageButton sendButton;
    private ProgressBar progressBar;
    /**
     * Target conversation used by the send button, the invitation and the flag-2 reload; it must
     * be set through setConversationId before any of these run.
     */
    private String conversationId;

    @IdRes
    public int fragmentViewId = UtilsViewsBase.generateViewId();

    /**
     * All four animations are loaded inside addFAB; until it has run they are null, and
     * animateFABS would start null animations.
     */
    private Animation fabOpenAnim;
    private Animation fabCloseAnim;
    private Animation rotateForwardAnim;
    private Animation rotateBackwardAnim;


    /**
     * Read by onCreateOptionsMenu to decide whether the update item is enabled.
     */
    private boolean getIsAllowedToRefreshButton() {
        return refreshEnabled;
    }

    private boolean refreshEnabled;

    /**
     * set enabled has update menu button
     *
     * @param isEnabled
     */
    public void setEnableRefreshButton(boolean isEnabled) {

        // When attached, invalidating the options menu makes the activity rebuild it, which runs
        // onCreateOptionsMenu and applies the new flag. When not attached the flag is only stored
        // and takes effect the next time the menu is created.
        getLogger().debug("invalidating menu after setEnableRefreshButton({}) ...", isEnabled);
        this.refreshEnabled = isEnabled;
        getLogger().info("... checking if activity is attached ...");
        if (isAttached()) {
            getLogger().info(".. trying o perform menu refresh ...");
            getActivity().invalidateOptionsMenu();
        }

    }

    /**
     * file attached to the message
     */
    private File attachedFile;


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Both the menu and the update item may be absent, for example when the host menu lacks
        // itemUpdate; the flag is then simply not shown.
        if (menu != null) {
            MenuItem item = menu.findItem(R.id.itemUpdate);
            if (item != null) {
                item.setEnabled(getIsAllowedToRefreshButton());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results carrying the UtilsGraphics image or film request codes are
        // handled; cancelled picks and other codes are ignored.
        if ((requestCode == UtilsGraphics.REQUEST_CODE_IMAGE
                ||
                requestCode == UtilsGraphics.REQUEST_CODE_FILM
        ) && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                File file = null;
                Uri selectedImageUri = data.getData();
                if (selectedImageUri != null) {
                    try {
                        // The picked content is copied through the content resolver into a local
                        // file named after the source, so the request can later read it as a plain
                        // File.
                        InputStream is = getActivity().getContentResolver().openInputStream(selectedImageUri);
                        file = UtilsStreams.getFileFromStream(getActivity(),
                                is, UtilsFiles.getFileName(getActivity(), selectedImageUri));
                        // Attaching updates the icon; closing the floating buttons afterwards sets
                        // fabsOpen to false.
                        onFileAttached(file);
                        tryCloseFABS(getView(), true);
                    } catch (IOException e) {
                        // On a read failure nothing is attached and the floating buttons keep
                        // their current state.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Stores the file that the next send will use and mirrors it in the ivAttachment icon. Passing
     * null clears the attachment; this is how resetFile and the invitation path drop it.
     */
    private void onFileAttached(File file) {
        this.attachedFile = file;
        View view = getView();
        if (getView() != null) {
            ImageView attachedView = (ImageView) getView().findViewById(R.id.ivAttachment);
            if (attachedView != null) {
                // The binder icon appears only for a non-null file with at least one byte; a null
                // or empty file clears the image, though an empty file still stays in
                // attachedFile.
                attachedView.setImageDrawable(file != null && file.length() > 0L ? view.getResources().getDrawable(R.drawable.binder_draw_32) : null);
            }
        }
    }

    private void tryCloseFABS(View view, boolean onCreate) {
        // Finds the main button in the fragment's current view and plays the closing animations,
        // because isFabOpen is true. animateFABS then returns false, so fabsOpen always ends as
        // closed.
        fabsOpen = animateFABS(ActionButton.find(getView(), FAB_MAIN_ID), onCreate);
    }

    /**
     * inflates layout of this fragment once and configures its views
     *
     * @param inflater           layout inflater
     * @param container          container parent view group
     * @param savedInstanceState saved state of fragment
     * @return {@link View} of this fragment
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call builds everything in this block, including the floating buttons and the
        // send click listener. Later calls skip it and only redo the setup below on the same
        // views.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.send_message_fragment_layout, container, false);

            View mainContentView = rootView.findViewById(R.id.send_message_fragment_main);
            if (mainContentView != null) {
                // The background comes from the theme's toolbar drawable; without settings it is
                // cleared to null.
                mainContentView.setBackground(getSettings() != null
                        ? getSettings().getTheme().getToolbarExDrawable().getDrawable() : null);
            }
            messageInput = (EditText) rootView.findViewById(R.id.etMessage);
            sendButton = (ImageButton) rootView.findViewById(R.id.btSend);
            //send button image
            sendButton.setBackground(null);
            // The send button gets the mail icon in place of its background, scaled to fit inside
            // its bounds.
            sendButton.setImageDrawable(rootView.getContext().getResources().getDrawable(R.drawable.mail_draw_32));
            sendButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            sendButton.setAdjustViewBounds(true);

            /*Mimmick android text view behavior of how many chars left for text*/
            remainingCharsText = (TextView) rootView.findViewById(R.id.tvRemainingMessageChar);
            // Starts the counter at the full limit, 4000, before any text is typed.
            remainingCharsText.setText(String.valueOf(maxMessageLength));
            //
            int fraction = 75;
            // The 75 here is the percent of screen width used by addFAB to place the main button.
            // Once the fractional view has been laid out, the listener closes the buttons if the
            // main one exists, so the secondary buttons start hidden and not clickable.
            FractionalSizeView fractionalSizeView = (FractionalSizeView) rootView.findViewById(R.id.frView);
            fractionalSizeView.addIOnFractioViewStrongListener(new FractionalSizeView.IOnFractionView() {
                @Override
                public void laidOut(FractionalSizeView fractionalSizeView) {
                    ActionButton mainActionButton = (ActionButton) fractionalSizeView.getRootView().findViewById(FAB_MAIN_ID);
                    if (mainActionButton != null) {
                        tryCloseFABS(fractionalSizeView, true);
                    } else {
                        BaseFragment.getLogger().warn("Did't found Action Button Main on Root view! in: {}", SendMessageFragment.this.getClass().getSimpleName());
                    }
                    // Removing itself makes the closing run only after the first layout, not on
                    // every later one.
                    fractionalSizeView.removeIOnFractionViewListener(this);
                }
            });
            //
            addFAB(container != null ? (ViewGroup) container.getParent() : null, rootView, fraction);

            //config button of fragment
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null editable becomes the empty symbol, which ensureMessage rejects with a
                    // toast and no request.
                    Editable editableText = messageInput.getText();
                    String text = editableText != null ? editableText.toString() : ByteSymbols.EMPTY;
                    boolean posted = sendMessageToServer(text, attachedFile,
                            conversationId);
                    // Only the attachment is cleared at once; the typed text stays until resetAll
                    // runs after the server replies.
                    if (posted) {
                        resetFile();
                    }
                    // Assumes the host is ConversationActivityMainView; the analytics event
                    // carries the action bar subtitle, or a fixed placeholder when there is no bar
                    // or subtitle.
                    ActionBar actionBar = ((ConversationActivityMainView) getActivity()).getActionBar();
                    getEventsInterface(getActivity()).sendUserActionEvent("MessageSend", actionBar != null && actionBar.getSubtitle() != null ? actionBar.getSubtitle().toString()
                            : "No action bar found or null title", getFragmentSessionManager().getCurrentUser().toString());
                }
            });
        }
        // Runs on every onCreateView call, not only the first.
        extendSearchOfSWRLToRootLayout(true);

        // The watcher and filters are set on each call because they sit outside the first-time
        // block.
        messageInput.addTextChangedListener(remainingCharsWatcher);
        //emoji and length filter
        InputFilter[] inputFilters = new InputFilter[]{new EmojiParser.EmojiFilter(),
                new InputFilter.LengthFilter(maxMessageLength)};
        // Emoji filtering runs before the length filter, so the 4000-character cap applies to the
        // text the emoji filter lets through.
        messageInput.setFilters(inputFilters);
        //
        messageInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // Consumes only key-down events arriving with IME_NULL, the case of a hardware Enter key;
        // returning true stops any further handling of that key press. Other actions are left to
        // the default handling.
        messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return actionId == EditorInfo.IME_NULL && event != null && event.getAction() == KeyEvent.ACTION_DOWN;
            }
        });

        // Hidden at start; enableButtons shows it while a send is in flight.
        progressBar = (ProgressBar) rootView.findViewById(R.id.pbSending);
        progressBar.setVisibility(View.INVISIBLE);
        return rootView;
    }


    private String inviteText;
    private File inviteImageFile;

    /**
     * Sends a fixed invitation text with an image file, both loaded lazily on the first call and
     * kept in fields for later calls. The third argument of getFile is passed as true.
     */
    private void sendAppInvitation(View v) {
        if (inviteImageFile == null) {
            inviteImageFile = UtilsGraphics.getFile(v.getContext(), "collage.jpg", true);
        }
        if (inviteText == null) {
            inviteText = v.getResources().getString(R.string.send_invite_text);
        }

        // The result of the send is not checked. The attachment is cleared right after, even when
        // the invitation was rejected.
        sendMessageToServer(inviteText, inviteImageFile, conversationId);

        onFileAttached(null);
        //analytics event
        try {
            // Any failure here, such as a missing action bar or subtitle, is swallowed so the
            // analytics event cannot crash the invitation.
            getEventsInterface(getActivity()).sendUserActionEvent("InvitationToUseApplicationSend", ((ConversationActivityMainView) getActivity()).getActionBar().getSubtitle().toString(), getFragmentSessionManager().getCurrentUser().toString());
        } catch (Exception ignored) {
            //reduce crash
        }
    }

    /**
     * Builds a full-size frame inside viewToAddFab and places four floating buttons in it, in a
     * row along its bottom edge: the main one and, spaced further left in turn, the encrypt,
     * invite and attach buttons. It also loads the open, close and rotate animations and keeps the
     * row aligned to the anchor's bottom edge as that edge moves.
     */
    private <ML extends ViewGroup.MarginLayoutParams> void addFAB(ViewGroup viewToAddFab, View anhor, int fraction) {
        if (viewToAddFab != null) {
            try {
                Context context = viewToAddFab.getContext();
                Generator generator = new Generator(context);
                // Unchecked cast: whatever the generator returns is treated as the caller's
                // margin-params type, so a non-margin type would fail here with
                // ClassCastException.
                ML lpFabLayout = (ML) generator.createLayoutParamsForViewOrThrowAddNoAnchorBellow(viewToAddFab);
                lpFabLayout.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lpFabLayout.height = ViewGroup.LayoutParams.MATCH_PARENT;
                // The frame fills its parent and is added before its buttons are configured; the
                // buttons are added to it further below.
                FrameLayout fabLayout = new FrameLayout(context);
                fabLayout.setLayoutParams(lpFabLayout);
                //add containing layout
                viewToAddFab.addView(fabLayout);

                ActionButton mainAB = new ActionButton(context);
                mainAB.setId(FAB_MAIN_ID);
                mainAB.setImageResource(R.drawable.add_draw_32);

                // The main button's wrap-content size is measured once here; its width and height
                // drive all offsets below.
                Point pf = UtilsViewsBase.measureViewAsWrap(mainAB);

                ML lpmainFab = (ML) generator.createLayoutParamsForViewOrThrowAddNoAnchorBellow(fabLayout);
                lpmainFab.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lpmainFab.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                if (lpmainFab != null && FrameLayout.LayoutParams.class.isAssignableFrom(lpmainFab.getClass())) {
                    FrameLayout.LayoutParams lpmainFab1 = (FrameLayout.LayoutParams) lpmainFab;
                    lpmainFab1.gravity = Gravity.START | Gravity.BOTTOM;
                }
                UtilsViewsBase.measureViewAsWrap(anhor);
                UtilsViewsBase.measureViewAsMatch(anhor);

                // A negative bottom margin of half the button height makes it hang over the bottom
                // edge by half. Example: 112 by 112 px on a 1080 px wide screen gives bottom -56
                // and left 0.75 × 1080 + 56 = 866.
                int firstOffsetBottom = -(pf.y / 2);
                lpmainFab.bottomMargin = firstOffsetBottom;
                int halfBtnWidth = pf.x / 2;
                int firstOffsetLeft = (int)((fraction / 100f) * UtilsGraphics.getDisplayMetrics(viewToAddFab.getContext()).widthPixels + (halfBtnWidth));
                lpmainFab.leftMargin = firstOffsetLeft;

                mainAB.setLayoutParams(lpmainFab);

                ML lpSendEncFab = (ML) generator.createLayoutParamsForViewOrThrowAddNoAnchorBellow(fabLayout);
                lpSendEncFab.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lpSendEncFab.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lpSendEncFab.bottomMargin = firstOffsetBottom;
                float spaceBetweenBtnFactor = 1.5f;
                int btnMarginRight = 10;
                // Each further button sits 1.5 button widths plus 10 px left of the previous one.
                // With a 112 px button, the offset is 168 + 10 = 178, giving lefts 866, 688, 510
                // and 332.
                int btnOffset = (int)(pf.x * spaceBetweenBtnFactor) + btnMarginRight;
                int secondBtnLeft = firstOffsetLeft - btnOffset;
                lpSendEncFab.leftMargin = secondBtnLeft;

                if (lpSendEncFab != null && FrameLayout.LayoutParams.class.isAssignableFrom(lpSendEncFab.getClass())) {
                    FrameLayout.LayoutParams lpSendFab1 = (FrameLayout.LayoutParams) lpSendEncFab;
                    lpSendFab1.gravity = Gravity.START | Gravity.BOTTOM;
                }

                ActionButton sendEncAB = new ActionButton(getActivity());
                sendEncAB.setId(FAB_ENCRYPT_ID);
                sendEncAB.setLayoutParams(lpSendEncFab);
                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_enabled, R.drawable.encrypted_draw_32_green}, // enabled
                        new int[]{-android.R.attr.state_enabled, R.drawable.encrypted_draw_32_red} // disabled
                };
                // The image is taken from the second row, the drawable paired with the disabled
                // state.
                sendEncAB.setImageResource(states[1][1]);
                //
                ML lpSendInvFab = (ML) generator.createLayoutParamsForViewOrThrowAddNoAnchorBellow(fabLayout);
                lpSendInvFab.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lpSendInvFab.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lpSendInvFab.bottomMargin = firstOffsetBottom;
                int thirdBtnLeft = secondBtnLeft - btnOffset;
                lpSendInvFab.leftMargin = thirdBtnLeft;

                if (lpSendInvFab != null && FrameLayout.LayoutParams.class.isAssignableFrom(lpSendInvFab.getClass())) {
                    FrameLayout.LayoutParams lpSendInvFab1 = (FrameLayout.LayoutParams) lpSendInvFab;
                    lpSendInvFab1.gravity = Gravity.START | Gravity.BOTTOM;
                }


                ActionButton sendInvAB = new ActionButton(getActivity());
                sendInvAB.setId(FAB_INVITE_ID);
                sendInvAB.setLayoutParams(lpSendInvFab);
                sendInvAB.setImageResource(R.drawable.invite_app_draw_32);
                //
                ML lpSendAttachFab = (ML) generator.createLayoutParamsForViewOrThrowAddNoAnchorBellow(fabLayout);
                lpSendAttachFab.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lpSendAttachFab.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lpSendAttachFab.bottomMargin = firstOffsetBottom;
                // The attach button is the leftmost, one more offset left of the invite button.
                lpSendAttachFab.leftMargin = (thirdBtnLeft - btnOffset);

                if (lpSendAttachFab != null && FrameLayout.LayoutParams.class.isAssignableFrom(lpSendAttachFab.getClass())) {
                    FrameLayout.LayoutParams lpSendAttachFab1 = (FrameLayout.LayoutParams) lpSendAttachFab;
                    lpSendAttachFab1.gravity = Gravity.START | Gravity.BOTTOM;
                }


                ActionButton attachAB = new ActionButton(context);
                attachAB.setId(FAB_ATTACH_ID);
                attachAB.setLayoutParams(lpSendAttachFab);
                attachAB.setImageResource(R.drawable.camera_draw_32);

                // Loaded here because animateFABS uses these fields; the rotate pair is used on
                // the main button and the open/close pair on its siblings.
                fabOpenAnim = AnimationLoader.loadAnimation(getActivity(), R.anim.fab_open);
                fabCloseAnim = AnimationLoader.loadAnimation(getActivity(), R.anim.fab_close);
                rotateForwardAnim = AnimationLoader.loadAnimation(getActivity(), R.anim.rotate_forward);
                rotateBackwardAnim = AnimationLoader.loadAnimation(getActivity(), R.anim.rotate_backward);

                // All four buttons report clicks to this fragment's onClick, and are added in the
                // order main, encrypt, attach, invite.
                if (fabLayout != null) {
                    mainAB.setOnClickListener(this);
                    sendEncAB.setOnClickListener(this);
                    attachAB.setOnClickListener(this);
                    sendInvAB.setOnClickListener(this);

                    fabLayout.addView(mainAB);
                    fabLayout.addView(sendEncAB);
                    fabLayout.addView(attachAB);
                    fabLayout.addView(sendInvAB);

                    // Keeps the buttons attached to the anchor's bottom edge whenever the anchor
                    // is laid out again.
                    anhor.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            // Each child's bottom margin moves by the change of the anchor's
                            // bottom. Example: bottom going from 1200 to 900 gives -300, so a
                            // margin of -56 becomes -356.
                            int deltaHeight = (bottom - oldBottom);
                            if (deltaHeight != 0 && fabLayout != null) {
                                ViewGroup.LayoutParams laparamsGroup = fabLayout.getLayoutParams();
                                if (laparamsGroup != null) {
                                    int cCount = fabLayout.getChildCount();
                                    for (int i = 0; i < cCount; i++) {
                                        View childAt = fabLayout.getChildAt(i);
                                        ViewGroup.LayoutParams lpChildAt = childAt.getLayoutParams();
                                        if (lpChildAt != null && ViewGroup.MarginLayoutParams.class.isAssignableFrom(lpChildAt.getClass())) {
                                            ViewGroup.MarginLayoutParams lpmChildAt = (ViewGroup.MarginLayoutParams) lpChildAt;
                                            lpmChildAt.bottomMargin += deltaHeight;
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            } catch (java.lang.InstantiationException e) {
                // If the generator cannot create layout params, the rest of the setup stops; the
                // frame may already have been added empty, and the animations stay unloaded.
                e.printStackTrace();
            }
        }
    }

    /**
     * Plays animReference on the given button and animChilds on every other ActionButton that
     * shares its parent, switching those siblings' clickability to enabledFabs. Non-ActionButton
     * children are left alone.
     */
    private void animateAllChildsFromBtnParent(ActionButton actionButton, Animation animReference, Animation animChilds, boolean enabledFabs) {
        if (actionButton != null) {
            actionButton.startAnimation(animReference);
            ViewParent parent = actionButton.getParent();
            if (parent != null && ViewGroup.class.isAssignableFrom(parent.getClass())) {
                ViewGroup parentGroup = (ViewGroup) parent;
                int cCount = parentGroup.getChildCount();
                for (int i = 0; i < cCount; i++) {
                    View childAt = parentGroup.getChildAt(i);
                    // The button itself is skipped by id, so the reference animation is not
                    // overwritten by the sibling one.
                    if (childAt != null && ActionButton.class.isAssignableFrom(childAt.getClass()) &&
                            childAt.getId() != actionButton.getId()
                            ) {
                        ActionButton actionButtonChild = (ActionButton) childAt;
                        actionButtonChild.startAnimation(animChilds);
                        actionButtonChild.setClickable(enabledFabs);
                    }
                }
            }
        }
    }


    /**
     * Current open state of the secondary buttons; it is replaced by each animateFABS result in
     * onClick and set to false by tryCloseFABS.
     */
    private boolean fabsOpen;

    /**
     * Toggles from the given state: isFabOpen true plays rotate-backward and close, making
     * siblings not clickable, and returns false; false plays rotate-forward and open, enables them
     * and returns true. Callers store the return value as the new state.
     */
    public boolean animateFABS(ActionButton fab, boolean isFabOpen) {
        animateAllChildsFromBtnParent(fab, isFabOpen ? rotateBackwardAnim : rotateForwardAnim,
                isFabOpen ? fabCloseAnim : fabOpenAnim, !isFabOpen);
        getLogger().debug("FAB : {}", isFabOpen ? "closing" : "opening");
        return !isFabOpen;
    }

    /**
     * Shared by the counter's start value, the length filter and the remaining-count watcher.
     */
    int maxMessageLength = 4000;

    private TextView remainingCharsText;

    private TextWatcher remainingCharsWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows the characters left. Example: 25 typed characters display 4000 - 25 = 3975.
            remainingCharsText.setText(String.valueOf(maxMessageLength - s.length()));
        }
    };


    /**
     * parses fields and attached data into a
     * request sending a message to server
     *
     * @param messageText
     * @param file
     * @param contactId
     * @return send request thrown
     */
    private boolean sendMessageToServer(String messageText, final File file, final String contactId) {
        // Empty or null text stops here with a toast of the returned string resource and no
        // request. Because of this, even an invitation or a message with a file needs text.
        int caseEnsure = ensureMessage(messageText);
        if (caseEnsure != NO_CASE) {
            DialogFragmentHelper.threadShortToast(getActivity(), caseEnsure);
            return false;
        } else {
            // Input and send button are disabled and the progress bar shown; resetAll in the reply
            // handlers undoes this.
            enableButtons(false);

            // The MessageToSend is handed to the request as its payload and comes back to
            // onRawResponseSerializable or onError as the serializable argument.
            final MessageToSend messageToSend = new MessageToSend(contactId, messageText, file);
            BaseSerializableRequest request;
            // A file forces a multipart request built from the message's parts; without one the
            // message goes as a query string on a GetRawSerializableResponse.
            if (file != null) {
                // with file multi part
                request = new MultiPartSerializableRequest(this,
                        messageToSend.getURL(),
                        messageToSend.getMultiParts(),
                        messageToSend,
                        REQUEST_SEND_MESSAGE);

            } else {
                request = new GetRawSerializableResponse(this,
                        messageToSend,
                        messageToSend.getURL(),
                        messageToSend.getQuery(), REQUEST_SEND_MESSAGE);
            }
            // The callback runs once the HTTP client is built and installs a dispatcher for
            // connection errors.
            request.setOnRequestCallback(new IOnRequestCallback() {
                @Override
                public void onRequestBuilt(HttpBaseClient httpClient) {
                    httpClient.setConnectionErrorDispatcher(new TimeoutLoggingDispatcher<>());
                }
            });
            // Submitted to the app's shared executor with 10 as the second argument. Returning
            // true means the request was queued, not that it was delivered.
            getExecutorProcessor().execute(request, 10);
            return true;
        }
    }


    /**
     * ensure that message is not empty, if it is return
     * string resource id of the error, NO_CASE otherwise
     *
     * @param s
     * @return
     */
    private int ensureMessage(String s) {
        // TextUtils.isEmpty treats both null and "" as empty; whitespace-only text passes.
        return TextUtils.isEmpty(s) ? R.string.message_can_not_be_empty : NO_CASE;
    }

    /**
     * Runs in the finally block after every send reply, so the input is usable again even if
     * handling threw.
     */
    public void resetAll() {
        enableButtons(true);
        resetFile();
        resetMessage();
    }


    /**
     * enables/disables buttons and hides/shows progress bar
     *
     * @param enable true enables buttons and hides progress bar, false otherwise
     */
    protected void enableButtons(boolean enable) {
        // When enabling, the progress bar is hidden and the floating buttons are closed again;
        // progress-bar changes happen only if the send button exists.
        getLogger().info("Unblocking buttons after sending/fetching message...");
        if (sendButton != null) {
            sendButton.setEnabled(enable);
            if (enable) {
                progressBar.setVisibility(View.INVISIBLE);
                tryCloseFABS(sendButton, true);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
        // The text field is disabled together with the send button, so the text cannot change
        // while a send is in flight.
        if (messageInput != null)
            messageInput.setEnabled(enable);
    }

    public void resetMessage() {
        getLogger().info("Resetting message text after sending/fetching message...");
        // Clearing to null fires the watcher, which resets the counter to 4000.
        messageInput.setText(null);
    }

    /**
     * Removes the stored file and its icon.
     */
    public void resetFile() {
        onFileAttached(null);
    }

    public void requestReloadMessages(String conversationId) {
        // The query is the conversation prefix followed by the id. The id is also wrapped in a
        // one-element array as the request payload, so the response handler knows which
        // conversation the page belongs to.
        String urlBase = URLS.DatezoneUrls.GET_ALL_MESSAGES_FOR_USER_PAGE;
        String query = CommonValues.CONVERSATION_QUERY_PREFIX + conversationId;
        GetRawSerializableResponse getRawSerializableResponse = new GetRawSerializableResponse(this,
                new String[]{conversationId},
                urlBase,
                query, REQUEST_RELOAD_MESSAGES);
        getExecutorProcessor().execute(getRawSerializableResponse);
    }


    @Override
    public String onGetTitle(Context c) {
        return "SMF";
    }

    @Override
    public boolean showForceUpdateButton() {
        return true;
    }

    @Override
    public void onUpdateFragment(boolean isForceUpdate, int flag) {
        super.onUpdateFragment(isForceUpdate, flag);
        // Only flag 2 triggers a reload, and only while attached; the reply then reports
        // completion with the same flag.
        if (flag == 2 && isAttached()) {
            requestReloadMessages(conversationId);
        }
    }



    @Override
    public PriorityExecutor getExecutorProcessor() {
        // Requests go to the application-wide PoolApp executor, obtained through the current
        // activity.
        return PoolApp.pEx(getActivity());
    }


    /**
     * response callback of send request
     *
     * @param requestCode  request code of the request
     * @param httpResponse http raw response
     * @param serializable transient request content
     */
    @Override
    public void onRawResponseSerializable(int requestCode, HttpRawResponse httpResponse, Serializable serializable) {
        // Only a non-null reply with status 200 and a body is parsed; anything else goes to the
        // else branch below.
        if (httpResponse != null && httpResponse.getStatusCode() == HttpURLConnection.HTTP_OK && httpResponse.hasBody()) {
            switch (requestCode) {
                case REQUEST_SEND_MESSAGE:
                    // The payload is the MessageToSend created in sendMessageToServer.
                    MessageToSend message = (MessageToSend) serializable;
                    try {
                        //try check if json error response
                        JSONObject obj = new JSONObject(httpResponse.getBody());
                        String messageinfo = obj.getString("messageInfo");
                        // The server text is passed through removeFromInside with the less-than
                        // and greater-than symbols before it is shown.
                        messageinfo = UtilsManipulation.removeFromInside(messageinfo, ByteSymbols.LESS_THAN_STRING, ByteSymbols.GREATER_THAN_STRING);
                        // The negative message is built with duration 0, stored on the message,
                        // and the failure reported with no document. determineCase then picks
                        // CASE_UNKNOWN or CASE_MESSAGE_ERROR by the word "limit".
                        CaptchaInfo errorMessage = MessageManager.system
                                .createNewNegativeMessage(messageinfo)
                                .setDuration(0);
                        message.setError(errorMessage);
                        //inform receiver early with message and no document because something was wrong with it
                        messageSendFailed(message, null, null);
                    } catch (JSONException e) {
                        // In the HTML path, success needs the last body element of the page to
                        // match the sent message as judged by message.compare.
                        getLogger().trace(e.getMessage());
                        Document d = httpResponse.getAsDocumentForUTF8();
                        if (d != null) {
                            Elements allBodies = d.select("body");
                            if (allBodies.size() > 0) {
                                Element body = allBodies.last();
                                boolean compare = message.compare(body);
                                if (compare) {
                                    messageSendSuccessful(message);
                                    // This break leaves the switch, so a match skips the failure
                                    // call below.
                                    break;
                                }
                            }
                        }
                        // A missing document, an empty body list or a mismatch all report a
                        // failure with the page, so determineCase can still find an error in it.
                        messageSendFailed(message, d, null);
                    }
                    break;
                case REQUEST_RELOAD_MESSAGES:
                    Document doc = httpResponse.getAsDocumentForUTF8();
                    //
                    IBaseData baseData = getFragmentSessionManager().getCurrentUser().getBaseData();
                    // The conversation id comes from the one-element array built in
                    // requestReloadMessages.
                    String conversationId = ((String[]) serializable)[0];
                    // Messages are parsed as UserMessage for the current user's id and login.
                    List<? extends IMessage> messageListFromDocument = new MessagesParser().
                            getMessageListFromDocument(UserMessage.class,
                                    baseData.getId(),
                                    baseData.getLogin(),
                                    conversationId, doc);
                    // A non-empty result is wrapped as one conversation list and added to the
                    // session's message set; an empty or null one is only logged. Completion with
                    // flag 2 is reported either way.
                    if (messageListFromDocument != null && !messageListFromDocument.isEmpty()) {
                        getFragmentSessionManager().getMessageSet().addMessageArrayOfConversations(
                                UserMessage.class,
                                getFragmentSessionManager(),
                                new ArrayList<>(Collections.singleton(messageListFromDocument)));

                    } else {
                        getLogger().error("Downloaded single conversation is empty -in send fragment!!!");
                    }
                    //
                    onUpdateFragmentDone(false, 2);
                    break;
            }
        } else {
            // Failed replies still end cleanly: a send failure resets the UI through
            // messageSendFailed, and a reload reports completion with flag 2.
            String msg = "httpResponse null/status code not OK/has no body in: " + this.getClass().getSimpleName();
            getLogger().error(msg);
            switch (requestCode) {
                case REQUEST_SEND_MESSAGE:
                    // Passing no message is harmless here: with an exception present,
                    // determineCase returns CASE_EXCEPTION, which never reads the message.
                    messageSendFailed(null, null, new IllegalStateException(msg));
                    break;
                case REQUEST_RELOAD_MESSAGES:
                    onUpdateFragmentDone(false, 2);
                    break;
            }

        }
    }


    /**
     * Reloads the target conversation so the sent message appears, shows a toast, then resets the
     * input even if either step throws. The activity cast throws if the host is not
     * ConversationActivityMainView.
     */
    private void messageSendSuccessful(MessageToSend message) {
        try {
            ConversationActivityMainView activity = (ConversationActivityMainView) getActivity();
            requestReloadMessages(message.getToConversationId());
            //
            DialogFragmentHelper.threadShortToast(getActivity(), R.string.message_was_send);
        } finally {
            resetAll();
        }
    }

    /**
     * Turns the failure into a case, shows its text as a toast and, when a CaptchaInfo exists,
     * posts it to the message manager. The UI is always reset in finally.
     */
    private void messageSendFailed(@NonNull MessageToSend message, @Nullable Document document, @Nullable Exception e) {
        try {
            // The case decides whether the text comes from the exception, a fixed fallback, or the
            // error stored on the message.
            int errorCase = determineCase(message, document, e);

            getLogger().debug("Message sent unsuccessful - case: {}", errorCase);
            String errorMessageText;
            CaptchaInfo errorMessage;
            switch (errorCase) {
                // With an exception, its message is shown, or the fixed fallback when that message
                // is null.
                case CASE_EXCEPTION:
                    errorMessageText = e != null ? e.getMessage() :
                            "Wystąpił nieoczekiwany błąd spróbuj ponownie lub skontaktuj się z wydawcą aplikacji.";
                    errorMessage = MessageManager.system.createNewNegativeMessage(errorMessageText).setDuration(0);
                    break;
                case CASE_MESSAGE_ERROR:
                // NO_CASE here means determineCase stored the neutral update notice on the
                // message, so the stored error is read the same way as a server error.
                case NO_CASE:
                    errorMessage = message.getMessageError();
                    errorMessageText = errorMessage.getMessageText();
                    break;
                case CASE_UNKNOWN:
                    errorMessage = message.getMessageError();
                    errorMessageText = errorMessage.getMessageText();
                    getLogger().info(errorMessageText);
                    break;
                // Reached only for CASE_GENERIC, where e is always null because any exception
                // yields CASE_EXCEPTION first, so the fallback text is always used.
                default:
                    errorMessageText = e != null ? e.getMessage() :
                            "Wystąpił nieoczekiwany błąd spróbuj ponownie lub skontaktuj się z wydawcą aplikacji.";
                    errorMessage = MessageManager.system.createNewNegativeMessage(errorMessageText).setDuration(0);
                    break;
            }
            // The toast is shown even when no CaptchaInfo is posted.
            DialogFragmentHelper.threadShortToast(getActivity(), errorMessageText);
            if (errorMessage != null) {
                showErrorMessage(errorMessage);
            }
        } finally {
            resetAll();
        }
    }

    /**
     * Adds the error to the system message manager with 3 as the first argument, then sends
     * message code 14 to the service inform handler.
     */
    private void showErrorMessage(CaptchaInfo errorMessage) {
        try {
            MessageManager.system.addNew(3, errorMessage);
            Message m = new Message();
            m.what = 14;
            getServiceInformHandler().sendMessage(m);
        } catch (java.lang.InstantiationException e1) {
            // If InstantiationException is thrown, it is printed and the code 14 notice is not
            // sent.
            e1.printStackTrace();
        }
    }

    /**
     * Checks in order: an exception gives CASE_EXCEPTION; then a document is searched for a server
     * error; otherwise a stored error decides. An error text containing "limit" (case-sensitive)
     * gives CASE_UNKNOWN, other errors CASE_MESSAGE_ERROR. A document without an error yields
     * NO_CASE when it has a move script and CASE_GENERIC otherwise.
     */
    private int determineCase(MessageToSend message, Document document, Exception e) {
        int result;
        if (e != null) {
            result = CASE_EXCEPTION;
        } else if (document != null) {
            // A found error is stored on the message so messageSendFailed can read it back.
            MessageManager.DefaultMessage errorMessage = MessageManager.system.tryGetMessage(document);
            if (errorMessage != null) {
                message.setError(errorMessage);
                //get limit messages are different from error messages (the server's message is checked)
                result = errorMessage.getMessageText().contains("limit") ? CASE_UNKNOWN : CASE_MESSAGE_ERROR;
            } else {
                // A move script stores a neutral update notice on the message instead of an error.
                if (MessageManager.system.hasMoveScript(document)) {
                    //set move error and exit
                    message.setError(new MessageManager().createNewNeutraleMessage("Aktualizacja oprogramownia spróbuj za chwilę..."));
                    result = NO_CASE;
                } else {
                    // No recognisable error in the page: messageSendFailed shows the fixed
                    // fallback text.
                    result = CASE_GENERIC;
                }
            }
        } else {

            // Without a document, only an error set earlier (the JSON messageInfo path) can turn
            // this into CASE_UNKNOWN or CASE_MESSAGE_ERROR.
            if (message.getMessageError() != null) {
                result = message.getMessageError().getMessageText().contains("limit") ? CASE_UNKNOWN : CASE_MESSAGE_ERROR;
            } else {
                result = CASE_GENERIC;
            }
        }
        return result;
    }

    @Override
    public void onError(int requestCode, final Serializable serializable, final Exception e) {
        // A failed reload is logged and reports completion with flag 2, leaving the typed text
        // and attachment in place.
        // Unknown request codes are ignored.
        switch (requestCode) {
            case REQUEST_SEND_MESSAGE:
                // The payload is the MessageToSend of the send request. Passing the exception
                // makes determineCase return CASE_EXCEPTION, so the exception's message is shown.
                messageSendFailed((MessageToSend) serializable, null, e);
                break;
            case REQUEST_RELOAD_MESSAGES:
                getLogger().error("Reloading messages failed in: " + this.getClass().getSimpleName());
                onUpdateFragmentDone(false, 2);
                break;
        }
    }

    @Override
    public Context getRRContext() {
        // Requests use the current activity as their context; it is null while detached.
        return getActivity();
    }

    @Override
    public String getCookies() {
        // Cookies for requests come from the current user's web part, chosen by the content
        // language from the session settings.
        SessionManager2 sman = getFragmentSessionManager();
        return sman.getCurrentUser().getUserWebPart().getCookieStringForLang(sman.getSettings().getUserContentLangOrDefaultSupported());
    }

    /**
     * Must be called before the send button, the invitation or a flag-2 update is used, since each
     * reads this field.
     */
    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    @Override
    public void onClick(View v) {
        // Only ActionButton clicks are handled, each id checked in its own if: the main button
        // toggles the others and stores the new state in fabsOpen.
        if (v != null && ActionButton.class.isAssignableFrom(v.getClass())) {
            ActionButton fab = (ActionButton) v;
            final int id = fab.getId();
            if (id == FAB_MAIN_ID) {
                fabsOpen = animateFABS(fab, fabsOpen);
            }
            // getImageFromCard is given the base activity; a true result is only logged here.
            // onActivityResult handles results with the UtilsGraphics image or film request codes.
            if (id == FAB_ATTACH_ID && UtilsGraphics.getImageFromCard((IActivity) getBaseActivity())) {
                getLogger().trace("get image from card was not caled getActivity() null");
            }
            // The invite button sends the invitation straight away, using the current conversation
            // id.
            if (id == FAB_INVITE_ID) {
                sendAppInvitation(v);
            }
        }
    }

}
