/*
 * Shows the feedback chat. Messages from MessageManager are listed in a RecyclerView through
 * MessageAdapter, and typed text, option taps and resolved-or-not answers go back to the same
 * manager. onCreate binds the views and builds the adapter and its listeners. It then registers
 * the manager callback before starting the manager and loading the first page, and requests a
 * refresh 200 ms later. Manager callbacks may arrive off the main thread, so most of them post
 * their view work with runOnUiThread. keyboardOffset is shared by the two keyboard callbacks so
 * that closing undoes what opening added.
 */
package com.prilaren.feedback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prilaren.common.R;
import com.prilaren.feedback.util.KeyboardObserver;
import com.prilaren.feedback.http.response.AppQuestion;
import com.prilaren.feedback.message.Message;
import com.prilaren.feedback.message.MessageAdapter;
import com.prilaren.feedback.message.MessageManager;
import com.prilaren.feedback.message.OptionAdapter;
import com.prilaren.feedback.message.callback.ResultCallback;
import com.prilaren.feedback.message.holder.MessageAskHolder;

import java.util.List;

public class FeedbackActivity extends Activity {
    private static final String TAG = "FeedbackActivity";
    private EditText inputView;
    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;
    private RelativeLayout inputBar;
    private View sendButton, addMediaButton;

    private MessageAdapter messageAdapter;
    private float keyboardOffset;
    /**
     * The reply that the inserted ask prompt follows; a resolved or unresolved answer is recorded
     * under its id.
     */
    private Message askReplyMessage;

    /**
     * Only the last message that is not an auto reply, not from the user and not already answered
     * counts; if that message ends a bout, no prompt is added, otherwise an ask prompt is inserted
     * right after it. The list is changed in place and returned, and null stays null. With agent
     * replies A then B the prompt lands at index 2, after B; if B is a bout end the index resets
     * to -1 and nothing is inserted.
     */
    private List<Message> insertAskMessage(List<Message> messages) {
        if (messages == null) return null;

        int lastAutoReplyIndex = -1;

        for (int i = 0; i < messages.size(); i++) {
            Message m = messages.get(i);
            //排除自动回复、自己发送的消息和已回答过询问的消息
            if (!m.isAutoReply() && !m.isFromMe() && !MessageManager.getInstance().isAskAnswered(m.getMsgId())) {
                if (m.isBoutEnd()) {
                    lastAutoReplyIndex = -1;
                } else {
                    lastAutoReplyIndex = i;
                }
            }
        }

        // askReplyMessage is overwritten only when a prompt is inserted, so a page without one
        // keeps the earlier target.
        if (lastAutoReplyIndex != -1) {
            askReplyMessage = messages.get(lastAutoReplyIndex);
            Message message = Message.createAskMessage();
            messages.add(lastAutoReplyIndex + 1, message);
        }

        return messages;
    }

    private void findViews() {
        swipeLayout = findViewById(R.id.swipe_layout);
        recyclerView = findViewById(R.id.recycler_view);
        inputView = findViewById(R.id.text_input_view);
        sendButton = findViewById(R.id.btn_send_msg);
        addMediaButton = findViewById(R.id.btn_add_media);
        inputBar = findViewById(R.id.input_bar);
    }

    /**
     * Called from onResume, so the bars are hidden again each time the activity returns; on KitKat
     * and later the sticky immersive flag lets a swipe show them briefly.
     */
    private void hideSystemUi() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * The view only supplies the window token; the keyboard is hidden for that whole window.
     */
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Keeps the send button shown and the media button hidden, both at setup and after every text
     * change.
     */
    private void setupInputWatcher() {
        sendButton.setVisibility(View.VISIBLE);
        addMediaButton.setVisibility(View.INVISIBLE);

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                sendButton.setVisibility(View.VISIBLE);
                addMediaButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupViews() {
        messageAdapter = new MessageAdapter();
        recyclerView.setAdapter(messageAdapter);

        swipeLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Asks for the page before the oldest shown message; the result arrives in
                // onMessagesLoaded, which prepends it unless the id passed is 0.
                MessageManager.getInstance().loadMessages(messageAdapter.getFirstMsgId());
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(v);
                // Returning false lets the list still handle the touch, so scrolling goes on while
                // the keyboard is dismissed.
                return false;
            }
        });

        new KeyboardObserver(this.getWindow().getDecorView(), new KeyboardObserver.KeyboardListener() {
            @Override
            public void onKeyboardOpened(int keyboardHeight) {
                // Only the last laid-out child counts; with no children nothing changes, so
                // keyboardOffset keeps its previous value.
                View lastView = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                if (lastView == null) return;

                // The gap below the last message, capped at the keyboard height: with list height
                // 1000 and a last child 100 high at y 600 the gap is 300, and a keyboard 200 high
                // caps it to 200.
                keyboardOffset = recyclerView.getHeight() - lastView.getHeight() - lastView.getY();

                if (keyboardOffset > keyboardHeight) {
                    keyboardOffset = keyboardHeight;
                }

                String info = "onKeyboardOpened: " + keyboardHeight + " " + recyclerView.getHeight() + " " +
                        lastView.getHeight() + " " + lastView.getY();

                // The gap is added to the top padding and subtracted again in onKeyboardClosed, so
                // opens and closes must pair for the padding to return to its start.
                if (keyboardOffset > 0) {
                    recyclerView.setPadding(recyclerView.getPaddingLeft(), (int) (recyclerView.getPaddingTop() + keyboardOffset),
                            recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
                }

                if (messageAdapter.getMessageCount() > 0) {
                    recyclerView.scrollToPosition(messageAdapter.getLastPosition());
                }
            }

            @Override
            public void onKeyboardClosed() {
                if (keyboardOffset > 0) {
                    recyclerView.setPadding(recyclerView.getPaddingLeft(), (int) (recyclerView.getPaddingTop() - keyboardOffset),
                            recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
                }
            }
        });

        //选项按钮回调
        messageAdapter.setOptionClickListener(new OptionAdapter.OptionClickListener() {
            @Override
            public void onOptionClick(final AppQuestion question) {
                // Options are removed before the request; only when selectQuestion reports failure
                // is the chosen question shown and the input bar revealed, on the main thread,
                // while success changes nothing here.
                messageAdapter.removeOptions();

                MessageManager.getInstance().selectQuestion(question, new ResultCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) return;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                messageAdapter.showQuestion(question);
                                inputBar.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
            }
        });

        //是否解决的询问回调
        messageAdapter.setAskClickListener(new MessageAskHolder.AskClickListener() {
            @Override
            public void onClick(boolean resolved) {
                // The answer is recorded under the id of the reply the ask follows, a local reply is
                // posted, and the prompt is removed.
                Message m = messageAdapter.getAskMessage() != null ? askReplyMessage : null;
                // Once the adapter has no ask prompt this returns at once, so a second tap after
                // removal is ignored.
                if (m == null) return;

                if (resolved) {
                    MessageManager.getInstance().markResolved(m.getMsgId());
                    MessageManager.getInstance().sendLocalMessage(getString(R.string.feedback_resolved));
                } else {
                    MessageManager.getInstance().markUnresolved(m.getMsgId());
                    MessageManager.getInstance().sendLocalMessage(getString(R.string.feedback_unresolve));
                }

                messageAdapter.removeAskMessage();
            }
        });
    }

    private void loadMessages() {
        //获取消息
        MessageManager.getInstance().setMessageCallback(new MessageManager.MessageCallback() {
            @Override
            public void onRequestFailed() {
                showNetworkError();
            }

            @Override
            public void onMessageReceived(final Message message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messageAdapter.addMessage(message);
                        recyclerView.scrollToPosition(messageAdapter.getLastPosition());
                    }
                });
            }

            @Override
            public void onInitFinished() {
                // In option mode the questions are loaded instead of showing the input bar.
                if (MessageManager.getInstance().isOptionMode()) {
                    MessageManager.getInstance().loadQuestions();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            inputBar.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onMessagesAdded(List<Message> messages) {
                // Unlike most callbacks here this one touches views directly, so it must be called
                // on the main thread.
                messageAdapter.addMessages(messages);

                if (!MessageManager.getInstance().isOptionMode()) {
                    inputBar.setVisibility(View.VISIBLE);
                    recyclerView.scrollToPosition(messageAdapter.getLastPosition());
                }
            }

            @Override
            public void onInputDisabled() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        inputBar.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onSendFailed() {
                showNetworkError();
            }

            @Override
            public void onReplyReceived(final Message message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messageAdapter.addMessage(message);
                        recyclerView.scrollToPosition(messageAdapter.getLastPosition());
                        // The manager is told only after the reply is on screen.
                        MessageManager.getInstance().onReplyShown();
                    }
                });
            }

            @Override
            public void onLoadFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner is stopped on the main thread, and the error toast is posted
                        // separately afterwards.
                        swipeLayout.setRefreshing(false);
                    }
                });
                showNetworkError();
            }

            @Override
            public void onMessagesLoaded(final long fromMsId, final List<Message> messages) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(false);
                        // A null or empty page only stops the spinner.
                        if (messages == null || messages.size() == 0) {
                            return;
                        }

                        // The ask prompt is inserted before the page reaches the adapter; any
                        // non-zero id prepends the page as older messages.
                        List<Message> checkedMessages = insertAskMessage(messages);

                        if (fromMsId == 0) { //首次加载
                            messageAdapter.setMessages(checkedMessages);
                        } else {
                            messageAdapter.prependMessages(checkedMessages);
                        }

                        // With only one message no scroll is made.
                        if (messageAdapter.getMessageCount() > 1) {
                            recyclerView.scrollToPosition(messageAdapter.getLastPosition());
                        }
                    }
                });
            }

        });
        MessageManager.getInstance().start();
        // Id 0 is what onMessagesLoaded treats as the first load, replacing the whole list.
        MessageManager.getInstance().loadMessages(0);

        // The refresh runs 200 ms later on the main thread through the input bar's handler.
        inputBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                MessageManager.getInstance().refresh();
            }
        }, 200);
    }

    /**
     * Posts the toast to the main thread, since the failure callbacks may come from other threads.
     */
    private void showNetworkError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(FeedbackActivity.this, FeedbackActivity.this.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onAddMediaClick(View view) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // Request code 100 is what onActivityResult receives for the picked image.
        startActivityForResult(intent, 100);
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        findViews();
        setupViews();
        setupInputWatcher();
        loadMessages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager is stopped here and also in onStop; onRestart calls refresh when the
        // activity comes back.
        MessageManager.getInstance().stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MessageManager.getInstance().refresh();
    }

    public void onSendBtnClick(View view) {
        String msg = inputView.getText().toString().trim();
        // The field is cleared before the empty check, so whitespace-only text is discarded
        // without sending.
        inputView.setText("");

        if (msg.length() <= 0) return;

        MessageManager.getInstance().sendMessage(msg);
        hideKeyboard(view);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MessageManager.getInstance().stop();
    }
}
